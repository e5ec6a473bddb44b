package de.tallator.bibflirt;

/**
 * Implemented by ViewModelComponentImpl, which maps view-model class names to providers.
 */
public abstract class ViewModelComponentBase implements dagger.hilt.android.components.ViewModelComponent, q9.b_2.c_2, dagger.hilt.internal.GeneratedComponent {
}
