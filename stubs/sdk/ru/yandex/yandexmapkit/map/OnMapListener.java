// Stand-in for Yandex MapKit's OnMapListener.
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {
    void onMapActionEvent(MapEvent event);
}
