/*
 * Static facade for Kotlin sequence helpers: each method forwards to SequencesKt___SequencesKt or
 * SequencesKt__SequencesKt, and the rest are inherited.
 */
package kotlin.sequences;

import java.util.Iterator;
import java.util.List;

public final class SequencesKt extends SequencesKt___SequencesKt {
    private SequencesKt() {
    }

    public static Iterable asIterable(Sequence sequence) {
        return SequencesKt___SequencesKt.asIterable(sequence);
    }

    public static Sequence asSequence(Iterator it) {
        return SequencesKt__SequencesKt.asSequence(it);
    }

    /**
     * The returned sequence comes from SequencesKt__SequencesKt.constrainOnce, which wraps the
     * argument so that it can be iterated a single time.
     */
    public static Sequence constrainOnce(Sequence sequence) {
        return SequencesKt__SequencesKt.constrainOnce(sequence);
    }

    public static List toList(Sequence sequence) {
        return SequencesKt___SequencesKt.toList(sequence);
    }
}
