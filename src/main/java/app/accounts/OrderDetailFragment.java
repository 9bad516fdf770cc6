/*
 * Shows one past order. onCreateView reads the order passed under the "order" argument, fills the
 * time, price, note and address views, and asks the child map fragment for its map. Once the map
 * is ready, onMapReady centres on the pickup point, copies the order's coordinates into fields,
 * places markers and requests a route. That order matters because addMarkers builds
 * wayPointCoords, which requestRoute then sends. The route comes back through a callback to
 * onRouteLoaded, which draws it and fits the camera to it, while the map button hands the same
 * order to one of two navigation activities.
 */
package app.accounts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.NavigationActivity;
import com.pk.taxoid.activities.NavigationActivity2;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.retrofit.VisicomRoute;
import com.pk.taxoid.models.standart.OrderHistory;
import com.pk.taxoid.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import routing.RouteRepository;

import app.config.AppSettings;

import java.util.List;

/**
 * Фрагмент отображения заказа
 */
public final class OrderDetailFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Shared settings instance that supplies the address and order text sizes and colour, the
     * theme id and the selected map type used below.
     */
    private AppSettings prefs = AppSettings.getInstance();
    private OrderHistory order;
    private LinearLayout addressesLayout;
    /**
     * Set only in onMapReady; every drawing on the map happens after that callback, through
     * addMarkers or the route callback started by requestRoute.
     */
    private GoogleMap map;
    
    // промежуточные точки маршрута (как в заказе и в формате "долгота,широта")
    private String wayPointAddresses = "";
    /**
     * Filled by addMarkers as "longitude,latitude" pairs joined by "|", and read by requestRoute,
     * so addMarkers has to run first.
     */
    private String wayPointCoords = "";
    
    // переменные хранения координат заказа
    private Double startLatitude = 0D, startLongitude = 0D, finishLatitude = 0D, finishLongitude = 0D;
    /**
     * Raw waypoint string copied from the order by loadOrderCoordinates; addMarkers splits it on
     * "|" and reads each part as "latitude,longitude".
     */
    private String wayPoints = "";
    
    /**
     * Singleton that performs the route request and calls back with the result.
     */
    private RouteRepository routeRepository = RouteRepository.getInstance();


    /**
     * Функция добавляет маркеры на карту (зеленый, красный, и промежуточные точки по пути)
     */
    private void addMarkers() {

        // зеленый маркер
        if (startLatitude != 0 && startLongitude != 0) {

            // Reached only when both start coordinates are non-zero, since zero is this class's
            // value for a missing point. The marker's title is the start address.
            MarkerOptions markerA = createMarker(new LatLng(startLatitude, startLongitude), R.drawable.start_point_map, !order.getStartAddress().isEmpty() ? order.getStartAddress() : "");
            map.addMarker(markerA);

        }

        // красный маркер
        if (finishLatitude != 0 && finishLongitude != 0) {

            // The same zero test as for the start marker decides whether the finish marker is
            // drawn.
            LatLng latLngFinish = new LatLng(finishLatitude, finishLongitude);
            String finishAddress = "";

            if (!order.getFinishAddress().isEmpty()) {

                // The finish address holds the waypoint addresses and the finish joined by "; ",
                // so the title is its last part. For example, "A; B; C" gives "C", while a value
                // without the separator is used whole.
                String[] addresses = order.getFinishAddress().split("; ");
                finishAddress = addresses.length > 1 ? addresses[addresses.length - 1] : order.getFinishAddress();

            }

            MarkerOptions markerB = createMarker(latLngFinish, R.drawable.finish_point_map, finishAddress);
            map.addMarker(markerB);

        }

        // промежуточные точки на карте
        if (!wayPoints.equals("")) {

            // Only the parts at indexes 1 to 3 are read, so at most three waypoints are drawn and
            // the part at index 0 is never used. For example, "x|50.45,30.52|50.40,30.60" gives
            // two waypoints.
            String[] points = wayPoints.split("\\|");

            if (points.length > 1) {

                // A part without a comma or with a non-number throws here. The exception is caught
                // in onMapReady, which skips requestRoute, so no route is drawn.
                String[] latlng = points[1].split(",");

                // A zero in either coordinate skips this waypoint, as it does for the start and
                // finish markers.
                if (Double.parseDouble(latlng[0]) != 0 && Double.parseDouble(latlng[1]) != 0) {

                    LatLng newLatLng = new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
                    String[] addresses = order.getFinishAddress().split("; ");
                    // The first waypoint is titled with the first "; " part of the finish address,
                    // the second with the second, and so on.
                    String waypointAddr = addresses.length > 0 ? addresses[0] : "";
                    MarkerOptions marker = createMarker(newLatLng, R.drawable.inter_point_map, waypointAddr);
                    map.addMarker(marker);
                    // Coordinates are stored swapped for the route service, so "50.45,30.52"
                    // becomes "30.52,50.45". Later waypoints are appended after a "|", so the
                    // example above yields "30.52,50.45|30.60,50.40".
                    wayPointAddresses = points[1];
                    wayPointCoords = latlng[1] + "," + latlng[0];

                }

            }

            if (points.length > 2) {

                String[] latlng = points[2].split(",");

                if (Double.parseDouble(latlng[0]) != 0 && Double.parseDouble(latlng[1]) != 0) {

                    LatLng newLatLng = new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
                    String[] addresses = order.getFinishAddress().split("; ");
                    // Index 1 of the split finish address names the second waypoint; the title is
                    // empty when there is no such part.
                    String waypointAddr = addresses.length > 1 ? addresses[1] : "";
                    MarkerOptions marker = createMarker(newLatLng, R.drawable.inter_point_map, waypointAddr);
                    map.addMarker(marker);
                    wayPointAddresses += "|" + points[2];
                    wayPointCoords += "|" + latlng[1] + "," + latlng[0];

                }

            }
            if (points.length > 3) {

                String[] latlng = points[3].split(",");

                if (Double.parseDouble(latlng[0]) != 0 && Double.parseDouble(latlng[1]) != 0) {

                    LatLng newLatLng = new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
                    String[] addresses = order.getFinishAddress().split("; ");
                    String waypointAddr = addresses.length > 2 ? addresses[2] : "";
                    MarkerOptions marker = createMarker(newLatLng, R.drawable.inter_point_map, waypointAddr);
                    map.addMarker(marker);
                    wayPointAddresses += "|" + points[3];
                    wayPointCoords += "|" + latlng[1] + "," + latlng[0];

                }

            }

        }

    }

    /**
     * Функция создания маркера на карте
     */
    private MarkerOptions createMarker(LatLng coord, int drawableId, String pointTitle) {

        // Only builds the options; the caller adds them to the map. The icon comes from a drawable
        // resource id.
        MarkerOptions marker = new MarkerOptions();
        marker.position(coord);
        marker.icon(BitmapDescriptorFactory.fromResource(drawableId));
        marker.title(pointTitle);
        return marker;

    }

    /**
     * Функция добавления в макет точки A
     */
    private void addStartPoint(String startPoint) {

        // 10 dp converted to pixels for the current screen density, used as the gap between icon
        // and text.
        float textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getActivity().getResources().getDisplayMetrics());

        // Clears every address row, so this must run before addPointLabels, which appends after
        // it. Called the other way round, it would wipe the finish rows.
        addressesLayout.removeAllViews();

        TextView tv = new TextView(getActivity());

        tv.setText(startPoint.trim());
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_start_point, 0, 0, 0);
        tv.setCompoundDrawablePadding((int) textPadding);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(prefs.getAddressTextSize());
        // The vertical padding is 6 raw pixels and is not scaled for density.
        tv.setPadding(0, 6, 0, 6);
        addressesLayout.addView(tv, 0);

    }

    /**
     * Функция отрисовки маршрута
     */
    private void drawRoute(List<LatLng> coordsPositions) {

        // A 10 px green line that joins the route points in list order.
        PolylineOptions line = new PolylineOptions();
        line.width(10f);
        line.color(Color.GREEN);
        line.addAll(coordsPositions);
        map.addPolyline(line);

    }

    private void onRouteLoaded(Object res) {
        // The repository hands back an untyped result, and the cast means any type other than
        // VisicomRoute throws here.
        VisicomRoute route = (VisicomRoute) res;
        if (route != null) {
            List<LatLng> points = route.getPoints();
            // A null route, or one with no points, falls through to onRouteFailed, whose body is
            // empty.
            if (!points.isEmpty()) {
                drawRoute(points);
                // The line is drawn even if the fragment has been detached meanwhile, but zooming
                // reads getResources, which needs an attached fragment, so it is skipped then.
                if (isAdded()) {
                    zoomToRoute(points);
                }
                return;
            }
        }

        onRouteFailed();
    }

    /**
     * Функция приближения камеры под задаиий маршрут
     */
    private void zoomToRoute(List<LatLng> coordsPositions) {

        // The same value serves as both width and height of the bounds box. For example, a 1080 px
        // wide screen gives a 480 x 480 px box with 25 px padding. A screen of 650 px or less, where
        // that box would not exceed the padding on both sides and the camera update would throw,
        // fits the route into its whole width.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth > 650 ? screenWidth - 600 : screenWidth;

        // The bounds cover every route point; onRouteLoaded passes at least one, which matters
        // because build() throws on an empty builder.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng coord : coordsPositions) {
            builder.include(coord);
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, width, 25);
        if (isAdded()) {
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Функция обработки неудачных запросов сервиса расчета маршрута
     */
    private void onRouteFailed() {

    }

    /**
     * Функция открытия навигационной карты для данного заказа
     */
    private void openNavigation() {

        Intent intent;

        // A selected map value of 0 opens NavigationActivity2 and any other value opens
        // NavigationActivity; both get the same extra.
        if (prefs.getMapSelected() == 0) {

            intent = new Intent(getActivity(), NavigationActivity2.class);

        } else {

            intent = new Intent(getActivity(), NavigationActivity.class);

        }

        // The order is passed under the "order" key, the same key used for this fragment's own
        // arguments.
        intent.putExtra("order", order);
        startActivity(intent);

    }

    /**
     * Callback при готовности карты
     */
    @Override
    public void onMapReady(GoogleMap map) {

        this.map = map;
        // Limits every later camera move, the route fit included, to zoom levels 6 through 19.
        this.map.setMinZoomPreference(6.0f);
        this.map.setMaxZoomPreference(19.0f);
        this.map.setOnMarkerClickListener(this);
        if (this.map != null) {

            // The raw JSON style is applied only for this one theme. If loading or applying it
            // throws, the exception is swallowed and the default style stays.
            if (prefs.getThemeId() == R.style.Taxoid_Theme) {

                try {
                    this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));

                } catch (Exception e) {

                }

            }

        }

        this.map.getUiSettings().setMapToolbarEnabled(false);

        try {

            // Anything thrown from here on, such as a bad coordinate in addMarkers or a failure in
            // the route request, is caught below and passed to onRouteFailed.
            LatLng start = new LatLng(order.getLatitude(), order.getLongitude());

            // Showing the user's location needs the fine location permission, and enabling it
            // without the grant throws a SecurityException, so it is enabled only when granted.
            if (ContextCompat.checkSelfPermission(Application.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                this.map.setMyLocationEnabled(true);

            }

            // Starts centred on the pickup at zoom 14 until a loaded route moves the camera.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(start, 14f);
            if (isAdded()) {
                this.map.moveCamera(cameraUpdate);
            }

            // загружаем точки заказа и строим маршрут на карте
            loadOrderCoordinates();          // загружаем координаты
            // Keep these three calls in this order: addMarkers reads the fields loaded just before
            // it, and requestRoute sends the waypoint string that addMarkers builds.
            addMarkers();                   // добавляем маркеры
            requestRoute();                  // запрашиваем маршрут

        } catch (Exception e) {

            onRouteFailed();

        }

    }

    /**
     * Callback при нажатии на маркер
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default reaction, so the camera centres on the marker
        // and its title is shown.
        return false;
    }

    /**
     * Функция загрузки точек заказа (start point, finish point, waypoints)
     */
    public void loadOrderCoordinates() {

        // Copies the order's start, finish and waypoint data into the fields that addMarkers and
        // requestRoute read.
        startLatitude = order.getLatitude();        // получаем start point
        startLongitude = order.getLongitude();

        String strStart = "" + startLatitude + "," + startLongitude;

        finishLatitude = order.getFinishLatitude();        // получаем финиш point
        finishLongitude = order.getFinishLongitude();

        wayPoints = order.getWayPoints();               // получаем wayPoints

        String strFinish = "" + finishLatitude + "," + finishLongitude;

    }

    /**
     * Функция отправки запроса на сервис для расчета маршрута
     */
    public void requestRoute() {

        // Coordinates go to the route service as "longitude,latitude", the same order as
        // wayPointCoords, so a start at 50.45,30.52 is sent as "30.52,50.45".
        String startCoord = startLongitude + "," + startLatitude;
        String finishCoord = finishLongitude + "," + finishLatitude;
        // The result arrives through this callback and is handed to onRouteLoaded.
        routeRepository.loadRoute(startCoord, finishCoord, wayPointCoords, o -> {
            onRouteLoaded(o);
        });

    }

    /**
     * Функция добавляет лейблы точек промежуточных
     */
    public void addPointLabels(String finishAddress) {

        // Splits on ";" without the space, after trimming the whole value, so the trailing "; " of
        // a list leaves no empty last part. Each part is trimmed before display.
        String[] points = finishAddress.trim().split(";");
        // A 10 dp gap between icon and text and a 5 dp start margin for the divider images, both
        // converted to pixels.
        float textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getActivity().getResources().getDisplayMetrics());
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getActivity().getResources().getDisplayMetrics());
        int countAddress = points.length;
        int i = 0;

        // Each address adds a divider image and then a text row, appended below the start row that
        // addStartPoint placed.
        for (String point : points) {

            i++;

            if (i > countAddress)
                break;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START;
            params.setMarginStart((int) padding);

            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.ic_point_divider);
            imageView.setLayoutParams(params);
            addressesLayout.addView(imageView);

            TextView tv = new TextView(getActivity());
            tv.setText(point.trim());
            tv.setCompoundDrawablePadding((int) textPadding);
            tv.setTextSize(prefs.getAddressTextSize());
            tv.setPadding(0, 6, 0, 6);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // Only the last address gets the finish icon and the others get the intermediate one.
            // For example, "A; B;" gives rows "A" and "B" with B marked as the finish, and an
            // empty address still adds one empty finish row.
            tv.setCompoundDrawablesWithIntrinsicBounds((i == countAddress) ? R.drawable.ic_finish_point : R.drawable.ic_intermediate_point, 0, 0, 0);
            addressesLayout.addView(tv);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    /**
     * Переопределяем меню
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.order, menu);
        MenuItem barrel = menu.findItem(R.id.barrel);
        // The barrel item's visibility follows the order's flag, read from the order field that
        // onCreateView sets.
        barrel.setVisible(order.isBarrel());
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.order_history_fragment, null);

        // The order arrives as an argument under "order", and the map callback, the menu and
        // navigation all use this field.
        order = (OrderHistory) getArguments().get("order");

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar ab = activity.getSupportActionBar();
        // The action bar title is the date and time the order was accepted.
        ab.setTitle(Utils.formatDate("dd.MM.yyyy HH:mm", order.getAcceptedTime()));

        TextView textView;

        // время принятия заказа
        textView = mainView.findViewById(R.id.time_of_accepted);
        textView.setText(Utils.formatHtmlMessage(getString(R.string.time_of_get_order),
                Utils.formatDate("HH:mm:ss", order.getAcceptedTime())));

        // время доезда до точки А(A)
        textView = mainView.findViewById(R.id.time_of_point_a);
        if (order.getPointATime() != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Utils.formatHtmlMessage(getString(R.string.time_of_point_a),
                    Utils.formatDate("HH:mm:ss", order.getPointATime())));
        } else {
            textView.setVisibility(View.GONE);
        }

        // время набора заказа
        textView = mainView.findViewById(R.id.time_of_dial);
        // Unlike the point A row this has no else branch, so without a dial time the row keeps
        // whatever visibility the layout gives it.
        if (order.getDialTime() != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Utils.formatHtmlMessage(getString(R.string.time_of_dial),
                    Utils.formatDate("HH:mm:ss", order.getDialTime())));
        }

        // стоимость заказа
        textView = mainView.findViewById(R.id.order_price);
        // The price is compared with the text "null", so a missing price that arrives as that
        // string hides the row.
        if (!order.getPrice().equals("null")) {
            textView.setText(Utils.formatHtmlMessage("", order.getPrice()));
        } else {
            textView.setVisibility(View.GONE);
        }

        // поле заметки заказа
        textView = mainView.findViewById(R.id.note);
        textView.setTextColor(prefs.getOrderTextColor());
        textView.setTextSize(prefs.getOrderTextSize());
        // A null note, an empty note or the literal text "null" hides the row.
        if (order.getNote() != null && !order.getNote().isEmpty() && !order.getNote().equals("null")) {
            textView.setText(Utils.formatHtmlMessage(getString(R.string.note), order.getNote()));
        } else {
            textView.setVisibility(View.GONE);
        }

        // время опоздания, если распределен не автоматически
        textView = mainView.findViewById(R.id.previous);
        textView.setTextColor(prefs.getOrderTextColor());
        textView.setTextSize(prefs.getOrderTextSize());
        if (order.getPreviousTime() != null) {
            // This time is multiplied by 1000L in long arithmetic before formatting, while the
            // other times here are passed as they are.
            textView.setText(Utils.formatHtmlMessage(getString(R.string.previous),
                    Utils.formatDate("HH:mm:ss", order.getPreviousTime() * 1000L)));
        } else {
            textView.setVisibility(View.GONE);
        }

        // адреса заказа
        addressesLayout = mainView.findViewById(R.id.addressesView);
        // addressesLayout must be assigned first, and the start row goes in before the finish rows
        // because addStartPoint clears the layout.
        addStartPoint(order.getStartAddress());
        addPointLabels(order.getFinishAddress());

        // обработка нажатия на кнопку "Показать на карте"
        Button openMap = mainView.findViewById(R.id.map_button_bot);
        openMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openNavigation();

            }
        });

        // The map sits in a child fragment of this layout; getMapAsync calls onMapReady later, and
        // that is where the markers and the route are added.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        return mainView;

    }
}
