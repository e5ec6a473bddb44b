package s9;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Hilt's GeneratedComponentManager under the minified name s9.b_2 (the project's Hilt bases
 * implement it with f()); generatedComponent() hands on to f() so Hilt's EntryPoints find it.
 */
public interface b_2 extends GeneratedComponentManager<Object> {
    Object f();

    @Override
    default Object generatedComponent() {
        return f();
    }
}
