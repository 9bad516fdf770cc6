/*
 * Reads a value from the held Context once, on the first getValue call, and returns that cached
 * value on every later call.
 */
package providers;

import android.content.Context;

import common.CommonUtils;

public class ContextValueProvider implements ValueProvider {

    private final Context context;

    private String cachedValue;

    /**
     * A separate flag means a null result is cached too and not read again.
     */
    private boolean loaded = false;

    public ContextValueProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        if (!loaded) {
            this.cachedValue = CommonUtils.readValue(context);
            this.loaded = true;
        }
        if (cachedValue != null) {
            return cachedValue;
        } else {
            return null;
        }
    }
}
