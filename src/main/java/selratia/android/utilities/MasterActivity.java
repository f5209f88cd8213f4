/*
 * Base activity that applies the theme from ControllerThemes before super.onCreate, so it is in
 * place before any view is created.
 */
package selratia.android.utilities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MasterActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new ControllerThemes(this).aplicarTema();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
