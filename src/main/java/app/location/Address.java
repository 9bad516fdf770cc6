package app.location;

import java.io.Serializable;

/**
 * A named place: the address text and its coordinates. Latitude and longitude 0, 0 mean "no
 * coordinates", the value a new Address and an unset saved slot hold. Serializable so that it can
 * be handed to dialogs and screens in a Bundle; in the same process the receiver gets this very
 * object and writes the picked place into it.
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;
    private double latitude;
    private double longitude;

    public Address() {
    }

    public Address(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The text shown for this place in lists; the same as the address.
     */
    public String getName() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * A place is usable once it has coordinates; the text may still be empty when no name was
     * found for the point.
     */
    public boolean isValid() {
        return hasLocation();
    }

    /**
     * Makes this address the same place as the other one.
     */
    public void select(Address other) {
        address = other.address;
        latitude = other.latitude;
        longitude = other.longitude;
    }
}
