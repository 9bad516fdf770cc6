/*
 * Gson model for a reply that carries a QR code string, a message and an error code.
 */
package com.pk.taxoid.models.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WogResponse {

    @SerializedName("QRCode")
    @Expose
    private String QRCode;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Integer rather than int, so a reply without an error key reads as null here.
     */
    @SerializedName("error")
    @Expose
    private Integer error;

    public Integer getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getQRCode() {
        return QRCode;
    }
}
