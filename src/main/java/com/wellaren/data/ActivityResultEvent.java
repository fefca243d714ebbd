/*
 * Posted by AuthActivity.onActivityResult on the default EventBus; subscribers match requestCode
 * against their own requests.
 */
package com.wellaren.data;

/**
 * An activity result, posted on EventBus for the fragments that wait for it.
 */
public final class ActivityResultEvent {
    public final int requestCode;
    public final int resultCode;

    public ActivityResultEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
