/*
 * Gathers the retained-component contract with the entry points for building activity components
 * and reading the retained lifecycle, all implemented by ActivityRetainedComponentImpl.
 */
package de.tallator.bibflirt;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;

public abstract class ActivityRetainedComponentBase implements dagger.hilt.android.components.ActivityRetainedComponent,
                                                               ActivityComponentManager.ActivityComponentBuilderEntryPoint,
                                                               HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
                                                               dagger.hilt.internal.GeneratedComponent {
}
