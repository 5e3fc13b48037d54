/*
 * A RelativeLayout whose clean removes every child view, so a host can drop them when the layout
 * is finished with.
 */
package com.evririo.lockscreen.viewbinding;

import android.content.Context;
import android.widget.RelativeLayout;

public class CleanableLayout extends RelativeLayout {

    public CleanableLayout(Context context) {
        super(context);
    }

    /** Lets go of the children. */
    public void clean() {
        removeAllViews();
    }
}
