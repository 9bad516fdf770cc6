/*
 * Copies server JSON responses into the enabled Account objects and into AppSettings. Both parse
 * methods match accounts by position: element i of each response array updates accounts.get(i), so
 * the server arrays must follow the order of AccountRegistry.getEnabledAccounts() and be no longer
 * than it. parseAccountData fills ids, sessions, services, towns, block times and distance
 * settings. parseAccountExtras adds cards, driver info, confirm-time options and settings shared
 * by all accounts.
 */
package com.pk.taxoid.libs;

import android.content.Context;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Card;

import app.config.AppSettings;
import app.core.AccountRegistry;

import callbacks.ErrorCallback;

import app.location.AddressHistory;

import logging.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser {

    private AppSettings settings;
    /**
     * The enabled-account list is fetched once at construction, and both parse methods index into
     * this reference.
     */
    private ArrayList<Account> accounts;

    public AccountParser() {
        settings = AppSettings.getInstance();
        accounts = AccountRegistry.getEnabledAccounts();
    }

    /**
     * The first data entry that carries an error stops parsing: its text goes to the callback,
     * later accounts and the distance settings are left unchanged, and earlier accounts keep their
     * new values.
     */
    public void parseAccountData(JSONObject body, ErrorCallback callback) throws JSONException {
        JSONArray data = body.getJSONArray("data");
        JSONArray money = body.getJSONArray("money");
        JSONArray moneySettings = body.getJSONArray("settings");
        JSONObject commonSettings = body.getJSONObject("common_settings");
        for (int i = 0; i < data.length(); i++) {
            JSONObject account = data.getJSONObject(i);
            if (account.has("error")) {
                callback.onError(account.getString("error"));
                return;
            }
            // money and settings are read at the same index as data, so the three arrays must be
            // parallel. A shorter array throws JSONException, and more entries than enabled
            // accounts throw IndexOutOfBoundsException.
            JSONObject moneyAccount = money.getJSONObject(i);
            JSONObject accountSettings = moneySettings.getJSONObject(i);
            Account acc = accounts.get(i);
            acc.setId(account.getString("fmanid"));
            acc.setSession(account.getString("session"));
            acc.setService(moneyAccount.getString("ftaxi"));

            // The town is the part of fservice before the first hyphen, e.g. "north-2" gives
            // "north"; without a hyphen the whole value is used.
            String town = moneyAccount.getString("fservice").contains("-") ?
                    moneyAccount.getString("fservice").split("-")[0] :
                    moneyAccount.getString("fservice");
            acc.setTown(town);
            acc.setBlockTime(accountSettings.getInt("block_time")); // BLOCK TIME
        }
        int distance = commonSettings.getInt("autoget");
        settings.setMinDistance(distance);
        settings.updateMinDistance(distance);
        int curdistance = commonSettings.getInt("autohighlight");
        settings.updateCurDistance(curdistance);
    }

    /**
     * Each of the first two sections has its own catch, so a malformed data array stops only card
     * and driver-info parsing and the settings array is still read. common_settings is outside any
     * catch, so if it is missing, JSONException reaches the caller.
     */
    public void parseAccountExtras(JSONObject body, Context context) throws JSONException {
        try {
            JSONArray mData = body.getJSONArray("data");
            for (int i = 0; i < mData.length(); i++) {
                JSONObject account = mData.getJSONObject(i);
                Account acc = accounts.get(i);
                // Checking has and isNull together means a card sent as JSON null is skipped like
                // an absent one, and any card stored earlier for the account stays.
                if (account.has("card") && !account.isNull("card")) {
                    JSONObject card = account.getJSONObject("card");
                    String maskedCard = card.getString("masked_card");
                    String cardType = card.getString("card_type");
                    Card mCard = new Card();
                    mCard.setCardNumber(maskedCard);
                    mCard.setCardType(cardType);
                    // The card is keyed by acc.getId(), which parseAccountData sets, so that
                    // method must already have run on these accounts for the key to be current.
                    settings.putCard(acc.getId(), mCard);
                }
                if (account.has("driver_info") && !account.isNull("driver_info")) {
                    acc.setDriverInfo(account.getJSONObject("driver_info"));
                    // FACC_TYPE is matched by case-sensitive substring in this order: manual and
                    // Fixedbyday both give the by-week label, fixedbyord gives by-order, pct gives
                    // by-percent, and anything else gives "". For example, "pct_10" gives the
                    // percent label, but "PCT" gives "".
                    acc.setAccType(account.getJSONObject("driver_info")
                            .getString("FACC_TYPE").contains("manual") ?
                            context.getString(R.string.acc_type_by_week) : account.getJSONObject("driver_info")
                            .getString("FACC_TYPE").contains("Fixedbyday") ?
                            context.getString(R.string.acc_type_by_week) : account.getJSONObject("driver_info")
                            .getString("FACC_TYPE").contains("fixedbyord") ?
                            context.getString(R.string.acc_type_by_order) : account.getJSONObject("driver_info")
                            .getString("FACC_TYPE").contains("pct") ?
                            context.getString(R.string.acc_type_by_pct) : "");
                }
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }

        try {
            JSONArray mSettings = body.getJSONArray("settings");
            for(int i = 0; i < mSettings.length(); i++) {
                JSONObject account = mSettings.getJSONObject(i);
                Account acc = accounts.get(i);
                // A present, non-null confirm time turns the go-to-order button on with that time.
                // Otherwise the button is switched off and any previously stored time is left as
                // it was.
                if (account.has("Taxoid_AutoOrder_Confirm_Time")
                        && !account.isNull("Taxoid_AutoOrder_Confirm_Time")) {
                    acc.setGoToOrderButtonShowTime(account.getInt("Taxoid_AutoOrder_Confirm_Time"));
                    acc.setOnGoToOrder(true);
                } else acc.setOnGoToOrder(false);
            }
        } catch (Exception e) {
            // This catches any exception, including an index past the account list, so the common
            // settings below are still applied.
            Logger.logError(e);
        }

        JSONObject commonSettings = body.getJSONObject("common_settings");

        // The on-place check needs both keys present and non-null. The same flag and radius are
        // then given to every enabled account, and only the value 1 enables the check.
        if (commonSettings.has("Taxoid_pA_Check_Enabled") && commonSettings.has("Taxoid_pA_Check_Radius")
        && !commonSettings.isNull("Taxoid_pA_Check_Enabled") && !commonSettings.isNull("Taxoid_pA_Check_Radius")) {
            int onPlaceEnabled = commonSettings.getInt("Taxoid_pA_Check_Enabled");
            int onPlaceRadius = commonSettings.getInt("Taxoid_pA_Check_Radius");
            for(Account account : accounts) {
                account.setOnPlaceRadiusEnabled(onPlaceEnabled == 1);
                account.setOnPlaceRadius(onPlaceRadius);
            }
        }

        // A missing or null key leaves the current address timer and locked-apps value unchanged.
        if(commonSettings.has("Taxoid_AddressReceiver_Timer") && !commonSettings.isNull("Taxoid_AddressReceiver_Timer")) {
            int addressTimer = commonSettings.getInt("Taxoid_AddressReceiver_Timer");
            AddressHistory.getInstance().setAddressReceiverTimer(addressTimer);
        }

        if(commonSettings.has("locked_apps") && !commonSettings.isNull("locked_apps")) {
            settings.setLockedApps(commonSettings.getString("locked_apps"));
        }
    }
}
