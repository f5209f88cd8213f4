// Stand-in for duktape-android's Duktape (com.squareup.duktape; its native engine cannot load here),
// evaluating the JavaScript on Mozilla Rhino (org.mozilla:rhino).
package com.squareup.duktape;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.io.Closeable;

/** A JavaScript engine: each evaluate runs in the same global scope until close. */
public final class Duktape implements Closeable {

    private Scriptable scope;

    private Duktape() {
        Context context = enter();
        try {
            scope = context.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    /** The script's value: a Double for numbers, a String, a Boolean, or null for anything else. */
    public synchronized Object evaluate(String script) {
        if (scope == null) throw new IllegalStateException("closed");
        Context context = enter();
        try {
            Object result = context.evaluateString(scope, script, "?", 1, null);
            if (result instanceof Number) return ((Number) result).doubleValue();
            if (result instanceof CharSequence) return result.toString();
            if (result instanceof Boolean) return result;
            return null;
        } finally {
            Context.exit();
        }
    }

    @Override
    public synchronized void close() {
        scope = null;
    }

    private static Context enter() {
        Context context = Context.enter();
        context.setOptimizationLevel(-1); // interpreted: Android cannot load generated classes
        return context;
    }
}
