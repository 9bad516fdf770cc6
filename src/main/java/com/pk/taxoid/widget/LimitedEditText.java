package com.pk.taxoid.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.pk.taxoid.R;

/**
 * Numeric input field that caps its value at max and disables pasting.
 */
public final class LimitedEditText extends AppCompatEditText {
    private int max;

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureInputType();
    }

    private void configureInputType() {
        // A plain number class, without the signed or decimal flags, so only non-negative whole
        // numbers are typed.
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Empty text reads as 0.
     */
    public int getValue() {
        int value = 0;
        String string = getText().toString();

        if(string.length() > 0) {
            value = Integer.parseInt(string);
        }

        return value;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        int value = 0;

        if(text.length() > 0) {
            value = Integer.parseInt(text.toString());
        }
        // Any value above max is replaced by max. The setText call fires this method again with
        // max, which is not greater, so it stops there.
        if(value > this.max) {
            setText(String.valueOf(this.max));
            Toast.makeText(getContext(), String.format(getResources().getString(R.string.filter_max_radius_toast), this.max), Toast.LENGTH_SHORT).show();
        }
    }

    // Pasting is disabled so that only typed digits reach the field.
    @Override
    public boolean onTextContextMenuItem(int id) {
        return (id != android.R.id.paste) && (super.onTextContextMenuItem(id));
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValue(int value) {
        setText(String.valueOf(value));
    }

    /**
     * Moves the caret to the end, so typing continues after the clamped value.
     */
    public void setText(String string) {
        super.setText(string);
        setSelection(getText().length());
    }
}
