/*
 * Stand-in for Google Play services' Scope (sign-in is a service that is not rebuilt here): an
 * OAuth scope that a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
