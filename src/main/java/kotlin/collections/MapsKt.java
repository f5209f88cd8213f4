/*
 * Static facade for Kotlin map helpers that keeps no state: each method forwards to MapsKt__MapsKt
 * or MapsKt__MapsJVMKt, and the remaining helpers are inherited from MapsKt___MapsKt.
 */
package kotlin.collections;

import java.util.Map;

import kotlin.Pair;

public final class MapsKt extends MapsKt___MapsKt {

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private MapsKt() {
    }

    public static Map emptyMap() {
        return MapsKt__MapsKt.emptyMap();
    }

    public static Object getValue(Map map, Object obj) {
        return MapsKt__MapsKt.getValue(map, obj);
    }

    public static int mapCapacity(int i) {
        return MapsKt__MapsJVMKt.mapCapacity(i);
    }

    public static Map mapOf(Pair... pairArr) {
        return MapsKt__MapsKt.mapOf(pairArr);
    }

    public static Map toMap(Iterable iterable) {
        return MapsKt__MapsKt.toMap(iterable);
    }

    public static Map toMutableMap(Map map) {
        return MapsKt__MapsKt.toMutableMap(map);
    }
}
