/*
 * A Retrofit interface declaring the app's HTTP calls: route and reverse-geocoding lookups, car,
 * colour and city lists, taxi list, driver statistics, QR-code requests, and photo upload and
 * record saving. Retrofit builds the implementation from the annotations. Each method returns an
 * unexecuted Call that the caller must execute or enqueue.
 */
package com.pk.taxoid.network.retrofit;

import registration.PhotoRecord;

import com.pk.taxoid.models.retrofit.CarResponse;
import com.pk.taxoid.models.retrofit.CityResponse;
import com.pk.taxoid.models.retrofit.ColorResponse;
import com.pk.taxoid.models.retrofit.GetAddress;
import com.pk.taxoid.models.retrofit.GetTaxiesBody;
import com.pk.taxoid.models.retrofit.ImageUploadedResponse;
import com.pk.taxoid.models.retrofit.Routes;
import com.pk.taxoid.models.retrofit.StatisticRequestBody;
import com.pk.taxoid.models.retrofit.StatisticResponce;
import com.pk.taxoid.models.retrofit.TaxiResponse;
import com.pk.taxoid.models.retrofit.VisicomRoute;
import com.pk.taxoid.models.retrofit.WogRequestBody;
import com.pk.taxoid.models.retrofit.WogResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Every path begins with "/", so Retrofit resolves it against the host root of the base URL
     * the instance is built with and drops any path part of that base URL.
     */
    @GET("/maps/api/directions/json")
    Call<Routes> getRoutes(@Query("origin") String origin, @Query("waypoints") String waypoints, @Query("destination") String destination, @Query("sensor") boolean sensor, @Query("key") String apiKey);

    /**
     * Origin, destination and waypoints are sent as opaque strings that Retrofit only URL-encodes,
     * so the caller must compose the coordinate format.
     */
    @GET("/data-api/5.0/core/distance.json")
    Call<VisicomRoute> getVisicomRoute(@Query("origin") String origin, @Query("destination") String destination, @Query("waypoints") String waypoints, @Query("geometry") String geometry, @Query("key") String apiKey);

    @GET("/get_car_list")
    Call<CarResponse> getCars();

    @GET("/get_colors_list")
    Call<ColorResponse> getColors();

    @Multipart
    @POST("/upload_photo")
    Call<ImageUploadedResponse> uploadImage(@Part MultipartBody.Part file, @Part("name") RequestBody name);

    @POST("/save_info")
    Call<ImageUploadedResponse> sendInfo(@Body PhotoRecord photoRecord);

    @POST("/get_taxi_list")
    Call<TaxiResponse> getTaxies(@Body GetTaxiesBody body);

    @POST("/get_driver_stat")
    Call<StatisticResponce> getStatistic(@Body StatisticRequestBody body);

    @POST("/get_wog_qrcode")
    Call<WogResponse> getWogQRCode(@Body WogRequestBody body);

    @GET("/get_city_list")
    Call<CityResponse> getCities();

    /**
     * Every parameter, coordinates included, is a string, so the caller decides formatting such as
     * decimal precision.
     */
    @GET("/reverse.php")
    Call<GetAddress> getAddress(@Query("format") String format, @Query("lat") String latitude, @Query("lon") String longitude, @Query("zoom") String zoom, @Query("addressdetails") String details, @Query("accept-language") String language);
}
