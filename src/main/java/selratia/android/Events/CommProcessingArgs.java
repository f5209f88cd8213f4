/*
 * Holds a target byte count and a count processed so far as mutable ints. Nothing here keeps the
 * count at or below the target or computes a percentage.
 */
package selratia.android.Events;

public class CommProcessingArgs {
    public int bytesProcessingTarget;
    public int bytesProcessingCount;

    public int getBytesProcessingTarget() {
        return bytesProcessingTarget;
    }

    public void setBytesProcessingTarget(int bytesProcessingTarget) {
        this.bytesProcessingTarget = bytesProcessingTarget;
    }

    public int getBytesProcessingCount() {
        return bytesProcessingCount;
    }

    public void setBytesProcessingCount(int bytesProcessingCount) {
        this.bytesProcessingCount = bytesProcessingCount;
    }

}
