/*
 * Stand-in for Google Play services' Scope (sign-in is a service that is not rebuilt here): an
 * OAuth scope that a GoogleApiClient asks for; the stand-in grants all alike.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
