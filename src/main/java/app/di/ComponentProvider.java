package app.di;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * What the project's Hilt fragment bases implement: Hilt's GeneratedComponentManager (their
 * generatedComponent() gives the fragment component), so Hilt's EntryPoints find it.
 */
public interface ComponentProvider extends GeneratedComponentManager<Object> {
}
