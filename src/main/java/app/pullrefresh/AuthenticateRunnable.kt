/*
 * Calls authenticate with its prompt info on whichever shared biometric prompt is current when it
 * runs.
 */
package app.pullrefresh

import androidx.biometric.BiometricPrompt

internal class AuthenticateRunnable(
    private val promptInfo: BiometricPrompt.PromptInfo
): Runnable {
    override fun run() {
        FingerPrintManager.biometricPrompt.authenticate(promptInfo)
    }
}
