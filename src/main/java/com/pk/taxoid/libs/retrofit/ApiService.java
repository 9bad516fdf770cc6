/*
 * Declares two Retrofit GET calls, reverse geocoding and directions, each returning a Call that
 * the caller must execute or enqueue.
 */
package com.pk.taxoid.libs.retrofit;

import com.pk.taxoid.libs.response.AddressResponse;
import com.pk.taxoid.libs.response.RoutesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * The leading slash makes Retrofit resolve the path from the host root of the base URL,
     * dropping any base path.
     */
    @GET("/reverse.php")
    Call<AddressResponse> getAddress(
            @Query("format") String format,
            @Query("lat") String lat,
            @Query("lon") String lon,
            @Query("zoom") String zoom,
            @Query("addressdetails") String addressdetails,
            @Query("accept-language") String acceptLanguage
    );

    /**
     * The boolean sensor is sent as the query text true or false, and waypoints go out as one
     * string.
     */
    @GET("/maps/api/directions/json")
    Call<RoutesResponse> getRoutes(
            @Query("origin") String origin,
            @Query("waypoints") String waypoints,
            @Query("destination") String destination,
            @Query("sensor") boolean sensor
    );
}
