// Stand-in for cardslib's card, under the name the app calls: a card built for a context.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;
    /** Whether the card's view casts a shadow. */
    public boolean shadow = true;

    public b_2(Context context) {
        this.v = context;
    }

    public void a(boolean shadow) {
        this.shadow = shadow;
    }
}
