// Stand-in for cardslib's card view, under the name the app calls: it inflates the card's header
// layout and one row layout per row, binds them through the card and passes a row tap to that
// row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Cardslib's CardViewNative extends the support CardView; this one is a vertical LinearLayout
 * whose shadow is only an elevation.
 */
public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
        if (!(card instanceof a_2)) {
            return;
        }
        a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (listCard.header != null) {
            View headerView = inflater.inflate(listCard.header.layoutRes, this, false);
            listCard.header.a(headerView);
            addView(headerView);
        }
        for (final a_2.c_2 row : listCard.rowList) {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row.clickListener() != null) {
                        row.clickListener().a(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
