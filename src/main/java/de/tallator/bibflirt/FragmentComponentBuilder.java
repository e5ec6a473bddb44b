/*
 * Builds a FragmentComponentImpl tied to the application and activity components; fragment() keeps
 * nothing, so the component depends only on those two.
 */
package de.tallator.bibflirt;

public final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    public final ApplicationComponentImpl singletonCImpl;
    public final ActivityComponentImpl activityCImpl;

    public FragmentComponentBuilder(ApplicationComponentImpl singletonCImpl, ActivityRetainedComponentImpl activityRetainedCImpl, ActivityComponentImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityCImpl = activityCImpl;
    }

    // The fragment itself is not kept: the fragment component reads only the shared providers.
    @Override
    public FragmentComponentBuilder fragment(androidx.fragment.app.Fragment fragment) {
        return this;
    }

    @Override
    public FragmentComponentImpl build() {
        // Each build() returns a new component, but its providers are the application's cached
        // ones, so injected values are shared.
        return new FragmentComponentImpl(singletonCImpl, activityCImpl);
    }
}
