/*
 * Builds the settings screen as a PreferenceActivity with four fragments whose widgets mirror the
 * shared AppPreferences object. Each fragment reads the stored values into its preferences in
 * onCreate and writes every user change straight back through change and click listeners. The
 * activity shows the header list from R.xml.pref_headers, unless its intent carries
 * is_open_filter; in that case it skips the headers and puts the filter fragment in the content
 * area instead. Location, radius, text size, account and warning dialogs are opened from the
 * fragments' listeners. The settings object is saved when the activity is destroyed, and Back is
 * refused while the final-address filter is on without a valid location.
 */
package com.pk.taxoid;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Toast;

import com.pk.taxoid.ui.dialogs.AccountsDialog;
import com.pk.taxoid.ui.dialogs.FeedbackDialog;
import com.pk.taxoid.ui.dialogs.HistoryDialog;
import com.pk.taxoid.ui.dialogs.LocationDialog;
import com.pk.taxoid.ui.dialogs.RadiusDialog;
import com.pk.taxoid.ui.dialogs.TextSizeDialog;
import com.pk.taxoid.ui.dialogs.WarningDialog;
import com.pk.taxoid.libs.AppPreferences;
import com.pk.taxoid.libs.DeviceUtils;
import com.pk.taxoid.libs.state.AppState;
import com.pk.taxoid.widget.color_picker.ColorPickerPreference;
import com.pk.taxoid.widget.color_picker.ColorPickerPreference.OnColorChangedListener;

import java.util.List;

/**
 * Host activity. The nested fragments are public static classes so the framework can recreate them
 * by class name, and they all share the static settings field below.
 */
public final class SettingsActivity extends PreferenceActivity {
	/**
	 * Fetched once when the class loads and shared by every fragment and listener here, so all
	 * edits land on the same object that onDestroy later saves.
	 */
	private static AppPreferences settings = AppPreferences.getInstance();
	/**
	 * True when the launching intent asked to open the filter fragment directly. It is set in
	 * onBuildHeaders and read in onPostCreate.
	 */
	private boolean _filterOpened = false;

	/**
	 * Accepts every fragment class name, so the headers from pref_headers and any fragment named
	 * in the launching intent are all allowed to load.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}

	/**
	 * Back only shows a short toast while the filter and its final-address part are both on but
	 * the stored final-address location fails isValid. The user must pick a valid location, or
	 * turn one of the two switches off, before the normal back handling can finish the activity.
	 */
	@Override
	public void onBackPressed() {
		if (settings.isFilterEnabled() && settings.isFinalAddressFilterEnabled()
				&& !settings.getFinalAddressLocation().isValid()) {
			Toast.makeText(this, R.string.enter_correct_filter_final_address, Toast.LENGTH_SHORT)
					.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reads is_open_filter before deciding whether to load headers. The catch covers an intent
	 * without extras: getExtras then returns null and the call throws, which leaves the flag
	 * false, the same result getBoolean gives for an absent key. With the flag set the header list
	 * stays empty, and onPostCreate fills the screen instead.
	 */
	@Override
	public void onBuildHeaders(List<Header> target) {
		try {
			Bundle intentExtras = getIntent().getExtras();
			_filterOpened = intentExtras.getBoolean("is_open_filter");
		} catch (Exception ignored) {
		}
		if (!_filterOpened)
			loadHeadersFromResource(R.xml.pref_headers, target);
	}

	/**
	 * The theme has to be set before super.onCreate so the preference views are built with it.
	 * While this screen is visible, the volume keys control the music stream.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.SettingStyleLight);
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The save comes after super.onDestroy. By then the filter fragment's onDestroy has copied its
	 * auto-lock checkbox into the settings, so that flag is included in what is saved.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		settings.save(this);
	}

	/**
	 * Uses the two-pane header layout only where DeviceUtils reports a large screen.
	 */
	@Override
	public boolean onIsMultiPane() {
		return DeviceUtils.isLargeScreen();
	}

	/**
	 * Runs after onBuildHeaders has set the flag. Replacing android.R.id.content shows the filter
	 * fragment alone, with no header list behind it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (_filterOpened) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new FilterPreferenceFragment()).commit();
		}
	}

	/**
	 * Holds the maps choice, the navigator switch, and the entries that open the feedback and
	 * version-history dialogs.
	 */
	public static class OtherPreferenceFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_other);
			// The stored maps index selects both the list value and its summary text. It must be a
			// valid index into the entries array, or the summary lookup throws.
			final ListPreference listPreference = (ListPreference) findPreference("maps");
			listPreference.setValueIndex(settings.getMapsIndex());
			listPreference.setSummary(listPreference.getEntries()[settings.getMapsIndex()]);
			listPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					listPreference.setSummary(
							index >= 0 ? listPreference.getEntries()[index] : null);
					settings.setMapsIndex(index);
					return true;
				}
			});

			// Checkbox preferences deliver newValue as a Boolean, so the cast in the listener
			// unboxes it directly into the setter.
			final CheckBoxPreference navigatorCheckBox = (CheckBoxPreference) findPreference(
					"navigator_check_box");
			navigatorCheckBox.setChecked(settings.isNavigatorEnabled());
			navigatorCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setNavigatorEnabled((boolean) newValue);
					return true;
				}
			});

			// Each click builds a new dialog and shows it through the fragment manager under its
			// own tag.
			findPreference("feedback").setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					FeedbackDialog feedbackDialog = new FeedbackDialog();
					feedbackDialog.show(getFragmentManager(), "feedback");
					return true;
				}
			});

			findPreference("history_of_version")
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							HistoryDialog historyDialog = new HistoryDialog();
							historyDialog.setContentName("history");
							historyDialog.show(getFragmentManager(), "history_of_version");
							return true;
						}
					});
		}
	}

	/**
	 * Filter settings in four groups: main area, auto lock, price and final address, plus display
	 * options that depend only on the main switch. A group's child items should be enabled only
	 * while both the main filter and the group's own checkbox are on, and the listeners below keep
	 * to that when either box changes. The fragment also listens for the radius dialog's dismissal
	 * so it can refresh both radius summaries.
	 */
	public static class FilterPreferenceFragment extends PreferenceFragment
			implements OnDismissListener {
		private CheckBoxPreference mainCheckBox;
		private Preference mainLocation;
		private ListPreference mainFilteringMethod;
		private Preference mainFilteringRadius;

		private CheckBoxPreference autoLockCheckBox;
		private Preference autoLockRadius;
		private Preference autoLockAccounts;
		private CheckBoxPreference autoLockPrevious;
		private CheckBoxPreference autoLockNote;
		private MultiSelectListPreference autoLockNotes;
		private CheckBoxPreference showAutoLockLabel;

		private CheckBoxPreference priceCheckBox;
		private ListPreference priceFilteringMethod;
		private EditTextPreference priceFilteringPrice;

		private CheckBoxPreference finalAddressCheckBox;
		private Preference finalAddressLocation;
		private EditTextPreference finalAddressRadius;
		private CheckBoxPreference disableFilterOnExit;
		private CheckBoxPreference showUnfilteredOrders;
		private CheckBoxPreference showWithoutCoorsOrders;
		private ListPreference withoutCoorsOrdersPosition;

		/**
		 * Used only to end an auto lock that is still active when the whole filter is switched
		 * off.
		 */
		private AppState autoLockManager = AppState.getInstance();
		/**
		 * A single warning dialog is reused by the filtering-method and auto-lock prompts. Each
		 * caller sets its own message and confirm listener right before showing it, so the last
		 * caller's listener is the one that runs.
		 */
		private WarningDialog warningDialog = new WarningDialog();
		/**
		 * A single radius dialog edits either radius, selected by setRadiusType before each show:
		 * 0 from the main radius item, 1 from the auto-lock radius item.
		 */
		private RadiusDialog radiusDialog = new RadiusDialog();

		/**
		 * Registers the dismiss callback at construction, before the dialog can ever be shown, so
		 * every close of the radius dialog reaches onDismiss.
		 */
		public FilterPreferenceFragment() {
			radiusDialog.setOnDismissListener(this);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Every key looked up below must exist in R.xml.pref_filter. A missing key leaves a
			// null field, which the code further down dereferences.
			addPreferencesFromResource(R.xml.pref_filter);
			mainCheckBox = (CheckBoxPreference) findPreference("main_check_box");
			mainLocation = findPreference("main_location");
			mainFilteringMethod = (ListPreference) findPreference("main_filtering_method");
			mainFilteringRadius = findPreference("main_filtering_radius");

			autoLockCheckBox = (CheckBoxPreference) findPreference("auto_lock_check_box");
			autoLockRadius = findPreference("auto_lock_radius");
			autoLockAccounts = findPreference("auto_lock_accounts");
			autoLockPrevious = (CheckBoxPreference) findPreference("auto_lock_previous");
			autoLockNote = (CheckBoxPreference) findPreference("auto_lock_note");
			autoLockNotes = (MultiSelectListPreference) findPreference("auto_lock_notes");
			showAutoLockLabel = (CheckBoxPreference) findPreference("show_auto_lock_label");

			priceCheckBox = (CheckBoxPreference) findPreference("price_check_box");
			priceFilteringMethod = (ListPreference) findPreference("price_filtering_method_list");
			priceFilteringPrice = (EditTextPreference) findPreference("price_filtering_price");

			finalAddressCheckBox = (CheckBoxPreference) findPreference("final_address_check_box");
			finalAddressLocation = findPreference("final_address_location");

			finalAddressRadius = (EditTextPreference) findPreference(
					"final_address_filtering_radius_edit_text");
			disableFilterOnExit = (CheckBoxPreference) findPreference("disable_filter_on_exit");
			showUnfilteredOrders = (CheckBoxPreference) findPreference("show_unfiltered_orders");
			showWithoutCoorsOrders = (CheckBoxPreference) findPreference(
					"show_without_coors_orders");
			withoutCoorsOrdersPosition = (ListPreference) findPreference(
					"without_coors_orders_position");

			// This block only turns items on; any item it does not reach keeps the enabled state
			// given by the XML resource. The auto-lock, price and final-address children are
			// enabled only when their own switch is also stored as on.
			if (settings.isFilterEnabled()) {
				mainLocation.setEnabled(true);
				mainFilteringMethod.setEnabled(true);
				mainFilteringRadius.setEnabled(true);
				autoLockCheckBox.setEnabled(true);

				if (settings.isAutoLockEnabled()) {
					autoLockRadius.setEnabled(true);
					autoLockAccounts.setEnabled(true);
					autoLockPrevious.setEnabled(true);
					autoLockNote.setEnabled(true);
					autoLockNotes.setEnabled(true);
					showAutoLockLabel.setEnabled(true);
				}
				priceCheckBox.setEnabled(true);

				if (settings.isPriceFilterEnabled()) {
					priceFilteringMethod.setEnabled(true);
					priceFilteringPrice.setEnabled(true);
				}
				finalAddressCheckBox.setEnabled(true);

				if (settings.isFinalAddressFilterEnabled()) {
					finalAddressLocation.setEnabled(true);
					finalAddressRadius.setEnabled(true);
				}
				disableFilterOnExit.setEnabled(true);
				showUnfilteredOrders.setEnabled(true);
				showWithoutCoorsOrders.setEnabled(true);
				withoutCoorsOrdersPosition.setEnabled(true);
			}

			mainCheckBox.setChecked(settings.isFilterEnabled());
			mainCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean isEnabled = (boolean) newValue;
					settings.setFilterEnabled(isEnabled);
					mainLocation.setEnabled(isEnabled);
					mainFilteringMethod.setEnabled(isEnabled);
					mainFilteringRadius.setEnabled(isEnabled);
					autoLockCheckBox.setEnabled(isEnabled);
					priceCheckBox.setEnabled(isEnabled);
					if (priceCheckBox.isChecked()) {
						priceFilteringMethod.setEnabled(true);
						priceFilteringPrice.setEnabled(true);
					}
					finalAddressCheckBox.setEnabled(isEnabled);
					if (finalAddressCheckBox.isChecked()) {
						finalAddressLocation.setEnabled(true);
						finalAddressRadius.setEnabled(true);
					}
					disableFilterOnExit.setEnabled(isEnabled);
					showUnfilteredOrders.setEnabled(isEnabled);
					showWithoutCoorsOrders.setEnabled(isEnabled);
					withoutCoorsOrdersPosition.setEnabled(isEnabled);
					if (!isEnabled) {
						autoLockCheckBox.setChecked(false);
						settings.setAutoLockEnabled(false);
						if (settings.isAutoLockActive())
							autoLockManager.resetAutoLock(true);
						autoLockRadius.setEnabled(false);
						autoLockAccounts.setEnabled(false);
						autoLockPrevious.setEnabled(false);
						autoLockNote.setEnabled(false);
						autoLockNotes.setEnabled(false);
						showAutoLockLabel.setEnabled(false);
						priceFilteringMethod.setEnabled(false);
						priceFilteringPrice.setEnabled(false);
						finalAddressLocation.setEnabled(false);
						finalAddressRadius.setEnabled(false);
					}
					return true;
				}
			});

			// Each click builds a new location dialog, passing the current main location under the
			// key location.
			mainLocation.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Bundle args = new Bundle();
					args.putSerializable("location", settings.getMainLocation());
					LocationDialog locationDialog = new LocationDialog();
					locationDialog.setArguments(args);

					locationDialog.show(getFragmentManager(), "location");
					return true;
				}
			});

			// Same index rule as the other lists: the stored method must be a valid index into the
			// entries.
			mainFilteringMethod.setValueIndex(settings.getFilteringMethod());
			mainFilteringMethod
					.setSummary(mainFilteringMethod.getEntries()[settings.getFilteringMethod()]);
			mainFilteringMethod.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();
					final ListPreference listPreference = (ListPreference) preference;
					final int index = listPreference.findIndexOfValue(stringValue);
					if (index == 1 && settings.getFilteringMethod() != 1) {
						// the second method is applied only after the user confirms the warning
						warningDialog.setMessage(
								R.string.filter_main_filtering_method_warning_message);
						warningDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								listPreference
										.setSummary(listPreference.getEntries()[index]);
								listPreference.setValueIndex(index);
								settings.setFilteringMethod(index);
							}
						});
						warningDialog.show(getFragmentManager(), "warning_dialog");
						return false;
					} else {
						listPreference
								.setSummary(
										index >= 0 ? listPreference.getEntries()[index] : null);
						settings.setFilteringMethod(index);
						return true;
					}
				}
			});

			// The summary shows the stored radius as a plain number, and onDismiss re-reads it
			// after the radius dialog closes.
			mainFilteringRadius.setSummary(String.valueOf(settings.getFilteringRadius()));

			mainFilteringRadius.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					radiusDialog.setRadiusType(0);
					radiusDialog.show(getFragmentManager(), "radius_dialog");
					return true;
				}
			});

			autoLockCheckBox.setChecked(settings.isAutoLockEnabled());
			autoLockCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (!autoLockCheckBox.isChecked()) {
						// auto lock is turned on only after the user confirms the warning
						warningDialog.setMessage(R.string.filter_auto_lock_warning_message);
						warningDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								autoLockCheckBox.setChecked(true);
								autoLockRadius.setEnabled(true);
								autoLockAccounts.setEnabled(true);
								autoLockPrevious.setEnabled(true);
								autoLockNote.setEnabled(true);
								autoLockNotes.setEnabled(true);
								showAutoLockLabel.setEnabled(true);
							}
						});
						warningDialog.show(getFragmentManager(), "autolock_dialog");
						return false;
					} else {
						autoLockCheckBox.setChecked(false);
						settings.setAutoLockEnabled(false);
						autoLockRadius.setEnabled(false);
						autoLockAccounts.setEnabled(false);
						autoLockPrevious.setEnabled(false);
						autoLockNote.setEnabled(false);
						autoLockNotes.setEnabled(false);
						showAutoLockLabel.setEnabled(false);
						return true;
					}
				}
			});

			// Refreshed from the settings in onDismiss, since the radius dialog, not this
			// preference, changes the value.
			autoLockRadius.setSummary(String.valueOf(settings.getAutoLockRadius()));

			autoLockRadius.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					radiusDialog.setRadiusType(1);
					radiusDialog.show(getFragmentManager(), "radius_dialog");
					return true;
				}
			});

			autoLockAccounts.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					AccountsDialog accountsDialog = new AccountsDialog();
					accountsDialog.show(getFragmentManager(), "auto_lock_accounts");
					return true;
				}
			});

			// The switches from here down to the price group map one-to-one onto settings setters:
			// the Boolean newValue is stored, and true lets the box update.
			autoLockPrevious.setChecked(settings.isAutoLockPrevious());
			autoLockPrevious.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setAutoLockPrevious((boolean) newValue);
					return true;
				}
			});

			autoLockNote.setChecked(settings.isAutoLockNote());
			autoLockNote.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setAutoLockNote((boolean) newValue);
					return true;
				}
			});

			showAutoLockLabel.setChecked(settings.isShowAutoLockLabel());
			showAutoLockLabel.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setShowAutoLockLabel((boolean) newValue);
					return true;
				}
			});

			// Toggling price filtering enables or disables its two children together with the
			// stored flag. The box itself can only be toggled while the main filter is on.
			priceCheckBox.setChecked(settings.isPriceFilterEnabled());
			priceCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean isEnabled = (boolean) newValue;
					priceFilteringMethod.setEnabled(isEnabled);
					priceFilteringPrice.setEnabled(isEnabled);
					settings.setPriceFilterEnabled(isEnabled);
					return true;
				}
			});

			priceFilteringMethod.setValueIndex(settings.getPriceFilteringMethod());
			priceFilteringMethod
					.setSummary(priceFilteringMethod.getEntries()[settings.getPriceFilteringMethod()]);
			priceFilteringMethod.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();

					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					listPreference
							.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
					settings.setPriceFilteringMethod(index);
					return true;
				}
			});

			// The field starts from the stored price. Input is capped at 5 characters with the
			// number input type, so accepted text stays at most 99999, which fits an int.
			priceFilteringPrice.setText(String.valueOf(settings.getFilteringPrice()));
			priceFilteringPrice.setSummary(String.valueOf(settings.getFilteringPrice()));
			priceFilteringPrice.getEditText()
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			priceFilteringPrice.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			priceFilteringPrice.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String value = newValue.toString().equals("") ? "0" : newValue.toString();
					priceFilteringPrice.setSummary(value);
					settings.setFilteringPrice(Integer.parseInt(value));
					return true;
				}
			});

			finalAddressCheckBox.setChecked(settings.isFinalAddressFilterEnabled());
			finalAddressCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean isEnabled = (boolean) newValue;
					finalAddressLocation.setEnabled(isEnabled);
					finalAddressRadius.setEnabled(isEnabled);
					settings.setFinalAddressFilterEnabled(isEnabled);
					return true;
				}
			});

			finalAddressLocation.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opens the same dialog as the main location, but flags it with
					// is_final_address and passes the final-address location. onBackPressed later
					// checks that location's validity.
					Bundle args = new Bundle();
					args.putBoolean("is_final_address", true);
					args.putSerializable("location", settings.getFinalAddressLocation());
					LocationDialog locationDialog = new LocationDialog();
					locationDialog.setArguments(args);

					locationDialog.show(getFragmentManager(), "is_final_address");
					return true;
				}
			});

			// Same handling as the price field, but with a 4-character cap, so the radius stays at
			// most 9999.
			finalAddressRadius.setText(String.valueOf(settings.getFinalAddressRadius()));
			finalAddressRadius.setSummary(String.valueOf(settings.getFinalAddressRadius()));
			finalAddressRadius.getEditText()
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			finalAddressRadius.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			finalAddressRadius.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String value = newValue.toString().equals("") ? "0" : newValue.toString();
					finalAddressRadius.setSummary(value);
					settings.setFinalAddressRadius(Integer.parseInt(value));
					return true;
				}
			});

			// The display options below depend only on the main switch and map one-to-one onto
			// settings setters.
			disableFilterOnExit.setChecked(settings.isDisableFilterOnExit());
			disableFilterOnExit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setDisableFilterOnExit((boolean) newValue);
					return true;
				}
			});

			showUnfilteredOrders.setChecked(settings.isShowUnfilteredOrders());
			showUnfilteredOrders.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setShowUnfilteredOrders((boolean) newValue);
					return true;
				}
			});

			showWithoutCoorsOrders.setChecked(settings.isShowWithoutCoorsOrders());
			showWithoutCoorsOrders.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setShowWithoutCoorsOrders((boolean) newValue);
					return true;
				}
			});

			// The stored position must be a valid index into the entries. As with the other lists,
			// an unknown value stores -1 and clears the summary.
			withoutCoorsOrdersPosition.setValueIndex(settings.getWithoutCoorsOrdersPosition());
			withoutCoorsOrdersPosition
					.setSummary(withoutCoorsOrdersPosition.getEntries()[settings.getWithoutCoorsOrdersPosition()]);
			withoutCoorsOrdersPosition
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							String stringValue = newValue.toString();

							ListPreference listPreference = (ListPreference) preference;
							int index = listPreference.findIndexOfValue(stringValue);
							listPreference.setSummary(
									index >= 0 ? listPreference.getEntries()[index] : null);
							settings.setWithoutCoorsOrdersPosition(index);
							return true;
						}
					});
		}

		/**
		 * Copies the auto-lock box into the settings. This is how a confirmed enable reaches
		 * storage, since the confirm handler only ticks the box.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			settings.setAutoLockEnabled(autoLockCheckBox.isChecked());
		}

		/**
		 * Fires on every close of the radius dialog. Both summaries are re-read because the dialog
		 * may have edited either radius.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			autoLockRadius.setSummary(String.valueOf(settings.getAutoLockRadius()));
			mainFilteringRadius.setSummary(String.valueOf(settings.getFilteringRadius()));
		}
	}

	/**
	 * Covers text sizes and colors, order-list options, and the positions of the route and accept
	 * buttons. The route-button choice is editable only while the accept-button position is not
	 * index 0.
	 */
	public static class VisualDesignPreferenceFragment extends PreferenceFragment {
		private ColorPickerPreference orderTextColor;
		private ColorPickerPreference orderAddressTextColor;
		private ListPreference routeButtonPosition;
		private ListPreference acceptButtonPosition;
		/**
		 * A single text size dialog is reused, with setTextSizeType picking the target before each
		 * show: 0 for order text, 1 for address text.
		 */
		private TextSizeDialog textSizeDialog = new TextSizeDialog();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_visual_design);

			Preference ordersTextSize = findPreference("order_text_size");
			ordersTextSize.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					textSizeDialog.setTextSizeType(0);
					textSizeDialog.show(getFragmentManager(), "order_text_size");
					return true;
				}
			});

			Preference addressTextSize = findPreference("address_text_size");
			addressTextSize.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					textSizeDialog.setTextSizeType(1);
					textSizeDialog.show(getFragmentManager(), "address_text_size");
					return true;
				}
			});

			// Each color picker is seeded with the stored color as its default value. On every
			// change the new color is stored, and the default is reset to match, so both stay in
			// step.
			orderTextColor = (ColorPickerPreference) findPreference("order_text_color");
			orderTextColor.setDefaultValue(settings.getOrderTextColor());
			orderTextColor.setFragmentManager(getFragmentManager());
			orderTextColor.setOnColorChangedListener(new OnColorChangedListener() {

				@Override
				public void onColorChanged(int newColor) {
					settings.setOrderTextColor(newColor);
					orderTextColor.setDefaultValue(newColor);
				}
			});

			orderAddressTextColor = (ColorPickerPreference) findPreference(
					"order_address_text_color");
			orderAddressTextColor.setDefaultValue(settings.getOrderAddressTextColor());
			orderAddressTextColor.setFragmentManager(getFragmentManager());
			orderAddressTextColor.setOnColorChangedListener(new OnColorChangedListener() {

				@Override
				public void onColorChanged(int newColor) {
					settings.setOrderAddressTextColor(newColor);
					orderAddressTextColor.setDefaultValue(newColor);
				}
			});

			CheckBoxPreference deleteOrdersCheckBox = (CheckBoxPreference) findPreference(
					"delete_orders_check_box");
			deleteOrdersCheckBox.setChecked(settings.isDeleteOrders());
			deleteOrdersCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setDeleteOrders((boolean) newValue);
					return true;
				}
			});

			CheckBoxPreference finishAddressCheckBox = (CheckBoxPreference) findPreference(
					"finish_address_check_box");
			finishAddressCheckBox.setChecked(settings.isFinishAddressShown());
			finishAddressCheckBox
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							settings.setFinishAddressShown((boolean) newValue);
							return true;
						}
					});

			routeButtonPosition = (ListPreference) findPreference(
					"position_of_rout_on_map_button");
			routeButtonPosition.setValueIndex(settings.getRouteButtonPosition());
			routeButtonPosition.setSummary(routeButtonPosition.getEntries()[settings.getRouteButtonPosition()]);
			routeButtonPosition.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					listPreference
							.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
					settings.setRouteButtonPosition(index);
					return true;
				}
			});

			acceptButtonPosition = (ListPreference) findPreference(
					"position_accept_order_button");
			acceptButtonPosition.setValueIndex(settings.getAcceptButtonPosition());
			acceptButtonPosition
					.setSummary(acceptButtonPosition.getEntries()[settings.getAcceptButtonPosition()]);
			// Stores the new accept position, and disables the route-position list when index 0 is
			// chosen. Any other index, including -1 for an unknown value, enables it.
			acceptButtonPosition.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					acceptButtonPosition.setSummary(
							index >= 0 ? acceptButtonPosition.getEntries()[index] : null);
					settings.setAcceptButtonPosition(index);
					if (index == 0)
						routeButtonPosition.setEnabled(false);
					else
						routeButtonPosition.setEnabled(true);
					return true;
				}
			});
			// Applies the same rule at start-up from the stored value, because the listener runs
			// only when the user makes a change.
			if (settings.getAcceptButtonPosition() == 0)
				routeButtonPosition.setEnabled(false);
			else
				routeButtonPosition.setEnabled(true);

			CheckBoxPreference confirmAcceptingOrder = (CheckBoxPreference) findPreference(
					"confirm_accepting_order");
			confirmAcceptingOrder.setChecked(settings.isConfirmAcceptingOrder());
			confirmAcceptingOrder.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setConfirmAcceptingOrder((boolean) newValue);
					return true;
				}
			});
		}
	}

	/**
	 * Holds the signal type list and the vibration switch.
	 */
	public static class InformingPreferenceFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_informing);

			final ListPreference signalTypeList = (ListPreference) findPreference(
					"signal_type_list");
			// The stored signal type must be a valid index into the entries. A changed value is
			// resolved to its index, with -1 when not found, and that index is stored.
			signalTypeList.setValueIndex(settings.getSignalType());
			signalTypeList.setSummary(signalTypeList.getEntries()[settings.getSignalType()]);
			signalTypeList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String stringValue = newValue.toString();
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(stringValue);
					listPreference
							.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
					settings.setSignalType(index);
					return true;
				}
			});

			final CheckBoxPreference vibrationCheckBox = (CheckBoxPreference) findPreference(
					"vibration_check_box");
			// On devices without a vibrator the vibration box is disabled, but it still shows the
			// stored checked state.
			vibrationCheckBox.setEnabled(DeviceUtils.hasVibrator());
			vibrationCheckBox.setChecked(settings.isVibrationEnabled());
			vibrationCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					settings.setVibrationEnabled((boolean) newValue);
					return true;
				}
			});
		}
	}
}
