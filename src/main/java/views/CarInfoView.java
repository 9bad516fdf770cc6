package views;

import java.util.ArrayList;

/**
 * The car step of registration as CarInfoPresenter reports to it.
 */
public interface CarInfoView {

    void showProgress();

    void hideProgress();

    void showCars(ArrayList<String> cars);

    void showColors(ArrayList<String> colors);

    /**
     * type 0 means the car list failed and 1 the colour list; the view offers a retry for it.
     */
    void showError(int type);
}
