package com.pk.taxoid.models.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the taxi list: the city chosen by the driver.
 */
public class GetTaxiesBody {

    @SerializedName("city")
    @Expose
    private String city;

    public void setCity(String city) {
        this.city = city;
    }
}
