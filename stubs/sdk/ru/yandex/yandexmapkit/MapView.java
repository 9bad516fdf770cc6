// Stand-in for Yandex MapKit's MapView: a view (inflatable from a layout) showing a plain
// background in place of the map; holds the map's controller and the switches of its buttons.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapController mapController;
    private boolean builtInScreenButtons;
    private boolean jamsButton;
    private boolean findMeButton;
    private boolean scaleView;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEEEBE4);
        mapController = new MapController(this);
    }

    public MapController getMapController() {
        return mapController;
    }

    public void showBuiltInScreenButtons(boolean show) {
        builtInScreenButtons = show;
    }

    public void showJamsButton(boolean show) {
        jamsButton = show;
    }

    public void showFindMeButton(boolean show) {
        findMeButton = show;
    }

    public void showScaleView(boolean show) {
        scaleView = show;
    }
}
