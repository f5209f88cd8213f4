/*
 * Callback interface through which a ProgressUpdatePercent event is delivered.
 */
package selratia.android.Events;

import java.util.EventListener;

public interface ProgressUpdatePercentListener extends EventListener {

    void ProgressUpdatePercentOccurred(ProgressUpdatePercent event);
}
