/*
 * Requests a QR code for all enabled accounts from the server and shows it as an image for a
 * limited time. A button click runs requestQrCode, which sends the account list behind a loading
 * dialog. A reply with error code 0 goes to showQrCode, and anything else goes to an error dialog.
 * showQrCode draws the code and scheduleHideQr arranges for hideQr to clear it after qrHideDelay.
 * onCreate marks the window secure, and onDestroy removes the pending hide and cancels the
 * request.
 */
package com.pk.taxoid.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.models.retrofit.WogAccount;
import com.pk.taxoid.models.retrofit.WogRequestBody;
import com.pk.taxoid.models.retrofit.WogResponse;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.network.retrofit.ApiService;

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

public class WogActivity extends ThemedActivity implements View.OnClickListener{
    private ImageView qrImageView;
    private Button getQrButton;
    private LoadingDialog loadingDialog;
    private Call<WogResponse> qrCall;
    private AppSettings settings = AppSettings.getInstance();
    /**
     * Read when the activity is constructed; every request sends this list.
     */
    private ArrayList<Account> accounts = AccountRegistry.getEnabledAccounts();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to that
     * thread's looper and hideQr runs there.
     */
    private Handler handler = new Handler();
    private Runnable hideQrRunnable;
    /**
     * How long a shown code stays visible, in milliseconds: 60000 ms is 60 seconds.
     */
    private long qrHideDelay = 60000;

    private void cancelHideQr(){
        if(hideQrRunnable != null){
            handler.removeCallbacks(hideQrRunnable);
        }
    }

    private void hideQr() {
        // Clears the image and forgets the runnable, so cancelHideQr has nothing left to remove.
        qrImageView.setImageBitmap(null);
        hideQrRunnable = null;
    }

    private WogRequestBody buildRequestBody() {

        WogRequestBody requestBody = new WogRequestBody();
        ArrayList<WogAccount> wogAccounts = new ArrayList<>();

        for(Account a : accounts){
            WogAccount wogAccount = new WogAccount();
            wogAccount.setFdri(a.getCallsign());
            wogAccount.setFmanid(a.getId());
            wogAccount.setFtaxi(a.getService());
            wogAccounts.add(wogAccount);
        }

        requestBody.setAccount_list(wogAccounts);
        return requestBody;
    }

    private void requestQrCode() {
        loadingDialog.show();
        ApiService apiService = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);
        qrCall = apiService.getWogQRCode(buildRequestBody());
        qrCall.enqueue(new Callback<WogResponse>() {
            @Override
            public void onResponse(Call<WogResponse> call, Response<WogResponse> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    // Success needs a non-null error code equal to 0; a null code counts as a
                    // failure.
                    if (response.body().getError() != null && response.body().getError() == 0) {
                        showQrCode(response.body().getQRCode());
                    } else {
                        showError(response.body().getMessage() != null ? response.body().getMessage() : getString(R.string.error_wrong_data));
                    }
                } else {
                    showError(getString(R.string.error_wrong_data));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<WogResponse> call, Throwable t) {
                // A call cancelled with the screen has no screen left to tell.
                if (call.isCanceled()) return;
                loadingDialog.dismiss();
                showError(getString(R.string.connection_unknown_host));
            }
        });
    }

    private void showQrCode(String qrCode){
        if(qrCode == null){
            showError(this.getString(R.string.error_wrong_data));
            return;
        }
        // The QR library renders the string into a 400 by 400 pixel bitmap.
        net.glxn.qrgen.android.QRCode qr = net.glxn.qrgen.android.QRCode.from(qrCode);
        qr.withSize(400, 400);
        Bitmap bitmap = qr.bitmap();
        qrImageView.setImageBitmap(bitmap);
        // Each new code restarts the timer, so the image disappears 60 seconds after the latest
        // code.
        scheduleHideQr();
    }

    private void showError(String message){
        AlertDialog.Builder builder;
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

    private void scheduleHideQr(){
        // The earlier pending hide is removed so that only one is queued. Otherwise an old hide
        // could clear a newer code early.
        if(hideQrRunnable != null){
            handler.removeCallbacks(hideQrRunnable);
        }
        hideQrRunnable = () -> {
            hideQr();
        };
        handler.postDelayed(hideQrRunnable, qrHideDelay);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the screen like Back, and returning true marks the event as
        // handled.
        super.onBackPressed();
        return true;
    }

    public void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.wog);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.getQRButton){
            requestQrCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE keeps the code out of screenshots and recent-apps previews. It is set before
        // any content is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wog);

        if(settings.getThemeId() == R.style.Taxoid_Theme_Light){
            loadingDialog = new LoadingDialog.Builder(this).create();
        } else {
            loadingDialog = new LoadingDialog.Builder(new ContextThemeWrapper(this, R.style.Taxoid_Theme_Dialog_Alert)).create();
        }
        loadingDialog.setCustomView(getLayoutInflater().inflate(R.layout.progress_bar_action_item, null));
        loadingDialog.setMessage(getString(R.string.obtaining_data));
        loadingDialog.setCancelable(false);

        qrImageView = findViewById(R.id.qrImageView);
        getQrButton = findViewById(R.id.getQRButton);
        getQrButton.setOnClickListener(this);

        TextView qrMessageTextView = findViewById(R.id.qrMessageTextView);
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending hide and the pending request so neither can reach the destroyed
        // activity.
        cancelHideQr();
        if (qrCall != null) qrCall.cancel();
    }
}
