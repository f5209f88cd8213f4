/*
 * ListActivity base that applies the ControllerThemes theme before super.onCreate creates any
 * views.
 */
package selratia.android.utilities;

import android.app.ListActivity;
import android.os.Bundle;

public class MasterListActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new ControllerThemes(this).aplicarTema();
		super.onCreate(savedInstanceState);
	}
}
