/*
 * Fetches the car list and then the color list from the API and hands the results to the attached
 * CarInfoView. Each load shows progress before the request is queued and hides it when an answer
 * or a failure comes back. A successful car load starts the color load by itself. Failures call
 * showError with 0 for cars and 1 for colors, and callbacks do nothing once detachView has cleared
 * the view.
 */
package carinfo;

import com.pk.taxoid.models.retrofit.CarResponse;
import com.pk.taxoid.models.retrofit.ColorResponse;
import com.pk.taxoid.network.retrofit.ApiService;

import network.RetrofitFactory;
import app.config.ApiConfig;
import presenters.CarInfoContract;
import views.CarInfoView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarInfoPresenter implements CarInfoContract {

    private CarInfoView view;
    private ApiService apiService;

    CarInfoPresenter() {
        // Builds the API client once per presenter from the configured base URL.
        apiService = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);
    }

    @Override
    public void attachView(CarInfoView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void loadColors() {
        // There is no null check here, so attachView must run before loadColors or loadCars is
        // called.
        view.showProgress();
        apiService.getColors().enqueue(new Callback<ColorResponse>() {
            @Override
            public void onResponse(Call<ColorResponse> call, Response<ColorResponse> response) {
                if (view == null) return;

                view.hideProgress();
                // A non-success status, a missing body and a missing list are all handled the same
                // way as a network failure.
                if (response.isSuccessful() && response.body() != null && response.body().getColorslist() != null) {
                    ArrayList<String> colors = new ArrayList<>(response.body().getColorslist());
                    view.showColors(colors);
                } else {
                    view.showError(1);
                }
            }

            @Override
            public void onFailure(Call<ColorResponse> call, Throwable t) {
                if (view == null) return;

                view.hideProgress();
                view.showError(1);
            }
        });
    }

    @Override
    public void loadCars() {
        view.showProgress();
        apiService.getCars().enqueue(new Callback<CarResponse>() {
            @Override
            public void onResponse(Call<CarResponse> call, Response<CarResponse> response) {
                if (view == null) return;

                view.hideProgress();
                if (response.isSuccessful() && response.body() != null && response.body().getCarlist() != null) {
                    ArrayList<String> cars = new ArrayList<>(response.body().getCarlist());
                    view.showCars(cars);
                    loadColors();
                } else {
                    view.showError(0);
                }
            }

            @Override
            public void onFailure(Call<CarResponse> call, Throwable t) {
                if (view == null) return;

                view.hideProgress();
                view.showError(0);
            }
        });
    }
}
