/*
 * Stand-in for Google Play services' ConnectionResult (sign-in is a service that is not rebuilt
 * here): a failed connection, with the PendingIntent that resolves it when there is one.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Holds no error code, unlike Play services' ConnectionResult, which is built with a status code
 * and reports it through getErrorCode.
 */
public class ConnectionResult {
    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
