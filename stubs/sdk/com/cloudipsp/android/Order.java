// Stand-in for the Cloudipsp payment SDK's Order: what a payment is for (amount in minor units).
package com.cloudipsp.android;

public class Order {

    public enum Lang {
        ru
    }

    public enum VerificationType {
        amount
    }

    final int amount;
    final Currency currency;
    final String id;
    final String description;
    Lang lang;
    boolean requiredRecToken;
    boolean verification;
    VerificationType verificationType;

    public Order(int amount, Currency currency, String id, String description) {
        this.amount = amount;
        this.currency = currency;
        this.id = id;
        this.description = description;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    /** Asks for a token of the card (Receipt.recToken) for later charges. */
    public void setRequiredRecToken(boolean requiredRecToken) {
        this.requiredRecToken = requiredRecToken;
    }

    /** The amount only checks the card and is given back. */
    public void setVerification(boolean verification) {
        this.verification = verification;
    }

    public void setVerificationType(VerificationType verificationType) {
        this.verificationType = verificationType;
    }
}
