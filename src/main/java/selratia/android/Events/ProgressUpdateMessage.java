/*
 * Event object pairing a source with ProgressUpdateMessageArgs; EventObject's constructor throws
 * IllegalArgumentException when the source is null.
 */
package selratia.android.Events;

import java.util.EventObject;

public class ProgressUpdateMessage extends EventObject {

    public ProgressUpdateMessageArgs args;

    public ProgressUpdateMessage(Object source, ProgressUpdateMessageArgs args) {
        super(source);
        this.args = args;
    }

    public ProgressUpdateMessageArgs getArgs() {
        return this.args;
    }
}
