// Stand-in for cardslib's card header, under the name the app calls: a layout, a title, and a
// binding of the inflated layout that subclasses fill in.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int layoutRes;

    public i(Context context, int layoutRes) {
        // The context is dropped here, while cardslib's CardHeader keeps it.
        this.layoutRes = layoutRes;
    }

    /** Binds the inflated header layout. */
    public void a(View view) {
    }
}
