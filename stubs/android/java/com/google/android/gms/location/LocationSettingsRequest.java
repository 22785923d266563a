// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.location;

/**
 * What the settings check is asked for. The stand-in check only looks at the GPS provider, which
 * the high-accuracy requests the app adds need, so the builder keeps nothing.
 */
public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
