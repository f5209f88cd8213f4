/*
 * Callback interface through which a CommProcessing event is delivered.
 */
package selratia.android.Events;

import java.util.EventListener;

public interface CommProcessingListener extends EventListener {

    void CommProcessingListenerOcurrend(CommProcessing event);
}
