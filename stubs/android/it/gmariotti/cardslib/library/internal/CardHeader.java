/*
 * Stand-in for cardslib's CardHeader (it.gmariotti.cardslib, not served by a registry): a title
 * and a layout that CardViewNative inflates and hands to setupInnerViewElements to bind.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String title;
    private final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public int getInnerLayout() {
        return layoutId;
    }

    /** Binds the header's views, once inflated. */
    public void setupInnerViewElements(View view) {
    }
}
