// Stand-in for the Cloudipsp payment SDK's CardExpMmEdit: an EditText (inflatable from a layout) for
// the expiry month, read by the CardInputLayout around it.
package com.cloudipsp.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardExpMmEdit extends EditText {

    public CardExpMmEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
