// Stand-in for appcompat-v7's SearchView (served only as an AAR that needs its own theme and
// resources): the platform SearchView under the name the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Appcompat's SearchView extends LinearLayoutCompat, not the platform SearchView as this one does.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
