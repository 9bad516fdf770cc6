/*
 * Builds the settings screen as a PreferenceActivity with four preference fragments: visual
 * design, informing, filter and other. The fragments read their starting state from the shared
 * AppSettings singleton and write changes back to it. The activity either shows the header list
 * or, when started with the is_open_filter extra, goes straight to the filter fragment;
 * onBuildHeaders records that flag and onPostCreate acts on it. Any change in the default
 * SharedPreferences makes SocketManager send the settings, and settings are saved when the
 * activity is destroyed. Handlers that the app.listeners classes need are private, so each
 * fragment exposes public static forward* methods that take a fragment instance and call them.
 */
package com.pk.taxoid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Toast;

import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.MessageEvent;
import com.pk.taxoid.widget.color_picker.ColorPickerPreference;

import app.location.Address;
import app.location.AddressHistory;

import app.core.Analytics;

import app.config.ApiConfig;
import app.config.AppSettings;

import app.dialogs.AutoLockAccountsDialog;
import app.dialogs.FeedbackDialog;
import app.dialogs.LocationPickerDialog;
import app.dialogs.RadiusDialog;
import app.dialogs.TextSizeDialog;
import app.dialogs.WarningDialog;

import app.listeners.CommonListeners;
import app.listeners.FilterChangeListener;
import app.listeners.FilterClickListener;
import app.listeners.FilterPreferenceListeners;
import app.listeners.RegistrationListeners;
import app.listeners.VisualDesignClickListener;
import app.listeners.VisualDesignListeners;

import app.locale.LocaleHelper;

import app.network.OrderApiClient;

import app.socket.SocketManager;

import java.util.List;

/**
 * Hosts the header list and the nested fragments; the isOpenFilter flag links onBuildHeaders,
 * which sets it, to onPostCreate, which reads it, and onBackPressed checks the filter settings
 * before letting the user leave.
 */
public final class SettingsActivity extends PreferenceActivity {
	
	/**
	 * The single AppSettings instance used by the activity and all four nested fragments; the
	 * fragments are static classes, so this static field is how they reach it, and it is fetched
	 * once when the class is loaded.
	 */
	private static AppSettings settings = AppSettings.getInstance();
	/**
	 * Stays false unless the launching intent carries is_open_filter set to true; when true, no
	 * headers are loaded and the filter fragment fills the content area instead.
	 */
	private boolean isOpenFilter = false;
	/** Held here, since SharedPreferences keeps its listeners only weakly. */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	
	/**
	 * Returning true lets the activity host any fragment name it is given, including the four
	 * nested classes that the header XML refers to.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}
	
	/**
	 * Back leaves only when each of the three final-address filters passes, checked in order 1, 2,
	 * 3; the first one that fails shows its own toast and the activity stays open. Example: master
	 * filter on, second final-address filter on and getFinalAddress2().isValid() false gives a
	 * pass on the first check, a failure on the second, the enter_correct_filter_final_address2
	 * toast, no event and no call to super.
	 */
	@Override
	public void onBackPressed() {
		if (!settings.isFilterEnabled() || !settings.isFilterFinalAddress() || settings.getFinalAddress().isValid()) { // если конечный адрес не включен или он данные его верны, то все ок
			// The same test for the second address; with the master filter off, every one of the
			// three checks passes at its first clause.
			if (!settings.isFilterEnabled() || !settings.isFilterFinalAddress2() || settings.getFinalAddress2().isValid()) {
				if (!settings.isFilterEnabled() || !settings.isFilterFinalAddress3() || settings.getFinalAddress3().isValid()) {
					// Posted only after all three checks pass, so whatever handles the "filtering"
					// event sees a filter whose enabled final addresses are valid;
					// super.onBackPressed then closes the screen.
					MessageEvent event = new MessageEvent("filtering", null, null);
					SocketManager.getInstance().notifyChanged(event);
					super.onBackPressed();
				} else {
					Toast.makeText(this, R.string.enter_correct_filter_final_address3, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.enter_correct_filter_final_address2, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.enter_correct_filter_final_address, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		// getExtras() returns null when the intent has no extras, and the call on it then throws;
		// the empty catch absorbs that, leaving isOpenFilter false so the normal headers load.
		try {
			isOpenFilter = getIntent().getExtras().getBoolean("is_open_filter");
		} catch (Exception e) {
		}
		
		// With the flag set, target is left empty; onPostCreate then puts a
		// FilterPreferenceFragment straight into android.R.id.content.
		if (!isOpenFilter) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate so the headers and fragments inflate their
		// strings in the chosen language; language index 0 maps to "uk" and every other index,
		// including -1, to "ru".
		LocaleHelper.setLocale(this, settings.getLanguage() == 0 ? "uk" : "ru");
		super.onCreate(savedInstanceState);
		// Points the hardware volume keys on this screen at the music stream rather than the
		// default stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Fires for a write to any key of the default SharedPreferences while registered, not only
		// for keys on this screen, and each one triggers SocketManager.sendSettings; the
		// assignment inside the call stores the listener in its field before registration.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				SocketManager.getInstance().sendSettings();
			}
		});
		
		// Logged on each onCreate, so a recreation of the activity logs the screen start again.
		Analytics.ScreenEvents.logStartSettingsScreen();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Runs after super.onDestroy, so whatever the fragments changed in AppSettings during this
		// activity's life is handed to saveSettings when it goes away.
		settings.saveSettings(this);
	}

	@Override
	public boolean onIsMultiPane() {
		// Utils.isTablet() picks between the two-pane layout, with headers beside the open
		// fragment, and the single-pane one.
		return Utils.isTablet();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Replaces the whole content area rather than opening a header, so in this mode the user
		// sees only the filter fragment; this runs on every onPostCreate while the flag is set.
		if (isOpenFilter)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new FilterPreferenceFragment()).commit();
	}
	
	/**
	 * Appearance settings: language, order and address text sizes and colours, which parts of an
	 * order are shown, and where the route and accept buttons sit. The private handlers at the end
	 * are reached from listener objects built around this fragment through the public static
	 * forward* methods.
	 */
	public static class VisualDesignPreferenceFragment extends PreferenceFragment {
		
		/**
		 * Kept as fields because the colour setters below refresh the picker's default after each
		 * pick.
		 */
		private ColorPickerPreference orderTextColorPreference;
		private ColorPickerPreference orderAddressTextColorPreference;
		/**
		 * Kept as a field so the accept-button handler can enable or disable it whenever the
		 * accept button position changes.
		 */
		private ListPreference routeButtonPositionPreference;
		private ListPreference acceptOrderButtonPositionPreference;
		
		/**
		 * One dialog instance serves both text-size items; setMode is called before each show to
		 * select which text it sizes, 0 for order text and 1 for address text.
		 */
		private TextSizeDialog textSizeDialog = new TextSizeDialog();
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_visual_design);

			// setValueIndex and the summary lookup both index the entries by the stored language
			// number, so that number has to lie within the entries array of this list.
			ListPreference languageList = (ListPreference) findPreference("language_list");
			languageList.setValueIndex(settings.getLanguage());
			languageList.setSummary(languageList.getEntries()[settings.getLanguage()]);
			languageList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// findIndexOfValue returns -1 for a value that is not among the list values;
					// the summary is then set to null and that -1 is what setLanguage receives.
					String stringValue = newValue.toString();
					
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					
					listPreference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
					settings.setLanguage(index);

					// After the language is stored, the locale is switched, the API client is told
					// the network is gone, the socket is stopped and the order lists are emptied,
					// all before the relaunch below.
					LocaleHelper.setLocale(SettingsActivity.VisualDesignPreferenceFragment.this.getActivity(),  index == 0 ? "uk" : "ru");
					OrderApiClient.getInstance().onNetworkDisconnected();
					SocketManager.getInstance().stop();
					OrderList.getInstance().clearCanceled();
					OrderList.getInstance().reset();
					OrderList.getInstance().clear();
					// With the disable-filter-on-exit option set, the language change also
					// switches the filter off before relaunching.
					if(settings.isDisableFilterEnabled())
						settings.setFilterEnabled(false);

					MainActivity2.isAppVisible = true;
					// Starts the package's launcher activity with FLAG_ACTIVITY_CLEAR_TOP, so if
					// an instance of it is already in the task, the activities above it, this
					// settings screen among them, are finished; returning true keeps the new list
					// value.
					Intent mStartActivity = Application.getAppContext().getPackageManager().getLaunchIntentForPackage(Application.getAppContext().getPackageName());
					mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mStartActivity);
					return true;
				}						
			});
			
			// The text-size items and the colour pickers get VisualDesignListeners or
			// VisualDesignClickListener instances built around this fragment; the public forward*
			// methods are what let such outside objects reach the private handlers further down.
			Preference orderTextSizePreference = findPreference("order_text_size");
			orderTextSizePreference.setOnPreferenceClickListener(new VisualDesignListeners(this));
			Preference addressTextSizePreference = findPreference("address_text_size");
			addressTextSizePreference.setOnPreferenceClickListener(new VisualDesignClickListener(this));
			
			// The picker starts with the stored colour as its default and is given this fragment's
			// FragmentManager; after a pick, setOrderTextColor updates that default so the picker
			// shows the new colour.
			orderTextColorPreference = (ColorPickerPreference) findPreference("order_text_color");
			orderTextColorPreference.setDefaultValue(settings.getOrderTextColor());
			orderTextColorPreference.setFragmentManager(getFragmentManager());
			orderTextColorPreference.setOnColorChangedListener(new VisualDesignClickListener(this));

			orderAddressTextColorPreference = (ColorPickerPreference) findPreference("order_address_text_color");
			orderAddressTextColorPreference.setDefaultValue(settings.getOrderAddressTextColor());
			orderAddressTextColorPreference.setFragmentManager(getFragmentManager());
			orderAddressTextColorPreference.setOnColorChangedListener(new VisualDesignListeners(this));

			// Each of these switches is checked from AppSettings, and its listener copies the new
			// Boolean back, returning true so the switch also keeps the new state.
			SwitchPreference deleteOrdersEnabled = (SwitchPreference) findPreference("delete_orders_check_box");
			deleteOrdersEnabled.setChecked(settings.isDeletedOrdersEnabled());
			deleteOrdersEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setDeletedOrdersEnabled((Boolean) newValue);
					return true;
				}
			});
			
			SwitchPreference finishAddressEnabled = (SwitchPreference) findPreference("finish_address_check_box");
			finishAddressEnabled.setChecked(settings.isShowFinalAddress());
			finishAddressEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setShowFinalAddress((Boolean) newValue);
					return true;
				}
			});
			
			SwitchPreference mapVisibleEnabled = (SwitchPreference) findPreference("map_visibility_check_box");
			mapVisibleEnabled.setChecked(settings.isMapVisible());
			mapVisibleEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setMapVisible((Boolean) newValue);
					return true;
				}
			});
			
			routeButtonPositionPreference = (ListPreference) findPreference("position_of_rout_on_map_button");
			// The stored route button position is used as an index for both the selection and the
			// summary, so it must lie within the list's entries.
			routeButtonPositionPreference.setValueIndex(settings.getRoutButtonPosition());
			routeButtonPositionPreference.setSummary(routeButtonPositionPreference.getEntries()[settings.getRoutButtonPosition()]);
			routeButtonPositionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();
					
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					
					// Same lookup as the language list: a value not in the list gives index -1, a
					// null summary and -1 stored in settings.
					listPreference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
					settings.setRoutButtonPosition(index);
					
					return true;
				}						
			});

			acceptOrderButtonPositionPreference = (ListPreference) findPreference("position_accept_order_button");
			// Like the route list, the stored accept position indexes the entries directly and has
			// to be within range.
			acceptOrderButtonPositionPreference.setValueIndex(settings.getAcceptButtonPosition());
			acceptOrderButtonPositionPreference.setSummary(acceptOrderButtonPositionPreference.getEntries()[settings.getAcceptButtonPosition()]);
			acceptOrderButtonPositionPreference.setOnPreferenceChangeListener(new VisualDesignListeners(this));
			// Sets at start the state that onAcceptButtonPositionChanged maintains on each change,
			// so the route list is right before the user touches the accept list.
			routeButtonPositionPreference.setEnabled(settings.getAcceptButtonPosition() != 0);

			SwitchPreference confirmAcceptingOrderEnabled = (SwitchPreference) findPreference("confirm_accepting_order");
			confirmAcceptingOrderEnabled.setChecked(settings.isConfirmAcceptingOrder());
			confirmAcceptingOrderEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setConfirmAcceptingOrder((Boolean) newValue);
					return true;
				}
			});
		}
		
		/**
		 * Uses tag "order_text_size"; both text-size handlers return true so the click counts as
		 * handled.
		 */
		private boolean onOrderTextSizeClicked(Preference preference) {
			textSizeDialog.setMode(0);
			textSizeDialog.show(getFragmentManager(), "order_text_size");
			
			return true;
		}
		
		private boolean onAddressTextSizeClicked(Preference preference) {
			textSizeDialog.setMode(1);
			textSizeDialog.show(getFragmentManager(), "address_text_size");
			
			return true;
		}
		
		/**
		 * Stores the colour and makes it the picker's default so the preference shows the new
		 * colour next time it is drawn; forwardOrderTextColor is how outside listeners call it.
		 */
		private void setOrderTextColor(int color) {
			settings.setOrderTextColor(color);
			orderTextColorPreference.setDefaultValue(color);
		}
		
		/**
		 * Same as setOrderTextColor for the address text picker; reached through
		 * forwardOrderAddressTextColor.
		 */
		private void setOrderAddressTextColor(int color) {
			settings.setOrderAddressTextColor(color);
			orderAddressTextColorPreference.setDefaultValue(color);
		}

		// the route button position is only selectable when the accept button is not in the first position
		private boolean onAcceptButtonPositionChanged(Preference preference, Object newValue) {
			String stringValue = newValue.toString();
			
			int index = ((ListPreference) preference).findIndexOfValue(stringValue);
			
			acceptOrderButtonPositionPreference.setSummary(index >= 0 ? acceptOrderButtonPositionPreference.getEntries()[index] : null);
			settings.setAcceptButtonPosition(index);
			// Only index 0 disables the route list. Example: choosing the entry at index 0 stores
			// 0 and disables it; index 2 stores 2 and enables it; an unknown value gives -1, which
			// is not 0 and so enables it.
			if (index == 0) {
				routeButtonPositionPreference.setEnabled(false);
			} else {
				routeButtonPositionPreference.setEnabled(true);
			}
			
			return true;
		}

		/**
		 * Public static bridges: a caller outside this class passes the fragment instance and gets
		 * back whatever the private handler returns, unchanged.
		 */
		public static boolean forwardOrderTextSizeClick(VisualDesignPreferenceFragment visualDesignPreferenceFragment, Preference preference) {
			return visualDesignPreferenceFragment.onOrderTextSizeClicked(preference);
		}

		public static boolean forwardAddressTextSizeClick(VisualDesignPreferenceFragment visualDesignPreferenceFragment, Preference preference) {
			return visualDesignPreferenceFragment.onAddressTextSizeClicked(preference);
		}

		public static void forwardOrderAddressTextColor(VisualDesignPreferenceFragment visualDesignPreferenceFragment, int color) {
			visualDesignPreferenceFragment.setOrderAddressTextColor(color);
		}

		public static void forwardOrderTextColor(VisualDesignPreferenceFragment visualDesignPreferenceFragment, int color) {
			visualDesignPreferenceFragment.setOrderTextColor(color);
		}

		public static boolean forwardAcceptButtonPositionChanged(VisualDesignPreferenceFragment visualDesignPreferenceFragment, Preference preference, Object newValue) {
			return visualDesignPreferenceFragment.onAcceptButtonPositionChanged(preference, newValue);
		}
		
	}
	
	/**
	 * Notification settings: the signal type chosen from a list and vibration switched on or off.
	 */
	public static class InformingPreferenceFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_informing);

			ListPreference signalTypeListPreference = (ListPreference) findPreference("signal_type_list");
			// The stored signal type indexes the entries for both selection and summary, so it
			// must lie within the entries array.
			signalTypeListPreference.setValueIndex(settings.getSignalType());
			signalTypeListPreference.setSummary(signalTypeListPreference.getEntries()[settings.getSignalType()]);
			signalTypeListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();
					
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					
					// An unknown value gives index -1, a null summary and -1 passed to
					// setSignalType, as in the other list handlers.
					listPreference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
					settings.setSignalType(index);
					
					return true;
				}						
			});

			SwitchPreference vibrationCheckBox = (SwitchPreference) findPreference("vibration_check_box");
			// The switch is enabled only when Utils.hasVibrator() is true, but its checked state
			// still mirrors the stored setting either way.
			vibrationCheckBox.setEnabled(Utils.hasVibrator());
			vibrationCheckBox.setChecked(settings.isVibrationEnabled());
			vibrationCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setVibrationEnabled((Boolean) newValue);
					return true;
				}
			});		
		}
		
	}

	/**
	 * Order filter settings: a master switch, the pickup radius, a price range, three
	 * final-address zones each with a location and radius, auto-lock with its accounts and
	 * order-type switches, and options for unfiltered orders and the show_without_coors_orders
	 * list. Child rows follow the enabled and checked state of their parent switches; onCreate
	 * sets this up and the change handlers keep it. It also listens for the radius dialog's
	 * dismissal to refresh the radius summary.
	 */
	public static class FilterPreferenceFragment extends PreferenceFragment implements DialogInterface.OnDismissListener {
		
		/**
		 * Both dialogs are created once in the constructor and reused for every show.
		 */
		private WarningDialog autoLockWarningDialog;
		private RadiusDialog radiusDialog;
		
		private SwitchPreference mainCheckBox;
		private Preference mainLocation;
		private Preference mainFilteringRadius;
		private SwitchPreference priceCheckBox;
		private EditTextPreference priceFilteringPriceFrom;
		private EditTextPreference priceFilteringPriceTo;
		private SwitchPreference finalAddressCheckBox;
		private SwitchPreference finalAddressCheckBox2;
		private SwitchPreference finalAddressCheckBox3;
		private Preference finalAddressLocation;
		private Preference finalAddressLocation2;
		private Preference finalAddressLocation3;
		private EditTextPreference finalAddressRadiusEdit;
		private EditTextPreference finalAddressRadiusEdit2;
		private EditTextPreference finalAddressRadiusEdit3;		
		private SwitchPreference disableFilterOnExit;
		private SwitchPreference showUnfilteredOrders;
		private SwitchPreference showWithoutCoorsOrders;
		private ListPreference withoutCoorsOrdersPosition;
		private SwitchPreference autoLockCheckBox;
		private Preference autoLockAccounts;
		private SwitchPreference minivenCheckBox;
		private SwitchPreference conditionCheckBox;
		private SwitchPreference universalCheckBox;
		private SwitchPreference babyChairCheckBox;
		private SwitchPreference autoLockCard;
		private SwitchPreference autoLockCard2Card;
		private SwitchPreference autoLockPrevious;
		private SwitchPreference deliveryCheckBox;
		private SwitchPreference trunkCheckBox;
		private SwitchPreference animalsCheckBox;
		private SwitchPreference pilotCheckBox;
		private SwitchPreference towingCheckBox;
		private SwitchPreference chargeCheckBox;
		private SwitchPreference showAutoLockLabel;
		private SwitchPreference disabledAutoLockAfterGetOrder;

		/**
		 * Calls AddressHistory.getInstance() and discards the result, so whatever getInstance sets
		 * up happens when the fragment is built; the radius dialog reports its dismissal to this
		 * fragment.
		 */
		public FilterPreferenceFragment() {
			AddressHistory.getInstance();
			autoLockWarningDialog = new WarningDialog();
			radiusDialog = new RadiusDialog();
			radiusDialog.setDismissListener(this);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Every preference is looked up first, because the enable block and the listener
			// wiring below both rely on these fields being set.
			addPreferencesFromResource(R.xml.pref_filter);

			mainCheckBox = (SwitchPreference) findPreference("main_check_box");
			mainLocation = findPreference("main_location");
			mainFilteringRadius = findPreference("main_filtering_radius");
			autoLockCheckBox = (SwitchPreference) findPreference("auto_lock_check_box");
			autoLockAccounts = findPreference("auto_lock_accounts");
			minivenCheckBox = (SwitchPreference) findPreference("miniven_check_box");
			conditionCheckBox = (SwitchPreference) findPreference("condition_check_box");
			universalCheckBox = (SwitchPreference) findPreference("universal_check_box");
			babyChairCheckBox = (SwitchPreference) findPreference("baby_chair_check_box");
			autoLockPrevious = (SwitchPreference) findPreference("auto_lock_previous");
			deliveryCheckBox = (SwitchPreference) findPreference("delivery_check_box");
			trunkCheckBox = (SwitchPreference) findPreference("trunk_check_box");
			animalsCheckBox = (SwitchPreference) findPreference("animals_check_box");
			pilotCheckBox = (SwitchPreference) findPreference("pilot_check_box");
			towingCheckBox = (SwitchPreference) findPreference("towing_check_box");
			chargeCheckBox = (SwitchPreference) findPreference("charge_check_box");
			autoLockCard = (SwitchPreference) findPreference("auto_lock_card");
			autoLockCard2Card = (SwitchPreference) findPreference("auto_lock_card2card");
			showAutoLockLabel = (SwitchPreference) findPreference("show_auto_lock_label");
			disabledAutoLockAfterGetOrder = (SwitchPreference) findPreference("disabled_auto_lock_after_get_order");
			priceCheckBox = (SwitchPreference) findPreference("price_check_box");
			priceFilteringPriceFrom = (EditTextPreference) findPreference("price_filtering_price_from");
			priceFilteringPriceTo = (EditTextPreference) findPreference("price_filtering_price_to");
			finalAddressCheckBox = (SwitchPreference) findPreference("final_address_check_box");
			finalAddressCheckBox2 = (SwitchPreference) findPreference("final_address_check_box2");
			finalAddressCheckBox3 = (SwitchPreference) findPreference("final_address_check_box3");
			finalAddressLocation = findPreference("final_address_location");
			finalAddressLocation2 = findPreference("final_address_location2");
			finalAddressLocation3 = findPreference("final_address_location3");
			finalAddressRadiusEdit = (EditTextPreference) findPreference("final_address_filtering_radius_edit_text");
			finalAddressRadiusEdit2 = (EditTextPreference) findPreference("final_address_filtering_radius_edit_text2");
			finalAddressRadiusEdit3 = (EditTextPreference) findPreference("final_address_filtering_radius_edit_text3");
			disableFilterOnExit = (SwitchPreference) findPreference("disable_filter_on_exit");
			showUnfilteredOrders = (SwitchPreference) findPreference("show_unfiltered_orders");
			showWithoutCoorsOrders = (SwitchPreference) findPreference("show_without_coors_orders");
			withoutCoorsOrdersPosition = (ListPreference) findPreference("without_coors_orders_position");

			// This block only ever enables; rows it skips keep the enabled state given by the
			// preference XML. Auto-lock rows need both the master filter and active auto-lock,
			// price fields need the price switch, and each final-address location and radius pair
			// needs its own switch.
			if (settings.isFilterEnabled()) {
				mainFilteringRadius.setEnabled(true);
				autoLockCheckBox.setEnabled(true);
				if (settings.isAutoLockActive()) {
					autoLockAccounts.setEnabled(true);
					autoLockPrevious.setEnabled(true);
					autoLockCard.setEnabled(true);
					autoLockCard2Card.setEnabled(true);
					showAutoLockLabel.setEnabled(true);
					disabledAutoLockAfterGetOrder.setEnabled(true);
					minivenCheckBox.setEnabled(true);
					conditionCheckBox.setEnabled(true);
					universalCheckBox.setEnabled(true);
					babyChairCheckBox.setEnabled(true);
					deliveryCheckBox.setEnabled(true);
					trunkCheckBox.setEnabled(true);
					animalsCheckBox.setEnabled(true);
					pilotCheckBox.setEnabled(true);
					towingCheckBox.setEnabled(true);
					chargeCheckBox.setEnabled(true);
				}
				priceCheckBox.setEnabled(true);
				if (settings.isFilterPrice()) {
					priceFilteringPriceFrom.setEnabled(true);
					priceFilteringPriceTo.setEnabled(true);
				}
				finalAddressCheckBox.setEnabled(true);
				if (settings.isFilterFinalAddress()) {
					finalAddressLocation.setEnabled(true);
					finalAddressRadiusEdit.setEnabled(true);
				}
				finalAddressCheckBox2.setEnabled(true);
				if (settings.isFilterFinalAddress2()) {
					finalAddressLocation2.setEnabled(true);
					finalAddressRadiusEdit2.setEnabled(true);
				}
				finalAddressCheckBox3.setEnabled(true);
				if (settings.isFilterFinalAddress3()) {
					finalAddressLocation3.setEnabled(true);
					finalAddressRadiusEdit3.setEnabled(true);
				}
				disableFilterOnExit.setEnabled(true);
				showUnfilteredOrders.setEnabled(true);
				showWithoutCoorsOrders.setEnabled(true);
				withoutCoorsOrdersPosition.setEnabled(true);
			}

			mainCheckBox.setChecked(settings.isFilterEnabled());
			// Most change listeners are lambdas calling the private handlers below; the baby chair
			// and universal switches instead take handler objects from RegistrationListeners and
			// CommonListeners.
			mainCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onMainCheckChanged(preference, newValue));
			mainLocation.setOnPreferenceClickListener(new FilterClickListener(this));
			// The summary shows the current distance to client; onDismiss rewrites it after the
			// radius dialog closes, since the dialog may have changed that value.
			mainFilteringRadius.setSummary(String.valueOf(settings.getCurDistanceToClient()));
			mainFilteringRadius.setOnPreferenceClickListener(new FilterChangeListener(this));
			autoLockCheckBox.setChecked(settings.isAutoLockActive());
			autoLockCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onAutoLockCheckChanged(preference, newValue));

			babyChairCheckBox.setChecked(settings.isBabyChairEnabled());
			babyChairCheckBox.setOnPreferenceChangeListener(RegistrationListeners.babyChairChangeHandler);

			deliveryCheckBox.setChecked(settings.isDeliveryEnabled());
			deliveryCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onDeliveryChanged(preference, newValue));

			trunkCheckBox.setChecked(settings.isTrunkEnabled());
			trunkCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onTrunkChanged(preference, newValue));

			animalsCheckBox.setChecked(settings.isAnimalsEnabled());
			animalsCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onAnimalsChanged(preference, newValue));

			pilotCheckBox.setChecked(settings.isPilotEnabled());
			pilotCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onPilotChanged(preference, newValue));

			towingCheckBox.setChecked(settings.isTowingEnabled());
			towingCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onTowingChanged(preference, newValue));

			chargeCheckBox.setChecked(settings.isChargeEnabled());
			chargeCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onChargeChanged(preference, newValue));

			minivenCheckBox.setChecked(settings.isMinivenEnabled());
			minivenCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onMinivenChanged(preference, newValue));

			conditionCheckBox.setChecked(settings.isConditionEnabled());
			conditionCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onConditionChanged(preference, newValue));

			universalCheckBox.setChecked(settings.isUniversalEnabled());
			universalCheckBox.setOnPreferenceChangeListener(CommonListeners.universalChangeHandler);

			autoLockAccounts.setOnPreferenceClickListener(new FilterPreferenceListeners(this));

			autoLockPrevious.setChecked(settings.isAutoLockPrevious());
			autoLockPrevious.setOnPreferenceChangeListener((preference, newValue) -> onAutoLockPreviousChanged(preference, newValue));

			autoLockCard.setChecked(settings.isAutoLockCard());
			autoLockCard.setOnPreferenceChangeListener((preference, newValue) -> onAutoLockCardChanged(preference, newValue));

			autoLockCard2Card.setChecked(settings.isAutoLockCard2card());
			autoLockCard2Card.setOnPreferenceChangeListener((preference, newValue) -> onAutoLockCard2CardChanged(preference, newValue));

			showAutoLockLabel.setChecked(settings.isShowAutoLockLabel());
			showAutoLockLabel.setOnPreferenceChangeListener((preference, newValue) -> onShowAutoLockLabelChanged(preference, newValue));

			disabledAutoLockAfterGetOrder.setChecked(settings.isAutoLockDisabled());
			disabledAutoLockAfterGetOrder.setOnPreferenceChangeListener((preference, newValue) -> onDisabledAutoLockAfterOrderChanged(preference, newValue));

			priceCheckBox.setChecked(settings.isFilterPrice());
			// The price switch uses a FilterClickListener as its change listener;
			// onPriceCheckChanged is private and is exposed through forwardPriceCheckChanged.
			priceCheckBox.setOnPreferenceChangeListener(new FilterClickListener(this));
			priceFilteringPriceFrom.setText(String.valueOf(settings.getFilterPriceFrom()));
			priceFilteringPriceFrom.setSummary(String.valueOf(settings.getFilterPriceFrom()));
			// Each price field gets its text and summary from settings and accepts at most five
			// characters with the number input class, so the largest value typed is 99999.
			priceFilteringPriceFrom.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
			priceFilteringPriceFrom.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			priceFilteringPriceFrom.setOnPreferenceChangeListener((preference, newValue) -> onPriceFromChanged(preference, newValue));
			priceFilteringPriceTo.setText(String.valueOf(settings.getFilterPriceTo()));
			priceFilteringPriceTo.setSummary(String.valueOf(settings.getFilterPriceTo()));
			priceFilteringPriceTo.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
			priceFilteringPriceTo.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			priceFilteringPriceTo.setOnPreferenceChangeListener((preference, newValue) -> onPriceToChanged(preference, newValue));
			finalAddressCheckBox.setChecked(settings.isFilterFinalAddress());
			finalAddressCheckBox.setOnPreferenceChangeListener(new FilterChangeListener(this));
			finalAddressCheckBox2.setChecked(settings.isFilterFinalAddress2());
			finalAddressCheckBox2.setOnPreferenceChangeListener((preference, newValue) -> onFinalAddressCheck2Changed(preference, newValue));

			finalAddressCheckBox3.setChecked(settings.isFilterFinalAddress3());
			finalAddressCheckBox3.setOnPreferenceChangeListener((preference, newValue) -> onFinalAddressCheck3Changed(preference, newValue));
			// Each location row gets its own listener carrying its number, 1 to 3, which selects
			// the address and id handed to the picker.
			finalAddressLocation.setOnPreferenceClickListener(finalAddressClickListener(1));
			finalAddressLocation2.setOnPreferenceClickListener(finalAddressClickListener(2));
			finalAddressLocation3.setOnPreferenceClickListener(finalAddressClickListener(3));
			finalAddressRadiusEdit.setText(String.valueOf(settings.getFilterFinalAddressRadius()));
			finalAddressRadiusEdit.setSummary(String.valueOf(settings.getFilterFinalAddressRadius()));
			// Radius fields accept four characters, so the largest value typed is 9999.
			finalAddressRadiusEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			finalAddressRadiusEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			finalAddressRadiusEdit.setOnPreferenceChangeListener((preference, newValue) -> onFinalAddressRadius1Changed(preference, newValue));
			finalAddressRadiusEdit2.setText(String.valueOf(settings.getFilterFinalAddressRadius2()));
			finalAddressRadiusEdit2.setSummary(String.valueOf(settings.getFilterFinalAddressRadius2()));
			finalAddressRadiusEdit2.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			finalAddressRadiusEdit2.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			finalAddressRadiusEdit2.setOnPreferenceChangeListener((preference, newValue) -> onFinalAddressRadius2Changed(preference, newValue));
			finalAddressRadiusEdit3.setText(String.valueOf(settings.getFilterFinalAddressRadius3()));
			finalAddressRadiusEdit3.setSummary(String.valueOf(settings.getFilterFinalAddressRadius3()));
			finalAddressRadiusEdit3.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			finalAddressRadiusEdit3.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			// The third radius field goes through a FilterPreferenceListeners object, while the
			// first two use lambdas; forwardFinalAddressRadius3Changed is what exposes its
			// handler.
			finalAddressRadiusEdit3.setOnPreferenceChangeListener(new FilterPreferenceListeners(this));
			disableFilterOnExit.setChecked(settings.isDisableFilterEnabled());
			disableFilterOnExit.setOnPreferenceChangeListener((preference, newValue) -> onDisableFilterOnExitChanged(preference, newValue));
			showUnfilteredOrders.setChecked(settings.isShowUnfilteredOrders());
			showUnfilteredOrders.setOnPreferenceChangeListener((preference, newValue) -> onShowUnfilteredOrdersChanged(preference, newValue));
			showWithoutCoorsOrders.setChecked(settings.isShowGrayOrders());
			showWithoutCoorsOrders.setOnPreferenceChangeListener((preference, newValue) -> onShowWithoutCoorsOrdersChanged(preference, newValue));

			// The stored position indexes the entries for both the selection and the summary and
			// must lie within range.
			withoutCoorsOrdersPosition.setValueIndex(settings.getGrayOrdersPosition());
			withoutCoorsOrdersPosition.setSummary(withoutCoorsOrdersPosition.getEntries()[settings.getGrayOrdersPosition()]);
			withoutCoorsOrdersPosition.setOnPreferenceChangeListener((preference, newValue) -> onWithoutCoorsPositionChanged(preference, newValue));

		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Copies the switch's final checked state into settings when the fragment is
			// destroyed, so settings match what the screen last showed.
			settings.setAutoLockActive(autoLockCheckBox.isChecked());
		}

		/**
		 * Turning on enables the first-level rows and the children of any switch already checked;
		 * it does not touch the auto-lock child rows. Turning off runs those same enabling steps
		 * first and the closing block then disables everything again. Example: filter off with the
		 * price switch checked enables both price fields and then disables them, so the closing
		 * block must stay after the enabling steps.
		 */
		private boolean onMainCheckChanged(Preference preference, Object newValue) {
			Boolean boolValue = (Boolean) newValue;
			
			settings.setFilterEnabled(boolValue);
			mainFilteringRadius.setEnabled(boolValue);
			autoLockCheckBox.setEnabled(boolValue);
			priceCheckBox.setEnabled(boolValue);
			if (priceCheckBox.isChecked()) {
				priceFilteringPriceFrom.setEnabled(true);
				priceFilteringPriceTo.setEnabled(true);
			}
			finalAddressCheckBox.setEnabled(boolValue);
			if (finalAddressCheckBox.isChecked()) {
				finalAddressLocation.setEnabled(true);
				finalAddressRadiusEdit.setEnabled(true);
			}
			finalAddressCheckBox2.setEnabled(boolValue);
			if (finalAddressCheckBox2.isChecked()) {
				finalAddressLocation2.setEnabled(true);
				finalAddressRadiusEdit2.setEnabled(true);
			}
			finalAddressCheckBox3.setEnabled(boolValue);
			if (finalAddressCheckBox3.isChecked()) {
				finalAddressLocation3.setEnabled(true);
				finalAddressRadiusEdit3.setEnabled(true);
			}
			disableFilterOnExit.setEnabled(boolValue);
			showUnfilteredOrders.setEnabled(boolValue);
			showWithoutCoorsOrders.setEnabled(boolValue);
			withoutCoorsOrdersPosition.setEnabled(boolValue);

			// Switching the filter off also clears auto-lock in both the switch and settings, and
			// disables its accounts, options and all order-type switches.
			if (!boolValue) {			
				autoLockCheckBox.setChecked(false);
				settings.setAutoLockActive(false);
				autoLockAccounts.setEnabled(false);
				autoLockPrevious.setEnabled(false);
				autoLockCard.setEnabled(false);
				autoLockCard2Card.setEnabled(false);
				showAutoLockLabel.setEnabled(false);
				disabledAutoLockAfterGetOrder.setEnabled(false);
				setOrderTypesEnabled(false);
				priceFilteringPriceFrom.setEnabled(false);
				priceFilteringPriceTo.setEnabled(false);
				finalAddressLocation.setEnabled(false);
				finalAddressLocation2.setEnabled(false);
				finalAddressLocation3.setEnabled(false);
				finalAddressRadiusEdit.setEnabled(false);
				finalAddressRadiusEdit2.setEnabled(false);
				finalAddressRadiusEdit3.setEnabled(false);
			}
			
			return true;
		}
		
		/**
		 * A change listener runs before the switch takes the new value, so isChecked() here is the
		 * old state. Switching off is done right here and posts "auto_lock_state_changed".
		 * Switching on shows the warning dialog and returns false so the switch stays off;
		 * onAutoLockConfirmed holds the steps that turn it on.
		 */
		private boolean onAutoLockCheckChanged(Preference preference, Object newValue) {
			if (autoLockCheckBox.isChecked()) {
				autoLockCheckBox.setChecked(false);	
				settings.setAutoLockActive(false);	
				MessageEvent event = new MessageEvent("auto_lock_state_changed", null, null);
				SocketManager.getInstance().notifyChanged(event);
				autoLockAccounts.setEnabled(false);
				autoLockPrevious.setEnabled(false);
				autoLockCard.setEnabled(false);
				autoLockCard2Card.setEnabled(false);
				showAutoLockLabel.setEnabled(false);
				disabledAutoLockAfterGetOrder.setEnabled(false);
				setOrderTypesEnabled(false);
			} else {
				autoLockWarningDialog.setMessageFromResource(R.string.filter_auto_lock_warning_message, getActivity());
				autoLockWarningDialog.setOkListener(new FilterPreferenceListeners(this));
				autoLockWarningDialog.show(getFragmentManager(), "autolock_dialog");
				return false;
			}

			return true;
		}
		
		/**
		 * Called through forwardPriceCheckChanged; both price fields follow the switch and the
		 * flag is stored in settings.
		 */
		private boolean onPriceCheckChanged(Preference preference, Object newValue) {
			Boolean boolValue = (Boolean) newValue;

			priceFilteringPriceFrom.setEnabled(boolValue);
			priceFilteringPriceTo.setEnabled(boolValue);
			settings.setFilterPrice(boolValue);
			
			return true;
		}
		
		/**
		 * Empty text counts as 0, and a value is accepted only when strictly below the stored
		 * upper bound. Example: with an upper bound of 500, an emptied field becomes 0 and is
		 * stored, while "500" shows the warning toast and returns false, so the field keeps its
		 * old text.
		 */
		private boolean onPriceFromChanged(Preference preference, Object newValue) {			
			String stringValue = newValue.toString().equals("") ? "0" : newValue.toString();
			int priceFrom = Integer.parseInt(stringValue); 
			int priceTo = settings.getFilterPriceTo();
			if (priceFrom < priceTo) {
				priceFilteringPriceFrom.setSummary(stringValue);
				settings.setFilterPriceFrom(priceFrom);
			} else {
				Toast.makeText(getActivity(), R.string.filter_price_warning_filtering_price_from, Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;
		}

		/**
		 * Mirror of the lower bound check: the new value must be strictly above the stored lower
		 * bound. Example: with a lower bound of 100, "100" is rejected with a toast and "101" is
		 * stored; an emptied field becomes 0 and is rejected too.
		 */
		private boolean onPriceToChanged(Preference preference, Object newValue) {			
			String stringValue = newValue.toString().equals("") ? "0" : newValue.toString();
			
			int priceTo = Integer.parseInt(stringValue);
			int priceFrom = settings.getFilterPriceFrom();
			if (priceTo > priceFrom) {
				priceFilteringPriceTo.setSummary(stringValue);
				settings.setFilterPriceTo(priceTo);
			} else {
				Toast.makeText(getActivity(), R.string.filter_price_warning_filtering_price_to, Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;
		}

		/**
		 * Called through forwardFinalAddressCheckChanged; the location and radius rows follow the
		 * switch, and the flag is stored for the Back check in the activity.
		 */
		private boolean onFinalAddressCheckChanged(Preference preference, Object newValue) {
			Boolean boolValue = (Boolean) newValue;
			
			finalAddressLocation.setEnabled(boolValue);
			finalAddressRadiusEdit.setEnabled(boolValue);
			settings.setFilterFinalAddress(boolValue);
			
			return true;
		}

		private boolean onFinalAddressCheck2Changed(Preference preference, Object newValue) {
			Boolean boolValue = (Boolean) newValue;
			
			finalAddressLocation2.setEnabled(boolValue);
			finalAddressRadiusEdit2.setEnabled(boolValue);
			settings.setFilterFinalAddress2(boolValue);
			
			return true;
		}

		private boolean onFinalAddressCheck3Changed(Preference preference, Object newValue) {
			Boolean boolValue = (Boolean) newValue;
			
			finalAddressLocation3.setEnabled(boolValue);
			finalAddressRadiusEdit3.setEnabled(boolValue);
			settings.setFilterFinalAddress3(boolValue);
			
			return true;
		}
		
		/**
		 * Empty text becomes "0", which is both shown as the summary and stored as the radius;
		 * other text is passed to Integer.parseInt as entered.
		 */
		private boolean onFinalAddressRadius1Changed(Preference preference, Object newValue) {
			String stringValue = newValue.toString().equals("") ? "0" : newValue.toString();
			
			finalAddressRadiusEdit.setSummary(stringValue);
			settings.setFilterFinalAddressRadius(Integer.parseInt(stringValue));
			
			return true;
		}

		private boolean onFinalAddressRadius2Changed(Preference preference, Object newValue) {
			String stringValue = newValue.toString().equals("") ? "0" : newValue.toString();
			
			finalAddressRadiusEdit2.setSummary(stringValue);
			settings.setFilterFinalAddressRadius2(Integer.parseInt(stringValue));
			
			return true;
		}

		/**
		 * Same as the first two radius handlers; outside listeners reach it through
		 * forwardFinalAddressRadius3Changed.
		 */
		private boolean onFinalAddressRadius3Changed(Preference preference, Object newValue) {
			String stringValue = newValue.toString().equals("") ? "0" : newValue.toString();
			
			finalAddressRadiusEdit3.setSummary(stringValue);
			settings.setFilterFinalAddressRadius3(Integer.parseInt(stringValue));
			
			return true;
		}
		
		/**
		 * Static because it only touches the static settings; returns true so the switch keeps its
		 * new state.
		 */
		private static boolean onShowUnfilteredOrdersChanged(Preference preference, Object newValue) {
			settings.setShowUnfilteredOrders((Boolean) newValue);
			return true;
		}
		
		private static boolean onDisableFilterOnExitChanged(Preference preference, Object newValue) {
			settings.setDisableFilterEnabled((Boolean) newValue);
			return true;
		}
		
		private static boolean onShowWithoutCoorsOrdersChanged(Preference preference, Object newValue) {
			settings.setShowGrayOrders((Boolean) newValue);
			return true;
		}
		
		/**
		 * Same index lookup as the other lists: an unknown value gives -1, a null summary and -1
		 * stored.
		 */
		private static boolean onWithoutCoorsPositionChanged(Preference preference, Object newValue) {
			String stringValue = newValue.toString();
			
			ListPreference listPreference = (ListPreference) preference;
			int index = listPreference.findIndexOfValue(stringValue);
			
			listPreference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			settings.setGrayOrdersPosition(index);
			
			return true;
		}

		/**
		 * Returns false even though the picker is shown. The bundle always carries
		 * is_final_address true; numbers 1 to 3 add the matching id and the Address as "location",
		 * and any other number leaves both out.
		 */
		@SuppressWarnings("deprecation")
		private boolean onFinalAddressClicked(int addressNumber, Preference preference) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_final_address", true);
			Address finalAddress = null;
			switch(addressNumber) {
				case 1:
					bundle.putInt("final_address_id", 1);
					finalAddress = settings.getFinalAddress();
					bundle.putSerializable("location", finalAddress);
					break;
				case 2:
					bundle.putInt("final_address_id", 2);
					finalAddress = settings.getFinalAddress2();
					bundle.putSerializable("location", finalAddress);
					break;
				case 3:
					bundle.putInt("final_address_id", 3);
					finalAddress = settings.getFinalAddress3();
					bundle.putSerializable("location", finalAddress);
					break;
			}			
			// A new picker is created on each click and receives the bundle as its arguments
			// before being shown.
			LocationPickerDialog locationPickerDialog = new LocationPickerDialog();
			locationPickerDialog.setArguments(bundle);
			locationPickerDialog.show(getFragmentManager(), "is_final_address");
			return false;
		}
		
		private boolean onMainLocationClicked(Preference preference) {
			Intent intent;
			// Map choice 0, set by the maps list in OtherPreferenceFragment, opens
			// SelectLocationActivity2; any other value opens SelectLocationActivity.
			if(settings.getMapSelected() == 0) {
				intent = new Intent(getActivity(), SelectLocationActivity2.class);
			} else {
				intent = new Intent(getActivity(), SelectLocationActivity.class);
			}
			// These extras mark the request as the main location, not a final address, and set
			// is_only_show_location to true.
			intent.putExtra("is_final_address", false);
			intent.putExtra("is_only_show_location", true);
			startActivity(intent);
			return true;
		}
		
		/**
		 * Unlike the radius and warning dialogs, a new accounts dialog is created on each click.
		 */
		private boolean showAutoLockAccountsDialog(Preference preference) {
			AutoLockAccountsDialog autoLockAccountsDialog = new AutoLockAccountsDialog();
			autoLockAccountsDialog.show(getFragmentManager(), "auto_lock_accounts");
			return true;
		}
		
		private boolean showRadiusDialog (Preference preference) {
			// Mode 0 is set before each show of the shared radius dialog; once it closes,
			// onDismiss refreshes the radius summary.
			radiusDialog.setMode(0);
			radiusDialog.show(getFragmentManager(), "radius_dialog");
			return true;
		}
		
		/**
		 * The order-type and auto-lock option handlers below are static; each stores the new
		 * Boolean in settings and returns true so the switch keeps its new state.
		 */
		private static boolean onTowingChanged (Preference preference, Object newValue) {
			settings.setTowingEnabled((Boolean) newValue);
			return true;
		}

		private static boolean onChargeChanged (Preference preference, Object newValue) {
			settings.setChargeEnabled((Boolean) newValue);
			return true;
		}
		
		private static boolean onConditionChanged (Preference preference, Object newValue) {
			settings.setConditionEnabled((Boolean) newValue);
			return true;
		}
		
		private static boolean onMinivenChanged (Preference preference, Object newValue) {
			settings.setMinivenEnabled((Boolean) newValue);
			return true;
		}
		
		private static boolean onDeliveryChanged (Preference preference, Object newValue) {
			settings.setDeliveryEnabled((Boolean) newValue);
			return true;
		}
		
		private static boolean onTrunkChanged (Preference preference, Object newValue) {
			settings.setTrunkEnabled((Boolean) newValue);
			return true;
		}
		
		private static boolean onAnimalsChanged (Preference preference, Object newValue) {
			settings.setAnimalsEnabled((Boolean) newValue);
			return true;
		}

		private static boolean onPilotChanged (Preference preference, Object newValue) {
			settings.setPilotEnabled((Boolean) newValue);
			return true;
		}
		
		private static boolean onAutoLockPreviousChanged (Preference preference, Object newValue) {
			settings.setAutoLockPrevious((Boolean) newValue);
			return true;
		}

		private static boolean onAutoLockCardChanged (Preference preference, Object newValue) {
			settings.setAutoLockCard((Boolean) newValue);
			return true;
		}
		
		private static boolean onAutoLockCard2CardChanged (Preference preference, Object newValue) {
			settings.setAutoLockCard2card((Boolean) newValue);
			return true;
		}
		
		private static boolean onShowAutoLockLabelChanged (Preference preference, Object newValue) {
			settings.setShowAutoLockLabel((Boolean) newValue);
			return true;
		}

		private static boolean onDisabledAutoLockAfterOrderChanged (Preference preference, Object newValue) {
			settings.setAutoLockDisabled((Boolean) newValue);
			return true;
		}
		
		/**
		 * The counterpart to the switch-off branch of onAutoLockCheckChanged: it checks the
		 * switch, enables the accounts, options and order types, stores auto-lock as active and
		 * posts the same "auto_lock_state_changed" event.
		 */
		private void onAutoLockConfirmed (DialogInterface dialogInterface, int clickedButtonId) {	
			autoLockCheckBox.setChecked(true);
			autoLockAccounts.setEnabled(true);
			autoLockPrevious.setEnabled(true);
			autoLockCard.setEnabled(true);
			autoLockCard2Card.setEnabled(true);
			showAutoLockLabel.setEnabled(true);
			disabledAutoLockAfterGetOrder.setEnabled(true);
			setOrderTypesEnabled(true);
			settings.setAutoLockActive(true);	
			MessageEvent event = new MessageEvent("auto_lock_state_changed", null, null);
			SocketManager.getInstance().notifyChanged(event);
		}
		
		/**
		 * The radius dialog may have changed the distance, so the summary is read again from
		 * settings whenever it closes.
		 */
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			mainFilteringRadius.setSummary(String.valueOf(settings.getCurDistanceToClient()));
		}

		/**
		 * Public static bridges for the listener objects wired in onCreate; each forwards its
		 * arguments to the private handler and returns its result unchanged.
		 */
		public static boolean forwardPriceCheckChanged(FilterPreferenceFragment filterPreferenceFragment, Preference preference, Object newValue) {
			return filterPreferenceFragment.onPriceCheckChanged(preference, newValue);
		}

		public static void forwardAutoLockConfirmed(FilterPreferenceFragment filterPreferenceFragment, DialogInterface dialogInterface, int clickedButtonId) {
			filterPreferenceFragment.onAutoLockConfirmed(dialogInterface, clickedButtonId);
		}

		public static boolean forwardAutoLockAccountsClick(FilterPreferenceFragment filterPreferenceFragment, Preference preference) {
			return filterPreferenceFragment.showAutoLockAccountsDialog(preference);
		}

		public static boolean forwardRadiusClick(FilterPreferenceFragment filterPreferenceFragment, Preference preference) {
			return filterPreferenceFragment.showRadiusDialog(preference);
		}

		/**
		 * No fragment parameter is needed here, because onUniversalChanged and onBabyChairChanged
		 * are static and only write settings.
		 */
		public static boolean forwardUniversalChanged(Preference preference, Object newValue) {
			return onUniversalChanged(preference, newValue);
		}

		public static boolean forwardBabyChairChanged(Preference preference, Object newValue) {
			return onBabyChairChanged(preference, newValue);
		}

		public static boolean forwardMainLocationClick(FilterPreferenceFragment filterPreferenceFragment, Preference preference) {
			return filterPreferenceFragment.onMainLocationClicked(preference);
		}

		public static boolean forwardFinalAddressRadius3Changed(FilterPreferenceFragment filterPreferenceFragment, Preference preference, Object newValue) {
			return filterPreferenceFragment.onFinalAddressRadius3Changed(preference, newValue);
		}

		public static boolean forwardFinalAddressCheckChanged(FilterPreferenceFragment filterPreferenceFragment, Preference preference, Object newValue) {
			return filterPreferenceFragment.onFinalAddressCheckChanged(preference, newValue);
		}

		private static boolean onUniversalChanged(Preference preference, Object newValue) {
			settings.setUniversalEnabled((Boolean) newValue);
			return true;
		}

		private static boolean onBabyChairChanged(Preference preference, Object newValue) {
			settings.setBabyChairEnabled((Boolean) newValue);
			return true;
		}

		/**
		 * The order-type switches follow the auto-lock switch, as onCreate enables them.
		 */
		private void setOrderTypesEnabled(boolean enabled) {
			for (SwitchPreference orderType : new SwitchPreference[]{minivenCheckBox, conditionCheckBox, universalCheckBox, babyChairCheckBox,
					deliveryCheckBox, trunkCheckBox, animalsCheckBox, pilotCheckBox, towingCheckBox, chargeCheckBox})
				orderType.setEnabled(enabled);
		}

		/**
		 * Wraps onFinalAddressClicked in a click listener that captures addressNumber, so each of
		 * the three location rows opens the picker for its own address.
		 */
		private Preference.OnPreferenceClickListener finalAddressClickListener(int addressNumber) {
			return preference -> onFinalAddressClicked(addressNumber, preference);
		}

	}
	
	/**
	 * Remaining settings: the map used for picking locations, the map used for routes, whether a
	 * navigator opens, a feedback dialog and the privacy policy link.
	 */
	public static class OtherPreferenceFragment extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_other);

			ListPreference mapsPreference = (ListPreference) findPreference("maps");
			// The stored map choice indexes the entries directly; value 0 also decides which
			// location activity onMainLocationClicked opens.
			mapsPreference.setValueIndex(settings.getMapSelected());
			mapsPreference.setSummary(mapsPreference.getEntries()[settings.getMapSelected()]);
			mapsPreference.setOnPreferenceChangeListener((preference, newValue) -> onMapsChanged(preference, newValue));

			ListPreference mapsRouteForPreference = (ListPreference) findPreference("maps_for_route");
			mapsRouteForPreference.setValueIndex(settings.getMapRouteSelected());
			mapsRouteForPreference.setSummary(mapsRouteForPreference.getEntries()[settings.getMapRouteSelected()]);
			mapsRouteForPreference.setOnPreferenceChangeListener((preference, newValue) -> onMapsForRouteChanged(preference, newValue));

			SwitchPreference navigatorCheckBox = (SwitchPreference) findPreference("navigator_check_box");
			navigatorCheckBox.setChecked(settings.isOpenNavigatorEnabled());
			navigatorCheckBox.setOnPreferenceChangeListener((preference, newValue) -> onNavigatorCheckChanged(preference, newValue));

			Preference feedbackPreference = findPreference("feedback");
			feedbackPreference.setOnPreferenceClickListener(preference -> onFeedbackClicked(preference));

			Preference privacyPolicyPreference = findPreference("privacy_policy");
			privacyPolicyPreference.setOnPreferenceClickListener(preference -> onPrivacyPolicyClicked(preference));
		}
		
		/**
		 * An unknown value gives index -1, a null summary and -1 stored as the map choice, which
		 * onMainLocationClicked treats like any non-zero value.
		 */
		private static boolean onMapsChanged(Preference preference, Object newValue) {
			String stringValue = newValue.toString();
			
			ListPreference listPreference = (ListPreference) preference;
			int index = listPreference.findIndexOfValue(stringValue);
			
			listPreference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			settings.setMapSelected(index);
			
			return true;
		}
		
		/**
		 * Same lookup for the route map; the index is stored as given, -1 included.
		 */
		private static boolean onMapsForRouteChanged(Preference preference, Object newValue) {
			String stringValue = newValue.toString();
			
			ListPreference listPreference = (ListPreference) preference;
			int index = listPreference.findIndexOfValue(stringValue);
			
			listPreference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			settings.setMapRouteSelected(index);
			
			return true;
		}
		
		private static boolean onNavigatorCheckChanged(Preference preference, Object newValue) {
			settings.setOpenNavigatorEnabled((Boolean) newValue);
			return true;
		}
		
		/**
		 * A new feedback dialog is created and shown on each click.
		 */
		private boolean onFeedbackClicked(Preference preference) {
			FeedbackDialog feedbackDialog = new FeedbackDialog();
			feedbackDialog.show(getFragmentManager(), "feedback");
			return true;
		}
		
		/**
		 * Opens ApiConfig.privacyUrl with ACTION_VIEW, leaving the choice of app that shows the
		 * link to the system.
		 */
		private boolean onPrivacyPolicyClicked(Preference preference) {
			Uri address = ApiConfig.privacyUrl;
			Intent openlink = new Intent(Intent.ACTION_VIEW, address);
			startActivity(openlink);
			return true;
		}
		
	}
	
}
