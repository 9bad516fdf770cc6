// Stand-in for the Cloudipsp payment SDK's Card: the card details confirmed by a CardInputLayout.
package com.cloudipsp.android;

public final class Card {

    final String number;
    final int expMm;
    final int expYy;
    final String cvv;

    Card(String number, int expMm, int expYy, String cvv) {
        this.number = number;
        this.expMm = expMm;
        this.expYy = expYy;
        this.cvv = cvv;
    }
}
