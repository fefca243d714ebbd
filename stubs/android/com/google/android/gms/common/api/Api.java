/*
 * Stand-in for Google Play services' Api (sign-in is a service that is not rebuilt here): names
 * an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
