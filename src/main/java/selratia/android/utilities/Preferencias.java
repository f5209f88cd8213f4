/*
 * Wraps one private SharedPreferences file with a single long-lived editor. The add methods only
 * stage values, and nothing is stored until commit or limpar runs. String, int and boolean keys
 * are upper-cased on both read and write, so their lookups ignore key case. limpar erases the
 * whole file at once.
 */
package selratia.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferencias {

	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;

	
	public Preferencias(Context context, String preferenceName) {
		sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	@Deprecated
	public String getString(String key) {
		return sharedPreferences.getString(key.toUpperCase(), "");
	}
	
	@Deprecated
	public Boolean getBool(String key) {
		return sharedPreferences.getBoolean(key.toUpperCase(), false);
	}

	@Deprecated
	public Integer getInt(String key) {
		return sharedPreferences.getInt(key.toUpperCase(), 0);
	}

	public Integer getInt(String key, int defValor) {
		return sharedPreferences.getInt(key.toUpperCase(), defValor);
	}

	@Deprecated
	public Long getLong(String key) {
		// Long keys are not upper-cased, unlike the other types, so a long must be read with
		// exactly the key spelling passed to add(String, long).
		return sharedPreferences.getLong(key, 0);
	}

	
	public void add(String key, String valor) {
		editor.putString(key.toUpperCase(), valor);
	}
	
	public void add(String key, int valor) {
		editor.putInt(key.toUpperCase(), valor);
	}

	public void add(String key, boolean valor) {
		editor.putBoolean(key.toUpperCase(), valor);
	}
	
	public void add(String key, long valor) {
		editor.putLong(key, valor);
	}
	
	public void limpar(){
		editor.clear();
		editor.commit();
	}
	
	public void commit(){
		editor.commit();
	}

}
