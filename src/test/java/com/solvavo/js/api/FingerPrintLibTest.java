/*
 * Exercises kony.localAuthentication under Robolectric by driving the shared
 * FingerPrintManager.AuthCallback.INSTANCE as if the sensor answered, then reading the statuses
 * the script received. AUTHENTICATE defines report, which records status:message, and
 * authenticate, which asks for mode 0 with a prompt message and a subtitle. Device status comes
 * from a shadowed package manager and BiometricManager.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.biometric.BiometricPrompt;

import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.lang.reflect.Constructor;

import app.pullrefresh.FingerPrintManager;

public class FingerPrintLibTest extends KonyTestCase {
    private static final String AUTHENTICATE = "var results = [];"
            + "function report(status, message) { results.push(status + ':' + message); }"
            + "function authenticate() { kony.localAuthentication.authenticate(0, report,"
            + " {promptMessage: 'Sign in', subTitle: 'to pay'}); }"
            + "authenticate();";

    /** The sensor accepting a finger, as BiometricPrompt reports it. */
    private static BiometricPrompt.AuthenticationResult sensorResult() throws Exception {
        // The constructor is not public, so it is reached by reflection and made accessible; the
        // result carries no crypto object and the biometric result type.
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        return result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
    }

    @Test
    public void authenticateShowsThePromptAndReportsTheSensorsResult() throws Exception {
        KonyMain main = startApp(AUTHENTICATE);
        // The prompt counts as shown once the androidx BiometricFragment is attached under its
        // usual tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        // Calling the callback directly plays the sensor, and the success reaches report as 5000.
        FingerPrintManager.AuthCallback.INSTANCE.onAuthenticationSucceeded(sensorResult());
        idle();
        assertEquals("5000:Authentication Success", js("results.join()"));
    }

    @Test
    public void rejectedFingersErrorsAndASecondRequestAreReported() {
        startApp(AUTHENTICATE + "function other(status) { results.push('other ' + status); }");
        FingerPrintManager.AuthCallback.INSTANCE.onAuthenticationFailed();
        js("kony.localAuthentication.authenticate(0, other, {promptMessage: 'Again'})");
        FingerPrintManager.AuthCallback.INSTANCE.onAuthenticationError(
                BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel");
        // After the cancel a fresh authenticate is accepted, and ERROR_LOCKOUT then reaches report
        // as 5009 with the error's own text.
        js("kony.localAuthentication.cancelAuthentication()");
        idle();
        js("authenticate()");
        FingerPrintManager.AuthCallback.INSTANCE.onAuthenticationError(BiometricPrompt.ERROR_LOCKOUT, "Too many");
        idle();
        // a request while the prompt is open, after a rejected finger too, is told that one is
        // running and the open prompt keeps its callback; after a cancel it is not
        assertEquals("5001:Authentication Failed,other 5004,5003:Cancel,5004:Authentication canceled,5009:Too many",
                js("results.join()"));
    }

    @Test
    public void statusAndFeaturesDescribeTheDevice() {
        // The fingerprint feature and a BiometricManager that can authenticate are both set before
        // the app starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.fingerprint", true);
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.BIOMETRIC_SERVICE));
        biometrics.setCanAuthenticate(true);
        startApp("var la = kony.localAuthentication;"
                + "var ready = la.getStatusForAuthenticationMode(0);"
                + "var features = la.checkFeatureAvailability(['fingerprint', 'face', 'voice']);");
        assertEquals(5000.0, js("ready"));
        // fingerprint and face come back as 1 and 2, and voice as a value that join prints as
        // empty.
        assertEquals("1,2,", js("[features.fingerprint, features.face, features.voice].join()"));

        biometrics.setCanAuthenticate(false);
        // The status is read from BiometricManager on each call, so the change shows without
        // restarting the app.
        assertEquals(5008.0, js("la.getStatusForAuthenticationMode(0)"));
    }

    @Test
    public void badArgumentsRaiseErrorsTheScriptCanCatch() {
        startApp("function error(call) { try { call(); return 'none'; } catch (e) { return e.message; } }"
                + "var la = kony.localAuthentication;");
        // Each bad call throws an error the script catches, with a message naming the problem. The
        // cases are a mode other than 0, a missing options table, options without promptMessage, a
        // mode of 2 for status, a string instead of an array of features, and unlock, which the
        // API does not have.
        assertEquals("Invalid authenticationMode", js("error(function() { la.authenticate(1, alert, {}); })"));
        assertEquals("Invalid arguments for authenticate()", js("error(function() { la.authenticate(0, alert); })"));
        assertEquals("Invalid prompt Message", js("error(function() { la.authenticate(0, alert, {title: 'x'}); })"));
        assertEquals("Invalid param for getStatusForAuthenticationMode()",
                js("error(function() { la.getStatusForAuthenticationMode(2); })"));
        assertEquals("Invalid arguments for checkFeatureAvailability()",
                js("error(function() { la.checkFeatureAvailability('fingerprint'); })"));
        assertEquals("Invalid API unlock", js("error(function() { la.unlock(); })"));
    }
}
