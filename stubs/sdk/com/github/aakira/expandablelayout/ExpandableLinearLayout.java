// Stand-in for the expandable-layout library's ExpandableLinearLayout: a LinearLayout (inflatable
// from a layout) whose toggle() shows or hides it at once, with no animation. It starts expanded.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private boolean expanded = true;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Collapses an expanded layout (GONE) and expands a collapsed one (VISIBLE). */
    public void toggle() {
        expanded = !expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
