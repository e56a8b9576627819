/*
 * Routes script API names to FingerPrintManager; only checkFeatureAvailability and
 * getStatusForAuthenticationMode return values, and the other calls return null.
 */
package com.solvavo.js.api

import app.pullrefresh.FingerPrintManager
import com.solvavo.android.KonyApplication
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.LuaError

class FingerPrintLib : JSLibrary() {
    private val TAG = "JSFingerPrintLib"

    /**
     * Namespace under which these API names are exposed.
     */
    override fun getNameSpace() = "kony.localAuthentication"

    override fun execute(api: String, params: Array<out Any>): Array<Any>? {
        var result: Array<Any>? = null
        KonyApplication.getLogger().log(1, TAG, " ENTER kony.localAuthentication.$api")

        // Unknown names raise LuaError, and exceptions from the manager propagate, so the EXIT log
        // line is skipped in both cases.
        when (api.intern()) {
            "authenticate" -> FingerPrintManager.authenticate(params)
            "checkFeatureAvailability" -> result = arrayOf<Any>(FingerPrintManager.checkFeature(params))
            "getStatusForAuthenticationMode" -> result = FingerPrintManager.getStatus(params)
            "cancelAuthentication" -> FingerPrintManager.cancel()
            else -> throw LuaError(0, TAG, "Invalid API $api")
        }

        KonyApplication.getLogger().log(1, TAG, " EXIT kony.localAuthentication.")
        return result
    }
}
