/*
 * Callback interface through which a ProgressUpdateFinish event is delivered.
 */
package selratia.android.Events;

import java.util.EventListener;

public interface ProgressUpdateFinishListener extends EventListener {
    void ProgressUpdateFinishOccurred(ProgressUpdateFinish event);
}
