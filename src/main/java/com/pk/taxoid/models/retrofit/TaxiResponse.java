/*
 * Gson model for a reply that lists taxi entries and payment options as strings, with a success
 * flag.
 */
package com.pk.taxoid.models.retrofit;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaxiResponse {

    /**
     * Defaults to false when the key is absent; both lists stay null when their keys are missing,
     * so the getters then return null.
     */
    @SerializedName("result")
    @Expose
    private boolean result = false;
    @SerializedName("taxi_list")
    @Expose
    private List<String> taxi_list;
    @SerializedName("payment_list")
    @Expose
    private List<String> payment_list;

    public List<String> getPaymentList() {
        return payment_list;
    }

    public boolean getResult() {
        return result;
    }

    public List<String> getTaxi_list() {
        return taxi_list;
    }

    public void setPaymentList(List<String> payment_list) {
        this.payment_list = payment_list;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setTaxi_list(List<String> taxi_list) {
        this.taxi_list = taxi_list;
    }
}
