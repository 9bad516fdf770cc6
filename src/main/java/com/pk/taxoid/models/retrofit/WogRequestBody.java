/*
 * Gson request body that carries only a list of accounts under the account_list key.
 */
package com.pk.taxoid.models.retrofit;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WogRequestBody {
    /**
     * Stays null until setAccount_list is called.
     */
    @SerializedName("account_list")
    @Expose
    private List<WogAccount> account_list;

    public void setAccount_list(List<WogAccount> account_list) {
        this.account_list = account_list;
    }
}
