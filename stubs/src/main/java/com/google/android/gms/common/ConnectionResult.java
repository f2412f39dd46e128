/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of connecting a
 * GoogleApiClient to the in-process data layer of this folder.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
