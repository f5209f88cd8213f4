// Stand-in for the Datecs printer SDK's ProtocolAdapter (com.datecs.api.printer; a vendor SDK, never published).
// The printer device is not rebuilt: this adapter does not speak the Datecs framed protocol, so callers use the
// raw streams it was given.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    public interface ChannelListener {
        void onReadBarcode();

        void onReadCard();

        void onReadEncryptedCard();

        void onLowBattery(boolean enable);

        void onOverHeated(boolean enable);

        void onPaperReady(boolean enable);
    }

    /** A logical channel of the protocol; here it carries the raw streams. */
    public class Channel {
        private ChannelListener listener;

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }

        public void setListener(ChannelListener listener) {
            this.listener = listener;
        }
    }

    private InputStream in;
    private OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) throw new IOException("no connection to the printer");
        this.in = in;
        this.out = out;
    }

    /** Always false: the raw streams are used. */
    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int channel) {
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return in;
    }

    public OutputStream getRawOutputStream() {
        return out;
    }

    public void release() {
        in = null;
        out = null;
    }
}
