// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
