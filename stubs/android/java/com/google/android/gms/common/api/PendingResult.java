// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is known already; the callback still comes later on the main thread. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
