/*
 * Runs the driver's order screen as a passive view for OrderPresenter. onCreateView binds the
 * views and click handlers and attaches the presenter. onViewCreated then hands the presenter the
 * order from the arguments and asks it to fill each section, and the presenter calls the public
 * setters to show, hide, recolour and move views. A single accept button steps through assign, on
 * place, on the way and end order as its text, tint and listener are replaced. When the map is
 * ready and enabled, markers are drawn from the values stored by bindOrder, a route is requested
 * through RouteRepository, and the returned points become a green polyline the camera is fitted
 * to.
 */
package app.order.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.MainActivity2;
import com.pk.taxoid.activities.NavigationActivity;
import com.pk.taxoid.activities.NavigationActivity2;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.retrofit.VisicomRoute;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Order;
import com.pk.taxoid.widget.Button;

import app.core.Analytics;
import app.config.AppSettings;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.dialogs.ProgressDialogBuilder;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import logging.Logger;

import routing.RouteRepository;

import java.util.List;

/**
 * Order screen, the view of OrderPresenter. It forwards button and map clicks to
 * the presenter, shows the order details it is given and draws the route points and polyline on
 * the map. Most callbacks write straight to views, so they assume the views have already been
 * bound in onCreateView.
 */
public final class OrderFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Cancel and phone-call share a slot: setCancelVisibility and setPhoneButtonVisibility both
     * keep the phone-call button hidden while cancel is visible.
     */
    private Button cancelButton;
    private Button phoneCallButton;
    private Button redialButton;
    private LinearLayout addressesLayout;
    /**
     * Created in onCreateView and replaced by showProcessMessage. showProgress, resetView and the
     * fast-accept path in onViewCreated all act on whichever instance is current, so none of them
     * may run before onCreateView.
     */
    private AlertDialog processDialog;
    private TextView fromClientTextView;
    private TextView compensationTextView;
    private TextView timeOfAcceptedText;
    private TextView timeOfPointAText;
    private TextView timeOfDialText;
    private TextView distanceStartPointText;
    private TextView distanceOrderText;
    private TextView areaText;
    private TextView orderPriceText;
    private TextView noteText;
    private TextView addOptionsText;
    private TextView previousText;
    private TextView remainingTimeText;
    private TextView warningLateText;
    private TextView interCityText;
    private TextView stayTimeText;
    private TextView helpTextView;
    /**
     * Moved within its column by setRoutButtonPosition, and kept GONE while goToOrderButton is
     * visible (setBeepVisibility, setRouteVisibility).
     */
    private Button navigateToClientButton;
    private Button navigateByOrderButton;
    private Button goToOrderButton;
    /**
     * One button serves every order step: showInitialState, showPointAState and showEndOrderButton
     * swap its text, tint and listener instead of using separate buttons.
     */
    private Button acceptButton;
    private TextView phoneText;
    /**
     * Opens the route status when clicked; setNavigationEnabled only toggles whether it can be
     * clicked.
     */
    private TextView mapButtonBot;
    private FrameLayout timerContainer;
    private CardView mapContainer;
    private SupportMapFragment mapFragment;
    /**
     * Set only in onMapReady, and only when the map is enabled in settings. drawPointMarkers,
     * drawRoutePolyline and zoomToRoute dereference it, and they are reached only from onMapReady
     * or from the route callback that it starts.
     */
    private GoogleMap mGoogleMap;
    /**
     * Read once in onMapReady, so setMapStyleDisabled only has an effect if it is called before
     * the map finishes loading.
     */
    private boolean mapStyleDisabled = false;
    /**
     * Written by leaveOrderScreen and checked first thing in onResume.
     */
    private boolean leaveFailed;
    /**
     * Both are filled by drawPointMarkers from the way points. startPointWayPoints keeps entries
     * as "lat,lng", while wayPointsParam swaps each entry to "lng,lat" for the route request. Both
     * stay empty until markers have been drawn.
     */
    private String startPointWayPoints = "";
    private String wayPointsParam = "";
    private Order order;
    /**
     * A value of 0 counts as absent: drawPointMarkers skips a start or finish marker when either
     * of its coordinates is 0. These stay 0 until bindOrder copies the order's values.
     */
    private Double startLatitude = 0D;
    private Double startLongitude = 0D;
    private Double finishLatitude = 0D;
    private Double finishLongitude = 0D;
    /**
     * The order's raw way-point list of "|"-separated "lat,lng" entries. An empty string means no
     * intermediate markers are drawn.
     */
    private String wayPointsString = "";
    private RouteRepository routeRepository = RouteRepository.getInstance();

    private AppSettings appSettings = AppSettings.getInstance();
    private Menu optionsMenu;
    /**
     * Created with the fragment object, so one presenter outlives each view: attachView in
     * onCreateView and detachView in onDestroyView bracket every view lifetime.
     */
    private OrderPresenter presenter = new OrderPresenter();

    public void setAcceptButtonPosition(int acceptButtonPosition) {
        // The bar with the time left and the step button stands above the order (0) or below it.
        View bar = (View) timerContainer.getParent();
        // The bar is removed before it is re-added, and getChildCount is read after the removal.
        // Any value other than 0 therefore puts the bar last, and repeating a call with the same
        // value leaves the order unchanged. timerContainer must already be bound.
        ViewGroup screen = (ViewGroup) bar.getParent();
        screen.removeView(bar);
        screen.addView(bar, acceptButtonPosition == 0 ? 0 : screen.getChildCount());
    }

    public void setLateColor(int color) {
        warningLateText.setTextColor(color);
    }

    public void setStayTimeVisibility(int visibility) {
        stayTimeText.setVisibility(visibility);
    }

    public void setStartAddressVisibility(int visibility) {
        // The start address is the first address row (setStartAddress); before it there is none.
        if (addressesLayout.getChildCount() > 0) {
            addressesLayout.getChildAt(0).setVisibility(visibility);
        }
    }

    public void setRouteOrigin(String origin) {
        // Nothing on this screen starts at the driver: the map's route starts at the pickup, and
        // the presenter reads the origin itself for the Google Maps route.
    }

    public void setInterCityRoute(String route) {
        interCityText.setText(Utils.formatHtmlMessage(getString(R.string.inter_city), route));
    }

    public void setRoutButtonPosition(int position) {
        // The navigator button stands first on the screen (0), under the map (1) or last (2).
        ViewGroup column = (ViewGroup) navigateToClientButton.getParent();
        column.removeView(navigateToClientButton);
        // Indices are taken after the button has been removed, so for 1 the button lands one past
        // the map container's current place. If mapContainer is not a child of the same column,
        // indexOfChild returns -1 and the button goes first. Values other than 0 and 1 put it
        // last.
        column.addView(navigateToClientButton, position == 0 ? 0 : position == 1 ? column.indexOfChild(mapContainer) + 1 : column.getChildCount());
    }

    public void setFinishAddressVisibility(int visibility) {
        // The rows that showAddressPoints adds after the start address.
        for (int i = 1; i < addressesLayout.getChildCount(); i++) {
            addressesLayout.getChildAt(i).setVisibility(visibility);
        }
    }

    public void setDestinationVisibility(int visibility) {
        navigateByOrderButton.setVisibility(visibility);
    }

    public void setInterCityVisibility(int visibility) {
        interCityText.setVisibility(visibility);
    }

    public void setNavigationEnabled(boolean enabled) {
        mapButtonBot.setEnabled(enabled);
    }

    public void setMapContainerVisible(boolean visible) {
        mapContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRouteButtonVisibility(int visibility) {
        setRouteVisibility(visibility);
    }

    public void showProcessMessage(int resId) {
        // The process dialog is built again with this text for showProgress to show.
        processDialog.dismiss();
        processDialog = new ProgressDialogBuilder(getActivity()).setMessage(getString(resId)).create();
    }

    public void setPriceTextSize(int textSize) {
        orderPriceText.setTextSize(textSize);
    }

    public void setMapStyleDisabled(boolean disabled) {
        mapStyleDisabled = disabled;
    }

    public void updateActivityHeader(String headerString) {
        ((MainActivity2) getActivity()).updateHeader(true, headerString);
    }

    public void setDistance(String startPointDistance, String distance) {
        // Each distance is cut to one digit after its first dot. For example, "12.345" has the dot
        // at 2, so substring(0, 4) gives "12.3", and the label ends with the km unit.
        distanceStartPointText.setText(getString(R.string.distance_start_point, startPointDistance.substring(0, startPointDistance.indexOf(".") + 2) + " " + getString(R.string.km)));
        // The order distance replaces the old text only when it parses above zero, so a zero
        // distance leaves the previous text. A non-numeric string throws NumberFormatException.
        if (Double.parseDouble(distance) > 0) {
            distanceOrderText.setText(getString(R.string.distance_order, distance.substring(0, distance.indexOf(".") + 2) + " " + getString(R.string.km)));
        }
    }

    public void setLateVisibility(int visibility) {
        warningLateText.setVisibility(visibility);
    }

    public boolean isAttached() {
        // True only while getActivity() returns a non-null value.
        return getActivity() != null;
    }

    /**
     * Markers and the route are built from these fields only once, in onMapReady, so values bound
     * after the map is ready do not reach the map. showStayTime also reads the stored order.
     */
    public void bindOrder(Order order) {
        this.order = order;
        this.startLatitude = order.getLatitude();
        this.startLongitude = order.getLongitude();
        String startPointCoordinats = startLatitude + "," + startLongitude;
        this.finishLatitude = order.getFinishLatitude();
        this.finishLongitude = order.getFinishLongitude();
        this.wayPointsString = order.getWayPoints();
        String finishPointCoordinats = finishLatitude + "," + finishLongitude;
    }

    public void setPhoneVisibility(int visibility) {
        phoneText.setVisibility(visibility);

    }

    public void setAreaVisibility(int visibility) {
        areaText.setVisibility(visibility);
    }

    public void setPreviousTimeVisibility(int visibility) {
        previousText.setVisibility(visibility);
    }

    public void leaveOrderScreen() {
        Log.i("TESt", "test");
        try {
            // A failure here sets leaveFailed, and the next onResume call retries instead of running
            // its usual work; a retry that gets through clears it.
            requireFragmentManager().popBackStack();
            leaveFailed = false;
        } catch (Exception e) {
            leaveFailed = true;
        }
    }

    public void refreshUi() {
        try {
            // Posts the presenter refresh to the UI thread. A NullPointerException, such as when
            // getActivity() is null, is logged and the refresh is skipped.
            getActivity().runOnUiThread(this::requestStateRefresh);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public void setTimeColor(@ColorInt int color) {
        remainingTimeText.setTextColor(color);
    }

    /**
     * The phone-call button gets the opposite state, but only VISIBLE counts as shown: VISIBLE
     * hides it (GONE), while INVISIBLE or GONE both make it visible.
     */
    public void setCancelVisibility(int visibility) {
        phoneCallButton.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(visibility);
    }

    public void setOptionsVisibility(int visibility) {
        addOptionsText.setVisibility(visibility);
    }

    public void setControlsEnabled(boolean enabled) {
        acceptButton.setEnabled(enabled);
    }

    public void setPhoneButtonVisibility(int visibility) {
        // Guards against calls that arrive before onCreateView has bound the buttons. While cancel is
        // visible, the phone-call button stays hidden whatever visibility is requested.
        if (phoneCallButton != null) {
            if (cancelButton.getVisibility() == View.VISIBLE) {
                phoneCallButton.setVisibility(View.GONE);
            } else {
                phoneCallButton.setVisibility(visibility);
            }
        }
    }

    public void setOptionsText(String options) {
        addOptionsText.setText(getString(R.string.add_options, options));
        addOptionsText.setVisibility(View.VISIBLE);
    }

    public void setAreaText(String text) {
        areaText.setText(Utils.formatHtmlMessage(getString(R.string.area), text));
    }

    public void setCoordsVisibility(int visibility) {
        distanceStartPointText.setVisibility(visibility);
        distanceOrderText.setVisibility(visibility);
    }

    public void setPriceVisibility(int visibility) {
        orderPriceText.setVisibility(visibility);
    }

    public void setNoteVisibility(int visibility) {
        noteText.setVisibility(visibility);
    }

    public void setBeepVisibility(int visibility) {
        // Same pattern as setCancelVisibility: goToOrderButton takes the given visibility, and the
        // navigator button becomes GONE for VISIBLE and VISIBLE otherwise. This overrides whatever
        // setRouteVisibility set before.
        navigateToClientButton.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        goToOrderButton.setVisibility(visibility);
    }

    @SuppressLint("SetTextI18n")
    public void setPhoneNumber(String number) {
        phoneText.setText(Utils.formatHtmlMessage(getString(R.string.phone_number), number));
    }

    /**
     * Clears addressesLayout before adding its row at index 0, so rows added by an earlier
     * showAddressPoints call are dropped. The start address therefore has to be set before the
     * other addresses. The icon gap is 10 dp converted to pixels, while the vertical padding of 6
     * is in raw pixels.
     */
    public void setStartAddress(String startAddress) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        addressesLayout.removeAllViews();
        TextView startPointTextView = new TextView(getActivity());
        startPointTextView.setText(startAddress.trim());
        startPointTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_start_point, 0, 0, 0);
        startPointTextView.setCompoundDrawablePadding(padding);
        startPointTextView.setGravity(Gravity.CENTER_VERTICAL);
        startPointTextView.setTextSize(appSettings.getOrderTextSize());
        startPointTextView.setPadding(0, 6, 0, 6);
        addressesLayout.addView(startPointTextView, 0);
    }

    @SuppressLint("SetTextI18n")
    public void showAddressPoints(String addressesString) {
        // Splits on ";" and adds a divider image followed by a text row for each entry except the
        // last. For "A; B; C" there are three entries: A gets the intermediate icon, B (pos 2 ==
        // count - 1) gets the finish icon, and C is not added. A single entry adds nothing. Rows
        // are appended after existing ones, never replacing them.
        String[] addresses = addressesString.split(";");
        int addressesCount = addresses.length;
        int pos = 0;
        // 10 dp for the icon gap and 5 dp for the divider's start margin, converted to pixels for
        // the current display.
        int paddingInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        int iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
        for (String address : addresses) {
            pos++;
            if (pos < addressesCount) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.gravity = Gravity.START;
                layoutParams.setMarginStart(iconPadding);

                ImageView imageViewDivider = new ImageView(getActivity());
                imageViewDivider.setImageResource(R.drawable.ic_point_divider);
                imageViewDivider.setLayoutParams(layoutParams);
                addressesLayout.addView(imageViewDivider);

                TextView addressTextView = new TextView(getActivity());
                addressTextView.setText(address.trim());
                addressTextView.setCompoundDrawablePadding(paddingInDp);
                addressTextView.setTextSize(appSettings.getOrderTextSize());
                addressTextView.setPadding(0, 6, 0, 6);
                addressTextView.setGravity(Gravity.CENTER_VERTICAL);
                if (pos == addressesCount - 1) {
                    addressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_finish_point, 0, 0, 0);
                } else {
                    addressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_intermediate_point, 0, 0, 0);
                }
                addressesLayout.addView(addressTextView);
            }
        }
    }

    public void setAlpha(float alpha) {
        acceptButton.setAlpha(alpha);
    }

    /**
     * Unlike the other two step states, this enables the button at once and leaves its alpha
     * unchanged. A 0.7 alpha left by an earlier state stays until setAlpha is called.
     */
    public void showEndOrderButton() {
        acceptButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.order_green_color_strong));
        acceptButton.setText(R.string.end_order_title);
        acceptButton.setOnClickListener(this::onEndOrderClicked);
        acceptButton.setEnabled(true);
    }

    /**
     * Hides the arrival timer and the pre-trip buttons. It then turns the accept button into "on
     * the way", disabled and dimmed to 0.7 alpha, until setControlsEnabled and setAlpha
     * change it.
     */
    public void showPointAState() {
        if (warningLateText.getVisibility() == View.VISIBLE) {
            warningLateText.setVisibility(View.GONE);
        }
        remainingTimeText.setVisibility(View.GONE);
        timerContainer.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        redialButton.setVisibility(View.GONE);
        goToOrderButton.setVisibility(View.GONE);
        navigateByOrderButton.setVisibility(View.VISIBLE);
        acceptButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.new_yellow));
        acceptButton.setText(R.string.on_the_way);
        acceptButton.setOnClickListener(this::onOnTheWayClicked);
        acceptButton.setEnabled(false);
        acceptButton.setAlpha(0.7F);
    }

    /**
     * Restores the timer views that showPointAState hid, but does not bring back cancel, redial or
     * go-to-order. It leaves the on-place step disabled at 0.7 alpha until setControlsEnabled and
     * setAlpha are called.
     */
    public void showInitialState() {
        remainingTimeText.setVisibility(View.VISIBLE);
        timerContainer.setVisibility(View.VISIBLE);
        acceptButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.order_green_color_strong));
        acceptButton.setText(R.string.on_place);
        acceptButton.setOnClickListener(this::onOnPlaceClicked);
        acceptButton.setEnabled(false);
        acceptButton.setAlpha(0.7F);
    }

    @SuppressLint("SetTextI18n")
    public void setArrivalTime(Long orderExecutionTime) {
        timeOfPointAText.setText(Utils.formatHtmlMessage(getString(R.string.time_of_point_a), Utils.formatDate("HH:mm:ss", orderExecutionTime)));
    }

    @SuppressLint("SetTextI18n")
    public void setTimerValue(long timeAccepted) {
        timeOfAcceptedText.setText(Utils.formatHtmlMessage(getString(R.string.time_of_get_order), Utils.formatDate("HH:mm:ss", timeAccepted)));
    }

    @SuppressLint("SetTextI18n")
    public void setHelpTime(long dialTime) {
        timeOfDialText.setText(Utils.formatHtmlMessage(getString(R.string.time_of_dial), Utils.formatDate("HH:mm:ss", dialTime)));
    }

    @SuppressLint("SetTextI18n")
    public void setPreviousTime(Long previousTime) {
        previousText.setText(Utils.formatHtmlMessage(getString(R.string.previous), Utils.formatDate("HH:mm:ss", previousTime)));
    }

    @SuppressLint("SetTextI18n")
    public void setLateTime(long remainingTime) {
        remainingTimeText.setText(Utils.formatDate("mm:ss", remainingTime));
    }

    /**
     * Colour and size both go to previous, note, phone and area. The three time labels get only
     * the colour, and addOptionsText only the size.
     */
    public void setTextStyle(int textColor, int textSize) {
        timeOfAcceptedText.setTextColor(textColor);
        timeOfPointAText.setTextColor(textColor);
        timeOfDialText.setTextColor(textColor);
        previousText.setTextColor(textColor);
        previousText.setTextSize(textSize);
        noteText.setTextColor(textColor);
        noteText.setTextSize(textSize);
        addOptionsText.setTextSize(textSize);
        phoneText.setTextColor(textColor);
        phoneText.setTextSize(textSize);
        areaText.setTextColor(textColor);
        areaText.setTextSize(textSize);
    }

    public void setHelpVisibility(int visibility) {
        timeOfDialText.setVisibility(visibility);
    }

    public void setGoToOrderHighlighted(boolean state) {
        goToOrderButton.setBackgroundTintList(ContextCompat.getColorStateList(state ? getActivity() : getActivity(), state ? R.color.order_green_color_strong : R.color.light_gray));
    }

    public void setRedialVisibility(int visibility) {
        redialButton.setVisibility(visibility);
    }

    /**
     * The null check covers calls that arrive before onCreateView. While goToOrderButton is
     * visible, the navigator button stays GONE whatever is requested, matching setBeepVisibility.
     */
    public void setRouteVisibility(int visibility) {
        if (navigateToClientButton != null) {
            if (goToOrderButton.getVisibility() == View.VISIBLE) {
                navigateToClientButton.setVisibility(View.GONE);
            } else {
                navigateToClientButton.setVisibility(visibility);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void showPrice(Order order) {
        orderPriceText.setText(order.getPrice());
        // Because && binds tighter than ||, both extra labels are hidden when cash and account
        // money are both -1, or when the account point alone is -1. Otherwise compensation shows
        // the point value. From-client then shows cash when it is set, or else the account money
        // with a card or driver-card icon and colour.
        if (order.getmCDCash() == -1 && order.getmCDAccMoney() == -1 || order.getmCDAccPoint() == -1) {
            compensationTextView.setVisibility(View.GONE);
            fromClientTextView.setVisibility(View.GONE);
        } else {
            compensationTextView.setVisibility(View.VISIBLE);
            fromClientTextView.setVisibility(View.VISIBLE);
            compensationTextView.setText(getString(R.string.compensation_title_place_holder, order.getmCDAccPoint()));
            if (order.getmCDCash() != -1) {
                fromClientTextView.setText(getString(R.string.from_client_title_place_holder, order.getmCDCash()));
            } else {
                if (order.getmCDAccMoney() == -1) {
                    return;
                }
                // When neither payment flag is set, the from-client label is made visible, but its
                // text, icon and colour are left as they were.
                if (order.isPaymentByCard()) {
                    fromClientTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_payment_by_card, 0);
                    fromClientTextView.setTextColor(Color.parseColor("#f9b809"));
                    fromClientTextView.setText(Utils.formatHtmlMessageColored(getString(R.string.card_payment), getString(R.string.from_client_title_place_holder, order.getmCDAccMoney()), order.isPaymentByCard()));
                } else if (order.isPaymentToDriverCard()) {
                    fromClientTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_to_driver_card, 0);
                    fromClientTextView.setTextColor(Color.parseColor("#f9b809"));
                    fromClientTextView.setText(Utils.formatHtmlMessageColored(getString(R.string.to_driver_card_payment), getString(R.string.from_client_title_place_holder, order.getmCDAccMoney()), order.isPaymentToDriverCard()));
                }
            }
        }
    }

    public void resetView() {
        processDialog.dismiss();
    }

    public void showProgress() {
        processDialog.show();
    }

    public void startLocationService() {
        Application.getInstance().startLocationService();
    }

    /**
     * Both navigator screens get the order under "order" and "is_from_order" set to true; they
     * differ only in which activity is started.
     */
    public void openNavigationScreen(Order order) {
        Intent navigatorIntent = new Intent(getActivity(), NavigationActivity.class);
        navigatorIntent.putExtra("order", order);
        navigatorIntent.putExtra("is_from_order", true);
        startActivity(navigatorIntent);
    }

    public void openNavigator2Screen(Order order) {
        Intent navigatorIntent = new Intent(getActivity(), NavigationActivity2.class);
        navigatorIntent.putExtra("order", order);
        navigatorIntent.putExtra("is_from_order", true);
        startActivity(navigatorIntent);
    }

    public void dialPhone(String phoneNumber) {
        try {
            // ACTION_CALL needs CALL_PHONE. A SecurityException leads to a permission request, and
            // onRequestPermissionsResult calls presenter.showPhone again once it is granted.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException ignored) {
            // With no app able to take the call, a long toast is shown. The SecurityException
            // branch asks for CALL_PHONE, and a NullPointerException is dropped without any
            // feedback.
            Toast.makeText(getActivity(), getString(R.string.call_button_error), Toast.LENGTH_LONG).show();
        } catch (SecurityException ignored) {
            requestCallPermission();
        } catch (NullPointerException ignored) {
        }
    }

    public void finishActivity() {
        getActivity().finish();
    }

    public void showMessage(int textId) {
        Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a long toast. An empty error leaves the message alone, and any other text is appended
     * after " - ", so "timeout" gives "<message> - timeout". error must not be null, because
     * equals is called on it.
     */
    public void showErrorDialog(int textId, String error) {
        String err = !error.equals("") ? " - " + error : "";
        Toast.makeText(getActivity(), getString(textId) + err, Toast.LENGTH_LONG).show();
    }

    public void setTimeOfPointAVisibility(int visibility) {
        timeOfPointAText.setVisibility(visibility);
    }

    public void setTimerVisibility(int visibility) {
        timeOfAcceptedText.setVisibility(visibility);
    }

    public void setNote(String text) {
        noteText.setText(Utils.formatHtmlMessage(getString(R.string.note), text));
        noteText.setVisibility(View.VISIBLE);
    }

    public void showMessageDialog(SpannableString spannableString, Account account, boolean darkTheme) {
        TextView textView = new TextView(getActivity());
        // Linkify adds clickable spans for web URLs to the given SpannableString, and
        // LinkMovementMethod lets taps on those spans open the links.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        textView.setTextSize(18);
        textView.setPadding(30, 10, 10, 10);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The dark dialog style is used only when darkTheme is true.
        AlertDialog.Builder messageDialogBuilder = !darkTheme ? new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog) :
                new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        messageDialogBuilder.setTitle(R.string.message);
        // The dialog cannot be cancelled, so OK is the only way out, and OK reports the account to
        // the presenter as read.
        messageDialogBuilder.setCancelable(false);
        messageDialogBuilder.setView(textView);
        messageDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> onMessageRead(account, dialog, which));
        messageDialogBuilder.create().show();
    }

    public void setHelpEnabled(boolean visible) {
        if (visible) {
            helpTextView.setText(R.string.help);
            helpTextView.setVisibility(View.VISIBLE);
        } else {
            helpTextView.setText("");
            helpTextView.setVisibility(View.GONE);
        }
    }

    public void clearMessage() {
        // The screen keeps no message to clear: the dispatcher's message waits for the driver's
        // OK, which marks it read, and the process dialog's text is set before each showing.
    }

    /**
     * Reads the stay time from the stored order, so bindOrder must have run first; with order
     * still null, this throws NullPointerException.
     */
    public void showStayTime() {
        stayTimeText.setText(Utils.formatHtmlMessage(getString(R.string.stay_time), order.getStayTime()));
        stayTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Start and finish markers are added only when both of their coordinates are non-zero. The
     * start marker is titled with the order's start address. The finish marker uses the last ";
     * "-separated part of the finish address: "A; B; C" gives "C", and an address without that
     * separator is used whole.
     */
    private void drawPointMarkers() {
        if (startLatitude != 0 && startLongitude != 0) {
            LatLng startPoint = new LatLng(startLatitude, startLongitude);
            MarkerOptions markerOptions = createPointMarker(startPoint, R.drawable.start_point_map, !order.getStartAddress().isEmpty() ? order.getStartAddress() : "");
            mGoogleMap.addMarker(markerOptions);
        }
        if (finishLatitude != 0 && finishLongitude != 0) {
            LatLng finishPoint = new LatLng(finishLatitude, finishLongitude);
            String[] finishAddress;
            String title = "";
            if (!order.getFinishAddress().isEmpty()) {
                finishAddress = order.getFinishAddress().split("; ");
                title = finishAddress.length > 1 ? finishAddress[finishAddress.length - 1] : order.getFinishAddress();
            }
            MarkerOptions markerOptions = createPointMarker(finishPoint, R.drawable.finish_point_map, title);
            mGoogleMap.addMarker(markerOptions);
        }
        if (!wayPointsString.equals("")) {
            // Way points are "lat,lng" entries separated by '|'. Entry 0 is skipped, and entries 1
            // to 3 become intermediate markers titled by finish-address segments 0 to 2. Any
            // further entries are ignored, and a value that fails to parse throws out to onMapReady.
            String[] wayPoints = wayPointsString.split("\\|");
            String[] intermediatePoint;
            if (wayPoints.length > 1) {
                intermediatePoint = wayPoints[1].split(",");
                if (Double.parseDouble(intermediatePoint[0]) != 0 && Double.parseDouble(intermediatePoint[1]) != 0) {
                    LatLng interPoint = new LatLng(Double.parseDouble(intermediatePoint[0]), Double.parseDouble(intermediatePoint[1]));
                    String[] finishAddress;
                    finishAddress = order.getFinishAddress().split("; ");
                    String title = "";
                    if (finishAddress.length > 0) {
                        title = finishAddress[0];
                    }
                    MarkerOptions markerOptions = createPointMarker(interPoint, R.drawable.inter_point_map, title);
                    mGoogleMap.addMarker(markerOptions);
                    startPointWayPoints = wayPoints[1];
                    // Example: the entry "50.45,30.52" sets startPointWayPoints to "50.45,30.52"
                    // and wayPointsParam to "30.52,50.45". That longitude-first order matches the
                    // start and finish points in sendRouteRequest.
                    wayPointsParam = intermediatePoint[1] + "," + intermediatePoint[0];
                }
            }
            if (wayPoints.length > 2) {
                intermediatePoint = wayPoints[2].split(",");
                if (Double.parseDouble(intermediatePoint[0]) != 0 && Double.parseDouble(intermediatePoint[1]) != 0) {
                    LatLng interPoint = new LatLng(Double.parseDouble(intermediatePoint[0]), Double.parseDouble(intermediatePoint[1]));
                    String[] finishAddress;
                    finishAddress = order.getFinishAddress().split("; ");
                    String title = "";
                    if (finishAddress.length > 1) {
                        title = finishAddress[1];
                    }
                    MarkerOptions markerOptions = createPointMarker(interPoint, R.drawable.inter_point_map, title);
                    mGoogleMap.addMarker(markerOptions);
                    // Later accepted entries are appended after a "|", keeping each field a
                    // "|"-joined list in the same order as the markers.
                    startPointWayPoints += "|" + wayPoints[2];
                    wayPointsParam += "|" + intermediatePoint[1] + "," + intermediatePoint[0];
                }
            }
            if (wayPoints.length > 3) {
                intermediatePoint = wayPoints[3].split(",");
                if (Double.parseDouble(intermediatePoint[0]) != 0 && Double.parseDouble(intermediatePoint[1]) != 0) {
                    LatLng interPoint = new LatLng(Double.parseDouble(intermediatePoint[0]), Double.parseDouble(intermediatePoint[1]));
                    String[] finishAddress;
                    finishAddress = order.getFinishAddress().split("; ");
                    String title = "";
                    if (finishAddress.length > 2) {
                        title = finishAddress[2];
                    }
                    MarkerOptions markerOptions = createPointMarker(interPoint, R.drawable.inter_point_map, title);
                    mGoogleMap.addMarker(markerOptions);
                    startPointWayPoints += "|" + wayPoints[3];
                    wayPointsParam += "|" + intermediatePoint[1] + "," + intermediatePoint[0];
                }
            }

        }

    }

    private MarkerOptions createPointMarker(LatLng point, int icon, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
        markerOptions.title(title);
        return markerOptions;
    }

    private void drawRoutePolyline(List<LatLng> routeCoordinates) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.color(Color.GREEN);
        polylineOptions.addAll(routeCoordinates);
        mGoogleMap.addPolyline(polylineOptions);
    }

    /**
     * setPackage limits the deep-link intent to packageName. When that package is missing,
     * defaultHref is put into the app_not_installed_error text with String.format and shown as a
     * short toast.
     */
    public void openMapApp(Uri deepUri, String packageName, String defaultHref) {
        if (Utils.isPackageInstalled(packageName, getActivity().getPackageManager())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, deepUri);
            intent.setPackage(packageName);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), String.format(getString(R.string.app_not_installed_error), defaultHref), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The click handlers below only forward to the presenter, some through a one-line private
     * helper. What each action does is decided in the presenter.
     */
    private void onPhoneCallClicked(View v) {
        showPhone();
    }

    private void onMapButtonClicked(View v) {
        showRouteStatus();
    }

    private void onNavigateToClientClicked(View v) {
        openNavigation();
    }

    /**
     * Same target as onNavigateByOrderPresenter, which onResume installs in its place.
     */
    private void onNavigateByOrderClicked(View v) {
        presenter.openGoogleMapsRoute();
    }

    private void onAssignClicked(View v) {
        assignOrder();
    }

    private void onCancelClicked(View v) {
        requestCancel();
    }

    private void onGoToOrderClicked(View v) {
        requestCancelCheck();
    }

    private void onRedialClicked(View v) {
        requestRedial();
    }

    private void onNavigateToClientPresenter(View view) {
        presenter.openNavigation();
    }

    private void onNavigateByOrderPresenter(View view) {
        presenter.openGoogleMapsRoute();
    }

    private void requestStateRefresh() {
        presenter.requestStateRefresh();
    }

    /**
     * The three step listeners are installed by showEndOrderButton, showInitialState and
     * showPointAState. They map the accept button to presenter.requestPointC, requestPointA and
     * requestPointB.
     */
    private void onEndOrderClicked(View view) {
        presenter.requestPointC();
    }

    private void onOnPlaceClicked(View view) {
        presenter.requestPointA();
    }

    private void onOnTheWayClicked(View view) {
        presenter.requestPointB();
    }

    private void onMessageRead(Account account, DialogInterface dialog, int which) {
        presenter.onMessageRead(account);
    }

    /**
     * Every route point goes into the bounds builder. LatLngBounds.Builder.build throws when no
     * point was included, which onRouteReceived avoids by passing only non-empty routes. isAdded
     * guards getResources, which needs a host.
     */
    private void zoomToRoute(List<LatLng> bounds) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng point : bounds) {
            b.include(point);
        }
        if (isAdded()) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Padding shrinks as the screen narrows: a 1080 px wide screen gives 480 px. A screen
            // of 630 px or less, where that box would not exceed the 15 px padding on both sides
            // and the camera update would throw, fits the route into its whole width.
            int padding = screenWidth > 630 ? screenWidth - 600 : screenWidth;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(b.build(), padding, padding, 15);
            mGoogleMap.moveCamera(cameraUpdate);

        }
    }

    private void showRouteError() {
    }

    private void assignOrder() {
        presenter.assignOrder();
    }

    private void requestCancel() {
        presenter.requestCancel();
    }

    private void requestCallPermission() {
        // Permission is requested only on API 23 and above, and only if it is not already granted.
        // Request code 0 is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    private void openNavigation() {
        presenter.openNavigation();
    }

    private void requestRedial() {
        presenter.requestRedial();
    }

    private void showPhone() {
        presenter.showPhone();
    }

    private void showRouteStatus() {
        presenter.showRouteStatus();
    }

    private void requestCancelCheck() {
        presenter.requestCancelCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a failed leave, only the retry runs. The text style and the bottom-bar rebinding
        // wait for a later call.
        if (leaveFailed) {
            leaveOrderScreen();
            return;
        }
        presenter.applyTextStyle();
        // Rebind the bottom bar views, keeping their text, visibility and click handling
        int prevRemainingTimeVisibility = remainingTimeText.getVisibility();
        // The accept button, remaining time and timer are hidden while being rebound. If getView() is
        // null, the method returns early and they stay hidden.
        remainingTimeText.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        timerContainer.setVisibility(View.GONE);
        // The text, visibility and current listener are captured so they can be put back on the
        // views looked up below. This keeps the step the accept button has reached across the
        // rebinding.
        String prevRemainingText = remainingTimeText.getText().toString();
        CharSequence acceptBtnText = acceptButton.getText();
        View.OnClickListener acceptBtnClickListener = acceptButton.getOnClickListener();

        // The bar and the navigator button are moved while the bottom views are hidden, and the
        // views are then looked up again from the moved layout.
        presenter.applyAcceptButtonPosition();
        presenter.applyRoutButtonPosition();

        if (getView() == null) {
            return;
        }
        //noinspection ConstantConditions
        remainingTimeText = getView().findViewById(R.id.remaining_time_bot);
        acceptButton = getView().findViewById(R.id.accept_button_bot);

        presenter.applyPriceTextSize();

        remainingTimeText.setText(prevRemainingText);
        remainingTimeText.setVisibility(prevRemainingTimeVisibility);
        timerContainer.setVisibility(prevRemainingTimeVisibility);
        if (navigateToClientButton != null) {
            navigateToClientButton.setVisibility(View.VISIBLE);
            // These listeners call the same presenter methods as the ones set in onCreateView.
            navigateToClientButton.setOnClickListener(this::onNavigateToClientPresenter);
        }
        if (navigateByOrderButton != null) {
            navigateByOrderButton.setOnClickListener(this::onNavigateByOrderPresenter);
        }
        // Asked again as in onViewCreated, after the navigator button was forced VISIBLE above.
        presenter.hideCoords();
        presenter.updateMapVisibility();

        acceptButton.setText(acceptBtnText);
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setOnClickListener(acceptBtnClickListener);
        if (getActivity() instanceof MainActivity2) {
            ((MainActivity2) getActivity()).lockDrawer();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter writes into the bundle before the superclass saves it. onViewCreated later
        // reads "json_data" from the saved bundle.
        presenter.saveState(outState);
        super.onSaveInstanceState(outState);
        Logger.log("Save state");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted result for request 0 retries the phone action; a refused one ends it.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.showPhone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu never runs and optionsMenu stays null, so
        // setBarrelVisible would throw.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the header is reset. The reset is skipped when getActivity() is
        // null.
        presenter.detachView();
        if (getActivity() != null) {
            ((MainActivity2) getActivity()).updateHeader(false, "");
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflating with a null root means container's layout params are not applied to the
        // inflated root.
        View view = inflater.inflate(R.layout.order_fragment, null);
        presenter.attachView(this);

        warningLateText = view.findViewById(R.id.warning_late);
        interCityText = view.findViewById(R.id.inter_city_route);
        stayTimeText = view.findViewById(R.id.stay_time);
        timeOfAcceptedText = view.findViewById(R.id.time_of_accepted);
        timeOfPointAText = view.findViewById(R.id.time_of_point_a);
        timeOfDialText = view.findViewById(R.id.time_of_dial);
        distanceStartPointText = view.findViewById(R.id.distance_start_point);
        distanceOrderText = view.findViewById(R.id.distance_order);
        areaText = view.findViewById(R.id.area);
        orderPriceText = view.findViewById(R.id.order_price);
        fromClientTextView = view.findViewById(R.id.from_client_text_view);
        compensationTextView = view.findViewById(R.id.compensation_text_view);
        noteText = view.findViewById(R.id.note);
        addOptionsText = view.findViewById(R.id.add_options);
        previousText = view.findViewById(R.id.previous);
        phoneText = view.findViewById(R.id.phone);
        addressesLayout = view.findViewById(R.id.addressesView);
        navigateToClientButton = view.findViewById(R.id.navigation_to_client_button_bot);
        navigateByOrderButton = view.findViewById(R.id.navigation_by_order_button);
        timerContainer = view.findViewById(R.id.timer_container);
        helpTextView = view.findViewById(R.id.help_text_view);
        mapContainer = view.findViewById(R.id.map_container);
        phoneCallButton = view.findViewById(R.id.phone_call_image_button);
        phoneCallButton.setOnClickListener(this::onPhoneCallClicked);
        // setAcceptButtonPosition and setRoutButtonPosition read timerContainer,
        // navigateToClientButton and mapContainer, which are bound above. remainingTimeText and
        // acceptButton are bound only after these calls, which is why onResume looks them up again
        // after the same two calls.
        presenter.applyAcceptButtonPosition();
        presenter.applyRoutButtonPosition();
        mapButtonBot = view.findViewById(R.id.map_button_bot);
        remainingTimeText = view.findViewById(R.id.remaining_time_bot);
        acceptButton = view.findViewById(R.id.accept_button_bot);
        presenter.applyPriceTextSize();

        if (mapButtonBot != null) {
            mapButtonBot.setVisibility(View.VISIBLE);
            mapButtonBot.setOnClickListener(this::onMapButtonClicked);
        }

        if (navigateToClientButton != null) {
            navigateToClientButton.setVisibility(View.VISIBLE);
            navigateToClientButton.setOnClickListener(this::onNavigateToClientClicked);
        }

        if (navigateByOrderButton != null) {
            navigateByOrderButton.setOnClickListener(this::onNavigateByOrderClicked);
        }
        presenter.applyTheme();
        // processDialog must exist before onViewCreated shows it for a fast accept, and before
        // showProcessMessage or resetView dismisses it.
        ProgressDialogBuilder builder = new ProgressDialogBuilder(getActivity());
        builder.setMessage(getString(R.string.process_query));
        processDialog = builder.create();
        cancelButton = view.findViewById(R.id.cancel_button);
        goToOrderButton = view.findViewById(R.id.go_to_order_button);
        redialButton = view.findViewById(R.id.redial_button);
        // The accept button starts as the yellow assign-order action. showPointAState,
        // showInitialState and showEndOrderButton later replace its listener.
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.new_yellow));
        acceptButton.setOnClickListener(this::onAssignClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        goToOrderButton.setOnClickListener(this::onGoToOrderClicked);
        redialButton.setOnClickListener(this::onRedialClicked);
        distanceStartPointText.setVisibility(View.GONE);
        // The map is a child fragment declared in the layout. getMapAsync calls onMapReady later
        // on the main thread, and markers and the route are drawn from there.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
        Analytics.ScreenEvents.logStartOrderScreen();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a Boolean under "fast_accept", since unboxing a missing value
        // throws NullPointerException, and an Order under "order". The order reaches the presenter
        // before any of the show calls below.
        boolean fastAccept = (Boolean) getArguments().get("fast_accept");
        presenter.initOrder((Order) getArguments().get("order"), fastAccept);
        presenter.showStartAddress();
        presenter.showPrice();
        presenter.showDriverDetails();
        presenter.showArea();
        presenter.showPreviousTime();
        presenter.showBlockTime();
        presenter.showStayTime();
        presenter.showInterCityRoute();
        presenter.showOptions(getContext());
        presenter.showNote();
        presenter.applyTextStyle();
        presenter.hideCoords();
        presenter.updateMapVisibility();
        presenter.showFinishAddress();
        // The arguments' "json_data" is handled first and the saved-state one second, so after
        // recreation the saved message is processed last.
        presenter.onOrderMessage(getArguments().getString("json_data"));
        if (savedInstanceState != null) {
            presenter.onOrderMessage(savedInstanceState.getString("json_data"));
        }
        presenter.registerObserver();
        // With fast accept, the process dialog is shown at once and stays up until
        // resetView is called.
        if (fastAccept) {
            processDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the default handling runs; no menu item is handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.order, menu);
        // The menu is stored before showBarrel and checkCoords run, so setBarrelVisible can find
        // the barrel item if they call it.
        optionsMenu = menu;
        presenter.showBarrel();
        presenter.checkCoords();
        super.onCreateOptionsMenu(menu, inflater);
    }


    public void setBarrelVisible(boolean visible) {
        // Needs onCreateOptionsMenu to have run first; until then optionsMenu is null.
        optionsMenu.findItem(R.id.barrel).setVisible(visible);
    }


    /**
     * Coordinates are sent longitude first: a pickup at 50.45, 30.52 becomes "30.52,50.45",
     * matching wayPointsParam. onMapReady calls this after drawPointMarkers, because that is what
     * fills wayPointsParam; an earlier call sends an empty way-point string. The result returns
     * through onRouteReceived.
     */
    public void sendRouteRequest() {
        String startPointCoords = startLongitude + "," + startLatitude;
        String finishPointCoords = finishLongitude + "," + finishLatitude;
        routeRepository.loadRoute(startPointCoords,
                finishPointCoords,
                wayPointsParam,
                this::onRouteReceived);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With the map hidden in settings, mGoogleMap stays null, and no markers, route request or
        // click handling are set up.
        if (!appSettings.isMapVisible()) {
            return;
        }
        mGoogleMap = googleMap;
        // Zoom is kept between 6 and 19 whatever later camera updates ask for.
        googleMap.setMinZoomPreference(6.0F);
        mGoogleMap.setMaxZoomPreference(19.0F);
        mGoogleMap.setOnMarkerClickListener(this);
        if (mGoogleMap != null && !mapStyleDisabled) {
            // A style that fails to load is ignored, and the default map style stays.
            try {
                mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));
            } catch (Exception ignored) {
            }
        }
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        // Any tap on the map opens the route status, the same action as mapButtonBot.
        GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                showRouteStatus();
            }
        };
        mGoogleMap.setOnMapClickListener(onMapClickListener);
        // The camera first centres on the pickup at zoom 14, and a route that arrives later refits
        // it through zoomToRoute. An exception from marker parsing or the request ends in
        // showRouteError, so a bad way point stops both the remaining markers and the route
        // request.
        try {
            LatLng pos = new LatLng(startLatitude, startLongitude);
            // The my-location layer is enabled only with fine location granted, since
            // setMyLocationEnabled throws SecurityException without it.
            if (ContextCompat.checkSelfPermission(Application.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap.setMyLocationEnabled(true);
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, 14.0F);
            if (isAdded()) {
                mGoogleMap.moveCamera(cameraUpdate);
            }
            drawPointMarkers();
            sendRouteRequest();
        } catch (Exception e) {
            showRouteError();
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private void onRouteReceived(Object object) {
        // The repository hands back an untyped object that is cast to VisicomRoute. A null route
        // or one with no points goes to showRouteError; otherwise the polyline is drawn and the
        // camera fitted to it.
        VisicomRoute visicomRoute = (VisicomRoute) object;
        if (visicomRoute != null) {
            List<LatLng> routeCoordinates = visicomRoute.getPoints();
            if (!routeCoordinates.isEmpty()) {
                drawRoutePolyline(routeCoordinates);
                zoomToRoute(routeCoordinates);
                return;
            }
        }
        showRouteError();
    }

}
