// Stand-in for Yandex MapKit's MapEvent: a change of the map, told by its code.
package ru.yandex.yandexmapkit.map;

public class MapEvent {

    private final int msg;

    public MapEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
