/*
 * Gson model for a car list reply: a success flag and a list of strings under car_list.
 */
package com.pk.taxoid.models.retrofit;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarResponse {

    /**
     * Defaults to false, so a reply that lacks this key reads as failure; the list stays null when
     * its key is absent.
     */
    @SerializedName("result")
    @Expose
    private boolean result = false;
    @SerializedName("car_list")
    @Expose
    private List<String> car_list;

    public List<String> getCarlist() {
        return car_list;
    }

    public boolean getResult() {
        return result;
    }

    public void setCarlist(List<String> car_list) {
        this.car_list = car_list;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
