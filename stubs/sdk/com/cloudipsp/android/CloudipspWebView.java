// Stand-in for the Cloudipsp payment SDK's CloudipspWebView: a WebView (inflatable from a layout)
// serving as the CloudipspView; nothing is loaded into it.
package com.cloudipsp.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CloudipspWebView extends WebView implements CloudipspView {

    public CloudipspWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
