/*
 * Shows the stored accounts from AccountRegistry in a list. The user can add, edit, delete, enable
 * or disable accounts, mark one as barrel, switch auto-lock, and ask for balance, orders history
 * or payment history. Requests go to the shared OrderApiClient through sendLogin or sendCash with
 * a type string. Each answer comes back through update as a JSONObject whose "response" field
 * picks the handler, and failures come through onNetworkError. A progress dialog is shown before
 * each request and closed by whichever callback fires. The constructor subscribes to the client,
 * onDestroy unsubscribes, and onStop writes the registry to storage.
 */
package app.accounts;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.HistoryActivity;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.standart.Account;

import app.core.AccountRegistry;
import app.core.Analytics;
import app.core.CrashReporter;

import app.network.OrderApiClient;

import app.config.AppSettings;

import app.callbacks.ErrorCode;
import app.callbacks.OrdersEventListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.dialogs.ProgressDialogBuilder;

import app.ui.adapters.AccountListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class AccountsFragment extends Fragment implements android.widget.AdapterView.OnItemClickListener, Observer, OrdersEventListener, android.widget.AdapterView.OnItemLongClickListener {

    /**
     * Shared client. The constructor subscribes to it both as Observer and as error listener, so
     * answers and failures for requests sent from here arrive in update and onNetworkError.
     */
    private OrderApiClient accountsModel = OrderApiClient.getInstance();
    private TextView emptyText;
    /**
     * Set by a long press so that the item click Android delivers after an unconsumed long press
     * does not open the action menu.
     */
    private boolean ignoreNextClick = false;
    private EditText loginInput;
    private EditText passwordInput;
    /**
     * Account whose balance is on screen. It is set when the balance request is sent, so the
     * payment history button in the balance dialog can log in with its credentials, and it is
     * cleared once that request goes out.
     */
    private Account selectedAccount;
    /**
     * Null means the account dialog adds a new account. Otherwise a successful revise_acc answer
     * overwrites this account's fields in update.
     */
    private Account editingAccount;
    /**
     * The same list is given to the adapter and scanned for duplicates in submitNewAccount.
     * onCreateView replaces it with the registry's list.
     */
    private ArrayList<Account> accounts = new ArrayList<>();
    /**
     * Created in onCreateView, so each method that shows it needs the view to have been created
     * first.
     */
    private AlertDialog progressDialog;
    private AccountListAdapter adapter;
    private AppSettings settings  = AppSettings.getInstance();

    public AccountsFragment() {
        this.accountsModel.addObserver(this);
        this.accountsModel.setListener(this);
    }

    /**
     * Reuses the credentials of the account whose balance was shown. The answer arrives in update
     * as payment_history and opens the payment history screen.
     */
    private void onPaymentHistoryClick(AlertDialog balanceDialog, View view) {
        balanceDialog.dismiss();
        this.accountsModel.sendLogin(this.selectedAccount.getLogin(), this.selectedAccount.getPassword(), "payment_history");
        this.progressDialog.show();
        this.selectedAccount = null;
    }

    private void onAddAccountClick(View view) {
        showAccountDialog(null);
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Removes the account from the registry, then redraws the list and the empty-state text.
     */
    private void deleteAccount(Account account, DialogInterface dialog, int which) {
        AccountRegistry.removeAccount(account);
        refreshAccountList();
    }

    /**
     * `which` is the index in the menu built by onItemClick. An enabled account gets seven items
     * (delete, orders history, payment history, disable, barrel, auto-lock, balance). A disabled
     * one gets four, with "enable" at index 3, so cases 4 to 6 are reached only for enabled
     * accounts. For example, tapping "enable" on a disabled account gives which = 3 and toggles it
     * back on.
     */
    private void onAccountActionSelected(Account account, DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                AlertDialog.Builder builder;
                if (this.settings.getThemeId() == R.style.Taxoid_Theme_Light) {
                    builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
                } else {
                    builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
                }
                builder.setTitle(R.string.delete_account_title_dialog);
                builder.setMessage(R.string.delete_account_warning);
                // Deletion happens only on the positive button of this second dialog; cancel
                // leaves the account in place.
                builder.setPositiveButton(R.string.ok, (confirmDialog, confirmWhich) -> deleteAccount(account, confirmDialog, confirmWhich));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }
            // Cases 1 and 2 log in with the account's stored credentials. The type string tells
            // update which history screen to open with the answer.
            case 1: {
                this.accountsModel.sendLogin(account.getLogin(), account.getPassword(), "orders_history");
                this.progressDialog.show();
                break;
            }
            case 2: {
                this.accountsModel.sendLogin(account.getLogin(), account.getPassword(), "payment_history");
                this.progressDialog.show();
                break;
            }
            case 3: {
                AccountRegistry.toggleEnabled(account);
                break;
            }
            // Pressing this on the barrel account only clears its flag. On any other account, the
            // current barrel account is cleared before this one is set, so this path leaves a
            // single one marked.
            case 4: {
                if (account.isBarrel()) {
                    account.setBarrel(false);
                } else {
                    Account barrelAccount = AccountRegistry.getBarrelAccount();
                    if (barrelAccount != null) {
                        barrelAccount.setBarrel(false);
                    }
                    account.setBarrel(true);
                }
                break;
            }
            case 5: {
                account.setAutoLock(!account.isAutoLock());
                break;
            }
            // The balance request needs the id that a successful revise_acc answer stores. An
            // account without an id gets no request and no progress dialog.
            case 6: {
                if (account.getId() != null) {
                    this.progressDialog.show();
                    this.accountsModel.sendCash(account);
                    this.selectedAccount = account;
                }
                break;
            }
        }
        // Every action ends by closing the menu and redrawing the list, so new enabled, barrel and
        // auto-lock states show at once.
        dialog.dismiss();
        refreshAccountList();
    }

    /**
     * The dialog is closed before the input is checked, so a rejected entry shows its toast after
     * the dialog is gone. The fields are still read through loginInput and passwordInput.
     */
    private void onSaveAccountClick(AlertDialog add, View view) {
        if (add != null) {
            add.dismiss();
        }
        submitNewAccount();
    }

    /**
     * Null-tolerant close used by the account dialog's close icon.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Hands the raw response JSON to HistoryActivity both through the settings state bundle and
     * the intent extra, with is_orders_history true. Any exception is dropped and no screen opens.
     */
    private void openOrdersHistory(JSONObject response) {
        try {
            Bundle data = new Bundle();
            data.putString("data", response.toString());
            this.settings.setStateBundle(data);
            Intent intent = new Intent(this.getActivity(), HistoryActivity.class);
            intent.putExtra("is_orders_history", true);
            intent.putExtra("data", data);
            this.startActivity(intent);
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Same steps as openOrdersHistory, but with is_orders_history false, so HistoryActivity
     * receives payment data.
     */
    private void openPaymentHistory(JSONObject response) {
        try {
            Bundle data = new Bundle();
            data.putString("data", response.toString());
            this.settings.setStateBundle(data);
            Intent intent = new Intent(this.getActivity(), HistoryActivity.class);
            intent.putExtra("is_orders_history", false);
            intent.putExtra("data", data);
            this.startActivity(intent);
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Both trimmed values need at least 3 characters ("ab" is rejected, "abc" is accepted). A
     * duplicate needs both login and password to match, so a known login with a new password is
     * sent.
     */
    private void submitNewAccount() {
        String login = this.loginInput.getText().toString().trim();
        String password = this.passwordInput.getText().toString().trim();
        if (login.length() >= 3 && password.length() >= 3) {
            for (Account account : this.accounts) {
                if (!account.getLogin().equals(login) || !account.getPassword().equals(password)) continue;
                Toast.makeText(this.getActivity(), R.string.already_in_use, Toast.LENGTH_LONG).show();
                return;
            }
            this.progressDialog.show();
            // The answer arrives in update with type revise_acc, which either fills editingAccount
            // or registers a new account.
            this.accountsModel.sendLogin(login, password, "revise_acc");
        } else {
            Toast.makeText(this.getActivity(), R.string.verify_enter_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter wraps the accounts list, so notifying it redraws the list after a change to it
     * or to its accounts. The empty-state text follows the adapter's count.
     */
    private void refreshAccountList() {
        try {
            this.adapter.notifyDataSetChanged();
            // Errors here, such as a null adapter before onCreateView, are reported rather than
            // thrown.
            this.emptyText.setVisibility(this.adapter.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception exception) {
            CrashReporter.instance.report(exception);
        }
    }

    /**
     * Pass null to add an account, or an existing one to edit it. The choice stays in
     * editingAccount until the server answers.
     */
    private void showAccountDialog(Account editAccount) {
        Analytics.ScreenEvents.logStartAddAccountScreen();
        this.editingAccount = editAccount;
        AlertDialog.Builder builder = null;
        if (this.settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.edit_accounts_dialog, null);
        TextView symbols = view.findViewById(R.id.enter_another_symbols);
        this.loginInput = view.findViewById(R.id.login);
        this.passwordInput = view.findViewById(R.id.password);
        symbols.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // Plain text input, so the password becomes readable.
                AccountsFragment.this.loginInput.setInputType(InputType.TYPE_CLASS_TEXT);
                AccountsFragment.this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
        Button addButton = view.findViewById(R.id.addButton);
        ImageView closeButton = view.findViewById(R.id.closeButton);
        // When editing, the fields are prefilled and the caret goes to the end of the login; for a
        // 6-character login, setSelection(6).
        if (this.editingAccount != null) {
            this.loginInput.setText(this.editingAccount.getLogin());
            this.loginInput.setSelection(this.editingAccount.getLogin().length());
            this.passwordInput.setText(this.editingAccount.getPassword());
        }
        this.loginInput.requestFocus();
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The keyboard opens with the dialog, and on dismiss it is hidden again.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AccountsFragment.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        // Save goes through onSaveAccountClick to submitNewAccount; the close icon only dismisses.
        addButton.setOnClickListener(view2 -> onSaveAccountClick(dialog, view2));
        closeButton.setOnClickListener(view2 -> dismissDialog(dialog, view2));
    }

    /**
     * Acts only while the progress dialog is showing, that is, while a request sent from here is
     * waiting; otherwise the error is ignored. It tells the client the connection is gone and maps
     * the code to a message, with any other code giving unknown_error.
     */
    @Override
    public void onNetworkError(ErrorCode errorCode, String message) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.accountsModel.onNetworkDisconnected();
            int messageRes = R.string.unknown_error;
            switch (errorCode) {
                case NETWORK_UNREACHABLE: {
                    messageRes = R.string.connection_not_available;
                    break;
                }
                case UNKNOWN_HOST: {
                    messageRes = R.string.connection_unknown_host;
                    break;
                }
                case CONNECT_EXCEPTION: {
                    messageRes = R.string.connection_server_refused;
                }
            }
            AlertDialog.Builder builder = null;
            if (this.settings.getThemeId() == R.style.Taxoid_Theme_Light) {
                builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
            } else {
                builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
            }
            builder.setTitle(R.string.connection_error_dialog_title);
            builder.setMessage(messageRes);
            builder.setPositiveButton(R.string.ok, null);
            builder.create();
            builder.show();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accounts_fragment, null);
        this.accounts = AccountRegistry.getAllAccounts();
        FrameLayout addButton = view.findViewById(R.id.add_account_button);
        addButton.setOnClickListener(view_ -> onAddAccountClick(view_));
        ImageView btnClose = view.findViewById(R.id.closeButton);
        btnClose.setOnClickListener(view_ -> onBackClick(view_));
        this.adapter = new AccountListAdapter(this.getActivity(), inflater, this.accounts);
        ListView lvAccounts = view.findViewById(R.id.accounts_list);
        lvAccounts.setOnItemClickListener(this);
        lvAccounts.setOnItemLongClickListener(this);
        lvAccounts.setAdapter(this.adapter);
        this.emptyText = view.findViewById(R.id.no_accounts_text_view);
        this.emptyText.setVisibility(this.adapter.isEmpty() ? View.VISIBLE : View.GONE);
        ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(this.getActivity());
        dialogBuilder.setMessage(this.getString(R.string.obtaining_data));
        this.progressDialog = dialogBuilder.create();
        this.refreshAccountList();
        Analytics.ScreenEvents.logStartAccountsScreen();
        // An add_new key in the arguments opens the add-account dialog straight away.
        if (this.getArguments() != null && !this.getArguments().isEmpty() && this.getArguments().containsKey("add_new")) {
            this.showAccountDialog(null);
        }
        return view;
    }

    /**
     * Unsubscribes from the shared client, so it stops calling this fragment after destruction.
     */
    public void onDestroy() {
        this.accountsModel.deleteObserver((Observer)this);
        this.accountsModel.removeListener(this);
        super.onDestroy();
    }

    /**
     * Builds the menu whose indices onAccountActionSelected switches on. A click that comes right
     * after a long press is swallowed once.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Account account = (Account)this.adapter.getItem(position);
        if (account == null) {
            return;
        }
        if (this.ignoreNextClick) {
            this.ignoreNextClick = false;
            return;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.getString(R.string.delete));
        arrayList.add(this.getString(R.string.orders_history));
        arrayList.add(this.getString(R.string.payment_history));
        // The last item is balance for an enabled account and enable for a disabled one, so it
        // sits at index 6 or 3, matching the cases in onAccountActionSelected.
        int toggleString = R.string.balance;
        if (account.isEnabled()) {
            arrayList.add(this.getString(R.string.disable));
            arrayList.add(this.getString(account.isBarrel() ? R.string.disable_barrel : R.string.enable_barrel));
            arrayList.add(this.getString(account.isAutoLock() ? R.string.disable_auto_lock : R.string.enable_auto_lock));
        } else {
            toggleString = R.string.enable;
        }
        arrayList.add(this.getString(toggleString));
        AlertDialog.Builder builder = null;
        if (this.settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setItems(Utils.toStringArray(arrayList), (dialog, which) -> this.onAccountActionSelected(account, dialog, which));
        builder.show();
    }

    /**
     * Toggles enabled directly and vibrates for 200 ms when the device has a vibrator. Returning
     * false leaves the event unconsumed, so the click that follows is skipped through
     * ignoreNextClick.
     */
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        AccountRegistry.toggleEnabled((Account)this.adapter.getItem(position));
        if (Utils.hasVibrator()) {
            ((Vibrator)this.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        }
        this.ignoreNextClick = true;
        this.refreshAccountList();
        return false;
    }

    /**
     * Persists the registry each time the fragment stops, so changes made from the menu are
     * written out.
     */
    public void onStop() {
        AccountRegistry.save(this.getActivity());
        super.onStop();
    }

    /**
     * Reads faccount and faccount2 from a cash answer; a missing key throws JSONException, which
     * update drops. The second line appears only when faccount2 is neither empty nor "null", the
     * text JSONObject.getString gives for a JSON null. So faccount "120" with faccount2 "null"
     * shows just "120".
     */
    public void showBalance(JSONObject response) throws JSONException {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        String balance = response.getString("faccount");
        String secondBalance = response.getString("faccount2");
        MaterialAlertDialogBuilder builder = null;
        if (this.settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(this.getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.balance_dialog, null);
        Button payHistoryButton = dialogView.findViewById(R.id.pay_history_button);
        TextView balanceView = dialogView.findViewById(R.id.balance_view);
        if (!secondBalance.equals("null") && !secondBalance.equals("")) {
            balanceView.setText(balance + "\n" + secondBalance);
        } else {
            balanceView.setText(balance);
        }
        builder.setView(dialogView);
        AlertDialog balanceDialog = builder.create();
        balanceDialog.show();
        payHistoryButton.setOnClickListener(view -> onPaymentHistoryClick(balanceDialog, view));
        this.refreshAccountList();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        try {
            JSONObject response = (JSONObject)data;
            String type = response.getString("response");
            int action = -1;
            switch (type) {
                case "payment_history": {
                    action = 1;
                    break;
                }
                case "revise_acc": {
                    action = 3;
                    break;
                }
                case "cash": {
                    action = 2;
                    break;
                }
                case "orders_history": {
                    action = 0;
                    break;
                }
            }
            switch (action) {
                case 0: {
                    this.openOrdersHistory(response);
                    break;
                }
                case 1: {
                    this.openPaymentHistory(response);
                    break;
                }
                case 2: {
                    this.showBalance(response);
                    break;
                }
                case 3: {
                    if (response.getBoolean("status")) {
                        // A new account is created only when adding. It starts enabled and becomes
                        // the barrel account only if none exists yet.
                        if (this.editingAccount == null) {
                            this.editingAccount = new Account();
                            this.editingAccount.setEnabled(true);
                            this.editingAccount.setBarrel(AccountRegistry.getBarrelAccount() == null);
                            AccountRegistry.addAccount(this.editingAccount);
                        }
                        this.editingAccount.setLogin(response.getString("FLOGIN"));
                        this.editingAccount.setPassword(response.getString("FPASS"));
                        this.editingAccount.setCallsign(response.getString("FDRI"));
                        this.editingAccount.setId(response.getString("FID"));
                        this.editingAccount.setService(response.getString("FTAXI"));
                        // FSERVICE is split at the dash: "A-B" sets town A and service name B, and
                        // "A-B-C" uses only A and B. Without a dash the whole value becomes the
                        // service name and the town is left as it was.
                        String fserviceRaw = response.getString("FSERVICE");
                        if (fserviceRaw.contains("-")) {
                            this.editingAccount.setTown(fserviceRaw.split("-")[0]);
                            this.editingAccount.setServiceName(fserviceRaw.split("-")[1]);
                        } else {
                            this.editingAccount.setServiceName(fserviceRaw);
                        }
                        Analytics.AccountEvents.logAddAccount(response.getString("FDRI") + " - " + response.getString("FSERVICE"));
                        AccountRegistry.save(this.getActivity());
                        this.emptyText.setVisibility(View.GONE);
                        this.refreshAccountList();
                        break;
                    }
                    // A false status means the login was refused, and the account list stays as it
                    // was.
                    Toast.makeText(this.getActivity(), R.string.wrong_login_or_password, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException exception) {
            return;
        } catch (NullPointerException exception) {
            CrashReporter.instance.report(exception);
        }
    }

}
