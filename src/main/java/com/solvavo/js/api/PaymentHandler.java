/*
 * Lazily created singleton around one PaymentsClient. Each request calls the client synchronously
 * and posts the outcome to the script's callbacks.
 */
package com.solvavo.js.api;

import com.google.android.gms.wallet.PaymentsClient;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * kony.payment through Google Pay's payments client; the answers reach the script's functions through
 * KonyMain's main handler.
 */
public final class PaymentHandler {
    /** The error code onFailure gets when the payment data is refused. */
    static final int RESULT_ERROR = 1;

    private static PaymentHandler instance = null;
    private final PaymentsClient client = new PaymentsClient();

    /**
     * Synchronized so concurrent first calls create only one handler.
     */
    public static synchronized PaymentHandler getInstance() {
        if (instance == null) {
            instance = new PaymentHandler();
        }
        return instance;
    }

    /** callback(canMakePayment): whether the user can pay with the options (null: any). */
    public void checkCanMakePayment(Function callback, LuaTable options) {
        // The readiness answer is posted as the callback's only argument.
        KonyMain.postCallback(callback, client.isReadyToPay(options));
    }

    /** request: the payment data request; onSuccess(paymentData), or onFailure(RESULT_ERROR, message). */
    public void requestPaymentData(Object request, Object onSuccess, Object onFailure) {
        String paymentData = client.loadPaymentData(request);
        // A null answer from loadPaymentData counts as a refusal and reaches onFailure with
        // RESULT_ERROR.
        if (paymentData != null) {
            KonyMain.postCallback(onSuccess, paymentData);
        } else {
            KonyMain.postCallback(onFailure, RESULT_ERROR, "Payment data refused");
        }
    }
}
