package q9;

import java.util.Set;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

/**
 * Hilt's DefaultViewModelFactories under the minified name q9.a_2: the activity and fragment entry
 * points (a_3, b_2), whose a() gives the factory factory c_2, handed on to Hilt's own.
 */
public final class a_2 {
    private a_2() {
    }

    /** ActivityEntryPoint. */
    public interface a_3 extends DefaultViewModelFactories.ActivityEntryPoint {
        c_2 a();

        @Override
        default DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return a().factory;
        }
    }

    /** FragmentEntryPoint. */
    public interface b_2 extends DefaultViewModelFactories.FragmentEntryPoint {
        c_2 a();

        @Override
        default DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return a().factory;
        }
    }

    /** InternalFactoryFactory: the names of the injectable view models and their component builder. */
    public static final class c_2 {
        public final DefaultViewModelFactories.InternalFactoryFactory factory;

        public c_2(Set<String> keySet, ViewModelComponentBuilder builder) {
            this.factory = DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keySet, builder);
        }
    }
}
