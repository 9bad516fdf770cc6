// Stand-in for the Google Maps SDK's MapStyleOptions: a map style as JSON text.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {

    final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    /** Throws Resources.NotFoundException for an unknown id. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read style resource " + resourceId, e);
        }
    }

    /** Not in the SDK: the style's JSON text, read by the GoogleMap stand-in. */
    public String getJson() {
        return json;
    }
}
