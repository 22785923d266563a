// Stands in for the Google Play services client library (no Play services app under Robolectric).
package com.google.android.gms.common.api;

/** An API a GoogleApiClient is built with, such as LocationServices.API. */
public final class Api {
}
