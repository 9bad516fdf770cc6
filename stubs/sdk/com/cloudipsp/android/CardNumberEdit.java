// Stand-in for the Cloudipsp payment SDK's CardNumberEdit: an EditText (inflatable from a layout) for
// the card number, read by the CardInputLayout around it.
package com.cloudipsp.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardNumberEdit extends EditText {

    public CardNumberEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
