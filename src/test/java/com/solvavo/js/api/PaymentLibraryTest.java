/*
 * Runs a small kony.payment script against PaymentsClient's static answers. By default
 * PaymentsClient says payment is impossible and refuses data, and one test makes it agree and
 * return a token. The script pushes every callback argument into answers, and each test reads that
 * array back joined with commas. The @After reset matters because those answers live in static
 * fields that every test shares.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.wallet.PaymentsClient;
import com.solvavo.android.KonyTestCase;

import org.junit.After;
import org.junit.Test;

public class PaymentLibraryTest extends KonyTestCase {
    private static final String APP = "var answers = [];"
            + "kony.payment.canWeMakePayment(function (can) { answers.push(can); }, {allowedCardNetworks: ['VISA']});"
            + "kony.payment.getPaymentData({totalPrice: '9.99'}, function (data) { answers.push(data); },"
            + " function (code, message) { answers.push(code); });";

    @After
    public void unpaidAgain() {
        PaymentsClient.setAnswers(false, null);
    }

    @Test
    public void appIsToldItCannotPayAndIsRefused() {
        startApp(APP);
        // With the default answers, the readiness callback gets false and the error callback gets
        // code 1, so the joined array reads "false,1".
        assertEquals("false,1", js("answers.join()"));
    }

    @Test
    public void paymentDataReachesTheAppWhenGooglePayGivesIt() {
        PaymentsClient.setAnswers(true, "{\"token\":\"t1\"}");
        startApp(APP);
        assertEquals("true,{\"token\":\"t1\"}", js("answers.join()"));
    }

    @Test
    public void invalidArgumentsRaiseScriptErrors() {
        startApp("function codeOf(f) { try { f(); return 0; } catch (e) { return e.code; } }");
        assertEquals(100.0, js("codeOf(function () { kony.payment.canWeMakePayment(); })"));
        assertEquals(101.0, js("codeOf(function () { kony.payment.canWeMakePayment({}); })"));
        assertEquals(100.0, js("codeOf(function () { kony.payment.getPaymentData({}); })"));
    }
}
