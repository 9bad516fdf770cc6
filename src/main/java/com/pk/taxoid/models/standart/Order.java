/*
 * Holds one taxi order as a driver sees it. parseOrder builds it from a server JSON object,
 * filling in the pickup and route addresses, the ids, the option flags, the payment fields, the
 * route coordinates and the intercity city list, and tags it with the account's service name and
 * callsign. Distances, filter and dialog flags, start coordinates and the two route objects are
 * not touched by parseOrder; they keep their defaults until callers use the setters.
 * isCanGetByAutoLock first calls isCanGetAutoLock, which checks the filter, coordinates, distance
 * and the account's auto-lock switch, and then checks each option flag against its own AppSettings
 * switch.
 */
package com.pk.taxoid.models.standart;

import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.retrofit.Routes;
import com.pk.taxoid.models.retrofit.VisicomRoute;

import app.config.AppSettings;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every field type stored here, including Account and the route objects, must
 * also be serializable for an instance to be written out.
 */
public class Order implements Serializable {

	/**
	 * Filled from FID by parseOrder; UHASH goes separately into mHashId.
	 */
	private int mId;                                    // Id
	private boolean isHelp = false;                     // Признак ручного выезда
	private boolean isBarrel = false;                   // Признак предзаказ
	private boolean isHaveCoords = false;               // Признак наличия геоданных
	private boolean isFiltered = false;                 // Признак проверки радиуса
	private boolean isSpeeches = false;                 // Признак показа диалога
	private boolean isFilterFinalAddress = false;       // Признак прохождения границы
	private boolean isInterCity = false;                // Признак межгорода
	private boolean isMiniven = false;                  // Признак миниван
	private boolean isCondition = false;                // Признак кондиционер
	private boolean isDelivery = false;                 // Признак доставка
	private boolean isUniversal = false;                // Признак универсал
	private boolean isBabyChair = false;                // Признак детское кресло
	private boolean isTrunk = false;                    // Признак Etrunk
	private boolean isAnimals = false;                  // Признак животные
	private boolean isPilot = false;                    // Признак пилот
	private boolean isTowing = false;                   // Признак буксировка
	private boolean isCharge = false;                   // Признак зарядная станция
	private boolean isCanceled = false;                 // Признак отмены

	private boolean isPaymentByCard = false;            // Признак оплаты картой пассажира (card)
	private boolean isPaymentToDriverCard = false;      // Признак оплаты на карту водителя (card2card)
	private boolean isGetByAutoLock = false;            // Признак заказа взятого авто
	private boolean isConfirmed = false;                // Признак подтверждения безнала

	private int mStayTime = 0;                          // Время ожидания
	/**
	 * The four payment amounts start at -1 and keep that value when FCOST_DATA, its cost_s key or
	 * the amount's own key is missing, so -1 means the server sent no value.
	 */
	private int mCDCash = -1;                           // cd_cash
	private int mCDAccMoney = -1;                       // cd_accmoney
	private int mCDAccPoint = -1;                       // cd_accpoint
	private int mCCToPay = -1;                          // cc_topay

	/**
	 * parseOrder never sets mDistance; isCanGetAutoLock compares it with the minimum distance, so
	 * at its default of 0 it passes any non-negative minimum.
	 */
	private float mDistance = 0;                        // Расстояние до клиента
	private float mDistanceOfRoute = 0;                 // Общее расстояние
	private float mFinishDistance = 0;                  // Расстояние до финиша

	/**
	 * Not filled by parseOrder; stays 0 until a caller sets it.
	 */
	private double mStartLatitude = 0;                  // Lat
	private double mStartLongitude = 0;                 // Lng
	/**
	 * Taken from the first pair in Coord, while the finish fields take the last pair, so a
	 * one-point Coord gives equal start and finish.
	 */
	private double mLatitude = 0;                       // Lat первой точки маршрута
	private double mLongitude = 0;                      // Lng первой точки маршрута
	private double mFinishLatitude = 0;                 // Finish Lat
	private double mFinishLongitude = 0;                // Finish Lng

	/**
	 * After parseOrder this holds the cost_s text, cost_s plus the clearing suffix, the literal
	 * string "null" when cost_s is absent, or stays "" when FCOST_DATA is null.
	 */
	private String mPrice = "";                         // Цена
	private String mStartAddress = "";                  // Адрес подачи
	private String mFinishAddress = "";                 // Адрес назначения
	private String mNote = "";                          // Примечание
	private String mPhone = "";                         // Телефон
	private String mService = "";                       // Позывной диспетчера
	private String mPorch = "";                         // Подъезд
	private String mDri = "";                           // Служба и позывной водителя
	/**
	 * Set to the literal string "null", not a null reference, whenever FCOST_DATA or its area key
	 * is missing.
	 */
	private String mArea = "";                          // Область заказа
	/**
	 * Each intermediate point is appended as "|first,second" in Coord order, e.g.
	 * "|50.4,30.5|50.5,30.6"; mVWayPoints holds the same points with the two numbers swapped. Both
	 * stay "" when Coord has two or fewer points.
	 */
	private String mWayPoints = "";                     // Промежуточные точки (lat,lng)
	private String mVWayPoints = "";                    // Промежуточные точки (lng,lat)
	private String mHashId = "";

	/**
	 * Filled from the city array in FCOST_DATA and read back through getInterCityList.
	 */
	private ArrayList<String> mCityList = new ArrayList<>();

	private Account mAccount;                           // Текущая учетная запись

	/**
	 * Null when FPDATE is missing or null; isCanGetByAutoLock treats any non-null value as a
	 * pre-order.
	 */
	private Long mPreviousTime;                         // Предварительное время заказа

	/**
	 * Neither route object is set by parseOrder; both stay null until setVisicomRoute or
	 * setGoogleRoute is called.
	 */
	private VisicomRoute mVisicomRoute = null;          // объект маршрута
	private Routes mGoogleRoute = null;

	public Order() {
	}

	/**
	 * Only JSONException is caught, by printing it and returning the order as filled so far.
	 * Fields set before the failing key keep their values and the rest keep their defaults.
	 * FAD_STR, FID, UHASH and FLIGHT are read without a has check, so a missing one ends parsing
	 * at that point. mAccount must be non-null: its getters are called at the setDri step, and the
	 * NullPointerException that follows from a null account is not caught.
	 */
	public static Order parseOrder(JSONObject jOrder, Account mAccount) {
		Order order = new Order();
		try {
			order.setAccount(mAccount);

			String address = jOrder.getString("FAD_STR");
			// isNull is true both for a missing key and for a JSON null, so an absent house number
			// is skipped; e.g. "Main St" and "12" give "Main St, 12".
			if (!jOrder.isNull("FAD_H")) {
				address += ", " + jOrder.getString("FAD_H");
			}
			address = Utils.replaceAmpersandWithK(address);
			order.setStartAddress(address);
			order.setId(jOrder.getInt("FID"));
			order.setHashId(jOrder.getString("UHASH"));
			// An empty porch string is ignored, leaving mPorch at "".
			if (jOrder.has("FAD_PO") && !jOrder.getString("FAD_PO").equals("")) {
				order.setPorch(jOrder.getString("FAD_PO"));
			}
			if (jOrder.has("FDIS") && !jOrder.isNull("FDIS")) {
				// Only "a" or "A" marks the order as taken by auto-lock; any other string sets the
				// flag to false.
				order.setGetByAutoLock(jOrder.getString("FDIS").toLowerCase().equals("a"));
			}
			if (jOrder.has("FAD_NOTE")) {
				order.setNote(Utils.stripAmpersands(jOrder.getString("FAD_NOTE")));
			}
			if (jOrder.has("FPDATE") && !jOrder.isNull("FPDATE")) {
				order.setPreviousTime(jOrder.getLong("FPDATE"));
			}
			if (jOrder.has("FOT")) {
				order.setService(jOrder.getString("FOT"));
			}
			if (jOrder.has("FTEL")) {
				// Keeps the text before the first '&', e.g. "123&456" gives "123"; with no '&',
				// split returns the whole string.
				order.setPhone(jOrder.getString("FTEL").split("[&]")[0]);
			}
			if (jOrder.has("CONFIRMED") && !jOrder.isNull("CONFIRMED")) {
				order.setConfirmed(jOrder.getBoolean("CONFIRMED"));
			}
			String dataAddons;
			// When the cost block is absent or null, only the area is set (to "null"); the price
			// stays "" and no coordinates, options or payment amounts are read.
			if (!jOrder.isNull("FCOST_DATA")) {
				JSONObject jAddons = jOrder.getJSONObject("FCOST_DATA");
				if (jAddons.has("staytime")) {
					order.setStayTime(jAddons.getInt("staytime"));
				}
				if (jAddons.has("distance")) {
					// The value is read as an int and widened to the float field.
					order.setDistanceOfRoute(jAddons.getInt("distance"));
				}
				if (jAddons.has("area")) {
					order.setArea(jAddons.getString("area"));
				} else {
					order.setArea("null");
				}
				if (jAddons.has("extended")) {
					JSONArray extended = jAddons.getJSONArray("extended");
					if (extended.length() > 0) {
						for (int i = 0; i < extended.length(); i++) {
							dataAddons = extended.getString(i);
							if (dataAddons != null) {
								// Matching is case-insensitive through toLowerCase, so "Cond" also
								// sets the condition flag. Unknown names fall through the switch
								// with no effect, and repeated names just set the same flag again.
								switch (dataAddons.toLowerCase()) {
									case "miniven":
														order.setIsMiniven(true);
														break;
									case "cond":
														order.setisCondition(true);
														break;
									case "baby_chair":
														order.setBabyChair(true);
														break;
									case "wagon":
														order.setIsUniversal(true);
														break;
									case "delivery":
														order.setDelivery(true);
														break;
									case "etrunk":
														order.setTrunk(true);
														break;
									case "animal":
														order.setAnimals(true);
														break;
									case "pilot":
														order.setPilot(true);
														break;
									case "towing":
														order.setTowing(true);
														break;
									case "charge":
														order.setCharge(true);
														break;
								}
							}
						}
					}
				}

				// The four amounts and the pay method are read only when cost_s is present;
				// otherwise the price becomes "null" and the amounts stay -1.
				if (jAddons.has("cost_s")) {
					if (jAddons.has("cd_accmoney")) {
						order.setmCDAccMoney(jAddons.getInt("cd_accmoney"));
					}
					if (jAddons.has("cc_topay")) {
						order.setmCCToPay(jAddons.getInt("cc_topay"));
					}
					if (jAddons.has("cd_cash")) {
						order.setmCDCash(jAddons.getInt("cd_cash"));
					}
					if (jAddons.has("cd_accpoint")) {
						order.setmCDAccPoint(jAddons.getInt("cd_accpoint"));
					}
					// "card" marks payment by the passenger's card and "card2card" payment to the
					// driver's card; any other or missing pay method goes to the else branch.
					if (jAddons.has("paymethod") && jAddons.getString("paymethod").equals("card")) {
						order.setPrice(jAddons.getString("cost_s"));
						order.setPaymentByCard(true);
						order.setPaymentToDriverCard(false);
					} else if (jAddons.has("paymethod") && jAddons.getString("paymethod").equals("card2card")) {
						order.setPrice(jAddons.getString("cost_s"));
						order.setPaymentByCard(false);
						order.setPaymentToDriverCard(true);
					} else {                  //если отсутствует признак способа оплаты, водитель не получает деньги на карту
						// With a non-null FCLI, the price gets the R.string.clearing text appended
						// and the two payment flags are not assigned, so they keep their current
						// values, false on a new order.
						if (!jOrder.isNull("FCLI")) {
							order.setPrice(jAddons.getString("cost_s") + Application.getAppContext().getString(R.string.clearing));
						} else {
							order.setPrice(jAddons.getString("cost_s"));
							order.setPaymentByCard(false);
							order.setPaymentToDriverCard(false);
						}
					}
				} else {
					order.setPrice("null");
				}

				// Coord is an array of two-number pairs. Pair 0 goes to mLatitude and mLongitude,
				// the last pair to the finish fields, and the pairs between them to the waypoint
				// strings. For example, 4 pairs give waypoints from indices 1 and 2. An empty
				// Coord array throws a JSONException at index 0.
				if (jAddons.has("Coord")) {
					order.setHaveCoords(true);
					JSONArray coord = jAddons.getJSONArray("Coord");
					order.setLatitude(coord.getJSONArray(0).getDouble(0));
					order.setLongitude(coord.getJSONArray(0).getDouble(1));
					if (coord.length() > 2) {
						String wayPoints = "";
						String vWayPoints = "";
						for (int i = 1; i < coord.length() - 1; i++) {
							wayPoints += "|" + coord.getJSONArray(i).getDouble(0) + "," + coord.getJSONArray(i).getDouble(1);
							vWayPoints += "|" + coord.getJSONArray(i).getDouble(1) + "," + coord.getJSONArray(i).getDouble(0);
						}
						order.setWayPoints(wayPoints);
						order.setVWayPoints(vWayPoints);
					}
					order.setFinishLatitude(coord.getJSONArray(coord.length() - 1).getDouble(0));
					order.setFinishLongitude(coord.getJSONArray(coord.length() - 1).getDouble(1));
				}
				if (jAddons.has("out")) {
					// Only the value 1 marks the order as intercity; any other number sets false.
					order.setInterCity(jAddons.getInt("out") == 1);
				}
				if (jAddons.has("city")) {
					JSONArray city = jAddons.getJSONArray("city");
					ArrayList<String> cities = new ArrayList<>();
					for (int i = 0; i < city.length(); i++) {
						cities.add(city.getString(i));
					}
					order.setCityList(cities);
				}
			} else {
				order.setArea("null");
			}
			// Produces "service-callsign", e.g. "Taxi-17".
			order.setDri(mAccount.getServiceName() + "-" + mAccount.getCallsign());
			if (jOrder.has("FAD_ROUTE")) {
				try {
					// Each route entry is followed by "; ", e.g. ["A","B"] gives "A; B; ". When
					// FAD_ROUTE is a plain string, getJSONArray throws and the catch stores that
					// string instead. The catch takes any Exception, so a failure partway through
					// the loop also ends in the string read.
					JSONArray fad_rout = jOrder.getJSONArray("FAD_ROUTE");
					order.setFinishAddress("");
					for (int i = 0; i < fad_rout.length(); i++) {
						order.setFinishAddress(order.getFinishAddress() + Utils.stripAmpersands(fad_rout.getString(i)) + "; ");
					}
				} catch (Exception e) {
					// FAD_ROUTE может прийти строкой, а не массивом
					order.setFinishAddress(Utils.stripAmpersands(jOrder.getString("FAD_ROUTE")));
				}
			}
			// The third character of FLIGHT decides the help flag. A FLIGHT shorter than three
			// characters throws StringIndexOutOfBoundsException, which the JSONException handler
			// does not catch.
			order.setHelp(jOrder.getString("FLIGHT").charAt(2) == '1');
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return order;
	}

	@Override
	public boolean equals(Object obj) {
		// Delegates to Object identity, so two orders parsed from the same JSON are not equal.
		return super.equals(obj);
	}

	/**
	 * Подходит ли заказ для авто-лока по фильтру, координатам и расстоянию
	 *
	 * @return если подходит true
	 */
	public boolean isCanGetAutoLock(int minDistance) {
		// Distance is inclusive: with minDistance 1000, an mDistance of 1000 passes and 1000.5
		// does not. mAccount must be non-null for the final check.
		return isFiltered && isHaveCoords && mDistance <= minDistance && mAccount.isAutoLock();
	}

	/**
	 * Можно ли взять заказ по авто-локу
	 *
	 * @return если можно true
	 */
	public boolean isCanGetByAutoLock() {
		AppSettings settings = AppSettings.getInstance();
		if (isCanGetAutoLock(settings.getMinDistance())) {
			Application.getInstance().getAutoLockNotes();
			// A canceled order is refused even when the distance and filter checks pass. After
			// that, an order with no option flags and no pre-order time passes. Each set flag, or
			// a non-null previous time, needs its matching setting enabled; for example, a minivan
			// order with the minivan setting off returns false.
			if (isCanceled())
				return false;
			// Each option is gated by its own setting, the same switches the order list filter
			// reads.
			return !(getPreviousTime() != null && !settings.isAutoLockPrevious()) && !(isMiniven() && !settings.isMinivenEnabled())
					&& !(isCondition() && !settings.isConditionEnabled())
					&& !(isUniversal() && !settings.isUniversalEnabled())
					&& !(isBabyChair() && !settings.isBabyChairEnabled())
					&& !(isDelivery() && !settings.isDeliveryEnabled())
					&& !(isTrunk() && !settings.isTrunkEnabled())
					&& !(isAnimals() && !settings.isAnimalsEnabled())
					&& !(isTowing() && !settings.isTowingEnabled())
					&& !(isPilot() && !settings.isPilotEnabled())
					&& !(isCharge() && !settings.isChargeEnabled());
		} else {
			// Reached when the filter, coordinates, distance or account auto-lock check fails; the
			// settings switches are then not consulted.
			return false;
		}
	}

	public Account getAccount() {
		return mAccount;
	}

	public void setAccount(Account mAccount) {
		this.mAccount = mAccount;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getHashId() {
		return mHashId;
	}

	public void setHashId(String mHashId) {
		this.mHashId = mHashId;
	}

	public boolean isHelp() {
		return isHelp;
	}

	public void setHelp(boolean help) {
		isHelp = help;
	}

	public boolean isBarrel() {
		return isBarrel;
	}

	public void setBarrel(boolean barrel) {
		isBarrel = barrel;
	}

	public boolean isHaveCoords() {
		return isHaveCoords;
	}

	public void setHaveCoords(boolean haveCoords) {
		isHaveCoords = haveCoords;
	}

	public boolean isFiltered() {
		return isFiltered;
	}

	public void setFiltered(boolean filtered) {
		isFiltered = filtered;
	}

	public int getStayTime() {
		return mStayTime;
	}

	public void setStayTime(int stayTime) {
		mStayTime = stayTime;
	}

	public float getDistance() {
		return mDistance;
	}

	public void setDistance(float distance) {
		mDistance = distance;
	}

	public double getStartLatitude() {
		return mStartLatitude;
	}

	public void setStartLatitude(double startLatitude) {
		mStartLatitude = startLatitude;
	}

	public double getStartLongitude() {
		return mStartLongitude;
	}

	public void setStartLongitude(double startLongitude) {
		mStartLongitude = startLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public String getStartAddress() {
		return mStartAddress;
	}

	public void setStartAddress(String startAddress) {
		mStartAddress = startAddress;
	}

	public String getFinishAddress() {
		return mFinishAddress;
	}

	public void setFinishAddress(String finishAddress) {
		mFinishAddress = finishAddress;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String notes) {
		mNote = notes;
	}

	public boolean isSpeeches() {
		return isSpeeches;
	}

	public void setSpeeches(boolean speeches) {
		isSpeeches = speeches;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getService() {
		return mService;
	}

	public void setService(String service) {
		mService = service;
	}

	public String getPorch() {
		return mPorch;
	}

	public void setPorch(String porch) {
		mPorch = porch;
	}

	public float getDistanceOfRoute() {
		return mDistanceOfRoute;
	}

	public void setDistanceOfRoute(float distanceOfRoute) {
		mDistanceOfRoute = distanceOfRoute;
	}

	public float getFinishDistance() {
		return mFinishDistance;
	}

	public void setFinishDistance(float finishDistance) {
		mFinishDistance = finishDistance;
	}

	public double getFinishLatitude() {
		return mFinishLatitude;
	}

	public void setFinishLatitude(double finishLatitude) {
		mFinishLatitude = finishLatitude;
	}

	public double getFinishLongitude() {
		return mFinishLongitude;
	}

	public void setFinishLongitude(double finishLongitude) {
		mFinishLongitude = finishLongitude;
	}

	public boolean isFilterFinalAddress() {
		return isFilterFinalAddress;
	}

	public void setFilterFinalAddress(boolean filterFinalAddress) {
		isFilterFinalAddress = filterFinalAddress;
	}

	public String getDri() {
		return mDri;
	}

	public void setDri(String dri) {
		mDri = dri;
	}

	public String getArea() {
		return mArea;
	}

	public void setArea(String area) {
		mArea = area;
	}

	public boolean isInterCity() {
		return isInterCity;
	}

	public void setInterCity(boolean interCity) {
		isInterCity = interCity;
	}

	public boolean isMiniven() {
		return isMiniven;
	}

	public void setIsMiniven(boolean miniven) {
		isMiniven = miniven;
	}

	public boolean isCondition() {
		return isCondition;
	}

	public void setisCondition(boolean condition) {
		isCondition = condition;
	}

	public boolean isDelivery() {
		return isDelivery;
	}

	public void setDelivery(boolean delivery) {
		isDelivery = delivery;
	}

	public boolean isUniversal() {
		return isUniversal;
	}

	public void setIsUniversal(boolean universal) {
		isUniversal = universal;
	}

	public boolean isBabyChair() {
		return isBabyChair;
	}

	public void setBabyChair(boolean babyChair) {
		isBabyChair = babyChair;
	}

	public boolean isTrunk() {
		return isTrunk;
	}

	public void setTrunk(boolean trunk) {
		isTrunk = trunk;
	}

	public boolean isAnimals() {
		return isAnimals;
	}

	public void setAnimals(boolean animals) {
		isAnimals = animals;
	}

	public boolean isPilot() {
		return isPilot;
	}

	public void setPilot(boolean pilot) {
		isPilot = pilot;
	}

	public boolean isTowing() {
		return isTowing;
	}

	public void setTowing(boolean towing) {
		isTowing = towing;
	}

	public boolean isCharge() {
		return isCharge;
	}

	public void setCharge(boolean charge) {
		isCharge = charge;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean canceled) {
		isCanceled = canceled;
	}

	public boolean isPaymentByCard() {
		return isPaymentByCard;
	}

	public void setPaymentByCard(boolean paymentByCard) {
		isPaymentByCard = paymentByCard;
	}

	public boolean isPaymentToDriverCard() {
		return isPaymentToDriverCard;
	}

	public void setPaymentToDriverCard(boolean paymentToDriverCard) {
		isPaymentToDriverCard = paymentToDriverCard;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller also change this order's list.
	 */
	public ArrayList<String> getInterCityList() {
		return mCityList;
	}

	/**
	 * Stores the given reference; parseOrder passes a freshly built list.
	 */
	public void setCityList(ArrayList<String> cityList) {
		mCityList = cityList;
	}

	public boolean isGetByAutoLock() {
		return isGetByAutoLock;
	}

	/**
	 * parseOrder sets this from FDIS; the auto-lock eligibility checks do not read it.
	 */
	public void setGetByAutoLock(boolean getByAutoLock) {
		isGetByAutoLock = getByAutoLock;
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	public void setConfirmed(boolean confirmed) {
		isConfirmed = confirmed;
	}

	public String getWayPoints() {
		return mWayPoints;
	}

	public void setWayPoints(String wayPoints) {
		mWayPoints = wayPoints;
	}

	public String getVWayPoints() {
		return mVWayPoints;
	}

	public void setVWayPoints(String VWayPoints) {
		mVWayPoints = VWayPoints;
	}

	public VisicomRoute getVisicomRoute() {
		return mVisicomRoute;
	}

	public void setVisicomRoute(VisicomRoute visicomRoute) {
		mVisicomRoute = visicomRoute;
	}

	public Routes getGoogleRoute() {
		return mGoogleRoute;
	}

	public void setGoogleRoute(Routes googleRoute) {
		mGoogleRoute = googleRoute;
	}

	/**
	 * Null means no pre-order time was sent.
	 */
	public Long getPreviousTime() {
		return mPreviousTime;
	}

	public void setPreviousTime(Long previousTime) {
		mPreviousTime = previousTime;
	}

	/**
	 * Returns -1 when cd_cash was not sent or cost_s was absent.
	 */
	public int getmCDCash(){
		return mCDCash;
	}
	public void setmCDCash(int parCDCash){
		mCDCash = parCDCash;
	}

	public int getmCDAccMoney(){
		return mCDAccMoney;
	}
	public void setmCDAccMoney(int parCDAccMoney){
		mCDAccMoney = parCDAccMoney;
	}

	public int getmCDAccPoint(){
		return mCDAccPoint;
	}
	public void setmCDAccPoint(int parCDAccPoint){
		mCDAccPoint = parCDAccPoint;
	}

	public int getmCCToPay(){
		return mCCToPay;
	}
	public void setmCCToPay(int parCCToPay){
		mCCToPay = parCCToPay;
	}

}
