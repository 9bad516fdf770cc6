/*
 * Wraps one FirebaseAnalytics instance in a lazily created singleton and groups fixed event names
 * into nested static helper classes by topic. init must run once with a Context before any helper
 * is called, because every helper goes through getInstance, which throws when init has not run.
 * Helpers either send a bare event name with no parameters or build a Bundle whose values mostly
 * end with ApiConfig.deviceInfo, so each such event carries the device description. The boolean
 * flags in the registration helpers only choose between two event names.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.config.ApiConfig;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Order;

import java.util.ArrayList;

public class Analytics {

    /**
     * Held for the life of the process once the singleton exists.
     */
    private FirebaseAnalytics firebase;

    /**
     * Private so the wrapper can only be created through init.
     */
    private Analytics(Context context) {
        firebase = FirebaseAnalytics.getInstance(context);
    }

    private static Analytics instance;

    /**
     * Only the first call creates the instance; later calls ignore their Context and return the
     * existing one.
     */
    public static Analytics init(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    /**
     * Throws UnsupportedOperationException instead of returning null, so a missing init fails at
     * the first logged event.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            throw new UnsupportedOperationException(
                    "Unable to get instance of Analytics - Did you missed to call Analytics.init(context) in you application class" +
                            " or before using this method."
            );
        }
        return instance;
    }

    /**
     * Passes the name and bundle straight to Firebase; the helpers below pass null when an event
     * has no parameters.
     */
    public void logEvent(String name, Bundle params) {
        firebase.logEvent(name, params);
    }

    // Login Events
    public static final class LoginEvents {
        /**
         * Builds both login parameters from one account label.
         */
        private static Bundle buildBundle(Account account) {
            Bundle bundle = new Bundle();
            String driverTaxi = account.getCallsign() + " - " + account.getServiceName();
            // With callsign "A7", service name "Fleet" and town "North" the label becomes "A7 -
            // North Fleet"; if the town or service name is null, or the two are equal, the town is
            // left out, giving "A7 - Fleet".
            if (account.getTown() != null && account.getServiceName() != null) {
                if (!account.getTown().equals(account.getServiceName())) {
                    driverTaxi = account.getCallsign() + " - " + account.getTown() + " " + account.getServiceName();
                }
            }
            bundle.putString("driver_taxi", driverTaxi);
            // driver_device repeats the label and appends the device info after "->".
            bundle.putString("driver_device", driverTaxi + "->" + ApiConfig.deviceInfo);
            return bundle;
        }

        /**
         * Sends one login_account event per account in list order; an empty list sends nothing.
         */
        public static void logLoginAccounts(ArrayList<Account> accountList) {
            for (Account account : accountList) {
                Bundle params = buildBundle(account);
                Analytics.getInstance().logEvent("login_account", params);
            }
        }
    }

    // Add Account Events
    public static final class AccountEvents {
        /**
         * The service string is used both as the driver value and as the prefix of driver_device.
         */
        public static void logAddAccount(String service) {
            Bundle bundle = new Bundle();
            bundle.putString("driver", service);
            bundle.putString("driver_device", service + "->" + ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("add_account", bundle);
        }
    }

    // Screen Events
    public static final class ScreenEvents {
        /**
         * Screen helpers send only an event name, so each screen shows up as its own event rather
         * than as a parameter value.
         */
        public static void logStartAuthScreen() {
            Analytics.getInstance().logEvent("start_auth_screen", null);
        }

        public static void logStartAccountsScreen() {
            Analytics.getInstance().logEvent("start_accounts_screen", null);
        }

        public static void logStartAddAccountScreen() {
            Analytics.getInstance().logEvent("start_add_account_screen", null);
        }

        public static void logStartRegistrationCityScreen() {
            Analytics.getInstance().logEvent("start_registration_city_screen", null);
        }

        public static void logStartRegistrationCarInfoScreen() {
            Analytics.getInstance().logEvent("start_registration_car_info_screen", null);
        }

        public static void logStartRegistrationDocsScreen() {
            Analytics.getInstance().logEvent("start_registration_docs_screen", null);
        }

        public static void logStartRegistrationFinalScreen() {
            Analytics.getInstance().logEvent("start_registration_final_screen", null);
        }

        public static void logStartCardsScreen() {
            Analytics.getInstance().logEvent("start_cards_screen", null);
        }

        public static void logStartAddCardScreen() {
            Analytics.getInstance().logEvent("start_add_card_screen", null);
        }

        /**
         * Yandex and Google map screens are logged under separate names so the two map providers
         * can be told apart.
         */
        public static void logStartNavigationYandexScreen() {
            Analytics.getInstance().logEvent("start_navigation_yandex_screen", null);
        }

        public static void logStartNavigationGoogleScreen() {
            Analytics.getInstance().logEvent("start_navigation_google_screen", null);
        }

        public static void logStartSelectLocationYandexScreen() {
            Analytics.getInstance().logEvent("start_select_location_yandex_screen", null);
        }

        public static void logStartSelectLocationGoogleScreen() {
            Analytics.getInstance().logEvent("start_select_location_google_screen", null);
        }

        public static void logStartSettingsScreen() {
            Analytics.getInstance().logEvent("start_settings_screen", null);
        }

        /**
         * The order and orders screens differ only by the plural in their event names.
         */
        public static void logStartOrderScreen() { Analytics.getInstance().logEvent("start_order_screen", null); }

        public static void logStartOrdersScreen() { Analytics.getInstance().logEvent("start_orders_screen", null); }
    }

    // Filter Events
    public static final class FilterEvents {
        /**
         * The int is turned to text by concatenation and the device info follows with no
         * separator, so a distance of 500 gives a value starting with "500".
         */
        public static void logAutoLockDistance(int distance) {
            Bundle bundle = new Bundle();
            bundle.putString("distance", distance + ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("auto_lock_distance", bundle);
        }

        /**
         * The boolean becomes "true" or "false" followed directly by the device info.
         */
        public static void logAutoLockDisabled(boolean disabled) {
            Bundle bundle = new Bundle();
            bundle.putString("disabled", disabled + ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("auto_lock_disabled", bundle);
        }

        /**
         * This and logGpsPermissionDisabled send only the device info under the same key; the
         * event name alone tells them apart.
         */
        public static void logGpsDisabled() {
            Bundle bundle = new Bundle();
            bundle.putString("disabled", ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("gps_disabled", bundle);
        }

        public static void logGpsPermissionDisabled() {
            Bundle bundle = new Bundle();
            bundle.putString("disabled", ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("gps_permission_disabled", bundle);
        }

        /**
         * fromTo is sent as the caller formatted it, with the device info appended.
         */
        public static void logFilterPrice(String fromTo) {
            Bundle bundle = new Bundle();
            bundle.putString("from_to", fromTo + ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("filter_price", bundle);
        }

        /**
         * This and logGrayOrders both use the key showed; the event name says which toggle
         * changed.
         */
        public static void logUnfilteredOrders(boolean unfiltered) {
            Bundle bundle = new Bundle();
            bundle.putString("showed", unfiltered + ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("unfiltered_orders", bundle);
        }

        public static void logGrayOrders(boolean gray) {
            Bundle bundle = new Bundle();
            bundle.putString("showed", gray + ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("grays_orders", bundle);
        }
    }

    // Error Events
    public static final class ErrorEvents {
        /**
         * Joins the order's getDri value, service and status with colons, then "->" and the device
         * info; for "d1", "s" and "x" the value starts "d1:s:x->".
         */
        public static void logUnknownError(Order order, String status) {
            Bundle bundle = new Bundle();
            bundle.putString("info", order.getDri() + ":" + order.getService() + ":" + status + "->" + ApiConfig.deviceInfo);
            Analytics.getInstance().logEvent("unknown_error", bundle);
        }
    }

    // Registration Step Events
    public static final class RegistrationStepEvents {
        /**
         * from_taxoid picks the name ending in _to when true and the _registration variant when
         * false; none of these events carry parameters.
         */
        public static void logStartRegistration(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? "start_to" : "start_registration", null);
        }

        public static void logCancelRegistration(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? "cancel_to" : "cancel_registration", null);
        }

        public static void logValidTrueFirstStep(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? "valid_true_first_step_to" : "valid_true_first_step_registration", null);
        }

        public static void logValidFalseFirstStep(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? "valid_false_first_step_to" : "valid_false_first_step_registration", null);
        }
    }

    // City Taxi Events
    public static final class CityTaxiEvents {
        /**
         * Same true or false name choice as the registration step helpers.
         */
        public static void logValidTrueCityTaxi(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? "valid_true_city_taxi_to" : "valid_true_city_taxi_registration", null);
        }

        public static void logValidFalseCityTaxi(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? "valid_false_city_taxi_to" : "valid_false_city_taxi_registration", null);
        }

        /**
         * Internet errors and bad responses for the city and taxi lookups each get their own
         * event.
         */
        public static void logGetCityInetError() {
            Analytics.getInstance().logEvent("get_city_inet_error", null);
        }

        public static void logGetTaxiInetError() {
            Analytics.getInstance().logEvent("get_taxi_inet_error", null);
        }

        public static void logGetCityBadResponse() {
            Analytics.getInstance().logEvent("get_city_bad_response", null);
        }

        public static void logGetTaxiBadResponse() {
            Analytics.getInstance().logEvent("get_taxi_bad_response", null);
        }
    }

    // Response Parsing Events
    public static final class ResponseEvents {
        /**
         * Registration outcomes split into success, internet error and bad response, each with the
         * same from_taxoid name choice.
         */
        public static void logRegistrationSuccess(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? ("success_to") : "success_registration", null);
        }

        public static void logRegistrationInetError(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? ("not_success_to_inet_error") : "not_success_registration_inet_error", null);
        }

        public static void logRegistrationBadResponse(boolean from_taxoid) {
            Analytics.getInstance().logEvent(from_taxoid ? ("not_success_to_bad_response") : "not_success_registration_bad_response", null);
        }

        /**
         * Image upload failures have no from_taxoid variant.
         */
        public static void logImageUploadBadResponse() {
            Analytics.getInstance().logEvent("image_upload_bad_response", null);
        }
    }

    // Tag Events
    public static final class TagEvents {
        public static void logTagInfoSuccess() {
            Analytics.getInstance().logEvent("tag_info_success", null);
        }
    }

    // App Events
    public static final class AppEvents {
        /**
         * Like every helper, start_app can only be sent after init has run.
         */
        public static void logStartApp() {
            Analytics.getInstance().logEvent("start_app", null);
        }

        public static void logShowedGpsErrorMessage() {
            Analytics.getInstance().logEvent("showed_error_message_gps", null);
        }
    }

    // Theme Events
    public static final class ThemeEvents {
        /**
         * Light and dark mode are separate events rather than one event with a parameter.
         */
        public static void logLightMode() {
            Analytics.getInstance().logEvent("light_mode", null);
        }

        public static void logDarkMode() {
            Analytics.getInstance().logEvent("dark_mode", null);
        }
    }

    // Location Events
    public static final class LocationEvents {
        /**
         * Sent without parameters, like the other bare events.
         */
        public static void logLocationServiceNotRunning() {
            Analytics.getInstance().logEvent("location_service_not_running", null);
        }
    }
}
