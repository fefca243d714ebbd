/*
 * Stand-in for cardslib's Card (it.gmariotti.cardslib, not served by a registry): a small working
 * replacement with the members this app calls. A card holds its context and its header.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context context;
    CardHeader header;

    public Card(Context context) {
        this.context = context;
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }
}
