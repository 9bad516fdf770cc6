/*
 * Mutable, serializable holder for a driver account: login credentials, session, service and town,
 * name parts, rating, and several behaviour flags and timings. Callers fill it field by field
 * through setters, or set the name and rating from a JSON profile through setDriverInfo.
 * getServiceFullName and getFormattedInfo build display text from the town, service name and
 * callsign. No setter validates its input.
 */
package com.pk.taxoid.models.standart;

import logging.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Account implements Serializable {

	private String mId;
	private String mLogin;
	private String mPassword;
	/**
	 * The name parts start empty, so they are non-null until a setter stores null.
	 */
	private String mFirstName = "";
	private String mLastName = "";
	private String mSurname = "";
	private String mService;
	private String mServiceName;
	private String mTown;

	private String mSession;
	private String mMessage;
	private String mAccType;
	private String mCallsign = "";
	private double mRating = 0;

	private boolean isBarrel = false;
	private boolean isEnabled = false;
	private boolean isAutoLock = true;
	private boolean isOnPlaceRadiusEnabled = false;

	/**
	 * Holds milliseconds, because setBlockTime multiplies its seconds argument by 1000.
	 */
	private int mBlockTime = 0;
	private int mOnPlaceRadius = 0;

	private boolean isOnGoToOrder = false;
	/**
	 * Defaults to 20; the unit is not fixed here.
	 */
	private int mGoToOrderButtonShowTime = 20;

	public String getAccType() {
		return mAccType;
	}

	public int getBlockTime() {
		return mBlockTime;
	}

	public String getCallsign(){
		return mCallsign;
	}

	public String getFirstName(){
		return mFirstName;
	}

	public String getLastName(){
		return mLastName;
	}

	public String getSurname(){
		return mSurname;
	}

	/**
	 * Appends the callsign to the service name unless the callsign already contains it. With "Town
	 * Taxi" and callsign "42", the result is "Town Taxi - 42". With callsign "Town Taxi 42", the
	 * result is the callsign alone. When the service name is null, info is "", which every string
	 * contains, so the callsign is returned as is. The result is info only when the callsign is
	 * null.
	 */
	public String getFormattedInfo() {
		String info = getServiceFullName();
		if(mCallsign != null && !mCallsign.contains(info)) {
			info += " - " + mCallsign;
		} else if(mCallsign != null) {
			info = mCallsign;
		}

		return info;
	}

	public int getGoToOrderButtonShowTime() {
		return mGoToOrderButtonShowTime;
	}

	public String getId() {
		return mId;
	}

	public String getLogin(){
		return mLogin;
	}

	public String getMessage() {
		return mMessage;
	}

	public int getOnPlaceRadius() {
		return mOnPlaceRadius;
	}

	public String getPassword(){
		return mPassword;
	}

	public double getRating() {
		return mRating;
	}

	public String getService() {
		return mService;
	}

	/**
	 * Returns "" when no service name is set. The town is prefixed only if it is non-null,
	 * non-empty and not the literal text "null". For example, town "Town" and name "Taxi" give
	 * "Town Taxi".
	 */
	public String getServiceFullName() {
		String info = "";
		if(mServiceName != null) {
			if(mTown != null && !mTown.equals("") && !mTown.equals("null")) {
				info += mTown + " ";
			}

			info += mServiceName;
		}

		return info;
	}

	public String getServiceName(){
		return mServiceName;
	}

	public String getSession(){
		return mSession;
	}

	public String getTown(){
		return mTown;
	}

	public boolean isAutoLock() {
		return isAutoLock;
	}

	public boolean isBarrel(){
		return isBarrel;
	}

	public boolean isEnabled(){
		return isEnabled;
	}

	public boolean isOnGoToOrder() {
		return isOnGoToOrder;
	}

	public boolean isOnPlaceRadiusEnabled() {
		return isOnPlaceRadiusEnabled;
	}

	public void setAccType(String accType) {
		this.mAccType = accType;
	}

	public void setAutoLock(boolean isAutoLock) {
		this.isAutoLock = isAutoLock;
	}

	public void setBarrel(boolean barrel){
		isBarrel = barrel;
	}

	public void setBlockTime(int seconds) {
		// For example, 30 seconds becomes 30000. Inputs above 2147483 seconds overflow int.
		this.mBlockTime = seconds * 1000;
	}

	public void setCallsign(String callsign){
		this.mCallsign = callsign;
	}

	/**
	 * Maps FF to last name, FI to first name, FO to surname and FRATING to rating. A null profile,
	 * or a missing or null key, leaves the current value unchanged. If a getter throws, for
	 * example on a non-numeric FRATING, the exception is only logged. Fields set before the
	 * failing key keep their new values, and later keys are skipped.
	 */
	public void setDriverInfo(JSONObject profileObj) {
		if(profileObj == null)
			return;

		try {
			// Both checks are needed so that an absent key and an explicit JSON null are treated
			// the same way.
			if(profileObj.has("FF") && !profileObj.isNull("FF"))
				setLastName(profileObj.getString("FF"));

			if(profileObj.has("FI") && !profileObj.isNull("FI"))
				setFirstName(profileObj.getString("FI"));

			if(profileObj.has("FO") && !profileObj.isNull("FO"))
				setSurname(profileObj.getString("FO"));

			if(profileObj.has("FRATING") && !profileObj.isNull("FRATING"))
				setRating(profileObj.getDouble("FRATING"));

		} catch (JSONException e) {

			Logger.logException(e);
		}
	}

	public void setEnabled(boolean enabled){
		isEnabled = enabled;
	}

	public void setFirstName(String firstName){
		this.mFirstName = firstName;
	}

	public void setGoToOrderButtonShowTime(int goToOrderButtonShowTime) {
		this.mGoToOrderButtonShowTime = goToOrderButtonShowTime;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setLastName(String lastName){
		this.mLastName = lastName;
	}

	public void setLogin(String login){
		this.mLogin = login;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void setOnGoToOrder(boolean isOnGoToOrder) {
		this.isOnGoToOrder = isOnGoToOrder;
	}

	public void setOnPlaceRadius(int onPlaceRadius) {
		this.mOnPlaceRadius = onPlaceRadius;
	}

	public void setOnPlaceRadiusEnabled(boolean isOnPlaceRadiusEnabled) {
		this.isOnPlaceRadiusEnabled = isOnPlaceRadiusEnabled;
	}

	public void setPassword(String password){
		this.mPassword = password;
	}

	public void setRating(double rating) {
		this.mRating = rating;
	}

	public void setService(String serviceId){
		this.mService = serviceId;
	}

	public void setServiceName(String serviceName){
		this.mServiceName = serviceName;
	}

	public void setSession(String session){
		this.mSession = session;
	}

	public void setSurname(String surname){
		this.mSurname = surname;
	}

	public void setTown(String town){
		this.mTown = town;
	}
}
