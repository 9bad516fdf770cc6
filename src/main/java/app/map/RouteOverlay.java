package app.map;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;

/**
 * The map layer of a loaded route on the Yandex map: the route's path points, its start, stop and
 * finish markers, and the marker following the map centre, added with addOverlayItem.
 */
public final class RouteOverlay extends Overlay {

    public RouteOverlay(MapController mapController) {
        super(mapController);
    }
}
