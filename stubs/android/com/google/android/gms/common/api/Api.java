/*
 * Stand-in for Google Play services' Api (sign-in is a service that is not rebuilt here): an
 * API that a GoogleApiClient is built with; the stand-in serves all alike.
 */
package com.google.android.gms.common.api;

public final class Api {
}
