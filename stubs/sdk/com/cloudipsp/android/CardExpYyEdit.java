// Stand-in for the Cloudipsp payment SDK's CardExpYyEdit: an EditText (inflatable from a layout) for
// the expiry year (two digits), read by the CardInputLayout around it.
package com.cloudipsp.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardExpYyEdit extends EditText {

    public CardExpYyEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
