/*
 * An AppCompatButton that keeps the click listener it was given, so callers can read it back
 * through getOnClickListener; passing null clears the stored listener too.
 */
package com.pk.taxoid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class Button extends AppCompatButton {
    private View.OnClickListener clickListener;

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
        super.setOnClickListener(l);
    }
}
