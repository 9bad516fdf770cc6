/*
 * Gson request body asking for statistics between the stat_from and stat_to values for a list of
 * accounts.
 */
package com.pk.taxoid.models.retrofit;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatisticRequestBody {

    /**
     * Both bounds are longs serialized as stat_from and stat_to; their unit is whatever the caller
     * passes to the setters, since nothing here converts them.
     */
    @SerializedName("stat_from")
    @Expose
    private long startDate;
    @SerializedName("stat_to")
    @Expose
    private long toDate;
    @SerializedName("account_list")
    @Expose
    private List<WogAccount> account_list;

    public void setAccount_list(List<WogAccount> account_list) {
        this.account_list = account_list;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setToDate(long toDate) {
        this.toDate = toDate;
    }
}
