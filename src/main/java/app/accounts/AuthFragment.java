/*
 * Runs the login screen. It shows which accounts are enabled, asks for phone and location
 * permissions, and on the sign button shows a loading dialog and asks the order client to reload
 * the session. Replies arrive in update(), which the socket manager and the order client feed from
 * onStart to onStop: a get_session or session reply is parsed and, if the loading dialog is still
 * up, the socket connects, and a later session_response event opens the main activity. Whether the
 * loading dialog is showing marks a login in progress, so error paths dismiss it. The other
 * buttons open links, registration, accounts, feedback or switch the theme.
 */
package app.accounts;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.RegistrationActivity;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.AccountParser;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.MessageEvent;
import com.pk.taxoid.models.standart.Account;

import app.network.OrderApiClient;

import app.config.ApiConfig;
import app.config.AppSettings;

import app.core.AccountRegistry;
import app.core.Analytics;
import app.core.CrashReporter;

import app.socket.SocketManager;

import app.dialogs.FeedbackDialog;

import app.callbacks.ErrorCode;
import app.callbacks.OrdersEventListener;

import app.dialogs.ProgressDialogBuilder;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update() comes from Observer and receives observable notifications, onClick from OnClickListener
 * handles every button wired in onCreateView, and onNetworkError comes from OrdersEventListener.
 */
public final class AuthFragment extends Fragment implements Observer, View.OnClickListener, OrdersEventListener {
    private AppSettings preferences = AppSettings.getInstance();
    /**
     * Read from the registry when the fragment is constructed. startSession refuses to log in when
     * it is empty, and updateAccountsView counts and lists it.
     */
    private ArrayList<Account> selectedAccounts = AccountRegistry.getEnabledAccounts();
    private ArrayList<Account> allAccounts = AccountRegistry.getAllAccounts();
    private SocketManager authObservable = SocketManager.getInstance();
    private AccountParser accountParser = new AccountParser();
    /**
     * Built in onCreateView. Whether it is showing is read by onSessionReceived and
     * onNetworkError, which dereference it without a null check, so they rely on the view having
     * been created.
     */
    private AlertDialog loadingDialog;
    /**
     * Holds the most recent location explanation dialog so onDestroy and onDetach can dismiss it.
     */
    private AlertDialog infoDialog;
    private TextView accountsCountView, accountsNameView;
    /**
     * Observed like the socket manager, and also registered as the listener that delivers
     * onNetworkError.
     */
    private OrderApiClient sessionObservable = OrderApiClient.getInstance();

    /**
     * A static route from a dialog button to onCancelClicked. Both dialog arguments are passed on
     * and then ignored.
     */
    public static void handleDismiss(AuthFragment authFragment, DialogInterface dialogInterface, int i) {
        authFragment.onCancelClicked(dialogInterface, i);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private void goToMainActivity() {
        // The auto-lock flag is cleared before the main activity starts.
        preferences.setAutoLockActive(false);
        startActivity(new Intent(getActivity(), MainActivity2.class));
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Both arguments are unused. Cancelling tears down the socket and the order client's link
     * through resetSession.
     */
    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        resetSession();
    }

    /**
     * The signature matches a dialog click callback, so it can serve as the GPS dialog's positive
     * button. The arguments are ignored.
     */
    private static void openLocationSettings(DialogInterface dialogInterface, int i) {
        Utils.openLocationSettings();
    }

    /**
     * The permission requests run from the dismiss listener, so they fire only after the user
     * closes this non-cancelable dialog. One request only, as a second one while the first is
     * pending is dropped: on API 29 it holds both fine and background location under code i; from
     * API 30 the system ignores a request for both, so it holds fine location alone. isAdded()
     * guards against calling requestPermissions on a fragment that is no longer attached, which
     * throws IllegalStateException.
     */
    private void requestLocationPermission(final int i) {
        AlertDialog.Builder builder;
        // The light theme gets the light dialog style, and every other theme id gets the dark one.
        // The other dialog builders in this class use the same choice.
        if (preferences.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setMessage(R.string.location_permission_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> dismissDialog(dialogInterface, which));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Build.VERSION.SDK_INT >= 23 && isAdded()) {
                        requestPermissions(Build.VERSION.SDK_INT == 29
                                ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}
                                : new String[]{"android.permission.ACCESS_FINE_LOCATION"}, i);
                    }
                }
            }
        });
        // Each call replaces the earlier reference, so only the latest dialog is dismissed on
        // destroy.
        this.infoDialog = builder.create();
        if (!this.infoDialog.isShowing()) {
            this.infoDialog.show();
        }
    }

    /**
     * Called from update() for a get_session or session reply. A JSONException propagates back to
     * update(), which reports it and shows the parsing error.
     */
    private void onSessionReceived(JSONObject jSONObject) throws JSONException {
        // Parsing runs before the check below because it may report a login error and close the
        // dialog.
        this.accountParser.parseAccountData(jSONObject, new DialogClickListener(this));
        // A login error closed the loading dialog (showLoginError): no session is started then.
        if (!this.loadingDialog.isShowing()) return;
        // The order client is told its link is down before the socket manager connects.
        this.sessionObservable.onNetworkDisconnected();
        this.authObservable.connect();
    }

    /**
     * Steps run in order. If parsing the extras throws, the settings are not sent and the main
     * activity does not open, and onSessionResponse then stops the socket.
     */
    private void onSessionLoaded(JSONObject jSONObject) throws JSONException {
        this.accountParser.parseAccountExtras(jSONObject, getActivity());
        this.authObservable.sendSettings();
        goToMainActivity();
    }

    /**
     * Used by the link buttons in onClick. A missing browser and any other failure each get their
     * own toast.
     */
    private void openUrl(Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_browser_error, Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            Toast.makeText(getActivity(), R.string.can_not_open_url_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request uses code 0, and its result sets the phone flag and retries startSession.
     * Nothing is asked before API 23, where runtime permissions do not exist.
     */
    private void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 0);
        }
    }

    /**
     * Code i is carried through the explanation dialog to onRequestPermissionsResult. Code 1
     * resumes the login and code 2 only starts the location service. Nothing happens when fine
     * location is already granted.
     */
    private void requestLocationPermissionIfNeeded(final int i) {
        if (ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(i);
        }
    }

    /**
     * The loading dialog is closed first, so no outcome leaves it up. A response value other than
     * the two matched ones only closes the dialog.
     */
    private void onSessionResponse(JSONObject jSONObject) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        try {
            String string = jSONObject.getString("response");
            // 65535 marks no match. The hash is compared first and equals then confirms, because
            // different strings can share a hash code. Both matches lead to the same call.
            char c = 65535;
            int hashCode = string.hashCode();
            if (hashCode != 2061501101) {
                if (hashCode == 1984987798 && string.equals("session")) {
                    c = 1;
                }
            } else if (string.equals("get_session")) {
                c = 0;
            }
            if (c == 0 || c == 1) {
                onSessionLoaded(jSONObject);
            }
        } catch (JSONException e) {
            this.authObservable.stop();
            CrashReporter.instance.report(e);
            showConnectionError(getActivity().getResources().getString(R.string.parsing_error));
        }
    }

    private void updateAccountsView() {
        int i;
        // Exactly one selected account uses the singular format with a literal 1. Every other
        // count, zero included, uses the plural one. For example, 2 enabled out of 5 gives the
        // plural string with (2, 5).
        if (this.selectedAccounts.size() == 1) {
            this.accountsCountView.setText(getString(R.string.count_accounts_placeholder_one, 1, this.allAccounts.size()));
        } else {
            this.accountsCountView.setText(getString(R.string.count_accounts_placeholder, this.selectedAccounts.size(), this.allAccounts.size()));
        }
        StringBuilder sb = new StringBuilder();
        // Callsigns are joined with ", " placed between names but not after the last. Two accounts
        // A and B give "A, B", and an empty list gives "".
        for (i = 0; i < this.selectedAccounts.size(); i++) {
            sb.append(this.selectedAccounts.get(i).getCallsign());
            if (i != this.selectedAccounts.size() - 1) {
                sb.append(", ");
            }
        }
        this.accountsNameView.setText(sb);
    }

    /**
     * The message is shown as passed in. The null positive listener lets the button just close the
     * dialog.
     */
    private void showConnectionError(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AlertDialog.Builder builder;
        if (this.preferences.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setTitle(R.string.connection_error_dialog_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private void startSession() {
        // When either permission flag is unset this returns without a message. The permission
        // results call it again once a flag is set.
        if (this.preferences.isPermissionNavigation() && this.preferences.isPermissionPhone()) {
            if (this.selectedAccounts.isEmpty()) {
                Toast.makeText(getActivity(), R.string.not_enabled_accounts, Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown before reloadSession, so the replies that follow see a login
                // in progress.
                this.loadingDialog.show();
                Analytics.LoginEvents.logLoginAccounts(this.selectedAccounts);
                sessionObservable.reloadSession();
            }
        }
    }

    private void openRegistration(boolean z) {
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        // The extra is true from the check car button and false from the registration button.
        intent.putExtra("is_to", z);
        startActivity(intent);
    }

    /**
     * Used both when the user cancels and when an error event arrives.
     */
    private void resetSession() {
        this.authObservable.stop();
        sessionObservable.onNetworkDisconnected();
    }

    /**
     * Errors count only while the loading dialog is showing, which means during a login attempt.
     * At any other time they are ignored. The detail is appended directly after the message
     * with no separator.
     */
    @Override
    public void onNetworkError(final ErrorCode errorCode, final String detail) {
        final int i;
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Only runs while a login is in progress. The order client is marked disconnected
            // before the message is built.
            sessionObservable.onNetworkDisconnected();
            // Errors without their own message fall back to the generic unknown-error string.
            switch (errorCode) {
                case NETWORK_UNREACHABLE:
                    i = R.string.connection_not_available;
                    break;
                case UNKNOWN_HOST:
                    i = R.string.connection_unknown_host;
                    break;
                case CONNECT_EXCEPTION:
                    i = R.string.connection_server_refused;
                    break;
                default:
                    i = R.string.unknown_error;
                    break;
            }

            AlertDialog.Builder builder;
            if (preferences.getThemeId() == R.style.Taxoid_Theme_Light) {
                builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
            } else {
                builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
            }
            final String errorMessage = getString(i);
            builder.setTitle(R.string.connection_error_dialog_title);
            builder.setMessage(errorMessage + detail);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    /**
     * Reached from the action_instruction menu item.
     */
    public void openInstructions() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(ApiConfig.instructionsUrl);
        startActivity(intent);
    }

    /**
     * error must not be null. Codes without a mapping fall back to the generic try-again message.
     */
    public void showLoginError(String error) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Matches are exact and case-sensitive. For example, "wrong_login_pass" gives
        // wrong_login_or_password, while "Wrong_login_pass" gives the try-again message.
        int messageId = R.string.error_try_again;
        if (error.equals("driver_not_found")) {
            messageId = R.string.error_driver_not_found;
        } else if (error.equals("wrong_login_pass")) {
            messageId = R.string.wrong_login_or_password;
        }
        showErrorDialog(messageId);
    }

    /**
     * Events other than session_response and error are ignored. getEvent() must not return null.
     */
    public void handleMessageEvent(MessageEvent messageEvent) {
        String event = messageEvent.getEvent();
        // The second step of a login: the session reply that follows the socket connecting in
        // onSessionReceived.
        if (event.equals("session_response")) {
            onSessionResponse(messageEvent.getData());
        } else if (event.equals("error")) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            resetSession();
            showConnectionError(messageEvent.getError());
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onClick(View view) {
        Uri uri;
        // Link cases break out of the switch and reach openUrl at the end. Every other case
        // returns.
        switch (view.getId()) {
            case R.id.accounts_button:
                // Adding to the back stack lets Back return to this screen.
                getFragmentManager().beginTransaction().replace(R.id.container, new AccountsFragment()).addToBackStack("accounts_fragment").commit();
                return;
            case R.id.check_car_button:
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Only read permission is checked, though read and write are both requested.
                    // Code 4 reopens registration in check-car mode once the first result is
                    // granted.
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
                    return;
                } else {
                    openRegistration(true);
                    return;
                }
            case R.id.download_taxoid_button:
                uri = ApiConfig.downloadUrl;
                break;
            case R.id.feedbck_button:
                // Feedback is read from the registry rather than selectedAccounts. It needs at
                // least one enabled account.
                if (AccountRegistry.getEnabledAccounts().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_from_auth", true);
                    FeedbackDialog feedbackDialog = new FeedbackDialog();
                    feedbackDialog.setArguments(bundle);
                    feedbackDialog.show(getFragmentManager(), "feedback");
                    return;
                }
                Toast.makeText(getActivity(), R.string.feedback_text_not_send, Toast.LENGTH_LONG).show();
                return;
            case R.id.help_button:
                uri = ApiConfig.helpUrl;
                break;
            case R.id.payment_button:
                uri = ApiConfig.paymentUrl;
                break;
            case R.id.privacy_police:
                uri = ApiConfig.privacyUrl;
                break;
            case R.id.registration_button:
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                    return;
                } else {
                    openRegistration(false);
                    return;
                }
            case R.id.sign_button:
                // Location services must be on before permissions are considered.
                if (!Utils.isLocationEnabled()) {
                    showGpsDisabledDialog();
                    return;
                }
                // From API 23, the actual grants are checked only when a preference flag is
                // missing. Grants that already exist just set both flags without asking. Before
                // API 23 permissions come at install, so both flags are set directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!this.preferences.isPermissionPhone() || !this.preferences.isPermissionNavigation()) {
                        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                            // The phone request goes out at once, while the location request waits
                            // until the user dismisses the explanation dialog. Each result retries
                            // startSession, which proceeds only once both flags are set.
                            requestPhoneStatePermission();
                            requestLocationPermissionIfNeeded(1);
                            return;
                        } else {
                            this.preferences.setPermissionPhone(true);
                            this.preferences.setPermissionNavigation(true);
                        }
                    }
                } else {
                    this.preferences.setPermissionPhone(true);
                    this.preferences.setPermissionNavigation(true);
                }
                startSession();
                return;
            case R.id.theme_button:
                if (preferences.getThemeId() == R.style.Taxoid_Theme) {
                    Analytics.ThemeEvents.logLightMode();
                } else {
                    Analytics.ThemeEvents.logDarkMode();
                }
                // Switches between the dark and the light theme; the recreated screen applies it.
                preferences.setThemeId(preferences.getThemeId() == R.style.Taxoid_Theme ? R.style.Taxoid_Theme_Light : R.style.Taxoid_Theme);
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                getActivity().recreate();
                return;
            default:
                return;
        }
        openUrl(uri);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds the screen in place instead of recreating the fragment. onCreateView also
        // rebuilds the loading dialog and may ask for location again.
        ViewGroup viewGroup = (ViewGroup) getView();
        if (viewGroup != null) {
            viewGroup.removeAllViewsInLayout();
            viewGroup.addView(onCreateView(getActivity().getLayoutInflater(), viewGroup, null));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflated with no parent, and the caller adds the view (see onConfigurationChanged).
        View inflate = layoutInflater.inflate(R.layout.auth_fragment_new, null);
        Button signButton = inflate.findViewById(R.id.sign_button);
        ConstraintLayout accountsButton = inflate.findViewById(R.id.accounts_button);
        TextView paymentButton = inflate.findViewById(R.id.payment_button);
        TextView downloadButton = inflate.findViewById(R.id.download_taxoid_button);
        TextView privacyButton = inflate.findViewById(R.id.privacy_police);
        TextView helpButton = inflate.findViewById(R.id.help_button);
        TextView feedbackButton = inflate.findViewById(R.id.feedbck_button);
        TextView checkCarButton = inflate.findViewById(R.id.check_car_button);
        TextView registrationButton = inflate.findViewById(R.id.registration_button);
        TextView themeButton = inflate.findViewById(R.id.theme_button);
        TextView versionView = inflate.findViewById(R.id.version_text_view);
        TextView chooseAccountView = inflate.findViewById(R.id.chooseAccountDesc);
        this.accountsCountView = inflate.findViewById(R.id.count_accounts);
        this.accountsNameView = inflate.findViewById(R.id.accountsName);
        // ApiConfig.version fills the version string's format placeholder.
        versionView.setText(String.format(getActivity().getString(R.string.version), ApiConfig.version));
        // The string resources contain markup, which Html.fromHtml turns into styled text.
        registrationButton.setText(Html.fromHtml(getResources().getString(R.string.registration_title)));
        chooseAccountView.setText(Html.fromHtml(getResources().getString(R.string.choose_account_or_add_title)));
        // Opens the accounts screen in add mode through the add_new argument, unlike the accounts
        // button, which opens it with no arguments.
        chooseAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("add_new", true);
                AccountsFragment accountsFragment = new AccountsFragment();
                accountsFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container, accountsFragment).addToBackStack("accounts_fragment").commit();
            }
        });
        signButton.setOnClickListener(this);
        accountsButton.setOnClickListener(this);
        paymentButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        checkCarButton.setOnClickListener(this);
        registrationButton.setOnClickListener(this);
        ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(getActivity());
        progressDialogBuilder.setTitle(getString(R.string.authorization));
        // The dialog's cancel button is bound to this fragment.
        progressDialogBuilder.setNegativeButton(R.string.cancel, new DialogClickListener(this));
        loadingDialog = progressDialogBuilder.create();
        // The navigation flag is set only when fine and background location are both granted.
        // Otherwise a request goes out only if fine location is missing, so fine granted without
        // background neither sets the flag nor asks.
        if (ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            this.preferences.setPermissionNavigation(true);
        } else {
            // Code 2: a grant starts the location service but not a login.
            requestLocationPermissionIfNeeded(2);
        }
        Analytics.ScreenEvents.logStartAuthScreen();
        updateAccountsView();
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here and in onDetach keeps any dialog from outliving the fragment's window.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for every item, so all menu selections count as handled here.
        if (menuItem.getItemId() == R.id.action_instruction) {
            openInstructions();
        }
        return true;
    }

    /**
     * Only the first result is checked. An empty array means the request
     * was interrupted and is treated as a denial. Codes: 0 phone, 1 location from the sign button,
     * 2 location at view creation, 3 registration, 4 check car.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Toast toast;
        if (requestCode != 0) {
            if (requestCode == 1) {
                // A location grant from the sign button marks navigation, starts the service and
                // retries the login.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast = Toast.makeText(getActivity(), R.string.no_permission_gps, Toast.LENGTH_SHORT);
                } else {
                    this.preferences.setPermissionNavigation(true);
                    Application.getInstance().startLocationService();
                    startSession();
                    return;
                }
            } else if (requestCode == 2) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast = Toast.makeText(getActivity(), R.string.no_permission_gps, Toast.LENGTH_SHORT);
                } else {
                    // A grant at view creation starts the service without logging in.
                    this.preferences.setPermissionNavigation(true);
                    Application.getInstance().startLocationService();
                    return;
                }
            } else if (requestCode == 3) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast = Toast.makeText(getActivity(), R.string.no_permission_write_storage, Toast.LENGTH_SHORT);
                } else {
                    openRegistration(false);
                    return;
                }
            } else if (requestCode == 4) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast = Toast.makeText(getActivity(), R.string.no_permission_write_storage, Toast.LENGTH_SHORT);
                } else {
                    openRegistration(true);
                    return;
                }
            } else {
                return;
            }
            toast.show();
        } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), R.string.no_permission_phone, Toast.LENGTH_SHORT).show();
        } else {
            this.preferences.setPermissionPhone(true);
            startSession();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the account list, which may have changed on the accounts screen.
        updateAccountsView();
        this.sessionObservable.setListener(this);
        // A one-shot flag, cleared before the GPS dialog shows so it appears only once.
        if (this.preferences.isConfirmed()) {
            this.preferences.setConfirmed(false);
            showGpsDisabledDialog();
        }
        this.preferences.setChangesPending(false);
        // When the main activity is not visible, this screen moves straight on to it.
        if (!MainActivity2.isAppVisible) {
            goToMainActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Observation is paired with onStop, so update() runs only while the fragment is started.
        authObservable.addObserver(this);
        sessionObservable.addObserver(this);
        sessionObservable.setListener(this);
    }

    @Override
    public void onStop() {
        this.authObservable.deleteObserver(this);
        this.sessionObservable.deleteObserver(this);
        // The listener is removed here, and onResume and onStart set it again.
        this.sessionObservable.removeListener(this);
        super.onStop();
    }

    /**
     * Takes a string resource id and shows it under the generic error title.
     */
    public void showErrorDialog(int i) {
        AlertDialog.Builder builder;
        if (this.preferences.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setTitle(R.string.error);
        builder.setMessage(i);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. Open settings goes to the
     * location settings and cancel just closes. The analytics event is logged before the dialog is
     * built.
     */
    public void showGpsDisabledDialog() {
        Analytics.AppEvents.logShowedGpsErrorMessage();
        AlertDialog.Builder builder;
        if (this.preferences.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.gps_disabled_message2);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.open_settings, (dialogInterface, which) -> openLocationSettings(dialogInterface, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Objects that are neither JSONObject nor MessageEvent are ignored.
        if (obj instanceof JSONObject) {
            try {
                JSONObject jSONObject = (JSONObject) obj;
                String string = jSONObject.getString("response");
                // The same response dispatch as onSessionResponse, but a match goes to
                // onSessionReceived, the first step of a login.
                char c = 65535;
                int hashCode = string.hashCode();
                if (hashCode != 2061501101) {
                    if (hashCode == 1984987798 && string.equals("session")) {
                        c = 1;
                    }
                } else if (string.equals("get_session")) {
                    c = 0;
                }
                if (c == 0 || c == 1) {
                    onSessionReceived(jSONObject);
                }
            } catch (JSONException e) {
                CrashReporter.instance.report(e);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showConnectionError(getActivity().getString(R.string.parsing_error));
            }
        } else if (obj instanceof MessageEvent) {
            handleMessageEvent((MessageEvent) obj);
        }
    }
}
