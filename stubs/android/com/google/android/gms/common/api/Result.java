/*
 * Stand-in for Google Play services' Result (sign-in is a service that is not rebuilt here): the
 * outcome of a pending call.
 */
package com.google.android.gms.common.api;

public interface Result {
}
