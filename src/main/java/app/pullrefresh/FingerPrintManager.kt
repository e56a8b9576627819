/*
 * Bridges script calls to the AndroidX biometric prompt through one shared object. authenticate
 * checks the mode, callback function and options table, turns the options into PromptInfo, stores
 * the callback and posts an AuthenticateRunnable to the main thread, which shows biometricPrompt.
 * AuthCallback receives the outcome and hands a status code and message to sendResult, which posts
 * them with the stored function to the main handler. The authenticating flag and the callback are
 * shared by authenticate, cancel and AuthCallback, while authenticate, cancel and sendResult run
 * under the object monitor. The object registers itself for activity lifecycle events and rebuilds
 * the prompt in onCreate, since a prompt is bound to the activity it was built with.
 */
package app.pullrefresh

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import java.util.concurrent.Executor

object FingerPrintManager : KonyActivityLifeCycleListener() {
    /**
     * True from a posted prompt until a result that ends it or a cancel; while set, a new
     * authenticate gets 5004 and returns at once.
     */
    private var authenticating: Boolean = false
    /**
     * Function of the last accepted authenticate; AuthCallback reads it when an event arrives, and
     * it stays set after the result is sent until the next accepted authenticate replaces it.
     */
    private var callback: Function? = null
    /**
     * Only used to check for a secure lock screen before device credential is allowed.
     */
    private val keyguardManager: KeyguardManager =
        KonyMain.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val biometricManager: BiometricManager =
        BiometricManager.from(KonyMain.getAppContext())
    /**
     * Main-thread executor, so the AuthCallback methods run on the main thread.
     */
    private var executor: Executor =
        ContextCompat.getMainExecutor(KonyMain.getActContext())
    /**
     * Keys accepted by checkFeature, mapped to PackageManager system feature names.
     */
    private val featureMap: Map<String, String> = mapOf(
        "face" to "android.hardware.biometrics.face",
        "iris" to "android.hardware.biometrics.iris",
        "fingerprint" to "android.hardware.fingerprint"
    )
    /**
     * Bound to the activity it is built with; only onCreate replaces it, and AuthenticateRunnable
     * reads it when it runs, so a prompt posted before a recreate uses the new instance.
     */
    internal var biometricPrompt: BiometricPrompt =
        BiometricPrompt(
            KonyMain.getActContext() as FragmentActivity, executor,
            AuthCallback
        )
        private set

    /**
     * One mapper for both canAuthenticate statuses and prompt error codes; for example 13 becomes
     * 5003, and an unlisted code is returned unchanged.
     */
    private val statusMapper: (Int) -> Int =
        ErrorCodeMapper

    /**
     * Runs on first use of the object, so onCreate only refreshes the prompt for activities
     * created after that.
     */
    init {
        KonyMain.addActivityLifeCycleListener(this)
    }

    /**
     * Takes the current activity context again, because the previous prompt and executor belong to
     * the old activity.
     */
    override fun onCreate(bundle: Bundle?) {
        executor =
            ContextCompat.getMainExecutor(KonyMain.getActContext())
        biometricPrompt =
            BiometricPrompt(
                KonyMain.getActContext() as FragmentActivity, executor,
                AuthCallback
            )
    }

    /**
     * Expects authentication mode 0 first and returns a one-element array with the mapped
     * canAuthenticate result, so a status of 0 comes back as [5000].
     */
    @JvmStatic
    fun getStatus(params: Array<out Any>?): Array<Any> {
        if (params == null || params.isEmpty())
            throw LuaError(
                0, "KonyFingerPrintManager",
                "Invalid arguments for getStatusForAuthenticationMode()"
            )

        if ((params[0] as Double).toInt() != 0)
            throw LuaError(
                0, "KonyFingerPrintManager",
                "Invalid param for getStatusForAuthenticationMode()"
            )

        val status = biometricManager.canAuthenticate()
        return arrayOf(statusMapper.invoke(status))
    }

    /**
     * Expects mode 0 as a Double, a Function to receive results and an options table; invalid
     * arguments and a missing promptMessage raise LuaError before the callback or flag is touched.
     */
    @Synchronized
    fun authenticate(params: Array<out Any>?) {
        if (params == null || params.size < 3)
            throw LuaError(
                0, "KonyFingerPrintManager",
                "Invalid arguments for authenticate()"
            )
        if (!(params[0] is Double)
            || !(params[1] is Function)
            || !(params[2] is LuaTable)
        )
            throw LuaError(
                0, "KonyFingerPrintManager",
                "Invalid arguments for authenticate()"
            )

        if ((params[0] as Double).toInt() != 0)
            throw LuaError(
                0, "KonyFingerPrintManager",
                "Invalid authenticationMode"
            )

        // The new caller gets 5004; the running prompt, its callback and its busy flag stay.
        if (authenticating) {
            sendResult(
                5004,
                "", params[1] as Function, false
            )
            return
        }

        val promptInfoBuilder =
            BiometricPrompt.PromptInfo.Builder()
        val luaBuilder = params[2] as LuaTable


        // promptMessage is required and becomes the title; an absent or non-string value raises
        // LuaError.
        var props = luaBuilder.getTable("promptMessage")
        if (props !is String)
            throw LuaError(
                0, "KonyFingerPrintManager",
                "Invalid prompt Message"
            )

        promptInfoBuilder.setTitle(props)

        // Optional keys treat LuaNil.nil like an absent key, and a value of another type is
        // skipped without error.
        props = luaBuilder.getTable("subTitle")?.let {
            if (it == LuaNil.nil) null
            else it
        }
        if (props != null && props is String) {
            promptInfoBuilder.setSubtitle(props)
        }

        props = luaBuilder.getTable("description")?.let {
            if (it == LuaNil.nil) null
            else it
        }
        if (props != null && props is String)
            promptInfoBuilder.setDescription(props)

        props = luaBuilder.getTable("deviceCredentialAllowed")?.let {
            if (it == LuaNil.nil) null
            else it
        }
        var deviceCredentialUsed = false
        if (props != null) {
            // Device credential is enabled only when the value converts to true and the keyguard
            // is secure; any other case leaves deviceCredentialUsed false, so a negative button is
            // added below.
            val deviceCredentialAllowed = CommonUtil.convertValue(props)
                    as? Boolean
            if (deviceCredentialAllowed != null && deviceCredentialAllowed
                && keyguardManager.isKeyguardSecure
            ) {
                deviceCredentialUsed = true
                promptInfoBuilder.setDeviceCredentialAllowed(deviceCredentialAllowed)
            }
        }

        // build() rejects a prompt that has neither device credential nor negative button text, so
        // a default label is used when none is given.
        if (!deviceCredentialUsed) {
            var negativeButtonText = "Negative Button"
            props = luaBuilder.getTable("negativeButtonText")?.let {
                if (it == LuaNil.nil) null
                else it
            }
            if (props != null && props is String)
                negativeButtonText = props

            promptInfoBuilder.setNegativeButtonText(negativeButtonText)
        }

        props = luaBuilder.getTable("confirmationRequired")?.let {
            if (it == LuaNil.nil) null
            else it
        }
        if (props != null) {
            // Applied only when the value converts to a Boolean; otherwise the builder default
            // stays.
            val confirmed = CommonUtil.convertValue(props)
                    as? Boolean
            if (confirmed != null)
                promptInfoBuilder.setConfirmationRequired(confirmed)
        }

        // Stored before the prompt is posted, so AuthCallback finds the new function when the
        // first event arrives.
        callback = params[1] as Function
        val promptInfo = promptInfoBuilder.build()

        showPrompt(promptInfo)
        // Set inside the same locked call; sendResult takes the same lock, so a result cannot
        // clear the flag before this line has run.
        authenticating = true
    }

    /**
     * Clears the flag directly, so a later authenticate is accepted even if the cancelled prompt
     * sends no result.
     */
    @Synchronized
    fun cancel() {
        biometricPrompt.cancelAuthentication()
        authenticating = false
    }

    /**
     * Posts the prompt to the main thread, whatever thread authenticate was called on.
     */
    @Synchronized
    private fun showPrompt(promptInfo: BiometricPrompt.PromptInfo) {
        KonyMain.runOnMainThread(
            AuthenticateRunnable(promptInfo)
        )
    }

    /**
     * One shared instance; each method passes the stored callback as it is at the moment the event
     * arrives.
     */
    object AuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(
            errCode: Int, errMessage: CharSequence
        ) {
            KonyApplication.getLogger().log(
                0,
                "KonyFingerPrintManager",
                " onAuthenticationError() $errCode -- $errMessage"
            )
            // Ends the session: the mapped code, for example 13 to 5003, and the platform message
            // go to the callback.
            sendResult(
                statusMapper(errCode),
                errMessage.toString(), callback
            )
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getLogger().log(
                0,
                "KonyFingerPrintManager", " onAuthenticationSucceeded() "
            )
            // Success also ends the session and clears the flag.
            sendResult(
                5000,
                "Authentication Success",
                callback
            )
        }

        /**
         * Fires on each rejected attempt while the prompt stays open, so authenticating stays set.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            sendResult(
                5001,
                "Authentication Failed",
                callback, false
            )
        }
    }

    /**
     * Unless the prompt stays open, clears the flag even when there is no callback. The main
     * handler receives what 1, the function in obj, and status and message as key0 and key1.
     */
    @Synchronized
    private fun sendResult(
        statusCode: Int,
        errorMessage: String, callback: Function?, ended: Boolean = true
    ) {
        if (ended)
            authenticating = false
        // With this function as msg.obj, it runs later, when the main handler processes the
        // message after sendResult has returned.
        callback?.run {
            val bundle = Bundle(2)
            bundle.putSerializable("key" + 0, statusCode)
            bundle.putSerializable("key" + 1, errorMessage)

            val msg = Message.obtain()
            msg.what = 1
            msg.obj = this
            msg.data = bundle

            KonyMain.getMainHandler().sendMessage(msg)
        }
    }

    /**
     * Takes a table of feature names and returns a table from each recognised name to 1.0, 2.0 or
     * 3.0; unrecognised names are left out. For example, fingerprint and voice on a device above
     * API 22 with a fingerprint sensor give {fingerprint = 1.0}.
     */
    @JvmStatic
    fun checkFeature(params: Array<out Any>?): LuaTable {
        // A null params array also fails here, since params?.get(0) is then null.
        if (params?.get(0) !is LuaTable)
            throw LuaError(
                0, "KonyFingerPrintManager",
                "Invalid arguments for checkFeatureAvailability()"
            )
        lateinit var status: Number
        val returnMap = LuaTable()
        val argMap = params?.get(0) as LuaTable

        for (keyString in argMap.list) {
            // 1.0: feature present, 2.0: feature absent, 3.0: not checked on this SDK level
            status = 3.0

            if (keyString == "face" || keyString == "iris") {
                // Face and iris are checked only above Android 9; below that they keep 3.0.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                    status = if (KonyMain.getAppContext().packageManager.hasSystemFeature(
                            featureMap[keyString]
                        )
                    ) 1.0
                    else 2.0
            } else if (keyString == "fingerprint") {
                // Fingerprint is checked only above Android 5.1; lower levels report 3.0.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    status = if (KonyMain.getAppContext().packageManager.hasSystemFeature(
                            featureMap[keyString]
                        )
                    ) 1.0
                    else 2.0
                }
            } else continue

            // A name listed twice sets the same key again with the same status.
            returnMap.setTable(keyString, status)
        }

        return returnMap
    }
}
