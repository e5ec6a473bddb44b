// Stand-in for the Maps SDK's Marker (play-services-maps), a marker of the GoogleMap stand-in (the
// renderer is the Google Play services app's, not on this host): its position and icon; a move
// redraws the map.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final View map;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(MarkerOptions options, View map) {
        this.map = map;
        icon = options.getIcon();
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }
}
