package com.pk.taxoid.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.AuthActivity;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.models.MessageEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppSettings;
import app.core.AccountRegistry;
import app.location.AddressHistory;
import app.network.OrderApiClient;
import app.socket.SocketManager;
import server.DispatchServer;

/**
 * Base of the tests that drive the app through its screens: one server stand-in per test class,
 * and every test starts as a freshly started app (the app's singletons are emptied before and
 * after each test, its sessions ended).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackKeyShadow.class)
public abstract class AppTest {
    private static final long TIMEOUT_MS = 20000;
    private static DispatchServer server;
    /** The activities launched here and their state: 3 resumed, 2 paused, 1 stopped, 0 destroyed. */
    private static final Map<ActivityController<?>, Integer> launched = new LinkedHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DispatchServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void cleanStart() throws Exception {
        resetApp();
    }

    @After
    public void closeApp() throws Exception {
        resetApp();
    }

    /** The server stand-in of this test class (read its state through getState()). */
    protected static DispatchServer server() {
        return server;
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper in small steps until the condition holds; fails after 20 s. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper in small steps for the given time (to see that nothing comes). */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil("the end of " + millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Clicks the view and runs what the click posted. */
    protected static void click(View view) {
        assertNotNull("view to click", view);
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The activity of this type launched last (the new one after a recreate). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T shown(Class<T> type) {
        T found = null;
        for (ActivityController<?> controller : launched.keySet()) {
            if (type.isInstance(controller.get())) found = (T) controller.get();
        }
        return found;
    }

    /** The dialog shown last (androidx and platform dialogs alike). */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog shown last, "" when there is none. */
    protected static String dialogMessage() {
        Dialog dialog = dialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** In the list dialog shown last (AlertDialog setItems), taps the item with this text. */
    protected static void chooseItem(String text) {
        Dialog dialog = dialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no item " + text + " in the dialog");
    }

    /**
     * Starts the app at its login screen, with the permissions a driver grants on the first start
     * (location, phone, storage, media location), but those withheld.
     */
    protected static AuthActivity launch(String... withheld) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(withheld);
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        launched.put(controller, 3);
        idle();
        return controller.get();
    }

    /**
     * Turns the phone to landscape: the activity takes the change itself or is recreated, as its
     * manifest entry says (shown(type) gives the recreated one).
     */
    protected static void turn(Activity activity) {
        RuntimeEnvironment.setQualifiers("+land");
        for (ActivityController<?> controller : launched.keySet()) {
            if (controller.get() == activity) controller.configurationChange();
        }
        idle();
    }

    /**
     * Closes the app and starts it again as a new process would: the activities are destroyed,
     * the singletons emptied, the stored preferences and files stay.
     */
    protected static AuthActivity restart(String... withheld) throws Exception {
        resetApp();
        return launch(withheld);
    }

    /**
     * On the login screen: opens the accounts list, adds the account through its dialog, waits
     * for the server's answer and goes back to the login screen.
     */
    protected static void addAccount(AuthActivity auth, String login, String password) {
        click(auth, R.id.accounts_button);
        click(auth, R.id.add_account_button);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.login)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        int before = AccountRegistry.getAllAccounts().size();
        ShadowToast.reset();
        click(dialog.findViewById(R.id.addButton));
        idleUntil("the answer to revise_acc",
                () -> AccountRegistry.getAllAccounts().size() > before || ShadowToast.getLatestToast() != null);
        click(auth, R.id.closeButton);
    }

    /**
     * On the login screen: taps sign in, waits until the app opens the main screen and returns
     * it (see startNext).
     */
    protected static MainActivity2 signIn(AuthActivity auth) {
        click(auth, R.id.sign_button);
        idleUntil("the main screen", () -> {
            Intent next = shadowOf(auth).peekNextStartedActivity();
            return next != null && MainActivity2.class.getName().equals(next.getComponent().getClassName());
        });
        MainActivity2 main = startNext(auth);
        // The first orders update (and a dispatcher's message or a blocked notice with it) is
        // handled before the test goes on, so that its dialogs don't come up over the test's own.
        AtomicBoolean ordersShown = new AtomicBoolean();
        SocketManager.getInstance().addObserver((socket, event) -> ordersShown.compareAndSet(false,
                event instanceof MessageEvent && "orders_response".equals(((MessageEvent) event).getEvent())));
        idleUntil("the first orders update", ordersShown::get);
        return main;
    }

    /**
     * Opens the activity that the given one started last (its intent), as the system does: the
     * starting activity is paused, the new one created and resumed, then the first one stopped.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity started by " + from, intent);
        Class<T> type;
        try {
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<?> fromController = null;
        for (ActivityController<?> controller : launched.keySet()) {
            if (controller.get() == from) fromController = controller;
        }
        if (fromController != null) lower(fromController, 2);
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        launched.put(next, 3);
        if (fromController != null) lower(fromController, 1);
        idle();
        return next.get();
    }

    /** Leaves the activity as the back key does: it is finished and destroyed, the one below resumed. */
    protected static void back(Activity activity) {
        activity.finish();
        List<ActivityController<?>> controllers = new ArrayList<>(launched.keySet());
        for (int i = controllers.size() - 1; i > 0; i--) {
            if (controllers.get(i).get() != activity) continue;
            lower(controllers.get(i), 2);
            ActivityController<?> below = controllers.get(i - 1);
            if (launched.get(below) == 1) below.restart();
            below.resume();
            launched.put(below, 3);
            lower(controllers.get(i), 0);
        }
        idle();
    }

    private static void lower(ActivityController<?> controller, int to) {
        int state = launched.get(controller);
        if (state >= 3 && to < 3) controller.pause();
        if (state >= 2 && to < 2) controller.stop();
        if (state >= 1 && to < 1) controller.destroy();
        launched.put(controller, Math.min(state, to));
    }

    /**
     * Ends what a test left running and empties the app's singletons, as a new process starts
     * them: activities destroyed (the main screen through its own exit), sessions ended,
     * accounts, settings, the order list and the driver's location as on a fresh start, settings
     * then loaded as Application.onCreate does.
     */
    private static void resetApp() throws Exception {
        List<ActivityController<?>> controllers = new ArrayList<>(launched.keySet());
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = controllers.get(i);
            Activity activity = controller.get();
            if (activity instanceof MainActivity2 && !activity.isFinishing()) activity.finish();
            lower(controller, 0);
        }
        launched.clear();
        OrderApiClient api = OrderApiClient.getInstance();
        api.onNetworkDisconnected();
        api.deleteObservers();
        api.setListener(null);
        SocketManager socket = SocketManager.getInstance();
        socket.stop();
        socket.deleteObservers();
        socket.setOrdersCallback(null);
        OrderList orders = OrderList.getInstance();
        orders.clearCanceled();
        orders.reset();
        orders.clear();
        MainActivity2.isAppVisible = true;
        AccountRegistry.getAllAccounts().clear();
        AccountRegistry.getEnabledAccounts().clear();
        setStatic(AccountRegistry.class, "loaded", false);
        copyFields(new AppSettings(), AppSettings.getInstance());
        AppSettings.getInstance().loadSettings(RuntimeEnvironment.getApplication());
        resetAddressHistory();
        idle();
    }

    /** No fix, address or picked history, as on a fresh start (the screens hold the instance). */
    private static void resetAddressHistory() throws Exception {
        AddressHistory where = AddressHistory.getInstance();
        where.setActive(false);
        Constructor<AddressHistory> fresh = AddressHistory.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        AddressHistory initial = fresh.newInstance();
        for (Field field : AddressHistory.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == ArrayList.class) ((ArrayList<?>) field.get(where)).clear();
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) field.set(where, field.get(initial));
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static <T> void copyFields(T from, T to) throws Exception {
        for (Field field : from.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(to, field.get(from));
        }
    }
}
