// Stand-in for Google Play services' LocationServices (play-services-location), because the Play
// services app that serves the fused location provider is not on this host. The fused client asks
// the platform's LocationManager for fixes (PlatformFusedLocationClient); the settings client stays
// the served one.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new PlatformFusedLocationClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new PlatformFusedLocationClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new com.google.android.gms.internal.location.zzce(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new com.google.android.gms.internal.location.zzce(context);
    }
}
