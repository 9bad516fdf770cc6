/*
 * Drives the first registration screen. The user picks a city, a taxi and a payment method, or
 * enters a callsign, depending on the form's flow. All choices are stored in a shared PhotoRecord.
 * The lists come from RegistrationDataLoader, which calls back through the RegistrationView
 * methods. Each list is also saved in the form, so a recreated view can rebuild its pickers
 * without a new request. Choosing a city triggers the taxi request. The next button validates the
 * form and hands the same record to the car-info or car-images screen.
 */
package registration;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.RegistrationActivity;
import com.pk.taxoid.libs.Utils;

import app.config.AppSettings;
import app.core.Analytics.CityTaxiEvents;
import app.core.Analytics.ScreenEvents;

import carinfo.CarInfoFragment;

import logging.Logger;

import app.dialogs.ProgressDialogBuilder;

import ui.RegistrationView;

import photo.upload.CarImagesFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Acts as the loader's view and as the click listener for the next button. The listener is only
 * registered while the fragment is resumed.
 */
public class RegistrationFragment extends Fragment implements RegistrationView, View.OnClickListener {

  /**
   * Progress dialog built in onCreateView. It stays null before that, and showProgress and
   * hideProgress then do nothing.
   */
  private AlertDialog dialog;

  private EditText callsignEditText;

  private TextInputLayout callsignLayout;

  private TextView cityTextView;
  private TextView taxiTextView;
  private TextView paymentTextView;
  private TextView messengerTextView;

  private FrameLayout nextButton;

  /**
   * Created with the fragment, attached in onCreateView and detached in onDestroyView.
   */
  private RegistrationDataLoader loader = new RegistrationDataLoader();
  /**
   * Must be set through setForm before onCreateView, which reads it straight away; a fragment that
   * the system rebuilds takes the activity's record. The same record is handed on to the next
   * screen.
   */
  private PhotoRecord form;
  private AppSettings settings = AppSettings.getInstance();



  //-- onClickListener block
  private void openCarImages() {
    // Replaces the shared container and adds the step to the back stack, so pressing back returns
    // here. This fragment then rebuilds its pickers from the lists cached in the form.
    // commitAllowingStateLoss lets the commit go through even after the activity state has been
    // saved.
    CarImagesFragment carImagesFragment = new CarImagesFragment();
    carImagesFragment.setPhotoRecord(form);
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.container, carImagesFragment);
    fragmentTransaction.addToBackStack("car_images_fragment");
    fragmentTransaction.commitAllowingStateLoss();
  }



  /**
   * Same transaction as openCarImages, but for the non-callsign flow, tagged with its own
   * back-stack name.
   */
  private void openCarInfo() {
    CarInfoFragment carInfoFragment = new CarInfoFragment();
    carInfoFragment.setRegistration(form);
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.container, carInfoFragment);
    fragmentTransaction.addToBackStack("car_info_fragment");
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Retry handler for the connection error dialog. Code 0 requests the cities again, and 1
   * requests the taxis for the city stored in the form. Any other code closes the activity.
   */
  private void onConnectionErrorChoice(int currentConnectionError, DialogInterface dialogInterface,
          int which) {
    switch (currentConnectionError) {
      case 0:
        loader.loadCities();
        break;
      case 1:
        loader.loadTaxies(form.getCity());
        break;
      default:
        getActivity().finish();
    }
  }

  /**
   * Cancelling the non-cancelable error dialog is the only way out, and it closes the whole
   * registration activity.
   */
  private void onCancelDialog(DialogInterface dialogInterface, int which) {
    getActivity().finish();
  }

  /**
   * Rebuilds the screen from the form. Lists already cached there are shown without a request, and
   * only a missing city list triggers a network load. Taxis are requested only after a city is
   * picked.
   */
  private void loadFormData() {
    Logger.log("Load data");
    // Runs first and synchronously, so its prompt text is set before the saved messenger choice
    // below overwrites it.
    loader.loadMessengers();
    if (form.getCities() != null) {
      showCityPicker(form.getCities());
      // Needed because showCityPicker only wires the dialog and never sets the label text.
      cityTextView.setText(form.getCity());
    } else {
      loader.loadCities();
    }
    if (form.getTaxies() != null) {
      showTaxiPicker(form.getTaxies());
      taxiTextView.setText(form.getTaxi());
    }
    if (form.getPaymentMethods() != null) {
      showPaymentMethods(form.getPaymentMethods());
      // Overwrites the prompt or auto-selected text that showPaymentMethods has just written with
      // the saved choice.
      paymentTextView.setText(form.getPaymentMethod());
    }
    if (form.isCallsignFlow()) {
      callsignEditText.setText(form.getCallsign());
    }
    if (form.getMessenger() != null && !form.getMessenger().isEmpty()) {
      messengerTextView.setText(form.getMessenger());
    }
  }

  /**
   * Builds a themed dialog builder once. Each tap on the label opens a new dialog from it, and the
   * list is captured so indexes match the items shown.
   */
  private void showCityPicker(final ArrayList<String> cities) {
    AlertDialog.Builder dialogBuilder;
    if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
    } else {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
    }
    dialogBuilder.setItems(Utils.toStringArray(cities), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        // The chosen index and name are stored together, so both refer to the same list entry.
        form.setCityPosition(which);
        form.setCity(cities.get(which));
        Logger.log("load taxies");
        // A new city starts a taxi request, and showTaxies later replaces the taxi list and resets
        // its label.
        loader.loadTaxies(form.getCity());
        cityTextView.setText(form.getCity());
      }
    });
    cityTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogBuilder.show();
      }
    });
  }

  /**
   * Works like showCityPicker for taxis, and also makes the taxi label visible once a list exists.
   */
  private void showTaxiPicker(final ArrayList<String> taxies) {
    AlertDialog.Builder dialogBuilder;
    if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
    } else {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
    }
    dialogBuilder.setItems(Utils.toStringArray(taxies), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        form.setTaxiPosition(which);
        form.setTaxi(taxies.get(which));
        taxiTextView.setText(form.getTaxi());
      }
    });
    taxiTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogBuilder.show();
      }
    });
    taxiTextView.setVisibility(View.VISIBLE);
  }

  private void logFormData() {
    Logger.log(form.getCity());
    Logger.log(form.getTaxi());
    Logger.log(form.getMessenger());
    Logger.log(form.getPaymentMethod());
    Logger.log(String.valueOf(form.isCarInfoFlow()));
  }

  /**
   * Shows the dialog only when it exists, is not already open and the activity is not finishing.
   * This avoids opening a window for an activity that is going away.
   */
  @Override
  public void showProgress() {
    if (dialog != null && !dialog.isShowing()
            && !getActivity().isFinishing()) {
      dialog.show();
    }
  }

  /**
   * The dialog cannot be dismissed by back or outside taps. The user must retry with the given
   * code or cancel, which finishes the activity.
   */
  @Override
  public void showConnectionError(int currentConnectionError) {
    AlertDialog.Builder dialogBuilder;
    if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
    } else {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
    }
    dialogBuilder.setTitle(R.string.connection_error_dialog_title);
    dialogBuilder.setCancelable(false);
    dialogBuilder.setPositiveButton(R.string.reply_tile, (dialog, i) ->
            RegistrationFragment.this.onConnectionErrorChoice(currentConnectionError, dialog, i));

    dialogBuilder.setNegativeButton(R.string.cancel_title, (dialog, i) ->
            RegistrationFragment.this.onCancelDialog(dialog, i));
    dialogBuilder.show();
  }

  @Override
  public void hideProgress() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public void showCities(ArrayList<String> cities) {
    cityTextView.setText(R.string.city_spinner_title);
    // Cached in the form so loadFormData can rebuild the picker after the view is recreated.
    form.setCities(cities);
    showCityPicker(cities);
  }

  @Override
  public void showMessengers(final ArrayList<String> messengers) {
    messengerTextView.setText(R.string.messenger_spinner_title);
    AlertDialog.Builder dialogBuilder;
    if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
    } else {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
    }
    dialogBuilder.setItems(Utils.toStringArray(messengers), new DialogInterface
            .OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        // Only the name is stored; unlike city and taxi, no position is kept.
        form.setMessenger(messengers.get(which));
        messengerTextView.setText(form.getMessenger());
      }
    });
    messengerTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogBuilder.show();
      }
    });
  }

  @Override
  public void showTaxies(ArrayList<String> taxies) {
    // Cached first, and the label is reset to the prompt because the list has just been replaced.
    form.setTaxies(taxies);
    taxiTextView.setText(R.string.taxi_spinner_title);
    showTaxiPicker(taxies);
  }

  /**
   * With exactly one method it is selected and the label disabled. For example, a list of ["Cash"]
   * stores position 0, shows "Cash" and ignores taps. Any other size, including an empty list,
   * leaves the label enabled with the prompt title.
   */
  @Override
  public void showPaymentMethods(final ArrayList<String> paymentMethods) {
    form.setPaymentMethods(paymentMethods);
    if (paymentMethods.size() == 1) {
      form.setPaymentPosition(0);
      form.setPaymentMethod(paymentMethods.get(0));
      paymentTextView.setText(form.getPaymentMethod());
      paymentTextView.setEnabled(false);
    } else {
      paymentTextView.setText(getString(R.string.paymant_spinner_title));
      paymentTextView.setEnabled(true);
    }
    AlertDialog.Builder dialogBuilder;
    if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
    } else {
      dialogBuilder = new MaterialAlertDialogBuilder(getActivity(),
              R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
    }
    dialogBuilder.setItems(Utils.toStringArray(paymentMethods), new DialogInterface
            .OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        form.setPaymentPosition(which);
        form.setPaymentMethod(paymentMethods.get(which));
        paymentTextView.setText(form.getPaymentMethod());
      }
    });
    paymentTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogBuilder.show();
      }
    });
    // Payment is not part of the callsign flow, so the label stays hidden there even after a list
    // arrives.
    paymentTextView.setVisibility(form.isCallsignFlow() ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onClick(View view) {
    // Only the next button is handled. The form's own checks decide whether the current flow is
    // complete, and the analytics flag records which flow was validated.
    switch (view.getId()) {

      case R.id.nextButton:
        if (form.isCallsignFlow()) {
          if (form.isCallsignFilled()) {
            CityTaxiEvents.logValidTrueCityTaxi(true);
            openCarImages();
          } else {
            CityTaxiEvents.logValidFalseCityTaxi(true);
            Toast.makeText(getActivity(), R.string.error_empty_fields, Toast.LENGTH_SHORT).show();
          }
        } else {
          // Logged before validation so the selected values appear in the log even when the step
          // fails.
          logFormData();
          if (form.isCarInfoFlow()) {
            CityTaxiEvents.logValidTrueCityTaxi(false);
            openCarInfo();
          } else {
            CityTaxiEvents.logValidFalseCityTaxi(false);
            Toast.makeText(getActivity(), R.string.error_empty_fields, Toast.LENGTH_SHORT).show();
          }
        }
        break;
    }
  }

  //-- TextWatchers block
  private TextWatcher callsignWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // Stores the callsign only when its trimmed length is at least 3, and stores it as typed,
      // without trimming. For example, "  ab " trims to length 2, stores "" and shows the error; "
      // abc" is stored with its leading space.
      String callsign = editable.toString();
      if (callsign.trim().length() < 3) {
        form.setCallsign("");
        callsignLayout.setError(getString(R.string.error_callsign));
      } else {
        form.setCallsign(callsign);
        callsignLayout.setError("");
      }
    }
  };

  //-- Lifecycle block
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                       Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // setForm is preferred. When it was not called, as when the system recreates the fragment, the
    // activity's record is used instead.
    if (form == null) form = ((RegistrationActivity) getActivity()).getForm();
    View fragmentView = inflater.inflate(R.layout.fragment_select_city_and_taxi,
              container, false);
    // Attached before loadFormData, which can start a city request whose callbacks use this view.
    loader.attachView(this);
    settings.getThemeId();
    paymentTextView = fragmentView.findViewById(R.id.payment_text_view);
    messengerTextView = fragmentView.findViewById(R.id.messenger_text_view);
    callsignLayout = fragmentView.findViewById(R.id.callsignTextInputLayout);
    callsignEditText = fragmentView.findViewById(R.id.callsignEditText);
    taxiTextView = fragmentView.findViewById(R.id.taxi_text_view);
    cityTextView = fragmentView.findViewById(R.id.city_text_view);
    taxiTextView = fragmentView.findViewById(R.id.taxi_text_view);
    paymentTextView = fragmentView.findViewById(R.id.payment_text_view);
    messengerTextView = fragmentView.findViewById(R.id.messenger_text_view);
    nextButton = fragmentView.findViewById(R.id.nextButton);
    // The dialog must exist before loadFormData; otherwise the first city request would run
    // without a visible progress indicator.
    ProgressDialogBuilder builder = new ProgressDialogBuilder(getActivity());
    builder.setMessage(getString(R.string.obtaining_data));

    dialog = builder.create();
    // The callsign flow shows only city, taxi and the callsign field, and hides payment and
    // messenger.
    if (form.isCallsignFlow()) {
      ((RegistrationActivity) getActivity()).setScreenTitle(R.string.to_city_title);
      paymentTextView.setVisibility(View.GONE);
      messengerTextView.setVisibility(View.GONE);
      callsignLayout.setVisibility(View.VISIBLE);
    } else {
      ((RegistrationActivity) getActivity()).setScreenTitle(R.string.paymanets_city_title);
    }
    // Runs after every view is found, because it sets text and click listeners on them. Restoring
    // the callsign here happens before onResume adds the watcher, so it does not re-run
    // validation.
    loadFormData();
    ScreenEvents.logStartRegistrationCityScreen();
    return fragmentView;
  }

  @Override
  public void onDestroyView() {
    // Detached so that responses arriving after the view is gone are ignored by the loader's null
    // checks.
    loader.detachView();
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    // Paired with onResume. Removing the watcher and click listener here keeps each registered
    // only once across pause and resume cycles.
    super.onPause();
    nextButton.setOnClickListener(null);
    callsignEditText.removeTextChangedListener(callsignWatcher);
  }

  @Override
  public void onResume() {
    super.onResume();
    nextButton.setOnClickListener(this);
    callsignEditText.addTextChangedListener(callsignWatcher);
  }

  /**
   * Expected before the fragment is shown, because onCreateView reads the form straight away.
   */
  public void setForm(PhotoRecord form) {
    this.form = form;
  }
}
