package selratia.android.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Outcomes of a fingerprint check, each reported through its own method.
 */
public interface FingerPrintAuthCallback {
    void onNoFingerPrintHardwareFound();
    void onNoFingerPrintRegistered();
    void onBelowMarshmallow();
    void onAuthSuccess(FingerprintManager.CryptoObject p0);
    void onAuthFailed(int p0, String p1);
    void onFingerPrintHardwareFound();
}
