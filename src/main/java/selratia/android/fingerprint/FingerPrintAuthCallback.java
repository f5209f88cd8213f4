/*
 * Receives fingerprint authentication outcomes: hardware found or missing, nothing enrolled, below
 * Marshmallow, success with its CryptoObject, or failure with code and message.
 */
package selratia.android.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {
    void onNoFingerPrintHardwareFound();
    void onNoFingerPrintRegistered();
    void onBelowMarshmallow();
    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);
    void onAuthFailed(int errorCode, String errorMessage);
    void onFingerPrintHardwareFound();
}
