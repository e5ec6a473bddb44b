/*
 * Creates a new ActivityRetainedComponentImpl bound to the application component; it takes no
 * other input, so each build() result differs only in identity.
 */
package de.tallator.bibflirt;

public final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    public final ApplicationComponentImpl singletonCImpl;

    public ActivityRetainedComponentBuilder(ApplicationComponentImpl singletonCImpl) {
        this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedComponentImpl build() {
        return new ActivityRetainedComponentImpl(singletonCImpl);
    }
}
