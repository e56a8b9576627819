package com.google.android.gms.wallet;

/**
 * STAND-IN for Google Pay's payments client: Google Pay is a billing service that can't be had here.
 * It answers that payment is not possible and refuses payment data, unless a test's own call to
 * setAnswers says otherwise.
 */
public final class PaymentsClient {
    private static boolean readyToPay = false;
    private static String paymentData = null;

    /** For a test's own call only: whether payment is possible, and the payment data (null refuses). */
    public static void setAnswers(boolean ready, String data) {
        readyToPay = ready;
        paymentData = data;
    }

    /**
     * Ignores the request and returns a plain value at once, while Google Pay's isReadyToPay and
     * loadPaymentData return asynchronous Tasks.
     */
    public boolean isReadyToPay(Object request) {
        return readyToPay;
    }

    /** The payment data for the request; null when it is refused. */
    public String loadPaymentData(Object request) {
        return paymentData;
    }
}
