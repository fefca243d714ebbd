/*
 * Stand-in for the Android platform's hidden com.android.internal.util.Predicate, which Fresco 0.9.0
 * uses and the Robolectric android-all 15 jar no longer holds.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
