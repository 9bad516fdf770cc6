/*
 * Gson model for an image upload reply: a success flag and info text.
 */
package com.pk.taxoid.models.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageUploadedResponse {

    @SerializedName("result")
    @Expose
    private boolean result = false;
    /**
     * Defaults to an empty string when the reply lacks the info key.
     */
    @SerializedName("info")
    @Expose
    private String info = "";

    public String getInfo() {
        return info;
    }

    public boolean getResult() {
        return result;
    }
}
