/*
 * Fetches the registration screen's city and taxi lists from the HTTP API through Retrofit and
 * pushes the results to an attached RegistrationView. A caller attaches a view, then calls the
 * load methods. Each network load shows progress at once and hides it in the asynchronous
 * callback. The callback then shows either the list or a connection error, and logs analytics on
 * failure. Because detachView clears the shared view field, callbacks that arrive afterwards do
 * nothing.
 */
package registration;

import com.pk.taxoid.models.retrofit.CityResponse;
import com.pk.taxoid.models.retrofit.GetTaxiesBody;
import com.pk.taxoid.models.retrofit.TaxiResponse;
import com.pk.taxoid.network.retrofit.ApiService;

import app.config.ApiConfig;
import app.core.Analytics;

import network.RetrofitFactory;

import ui.RegistrationView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationDataLoader {

  private RegistrationView view;
  private ApiService apiService;

  /**
   * Builds the ApiService once per loader from the shared Retrofit instance for the configured
   * base URL.
   */
  RegistrationDataLoader() {
    apiService = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);
  }

  /**
   * Must be called before any load method, since each one uses the view synchronously without a
   * null check.
   */
  public void attachView(RegistrationView view) {
    this.view = view;
  }

  public void detachView() {
    this.view = null;
  }

  /**
   * Starts an asynchronous city request and returns at once; the result reaches the view through
   * the callback below.
   */
  public void loadCities() {
    view.showProgress();
    apiService.getCities()
            .enqueue(new Callback<CityResponse>() {
              @Override
              public void onFailure(Call<CityResponse> call, Throwable t) {
                // The response can arrive after detachView, for example when the fragment's view
                // was destroyed, so nothing is touched then.
                if (view == null) {
                  return;
                }
                Analytics.CityTaxiEvents.logGetCityInetError();
                view.hideProgress();
                // Code 0 is what RegistrationFragment.onConnectionErrorChoice maps to reloading
                // the cities.
                view.showConnectionError(0);
              }

              @Override
              public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                if (view == null) {
                  return;
                }
                view.hideProgress();
                // A non-2xx status, an empty body or a body without a city list all count as a bad
                // response, so the code below never sees null.
                if (!response.isSuccessful() || response.body() == null || response.body().getCity_list() == null) {
                  Analytics.CityTaxiEvents.logGetCityBadResponse();
                  view.showConnectionError(0);
                  return;
                }
                // Copied into an ArrayList because the view methods take that type.
                ArrayList<String> citiesNames = new ArrayList<>(response.body().getCity_list());
                view.showCities(citiesNames);
              }
            });
  }

  /**
   * Sends the chosen city in the request body. The taxi list and, if present, the payment list for
   * that city come back in one response.
   */
  public void loadTaxies(String city) {
    view.showProgress();
    GetTaxiesBody body = new GetTaxiesBody();
    body.setCity(city);
    apiService.getTaxies(body)
            .enqueue(new Callback<TaxiResponse>() {
              @Override
              public void onFailure(Call<TaxiResponse> call, Throwable t) {
                if (view == null) {
                  return;
                }
                Analytics.CityTaxiEvents.logGetTaxiInetError();
                view.hideProgress();
                view.showConnectionError(0);
              }

              @Override
              public void onResponse(Call<TaxiResponse> call, Response<TaxiResponse> response) {
                if (view == null) {
                  return;
                }
                view.hideProgress();
                if (!response.isSuccessful() || response.body() == null || response.body().getTaxi_list() == null) {
                  Analytics.CityTaxiEvents.logGetTaxiBadResponse();
                  view.showConnectionError(0);
                  return;
                }
                ArrayList<String> taxies = new ArrayList<>(response.body().getTaxi_list());
                view.showTaxies(taxies);

                // The payment list is optional. When it is absent, the payment label and picker
                // keep whatever they last showed.
                if (response.body().getPaymentList() != null) {
                  ArrayList<String> paymentsMethods = new ArrayList<>(response.body().getPaymentList());
                  view.showPaymentMethods(paymentsMethods);
                }
              }
            });
  }

  /**
   * A fixed list with no network call, so there is no progress dialog and the view receives it
   * before this method returns.
   */
  public void loadMessengers() {
    ArrayList<String> messengers = new ArrayList<>();
    messengers.add("Telegram");
    messengers.add("Viber");
    messengers.add("WhatsApp");
    view.showMessengers(messengers);
  }
}
