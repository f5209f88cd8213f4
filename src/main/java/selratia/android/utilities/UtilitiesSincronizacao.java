package selratia.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class UtilitiesSincronizacao {

    /**
     * Battery charge as a percentage text, such as "85%", read from the last battery broadcast.
     */
    public static String nivelBateria(Context context) {
        Intent bateria = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int nivel = bateria == null ? -1 : bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int escala = bateria == null ? -1 : bateria.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (nivel < 0 || escala <= 0)
            return "0%";
        return (nivel * 100 / escala) + "%";
    }
}
