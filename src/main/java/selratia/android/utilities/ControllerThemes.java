/*
 * Holds an activity and the app's private preferences, and applies the single theme to that
 * activity.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import selratia.android.App;
import selratia.android.R;

public class ControllerThemes {

    public Activity activity;

    public SharedPreferences settings;
    public boolean isConfig_usar_edittext_com_caixa;


    /**
     * Reads the boxed edit-text flag once, defaulting to false; later preference changes are not
     * seen by this instance.
     */
    public ControllerThemes(Activity ac){
        activity = ac;

        Context context =  App.getAppContext();
        this.settings = context.getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);

        //variaveis de configuracao
        this.isConfig_usar_edittext_com_caixa = settings.getBoolean("isConfig_usar_edittext_com_caixa", false);
    }


    /**
     * Call before the activity inflates its views, since a theme set later does not restyle views
     * that already exist.
     */
    public void aplicarTema(){
        //definido o white como unico tema
        activity.setTheme(R.style.TemaBranco);



    }




}
