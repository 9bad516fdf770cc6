/*
 * Shows the orders list and the dialogs of the orders screen, while an OrdersPresenter created
 * with the fragment makes the decisions. onCreateView finds the views and builds the two progress
 * dialogs, and most view methods need it to have run first. onViewCreated attaches the presenter
 * and starts its observers and session. After that the presenter calls the public view methods,
 * and row taps, swipes and dialog buttons are passed back to the presenter. onResume and onPause
 * arm and disarm the runnable that hides the update progress bar 2000 ms after showUpdateProgress,
 * and the static on... bridges let CancelAction and HideProgressAction reach the private handlers.
 */
package app.orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.HistoryActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.PaymentActivity;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Balance;
import com.pk.taxoid.models.standart.Order;

import app.ui.adapters.BalanceListAdapter;
import app.ui.adapters.OrderAdapter;
import app.ui.adapters.RowSelectionListener;

import app.core.Analytics;

import app.config.AppSettings;

import app.dialogs.ProgressDialogBuilder;

import location.LocationProvider;
import location.PermissionRequester;

import logging.Logger;

import app.order.ui.OrderFragment;

import swipe.ListSwipeTouchListener;

import java.util.ArrayList;

/**
 * The view of OrdersPresenter: the presenter drives this screen through the view methods below.
 */
public final class OrdersFragment extends Fragment implements AdapterView.OnItemClickListener,
        RowSelectionListener {
    private ListView ordersList;
    private TextView emptyOrdersText;
    private TextView processingOrdersText;
    private TextView freeOrdersText;
    private LinearLayout infoLayout;
    /**
     * The "please wait" dialog is built in onCreateView, and setProgressTitle can replace it with
     * a new instance.
     */
    private AlertDialog progressDialog;
    /**
     * Authorization progress dialog built in onCreateView; it stays null before that, which
     * showReconnecting and hideRefreshing check for.
     */
    private AlertDialog authDialog;
    private ProgressBar progressBar;
    private PermissionRequester permissionRequester;
    private LocationProvider locationProvider;
    /**
     * Read each time a dialog is built to choose the light or dark rounded style, and by the swipe
     * callbacks to decide whether swiping is allowed.
     */
    private AppSettings settings = AppSettings.getInstance();
    /**
     * Created once by setOrders and kept when the view is recreated; onCreateView sets it on each
     * new list.
     */
    private OrderAdapter adapter;
    private ListSwipeTouchListener touchHelper;
    /**
     * Starts as a CancelAction, whose run hides the update progress bar. onResume swaps in a
     * HideProgressAction and onPause clears it, so this is null between onPause and onResume.
     */
    private Runnable hideProgressRunnable = new CancelAction(this);
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; it is used only for the delayed hide of the progress bar.
     */
    private Handler handler = new Handler();
    /**
     * Lives as long as the fragment rather than its view: attachView runs in each onViewCreated,
     * and onDestroy releases it.
     */
    private OrdersPresenter presenter = new OrdersPresenter();

    /**
     * Reached from HideProgressAction.onClick, which is the cancel button of the authorization
     * dialog.
     */
    public static void onCancelClick(OrdersFragment fragment, DialogInterface dialog, int which) {
        fragment.onCancelAuthorization(dialog, which);
    }

    /**
     * Reached from HideProgressAction.run once the 2000 ms delay set by showUpdateProgress has
     * passed.
     */
    public static void onHideProgressRun(OrdersFragment fragment) {
        fragment.hideProgressBar();
    }

    /**
     * Reached from CancelAction.onClick, which is the OK button of the connection error dialog.
     */
    public static void onErrorOkClick(OrdersFragment fragment, DialogInterface dialog, int which) {
        fragment.onConnectionErrorOk(dialog, which);
    }

    /**
     * Reached from CancelAction.run, which is the first value of hideProgressRunnable.
     */
    public static void onHideProgressDelayed(OrdersFragment fragment) {
        fragment.hideUpdateProgress();
    }

    private void cancelRequest() {
        presenter.stopAndClose();
    }
    private void hideUpdateProgress() {
        // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the views
        // around it.
        progressBar.setVisibility(View.INVISIBLE);
    }
    private void onCancelAuthorization(DialogInterface dialog, int which) {
        cancelRequest();
    }
    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }
    /**
     * The view parameter exists only so this fits the click listener lambda in showBalances.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    private void acceptOrderClick(Bundle args, DialogInterface dialog, int which) {
        // OK on the accept confirmation passes the same args bundle that showAcceptedDialog
        // received.
        presenter.takeOrder(args);
    }
    private void onMessageRead(final Account account, DialogInterface dialog, int which) {
        presenter.onMessageRead(account);
    }
    private void onAccountSelected(OrderListType type, DialogInterface dialog, int which) {
        // which is the index of the tapped name in the accountNames array, and it is passed with
        // the list type the dialog was opened for.
        presenter.onListItemSelected(which, type);
    }
    private void onConnectionErrorOk(DialogInterface dialog, int which) {
        presenter.stopAndClose();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending hide means a bar that is showing when the fragment pauses stays
        // visible until a later showUpdateProgress or hide call.
        if (hideProgressRunnable != null) {
            handler.removeCallbacks(hideProgressRunnable);
            hideProgressRunnable = null;
        }
        presenter.onPause();
    }

    public void removeOrder(Order order) {
        adapter.remove(order);
    }

    public void openPayment(int accountId) {
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        // The account id is passed under the "account_index" extra key.
        intent.putExtra("account_index", accountId);
        startActivity(intent);
    }

    public void setOrdersCount(int count) {
    }

    public void showAccountSelection(String[] accountNames, OrderListType type) {
        AlertDialog.Builder builder;
        // Each dialog builder in this class picks between the light and dark rounded styles with
        // this same theme check.
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setItems(accountNames, (dialog, which) -> onAccountSelected(type, dialog, which));
        builder.create().show();
    }

    public void showConnectionError(String errorText) {
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setTitle(R.string.connection_error_dialog_title);
        builder.setMessage(errorText);
        // The OK button's CancelAction stops and closes the presenter. The dialog stays cancelable
        // and has no cancel listener, so dismissing it any other way tells the presenter nothing.
        builder.setPositiveButton(R.string.ok, new CancelAction(this));
        builder.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // A fresh runnable is made here so showUpdateProgress has one to post after onPause cleared the
        // field.
        hideProgressRunnable = new HideProgressAction(this);
        // The presenter's onStart runs on every resume, while its onResume runs once for each view
        // creation, in onViewCreated.
        presenter.onStart();
        presenter.updateOrderCount();
        presenter.refreshAutoLockView();
        presenter.updateEmptyState();
        // Only a MainActivity2 host has its drawer unlocked; any other host is left as it is.
        if (getActivity() instanceof MainActivity2) {
            ((MainActivity2) getActivity()).unlockDrawer();
        }
    }

    public void showReconnecting() {
        // Both auth-dialog methods check state first, so repeated calls do nothing extra; the
        // dialog is null until onCreateView builds it.
        if (authDialog != null && !authDialog.isShowing()) {
            authDialog.show();
        }
    }
    public void showLimits(int free, int processing) {
        // String.format puts each count into its own resource text: free goes into orders_free and
        // processing into orders_processing.
        freeOrdersText.setText(String.format(getString(R.string.orders_free), free));
        processingOrdersText.setText(String.format(getString(R.string.orders_processing), processing));
    }
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // attachView runs first so the presenter already has its view when the observers and the
        // calls below reach it.
        presenter.attachView(this);
        // Created here and released in onDestroyView.
        locationProvider = new LocationProvider(getActivity());
        permissionRequester = new PermissionRequester(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
        // Both observers are registered against the activity, and onDestroyView removes them with
        // removeObservers on that same activity.
        locationProvider.observe(getActivity(), presenter.getAutoLockObserver());
        permissionRequester.observe(getActivity(), presenter.getPermissionObserver());
        presenter.subscribe();
        presenter.onResume();
        presenter.showOrders();
        presenter.restoreLimits();
        presenter.connectSession();
    }

    public void showDriverMessage(final SpannableString message, final Account account) {
        final TextView messageView = new TextView(getActivity());
        // Linkify adds URL spans to the SpannableString passed in, so the caller's object is
        // changed too, and LinkMovementMethod makes those links clickable.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        messageView.setTextSize(18);
        messageView.setPadding(10, 10, 10, 10);
        messageView.setText(message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setTitle(R.string.message);
        // Because the dialog is not cancelable, the user can leave it only through OK, and OK
        // reports the read through onMessageRead.
        builder.setCancelable(false);
        builder.setView(messageView);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onMessageRead(account, dialog, which));
        builder.create().show();
    }

    public void refreshOrders() {
        adapter.notifyDataSetChanged();
    }

    public void setAutoLockEnabled(boolean enabled) {
    }
    public void showUpdateProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Removing the callback before posting restarts the timer instead of queueing a second
        // hide. For example, calls at 0 ms and 1500 ms leave one hide, which runs at 3500 ms.
        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 2000);
    }

    public void hideProgressDialog() {
        // Only the current progressDialog instance is checked, which is why setProgressTitle
        // dismisses it before replacing it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void close() {
        // getActivity is null once the fragment is detached, and then nothing is finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    public void showProgressDialog() {
        // progressDialog is assigned in onCreateView or in setProgressTitle(int); this call relies on one
        // of them having run.
        progressDialog.show();
    }

    public void setOrders(OrderList orderList) {
        // Only the first list is used: while the adapter exists, later calls are ignored, and a
        // new OrderList does not replace the one it holds.
        if (adapter == null) {
            adapter = new OrderAdapter(getActivity(), orderList, this);
            ordersList.setAdapter(adapter);
        }
    }

    public void hideRefreshing() {
        // Counterpart of showReconnecting; it dismisses the authorization dialog only when that
        // dialog is showing.
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }

    public void openOrdersHistory(Bundle args) {
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        // Opens the same activity as openHistory; only the is_orders_history extra differs, true
        // here and false there.
        intent.putExtra("is_orders_history", true);
        startActivity(intent);
    }

    public OrdersPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning on the options menu makes onCreateOptionsMenu run, and that method empties the
        // menu.
        setHasOptionsMenu(true);
    }

    public void openHistory(Bundle args) {
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        intent.putExtra("is_orders_history", false);
        startActivity(intent);
    }

    public void showOrderLimit(int visibility) {
        // visibility is a View constant such as VISIBLE or GONE, applied directly to the info
        // block that holds both limit texts.
        infoLayout.setVisibility(visibility);
    }

    public void showNotice(int resId) {
        // Shows nothing unless isVisible() and isAdded() return true and getActivity() is non-null.
        if (!isVisible()) return;
        if (getActivity() == null || !isAdded()) return;
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A tap sends false and onRowSelected sends true for the same position, so the presenter
        // can tell the two paths apart.
        presenter.acceptOrderAt(position, false);
    }
    public void showAcceptedDialog(Bundle args) {
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setMessage(R.string.did_accepted_order);
        // Cancel has no listener and only closes the dialog, so the order is taken only through
        // OK.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> acceptOrderClick(args, dialog, which));
        builder.show();
    }

    @Override
    public void onRowSelected(int position) {
        presenter.acceptOrderAt(position, true);
    }

    public void showBalances(ArrayList<Balance> balances) {
        MaterialAlertDialogBuilder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        final LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated without a parent, and the dialog becomes its container through
        // setView.
        View dialogView = inflater.inflate(R.layout.all_balances_dialog, null);
        final Button historyButton = dialogView.findViewById(R.id.pay_history_button);
        final ListView list = dialogView.findViewById(R.id.balances_list);
        list.setAdapter(new BalanceListAdapter(getActivity(), inflater, balances));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is attached after show, so the pay history button only closes this dialog.
        historyButton.setOnClickListener((view) -> dismissDialog(dialog, view));
    }

    /**
     * Swipe rules for the orders list: the deleted-orders setting allows or blocks swiping for
     * every row without looking at the position, and swiped positions go to presenter.ignoreOrders
     * in the reverse-sorted order the listener supplies.
     */
    private class TouchCallbacks implements ListSwipeTouchListener.ListTouchCallback {
        @Override
        public boolean isSwipeEnabled(int position) {
            return settings.isDeletedOrdersEnabled();
        }

        @Override
        public void onSwipeRemove(ListView listView, int[] reverseSortedPositions) {
            presenter.ignoreOrders(reverseSortedPositions);
        }

        @Override
        public void onTouch(View v, MotionEvent event) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes every item already in the menu, including items added by the activity,
        // so this screen shows no options.
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.orders_fragment, container, false);
        final TextView currentAddressView = view.findViewById(R.id.currentAddressView);
        emptyOrdersText = view.findViewById(R.id.empty_orders_list_text_view);
        progressBar = view.findViewById(R.id.update_orders_progress_bar);
        ordersList = view.findViewById(R.id.orders_list);
        infoLayout = view.findViewById(R.id.orders_info_layout);
        freeOrdersText = view.findViewById(R.id.orders_free);
        processingOrdersText = view.findViewById(R.id.orders_in_work);
        // The swipe helper serves as both the touch listener and the scroll listener of the list,
        // and onDestroyView detaches it from both and clears its references.
        touchHelper = new ListSwipeTouchListener(ordersList, new TouchCallbacks());
        ordersList.setOnTouchListener(touchHelper);
        ordersList.setOnScrollListener(touchHelper.makeScrollListener());
        ordersList.setOnItemClickListener(this);
        // The adapter may already exist from an earlier view; while it is still null, the list
        // stays empty until setOrders creates it.
        ordersList.setAdapter(adapter);
        ProgressDialogBuilder progressBuilder = new ProgressDialogBuilder(getActivity());
        progressBuilder.setMessage(getString(R.string.please_wait));
        progressDialog = progressBuilder.create();
        ProgressDialogBuilder authBuilder = new ProgressDialogBuilder(getActivity());
        authBuilder.setMessage(getString(R.string.authorization));
        // The cancel button's HideProgressAction ends in presenter.stopAndClose, so cancelling
        // authorization closes the presenter.
        authBuilder.setNegativeButton(R.string.cancel, new HideProgressAction(this));
        authDialog = authBuilder.create();
        // Logged each time a view is created, so a view recreated for the same fragment logs
        // again.
        Analytics.ScreenEvents.logStartOrdersScreen();
        return view;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The presenter is released here, at the end of the fragment's life; onDestroyView
            // only calls presenter.onDestroyView.
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    public void showBlockedDialog(final String login, final String userName,
                                  final Long banTime) {
        // userName must not be null, because equals is called on it.
        String userNameText = "";
        // "&&&" stands for a missing name; otherwise the '&' markers are stripped
        if (userName.equals("&&&")) {
            userNameText = getString(R.string.unknown);
        } else {
            userNameText = userName.replaceAll("[&]", "");
        }
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setTitle(R.string.warning);
        String message = "";
        // banTime is unboxed for the comparison and the sum, so it must not be null; zero selects
        // the message without a time.
        if (banTime != 0) {
            message = String.format(getString(R.string.blocked_time),
                    login, userNameText, Utils.formatDate("dd.MM.yyyy HH:mm", (banTime + 600) * 1000));
        } else {
            message = String.format(getString(R.string.blocked), login, userNameText);
        }
        builder.setMessage(message);
        // With the dialog not cancelable, OK is the only way out, and it finishes the host
        // activity when one is still attached.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (getActivity() == null) return;
                getActivity().finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showOrder(Bundle args) {
        Fragment fragment = new OrderFragment();
        fragment.setArguments(args);
        // requireFragmentManager throws if the fragment is not attached, so this must be called
        // while it is added.
        FragmentTransaction transaction = requireFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("order_fragment");
        // The back stack entry lets Back return to this list. commitAllowingStateLoss lets the
        // commit go ahead after the state is saved, though the change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void showNewsDialog(final SpannableString message) {
        final TextView messageView = new TextView(getActivity());
        Linkify.addLinks(message, Linkify.WEB_URLS);
        messageView.setText(message);
        messageView.setTextSize(18);
        messageView.setPadding(10, 10, 10, 10);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.setTitle(R.string.news);
        // Unlike the driver message, this dialog is cancelable and OK has no listener, so closing
        // it reports nothing to the presenter.
        builder.setNeutralButton(R.string.ok, null);
        builder.setView(messageView);
        builder.show();
    }
    public void setProgressTitle(int resId) {
        ProgressDialogBuilder builder = new ProgressDialogBuilder(getActivity());
        builder.setMessage(getString(resId));
        // Replaces the dialog without showing it; hideProgressDialog reaches only this latest
        // instance, so a showing one is dismissed first.
        hideProgressDialog();
        progressDialog = builder.create();
    }

    public void setEmptyState(boolean visible) {
        // The null check lets the presenter call this before onCreateView has found the text view.
        if (emptyOrdersText != null) {
            emptyOrdersText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the listeners and emptying the swipe helper keeps the destroyed list and this
        // fragment from holding each other after the view is gone.
        ordersList.setOnTouchListener(null);
        ordersList.setOnItemClickListener(null);
        ordersList.setOnScrollListener(null);
        touchHelper.setListView(null);
        touchHelper.setCallbacks(null);
        touchHelper = null;
        if (locationProvider != null) {
            locationProvider.removeObservers(getActivity());
            locationProvider = null;
        }
        if (permissionRequester != null) {
            permissionRequester.removeObservers(getActivity());
            permissionRequester = null;
        }
        // The presenter stays alive for the next view, so it is told only that the view is gone.
        presenter.onDestroyView();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(null);
        Logger.d("On destroy orders fragment");
        super.onDestroyView();
    }
}
