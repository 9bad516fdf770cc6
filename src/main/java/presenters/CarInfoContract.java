package presenters;

import views.CarInfoView;

/**
 * Loads the car and colour lists for the car step of registration.
 */
public interface CarInfoContract {

    void attachView(CarInfoView view);

    void detachView();

    void loadCars();

    void loadColors();
}
