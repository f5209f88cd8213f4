package selratia.android.Events;

public class ProgressUpdatePercentArgs {
    public int Percent;

    public ProgressUpdatePercentArgs(int Percent) {
        this.Percent = Percent;
    }

    public int getPercent() {
        return Percent;
    }
}
