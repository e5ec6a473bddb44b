// Stand-in for the Maps SDK's BitmapDescriptorFactory (play-services-maps), whose factory lives in
// the Google Play services app (not on this host): a descriptor wrapping the drawable's id.
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
    }
}
