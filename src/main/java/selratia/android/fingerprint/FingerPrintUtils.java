/*
 * Stateless static helpers: one opens the system security settings screen, the other asks
 * FingerprintManagerCompat whether fingerprint hardware is detected for the given context.
 */
package selratia.android.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerPrintUtils {

   public static void openSecuritySettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
   }

    public static boolean isSupportedHardware(Context context){
      return FingerprintManagerCompat.from(context).isHardwareDetected();
    }


}
