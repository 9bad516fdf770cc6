// Stand-in for the Cloudipsp payment SDK's Receipt: the outcome of a successful payment.
package com.cloudipsp.android;

public class Receipt {

    public enum CardType {
        UNKNOWN, VISA, MASTERCARD, MAESTRO
    }

    /** First six and last four digits, the rest as X: "444455XXXXXX1111". */
    public final String maskedCard;
    /** The first six digits. */
    public final int cardBin;
    public final CardType cardType;
    /** Token for later charges; empty when the order did not ask for one. */
    public final String recToken;

    Receipt(String maskedCard, int cardBin, CardType cardType, String recToken) {
        this.maskedCard = maskedCard;
        this.cardBin = cardBin;
        this.cardType = cardType;
        this.recToken = recToken;
    }
}
