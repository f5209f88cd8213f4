/*
 * Handles broadcasts with an empty onReceive, so each delivery returns at once without starting
 * any work.
 */
package selratia.android.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
