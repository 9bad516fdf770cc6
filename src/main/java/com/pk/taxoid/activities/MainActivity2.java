package com.pk.taxoid.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pk.taxoid.R;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.MenuAction;
import com.pk.taxoid.models.MenuItem;
import com.pk.taxoid.models.standart.Account;

import app.address.AddressListener;
import app.config.ApiConfig;
import app.config.AppSettings;
import app.core.AccountRegistry;
import app.locale.LocaleHelper;
import app.location.Address;
import app.location.AddressHistory;
import app.menu.MenuClickListener;
import app.network.OrderApiClient;
import app.orders.OrderListType;
import app.orders.OrdersFragment;
import app.orders.OrdersPresenter;
import app.socket.SocketManager;
import app.ui.adapters.MenuAdapter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/*
 * the main activity
 * */

public class MainActivity2 extends AppCompatActivity implements MenuClickListener, View.OnClickListener, AddressListener {

    private DrawerLayout drawerLayout; // the drawer layout
    private ActionBarDrawerToggle actionBarDrawerToggle; // the action bar toggle
    public static boolean isAppVisible = true; // flag that shows activity is visible or not
    private AppSettings appSettings = AppSettings.getInstance(); // the app settings instance
    private OrdersPresenter ordersPresenter; // the orders presenter instance
    private boolean isDrawerLockedByBack = false; // flag that shows the back navigation listener is set on the toggle
    private ImageView arrowImageView; // the arrow image view on the top panel in the main screen that opens Filter panel
    private ImageView filterImageView; // the fiter image on the top panel in the main screen that opens Filter panel
    private TextView filtersCountView; // the filter view in the main screen that shows how much filters are active
    private TextView currentAddressView; // the text view that contains current address
    private TextView driInfoView; // the text view that contains driver personal information
    private ImageView autoLockImageView; // the image view that shows the auto lock state
    private ExpandableLinearLayout expandableLayout; // the linearlayout wrapped with expander that opens Filter panel
    private LinearLayout yourAccountsLayout; // the layout that contains 'Your account header'
    private RecyclerView accountsRecyclerView; // the recyclerview that contains accounts
    private MenuAdapter accountsAdapter; // the adapter that contains and manages accounts list
    private ArrayList<Account> accounts = AccountRegistry.getEnabledAccounts(); // current enabled accounts set
    private boolean isFilterExpanded = true; // flag that shows filter is expaned or not
    private OrderApiClient orderApiClient = OrderApiClient.getInstance(); // the api client instance
    private SocketManager socketManager = SocketManager.getInstance(); // the socket manager instance
    private OrderList orderList = OrderList.getInstance(); // the order list instance
    private AddressHistory addressHistory = AddressHistory.getInstance(); // the address history instance
    private FrameLayout toolbarContainer; //the framelayout that containst toolbar
    private  FrameLayout filterContainer; //the framelayout that contains filter on the top panel
    private Toolbar toolbar; //the toolbar instance

    /*
    * Toggles the filter panel
    * */
    private void toggleFilterPanel() {
        isFilterExpanded = !isFilterExpanded;
        arrowImageView.setRotation(isFilterExpanded ? 0 : 180);
        expandableLayout.toggle();
    }

    /*
    * Make a request for call permission
    * */
    private void requestCallPermission() {
        // requestPermissions exists only from API 23, so below that nothing is requested. The
        // request code 0 is not handled anywhere in this class, so the call is not retried after a
        // grant; the user has to tap again.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 0);
        }
    }

    /*
    * Reloads the account list
    * */
    private void refreshAccountList() {
        // Menu items are rebuilt from the accounts field, which is assigned once when the activity
        // object is created and never reassigned here.
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        for (Account account : accounts) {
            menuItems.add(new MenuItem(account));
        }
        accountsAdapter.clearItems();
        accountsAdapter.addItems(menuItems);
    }

    /*
    * show the auto lock dialog
    * */
    private void showAutoLockDialog() {
        MaterialAlertDialogBuilder builder;
        // Only the light theme id gets the light dialog style; any other id falls back to the dark
        // one. The exit dialog uses the same rule.
        if (appSettings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder =  new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);

        } else{
            builder =  new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        View dialogLayout = getLayoutInflater().inflate(R.layout.auto_get_dialog, null);
        final Button enableButton = dialogLayout.findViewById(R.id.enableButton);
        final Button cancelButton = dialogLayout.findViewById(R.id.cancelButton);
        final TextView dialogBodyView = dialogLayout.findViewById(R.id.dialogBody);
        // The layout's own texts are shown when auto lock is off; when it is on, the same button
        // is relabelled and its handler turns it off.
        if (appSettings.isAutoLockActive()) {
            enableButton.setText(R.string.disable);
            dialogBodyView.setText(R.string.auto_lock_enabled_dlg_body);
        }
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons belong to the inflated custom layout, so each handler has to dismiss the
        // dialog itself. They are wired after show() and capture the dialog that was shown.
        enableButton.setOnClickListener(v -> onAutoLockEnableClick(alertDialog, v));
        cancelButton.setOnClickListener(v -> onDialogCancelClick(alertDialog, v));
    }

    /*
    * Calls to support
    * */
    public void callSupport() {
        try {
            // ACTION_CALL needs CALL_PHONE. Without the grant startActivity throws
            // SecurityException, which leads to the permission request below.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-000-00-00"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.call_button_error), Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            requestCallPermission();
        } catch (NullPointerException ignore) {
        }
    }

    /*
    * Lock the drawer layout
    * */
    public void lockDrawer() {
        // Unlike setDrawerLocked, this does not touch the action bar or the toolbar navigation
        // listener.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.syncState();
    }

    /*
    * Fix the top panel with disabling unused items like filter and filtering count
    * */
    public void updateHeader(boolean lockHeaderState, String driInfo) {
        // true hides the address, filter and auto lock items and shows only the driver info; false
        // does the reverse.
        autoLockImageView.setVisibility(lockHeaderState ? View.GONE : View.VISIBLE);
        currentAddressView.setVisibility(lockHeaderState ? View.GONE : View.VISIBLE);
        filterImageView.setVisibility(lockHeaderState ? View.GONE : View.VISIBLE);
        filterContainer .setVisibility(lockHeaderState ? View.GONE : View.VISIBLE);
        filtersCountView.setVisibility(lockHeaderState ? View.GONE : View.VISIBLE);
        driInfoView.setVisibility(lockHeaderState ? View.VISIBLE : View.GONE);
        if(!lockHeaderState) {
            // This overrides the visibility set a few lines above, so when unlocked the count
            // shows only while filtering is enabled.
            filtersCountView.setVisibility(appSettings.isFilterEnabled() ? View.VISIBLE : View.GONE);
            filtersCountView.setText(String.valueOf(appSettings.getOptionCount()));
            autoLockImageView.setImageResource(appSettings.isAutoLockActive() ? R.drawable.ic_auto_lock_enabled : R.drawable.ic_auto_lock);
        }
        // While locked, the toolbar container ignores taps, so the auto lock dialog cannot be
        // opened.
        toolbarContainer.setOnClickListener(lockHeaderState ? null : this);
        driInfoView.setText(driInfo);
        setDrawerLocked(lockHeaderState);
    }

    /*
    * The enable handler. this method called when a user clicks the enable button of the auto lock dialog
    * */
    private void onAutoLockEnableClick(final AlertDialog dialog, final View view) {
        // This is read before the toggle below. Turning auto lock on while filtering is off also
        // enables filtering; turning it off leaves filtering as it is.
        if (!appSettings.isFilterEnabled() && !appSettings.isAutoLockActive()) {
            appSettings.setFilterEnabled(true);
        }

        appSettings.setAutoLockActive(!appSettings.isAutoLockActive());

        // The header icon and count are refreshed here because updateHeader and onStart only run
        // at other times.
        autoLockImageView.setImageResource(appSettings.isAutoLockActive() ? R.drawable.ic_auto_lock_enabled : R.drawable.ic_auto_lock);
        filtersCountView.setVisibility(appSettings.isFilterEnabled() ? View.VISIBLE : View.GONE);
        filtersCountView.setText(String.valueOf(appSettings.getOptionCount()));

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /*
    * The cancel handler. this method called when a user clicks the cancel button of the auto lock dialog
    * */
    private static void onDialogCancelClick(final AlertDialog dialog, final View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Every exit path reaches this, including the exit dialog, so the shared singletons are
     * stopped and emptied even though the process may live on.
     */
    @Override
    public void finish() {
        // stop the sessions
        orderApiClient.onNetworkDisconnected();
        socketManager.stop();

        // reset the order list
        orderList.clearCanceled();
        // The settings are saved after the filter flag may have been cleared, so a disabled filter
        // is persisted as well.
        orderList.reset();
        orderList.clear();

        // disable filtering if the settings ask for it
        if (appSettings.isDisableFilterEnabled())
            appSettings.setFilterEnabled(false);

        // save our settings
        appSettings.saveSettings(this);

        // set the isAppVisible flag
        isAppVisible = true;

        // and close activity
        ordersPresenter = null;
        super.finish();
    }

    /*
    * Handles the account action
    * */
    @Override
    public void onMenuAction(Account account, MenuAction action) {
        // find the account in list
        int accountIndex = accounts.indexOf(account);
        // and handle actions
        switch (action) {
            // show balance history
            case BALANCE:
                // indexOf relies on Account.equals and gives -1 for an account not in the list.
                // ordersPresenter is set only on a fresh onCreate, so after recreation from saved
                // state these actions do nothing.
                if (accountIndex != -1 && ordersPresenter != null) {
                    ordersPresenter.onListItemSelected(accountIndex, OrderListType.BALANCE);
                }
                break;

            // open payment page
            case CARDS:
                if (accountIndex != -1) {
                    openPayment(accountIndex);
                }
                break;

            // show orders history page
            case ORDERS_HISTORY:
                // The history actions pass the account itself, so unlike BALANCE and CARDS they
                // work even when it is not found in the list.
                if (ordersPresenter != null) {
                    ordersPresenter.requestOrdersHistory(account);
                }
                break;

            // show payment history page
            case PAYMENT_HISTORY:
                if (ordersPresenter != null) {
                    ordersPresenter.requestPaymentHistory(account);
                }
                break;
        }
    }

    /*
    * Opens a payment page
    * */
    public void openPayment(int accountIndex) {
        // Only a position in the enabled-accounts list is passed, not the account.
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("account_index", accountIndex);
        startActivity(intent);
    }


    /*
    * address results callback
    * */

    @Override
    public void onAddressReceived(Address address) {
        // Invalid addresses are ignored and the previous text stays. A null or empty address falls
        // back to the first account's town.
        if (address.isValid()) {
            if (address.getAddress() == null || address.getAddress().equals("")) {
                showTownAddress();
            } else {
                currentAddressView.setText(address.getAddress());
            }
        }
    }

    /*
    * Shows current address on the top panel in the main screen
    * */
    public void showCurrentAddress() {
        // Only null falls back to the town here; an empty string is shown as it is, unlike in
        // onAddressReceived.
        String currentAddress = addressHistory.getLastAddress().getAddress();
        if (currentAddress != null) {
            currentAddressView.setText(currentAddress);
        } else if (accounts.size() > 0) {
            if (accounts.get(0).getTown() != null)
                currentAddressView.setText(accounts.get(0).getTown());
        }
    }

    /*
    * Unlock the drawer layout
    * */
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        actionBarDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed() {
        // if we use drawer, we close it
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, true);
            return;
        }
        // With an empty back stack, back leads to the exit dialog. Otherwise popping is refused
        // while an order is locked.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // show exit dialog
            showExitDialog();
        } else {
            if (appSettings.isOrderLocked())
                Toast.makeText(this, R.string.cant_exit_you_on_order, Toast.LENGTH_LONG).show();
            else
                super.onBackPressed();
        }

    }

    /*
    * Locks or unlocks the drawer; when locked, the toolbar navigation acts as back
    * */

    private void setDrawerLocked(boolean lockHeaderState) {
        // true locks the drawer closed and routes the toolbar navigation to onBackPressed; false
        // unlocks it and hands the toolbar back to the drawer toggle.
        if (lockHeaderState) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // isDrawerLockedByBack makes repeated lock calls install the back listener only once.
            // It is reset on unlock so the next lock installs it again.
            if (!isDrawerLockedByBack) {
                actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                isDrawerLockedByBack = true;
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            // The toggle is registered again and resynced so the drawer icon matches the unlocked
            // state.
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
            isDrawerLockedByBack = false;
        }
    }


    /*
    * Shows exit dialog
    * */
    private void showExitDialog() {
        // initialize the alert dialog
        MaterialAlertDialogBuilder builderDlg;
        if (appSettings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builderDlg =  new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);

        } else{
            builderDlg =  new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        // Confirming goes through onExitDialogConfirm and so through finish().
        builderDlg.setMessage(R.string.really_exit);
        builderDlg.setCancelable(false);
        builderDlg.setPositiveButton(R.string.ok, this::onExitDialogConfirm);
        builderDlg.setNegativeButton(R.string.cancel, null);
        builderDlg.show();
    }

    /*
    * Click handler. This method called when a user clicked to the filter container.
    * */
    private static void onSettingsButtonClick(View view) {
        // Opens the settings with true, while the settings button and the menu item pass false.
        Utils.openSettings(true);
    }

    /*
    * Confirm handler. this method called when a user confirm to exit
    * */
    private void onExitDialogConfirm(DialogInterface dialog, int which) {
        // The drawer is closed before finish(), which stops the sessions and saves the settings.
        drawerLayout.closeDrawer(GravityCompat.START, false);
        finish();
    }

    /*
    * Click handler. this method called when a user clicked to the accounts header, and toggles the panel
    * */
    private void onFilterToggleClick(View view) {
        toggleFilterPanel();
    }

    @Override
    public void onClick(View view) {
        Uri uri;
        Intent intent;
        switch (view.getId()) {
            // show news activity
            case R.id.newsButton:
                if (ordersPresenter != null) {
                    ordersPresenter.requestNews();
                }
                break;

            // show wog activity
            case R.id.wog_button:
                intent = new Intent(this, WogActivity.class);
                startActivity(intent);
                break;

            // show statistics
            case R.id.statButton:
                intent = new Intent(this, StatisticActivity.class);
                startActivity(intent);
                break;

            // open the payment page
            case R.id.payButton:
                drawerLayout.closeDrawer(GravityCompat.START, false);
                uri = ApiConfig.paymentUrl;

                Utils.openUrl(this, uri);
                break;

            // open the instruction page
            case R.id.instructionButton:
                drawerLayout.closeDrawer(GravityCompat.START, false);
                uri = ApiConfig.instructionsUrl;

                Utils.openUrl(this, uri);
                break;

            // open help page
            case R.id.helpButton:
                drawerLayout.closeDrawer(GravityCompat.START, false);
                uri = ApiConfig.helpUrl;

                Utils.openUrl(this, uri);
                break;

            // open balance page
            case R.id.my_balance:
                if (ordersPresenter != null) {
                    ordersPresenter.requestBalances();
                }
                break;

            case R.id.settingsButton:
                drawerLayout.closeDrawer(GravityCompat.START, false);
                Utils.openSettings(false);
                break;

            case R.id.exitButton:
                showExitDialog();
                break;

            case R.id.callStpButton:
                callSupport();
                break;

            // The header listener is removed while the header is locked, so this case is reached
            // only when unlocked.
            case R.id.toolbarContainer:
                showAutoLockDialog();
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set the app locale
        LocaleHelper.setLocale(this, appSettings.getLanguage() == 0 ? "uk" : "ru");
        // Locale and theme are applied before super.onCreate and setContentView so that the
        // inflated views use them. Language 0 maps to "uk" and any other value to "ru". Only
        // Taxoid_Theme maps to the dark variant; every other theme id gets the light one.
        setTheme(appSettings.getThemeId() == R.style.Taxoid_Theme ? R.style.Taxoid_Theme_NewNoActionBar : R.style.Taxoid_Theme_NewLight);
        // initialize the activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        isAppVisible = false;
        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // set the toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initialize the ui element
        TextView payButton = findViewById(R.id.payButton);
        TextView helpButton = findViewById(R.id.helpButton);
        TextView newsButton = findViewById(R.id.newsButton);
        TextView wogButton = findViewById(R.id.wog_button);
        TextView callButton = findViewById(R.id.callStpButton);
        TextView statButton = findViewById(R.id.statButton);
        TextView instructionButton = findViewById(R.id.instructionButton);
        TextView settingsButton = findViewById(R.id.settingsButton);
        TextView exitButton = findViewById(R.id.exitButton);
        Button myBalanceButton = findViewById(R.id.my_balance);

        // toggle drawer buttons we need to access
        arrowImageView = findViewById(R.id.arrowImageView);
        filterImageView = findViewById(R.id.filterButton);
        filtersCountView = findViewById(R.id.filters_count);
        currentAddressView = findViewById(R.id.currentAddressView);
        autoLockImageView = findViewById(R.id.autoLockView);
        expandableLayout = findViewById(R.id.expandableLayout);

        // initialize the drawer with action bar drawer toogle
        drawerLayout = findViewById(R.id.drawer_layout);
         toolbarContainer = findViewById(R.id.toolbarContainer);
         filterContainer = findViewById(R.id.filter_container);
        driInfoView = findViewById(R.id.driInfo);
        // add action listeners
        payButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        newsButton.setOnClickListener(this);
        wogButton.setOnClickListener(this);
        instructionButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        myBalanceButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        statButton.setOnClickListener(this);
        toolbarContainer.setOnClickListener(this);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // set the toggle
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        TextView driverNameView = findViewById(R.id.driver_name_text_view);
        // Only the first enabled account feeds the drawer header. getFirstName must not return
        // null; an empty name leaves the view's layout visibility unchanged.
        if (accounts.size() > 0) {
                String fnStr = accounts.get(0).getFirstName();
                if (!fnStr.equals("")) {
                    driverNameView.setText(fnStr);
                    driverNameView.setVisibility(View.VISIBLE);
                }
        }

        LinearLayout ratingLayout = findViewById(R.id.rating_layout);
        if (accounts.size() > 0) {
            double rating = accounts.get(0).getRating();
            // A rating of exactly 0 keeps the rating row hidden. The format uses the default
            // locale, so 4.5 shows as "4.50" or "4,50" depending on the device.
            if (rating != 0) {
                ratingLayout.setVisibility(View.VISIBLE);
                TextView ratingTextView = findViewById(R.id.ratingTextView);
                ratingTextView.setText(String.format("%1.2f", rating));
            }
        }

        TextView versionTextView = findViewById(R.id.version_text_view);
        versionTextView.setText(String.format(getString(R.string.version), ApiConfig.version));

        // initialize the your account header
        yourAccountsLayout = findViewById(R.id.your_accounts_layout);

        // initialize the account adapter
        accountsRecyclerView = findViewById(R.id.accounts_recycler_view);
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        accountsRecyclerView.setLayoutManager(layoutManager);
        accountsAdapter = new MenuAdapter();
        accountsRecyclerView.setAdapter(accountsAdapter);

        // set additional parameters if activity recreate
        if (savedInstanceState != null) {
            // On recreation only the auto lock flag is restored, using the key written in
            // onSaveInstanceState. The fragment manager restores the fragment, so no new one is
            // added.
            appSettings.setAutoLockActive(savedInstanceState.getBoolean("is_auto_lock_enabled", false));
        } else {
            // set the orders fragment
            socketManager.deleteObservers();
            // On a fresh start, observers and the listener left on the singletons are dropped
            // before the new fragment registers its own.
            orderApiClient.deleteObservers();
            orderApiClient.setListener(null);
            OrdersFragment ordersFragment = new OrdersFragment();
            ordersPresenter = ordersFragment.getPresenter();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, ordersFragment);
            ft.commit();
        }
        // This runs on every creation, so the header shows a stored address or town before any
        // location callback arrives.
        showCurrentAddress();
        filterContainer.setOnClickListener(MainActivity2::onSettingsButtonClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppVisible = true;
        appSettings.setOrderLocked(false);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Utils.openSettings(false);
                break;

            case R.id.action_help:
                Utils.openUrl(this, ApiConfig.helpUrl);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putBoolean("is_auto_lock_enabled", appSettings.isAutoLockActive());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listeners set in onStart are cleared in onStop, so the singletons do not call into a
        // stopped activity.
        addressHistory.setListener(this);
        addressHistory.setActive(true);

        // set menu listener
        accountsAdapter.setMenuListener(this);

        // set click listener
        yourAccountsLayout.setOnClickListener(this::onFilterToggleClick);

        filtersCountView.setVisibility(appSettings.isFilterEnabled() ? View.VISIBLE : View.GONE);
        filtersCountView.setText(String.valueOf(appSettings.getOptionCount()));
        autoLockImageView.setImageResource(appSettings.isAutoLockActive() ? R.drawable.ic_auto_lock_enabled : R.drawable.ic_auto_lock);

        // The account list is rebuilt on every start.
        refreshAccountList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        addressHistory.setActive(false);
        addressHistory.setListener(null);

        // unset all listeners
        accountsAdapter.setMenuListener(null);
        yourAccountsLayout.setOnClickListener(null);
    }


    /*
    * If no address is known, shows the town of the first account
    * */
    @Override
    public void showTownAddress() {
        if (accounts.size() > 0) {
            String town = accounts.get(0).getTown();
            // The town is shown as it is, even when it is null.
            currentAddressView.setText(town);
        }
    }
}
