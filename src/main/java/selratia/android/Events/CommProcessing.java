/*
 * Event object that carries byte-progress data in CommProcessingArgs along with the source object
 * that EventObject requires.
 */
package selratia.android.Events;

import java.util.EventObject;

public class CommProcessing extends EventObject {

    public CommProcessingArgs args;

    public CommProcessing(Object source, CommProcessingArgs args) {
        super(source);
        this.args = args;
    }

    public CommProcessingArgs getArgs() {
        return this.args;
    }
}
