// Stand-in for Yandex MapKit's GeoCode: the address found for a point.
package ru.yandex.yandexmapkit.map;

public class GeoCode {

    private final String title;

    public GeoCode(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
