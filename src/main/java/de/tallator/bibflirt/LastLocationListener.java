/*
 * Singleton completion callback for a location task. On success it stores a non-null result as the
 * last location in Locations and logs the result at verbose level, even when it is null; on
 * failure it logs the task's exception with no message. A separate static helper fetches a
 * fragment by way of a bundle.
 */
package de.tallator.bibflirt;

import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import pusher.Locations;
import timber.log.Timber;

public final class LastLocationListener implements OnCompleteListener<Location> {

    public final static LastLocationListener INSTANCE = new LastLocationListener();

    @Override
    public void onComplete(Task<Location> task) {
        Locations.Companion dinghy = Locations.Companion;
        if (task.isSuccessful()) {
            Location location = task.getResult();
            if (location != null) {
                dinghy.setLastLocation(location);
            }
            Object[] objArray = {location};
            Timber.v("getLastLocation newest %s", Arrays.copyOf(objArray, 1));
            return;
        }
        Exception exception = task.getException();
        Object[] objArray2 = new Object[0];
        Timber.e(exception, null, Arrays.copyOf(objArray2, 0));
    }

    public static Fragment instantiateFragment(
        FragmentManager lerang,
        String classLoad,
        Class className,
        Bundle args) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lerang, classLoad);
        // FragmentManager.getFragment returns the fragment whose reference args holds under the
        // class name used as key.
        Fragment klava = lerang.getFragment(args, className.getName());
        return klava;
    }
}
