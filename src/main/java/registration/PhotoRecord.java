package registration;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Everything the driver enters during registration, handed from screen to screen and finally
 * posted to /save_info as JSON. The lists offered on the screens and the photo Uris stay on the
 * device (transient); the photos travel separately through /upload_photo.
 */
public class PhotoRecord {

    /**
     * Made on the device, so the record can be told apart before the server knows it.
     */
    @SerializedName("id")
    @Expose
    private final String id = UUID.randomUUID().toString();

    /**
     * The callsign flow (checking the car of a driver who already has a callsign) asks for city,
     * taxi and callsign only; the registration flow asks for city, taxi, payment method and
     * messenger, then the car and the documents.
     */
    @SerializedName("is_to")
    @Expose
    private final boolean callsignFlow;

    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("city_position")
    @Expose
    private int cityPosition = -1;
    @SerializedName("taxi")
    @Expose
    private String taxi;
    @SerializedName("taxi_position")
    @Expose
    private int taxiPosition = -1;
    @SerializedName("payment_method")
    @Expose
    private String paymentMethod;
    @SerializedName("payment_position")
    @Expose
    private int paymentPosition = -1;
    @SerializedName("messenger")
    @Expose
    private String messenger;
    @SerializedName("callsign")
    @Expose
    private String callsign;
    @SerializedName("car_info")
    @Expose
    private CarInfo carInfo = new CarInfo();
    @SerializedName("car_position")
    @Expose
    private int carPosition = -1;
    @SerializedName("color_position")
    @Expose
    private int colorPosition = -1;

    private transient ArrayList<String> cities;
    private transient ArrayList<String> taxies;
    private transient ArrayList<String> paymentMethods;
    private transient ArrayList<String> cars;
    private transient ArrayList<String> colors;

    /**
     * The driver's documents (four photos) and the car (six photos).
     */
    private transient ImageSet firstImageSet = new ImageSet(4);
    private transient ImageSet secondImageSet = new ImageSet(6);

    public PhotoRecord(boolean callsignFlow) {
        this.callsignFlow = callsignFlow;
    }

    private static boolean isFilled(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public String getId() {
        return id;
    }

    public boolean isCallsignFlow() {
        return callsignFlow;
    }

    /**
     * The callsign flow may go on: city, taxi and a callsign are given.
     */
    public boolean isCallsignFilled() {
        return isFilled(city) && isFilled(taxi) && isFilled(callsign);
    }

    /**
     * The registration flow may go on to the car: city, taxi and messenger are given, and a
     * payment method when the server offered any.
     */
    public boolean isCarInfoFlow() {
        return isFilled(city) && isFilled(taxi) && isFilled(messenger)
                && (paymentMethods == null || paymentMethods.isEmpty() || isFilled(paymentMethod));
    }

    /**
     * The car step is complete: car, colour, plate and year are given.
     */
    public boolean isValid() {
        return isFilled(carInfo.getCar()) && isFilled(carInfo.getColor())
                && isFilled(carInfo.getGosNumber()) && isFilled(carInfo.getYear());
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityPosition(int cityPosition) {
        this.cityPosition = cityPosition;
    }

    public ArrayList<String> getCities() {
        return cities;
    }

    public void setCities(ArrayList<String> cities) {
        this.cities = cities;
    }

    public String getTaxi() {
        return taxi;
    }

    public void setTaxi(String taxi) {
        this.taxi = taxi;
    }

    public void setTaxiPosition(int taxiPosition) {
        this.taxiPosition = taxiPosition;
    }

    public ArrayList<String> getTaxies() {
        return taxies;
    }

    public void setTaxies(ArrayList<String> taxies) {
        this.taxies = taxies;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentPosition(int paymentPosition) {
        this.paymentPosition = paymentPosition;
    }

    public ArrayList<String> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<String> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public String getMessenger() {
        return messenger;
    }

    public void setMessenger(String messenger) {
        this.messenger = messenger;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarPosition(int carPosition) {
        this.carPosition = carPosition;
    }

    public void setColorPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }

    public ArrayList<String> getCars() {
        return cars;
    }

    public void setCars(ArrayList<String> cars) {
        this.cars = cars;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public ImageSet getFirstImageSet() {
        return firstImageSet;
    }

    public ImageSet getSecondImageSet() {
        return secondImageSet;
    }

    /**
     * The car as entered on the car step.
     */
    public static class CarInfo {
        @SerializedName("car")
        @Expose
        private String car;
        @SerializedName("color")
        @Expose
        private String color;
        @SerializedName("gos_number")
        @Expose
        private String gosNumber;
        @SerializedName("year")
        @Expose
        private String year;

        public String getCar() {
            return car;
        }

        public void setCar(String car) {
            this.car = car;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getGosNumber() {
            return gosNumber;
        }

        public void setGosNumber(String gosNumber) {
            this.gosNumber = gosNumber;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }

    /**
     * A fixed number of photo slots, each holding the Uri of its picture or null. Slots past the
     * size read as null.
     */
    public static class ImageSet {
        private final Uri[] uris;

        ImageSet(int size) {
            uris = new Uri[size];
        }

        public int size() {
            return uris.length;
        }

        public Uri getUri(int index) {
            return index < uris.length ? uris[index] : null;
        }

        public void setUri(int index, Uri uri) {
            uris[index] = uri;
        }

        /**
         * Every slot has a picture.
         */
        public boolean isFilled() {
            for (Uri uri : uris) {
                if (uri == null) return false;
            }
            return true;
        }

        public Uri getFirstUri() {
            return getUri(0);
        }

        public Uri getSecondUri() {
            return getUri(1);
        }

        public Uri getThirdUri() {
            return getUri(2);
        }

        public Uri getFourthUri() {
            return getUri(3);
        }

        public Uri getFifthUri() {
            return getUri(4);
        }

        public Uri getSixthUri() {
            return getUri(5);
        }
    }
}
