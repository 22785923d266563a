// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.maps;

/** The map's gesture switches; the plain map view has no gestures to turn off. */
public final class UiSettings {
    private boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return gesturesEnabled;
    }
}
