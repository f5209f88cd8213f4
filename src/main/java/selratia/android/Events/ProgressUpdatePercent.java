/*
 * Event object pairing a source with ProgressUpdatePercentArgs; the args field is public, so
 * listeners can also replace it.
 */
package selratia.android.Events;

import java.util.EventObject;

public class ProgressUpdatePercent extends EventObject {

    public ProgressUpdatePercentArgs args;

    public ProgressUpdatePercent(Object source, ProgressUpdatePercentArgs args) {
        super(source);
        this.args = args;
    }

    public ProgressUpdatePercentArgs getArgs() {
        return this.args;
    }
}
