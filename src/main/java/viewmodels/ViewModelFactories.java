package viewmodels;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * View model factory of the Hilt fragment bases. The stream fragments' view models (MainViewModel)
 * have no injected constructor, so the fragment's default factory builds them.
 */
public final class ViewModelFactories {
    private ViewModelFactories() {}

    public static ViewModelProvider.Factory fragmentFactory(Fragment fragment, ViewModelProvider.Factory delegate) {
        return delegate;
    }
}
