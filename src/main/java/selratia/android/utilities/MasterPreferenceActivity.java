/*
 * PreferenceActivity base that applies the ControllerThemes theme before super.onCreate creates
 * any views.
 */
package selratia.android.utilities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MasterPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		new ControllerThemes(this).aplicarTema();
        super.onCreate(savedInstanceState);

	}
}
