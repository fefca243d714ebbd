/*
 * Stand-in for Google Play services' PendingResult (sign-in is a service that is not rebuilt
 * here): a call's result, handed to the callback once it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
