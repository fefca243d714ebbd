/*
 * Stand-in for Google Play services' ResultCallback (sign-in is a service that is not rebuilt
 * here): receives the result of a pending call.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
