/*
 * Stand-in for cardslib's CardViewNative (it.gmariotti.cardslib, not served by a registry): shows
 * a card as a column of views, its header first, then one row per child of a CardWithList; a tap
 * on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = card.getCardHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getInnerLayout(), this, false);
            header.setupInnerViewElements(headerView);
            addView(headerView);
        }
        if (card instanceof CardWithList) {
            CardWithList list = (CardWithList) card;
            for (final CardWithList.ListObject child : list.getChildren()) {
                View row = list.setupChildView(child, inflater.inflate(list.getChildLayoutId(), this, false));
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (child.getOnItemClickListener() != null) {
                            child.getOnItemClickListener().onItemClick(child);
                        }
                    }
                });
                addView(row);
            }
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
