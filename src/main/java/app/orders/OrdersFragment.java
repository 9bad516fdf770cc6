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

import contract.OrdersController;
import contract.OrdersListener;

import dialogs.ProgressDialogBuilder;

import location.LocationProvider;
import location.PermissionRequester;

import logging.Logger;

import app.order.ui.OrderFragment;

import swipe.ListSwipeTouchListener;

import java.util.ArrayList;

/**
 * Implements OrdersListener so the presenter can drive this screen through the view methods below.
 */
public final class OrdersFragment extends Fragment implements AdapterView.OnItemClickListener,
        RowSelectionListener, OrdersListener {
    private ListView ordersList;
    private TextView emptyOrdersText;
    private TextView processingOrdersText;
    private TextView freeOrdersText;
    private LinearLayout infoLayout;
    private AlertDialog progressDialog;
    private AlertDialog authDialog;
    private ProgressBar progressBar;
    private PermissionRequester permissionRequester;
    private LocationProvider locationProvider;
    private AppSettings settings = AppSettings.getInstance();
    private OrderAdapter adapter;
    private ListSwipeTouchListener touchHelper;
    /**
     * Starts as a CancelAction, whose run hides the update progress bar. L2 swaps in a
     * HideProgressAction and G2 clears it, so this is null between G2 and L2.
     */
    private Runnable hideProgressRunnable = new CancelAction(this);
    /**
     * A no-arg Handler binds to the looper of the thread that creates the fragment, so the delayed
     * hide runs on that thread.
     */
    private Handler handler = new Handler();
    private OrdersController presenter = new OrdersPresenter();

    /**
     * These static bridges let HideProgressAction and CancelAction reach private members. Both
     * click paths end in presenter.stopAndClose.
     */
    public static void onCancelClick(OrdersFragment fragment, DialogInterface dialog, int which) {
        fragment.onCancelAuthorization(dialog, which);
    }

    public static void onHideProgressRun(OrdersFragment fragment) {
        fragment.hideProgressBar();
    }

    public static void onRetryClick(OrdersFragment fragment, DialogInterface dialog, int which) {
        fragment.onOrdersRetry(dialog, which);
    }

    public static void onHideProgressDelayed(OrdersFragment fragment) {
        fragment.hideUpdateProgress();
    }

    private void cancelRequest() {
        presenter.stopAndClose();
    }
    private void hideUpdateProgress() {
        // INVISIBLE, not GONE, keeps the bar's space so the list does not shift when it hides.
        progressBar.setVisibility(View.INVISIBLE);
    }
    private void onCancelAuthorization(DialogInterface dialog, int which) {
        cancelRequest();
    }
    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    private void acceptOrderClick(Bundle args, DialogInterface dialog, int i) {
        presenter.acceptFastOrder(args);
    }
    private void onPaymentAccepted(final Account account, DialogInterface dialog, int which) {
        presenter.onAccountSelected(account);
    }
    private void onAccountSelected(OrderListType type, DialogInterface dialog, int which) {
        presenter.onItemClick(which, type);
    }
    private void onOrdersRetry(DialogInterface dialog, int which) {
        presenter.stopAndClose();
    }
    @Override
    public void G2() {
        super.G2();
        // Callbacks are removed before the field is cleared; once it is null, the pending hide can
        // no longer be cancelled.
        if (hideProgressRunnable != null) {
            handler.removeCallbacks(hideProgressRunnable);
            hideProgressRunnable = null;
        }
        presenter.onStop();
    }

    @Override
    public void removeOrder(Order order) {
        // adapter is created by setOrders; this method and refreshOrders rely on that having run.
        adapter.remove(order);
    }

    @Override
    public void openPayment(int accountId) {
        // Intent extras are read by key, so account_index must match the key PaymentActivity looks
        // up.
        Intent intent = new Intent(h1(), PaymentActivity.class);
        intent.putExtra("account_index", accountId);
        I3(intent);
    }

    @Override
    public void setBalanceCount(int count) {
    }

    @Override
    public void showAccountSelection(String[] accountNames, OrderListType type) {
        AlertDialog.Builder builder;
        // Only the light theme id selects the light dialog style; every other theme falls back to
        // the dark one.
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.g(accountNames, (dialog, which) -> onAccountSelected(type, dialog, which));
        builder.a().show();
    }

    @Override
    public void showConnectionError(String errorText) {
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.q(R.string.connection_error_dialog_title);
        builder.i(errorText);
        // Pressing OK runs CancelAction's click, which stops and closes the presenter.
        builder.o(R.string.ok, new CancelAction(this));
        builder.t();
    }
    @Override
    public void L2() {
        super.L2();
        // A fresh runnable is made here so showUpdateProgress has one to post after G2 cleared the
        // field.
        hideProgressRunnable = new HideProgressAction(this);
        presenter.onStart();
        presenter.updateOrderCount();
        presenter.refreshAutoLock();
        presenter.updateEmptyState();
        if (h1() instanceof MainActivity2) {
            ((MainActivity2) h1()).unlockDrawer();
        }
    }

    @Override
    public void showAuthDialog() {
        // Both auth-dialog methods check state first, so repeated calls do nothing extra; the
        // dialog is null until u2 builds it.
        if (authDialog != null && !authDialog.isShowing()) {
            authDialog.show();
        }
    }
    @Override
    public void updateOrderCounts(int free, int processing) {
        // orders_free and orders_processing are used as format patterns that take one integer
        // each.
        freeOrdersText.setText(String.format(Q1(R.string.orders_free), free));
        processingOrdersText.setText(String.format(Q1(R.string.orders_processing), processing));
    }
    @Override
    public void P2(final View view, final Bundle bundle) {
        super.P2(view, bundle);
        presenter.attachView(this);
        // Created here and released in x2.
        locationProvider = new LocationProvider(h1());
        permissionRequester = new PermissionRequester(h1(), "android.permission.ACCESS_FINE_LOCATION");
        locationProvider.e(h1(), presenter.autoLockObservable());
        permissionRequester.e(h1(), presenter.permissionObservable());
        presenter.subscribe();
        presenter.onCreate();
        presenter.refreshView();
        presenter.restoreState();
        presenter.ensureConnected();
    }

    @Override
    public void showPaymentMessage(final SpannableString message, final Account account) {
        final TextView m = new TextView(h1());
        // Linkify.addLinks adds URL spans to the passed string itself; LinkMovementMethod is what
        // makes those spans respond to taps.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        m.setTextSize(18);
        m.setPadding(10, 10, 10, 10);
        m.setText(message);
        m.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.q(R.string.message);
        builder.d(false);
        builder.s(m);
        builder.o(R.string.ok, (dialog, which) -> onPaymentAccepted(account, dialog, which));
        builder.a().show();
    }

    @Override
    public void refreshOrders() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean loading) {
    }
    @Override
    public void showUpdateProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Removing first restarts the timer, so the bar hides 2000 ms after the last call, not the
        // first.
        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 2000);
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void close() {
        if (h1() != null) {
            h1().finish();
        }
    }
    @Override
    public void showProgressDialog() {
        // progressDialog is assigned in u2 or in showProgressDialog(int); this call relies on one
        // of them having run.
        progressDialog.show();
    }

    @Override
    public void setOrders(OrderList orderList) {
        // The adapter is built only once. Later calls with a different list are ignored, and the
        // adapter keeps the first OrderList.
        if (adapter == null) {
            adapter = new OrderAdapter(h1(), orderList, this);
            ordersList.setAdapter(adapter);
        }
    }

    @Override
    public void hideAuthDialog() {
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }

    @Override
    public void openOrdersHistory(Bundle args) {
        Intent intent = new Intent(h1(), HistoryActivity.class);
        // args is not forwarded. Only the is_orders_history flag differs from openHistory: true
        // here, false there.
        intent.putExtra("is_orders_history", true);
        I3(intent);
    }

    public OrdersController getPresenter() {
        return presenter;
    }

    @Override
    public void k2(Bundle savedInstanceState) {
        super.k2(savedInstanceState);
        B3(true);
    }

    @Override
    public void openHistory(Bundle args) {
        Intent intent = new Intent(h1(), HistoryActivity.class);
        intent.putExtra("is_orders_history", false);
        I3(intent);
    }

    @Override
    public void setInfoVisibility(int visibility) {
        infoLayout.setVisibility(visibility);
    }

    @Override
    public void showToast(int resId) {
        // Shows nothing unless i2() and Z1() return true and h1() is non-null.
        if (!i2()) return;
        if (h1() == null || !Z1()) return;
        Toast.makeText(h1(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // false marks a plain list tap; onRowSelected passes true to the same call.
        presenter.acceptOrderAt(position, false);
    }
    @Override
    public void showAcceptedDialog(Bundle args) {
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.h(R.string.did_accepted_order);
        builder.k(R.string.cancel, null);
        builder.o(R.string.ok, (dialog, which) -> acceptOrderClick(args, dialog, which));
        builder.t();
    }

    @Override
    public void onRowSelected(int position) {
        presenter.acceptOrderAt(position, true);
    }

    @Override
    public void showBalances(ArrayList<Balance> balances) {
        u3.b_2 builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        final LayoutInflater inflater = z1();
        View dialogView = inflater.inflate(R.layout.all_balances_dialog, null);
        final Button historyButton = (Button) dialogView.findViewById(R.id.pay_history_button);
        final ListView list = (ListView) dialogView.findViewById(R.id.balances_list);
        list.setAdapter(new BalanceListAdapter(h1(), inflater, balances));
        builder.s(dialogView);
        final AlertDialog dialog = builder.a();
        dialog.show();
        // The listener is set after the dialog exists because the lambda captures it. A click only
        // dismisses the dialog.
        historyButton.setOnClickListener((view) -> dismissDialog(dialog, view));
    }

    private class TouchCallbacks implements ListSwipeTouchListener.ListTouchCallback {
        @Override
        public boolean isSwipeEnabled(int position) {
            // One setting enables swipe for every row; position is ignored.
            return settings.isDeletedOrdersEnabled();
        }

        @Override
        public void onSwipeRemove(ListView listView, int[] reverseSortedPositions) {
            // Positions are forwarded unchanged. Removing by index from the highest down keeps the
            // lower positions valid.
            presenter.removeOrders(reverseSortedPositions);
        }

        @Override
        public void onTouch(View v, MotionEvent event) {
        }
    }

    @Override
    public void t2(Menu menu, MenuInflater inflater) {
        super.t2(menu, inflater);
        // Clearing after super drops every item, so this screen adds no menu entries.
        menu.clear();
    }

    @Override
    public View u2(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.orders_fragment, container, false);
        final TextView currentAddressView = (TextView) view.findViewById(R.id.currentAddressView);
        emptyOrdersText = (TextView) view.findViewById(R.id.empty_orders_list_text_view);
        progressBar = (ProgressBar) view.findViewById(R.id.update_orders_progress_bar);
        ordersList = (ListView) view.findViewById(R.id.orders_list);
        infoLayout = (LinearLayout) view.findViewById(R.id.orders_info_layout);
        freeOrdersText = (TextView) view.findViewById(R.id.orders_free);
        processingOrdersText = (TextView) view.findViewById(R.id.orders_in_work);
        touchHelper = new ListSwipeTouchListener(ordersList, new TouchCallbacks());
        ordersList.setOnTouchListener(touchHelper);
        ordersList.setOnScrollListener(touchHelper.makeScrollListener());
        ordersList.setOnItemClickListener(this);
        // adapter is null on first creation and is filled in later by setOrders; on a recreated
        // view the existing adapter is reattached.
        ordersList.setAdapter(adapter);
        ProgressDialogBuilder progressBuilder = new ProgressDialogBuilder(h1());
        progressBuilder.setMessage(Q1(R.string.please_wait));
        progressDialog = progressBuilder.create();
        ProgressDialogBuilder authBuilder = new ProgressDialogBuilder(h1());
        authBuilder.setMessage(Q1(R.string.authorization));
        // Cancel on the auth dialog runs HideProgressAction's click, which stops and closes the
        // presenter.
        authBuilder.setButton(R.string.cancel, new HideProgressAction(this));
        authDialog = authBuilder.create();
        Analytics.ScreenEvents.logStartOrdersScreen();
        return view;
    }

    @Override
    public void v2() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.v2();
    }

    @Override
    public void showBlockedDialog(final String login, final String userName,
                                  final Long banTime) {
        String userNameText = "";
        // "&&&" stands for a missing name; otherwise the '&' markers are stripped
        if (userName.equals("&&&")) {
            userNameText = Q1(R.string.unknown);
        } else {
            userNameText = userName.replaceAll("[&]", "");
        }
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.q(R.string.warning);
        String message = "";
        // banTime must be non-null because the comparison unboxes it; zero selects the message
        // without a time.
        if (banTime != 0) {
            message = String.format(Q1(R.string.blocked_time),
                    login, userNameText, Utils.formatDate("dd.MM.yyyy HH:mm", (banTime + 600) * 1000));
        } else {
            message = String.format(Q1(R.string.blocked), login, userNameText);
        }
        builder.i(message);
        builder.o(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (h1() == null) return;
                h1().finish();
            }
        });
        builder.d(false);
        builder.a().show();
    }

    @Override
    public void openOrderScreen(Bundle args) {
        Fragment fragment = new OrderFragment();
        fragment.z3(args);
        FragmentTransaction transaction = E1().l();
        transaction.o(R.id.container, fragment);
        transaction.g("order_fragment");
        transaction.i();
    }

    @Override
    public void showNewsDialog(final SpannableString message) {
        final TextView m = new TextView(h1());
        Linkify.addLinks(message, Linkify.WEB_URLS);
        m.setText(message);
        m.setTextSize(18);
        m.setPadding(10, 10, 10, 10);
        m.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder;
        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            builder = new u3.b_2(h1(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }
        builder.q(R.string.news);
        builder.l(R.string.ok, null);
        builder.s(m);
        builder.t();
    }
    @Override
    public void showProgressDialog(int resId) {
        ProgressDialogBuilder builder = new ProgressDialogBuilder(h1());
        builder.setMessage(Q1(resId));
        // Replaces the dialog without showing it; hideProgressDialog reaches only this latest
        // instance.
        progressDialog = builder.create();
    }

    @Override
    public void setEmptyTextVisible(boolean visible) {
        if (emptyOrdersText != null) {
            // GONE here, unlike the progress bar, so the hidden text takes no space.
            emptyOrdersText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void x2() {
        // Listeners come off the list before touchHelper is cleared, so no late touch or scroll
        // event reaches a detached helper.
        ordersList.setOnTouchListener(null);
        ordersList.setOnItemClickListener(null);
        ordersList.setOnScrollListener(null);
        touchHelper.setListView(null);
        touchHelper.setCallbacks(null);
        touchHelper = null;
        // The null checks let a repeated teardown skip providers that are already released.
        if (locationProvider != null) {
            locationProvider.k(h1());
            locationProvider = null;
        }
        if (permissionRequester != null) {
            permissionRequester.k(h1());
            permissionRequester = null;
        }
        presenter.onDestroyView();
        ((AppCompatActivity) h1()).G().s(null);
        Logger.d("On destroy orders fragment");
        super.x2();
    }
}
