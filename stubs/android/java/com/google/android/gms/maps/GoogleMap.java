// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps its camera, type, settings and markers, and shows each marker as a
 * clickable image in the map view, placed around the camera target at the camera zoom.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    FrameLayout getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        for (int i = 0; i < markers.size(); i++) {
            place(view.getChildAt(i), markers.get(i).getPosition());
        }
    }

    /** Moves at once; there are no tiles to animate over. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView image = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            image.setImageResource(options.getIcon().getResourceId());
        } else {
            image.setBackgroundColor(Color.RED);
            image.setMinimumWidth(24);
            image.setMinimumHeight(24);
        }
        image.setContentDescription(marker.getTitle());
        // As on a real map, a click the listener does not consume centres the camera on the marker.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                }
            }
        });
        view.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        markers.add(marker);
        place(image, marker.getPosition());
        return marker;
    }

    /** Offsets a marker view from the centre by its distance from the camera target, 256 dp a world at zoom 0. */
    private void place(View marker, LatLng position) {
        float scale = 256 * (float) Math.pow(2, camera.zoom) / 360 * view.getResources().getDisplayMetrics().density;
        marker.setTranslationX((float) (position.longitude - camera.target.longitude) * scale);
        marker.setTranslationY((float) (camera.target.latitude - position.latitude) * scale);
    }
}
