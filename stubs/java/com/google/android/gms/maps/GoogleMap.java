// Stand-in for the Maps SDK's GoogleMap (play-services-maps), whose renderer is the Google Play
// services app's, not on this host. It keeps the camera, the markers and the circles the app adds;
// its view draws a plain background and a solid dot at each marker (no tiles), placed by the Web
// Mercator projection around the camera. Camera animations end at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    final FrameLayout view;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                float density = getResources().getDisplayMetrics().density;
                double world = 256 * density * Math.pow(2, camera.zoom);
                dot.setColor(Color.RED);
                for (Marker marker : markers) {
                    LatLng p = marker.getPosition();
                    canvas.drawCircle((float) (getWidth() / 2.0 + (x(p) - x(camera.target)) * world),
                        (float) (getHeight() / 2.0 + (y(p) - y(camera.target)) * world), 8 * density, dot);
                }
            }
        };
        view.setBackgroundColor(0xFFE8E4DC);
        view.setWillNotDraw(false);
    }

    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.invalidate();
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
