/*
 * Event object pairing a source with a ProgressUpdateFinishArgs that carries a result flag and a
 * message; the super constructor rejects a null source.
 */
package selratia.android.Events;

import java.util.EventObject;

public class ProgressUpdateFinish extends EventObject {

    public ProgressUpdateFinishArgs args;

    public ProgressUpdateFinish(Object source, ProgressUpdateFinishArgs args) {
        super(source);
        this.args = args;
    }

    public ProgressUpdateFinishArgs getArgs() {
        return this.args;
    }

}
