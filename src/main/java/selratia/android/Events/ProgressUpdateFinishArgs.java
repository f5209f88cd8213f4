/*
 * Pairs a Boolean result, which may be null, with a message string; the constructor sets both, and
 * both stay publicly writable.
 */
package selratia.android.Events;

public class ProgressUpdateFinishArgs {
    public String Message;
    public Boolean Result;

    public String getMessage() {
        return Message;
    }

    public ProgressUpdateFinishArgs(Boolean Result, String Message) {
        this.Result = Result;
        this.Message = Message;
    }

    public Boolean getResult() {
        return Result;
    }
}
