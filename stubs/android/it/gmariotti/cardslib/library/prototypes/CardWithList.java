/*
 * Stand-in for cardslib's CardWithList (it.gmariotti.cardslib, not served by a registry): a card
 * whose subclass gives its header, setup, rows, row layout and row binding; init() builds them,
 * and CardViewNative shows them.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class CardWithList extends Card {
    private List<ListObject> children = new ArrayList<ListObject>();

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header, the card's settings and its rows. */
    public void init() {
        addCardHeader(initCardHeader());
        initCard();
        List<ListObject> rows = initChildren();
        children = (rows != null) ? rows : new ArrayList<ListObject>();
    }

    public List<ListObject> getChildren() {
        return children;
    }

    /** Whether the card shows a progress bar while its rows load; here they load at once, so none shows. */
    protected void setUseProgressBar(boolean useProgressBar) {
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(ListObject object, View convertView);

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener onItemClickListener;

        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
    }
}
