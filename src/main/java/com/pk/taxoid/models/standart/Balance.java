/*
 * Serializable record of a balance entry, holding a driver id, an account type and a balance
 * amount. All three are strings that default to empty, with plain accessors and no parsing.
 */
package com.pk.taxoid.models.standart;

import java.io.Serializable;

public final class Balance implements Serializable {

	private String mDriId = "";
	private String mAccType = "";
	private String mBalance = "";

	public String getAccType() {
		return mAccType;
	}

	public String getBalance() {
		return mBalance;
	}

	public String getDriId() {
		return mDriId;
	}

	public void setAccType(String accType) {
		this.mAccType = accType;
	}

	public void setBalance(String balance) {
		this.mBalance = balance;
	}

	public void setDriId(String driId) {
		this.mDriId = driId;
	}
}
