package norvavan.android.Util;

import java.util.EventObject;

/**
 * A change of a norvavan ArrayList: the source is the element that was added, removed or put in
 * place of another.
 */
public class ArrayListChangedEvent extends EventObject {

    private final ArrayListChangedEventType operation;

    public ArrayListChangedEvent(Object source, ArrayListChangedEventType operation) {
        super(source);
        this.operation = operation;
    }

    public ArrayListChangedEventType getOperation() {
        return operation;
    }
}
