// Stand-in for the Datecs printer SDK's Printer (com.datecs.api.printer; a vendor SDK, never published).
// The printer device is not rebuilt: this writes plain ESC/POS commands to the stream it was given.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints tagged text: {reset}, {b} {/b} bold, {w} {/w} double width, {s} {/s} small font, {left} {center}
 * {right} alignment, {br} new line; other text is printed in the charset given.
 */
public class Printer {

    private static final int ESC = 0x1b;

    private OutputStream out;

    public Printer(InputStream in, OutputStream out) {
        this.out = out;
    }

    public void reset() throws IOException {
        out.write(new byte[]{ESC, '@'});
    }

    public void printTaggedText(String text, String charset) throws IOException {
        int mode = 0;
        int at = 0;
        while (at < text.length()) {
            int open = text.indexOf('{', at), close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                out.write(text.substring(at).getBytes(charset));
                return;
            }
            out.write(text.substring(at, open).getBytes(charset));
            String tag = text.substring(open + 1, close);
            int newMode = mode;
            switch (tag) {
                case "reset": newMode = 0; out.write(new byte[]{ESC, 'a', 0}); break;
                case "b": newMode |= 0x08; break;
                case "/b": newMode &= ~0x08; break;
                case "w": newMode |= 0x20; break;
                case "/w": newMode &= ~0x20; break;
                case "s": newMode |= 0x01; break;
                case "/s": newMode &= ~0x01; break;
                case "left": out.write(new byte[]{ESC, 'a', 0}); break;
                case "center": out.write(new byte[]{ESC, 'a', 1}); break;
                case "right": out.write(new byte[]{ESC, 'a', 2}); break;
                case "br": out.write('\n'); break;
                default: out.write(text.substring(open, close + 1).getBytes(charset));
            }
            if (newMode != mode || tag.equals("reset")) out.write(new byte[]{ESC, '!', (byte) newMode});
            mode = newMode;
            at = close + 1;
        }
    }

    /** Feeds the paper by the given number of dots (at most 255). */
    public void feedPaper(int dots) throws IOException {
        out.write(new byte[]{ESC, 'J', (byte) Math.min(dots, 255)});
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void release() {
        out = null;
    }
}
