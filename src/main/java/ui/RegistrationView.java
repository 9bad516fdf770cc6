package ui;

import java.util.ArrayList;

/**
 * The registration screen as RegistrationDataLoader reports to it.
 */
public interface RegistrationView {

    void showProgress();

    void hideProgress();

    /**
     * code 0 means the city list failed and 1 the taxi list; the view offers a retry for it.
     */
    void showConnectionError(int code);

    void showCities(ArrayList<String> cities);

    void showTaxies(ArrayList<String> taxies);

    void showPaymentMethods(ArrayList<String> paymentMethods);

    void showMessengers(ArrayList<String> messengers);
}
