package q9;

import java.util.Map;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

/**
 * Hilt's HiltViewModelFactory under the minified name q9.b_2.
 */
public final class b_2 {
    private b_2() {
    }

    /** ViewModelFactoriesEntryPoint: a() maps view-model class names to their providers. */
    public interface c_2 extends HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        Map<String, Provider<ViewModel>> a();

        /** Assisted view-model factories by class name (none in this app). */
        Map<String, Object> b();

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        default Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            return (Map) a();
        }
    }
}
