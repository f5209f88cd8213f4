/*
 * Callback interface through which a ProgressUpdateMessage event is delivered.
 */
package selratia.android.Events;

import java.util.EventListener;

public interface ProgressUpdateMessageListener extends EventListener {

    void ProgressUpdateMessageOccurred(ProgressUpdateMessage event);
}
