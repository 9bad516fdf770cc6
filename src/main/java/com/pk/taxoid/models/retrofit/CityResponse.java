/*
 * Gson model for a city list reply: a success flag and a list of strings under city_list.
 */
package com.pk.taxoid.models.retrofit;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityResponse {
    /**
     * Defaults to false, so a reply that lacks this key reads as failure; city_list stays null
     * when its key is absent.
     */
    @SerializedName("result")
    @Expose
    private boolean result = false;
    @SerializedName("city_list")
    @Expose
    private List<String> city_list;

    public List<String> getCity_list() {
        return city_list;
    }

    public boolean getResult() {
        return result;
    }

    public void setCity_list(List<String> city_list) {
        this.city_list = city_list;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
