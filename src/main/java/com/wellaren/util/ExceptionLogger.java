/*
 * Logs an exception with its stack trace under the tag Wellaren; a null message prints as null.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Exception e) {
        Log.e("Wellaren", String.valueOf(e.getMessage()), e);
    }
}
