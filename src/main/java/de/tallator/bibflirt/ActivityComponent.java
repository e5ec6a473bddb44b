/*
 * Abstract activity-level type that ActivityComponentImpl extends, supplying a() and b().
 */
package de.tallator.bibflirt;

public abstract class ActivityComponent implements c9.a_2,
    dagger.hilt.android.internal.managers.a_2.a_3,
    dagger.hilt.android.internal.managers.c_2.c_3,
    h9.a_2 {
}
