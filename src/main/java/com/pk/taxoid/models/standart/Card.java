/*
 * Serializable pair of card number and card type strings, both empty by default, read and written
 * through plain accessors without validation.
 */
package com.pk.taxoid.models.standart;

import java.io.Serializable;

public final class Card implements Serializable {

	private String mCardNumber = "";

	private String mCardType = "";

	public String getCardNumber() {
		return mCardNumber;
	}

	public String getCardType() {
		return mCardType;
	}

	public void setCardNumber(String cardNumber) {
		this.mCardNumber = cardNumber;
	}

	public void setCardType(String cardType) {
		this.mCardType = cardType;
	}
}
