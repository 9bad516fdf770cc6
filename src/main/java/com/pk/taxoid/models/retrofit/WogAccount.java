/*
 * Gson model for one account entry sent in the WOG and statistics request bodies, with three
 * string fields.
 */
package com.pk.taxoid.models.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WogAccount {

    /**
     * The class has no getters, because the object is only written out to JSON through the
     * setters' values.
     */
    @SerializedName("fmanid")
    @Expose
    private String fmanid;
    @SerializedName("fdri")
    @Expose
    private String fdri;
    @SerializedName("ftaxi")
    @Expose
    private String ftaxi;

    public void setFdri(String fdri) {
        this.fdri = fdri;
    }

    public void setFmanid(String fmanid) {
        this.fmanid = fmanid;
    }

    public void setFtaxi(String ftaxi) {
        this.ftaxi = ftaxi;
    }
}
