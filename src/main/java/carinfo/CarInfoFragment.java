/*
 * Registration screen where the user picks a car and a color from lists sent by the server and
 * types a gos number and a year, all written into one shared PhotoRecord. On first display it asks
 * the presenter for cars, and the presenter then loads colors as well; results come back through
 * showCars, showColors, showProgress, hideProgress and showError. If the record already holds the
 * lists, they are reused and the earlier answers are refilled with no request. Text watchers and
 * the next-button listener are active only between onResume and onPause, and next hands the same
 * record to the documents screen.
 */
package carinfo;

import android.app.Fragment;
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

import app.core.Analytics;
import app.config.AppSettings;
import app.dialogs.ProgressDialogBuilder;
import documents.DriDocsFragment;
import presenters.CarInfoContract;
import registration.PhotoRecord;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import views.CarInfoView;

import java.util.ArrayList;
import java.util.Calendar;

public class CarInfoFragment extends Fragment implements CarInfoView, View.OnClickListener {

    private AppSettings settings = AppSettings.getInstance();

    private PhotoRecord registration;

    private TextInputLayout yearLayout, gosNumberLayout;
    private EditText yearInput, gosNumberInput;
    private TextView carTextView, colorTextView;

    /**
     * Read once when the fragment is built. The year watcher accepts years from fifty before this
     * value up to this value.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Created in the constructor. It is attached to this view only while the view exists, from
     * onCreateView to onDestroyView.
     */
    private CarInfoContract presenter;
    private AlertDialog progressDialog;

    private FrameLayout nextButton;

    public CarInfoFragment() {
        super();
        // Each fragment instance gets its own presenter, so a rebuilt fragment starts with a fresh
        // presenter that has no view attached.
        presenter = new CarInfoPresenter();
    }

    /**
     * Must be called before the view is created, because onCreateView reads registration; a
     * fragment that the system rebuilds takes the activity's record.
     */
    public void setRegistration(PhotoRecord registration) {
        this.registration = registration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast throws ClassCastException if the host is any activity other than
        // RegistrationActivity.
        if (registration == null) registration = ((RegistrationActivity) getActivity()).getForm();
        final View v = inflater.inflate(R.layout.fragment_auto_info, container, false);
        // Attached before any load is started, so the presenter callbacks have a view to call.
        presenter.attachView(this);
        ((RegistrationActivity) getActivity()).setScreenTitle(R.string.car_info_title);
        settings.getThemeId();

        carTextView = v.findViewById(R.id.car_text_view);
        colorTextView = v.findViewById(R.id.car_color_text_view);

        gosNumberLayout = v.findViewById(R.id.carGosNumberTextInputLayout);
        yearLayout = v.findViewById(R.id.carYearInputLayout);
        gosNumberInput = v.findViewById(R.id.carGosNumberEditText);
        yearInput = v.findViewById(R.id.carYearEditText);

        ProgressDialogBuilder builder = new ProgressDialogBuilder(getActivity());
        builder.setMessage(getString(R.string.obtaining_data));
        progressDialog = builder.create();

        nextButton = v.findViewById(R.id.nextButton);

        // A non-null car list means this record was filled earlier. The dialogs are rebuilt from
        // the stored lists and the fields refilled instead of asking the server again. Colors are
        // restored only if they were loaded too.
        if (registration.getCars() != null) {
            showCarDialog(registration.getCars());
            carTextView.setText(registration.getCarInfo().getCar());
            if (registration.getColors() != null) {
                showColorDialog(registration.getColors());
                colorTextView.setText(registration.getCarInfo().getColor());
            }
            // Set here, before onResume adds the watchers, so restoring the saved values does not
            // run validation or rewrite the record.
            gosNumberInput.setText(registration.getCarInfo().getGosNumber());
            yearInput.setText(registration.getCarInfo().getYear());
        } else {
            // On success the presenter also starts the color load, so this one call fills both
            // lists.
            presenter.loadCars();
        }

        Analytics.ScreenEvents.logStartRegistrationCarInfoScreen();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Detaching first means any response that arrives later is dropped by the presenter's
        // null-view check and does not touch views that are gone.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and added back in onResume, so no input is validated or stored while the
        // screen is not in front.
        nextButton.setOnClickListener(null);
        gosNumberInput.removeTextChangedListener(gosNumberWatcher);
        yearInput.removeTextChangedListener(yearWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        nextButton.setOnClickListener(this);
        gosNumberInput.addTextChangedListener(gosNumberWatcher);
        yearInput.addTextChangedListener(yearWatcher);
    }

    private TextWatcher gosNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String gosNumber = s.toString();

            // Fewer than four characters marks the field and clears the stored value, so the
            // record never keeps a short number. For example, "AB1" stores an empty string, while
            // "AB12" is stored as typed.
            if (gosNumber.length() < 4) {
                gosNumberLayout.setError(getString(R.string.error_wrong_data));
                registration.getCarInfo().setGosNumber("");
            } else {
                gosNumberLayout.setError("");
                registration.getCarInfo().setGosNumber(gosNumber);
            }
        }
    };

    private TextWatcher yearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String year = s.toString();

            // The order matters: the length test runs first, so text shorter than four characters,
            // including empty text, never reaches parseInt. With currentYear Y, the accepted range
            // is Y-50 to Y inclusive. Y+1 or Y-51 is rejected and the stored year is cleared.
            if (year.length() < 4
                || currentYear < Integer.parseInt(year)
                || currentYear - 50 > Integer.parseInt(year)
            ) {
                yearLayout.setError(getString(R.string.error_wrong_data));
                registration.getCarInfo().setYear("");
            } else {
                registration.getCarInfo().setYear(year);
                yearLayout.setError("");
            }
        }
    };

    @Override
    public void showProgress() {
        // Skips a dialog that is already showing, and does not open a window for an activity that
        // is finishing.
        if (  progressDialog != null
            && !progressDialog.isShowing()
            && !getActivity().isFinishing()
        ) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showColors(final ArrayList<String> colors) {
        // Puts the prompt back on the label because a new list means no color is chosen yet. The
        // list is kept in the record so that onCreateView can rebuild the dialog later.
        colorTextView.setText(getString(R.string.car_select_color_title));
        registration.setColors(colors);
        showColorDialog(colors);
    }

    @Override
    public void showCars(final ArrayList<String> cars) {
        carTextView.setText(getString(R.string.car_selecr_car_title));
        // Storing the list here makes getCars non-null, and that is the test onCreateView uses to
        // skip reloading.
        registration.setCars(cars);
        showCarDialog(cars);
    }

    private void showCarDialog(final ArrayList<String> cars) {
        AlertDialog.Builder builder;

        // Picks the light or dark rounded dialog style to match the theme id stored in settings.
        if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(
                getActivity(),
                R.style.MyRounded_MaterialComponents_MaterialAlertDialog
            );
        } else {
            builder = new MaterialAlertDialogBuilder(
                getActivity(),
                R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark
            );
        }

        // The chosen index picks from the same list the items were made from, so the saved name
        // and the saved position refer to the same entry.
        builder.setItems(Utils.toStringArray(cars), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registration.getCarInfo().setCar(cars.get(which));
                registration.setCarPosition(which);
                carTextView.setText(cars.get(which));
            }
        });
        // Only the builder is kept, and each tap on the label shows a new dialog from it. A later
        // call replaces this listener with one for the newer list.
        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.show();
            }
        });
    }

    private void showColorDialog(final ArrayList<String> colors) {
        AlertDialog.Builder builder;

        if (AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(
                getActivity(),
                R.style.MyRounded_MaterialComponents_MaterialAlertDialog
            );
        } else {
            builder = new MaterialAlertDialogBuilder(
                getActivity(),
                R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark
            );
        }

        builder.setItems(Utils.toStringArray(colors), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same pattern as the car dialog: it saves the chosen color and its index and
                // shows the color on the label.
                registration.getCarInfo().setColor(colors.get(which));
                registration.setColorPosition(which);
                colorTextView.setText(colors.get(which));
            }
        });
        colorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the next button is routed here. If the record fails isValid, a short toast appears
        // and the screen stays open.
        if (v.getId() == R.id.nextButton) {
            if (registration.isValid()) {
                openDriDocs();
            } else {
                Toast.makeText(
                    getActivity(),
                    R.string.error_empty_fields,
                    Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    private void openDriDocs() {
        DriDocsFragment driDocsFragment = new DriDocsFragment();
        driDocsFragment.setRegistration(registration);
        // Passes the same record object, so the next screen keeps adding to it. The back-stack
        // entry lets Back return here, and commitAllowingStateLoss lets the switch go through even
        // after the activity state has been saved.
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.container, driDocsFragment)
            .addToBackStack("dri_docs_fragment")
            .commitAllowingStateLoss();
    }

    @Override
    public void showError(final int type) {
        AlertDialog.Builder builder;

        if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
            builder = new MaterialAlertDialogBuilder(
                getActivity(),
                R.style.MyRounded_MaterialComponents_MaterialAlertDialog
            );
        } else {
            builder = new MaterialAlertDialogBuilder(
                getActivity(),
                R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark
            );
        }
        builder.setMessage(R.string.connection_error_dialog_title);
        // Because the dialog cannot be cancelled, the user must choose between retry and closing
        // the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.reply_tile, (dialog, whichButton) -> CarInfoFragment.this.onReplyClicked(type, dialog, whichButton));
        builder.setNegativeButton(R.string.cancel_title, (dialog, whichButton) -> CarInfoFragment.this.onCancelClicked(dialog, whichButton));
        builder.show();
    }

    private void onReplyClicked(final int type, DialogInterface dialog, final int whichButton) {
        // The presenter sends 0 after a failed car load and 1 after a failed color load. Any other
        // code closes the activity.
        switch(type) {
            case 0:
                presenter.loadCars();
                break;
            case 1:
                presenter.loadColors();
                break;
            default:
                getActivity().finish();
                break;
        }
    }

    private void onCancelClicked(final DialogInterface dialog, final int whichButton) {
        // Declining a retry ends the whole registration activity, not just this screen.
        getActivity().finish();
    }
}
