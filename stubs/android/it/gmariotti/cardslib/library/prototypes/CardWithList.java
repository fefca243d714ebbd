/*
 * Stand-in for cardslib's CardWithList (it.gmariotti.cardslib, not served by a registry): a card
 * whose subclass gives its header (a()), setup (b()), rows (c()), row layout (d()) and row binding
 * (a(ListObject, View)); w() builds them, and CardViewNative shows them.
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
    public void w() {
        addCardHeader(a());
        b();
        List<ListObject> rows = c();
        children = (rows != null) ? rows : new ArrayList<ListObject>();
    }

    public List<ListObject> getChildren() {
        return children;
    }

    /** Whether the card shows a progress bar while its rows load; here they load at once, so none shows. */
    protected void a(boolean useProgressBar) {
    }

    protected abstract CardHeader a();

    protected abstract void b();

    protected abstract List<ListObject> c();

    public abstract int d();

    public abstract View a(ListObject object, View convertView);

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void a(ListObject object);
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
