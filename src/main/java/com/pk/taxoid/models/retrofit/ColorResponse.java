/*
 * Gson model for a colour list reply: a success flag and a list of strings under colors_list.
 */
package com.pk.taxoid.models.retrofit;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColorResponse {

    /**
     * Defaults to false, so a reply that lacks this key reads as failure; colors_list stays null
     * when its key is absent, so callers get null.
     */
    @SerializedName("result")
    @Expose
    private boolean result = false;
    @SerializedName("colors_list")
    @Expose
    private List<String> colors_list;

    public List<String> getColorslist() {
        return colors_list;
    }

    public boolean getResult() {
        return result;
    }

    public void setColorslist(List<String> colors_list) {
        this.colors_list = colors_list;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
