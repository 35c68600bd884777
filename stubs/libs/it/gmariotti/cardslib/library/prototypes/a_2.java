// Stand-in for cardslib's card with a list, under the names the app calls: w() builds the header
// (a()), inits the card (b()) and makes the rows (c()); d() is the row layout and a(row, view)
// binds one row view.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> rowList;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View convertView);

    public abstract int d();

    public void w() {
        header = a();
        b();
        rowList = c();
    }

    /** A row of the list. */
    public interface c_2 {
        d_2 clickListener();
    }

    /** Told of a tap on a row. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row of a card that may have a click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        /**
         * The parent card is ignored here, while cardslib's DefaultListObject keeps it.
         */
        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 clickListener() {
            return listener;
        }
    }
}
