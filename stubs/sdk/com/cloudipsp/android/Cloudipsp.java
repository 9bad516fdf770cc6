// Stand-in for the Cloudipsp payment SDK's Cloudipsp: a billing service, which is not rebuilt.
// Every payment fails as unpaid (Exception.Failure), unless a test's own call of approveNextPay
// lets the next one through with a receipt built from the confirmed card. Callbacks come on the
// main thread.
package com.cloudipsp.android;

import android.os.Handler;
import android.os.Looper;

public final class Cloudipsp {

    public interface PayCallback {
        void onPaidProcessed(Receipt receipt);

        void onPaidFailure(Cloudipsp.Exception e);
    }

    public static class Exception extends java.lang.Exception {

        Exception(String message) {
            super(message);
        }

        /** The payment service turned the payment down. */
        public static final class Failure extends Exception {
            public final int errorCode;

            Failure(String message, int errorCode) {
                super(message);
                this.errorCode = errorCode;
            }
        }

        public static final class NetworkAccess extends Exception {
            NetworkAccess(String message) {
                super(message);
            }
        }

        public static final class NetworkSecurity extends Exception {
            NetworkSecurity(String message) {
                super(message);
            }
        }

        public static final class ServerInternalError extends Exception {
            ServerInternalError(String message) {
                super(message);
            }
        }
    }

    /** Error code of the unpaid answer: no payment service behind this stand-in. */
    private static final int UNPAID = 1;

    private static String nextRecToken;

    private final int merchantId;
    private final CloudipspView cloudipspView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Cloudipsp(int merchantId, CloudipspView cloudipspView) {
        this.merchantId = merchantId;
        this.cloudipspView = cloudipspView;
    }

    /**
     * Test hook, not in the SDK: the next pay (only that one) succeeds, and its receipt carries
     * recToken when the order asked for a token.
     */
    public static synchronized void approveNextPay(String recToken) {
        nextRecToken = recToken;
    }

    private static synchronized String takeApproval() {
        String token = nextRecToken;
        nextRecToken = null;
        return token;
    }

    public void pay(Card card, Order order, PayCallback callback) {
        String approvedToken = takeApproval();
        if (approvedToken == null) {
            mainHandler.post(() -> callback.onPaidFailure(new Exception.Failure("unpaid", UNPAID)));
            return;
        }
        Receipt receipt = new Receipt(mask(card.number), Integer.parseInt(card.number.substring(0, 6)),
                cardType(card.number), order.requiredRecToken ? approvedToken : "");
        mainHandler.post(() -> callback.onPaidProcessed(receipt));
    }

    private static String mask(String number) {
        StringBuilder masked = new StringBuilder(number.substring(0, 6));
        for (int i = 6; i < number.length() - 4; i++) {
            masked.append('X');
        }
        return masked.append(number.substring(number.length() - 4)).toString();
    }

    /** From the number's first digits: 4 Visa; 51-55 and 2221-2720 Mastercard; 50, 56-69 Maestro. */
    private static Receipt.CardType cardType(String number) {
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.charAt(0) == '4') return Receipt.CardType.VISA;
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return Receipt.CardType.MASTERCARD;
        if (two == 50 || (two >= 56 && two <= 69)) return Receipt.CardType.MAESTRO;
        return Receipt.CardType.UNKNOWN;
    }
}
