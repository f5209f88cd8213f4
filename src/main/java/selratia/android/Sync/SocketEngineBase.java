/*
 * Base class for a background socket synchronization engine: a subclass implements
 * DoCommunication, and StartCommunication runs it on a worker thread through run.
 * EstabilishConnection opens the TCP connection with a configurable timeout. LogMessage and the
 * fire methods pass progress text, percentages and the final result to registered listeners.
 * Before notifying listeners, the finish event records vConnectionFinished and vConnResult, so a
 * caller can poll the outcome without registering a listener. Dispose releases the helper objects
 * when the session ends.
 */
package selratia.android.Sync;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Events.ProgressUpdateFinish;
import selratia.android.Events.ProgressUpdateFinishArgs;
import selratia.android.Events.ProgressUpdateFinishListener;
import selratia.android.Events.ProgressUpdateMessage;
import selratia.android.Events.ProgressUpdateMessageArgs;
import selratia.android.Events.ProgressUpdateMessageListener;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentArgs;
import selratia.android.Events.ProgressUpdatePercentListener;

/**
 * Runs as the body of thrComm. All listener lists, the socket manager, the patch manager and the
 * sync business object are public fields that the subclass fills in and uses.
 */
public abstract class SocketEngineBase implements Runnable {
    public Context context;
    public Socket oSrvSocket;
    public DeviceConfig oDeviceConfiguration;
    public boolean syncOnlyUserData = false;

    public Thread thrComm = null;

    /**
     * Registration and firing are both synchronized on the engine, so a listener added while an
     * event is being delivered waits until delivery ends.
     */
    public List<ProgressUpdateMessageListener> oProgressUpdateMessageEventList = new ArrayList<ProgressUpdateMessageListener>();
    public List<ProgressUpdatePercentListener> oProgressUpdatePercentEventList = new ArrayList<ProgressUpdatePercentListener>();
    public List<ProgressUpdateFinishListener> oProgressUpdateFinishEventList = new ArrayList<ProgressUpdateFinishListener>();

    public Synchronization_Client oSyncBLL;
    public SocketPatchManager oSocketPatchMgr;
    public SocketManager oSocketMgr;
    public String vDisconnectErrorMessage;

    /**
     * Both are set only by fireProgressUpdateFinishEvent, and they stay false and null until that
     * event fires.
     */
    public Boolean vConnectionFinished = false;
    public ConnectionResult vConnResult;

    /**
     * Disposes each helper that is present and then drops it. The file stream is closed through
     * the patch manager, and the socket manager drops its buffers.
     */
    public void Dispose() {
        oDeviceConfiguration = null;

        if(oSocketPatchMgr != null)
            oSocketPatchMgr.Dispose();

        oSocketPatchMgr = null;

        if(oSyncBLL != null)
            oSyncBLL.Dispose();

        oSyncBLL = null;

        if(oSocketMgr != null)
            oSocketMgr.Dispose();

        oSocketMgr = null;

        // Only the reference is dropped here. The socket itself is closed through
        // SocketManager.CloseSocket.
        if (oSrvSocket != null) {
            oSrvSocket = null;
        }
    }

    public enum ConnectionResult {

        OK,
        ERROR
    }

    public synchronized void addProgressUpdateFinishListener(ProgressUpdateFinishListener listener) {
        oProgressUpdateFinishEventList.add(listener);
    }

    public synchronized void addProgressUpdateMessageListener(ProgressUpdateMessageListener listener) {
        oProgressUpdateMessageEventList.add(listener);
    }

    public synchronized void addProgressUpdatePercentListener(ProgressUpdatePercentListener listener) {
        oProgressUpdatePercentEventList.add(listener);
    }

    /**
     * Sets the finished flag and maps args.getResult() to OK or ERROR before the empty-list check,
     * so the outcome is recorded even when nobody listens.
     */
    public synchronized void fireProgressUpdateFinishEvent(Object source, ProgressUpdateFinishArgs args) {

        ProgressUpdateFinish oProgressUpdateFinishEvent;
        vConnectionFinished = true;

        if (args.getResult())
            vConnResult = SocketEngineBase.ConnectionResult.OK;
        else
            vConnResult = SocketEngineBase.ConnectionResult.ERROR;

        if (oProgressUpdateFinishEventList.isEmpty())
            return;

        oProgressUpdateFinishEvent = new ProgressUpdateFinish(source, args);

        // Listeners run on the calling thread, normally the communication thread, while the engine
        // lock is held.
        for (ProgressUpdateFinishListener progressUpdateFinishListener : oProgressUpdateFinishEventList) {
            progressUpdateFinishListener.ProgressUpdateFinishOccurred(oProgressUpdateFinishEvent);
        }

    }

    public synchronized void fireProgressUpdateMessageEvent(Object source, ProgressUpdateMessageArgs args) {

        ProgressUpdateMessage oProgressUpdateMessageEvent;

        if (oProgressUpdateMessageEventList.isEmpty())
            return;

        oProgressUpdateMessageEvent = new ProgressUpdateMessage(source, args);

        for (ProgressUpdateMessageListener progressUpdateMessageListener : oProgressUpdateMessageEventList) {
            progressUpdateMessageListener.ProgressUpdateMessageOccurred(oProgressUpdateMessageEvent);
        }

    }

    public synchronized void fireProgressUpdatePercentEvent(Object source, ProgressUpdatePercentArgs args) {

        ProgressUpdatePercent oProgressUpdatePercentEvent;

        if (oProgressUpdatePercentEventList.isEmpty())
            return;

        oProgressUpdatePercentEvent = new ProgressUpdatePercent(source, args);

        for (ProgressUpdatePercentListener progressUpdatePercentListener : oProgressUpdatePercentEventList) {
            progressUpdatePercentListener.ProgressUpdatePercentOccurred(oProgressUpdatePercentEvent);
        }

    }

    /**
     * The configuration is replaced on every call, but the thread starts only once. A later call
     * therefore just changes oDeviceConfiguration for the running or finished thread.
     */
    public void StartCommunication(DeviceConfig oDeviceConfiguration) {
        this.oDeviceConfiguration = oDeviceConfiguration;

        if (thrComm == null) {
            thrComm = new Thread(this);
            thrComm.start();
        }
    }

    public abstract void DoCommunication();

    /**
     * Returns a connected socket, or null when the connection fails for any reason. Callers must
     * check for null before building a SocketManager from it.
     */
    public Socket EstabilishConnection(String connectionName, String server, int port) {
        Socket socket = null;
        try {
            LogMessage("Conectando-se ao servidor %s", connectionName);
            socket = new Socket();
            SocketAddress sockaddr = new InetSocketAddress(server, port);
            Integer timeout = 240;
            try {
                // If this lookup throws, the assignment never happens and the default of 240
                // seconds stays in effect.
                timeout = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "TIMEOUT_SOCKET", 240);

                // Zero, negative or very large settings are all turned into 999999 seconds. For
                // example, -5 becomes 999999.
                if (timeout > 999999 || timeout <= 0)
                    timeout = 999999;
            }
            catch (Exception ex) {
                Log.e("SocketEngineBase", ex.getMessage() != null ? ex.getMessage() : "EstabilishConnection");
            }
            // The value is in seconds and is multiplied into milliseconds. The largest value,
            // 999999, gives 999,999,000 ms, which still fits in an int.
            socket.connect(sockaddr, timeout * 1000); // Padrão 240 segundos, caso venha configurado utilizo o mesmo.
            LogMessage("Conectado!");
        } catch (Exception ex) {
            LogMessage("Sem resposta do servidor");
            // Failures in resolving the address or connecting are caught here, and the method
            // returns null instead of throwing.
            socket = null;
        }
        return socket;
    }

    /**
     * The text always passes through String.format, so a literal percent sign in a message must be
     * written as %%.
     */
    public void LogMessage(String text, Object... args) {
        Log.d("PES_COMM", String.format(text, args));
        fireProgressUpdateMessageEvent(this, new ProgressUpdateMessageArgs(String.format(text, args)));
    }

    /**
     * Uses binary units. For example, 1536 becomes 1536/1024 = 1.5, which gives "1.5 Kb", and 3
     * gives "3 bytes". Eb is 2^60, so even Long.MAX_VALUE, about 8 Eb, falls into a branch.
     */
    public static String bytesToHuman(long size) {
        long Kb = 1 * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        // Only a size of exactly 1 gets the singular form. Both 0 and negative values take this
        // branch with "bytes".
        if (size <  Kb)                 return floatForm(        size     ) + " byte" + ((size != 1) ? "s" : "");
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";
        if (size >= Pb)                 return floatForm((double)size / Pb) + " Pb";
        if (size >= Tb)                 return floatForm((double)size / Tb) + " Tb";
        if (size >= Gb)                 return floatForm((double)size / Gb) + " Gb";
        if (size >= Mb)                 return floatForm((double)size / Mb) + " Mb";
        if (size >= Kb)                 return floatForm((double)size / Kb) + " Kb";

        return "???";
    }

    /**
     * Keeps at most two decimals and drops trailing zeros. For example, 2.0 gives "2" and 1.256
     * gives "1.26". The decimal separator follows the default locale.
     */
    public static String floatForm (double d)
    {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Entry point of thrComm. It hands control straight to the subclass implementation.
     */
    public void run() {
        Log.v("PESALESCOMM", "Thread de comunicacao acionada");
        DoCommunication();

    }

    public void setSyncOnlyUserData(boolean syncOnlyUserData) {
        this.syncOnlyUserData = syncOnlyUserData;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }
}
