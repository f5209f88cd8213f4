package selratia.android.Events;

public class ProgressUpdateMessageArgs {
    public String Message;

    public ProgressUpdateMessageArgs(String Message) {
        this.Message = Message;
    }

    public String getMessage() {
        return Message;
    }
}
