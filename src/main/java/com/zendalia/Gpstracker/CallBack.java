package com.zendalia.Gpstracker;

/**
 * Answer of a GeocoderHelper lookup, delivered on the main thread.
 */
public interface CallBack {

    void onComplete(String s);

    void onError(String errorMsg);
}
