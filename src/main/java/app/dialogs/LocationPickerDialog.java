/*
 * Lets the user replace an address passed in the arguments, either by typing a query, by opening a
 * map screen, or through the GPS button. Typing restarts a 1.2-second timer, and when it fires a
 * geocode request runs. Its results refill the addresses list that backs the adapter. Tapping a
 * result copies it into the passed-in Address, adds that Address to the history unless this is the
 * final-address case, and closes the dialog.
 */
package app.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.SelectLocationActivity;
import com.pk.taxoid.activities.SelectLocationActivity2;
import com.pk.taxoid.libs.Utils;

import java.util.ArrayList;

import app.location.Address;
import app.location.AddressHistory;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.config.AppSettings;
import app.network.GeocodeRequest;
import app.ui.adapters.SimpleItemAdapter;

public final class LocationPickerDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, GeocodeRequest.ResultCallback, TextWatcher {

    private Address initialAddress;

    private SimpleItemAdapter adapter;

    private EditText addressEdit;

    private GeocodeRequest searchTask;

    private AddressHistory addressHistory = AddressHistory.getInstance();

    /**
     * Shared with the adapter: onResults changes its contents in place and then notifies the
     * adapter, so the list object must not be replaced.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    private AppSettings settings = AppSettings.getInstance();

    private boolean isFinalAddress = false;

    /**
     * Passed on only to the second map screen. It is read from the arguments, defaulting to 1,
     * when the dialog is in final-address mode.
     */
    private int finalAddressId = 0;

    Runnable pendingSearch;
    final Handler handler = new Handler();

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke cancels the waiting search, so only a pause after the last change lets
        // one run.
        handler.removeCallbacks(pendingSearch);
    }

    private void runSearch() {
        startSearch();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Needs more than three characters: "Main" schedules a search 1200 ms later, while "Mai"
        // schedules nothing.
        if (addressEdit.getText().toString().length() > 3) {
            pendingSearch = () -> runSearch();
            handler.postDelayed(pendingSearch, 1200);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // Request code 1 is the only one handled. Once permission is granted, the flag is
                // stored in settings and the GPS step continues as if its button had been pressed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    settings.setPermissionNavigation(true);

                    handleGpsButton();

                } else {
                    Toast.makeText(getActivity(), "Дайте приложению разрешение ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static void onOpenSettingsClicked(DialogInterface dialog, int id) {
        Utils.openLocationSettings();
    }

    private void startSearch() {
        // Any earlier request is interrupted first, so results from a superseded query have less
        // chance of overwriting newer ones.
        if (searchTask != null) {
            searchTask.interrupt();
        }

        // The query is paired with the route-start setting, and this dialog receives the results
        // through onResults.
        searchTask = new GeocodeRequest(addressEdit.getText().toString(), settings.getRouteFrom(), this);
        searchTask.start();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus searches at once, without waiting for the typing delay.
        if (hasFocus && view.isShown()) {
            startSearch();
        }
    }

    protected void openMapSelection() {
        Intent mapIntent;

        // A map setting of 0 picks the second map screen, which also gets the final-address id.
        // Any other value picks the first screen, which gets only the final-address flag. In both
        // cases the Address object is handed over through a static setter, not through the intent.
        if (settings.getMapSelected() == 0) {
            SelectLocationActivity2.setSavedLocation(initialAddress);

            mapIntent = new Intent(getActivity(), SelectLocationActivity2.class);
            mapIntent.putExtra("is_final_address", isFinalAddress);
            mapIntent.putExtra("final_address_id", finalAddressId);
        } else {
            SelectLocationActivity.setSelectedAddress(initialAddress);
            mapIntent = new Intent(getActivity(), SelectLocationActivity.class);
            mapIntent.putExtra("is_final_address", isFinalAddress);
        }

        startActivity(mapIntent);
        this.dismiss();
    }

    private void handleGpsButton() {
        // Whether or not location is on, this dialog closes. When location is off, a
        // non-cancelable prompt built on the activity stays up to offer the location settings.
        if (!Utils.isLocationEnabled()) {
            AlertDialog.Builder builder;
            if (settings.getThemeId() == R.style.Taxoid_Theme_Light) {
                builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
            } else {
                builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
            }

            builder.setMessage(R.string.gps_disabled_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.open_settings, (dialog, id) -> onOpenSettingsClicked(dialog, id));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            this.dismiss();
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_button:
                openMapSelection();
                break;

            case R.id.gps_button:
                handleGpsButton();
                break;

            case R.id.address_edit_text:
                startSearch();
                break;
        }

    }

    @Override
    public void onResults(ArrayList<Address> address) {
        addresses.clear();
        addresses.addAll(address);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.location_opt_dlg, null);

        // The window is made transparent so only the inflated layout's own background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button map = view.findViewById(R.id.map_button);

        map.setOnClickListener(this);

        // The arguments must be present, and "location" must hold an Address. In final-address
        // mode the GPS row is hidden and the GPS button gets no listener.
        if (getArguments().getBoolean("is_final_address")) {
            isFinalAddress = true;
            finalAddressId = getArguments().getInt("final_address_id", 1);
            view.findViewById(R.id.gps_linear_layout).setVisibility(View.GONE);
        } else {
            Button gps = view.findViewById(R.id.gps_button);
            gps.setOnClickListener(this);
        }

        adapter = new SimpleItemAdapter(getActivity(), inflater, addresses);

        ListView listView = view.findViewById(R.id.address_list_view);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        initialAddress = (Address) getArguments().get("location");

        addressEdit = view.findViewById(R.id.address_edit_text);

        // The text is set before the text listener is attached, so pre-filling the edit does not
        // schedule a search.
        addressEdit.setText(initialAddress.getAddress());
        addressEdit.setOnClickListener(this);
        addressEdit.setOnFocusChangeListener(this);
        addressEdit.addTextChangedListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A search still waiting for the edit to settle is dropped with the dialog.
        handler.removeCallbacks(pendingSearch);
        if (searchTask != null) {
            searchTask.interrupt();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = adapter.getItem(position);
        // Writes into the same Address object that came in the arguments, so the caller sees the
        // choice through that object.
        initialAddress.select(address);
        if (!isFinalAddress) {
            addressHistory.addAddress(initialAddress);
        }
        this.dismiss();
    }

}
