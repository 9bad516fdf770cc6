// Stand-in for the Cloudipsp payment SDK's CardCvvEdit: an EditText (inflatable from a layout) for
// the CVV code, read by the CardInputLayout around it.
package com.cloudipsp.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardCvvEdit extends EditText {

    public CardCvvEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
