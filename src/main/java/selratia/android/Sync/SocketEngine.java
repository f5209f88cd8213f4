/*
 * Runs one client synchronization session on its own thread. It connects to the first server that
 * answers from a fixed fallback list, then answers numbered server commands until the server sends
 * the closing command. Each handler reads the last received frame from SocketManager and mounts
 * the reply that the protocol loop sends; pending pedidos, cadastros, orçamentos and cotações go
 * out one per request from queues loaded on demand through Synchronization_Client. A database or
 * patch file streamed by the server is written through SocketPatchManager, decompressed after the
 * socket closes, and then applied through Synchronization_Client. Progress text, percentages and
 * the final result reach registered listeners through synchronized fire methods, and app
 * broadcasts mark connection start and end. Callers pass a DeviceConfig to StartCommunication,
 * then listen for the finish event or poll isConnectionFinished and getConnectionResult.
 */
package selratia.android.Sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.zip.GZIPInputStream;

import norvavan.android.Data.Utilities.BitConverter;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Critica;
import selratia.android.Entity.DeviceConfig;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Recado;
import selratia.android.Entity.User;
import selratia.android.Events.CommProcessing;
import selratia.android.Events.CommProcessingListener;
import selratia.android.Events.ProgressUpdateFinish;
import selratia.android.Events.ProgressUpdateFinishArgs;
import selratia.android.Events.ProgressUpdateFinishListener;
import selratia.android.Events.ProgressUpdateMessage;
import selratia.android.Events.ProgressUpdateMessageArgs;
import selratia.android.Events.ProgressUpdateMessageListener;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentArgs;
import selratia.android.Events.ProgressUpdatePercentListener;

/***
 * Provedor de conexao com o servidor
 * A comunicacao roda em uma thread separada
 * Posso receber eventos sobre processamento e parciais do processamento
 */
public class SocketEngine implements IDisposable, Runnable {

    /**
     * Outcome exposed by getConnectionResult; the field holding it stays null until
     * fireProgressUpdateFinishEvent runs at the end of DoCommunication.
     */
    public enum ConnectionResult {
        OK,
        ERROR
    }

    //region Atributos Privados

    //Constantes
    private final int PROTOCOL_VERSION = 8;

    //Atributos
    private Socket oSrvSocket;
    /**
     * Wraps the connected socket; created only after a connection succeeds and closed and disposed
     * in the finally block of DoCommunication, so handlers may use it only while ProtocolManager
     * is running.
     */
    private SocketManager oSocketMgr;
    /**
     * Configuration given to StartCommunication and shared by every phase: the connection code
     * reads and updates its server fields, and the command handlers read and write IDs, versions
     * and the server file name on it.
     */
    private DeviceConfig oDeviceConfiguration;
    /**
     * Exists only between commands 154 and 158: CMD_0x154 creates it for the incoming file,
     * CMD_0x156 appends each block through it, and CMD_0x158 disposes it and sets it back to null.
     */
    private SocketPatchManager oSocketPatchMgr;
    /**
     * Created only when the device is not on its first connection; because of that, the
     * patch-apply step after the session is skipped on a first connection, where its null check
     * fails.
     */
    private Synchronization_Client oSyncBLL;
    /**
     * Kept as a field so the finally block of DoCommunication can unregister it from oSocketMgr
     * before the socket is closed.
     */
    private CommProcessingListener lstrCommProcessing;
    /**
     * When true, each send handler skips loading local data and replies with an empty payload, so
     * the server is told there is nothing to send.
     */
    private boolean modoSomenteRecebimentoDados;

    // Eventos
    private List<ProgressUpdateMessageListener> oProgressUpdateMessageEventList = new ArrayList<ProgressUpdateMessageListener>();

    /**
     * The three listener lists are guarded by this object's monitor: the add, remove and fire
     * methods are all synchronized, so a listener added from another thread is never added while
     * the communication thread is iterating a list.
     */
    private List<ProgressUpdatePercentListener> oProgressUpdatePercentEventList = new ArrayList<ProgressUpdatePercentListener>();

    private List<ProgressUpdateFinishListener> oProgressUpdateFinishEventList = new ArrayList<ProgressUpdateFinishListener>();

    // Filas de itens a serem enviados ao servidor
    private Queue<Long> oListCotacoesEnviar; //fila de cotacoes para envio

    /**
     * Each send queue uses null to mean not loaded yet: the matching request handler loads it on
     * first use, polls one ID per request, and resets it to null once it is empty so that a later
     * request reloads it.
     */
    private Queue<Long> oListClientesEnviar; //fila de clientes para envio

    private Queue<Long> oListPedidosEnviar; //fila de pedidos para envio

    /**
     * Queue of orçamento IDs, handled by CMD_0x050 with the same null-means-unloaded rule as the
     * other queues.
     */
    private Queue<Long> oListOrcamentosEnviar;

    // Controles da comunicacao

    private Boolean vBDCompleto;
    /**
     * Set by CMD_0x154 from the server's flag; when true, SocketPatchManager continues an existing
     * partial file instead of overwriting it.
     */
    private Boolean vModoRecovery;
    /**
     * Path of the compressed file being received, chosen in CMD_0x154 and passed to
     * DecompressDataFile once the session has closed.
     */
    private String vFilenameProcessed;
    /**
     * Null means no error. It is set when no server answers, when an exception escapes the session
     * or the apply step, or by the server's command 900; success is reported only while it is null
     * and vCommResult is true.
     */
    private String vDisconnectErrorMessage;
    /**
     * Last integer percentage sent by the socket progress listener, so a percent event fires only
     * when the whole-number value changes.
     */
    private int vLastCommProcessingValue;

    //Controles da thread de comunicacao
    private boolean syncOnlyUserData = false;
    /**
     * Assigned once and never reset, so StartCommunication starts at most one session thread per
     * instance.
     */
    private Thread thrComm = null;
    /**
     * Volatile because the communication thread sets it while other threads poll
     * isConnectionFinished.
     */
    private volatile Boolean vConnectionFinished = false;
    /**
     * Written together with vConnectionFinished inside fireProgressUpdateFinishEvent.
     */
    private ConnectionResult vConnResult;


    //endregion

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
     * Releases the helper objects. The server socket is closed through SocketManager.CloseSocket
     * at the end of DoCommunication, so here its field is only cleared.
     */
    @Override
    public void Dispose() {
        oDeviceConfiguration = null;

        if (oSocketPatchMgr != null)
            oSocketPatchMgr.Dispose();
        oSocketPatchMgr = null;

        if (oSyncBLL != null)
            oSyncBLL.Dispose();
        oSyncBLL = null;

        if (oSocketMgr != null)
            oSocketMgr.Dispose();
        oSocketMgr = null;

        if (oSrvSocket != null)
            oSrvSocket = null;

    }

    /**
     * Records the result before it notifies listeners, so isConnectionFinished and
     * getConnectionResult already report the outcome from inside a finish callback. It runs on the
     * communication thread while it holds this object's monitor.
     */
    private synchronized void fireProgressUpdateFinishEvent(Object sender, ProgressUpdateFinishArgs args) {
        vConnectionFinished = true;
        if (args.getResult())
            vConnResult = ConnectionResult.OK;
        else
            vConnResult = ConnectionResult.ERROR;

        // The event object is built only when at least one listener is registered; every listener
        // receives the same instance.
        if (!oProgressUpdateFinishEventList.isEmpty()) {
            ProgressUpdateFinish event = new ProgressUpdateFinish(sender, args);

            for (ProgressUpdateFinishListener listener : oProgressUpdateFinishEventList) {
                listener.ProgressUpdateFinishOccurred(event);
            }
        }
    }

    /**
     * Called by LogMessage for every progress text, on the communication thread.
     */
    private synchronized void fireProgressUpdateMessageEvent(Object sender, ProgressUpdateMessageArgs args) {
        if (!oProgressUpdateMessageEventList.isEmpty()) {
            ProgressUpdateMessage event = new ProgressUpdateMessage(sender, args);

            for (ProgressUpdateMessageListener listener : oProgressUpdateMessageEventList) {
                listener.ProgressUpdateMessageOccurred(event);
            }
        }
    }

    /**
     * Fed from three sources: the socket byte counter, the decompression loop, and the percentages
     * relayed from Synchronization_Client while the patch is applied.
     */
    private synchronized void fireProgressUpdatePercentEvent(Object sender, ProgressUpdatePercentArgs args) {
        if (!oProgressUpdatePercentEventList.isEmpty()) {
            ProgressUpdatePercent event = new ProgressUpdatePercent(sender, args);

            for (ProgressUpdatePercentListener listener : oProgressUpdatePercentEventList) {
                listener.ProgressUpdatePercentOccurred(event);
            }
        }
    }

    public synchronized void removeProgressUpdateFinishListener(ProgressUpdateFinishListener listener) {
        oProgressUpdateFinishEventList.remove(listener);
    }

    public synchronized void removeProgressUpdateMessageListener(ProgressUpdateMessageListener listener) {
        oProgressUpdateMessageEventList.remove(listener);
    }

    public synchronized void removeProgressUpdatePercentListener(ProgressUpdatePercentListener listener) {
        oProgressUpdatePercentEventList.remove(listener);
    }

    /**
     * The configuration is stored before the thread check, so a repeated call still replaces
     * oDeviceConfiguration but starts no second thread.
     */
    public void StartCommunication(DeviceConfig pDeviceConfiguration) {
        oDeviceConfiguration = pDeviceConfiguration;
        if (thrComm == null) {
            thrComm = new Thread(this);
            thrComm.start();
        }
    }

    //region Conexao

    private Socket EstabilishConnection(String pServidorName, String pServerAddress, int pServerPort) {
        //pServidorName = parametro so para exibir mensagem
        Socket oSocket;
        // Any failure, a connect timeout included, gives null so the caller moves on to the next
        // server in its list.
        try {
            LogMessage("Conectando-se ao servidor %s", pServidorName);
            oSocket = new Socket();
            SocketAddress oSocketAddress = new InetSocketAddress(pServerAddress, pServerPort);
            // The 10000 ms limit applies only to establishing the TCP connection, not to later
            // reads.
            oSocket.connect(oSocketAddress, 10000);
            LogMessage("Conectado!");
        } catch (Exception e) {
            LogMessage("Sem resposta do servidor");
            oSocket = null;
        }
        return oSocket;
    }

    /**
     * Works in three phases. First it connects and runs the protocol inside try/finally, which
     * always tears down the SocketManager and broadcasts the finish intent. Next, with the socket
     * closed, it decompresses the received file and applies the patch. Last, it logs the outcome
     * and fires the finish event.
     */
    private void DoCommunication() {

        Boolean vCommResult = true;

        // The server list from configuration is skipped on a first connection, so only the
        // last-server and default addresses held in DeviceConfig are tried then.
        try {

            // Primeira conexao usa hardcoded
            if (!oDeviceConfiguration.isDeviceFirstConnection()) {

                // Atualiza informacoes de servidores

                String vConfigs = null;
                // The defaults null and 0 mean not configured; the connection attempts below skip
                // a server whose address is null or whose port is 0.
                int iNumPortaServer1 = 0;
                int iNumPortaServer2 = 0;

                vConfigs = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "SERVER1_ADRESS", null);
                oDeviceConfiguration.setServer1AddresParameterized(vConfigs);

                iNumPortaServer1 = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "SERVER1_PORT", 0);
                oDeviceConfiguration.setServer1PortParameterized(iNumPortaServer1);

                vConfigs = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "SERVER2_ADRESS", null);
                oDeviceConfiguration.setServer2AddresParameterized(vConfigs);

                iNumPortaServer2 = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "SERVER2_PORT", 0);
                oDeviceConfiguration.setServer2PortParameterized(iNumPortaServer2);

            }

            // rotina de estabilizar conexao

            // Tenta os ultimos servidores conectados
            if (!(oDeviceConfiguration.getLastServer1Address() == null || oDeviceConfiguration.getLastServer1Port() == 0))
                oSrvSocket = EstabilishConnection("Servidor 1", oDeviceConfiguration.getLastServer1Address(),
                        oDeviceConfiguration.getLastServer1Port());

            // The attempts run in a fixed order: last server 1, last server 2, configured 1,
            // configured 2, default 1, default 2. Each one runs only while oSrvSocket is still
            // null. For example, if the last server 1 address is null and last server 2 does not
            // answer, configured server 1 is tried next.
            if (oSrvSocket == null && !(oDeviceConfiguration.getLastServer2Address() == null || oDeviceConfiguration.getLastServer2Port() == 0))
                oSrvSocket = EstabilishConnection("Servidor 2", oDeviceConfiguration.getLastServer2Address(),
                        oDeviceConfiguration.getLastServer2Port());

            // Tenta os servidores parametrizados
            if (oSrvSocket == null && !oDeviceConfiguration.isDeviceFirstConnection() &&
                    !(oDeviceConfiguration.getServer1AddresParameterized() == null || oDeviceConfiguration.getServer1PortParameterized() == 0)) {
                // A configured address equal to the default address is not tried here, because the
                // defaults are tried at the end anyway.
                if (!oDeviceConfiguration.getServer1AddresParameterized().equals(oDeviceConfiguration.getServer1Address())) {
                    oSrvSocket = EstabilishConnection("Servidor 3", oDeviceConfiguration.getServer1AddresParameterized(),
                            oDeviceConfiguration.getServer1PortParameterized());
                    // A successful configured server is moved into the last-server slot, so the
                    // next session tries it first.
                    if (oSrvSocket != null) {
                        oDeviceConfiguration.setLastServer1Address(oDeviceConfiguration.getServer1AddresParameterized());
                        oDeviceConfiguration.setLastServer1Port(oDeviceConfiguration.getServer1PortParameterized());
                    }
                }
            }
            // Same rule as for configured server 1, but it fills the last-server 2 slot.
            if (oSrvSocket == null && !oDeviceConfiguration.isDeviceFirstConnection() &&
                    !(oDeviceConfiguration.getServer2AddresParameterized() == null || oDeviceConfiguration.getServer2PortParameterized() == 0)) {
                if (!oDeviceConfiguration.getServer2AddresParameterized().equals(oDeviceConfiguration.getServer2Address())) {
                    oSrvSocket = EstabilishConnection("Servidor 4", oDeviceConfiguration.getServer2AddresParameterized(),
                            oDeviceConfiguration.getServer2PortParameterized());
                    if (oSrvSocket != null) {
                        oDeviceConfiguration.setLastServer2Address(oDeviceConfiguration.getServer2AddresParameterized());
                        oDeviceConfiguration.setLastServer2Port(oDeviceConfiguration.getServer2PortParameterized());
                    }
                }
            }

            // Tenta defaults
            if (oSrvSocket == null) {
                // The defaults are tried even on a first connection, when the configured list was
                // never loaded.
                oSrvSocket = EstabilishConnection("Servidor 5", oDeviceConfiguration.getServer1Address(),
                        oDeviceConfiguration.getServer1Port());
                if (oSrvSocket != null) {
                    oDeviceConfiguration.setLastServer1Address(oDeviceConfiguration.getServer1Address());
                    oDeviceConfiguration.setLastServer1Port(oDeviceConfiguration.getServer1Port());
                }
            }
            if (oSrvSocket == null) {
                oSrvSocket = EstabilishConnection("Servidor 6", oDeviceConfiguration.getServer2Address(),
                        oDeviceConfiguration.getServer2Port());
                if (oSrvSocket != null) {
                    oDeviceConfiguration.setLastServer2Address(oDeviceConfiguration.getServer2Address());
                    oDeviceConfiguration.setLastServer2Port(oDeviceConfiguration.getServer2Port());
                }
            }

            // Every candidate failed, so the session ends without running the protocol; the
            // finally block still broadcasts a failed finish.
            if (oSrvSocket == null) {
                vDisconnectErrorMessage = "Não foi possível estabelecer conexão com o servidor.";
                LogMessage("Falha ao estabelecer conexão.");
                vCommResult = false;
            } else {
                // gera evento de info conexao
                //Salvo o ultimo servidor conectado
                SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
                // All four last-server values are written, including slots that did not change;
                // commit writes them synchronously before the session starts.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("LastServer1Address", oDeviceConfiguration.getLastServer1Address());
                editor.putInt("LastServer1Port", oDeviceConfiguration.getLastServer1Port());
                editor.putString("LastServer2Address", oDeviceConfiguration.getLastServer2Address());
                editor.putInt("LastServer2Port", oDeviceConfiguration.getLastServer2Port());
                editor.commit();

                //Informo inicio da conexao
                Intent i = new Intent("PESALES_CONN_START");
                // Broadcast only after a connection succeeds; the matching finish broadcast in the
                // finally block is sent on both success and failure.
                App.getAppContext().sendBroadcast(i);
                Log.v("PESALES_COMM", "Broadcast PESALES_CONN_START enviado");

                // Conectado com sucesso, executa o seguinte bloco
                oSocketMgr = new SocketManager(oSrvSocket);

				/* Aplicao do Evento de Processamento da Comunicação referente : Processamento de Dados */
                lstrCommProcessing = new CommProcessingListener() {
                    @Override
                    public void CommProcessingListenerOcurrend(CommProcessing evt) {
                        // Note: Resolução da classe Progressbar é Int
                        int vCurrentProcessingValue = Math.min(100, (int) (((double) evt.getArgs().getBytesProcessingCount() / (double) evt.getArgs().getBytesProcessingTarget()) * 100));
                        // For example, a count of 250 against a target of 1000 gives 25. Math.min
                        // caps the value at 100 when the count passes the target. A target of 0
                        // gives Infinity (capped to 100) or NaN, which the int cast turns into 0.
                        if (vCurrentProcessingValue != vLastCommProcessingValue) {
                            vLastCommProcessingValue = vCurrentProcessingValue;
                            fireProgressUpdatePercentEvent(this, new ProgressUpdatePercentArgs(vCurrentProcessingValue));
                        }
                    }
                };
                oSocketMgr.addCommProcessingListener(lstrCommProcessing);

                // Without oSyncBLL, the handlers that call it would fail, so a first connection
                // relies on the server not sending those commands.
                if (!oDeviceConfiguration.isDeviceFirstConnection())
                    oSyncBLL = new Synchronization_Client();

                // Camada de Controle

                ProtocolManager();

            }
        } catch (Exception ex) {
            // Any exception from the connection or protocol ends the session as failed; the
            // server's error text, if any, is replaced by the exception message.
            vCommResult = false;
            vDisconnectErrorMessage = ex.getMessage();
        } finally {
            //region [: Finalizacao Tentativa Conexao :]
            if (oSocketMgr != null) {
                // The listener is removed before the socket closes, so no progress events fire
                // from a dead connection.
                if (lstrCommProcessing != null) {
                    oSocketMgr.removeCommProcessingListener(lstrCommProcessing);
                    lstrCommProcessing = null;
                }

                try {
                    oSocketMgr.CloseSocket();
                    oSocketMgr.Dispose();
                    LogMessage("Conexão finalizada.");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            //endregion
            Intent i = new Intent("PESALES_CONN_FINISH");
            // RESULT is true only when the protocol finished without an exception and the server
            // reported no error through command 900.
            i.putExtra("RESULT", vCommResult && vDisconnectErrorMessage == null);
            App.getAppContext().sendBroadcast(i);
            Log.v("PESALES_COMM", "Broadcast PESALES_CONN_FINISH enviado");
        }

        // Runs after the socket has closed. On success, Last_Generated_File_Server is cleared
        // first, so the next session's CMD_0x012 no longer offers the server a resume of this
        // file.
        try {
            //region [: Processa Base e Objetos :]
            if (vCommResult && vDisconnectErrorMessage == null) {
                //region [: Descompacta Base :]
                Configuracoes.SalvarConfiguracaoRegistroString("Last_Generated_File_Server", null);

                LogMessage("Descompactando base de dados...");
                // Gives the file without its .gz suffix: the full database as a .temp file, or the
                // patch file.
                DecompressDataFile(vFilenameProcessed);
                // For a full database, the live file is deleted and the .temp file is renamed over
                // it, so the new database replaces the old one only after decompression has
                // finished.
                if (vBDCompleto) {
                    String vFileName = Synchronization_Client.getDBFilePath();
                    String vFileNameTemp = Synchronization_Client.getDBFilePath() + ".temp";

                    File f = new File(vFileName);
                    if (f.exists()) {
                        f.delete();
                    }

                    File f1 = new File(vFileNameTemp);
                    f1.renameTo(new File(vFileName));
                }
                //endregion
            }

            // The patch is applied only when the protocol itself succeeded and this is not a first
            // connection; the listener relays Synchronization_Client's percentages to this
            // engine's listeners and is removed afterwards.
            if (oSyncBLL != null && vCommResult) {
                // Aplica Base de Patch. Escreve arquivos enviados pelo servidor na base de dados.
                LogMessage("Aplicando atualizações no banco...");
                ProgressUpdatePercentListener oProgressUpdatePercentListener = new ProgressUpdatePercentListener() {
                    @Override
                    public void ProgressUpdatePercentOccurred(ProgressUpdatePercent evt) {
                        fireProgressUpdatePercentEvent(this, evt.getArgs());
                    }
                };
                oSyncBLL.addProgressUpdatePercentListener(oProgressUpdatePercentListener);
                oSyncBLL.ProcessarAtualizacoes(oDeviceConfiguration);
                oSyncBLL.removeProgressUpdatePercentListener(oProgressUpdatePercentListener);
                LogMessage("Atualização concluída!");
            }
        } catch (Exception e) {
            // A failure here does not change vCommResult; setting the message alone is enough to
            // make the final result report an error.
            Log.w("PESALES_COMM", "Problemas ao aplicar alteracoes no sistema");
            vDisconnectErrorMessage = e.getMessage();
        }

        if (vCommResult && vDisconnectErrorMessage == null)
            LogMessage("Sincronização concluída! Bom trabalho!!!");
        else {
            LogMessage("Ocorreu algum problema durante o processo de sincronização. Tente novamente.");
            if (vDisconnectErrorMessage != null)
                LogMessage(vDisconnectErrorMessage);
        }
        // Listeners and pollers learn the outcome only here, after both the network phase and the
        // apply phase.
        fireProgressUpdateFinishEvent(this, new ProgressUpdateFinishArgs(vCommResult && vDisconnectErrorMessage == null, vDisconnectErrorMessage));
        //endregion

    }

    /**
     * Gunzips pFileName into the same path minus its last three characters, so "x.db.temp.gz"
     * becomes "x.db.temp". Any old output file is deleted first, and the compressed input is
     * deleted only when decompression finishes without an exception.
     */
    private void DecompressDataFile(String pFileName) throws IOException {

        // 512 KiB, used both as the GZIPInputStream buffer size and as the read chunk.
        int vBufferSize = 512 * 1024;
        int length;
        byte[] buffer = new byte[vBufferSize];
        String pFileNameDest = pFileName.substring(0, pFileName.length() - 3);

        File fOut = new File(pFileNameDest);
        if (fOut.exists())
            fOut.delete();

        File fIn = new File(pFileName);

        FileInputStream in = new FileInputStream(fIn);
        GZIPInputStream zipin = null;
        FileOutputStream out = null;
        try {
            zipin = new GZIPInputStream(in, vBufferSize);

            out = new FileOutputStream(fOut, false);

            // The first four decompressed bytes are a length header, converted by BitConverter,
            // and are not written to the output; every later byte counts toward totalProcessed.
            int totalProcessed = 0;
            int totalToProcess;

            // Os 4 primeiros bytes trazem o tamanho total descompactado
            zipin.read(buffer, 0, 4);
            totalToProcess = BitConverter.getLenghtBytes(buffer);

            // For example, with a header of 2,000,000 and 500,000 bytes written, the event carries
            // 25. Math.min keeps it at 100 if more bytes arrive than the header stated, and one
            // event fires per chunk read.
            while ((length = zipin.read(buffer, 0, vBufferSize)) != -1) {
                out.write(buffer, 0, length);
                totalProcessed += length;
                int vCurrentProcessingValue = (int) Math.min(100.0, ((double) totalProcessed / totalToProcess) * 100.0);
                fireProgressUpdatePercentEvent(this, new ProgressUpdatePercentArgs(vCurrentProcessingValue));
            }
        } finally {
            // Closes the output first, then the gzip stream, which also closes the file stream
            // under it; if GZIPInputStream construction failed, the raw input stream is closed
            // directly.
            try {
                if (out != null)
                    out.close();
            } finally {
                if (zipin != null)
                    zipin.close();
                else
                    in.close();
            }
        }
        // Skipped when an exception is thrown, so a failed decompression leaves the .gz file on
        // disk.
        fIn.delete();

    }

    //endregion

    //region Protocol Manager <Commands>

    private void ProtocolManager() throws IOException {
        // Receives one frame per pass, runs the handler for its numeric command, then sends
        // whatever reply that handler mounted. An unknown code runs no handler but still reaches
        // Send. A non-numeric code throws NumberFormatException, which ends the session through
        // DoCommunication's catch.
        Boolean vDisconnectNow = false;

        do {
            oSocketMgr.Receive();
            // Codes are parsed as decimal, so the frame "150" dispatches to CMD_0x150.
            switch (Integer.parseInt(oSocketMgr.getLastReceivedCommand())) {
                case 10:
                    CMD_0x010();
                    break;
                case 12:
                    CMD_0x012();
                    break;
                case 20:
                    CMD_0x020();
                    break;
                case 22:
                    CMD_0x022();
                    break;
                case 24:
                    CMD_0x024();
                    break;
                case 26:
                    CMD_0x026();
                    break;
                case 30:
                    CMD_0x030();
                    break;
                case 32:
                    CMD_0x032();
                    break;
                case 40:
                    CMD_0x040();
                    break;
                case 42:
                    CMD_0x042();
                    break;
                case 50:
                    CMD_0x050();
                    break;
                case 52:
                    CMD_0x052();
                    break;
                case 60:
                    CMD_0x060();
                    break;
                case 62:
                    CMD_0x062();
                    break;
                case 64:
                    CMD_0x064();
                    break;
                case 66:
                    CMD_0x066();
                    break;
                case 70:
                    CMD_0x070();
                    break;
                case 72:
                    CMD_0x072();
                    break;
                case 80:
                    CMD_0x080();
                    break;
                case 82:
                    CMD_0x082();
                    break;
                case 90:
                    CMD_0x090();
                    break;
                case 92:
                    CMD_0x092();
                    break;
                case 100:
                    CMD_0x100();
                    break;
                case 102:
                    CMD_0x102();
                    break;
                case 150:
                    CMD_0x150();
                    break;
                case 152:
                    CMD_0x152();
                    break;
                case 154:
                    CMD_0x154();
                    break;
                case 156:
                    CMD_0x156();
                    break;
                case 158:
                    CMD_0x158();
                    break;
                case 900:
                    // The 901 reply mounted by CMD_0x900 is still sent by the Send below before
                    // the loop exits.
                    CMD_0x900();
                    // Retorno direto para que o tablet pare de alimentar a conexao
                    vDisconnectNow = true;
                    break;
            }

            // Sends the reply the handler just mounted; each handler is expected to mount exactly
            // one reply per received command.
            oSocketMgr.Send();

        } while (!vDisconnectNow);
    }

    //endregion

    //region Protocolo Cliente

    private void LogMessage(String string, Object... params) {
        // The text is formatted once for the log and once for the message listeners, so both get
        // identical text; a literal percent sign in a message without params has to be written as
        // %%.
        Log.d("PES_COMM", String.format(string, params));
        fireProgressUpdateMessageEvent(this, new ProgressUpdateMessageArgs(String.format(string, params)));
    }

    //Comos Protocol: CLI INICIA COMUNICACAO

    private void CMD_0x010() {
        // Fields in a record are separated by the backspace character: field 0 is the connection
        // number, field 1 is the server time in ticks.
        String[] vData = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));

        // Converte ticks do .NET (100ns desde 01/01/0001) para milissegundos desde 1970
        Date vDataServidor = new Date((long) (Long.parseLong(vData[1]) / 10000D - 62135596800000.00));

        // For example, 621355968000000000 ticks divided by 10000 gives 62135596800000 ms, and
        // subtracting the offset gives 0, the Unix epoch.
        LogMessage("Conexão no. %d Iniciada em %s", Integer.parseInt(vData[0]), vDataServidor.toLocaleString());

        oSocketMgr.CommandMount("011");
    }

    /**
     * Builds the 013 authentication reply, which also tells the server whether an earlier file
     * download can be resumed.
     */
    private void CMD_0x012() {
        if (!oDeviceConfiguration.isDeviceFirstConnection())
            oDeviceConfiguration.setLastAtualizIDDevice(oSyncBLL.ObterUltimoIDAtualizacao());

        // The file name saved by CMD_0x150 is sent back with the size of the partial file on disk,
        // so the server can continue the download. If that file no longer exists or cannot be
        // checked, the name is blanked and the size stays 0.
        String vLastGeneratedFileServer = Configuracoes.ObterConfiguracaoRegistroString("Last_Generated_File_Server", "");
        long vReceivedFileSize = 0;

        if (vLastGeneratedFileServer != null) {
            try {
                String vFileName = "";

                if (oDeviceConfiguration.isDeviceFirstConnection())
                    vFileName = Synchronization_Client.getDBFilePath() + ".temp.gz";
                else
                    vFileName = Synchronization_Client.getPatchDBFilePath() + ".gz";

                // Same paths that CMD_0x154 picks for a full database and for a patch.
                File f = new File(vFileName);
                if (f.exists()) {
                    vReceivedFileSize = f.length();
                } else {
                    vLastGeneratedFileServer = "";
                }
            } catch (Exception ex) {
                vLastGeneratedFileServer = "";
            }
        }

        LogMessage("Autenticando Dispositivo...");

        // The active-user flag is false on a first connection or when no user is loaded.
        User user = null;
        if (!oDeviceConfiguration.isDeviceFirstConnection()) {
            Autenticacao oAuth = new Autenticacao();
            user = oAuth.CarregarUsuario(false);
            oAuth.Dispose();
        }

        String vAppversion = App.getAppVersion();

        // The default addresses are reported as host:port, not the configured or last-used ones.
        String vConnAddr01 = String.format("%s:%s", oDeviceConfiguration.getServer1Address(), oDeviceConfiguration.getServer1Port());
        String vConnAddr02 = String.format("%s:%s", oDeviceConfiguration.getServer2Address(), oDeviceConfiguration.getServer2Port());

        //Comos Protocol: CLI13: Envia parametros para autenticar o device
        oSocketMgr.CommandMount("013", "4", oDeviceConfiguration.getDeviceInstallKey(),
                oDeviceConfiguration.getDeviceSerialNumber(), Long.toString(oDeviceConfiguration.getLastAtualizIDDevice()),
                Integer.toString(PROTOCOL_VERSION), vLastGeneratedFileServer, Long.toString(vReceivedFileSize),
                Boolean.toString(syncOnlyUserData), Boolean.toString(user != null && user.getStatus() == User.StatusUsuario.Ativo),
                vAppversion, Integer.toString(oDeviceConfiguration.getVersaoBancoDados()), vConnAddr01, vConnAddr02);
    }

    /**
     * Server reply to 013: record field 0 is the user ID and field 1 the device ID, both stored on
     * the configuration.
     */
    private void CMD_0x020() {
        LogMessage("Dispositivo Autenticado!");
        String[] vData = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));

        oDeviceConfiguration.setUserID(Integer.parseInt(vData[0]));
        oDeviceConfiguration.setDeviceID(Integer.parseInt(vData[1]));

        LogMessage("Validando Estrutura do Banco de Dados...");

        // A first connection reports version 0, since it has no local database to read.
        int vVersaoBancoDados = 0;

        if (!oDeviceConfiguration.isDeviceFirstConnection())
            vVersaoBancoDados = oSyncBLL.ObterVersaoBancoDados();

        LogMessage("Versão atual do Banco de Dados: %d", vVersaoBancoDados);

        //Comos Protocol: CLI21: Envia versão do banco de dados
        oSocketMgr.CommandMount("021", Integer.toString(vVersaoBancoDados));
    }

    /**
     * Field 1, the number of scripts to run, becomes the progress target; CMD_0x024 adds 1 to the
     * count for each script, so the percentage tracks scripts processed.
     */
    private void CMD_0x022() {
        LogMessage("Atualização de Objetos do Banco de Dados...");
        String[] vData = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));

        // vData(0) = BancoVersao.ToString
        // vData(1) = vScriptsExecutar.Count.ToString
        oDeviceConfiguration.setVersaoBancoDados(Integer.parseInt(vData[0]));
        oSocketMgr.setBytesProcessingTarget(Integer.parseInt(vData[1]));

        oSocketMgr.CommandMount("023");
    }

    private void CMD_0x024() {
        // Recebendo Scripts
        Holder<String> vRecord = new Holder<String>();
        // Reads records until none remain and runs each one as a schema command; for example, with
        // 40 scripts, the tenth one brings progress to 25.
        while (oSocketMgr.CommandGetNextRecord(vRecord)) {
            oSyncBLL.ProcessarComandoEsquema(vRecord.value);
            oSocketMgr.setBytesProcessingCount(oSocketMgr.getBytesProcessingCount() + 1);
        }

        oSocketMgr.CommandMount("025");
    }

    /**
     * Only acknowledges the server with 027.
     */
    private void CMD_0x026() {
        LogMessage("Concluído!");

        oSocketMgr.CommandMount("027");
    }

    /**
     * Each 030 request sends at most one pedido, taken from the head of the queue; an empty 031
     * payload tells the server that none remain.
     */
    private void CMD_0x030() {
        if (!modoSomenteRecebimentoDados && oListPedidosEnviar == null)
            oListPedidosEnviar = oSyncBLL.CarregarFilaPedidosAEnviar();

        if (oListPedidosEnviar != null && !oListPedidosEnviar.isEmpty()) {
            Holder<byte[]> vPedidoData = new Holder<byte[]>();
            // poll removes the ID, so every pedido is offered once per loaded queue.
            long vNumPedido = oListPedidosEnviar.poll();
            oSyncBLL.CarregarProximoPedidoEnvio(vNumPedido, vPedidoData);
            // vData(0) = (Arquivo) JsonData.ToString
            oSocketMgr.CommandMount("031", vPedidoData.value);
            // Only changes the log text: a pedido waiting for cancellation is reported as being
            // sent for cancellation.
            Pedido.StatusEnvioEnum vStatus = oSyncBLL.ObterStatusPedido(vNumPedido);
            if (vStatus == Pedido.StatusEnvioEnum.CanceladoPendente)
                LogMessage("Enviando pedido %,d para ser cancelado ...", vNumPedido);
            else
                LogMessage("Enviando pedido %,d ...", vNumPedido);
        } else {
            // The last reply tells the message apart: 033 acknowledges a critique, so at least one
            // item went out in this round.
            if (!oSocketMgr.getLastSentCommand().equals("033"))
                LogMessage("Nenhum Pedido a enviar.");
            else
                LogMessage("Todos os pedidos foram enviados.");
            oSocketMgr.CommandMount("031", new byte[0]);
            // Reset so a later 030 in the same session reloads the queue from the database.
            oListPedidosEnviar = null;
        }
    }

    /**
     * The payload is the frame after its 5-byte header, minus one trailing byte: a received size
     * of 106 copies 100 bytes from offset 5. The bytes are gzipped JSON, and the raw buffer is
     * also passed to SalvarCriticaPedido.
     */
    private void CMD_0x032() throws IOException {
		/* Recebimento de Critica de Pedido */

        byte[] vBuffer = new byte[(oSocketMgr.getLastReceivedDataSize() - 6)];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, vBuffer, 0, (oSocketMgr.getLastReceivedDataSize() - 6));

        if (vBuffer != null) {
            Critica oCritica = (Critica) JSONSerializationManager.DeserializeAndUnGZipObject(vBuffer, Critica.class);
            oSyncBLL.SalvarCriticaPedido(oCritica, vBuffer);
            LogMessage("Crítica recebida com sucesso!");
        }
        // vData(0) = ""
        oSocketMgr.CommandMount("033", "");
    }

    /**
     * Same one-item-per-request pattern as CMD_0x030, applied to client cadastros with reply 041.
     */
    private void CMD_0x040() {
        if (!modoSomenteRecebimentoDados && oListClientesEnviar == null)
            oListClientesEnviar = oSyncBLL.CarregarFilaCadastrosAEnviar();

        if (oListClientesEnviar != null && !oListClientesEnviar.isEmpty()) {
            Holder<byte[]> vClienteData = new Holder<byte[]>();
            long vNumCliente = oListClientesEnviar.poll();
            oSyncBLL.CarregarProximoCadastroEnvio(vNumCliente, vClienteData);
            // vData(0) = (Arquivo) JsonData.ToString
            oSocketMgr.CommandMount("041", vClienteData.value);
            LogMessage("Enviando cadastro %,d ...", vNumCliente);
        } else {
            if (!oSocketMgr.getLastSentCommand().equals("033"))
                LogMessage("Nenhum cadastro de cliente a enviar.");
            else
                LogMessage("Todos os cadastros de cliente foram enviados.");
            oSocketMgr.CommandMount("041", new byte[0]);
            oListClientesEnviar = null;
        }
    }

    /**
     * Same framing as CMD_0x032; here the critique is decoded as a Cliente.
     */
    private void CMD_0x042() throws IOException {
        byte[] vBuffer = new byte[(oSocketMgr.getLastReceivedDataSize() - 6)];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, vBuffer, 0, (oSocketMgr.getLastReceivedDataSize() - 6));
        if (vBuffer != null) {
            Cliente oCliente = (Cliente) JSONSerializationManager.DeserializeAndUnGZipObject(vBuffer, Cliente.class);
            oSyncBLL.SalvarCriticaCadastro(oCliente);
            LogMessage("Crítica de cadastro recebida com sucesso!");
        }
        // vData(0) = ""
        oSocketMgr.CommandMount("033", "");
    }

    /**
     * Same one-item-per-request pattern, applied to orçamentos; its summary message checks for
     * reply 053, the acknowledgement of CMD_0x052.
     */
    private void CMD_0x050() {
        if (!modoSomenteRecebimentoDados && oListOrcamentosEnviar == null)
            oListOrcamentosEnviar = oSyncBLL.CarregarFilaOrcamentosAEnviar();

        if (oListOrcamentosEnviar != null && !oListOrcamentosEnviar.isEmpty()) {
            Holder<byte[]> vOrcamentoData = new Holder<byte[]>();
            long vNumOrcamento = oListOrcamentosEnviar.poll();
            oSyncBLL.CarregarProximoOrcamentoEnvio(vNumOrcamento, vOrcamentoData);
            // vData(0) = (Arquivo) JsonData.ToString
            oSocketMgr.CommandMount("051", vOrcamentoData.value);
            LogMessage("Enviando orçamento %,d ...", vNumOrcamento);
        } else {
            if (!oSocketMgr.getLastSentCommand().equals("053"))
                LogMessage("Nenhum Orçamento a enviar.");
            else
                LogMessage("Todos os Orçamentos foram enviados.");

            oSocketMgr.CommandMount("051", new byte[0]);
            oListOrcamentosEnviar = null;
        }
    }

    /**
     * Same framing as CMD_0x032; the decoded critique and raw bytes go to SalvarCriticaOrcamento
     * and the reply is 053.
     */
    private void CMD_0x052() throws IOException {
		/* Recebimento de Critica de Orçamento */
        byte[] vBuffer = new byte[(oSocketMgr.getLastReceivedDataSize() - 6)];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, vBuffer, 0, (oSocketMgr.getLastReceivedDataSize() - 6));
        if (vBuffer != null) {
            Critica oCritica = (Critica) JSONSerializationManager.DeserializeAndUnGZipObject(vBuffer, Critica.class);
            oSyncBLL.SalvarCriticaOrcamento(oCritica, vBuffer);
            LogMessage("Crítica recebida com sucesso!");
        }

        // vData(0) = ""
        oSocketMgr.CommandMount("053", "");
    }

    //Comos Protocol: CLI61: Envia os recados pendentes para o servidor.
    private void CMD_0x060() throws IOException {
        // Unlike the queued sends, all pending recados go out as one payload; when nothing is
        // loaded, an empty array tells the server that there are none.
        Holder<byte[]> vRecadosData = new Holder<byte[]>();

        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarDadosRecadosPendentes(vRecadosData);

        if (vRecadosData.value == null) {
            vRecadosData.value = new byte[0];
            LogMessage("Nenhum Recado a enviar.");
        } else {
            LogMessage("Enviando Recados pendentes...");
        }

        oSocketMgr.CommandMount("061", vRecadosData.value);
    }

    /**
     * An empty payload skips decoding; the TypeToken gives Gson the generic type ArrayList of
     * Recado, which a plain class literal cannot express.
     */
    private void CMD_0x062() throws IOException {
		/* Recebimento de Critica de Recados */
        byte[] jsonData = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, jsonData, 0, (oSocketMgr.getLastReceivedDataSize() - 6));

        if (jsonData.length != 0) {
            Type listType = new TypeToken<ArrayList<Recado>>() {
            }.getType();
            List<Recado> oListRecado = (List<Recado>) JSONSerializationManager.DeserializeAndUnGZipObject(jsonData, listType);

            if (oListRecado == null)
                LogMessage("Não foram recebidas Críticas de Processamento de recados.");
            else {
                oSyncBLL.ProcessaCriticasRecados(oListRecado);
                LogMessage("Críticas recebidas com sucesso!");
            }
        }

        oSocketMgr.CommandMount("063");
    }

    //Comos Protocol: CLI65: Envia json das mensagens lidas para o servidor.
    private void CMD_0x064() throws IOException {
        // Same single-payload pattern as CMD_0x060, applied to read-message statuses.
        Holder<byte[]> vMensagensData = new Holder<byte[]>();

        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarDadosMensagensLidas(vMensagensData);

        if (vMensagensData.value == null) {
            vMensagensData.value = new byte[0];
            LogMessage("Nenhum Status de Mensagem a enviar.");
        } else {
            LogMessage("Enviado Mensagens lidas...");
        }

        oSocketMgr.CommandMount("065", vMensagensData.value);
    }

    /**
     * The server's acknowledgement of 065; only now are the messages marked as sent locally.
     */
    private void CMD_0x066() {
        oSyncBLL.AlterarStatusMensagensEnviadas();
        oSocketMgr.CommandMount("067");
    }

    /**
     * Same single-payload pattern, applied to pending visits.
     */
    private void CMD_0x070() throws IOException {
        Holder<byte[]> vVisitasData = new Holder<byte[]>();
        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarDadosVisitasPendentes(vVisitasData);

        if (vVisitasData.value == null) {
            vVisitasData.value = new byte[0];
            LogMessage("Nenhuma Visita a enviar.");
        } else {
            LogMessage("Enviando Visitas pendentes...");
        }

        oSocketMgr.CommandMount("071", vVisitasData.value);
    }

    /**
     * The visits are marked as sent only after the server acknowledges 071.
     */
    private void CMD_0x072() {
        oSyncBLL.AlterarStatusVisitasEnviadas();
        oSocketMgr.CommandMount("073");
    }

    /**
     * Same single-payload pattern, applied to the e-mail queue.
     */
    private void CMD_0x080() throws IOException {
        Holder<byte[]> vEmailQueueData = new Holder<byte[]>();

        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarEmailQueue(vEmailQueueData);

        if (vEmailQueueData.value == null) {
            vEmailQueueData.value = new byte[0];
            LogMessage("Nenhum E-Mail a enviar.");
        } else {
            LogMessage("Enviando E-Mails pendentes...");
        }

        oSocketMgr.CommandMount("081", vEmailQueueData.value);
    }

    /**
     * The e-mail queue is updated only after the server acknowledges 081.
     */
    private void CMD_0x082() {
        oSyncBLL.AlterarStatusEmailQueue();
        oSocketMgr.CommandMount("083");
    }

    //Comos Protocol: CLI91: Envia Json de cotação para o servidor
    private void CMD_0x090() throws IOException {
        // Same one-item-per-request pattern, applied to cotações; the summary message checks for
        // 093, the reply mounted by CMD_0x092.
        if (!modoSomenteRecebimentoDados && oListCotacoesEnviar == null)
            oListCotacoesEnviar = oSyncBLL.CarregarFilaCotacoesAEnviar();

        if (oListCotacoesEnviar != null && !oListCotacoesEnviar.isEmpty()) {
            Holder<byte[]> vCotacaoData = new Holder<byte[]>();

            long vNumCotacao = oListCotacoesEnviar.poll();
            oSyncBLL.CarregarProximoCotacaoEnvio(vNumCotacao, vCotacaoData);

            // vData(0) = (Arquivo) JsonData.ToString
            oSocketMgr.CommandMount("091", vCotacaoData.value);
            LogMessage("Enviando cotação %,d ...", vNumCotacao);
        } else {
            if (!oSocketMgr.getLastSentCommand().equals("093")) {
                LogMessage("Nenhuma Cotação a enviar.");
            } else {
                LogMessage("Todos as Cotações foram enviadas.");
            }
            oSocketMgr.CommandMount("091", new byte[0]);
            oListCotacoesEnviar = null;
        }
    }

    //Comos Protocol: CLI093: Recebimento de Critica de Cotação
    private void CMD_0x092() {
        // Unlike the other critiques, this one arrives as a plain record whose field 0 is the
        // cotação ID, not as gzipped JSON.
        String[] oVetorParams = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));

		/* vData(0) = IdCotacao.ToString */

        oSyncBLL.AlterarStatusCotacao(Long.parseLong(oVetorParams[0]));

        //Comos Protocol: CLI093: Solicita proximo bloco
        oSocketMgr.CommandMount("093");
    }

    /**
     * Same single-payload pattern, applied to NF pronta entrega statuses.
     */
    private void CMD_0x100() throws IOException {
        Holder<byte[]> vNFProntaEntrega = new Holder<byte[]>();

        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarDadosNFProntaEntregaPendentes(vNFProntaEntrega);

        if (vNFProntaEntrega.value == null) {
            vNFProntaEntrega.value = new byte[0];
            LogMessage("Nenhuma NF Pronta Entrega a enviar.");
        } else {
            LogMessage("Enviando Status NF Pronta Entrega...");
        }

        oSocketMgr.CommandMount("101", vNFProntaEntrega.value);
    }

    /**
     * The NFs are marked as sent only after the server acknowledges 101.
     */
    private void CMD_0x102() {
        oSyncBLL.AlterarStatusNFsProntaEntrega();
        oSocketMgr.CommandMount("103");
    }

    //endregion

    //region Protocolo PatchDB

    //Comos Protocol: SRV150 - SERVIDOR ENVIA PATCH DB COMPACTADO: Informa nome do arquivo que será enviado
    private void CMD_0x150() {
        // Record fields: 0 the server update ID, 1 the progress target, 2 the starting count, 3
        // the database version, 4 the file name. The name is saved to the registry so an
        // interrupted session can offer it in CMD_0x012.
        LogMessage("Gerando Atualização de Dados no Servidor ...");
        String[] vData = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
        oDeviceConfiguration.setLastAtualizIDServer(Long.parseLong(vData[0]));
        oSocketMgr.setBytesProcessingTarget(Integer.parseInt(vData[1]));
        oSocketMgr.setBytesProcessingCount(Integer.parseInt(vData[2]));
        oDeviceConfiguration.setVersaoBancoDados(Integer.parseInt(vData[3]));
        oDeviceConfiguration.setArquivoAtualizacaoServidor(vData[4]);
        Configuracoes.SalvarConfiguracaoRegistroString("Last_Generated_File_Server", vData[4]);
        oSocketMgr.CommandMount("151", "");
    }

    //Comos Protocol: SRV152 - SERVIDOR ENVIA PATCH DB COMPACTADO: Informa o progresso da geracao
    private void CMD_0x152() {
        // The record holds only the server's current progress while it generates the file; it
        // replaces the count.
        oSocketMgr.setBytesProcessingCount(Integer.parseInt(oSocketMgr.CommandGetNextRecord()));
        oSocketMgr.CommandMount("153");
    }

    //Comos Protocol: SRV154: SERVIDOR ENVIA Dados do Arquivo: BD Completo, Tamanho, Modo Recovery, Bytes ja recebidos
    private void CMD_0x154() {
        // Record fields: 0 "S" for a full database, 1 the file size as target, 2 "S" for recovery
        // mode, 3 the bytes already held.
        String[] vData = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));

        vBDCompleto = vData[0].equals("S");
        oSocketMgr.setBytesProcessingTarget(Integer.parseInt(vData[1]));
        vModoRecovery = vData[2].equals("S");
        oSocketMgr.setBytesProcessingCount(Integer.parseInt(vData[3]));

        if (vModoRecovery)
            LogMessage("Retomando Atualização de Dados...");
        else
            LogMessage("Recebendo Atualização de Dados...");

        // Same paths that CMD_0x012 checks for a partial file, so a resumed download appends to
        // the file it reported.
        vFilenameProcessed = vBDCompleto ? Synchronization_Client.getDBFilePath() + ".temp.gz" :
                Synchronization_Client.getPatchDBFilePath() + ".gz";

        // Inicializa a classe de Controle de Bytes após receber os dados de nome de arquivo e tamanho
        // Caso seja modo recovery, o arquivo nao eh sobrescrito, apenas eo cursor eh posicionado apos o ultimo byte gravado
        oSocketPatchMgr = new SocketPatchManager(vFilenameProcessed, vModoRecovery);
        oSocketMgr.CommandMount("155");
    }

    //Comos Protocol: SRV156: Recebe um bloco do arquivo e o grava em disco
    private void CMD_0x156() throws IOException {
        // Same framing as the critiques: offset 5, received size minus 6. The value AppendData
        // returns is added to the byte count that drives the percentage.
        oSocketMgr.setBytesProcessingCount(oSocketMgr.getBytesProcessingCount() + oSocketPatchMgr.AppendData(oSocketMgr.getBufferIN(), 5, oSocketMgr.getLastReceivedDataSize() - 6));
        oSocketMgr.CommandMount("157");
    }

    //Comos Protocol: SRV158: Notifica o fim do envio de arquivo
    private void CMD_0x158() throws IOException {
        // The text is already formatted, so LogMessage formats it again without params.
        LogMessage(String.format("Atualizacao de Dados recebida com sucesso! %d bytes recebidos.", oSocketMgr.getBytesProcessingCount()));
        // The writer is released before the 159 acknowledgement; the file is decompressed only
        // after the session ends.
        oSocketPatchMgr.Dispose();
        oSocketPatchMgr = null;
        oSocketMgr.CommandMount("159");
    }

    //endregion

    private void CMD_0x900() {
        // Ultimo comando do protocolo. Seta os dados de msg de erro da comunicao no objeto principal e encerra o socket
        String[] vData = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
        // Field 0 "N" means no error; any other value makes field 1 the error text that the final
        // result reports.
        if (vData[0].equals("N"))
            vDisconnectErrorMessage = null;
        else
            vDisconnectErrorMessage = vData[1];

        // Mounted before the log line; ProtocolManager sends it and then leaves its loop.
        oSocketMgr.CommandMount("901");
        LogMessage("Finalizando a conexão...");
    }

    /**
     * Thread entry started by StartCommunication; the whole session, the apply phase included,
     * runs on this thread.
     */
    @Override
    public void run() {
        Log.v("PESALESCOMM", "Thread de comunicacao acionada");
        DoCommunication();
    }

    /**
     * Becomes true once the finish event has fired, whether the session succeeded or failed.
     */
    public boolean isConnectionFinished() {
        return vConnectionFinished;
    }

    /**
     * Null while the session is running; read it after isConnectionFinished returns true.
     */
    public ConnectionResult getConnectionResult() {
        return vConnResult;
    }

    public boolean isSyncOnlyUserData() {
        return syncOnlyUserData;
    }

    /**
     * Read by CMD_0x012 on the communication thread for the 013 message, so set it before
     * StartCommunication.
     */
    public void setSyncOnlyUserData(boolean syncOnlyUserData) {
        this.syncOnlyUserData = syncOnlyUserData;
    }

}
