package app.listeners;

import android.view.View;

import com.pk.taxoid.activities.NavigationActivity2;

import routing.RouteRepository;

/**
 * Listeners of the Google map navigation screen: the map theme button and the Visicom route
 * result.
 */
public final class NavigationActivityListeners implements View.OnClickListener, RouteRepository.RouteCallback {
    private final NavigationActivity2 activity;

    public NavigationActivityListeners(NavigationActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NavigationActivity2.onMapThemeClick(activity, view);
    }

    @Override
    public void onRouteLoaded(Object result) {
        NavigationActivity2.onVisicomRouteResult(activity, result);
    }
}
