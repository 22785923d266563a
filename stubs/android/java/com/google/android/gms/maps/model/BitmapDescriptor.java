// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.maps.model;

/** A marker image: here the drawable resource it is made from. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
