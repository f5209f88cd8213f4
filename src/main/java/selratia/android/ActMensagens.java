/*
 * Shows two tabs, tagged "inbox" and "outbox", each backed by its own activity that is started
 * from an Intent. The App helper restores shared data on creation and writes it back when state is
 * saved.
 */
package selratia.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class ActMensagens extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so the rest of onCreate sees App's saved data again.
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.mensagens);

		TabHost tabHost = getTabHost();
		 
	    // Tab for Inbox
		Intent intent = new Intent().setClass(this, ActMensagensInbox.class);
		// The tab's content is a whole activity started from this Intent, and the tag string names
		// the tab inside the TabHost.
		TabHost.TabSpec spec = tabHost.newTabSpec("inbox").setIndicator("Cx. Entrada", getResources().getDrawable(R.drawable.ic_tab_inbox)).setContent(intent);
		tabHost.addTab(spec);

	    // Tab for Outbox
		intent = new Intent().setClass(this, ActMensagensOutbox.class);
		spec = tabHost.newTabSpec("outbox").setIndicator("Cx. Saida", getResources().getDrawable(R.drawable.ic_tab_outbox)).setContent(intent);
		tabHost.addTab(spec);
	}
	
    /* ===========================================================
     * Salva as informações passadas de outras Activities
     * ===========================================================
     */

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        // App data goes into the bundle before super, so it is saved along with the framework's
        // own state.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
}
