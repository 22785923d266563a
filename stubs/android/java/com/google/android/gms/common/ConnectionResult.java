// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.common;

/** Why a connection failed; the stand-in client always connects, so none is ever made. */
public class ConnectionResult {
}
