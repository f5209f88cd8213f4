/*
 * FragmentActivity base that applies the ControllerThemes theme before super.onCreate creates any
 * views.
 */
package selratia.android.utilities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class MasterFragmentActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new ControllerThemes(this).aplicarTema();
        super.onCreate(savedInstanceState);

	}
}
