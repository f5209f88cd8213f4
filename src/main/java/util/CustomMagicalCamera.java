package util;

import android.app.Activity;

import com.frosquivel.magicalcamera.MagicalCamera;

/**
 * The MagicalCamera of the client registration screens: photos taken or picked for a fragment,
 * with the longer side at most the size given.
 */
public class CustomMagicalCamera extends MagicalCamera {

    public CustomMagicalCamera(Activity activity, int tamanhoMaximo) {
        super(activity, tamanhoMaximo);
    }
}
