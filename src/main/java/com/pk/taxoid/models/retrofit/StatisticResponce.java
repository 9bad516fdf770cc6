/*
 * Gson model for a statistics reply with cancel and done counts, a cancel percentage, a rating, a
 * result flag, and an optional error code with a message.
 */
package com.pk.taxoid.models.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatisticResponce {

    @SerializedName("cancel")
    @Expose
    private int cancel;
    @SerializedName("cancel_pct")
    @Expose
    private int cancelPct;
    @SerializedName("done")
    @Expose
    private int done;
    /**
     * error is an Integer, so an absent key stays null, unlike the primitive fields, which default
     * to 0, 0.0 or false when their keys are missing.
     */
    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("rating")
    @Expose
    private double rating;
    @SerializedName("result")
    @Expose
    private boolean result;

    public int getCancel() {
        return cancel;
    }

    public int getCancelPct() {
        return cancelPct;
    }

    public int getDone() {
        return done;
    }

    public Integer getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public double getRating() {
        return rating;
    }

    public boolean getResult() {
        return result;
    }
}
