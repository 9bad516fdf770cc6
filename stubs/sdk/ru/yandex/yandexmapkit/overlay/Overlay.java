// Stand-in for Yandex MapKit's Overlay: a layer of items on a map; drawn nowhere.
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {

    private final MapController mapController;
    private final List<OverlayItem> items = new ArrayList<>();

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public void addOverlayItem(OverlayItem item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    /** Read-out for tests. */
    public List<OverlayItem> getOverlayItems() {
        return new ArrayList<>(items);
    }
}
