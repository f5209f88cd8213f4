package norvavan.android.Data.Utilities;

/**
 * A value passed by reference: the callee sets value and the caller reads it back.
 */
public class Holder<T> {
    public T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }
}
