/*
 * Gson model for a reverse-geocoding reply that gives latitude and longitude as strings plus a
 * nested address with road and house number.
 */
package com.pk.taxoid.models.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAddress {

    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lon")
    @Expose
    private String lon;
    @SerializedName("address")
    @Expose
    private Address address;

    /**
     * Returns the road alone, or the road and house joined with a comma; for example, road Main
     * and house 5 give "Main, 5". Returns null when the address or its road is missing, even if a
     * house number is present.
     */
    public String getAddress() {
        String addr = null;
        if(address != null && address.getRoad() != null){
            addr = address.getRoad();
            if(address.getHouse() != null){
                addr += ", " + address.getHouse();
            }
        }
        return addr;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public class Address {

        @SerializedName("road")
        @Expose
        private String road;

        public String getRoad() {
            return road;
        }

        @SerializedName("house_number")
        @Expose
        private String house;

        public String getHouse() {
            return house;
        }
    }
}
