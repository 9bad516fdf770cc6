/*
 * Shows a rating, a cancel percentage, and cancel and done counts for a set of accounts and a date
 * range, all fetched from the server. onCreate starts with every enabled account and the last 30
 * days, then makes the first request. The date picker and the account checker dialog replace
 * dateFrom/dateTo or selectedAccounts, and each then requests again. requestStatistic builds the
 * body from those fields behind a non-cancelable loading dialog, then fills the views or shows an
 * error dialog. onDestroy cancels the pending call.
 */
package com.pk.taxoid.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pk.taxoid.R;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.retrofit.StatisticRequestBody;
import com.pk.taxoid.models.retrofit.StatisticResponce;
import com.pk.taxoid.models.retrofit.WogAccount;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.network.retrofit.ApiService;

import app.ui.adapters.AccountAdapter;

import app.listeners.ThemedActivity;

import app.config.ApiConfig;
import app.config.AppSettings;

import app.core.AccountRegistry;

import dialogs.LoadingDialog;

import network.RetrofitFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticActivity extends ThemedActivity {

    private AppSettings settings = AppSettings.getInstance();
    /**
     * The accounts the statistics are requested for. It starts as every enabled account and is
     * replaced by the checker dialog's selection.
     */
    private ArrayList<Account> selectedAccounts = new ArrayList<>();
    /**
     * Holds the latest request so onDestroy can cancel it; a request started earlier is no longer
     * referenced here.
     */
    private Call<StatisticResponce> statisticCall;
    private TextView cancelView;
    private TextView doneView;
    private TextView percentageOfCancelView;
    private TextView ratingView;
    private TextView dateTitleView;
    private TextView accountsCountView;
    private LoadingDialog loadingDialog;
    /**
     * Range bounds in epoch milliseconds, sent unchanged in the request body. Both are 0 until
     * onCreate sets the last 30 days.
     */
    private long dateFrom = 0;
    private long dateTo = 0;

    /**
     * Maps each selected account, in list order, to a WogAccount with its callsign, id and
     * service. An empty selection sends an empty list.
     */
    private StatisticRequestBody buildRequestBody() {

        StatisticRequestBody requestBody = new StatisticRequestBody();
        ArrayList<WogAccount> wogAccounts = new ArrayList<>();

        for(Account a : selectedAccounts){
            WogAccount wogAccount = new WogAccount();
            wogAccount.setFdri(a.getCallsign());
            wogAccount.setFmanid(a.getId());
            wogAccount.setFtaxi(a.getService());
            wogAccounts.add(wogAccount);
        }

        requestBody.setAccount_list(wogAccounts);
        requestBody.setStartDate(dateFrom);
        requestBody.setToDate(dateTo);

        return requestBody;
    }

    private void onAccountsSelected(AccountAdapter adapter, AlertDialog dialog, View v) {
        // Takes the adapter's selection as the new list and updates the "selected of enabled"
        // count, for example 2 of 5. It then requests again with the current dates.
        selectedAccounts = adapter.getSelectedAccounts();
        accountsCountView.setText(
                getString(R.string.decimal_from_decimal,
                        selectedAccounts.size(),
                        AccountRegistry.getEnabledAccounts().size()));
        dialog.dismiss();
        requestStatistic();
    }

    private void requestStatistic() {
        // Shown before the call and dismissed on every callback path except a cancelled failure.
        loadingDialog.show();
        ApiService apiService = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);
        statisticCall = apiService.getStatistic(buildRequestBody());
        statisticCall.enqueue(new Callback<StatisticResponce>() {
            @Override
            public void onResponse(Call<StatisticResponce> call, Response<StatisticResponce> response) {
                loadingDialog.dismiss();
                // A successful HTTP reply with a body still counts as an error when getResult() is
                // false. In that case the server message is shown, or the generic text if the
                // message is null.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getResult()) {
                        showStatistic(response.body());
                    } else {
                        showError(response.body().getMessage() != null ? response.body().getMessage() : getString(R.string.error_wrong_data));
                    }
                } else {
                    showError(getString(R.string.error_wrong_data));
                }
            }

            @Override
            public void onFailure(Call<StatisticResponce> call, Throwable t) {
                // A call cancelled with the screen has no screen left to tell.
                if (call.isCanceled()) return;
                loadingDialog.dismiss();
                showError(getString(R.string.connection_unknown_host));
            }
        });
    }

    private void showError(String message){
        AlertDialog.Builder builder;
        // The light theme uses the default dialog styling; any other theme id wraps the context in
        // the dark alert style.
        if(settings.getThemeId() == R.style.Taxoid_Theme_Light){
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Taxoid_Theme_Dialog_Alert));
        }
        builder.setTitle(R.string.message);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private void showStatistic(StatisticResponce statisticResponce){
        if(statisticResponce == null){
            showError(this.getString(R.string.error_wrong_data));
        } else {
            // Each value is written as text through String.valueOf. The labels keep their layout
            // text until the first successful reply.
            ratingView.setText(String.valueOf(statisticResponce.getRating()));
            percentageOfCancelView.setText(String.valueOf(statisticResponce.getCancelPct()));
            cancelView.setText(String.valueOf(statisticResponce.getCancel()));
            doneView.setText(String.valueOf(statisticResponce.getDone()));
        }
    }

    public void showAccountChecker(){
        MaterialAlertDialogBuilder builder;

        // The rounded dialog style follows the same light-versus-other theme check as showError.
        if(settings.getThemeId() == R.style.Taxoid_Theme_Light){
            builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.simple_account_checker_dialog, null);
        Button okButton = dialogLayout.findViewById(R.id.ok_button);
        Button cancelButton = dialogLayout.findViewById(R.id.cancel_button);
        ListView lv = dialogLayout.findViewById(R.id.accounts_list);
        // The adapter lists the enabled accounts and starts with the current selection checked.
        // Only OK hands the adapter's selection back through onAccountsSelected.
        AccountAdapter adapter = new AccountAdapter(this, getLayoutInflater(), AccountRegistry.getEnabledAccounts());
        adapter.setSelectedAccounts(selectedAccounts);
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);
        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons come from the custom layout, since the dialog has no built-in buttons.
        // Cancel only dismisses and makes no request.
        okButton.setOnClickListener(v -> onAccountsSelected(adapter, dialog, v));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_statistic);
        setTheme(R.style.Taxoid_MaterialTheme_NewDark);

        // The default selection is every enabled account, so the first count reads, for example, 5
        // of 5.
        selectedAccounts.addAll(AccountRegistry.getEnabledAccounts());

        LinearLayout dateButton = findViewById(R.id.date_button);
        LinearLayout accountsButton = findViewById(R.id.accounts_button);
        cancelView = findViewById(R.id.cancel_view);
        doneView = findViewById(R.id.done_view);
        percentageOfCancelView = findViewById(R.id.percentage_of_cancel_view);
        ratingView = findViewById(R.id.rating_view);
        dateTitleView = findViewById(R.id.date_title);
        accountsCountView = findViewById(R.id.count_accounts);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme ? R.drawable.back_arrow_light : R.drawable.back_arrow_dark);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.dateTo = System.currentTimeMillis();
        // The default range ends now and starts 30 days back: 86400000 ms per day times 30 is
        // 2,592,000,000 ms.
        this.dateFrom = System.currentTimeMillis() - 86400000L * 30;
        dateTitleView.setText(Utils.formatDate("dd.MM.yyyy", dateFrom) + " - " + Utils.formatDate("dd.MM.yyyy", dateTo));
        accountsCountView.setText(
                getString(R.string.decimal_from_decimal,
                        selectedAccounts.size(),
                        AccountRegistry.getEnabledAccounts().size()));

        if(settings.getThemeId() == R.style.Taxoid_Theme_Light){
            loadingDialog = new LoadingDialog.Builder(this).create();
        } else {
            loadingDialog = new LoadingDialog.Builder(new ContextThemeWrapper(this, R.style.Taxoid_Theme_Dialog_Alert)).create();
        }
        loadingDialog.setCustomView(getLayoutInflater().inflate(R.layout.progress_bar_action_item, null));
        loadingDialog.setMessage(getString(R.string.obtaining_data));
        loadingDialog.setCancelable(false);

        // The picker opens on the default range. Its selection is a Pair of start and end
        // milliseconds.
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setSelection(new Pair<>(dateFrom, dateTo));
        builder.setTitleText(R.string.select_date);

        final MaterialDatePicker picker = builder.build();

        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The cast relies on the date range picker's Pair<Long, Long> selection. The new
                // bounds replace the fields before buildRequestBody reads them.
                Pair<Long, Long> timeObj = (Pair<Long, Long>) selection;
                dateFrom = timeObj.first;
                dateTo = timeObj.second;
                dateTitleView.setText(Utils.formatDate("dd.MM.yyyy", dateFrom) + " - " + Utils.formatDate("dd.MM.yyyy", dateTo));
                requestStatistic();
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isAdded check stops the same picker fragment from being shown twice on a
                // quick double tap.
                if (!picker.isAdded()) {
                    picker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
                }
            }
        });

        accountsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountChecker();
            }
        });

        // The first load uses the defaults. It runs last because requestStatistic needs
        // loadingDialog to exist already.
        requestStatistic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply still on its way would reach a screen that is gone.
        if (statisticCall != null) statisticCall.cancel();
    }
}
