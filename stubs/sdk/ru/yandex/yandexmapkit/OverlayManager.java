// Stand-in for Yandex MapKit's OverlayManager: the layers on a map; drawn nowhere.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

public class OverlayManager {

    private final List<Overlay> overlays = new ArrayList<>();

    OverlayManager() {
    }

    /** Adding a layer that is already there changes nothing. */
    public void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    /** Read-out for tests. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }
}
