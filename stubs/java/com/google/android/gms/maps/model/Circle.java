// Stand-in for the Maps SDK's Circle (play-services-maps), a circle of the GoogleMap stand-in (the
// renderer is the Google Play services app's, not on this host): centre, radius and colours.
package com.google.android.gms.maps.model;

public final class Circle {
    private final double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;
    private LatLng center;

    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
