package saf.tecnomix.integracaogps.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class ParametroShared {

	public SharedPreferences settings;
	public Context context;
	
	public ParametroShared(Context context) {
		this.context = context;
		try{
			// If the package context cannot be created, settings stays null.
			Context packageContext = context.createPackageContext(context.getPackageName(), 0); 
			settings = packageContext.getSharedPreferences("SHARED_PREFERENCES_TECSERVICE", Context.MODE_PRIVATE);
			
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("SAF", "Erro shared parametros GPS", ex);
		}		
	}	
		
	public void setParametro(String chave, String valor) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(chave, valor);
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	public String getParametro(String chave, String valorDefault) {
		String valor = settings.getString(chave, valorDefault);
		return valor;
	}
	
}
