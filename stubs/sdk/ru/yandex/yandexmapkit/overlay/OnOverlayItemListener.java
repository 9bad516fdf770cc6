// Stand-in for Yandex MapKit's OnOverlayItemListener.
package ru.yandex.yandexmapkit.overlay;

public interface OnOverlayItemListener {
    void onClick(OverlayItem item);
}
