// Stand-in for the Maps SDK's SupportMapFragment (play-services-maps): the renderer it hosts comes
// from the Google Play services app, which is not on this host. Its view is the plain map of a
// GoogleMap stand-in; getMapAsync calls onMapReady on the main thread once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) deliver();
    }

    private void deliver() {
        GoogleMap ready = map;
        for (OnMapReadyCallback callback : waiting) new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
        waiting.clear();
    }
}
