/*
 * Runs one client-side synchronization session over a socket and then installs what it received.
 * DoCommunication picks a server address, wraps the socket in a SocketManager and hands control to
 * ProtocolManager. ProtocolManager loops: it receives a numbered command from the server,
 * dispatches it to a CMD_ handler, and sends the reply that handler mounted, until command 900
 * arrives. The handlers share state through fields: outbound id queues that are loaded once and
 * drained one item per request, the download path and full-database flag, the GPS batch awaiting
 * confirmation, and the error message whose null value means success. After the socket is closed,
 * the downloaded gzip file is expanded and either replaces the database or is applied by a
 * background update task, and a finish event reports the result.
 */
package selratia.android.Sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import norvavan.android.Data.Utilities.BitConverter;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Critica;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Recado;
import selratia.android.Entity.User;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Events.CommProcessing;
import selratia.android.Events.CommProcessingListener;
import selratia.android.Events.ProgressUpdateFinishArgs;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentArgs;
import selratia.android.Events.ProgressUpdatePercentListener;
import selratia.android.asynctask.AsyncTaskProcessarAtualizacaoBanco;
import selratia.android.interfaces.OnProcessarAtualizacao;
import selratia.android.jobs.EnviarDadosGeoJob;
import selratia.android.utilities.DateUtils;

/**
 * Client side of the command/response exchange. Each CMD_ handler reads the last received record
 * or payload from oSocketMgr and mounts a reply that ProtocolManager then sends.
 */
public class SocketEngineDirect extends SocketEngineBase {

    /**
     * Outbound id queues, one per kind of record. Null means the list has not been loaded for the
     * current round. A handler loads it on the first request, removes one id per request, and sets
     * it back to null once it is empty, so the next round reloads it. The order queue is also used
     * by the indemnity order handler CMD_0x034.
     */
    public Queue<Long> oListPedidosEnviar;
    public Queue<Long> oListOrcamentosEnviar;
    public Queue<Long> oListClientesEnviar;
    public Queue<Long> oListCotacoesEnviar;
    public Queue<Long> oListPesquisaEnviar;
    /**
     * Path of the gzip download. CMD_0x154 chooses it and DoCommunication expands it after the
     * socket closes.
     */
    public String vFilenameProcessed;
    /**
     * Value returned by isConnectionFinished.
     */
    public Boolean vConnectionFinished = false;
    /**
     * Set in CMD_0x154 from the server's S/N flag. True means the download is a whole database
     * that replaces the current one; false means a patch. It stays null until that command
     * arrives.
     */
    public Boolean vBDCompleto;
    /**
     * When true, the send handlers skip loading local data and answer with empty payloads, so only
     * the server's data flows in.
     */
    public boolean modoSomenteRecebimentoDados;
    /**
     * Mensagem de erro da desconexão
     */
    public String vDisconnectErrorMessage;
    /**
     * Progress listener attached to oSocketMgr for the session. The finally block in
     * DoCommunication detaches it and clears the field.
     */
    public CommProcessingListener lstrCommProcessing;
    /**
     * Last percentage forwarded to progress listeners, used to drop repeated values.
     */
    public int vLastCommProcessingValue;

    public boolean desconexaoAtualizacao = false;

    /**
     * Set when CMD_0x010 finds the device clock out of step with the server. While true, the
     * generic failure text is not logged and CMD_0x900 keeps the date message instead of clearing
     * it.
     */
    public boolean vMsgErroData = false;

    /**
     * GPS records sent in the 169 reply of CMD_0x168. They are kept so CMD_0x158 can update them
     * once the server confirms.
     */
    public List<Rastreamento> rastreamentos = null;
    /**
     * Metodo de comunicação com o servidor. A ideia é centralizar em um único ponto os
     * métodos de comunicação com o servidor visto que a classe SocketManager já
     * abstrai as operações de leitura e escrita do socket.
     */
    @Override
    public void DoCommunication() {

        // Counts connection attempts across all three address sources, so the labels passed to
        // EstabilishConnection run Servidor 1, Servidor 2, and so on, with no gaps between
        // sources.
        int lintComandCounter = 0;
        // Becomes false when no socket is obtained or the exchange throws. Together with a null
        // vDisconnectErrorMessage it decides the success reported in the finish broadcast and the
        // finish event.
        Boolean lblnConnectionOK = true;

        try {

            // The running flag covers only the connection phase. The finally block clears it
            // before the database is expanded and patched.
            App.setIsSincronizacaoRunning(true);

            LicenseConfig oLicenseConfig = this.oDeviceConfiguration.getLicenca();
            // On a device that has connected before, the SERVER2 settings are tried before the
            // SERVER1 settings. A first connection goes straight to the license's address list.
            if (!oLicenseConfig.isDeviceFirstConnection()) {
                OrigemConfiguracoes or = OrigemConfiguracoes.SelraTia;
                String dbKey = Configuracoes.ObterConfiguracaoString(or, "SERVER2_ADRESS", null);
                int dbPort = Configuracoes.ObterConfiguracaoInteger(or, "SERVER2_PORT", 0);
                // A missing address or a port of zero or less skips this source without counting
                // an attempt.
                if (dbKey != null && dbPort > 0) {
                    lintComandCounter += 1;
                    oSrvSocket = EstabilishConnection("Servidor " + lintComandCounter, dbKey, dbPort);
                    if (oSrvSocket != null) {
                        // On success the previous last-server-1 address and port move to
                        // last-server-2, and the address just used becomes last-server-1. Here the
                        // rotation is only in memory; only the address-list loop below saves the
                        // device configuration.
                        oLicenseConfig.setLastServer2Address(oLicenseConfig.getLastServer1Address());
                        oLicenseConfig.setLastServer2Port(oLicenseConfig.getLastServer1Port());
                        oLicenseConfig.setLastServer1Address(dbKey);
                        oLicenseConfig.setLastServer1Port(dbPort);
                    }
                }
                dbKey = Configuracoes.ObterConfiguracaoString(or, "SERVER1_ADRESS", null);
                dbPort = Configuracoes.ObterConfiguracaoInteger(or, "SERVER1_PORT", 0);

                // Tried only when the SERVER2 attempt did not yield a socket.
                if (oSrvSocket == null && dbKey != null && dbPort > 0) {
                    lintComandCounter += 1;
                    oSrvSocket = EstabilishConnection("Servidor " + lintComandCounter, dbKey, dbPort);
                    if (oSrvSocket != null) {
                        oLicenseConfig.setLastServer2Address(oLicenseConfig.getLastServer1Address());
                        oLicenseConfig.setLastServer2Port(oLicenseConfig.getLastServer1Port());
                        oLicenseConfig.setLastServer1Address(dbKey);
                        oLicenseConfig.setLastServer1Port(dbPort);
                    }
                }
            }

            // Fallback: walk the license's addresses in order and stop at the first that connects.
            // With an empty list the socket stays null and the failure branch below runs.
            if (oSrvSocket == null)
                for (ServerAddress oServerAddress : oLicenseConfig.getServerAddresses()) {
                    lintComandCounter += 1;
                    oSrvSocket = EstabilishConnection("Servidor " + lintComandCounter,
                            oServerAddress.getAddress(), oServerAddress.getPort());
                    if (oSrvSocket != null) {
                        oLicenseConfig.setLastServer2Address(oLicenseConfig.getLastServer1Address());
                        oLicenseConfig.setLastServer2Port(oLicenseConfig.getLastServer1Port());
                        oLicenseConfig.setLastServer1Address(oServerAddress.getAddress());
                        oLicenseConfig.setLastServer1Port(oServerAddress.getPort());
                        // Persists the rotated last-server values along with the rest of the
                        // device configuration before leaving the loop.
                        Configuracoes.salvarConfiguracoesDispositivo(this.oDeviceConfiguration);

                        break;
                    }
                }

            // No source produced a socket. The session gets a fixed error message and
            // ProtocolManager is never entered.
            if (oSrvSocket == null) {
                vDisconnectErrorMessage = "Não foi possível estabelecer conexão com o servidor.";
                LogMessage("Falha ao estabelecer conexão.");
                lblnConnectionOK = false;
            } else {
                // Stores in private preferences the first two entries of the license's address
                // list, which are not necessarily the server just used. With fewer than two
                // entries, the second slot gets the text nulo and port 0. With an empty list,
                // get(0) throws, and the catch below turns that into a failed session.
                SharedPreferences.Editor preferencesEditor = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit();
                preferencesEditor.putString("LastServer1Address", oDeviceConfiguration.getLicenca().getServerAddresses().get(0).getAddress());
                preferencesEditor.putInt("LastServer1Port", oDeviceConfiguration.getLicenca().getServerAddresses().get(0).getPort());
                if (oDeviceConfiguration.getLicenca().getServerAddresses().size() < 2) {
                    preferencesEditor.putString("LastServer2Address", "nulo");
                    preferencesEditor.putInt("LastServer2Port", 0);
                    preferencesEditor.commit();
                } else {
                    preferencesEditor.putString("LastServer2Address", oDeviceConfiguration.getLicenca().getServerAddresses().get(1).getAddress());
                    preferencesEditor.putInt("LastServer2Port", oDeviceConfiguration.getLicenca().getServerAddresses().get(1).getPort());
                    preferencesEditor.commit();
                }

                // The matching finish broadcast is always sent in the finally block, even when the
                // session fails after this point.
                Intent connStartIntent = new Intent("PESALES_CONN_START");
                App.getAppContext().sendBroadcast(connStartIntent);
                Log.v("PESALES_COMM", "Broadcast PESALES_CONN_START enviado");

                oSocketMgr = new SocketManager(oSrvSocket);

                // Turns the manager's processed/target counts into a percentage capped at 100 and
                // forwards it only when it changes. Example: 250 of 1000 gives 25, and a following
                // callback that also yields 25 fires nothing. A target of 0 yields 100 once any
                // count has accumulated.
                lstrCommProcessing = new CommProcessingListener() {
                    @Override
                    public void CommProcessingListenerOcurrend(CommProcessing e) {
                        int lintProgressPercentVal
                                = Math.min(100, (int) (((double) e.getArgs().getBytesProcessingCount() / ((double) e.getArgs().getBytesProcessingTarget())) * 100.0D));
                        if (lintProgressPercentVal != vLastCommProcessingValue) {
                            vLastCommProcessingValue = lintProgressPercentVal;
                            ProgressUpdatePercentArgs lobjArgs = new ProgressUpdatePercentArgs(lintProgressPercentVal);
                            fireProgressUpdatePercentEvent(this, lobjArgs);
                        }
                    }
                };
                oSocketMgr.addCommProcessingListener(lstrCommProcessing);

                // The sync object is created only for devices that have connected before.
                // CMD_0x012 and CMD_0x020 check the first-connection flag before using it, and the
                // update step after disconnection requires it to be non-null.
                if (!oLicenseConfig.isDeviceFirstConnection())
                    oSyncBLL = new Synchronization_Client();

                // Blocks until the server sends command 900. Any exception from the exchange lands
                // in the catch below.
                ProtocolManager();

            }
        } catch (Exception oError) {
            // Keeps the date-mismatch message from CMD_0x010 if one was set. Otherwise the
            // exception text becomes the session error.
            lblnConnectionOK = false;
            if (!vMsgErroData) {
                vDisconnectErrorMessage = oError.getMessage();

            }
        } finally {
            // Runs whether the exchange finished normally or threw.
            App.setIsSincronizacaoRunning(false);
            // -- Ocorreu desconexão em algum ponto
            if (oSocketMgr != null) {
                if (lstrCommProcessing != null) {
                    oSocketMgr.removeCommProcessingListener(lstrCommProcessing);
                    lstrCommProcessing = null;
                }
                try {
                    oSocketMgr.CloseSocket();
                    oSocketMgr.Dispose();
                    LogMessage("Conexão finalizada.");
                } catch (IOException oError) {
                    // A failure while closing is rethrown unchecked. That skips the finish
                    // broadcast below and the rest of the method.
                    throw new RuntimeException(oError);
                }
            }
            Intent connFinishIntent = new Intent("PESALES_CONN_FINISH");
            // RESULT is true only when a socket was used without exception and no error message
            // was recorded, for example by CMD_0x010 or CMD_0x900.
            connFinishIntent.putExtra("RESULT", lblnConnectionOK && vDisconnectErrorMessage == null);
            App.getAppContext().sendBroadcast(connFinishIntent);
            Log.v("PESALES_COMM", "Broadcast PESALES_CONN_FINISH enviado");
        }
        // -- Inicia rotina de descompactação, montagem do banco, e aplicação de patches
        // -- Esta etapa não depende da conexão, portanto vem depois da desconexão
        boolean lblnLastCommandApplyUpdates = false;
        try {

            // Expanding and installing happen only after a successful session. First the
            // remembered server file name, which CMD_0x012 offers back for resuming, is cleared.
            if (lblnConnectionOK && vDisconnectErrorMessage == null) {
                Configuracoes.SalvarConfiguracaoRegistroString("Last_Generated_File_Server", null);

                LogMessage("Descompactando base de dados...");

                // Expands to the same path without the .gz suffix. For a full database that is the
                // database path plus .temp, which is swapped in below.
                DecompressDataFile(vFilenameProcessed);
                // Full database: delete the current database and rename the expanded .temp file
                // onto its path. Otherwise the license's database version is passed to
                // corrigirNumVersaoBD.
                if (vBDCompleto) {
                    // -- Renomeia arquivo do banco de dados
                    String lstrOldFilePath = Synchronization_Client.getDBFilePath();
                    String lstrNewFilePath = Synchronization_Client.getDBFilePath() + ".temp";
                    // -- Remove banco de dados anterior se ele existir
                    File oFile = new File(lstrOldFilePath);
                    if (oFile.exists())
                        oFile.delete();
                    // -- Renomeia novo arquivo de banco de dados para o nome correto
                    oFile = new File(lstrNewFilePath);
                    oFile.renameTo(new File(lstrOldFilePath));
                } else {
                    // -- Corrige a versão da base de dados
                    Configuracoes.corrigirNumVersaoBD(this.oDeviceConfiguration.getLicenca());
                }


                // Requires the sync object, which exists only after a non-first connection. It
                // repeats the success checks and also requires that no date mismatch was flagged.
                if (oSyncBLL != null && (lblnConnectionOK && !vMsgErroData && vDisconnectErrorMessage == null)) {
                    LogMessage("Aplicando atualizações no banco...");
                    // -- Atribui event listener para receber atualizações do processamento
                    lblnLastCommandApplyUpdates = true;
                    // Relays the sync object's progress through this engine's own listeners while
                    // the update runs. The callback removes it.
                    final ProgressUpdatePercentListener oProgressUpdatePercentListener = new ProgressUpdatePercentListener() {
                        @Override
                        public void ProgressUpdatePercentOccurred(ProgressUpdatePercent e) {
                            fireProgressUpdatePercentEvent(this, e.getArgs());
                        }
                    };

                    oSyncBLL.addProgressUpdatePercentListener(oProgressUpdatePercentListener);

                    try {
                        // Runs the database update on AsyncTask's shared thread pool, so
                        // DoCommunication returns before it completes. OnTerminate logs the
                        // outcome and fires the finish event. It reports success only if the
                        // update succeeded and no earlier error message exists.
                        AsyncTaskProcessarAtualizacaoBanco oTask = new AsyncTaskProcessarAtualizacaoBanco(oDeviceConfiguration, context, new OnProcessarAtualizacao() {
                            @Override
                            public void OnTerminate(boolean sucesso) {
                                // -- Remove event listener
                                oSyncBLL.removeProgressUpdatePercentListener(oProgressUpdatePercentListener);
                                if (sucesso)
                                    LogMessage("Atualização concluída!");
                                else
                                    vDisconnectErrorMessage = "Problemas ao aplicar as atualizações no banco.";
                                if (vDisconnectErrorMessage == null)
                                    LogMessage("Sincronização concluída! Bom trabalho!!!");
                                else {
                                    if (!vMsgErroData) {
                                        LogMessage("Ocorreu algum problema durante o processo de sincronização. Tente novamente.");
                                    }
                                    if (vDisconnectErrorMessage != null)
                                        LogMessage(vDisconnectErrorMessage);

                                }

                                fireProgressUpdateFinishEvent(this, new ProgressUpdateFinishArgs(vDisconnectErrorMessage == null, vDisconnectErrorMessage));
                            }
                        });
                        oTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (IllegalStateException e) {

                    }
                }
            }
        } catch (Exception oException) {
            // Failures while expanding, swapping files or starting the task end up here and become
            // the session error.
            Log.w("PESALES_COMM", "Problemas ao aplicar alteracoes no sistema");
            this.vDisconnectErrorMessage = oException.getMessage();
        }

        // Reached for every outcome except a started update task. It logs the result and fires the
        // finish event directly.
        if (!lblnLastCommandApplyUpdates) {
            if (lblnConnectionOK && vDisconnectErrorMessage == null)
                LogMessage("Sincronização concluída! Bom trabalho!!!");
            else {
                if (!vMsgErroData) {
                    LogMessage("Ocorreu algum problema durante o processo de sincronização. Tente novamente.");
                }
                if (vDisconnectErrorMessage != null)
                    LogMessage(vDisconnectErrorMessage);
            }
            fireProgressUpdateFinishEvent(
                    this,
                    new ProgressUpdateFinishArgs(
                            lblnConnectionOK && vDisconnectErrorMessage == null,
                            vDisconnectErrorMessage));
        }
    }

    /**
     * Método responsável por descompactar a base de dados para ser usada pelo aplicativo
     */
    public final void DecompressDataFile(String filename) throws IOException {
        // 512 KiB buffer (0x80000 bytes). The same size is given to the gzip stream, and each read
        // asks for a full buffer.
        byte[] lbytBuffer = new byte[0x80000];
        int lintRead;
        int lintProcessed;
        int lintTotal;
        int lintPercent;
        FileInputStream oFileInputStream;
        FileOutputStream oFileOutputStream;
        GZIPInputStream oGZIPInputStream;
        File oFileIn;
        File oFileOut;

        // The output path is the input minus its last three characters, so a name ending in .gz
        // maps to the same name without it. For example, base.db.temp.gz becomes base.db.temp. Any
        // older output at that path is deleted first.
        String lstrOFilename = filename.substring(0, filename.length() - 3);
        oFileOut = new File(lstrOFilename);
        if (oFileOut.exists())
            oFileOut.delete();

        oFileIn = new File(filename);
        oFileInputStream = new FileInputStream(oFileIn);
        oGZIPInputStream = null;
        oFileOutputStream = null;
        try {
            oGZIPInputStream = new GZIPInputStream(oFileInputStream, 0x80000);
            oFileOutputStream = new FileOutputStream(oFileOut, false);

            // The first four decompressed bytes are read as the expected total size and are not
            // written to the output.
            oGZIPInputStream.read(lbytBuffer, 0, 4);
            lintTotal = BitConverter.getLenghtBytes(lbytBuffer); // -- Recupera tamanho esperado
            lintProcessed = 0;
            // Copies until the end of the stream and emits a percentage after every chunk.
            // Example: an expected 2,000,000 bytes and a first chunk of 524,288 give 26. The value
            // is capped at 100 if the stream is longer than announced.
            while (true) {
                lintRead = oGZIPInputStream.read(lbytBuffer, 0, 0x80000);
                if (lintRead == -1)
                    break;
                oFileOutputStream.write(lbytBuffer, 0, lintRead);
                lintProcessed += lintRead;
                lintPercent = (int) Math.min(100D, (lintProcessed / (double) lintTotal) * 100D);
                ProgressUpdatePercentArgs lobjArgs = new ProgressUpdatePercentArgs(lintPercent);
                fireProgressUpdatePercentEvent(this, lobjArgs);
            }
        } finally {
            // Streams are closed in reverse order of opening. The raw input stream is closed even
            // when the gzip header could not be read and the gzip stream was never created.
            if (oFileOutputStream != null)
                oFileOutputStream.close();
            if (oGZIPInputStream != null)
                oGZIPInputStream.close();
            oFileInputStream.close();
        }
        // The compressed input is deleted only after a complete expansion. An exception above
        // leaves it in place.
        oFileIn.delete();
    }

    public final void ProtocolManager() throws IOException {
        // -- Este metodo será responsavel por processar os comandos recebidos
        // entre
        // -- a aplicação cliente e servidor.
        Boolean lblnDone = false; // Indica se o protoloco terminou de
        // processar tudo e o comando 900 foi reconhecido

        do {

            // Each cycle receives one server command, lets the matching handler mount a reply, and
            // sends it. The command text is parsed as a decimal number; non-numeric text throws
            // NumberFormatException, which ends the session through DoCommunication's catch.
            oSocketMgr.Receive();

            // Case labels are the decimal values of the received command codes. Most handlers
            // reply with the next code up, for example 10 with 011 and 150 with 151.
            switch (Integer.parseInt(oSocketMgr.getLastReceivedCommand())) { // Aqui
                // são
                // tratados
                // os
                // comandos
                // recebido
                // do
                // servidor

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
                case 104:
                    CMD_0x104();
                    break;
                case 106:
                    CMD_0x106();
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
                case 32:
                    CMD_0x032();
                    break;
                case 34:
                    CMD_0x034();
                    break;
                case 36:
                    CMD_0x036();
                    break;
                case 66:
                    CMD_0x066();
                    break;
                case 900:

                    // Command 900 ends the loop. Its reply, mounted through enviarColetaEstoque,
                    // is still sent by the Send below before the loop exits.
                    CMD_0x900();

                    lblnDone = true;

                    break;

                case 168:
                    CMD_0x168();
                    break;


            }

            oSocketMgr.Send();

        } while (!lblnDone);

    }

    /**
     * Empacota o comando 011
     */
    public final void CMD_0x010() {
        // Fields in a record are separated by the character with code 8, the octal escape \010.
        // Field 0 is the connection number and field 1 is a count that is turned into a date.
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        // Field 1 is parsed as a long and held in a double. Below, it is divided by 10000 and
        // reduced by the fixed millisecond offset to get the Date's epoch milliseconds.
        double ldbl = Long.parseLong(lstrParts[1]);
        java.util.Date loServerDate = new java.util.Date((long) (ldbl / 10000D - 62135596800000L));

        Calendar lCalendarServer = Calendar.getInstance();
        lCalendarServer.setTime(loServerDate);

        // Formats the server instant as GMT wall-clock text, then parses that text in the device's
        // default zone. The calendar ends up holding the same clock reading as local time.
        // Example: 15:00 GMT on a device at GMT-3 becomes 15:00 local, which is 18:00 GMT.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT")); // Seta o serverDate deste objeto como GMT para que a saida nao tenha alteracao
        String ServerDate = formatter.format(loServerDate);
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); // Aqui ele retorna para o valor originam para fazer a comparação com o "Calendar.getInstance().getTime()" que retorna um serverDate na região cadastrada no celular

        try {
            java.util.Date dateServer2 = formatter2.parse(ServerDate);
            lCalendarServer.setTime(dateServer2); // agora a "lCalendarServer.setTime(loServerDate)" ira retornar com a primeira alteração necessária
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -- Verifica parâmetro de bloqueio por divergência de data/horário
        if (!oDeviceConfiguration.getLicenca().isDeviceFirstConnection() && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_SINC_DT_DIF_SERVER", "N").equals("S")) {
            if(DateUtils.compararDatas(lCalendarServer, Calendar.getInstance(), false) != 0){
                vDisconnectErrorMessage = "Data do aparelho não está de acordo com o servidor. Favor atualizar.";
                vMsgErroData = true;
                // Replies 159 instead of 011 and marks the date error. CMD_0x900 and
                // DoCommunication later keep this message and report it.
                oSocketMgr.CommandMount("159"); // -- Finaliza comunicação
            }
        }

        // The connection number and the GMT text are logged, and the shifted calendar is persisted
        // before the 011 reply.
        if (!vMsgErroData) {
            vMsgErroData = false;
            LogMessage("Conexão no. %d Iniciada em %s", Integer.parseInt(lstrParts[0]), ServerDate);
            // -- Armazena Data do servidor em caso de Cancelamento de Envio
            App.persisteCalendarDoOracle(lCalendarServer);
            oSocketMgr.CommandMount("011");
        }
    }

    /**
     * Este comando é responsável por enviar para o servidor as informações do
     * dispositivo
     */
    public final void CMD_0x012() {
        // -- Recupera última atualização do banco
        LicenseConfig licenca = oDeviceConfiguration.getLicenca();
        // The last applied update id is read from oSyncBLL only when the device has connected
        // before, since that object is created only then.
        if (!licenca.isDeviceFirstConnection()) {
            licenca.setLastAtualizIDDevice(oSyncBLL.ObterUltimoIDAtualizacao());
        }

        // -- Recupera ultimo arquivo de atualizacao gerado pelo servidor
        // -- e recupera o tamanho do arquivo atual para definir se continua
        // -- de onde parou ou comeca do zero

        String Last_Generated_File_Server = "";
        // Resume data: the remembered server file name and the size of the local partial download
        // are sent only if that local file exists. Otherwise an empty name and size 0 are sent.
        long oFileSize = 0;
        String vLast_Generated_File_Server = Configuracoes.ObterConfiguracaoRegistroString("Last_Generated_File_Server", "");
        if (vLast_Generated_File_Server != null) {
            try {
                // This is a local variable; the field with the same name is set only by CMD_0x154.
                // The path mirrors the one CMD_0x154 chooses: the database .temp.gz on a first
                // connection, the patch .gz otherwise.
                String vFilenameProcessed = "";
                if (licenca.isDeviceFirstConnection()) {
                    vFilenameProcessed = Synchronization_Client.getDBFilePath() + ".temp.gz";
                } else {
                    vFilenameProcessed = Synchronization_Client.getPatchDBFilePath() + ".gz";
                }
                File oFile = new File(vFilenameProcessed);
                if (oFile.exists()) {
                    // -- Atribui o arquivo anterior
                    Last_Generated_File_Server = vLast_Generated_File_Server;
                    oFileSize = oFile.length();
                }
            } catch (Exception ignored) {

            }
        } else {
            Last_Generated_File_Server = vLast_Generated_File_Server;
        }
        LogMessage("Autenticando Dispositivo...");
        // -- Comando 13
        String lstrVerMobile;
        String lstrLastServer1Connection;
        String lstrLastServer2Connection;
        String lstrInternalStorageStatus;
        String lstrGPSData = "false";
        String lstrToken = App.getTokenFirebase();
        // -- Carrega o usuário
        User currentUser = null;
        // No user is loaded on a first connection, so the active-user flag sent below is false
        // there.
        if (!licenca.isDeviceFirstConnection()) {
            Autenticacao oUser = new Autenticacao();
            currentUser = oUser.CarregarUsuario(true);
            oUser.Dispose();
        }

        lstrVerMobile = App.getAppVersion();
        // Server entries are host:port from the first two license addresses, with nulo:0 when
        // there is only one. An empty list throws here.
        lstrLastServer1Connection = String.format("%s:%d",
                oDeviceConfiguration.getLicenca().getServerAddresses().get(0).getAddress(),
                oDeviceConfiguration.getLicenca().getServerAddresses().get(0).getPort());
        if (oDeviceConfiguration.getLicenca().getServerAddresses().size() < 2)
            lstrLastServer2Connection = String.format("%s:%d", "nulo", 0);
        else
            lstrLastServer2Connection = String.format("%s:%d",
                    oDeviceConfiguration.getLicenca().getServerAddresses().get(1).getAddress(),
                    oDeviceConfiguration.getLicenca().getServerAddresses().get(1).getPort());

        // Free and total space of the external storage directory, formatted by bytesToHuman. For
        // example, 1610612736 bytes becomes 1.5 Gb.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long bytesAvailable = stat.getAvailableBytes();
        long bytesTotal = stat.getTotalBytes();
        lstrInternalStorageStatus = bytesToHuman(bytesAvailable);
        String lstrInternalStorageSize = bytesToHuman(bytesTotal);

        // Nineteen positional fields follow the 013 code. The resume name and size are the sixth
        // and seventh, syncOnlyUserData is the eighth, and the GPS field is always false here.
        oSocketMgr.CommandMount("013",
                "4",
                licenca.getDeviceInstallKey(),
                oDeviceConfiguration.getDeviceSerialNumber(),
                Long.toString(licenca.getLastAtualizIDDevice()),
                Integer.toString(9),
                Last_Generated_File_Server,
                Long.toString(oFileSize),
                Boolean.toString(this.syncOnlyUserData),
                Boolean.toString(currentUser != null && currentUser.getStatus() == User.StatusUsuario.Ativo),
                lstrVerMobile,
                Integer.toString(licenca.getVersaoBancoDados()),
                lstrLastServer1Connection,
                lstrLastServer2Connection,
                lstrGPSData,
                lstrInternalStorageStatus,
                lstrInternalStorageSize,
                Build.MANUFACTURER,
                Build.MODEL, lstrToken
        );
    }


    /**
     * Replies 901 with stock-collection data, or a bare 901 when the sync object returns nothing.
     * Called from enviarColetaEstoque when the collection parameter is enabled.
     */
    public final void CMD_0x899() throws IOException {
        Holder<byte[]> larrData = new Holder<>();
        oSyncBLL.CarregarColetaEstoque(larrData);

        if (larrData.value == null) {
            larrData.value = new byte[0];
            LogMessage("Nenhum coleta de estoque a enviar.");
            oSocketMgr.CommandMount("901");
        } else {
            LogMessage("Enviado coleta de estoque...");
            oSocketMgr.CommandMount("901", larrData.value);
        }
    }

    /**
     * Comando 0x020: Validando Estrutura do Banco de Dados
     */
    public final void CMD_0x020() {
        LogMessage("Dispositivo Autenticado!");
        // Field 0 is stored as the license's user id and field 1 as the device id. A missing field
        // throws and ends the session.
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        oDeviceConfiguration.getLicenca().setUserID(Integer.parseInt(lstrParts[0]));
        oDeviceConfiguration.setDeviceID(Integer.parseInt(lstrParts[1]));
        LogMessage("Validando Estrutura do Banco de Dados...");
        // A first connection reports version 0 because there is no sync object to ask.
        int lintLastAppliedVersion = 0;
        if (!oDeviceConfiguration.getLicenca().isDeviceFirstConnection())
            lintLastAppliedVersion = oSyncBLL.ObterVersaoBancoDados();
        LogMessage("Versão atual do Banco de Dados: %d", lintLastAppliedVersion);
        oSocketMgr.CommandMount("021", Integer.toString(lintLastAppliedVersion));
    }

    /**
     * Comando 0x22: Atualização de Objetos do Banco de Dados
     */
    public final void CMD_0x022() {
        LogMessage("Atualização de Objetos do Banco de Dados...");
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        // Field 0 becomes the license's database version and field 1 the progress target.
        // CMD_0x024 then advances the count by one per applied command, so progress here is
        // commands applied over this target.
        oDeviceConfiguration.getLicenca().setVersaoBancoDados(Integer.parseInt(lstrParts[0]));
        oSocketMgr.setBytesProcessingTarget(Integer.parseInt(lstrParts[1]));
        oSocketMgr.CommandMount("023");
    }

    /**
     * Comando 0x024: até receber todos comandos gerados pelo servidor os executa e comanda retorno ao fim de cada execução
     */
    public final void CMD_0x024() {
        Holder<String> comando = new Holder<>();
        // Consumes every remaining record in the received message, each one a schema command. A
        // command that throws ends the session before 025 is mounted.
        while (this.oSocketMgr.CommandGetNextRecord(comando)) {
            oSyncBLL.ProcessarComandoEsquema(comando.value);
            this.oSocketMgr.setBytesProcessingCount(this.oSocketMgr.getBytesProcessingCount() + 1);
        }
        this.oSocketMgr.CommandMount("025");
    }

    /**
     * Empacota o comando 027
     */
    public final void CMD_0x026() {
        LogMessage("Concluído!");
        oSocketMgr.CommandMount("027");
    }

    /**
     * Empacota o comando 031
     */
    public final void CMD_0x030() {
        // The order queue is built once per round, and only when sending is allowed, no queue is
        // loaded yet, and the background order-sending job is not running. Orders whose branch
        // rules forbid sending at this time are logged and left out.
        if (!modoSomenteRecebimentoDados
                && oListPedidosEnviar == null
                && !App.getIsEnviarPedidosJobRunning()) {
            Queue<Long> listPedidos = oSyncBLL.carregarFilaPedidosAEnviar();
            oListPedidosEnviar = new LinkedList<>();

            Pedidos bll = new Pedidos();
            // Moves ids from the loaded queue into the filtered one; poll returns null at the end.
            Long periodo = listPedidos.poll();
            while (periodo != null) {
                if (bll.validarHorarioEnvio(periodo)) {
                    oListPedidosEnviar.add(periodo);
                } else {
                    LogMessage("O pedido nº %,d não pode ser enviado.\n" +
                            "Configurações realizadas para filial deste pedido impedem o envio nesse horário.", periodo);
                }
                periodo = listPedidos.poll();
            }
        }
        // Each 030 request sends one order with 031. Example with two orders: 030 sends A, 032
        // gets 033, 030 sends B, 032 gets 033, and 030 sends an empty 031, logged as all sent
        // because the last reply was 033.
        if (oListPedidosEnviar != null && !oListPedidosEnviar.isEmpty()) {
            Holder<byte[]> arrData = new Holder<>();
            Long lintPedido = oListPedidosEnviar.poll();
            oSyncBLL.CarregarProximoPedidoEnvio(lintPedido, arrData);
            oSocketMgr.CommandMount("031", arrData.value);

            // The status is read after the payload is built and only changes the log text.
            if (oSyncBLL.ObterStatusPedido(lintPedido) == StatusEnvioEnum.CanceladoPendente) {
                LogMessage("Enviando pedido %,d para ser cancelado ...", lintPedido);
            } else {
                LogMessage("Enviando pedido %,d ...", lintPedido);
            }
        } else {
            if (!oSocketMgr.getLastSentCommand().equals("033")) {
                LogMessage("Nenhum Pedido a enviar.");
            } else {
                LogMessage("Todos os pedidos foram enviados.");
            }
            // An empty payload ends the round, and the queue is reset so a later 030 reloads it.
            oSocketMgr.CommandMount("031", new byte[0]);
            oListPedidosEnviar = null;
        }
    }

    /**
     * Indemnity-order counterpart of CMD_0x030, replying with 035. It shares oListPedidosEnviar
     * with CMD_0x030, so it reloads only when that field is null, for example after the regular
     * order round ended with its empty reply. Unlike CMD_0x030, it does not check the order job
     * flag.
     */
    public final void CMD_0x034() {
        if (!modoSomenteRecebimentoDados && oListPedidosEnviar == null) {
            Queue<Long> listPedidos = oSyncBLL.carregarFilaPedidosAEnviar(true);
            oListPedidosEnviar = new LinkedList<>();

            Pedidos bll = new Pedidos();
            Long periodo = listPedidos.poll();
            while (periodo != null) {
                if (bll.validarHorarioEnvio(periodo)) {
                    oListPedidosEnviar.add(periodo);
                } else {
                    LogMessage("O pedido nº %,d  de INDENIZAÇÃO, não pode ser enviado.\n" +
                            "Configurações realizadas para filial deste pedido impedem o envio nesse horário.", periodo);
                }
                periodo = listPedidos.poll();
            }

        }
        if (oListPedidosEnviar != null && !oListPedidosEnviar.isEmpty()) {
            Holder<byte[]> arrData = new Holder<>();
            Long lintPedido = oListPedidosEnviar.poll();
            try {
                // If an order cannot be loaded, the handler logs it and calls itself to try the
                // next queued id. Once the queue is empty, the recursion ends in the empty 035
                // reply.
                oSyncBLL.carregarProximoPedidoIndenizacaoEnvio(lintPedido, arrData);
            } catch (Exception ex) {
                LogMessage("Não foi possível carregar o pedido de indenização %,d.", lintPedido);
                CMD_0x034();
                return;
            }

            oSocketMgr.CommandMount("035", arrData.value);

            if (oSyncBLL.ObterStatusPedido(lintPedido) == StatusEnvioEnum.CanceladoPendente) {
                LogMessage("Enviando pedido de indenização %,d para ser cancelado ...", lintPedido);
            } else {
                LogMessage("Enviando pedido de indenização %,d ...", lintPedido);
            }
        } else {
            // A last reply of 033 means a critique was just acknowledged, by CMD_0x032 or
            // CMD_0x036.
            if (!oSocketMgr.getLastSentCommand().equals("033")) {
                LogMessage("Nenhum Pedido de indenização a enviar.");
            } else {
                LogMessage("Todos os pedidos de indenização foram enviados.");
            }
            oSocketMgr.CommandMount("035", new byte[0]);
            oListPedidosEnviar = null;
        }
    }


    /**
     * Comando recebido quando o sistema enviou um pedido e está esperando a crítica de retorno
     */
    public final void CMD_0x032() throws IOException {

        // Copies from index 5 of the input buffer up to one byte before the end of the received
        // data. A size of 106 gives 100 bytes. A size below 6 makes the array length negative and
        // throws.
        byte[] data = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, data, 0, oSocketMgr.getLastReceivedDataSize() - 6);

        // -- Converte dados recebidos para objeto crítica
        Critica oCritica = JSONSerializationManager.DeserializeAndUnGZipObject(data, Critica.class);

        // -- Salva a crítica recebida
        oSyncBLL.salvarCriticaPedido(oCritica, data);

        LogMessage("Crítica recebida com sucesso!");
        // The 033 reply is what CMD_0x030, CMD_0x034 and CMD_0x040 check to choose their closing
        // log text.
        oSocketMgr.CommandMount("033", "");
    }

    /**
     * Indemnity critique: same extraction and storage as CMD_0x032, including the 033 reply.
     */
    public final void CMD_0x036() throws IOException {

        byte[] data = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, data, 0, oSocketMgr.getLastReceivedDataSize() - 6);

        // -- Converte dados recebidos para objeto crítica
        Critica oCritica = JSONSerializationManager.DeserializeAndUnGZipObject(data, Critica.class);

        // -- Salva a crítica recebida
        oSyncBLL.salvarCriticaPedido(oCritica, data);

        LogMessage("Crítica de indenização recebida com sucesso!");
        oSocketMgr.CommandMount("033", "");
    }

    /**
     * Empacota o comando 041
     */
    public final void CMD_0x040() {
        // Client-record queue, loaded only when it is null and sending is allowed. In receive-only
        // mode it stays null and the empty reply goes out at once.
        if (!modoSomenteRecebimentoDados && oListClientesEnviar == null)
            oListClientesEnviar = oSyncBLL.CarregarFilaCadastrosAEnviar();
        if (oListClientesEnviar != null && !oListClientesEnviar.isEmpty()) {
            Holder<byte[]> arrData = new Holder<>();
            Long lintCliente = oListClientesEnviar.poll();
            oSyncBLL.CarregarProximoCadastroEnvio(lintCliente, arrData);
            oSocketMgr.CommandMount("041", arrData.value);
            LogMessage("Enviando cadastro %,d ...", lintCliente);
        } else {
            // 033 is also the reply of CMD_0x042, so a last reply of 033 selects the all-sent
            // text.
            if (!oSocketMgr.getLastSentCommand().equals("033"))
                LogMessage("Nenhum cadastro de cliente a enviar.");
            else
                LogMessage("Todos os cadastros de cliente foram enviados.");
            oSocketMgr.CommandMount("041", new byte[0]);

            oListClientesEnviar = null;
        }
    }

    public final void CMD_0x042() throws IOException {
        // Same payload extraction as CMD_0x032, but decoded as a Cliente and stored through
        // SalvarCriticaCadastro without the raw bytes.
        byte[] data = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, data, 0, oSocketMgr.getLastReceivedDataSize() - 6);

        // -- Converte dados recebidos para objeto crítica
        Cliente oCritica = JSONSerializationManager.DeserializeAndUnGZipObject(data, Cliente.class);

        // -- Salva a crítica recebida
        oSyncBLL.SalvarCriticaCadastro(oCritica);

        LogMessage("Crítica de cadastro recebida com sucesso!");
        oSocketMgr.CommandMount("033", "");
    }

    /**
     * Empacota o comando 051
     */
    public final void CMD_0x050() {
        // Same queue pattern as CMD_0x040 for quotes. CMD_0x052 replies 053, which the empty
        // branch checks for its log text.
        if (!modoSomenteRecebimentoDados && oListOrcamentosEnviar == null)
            oListOrcamentosEnviar = oSyncBLL.CarregarFilaOrcamentosAEnviar();
        if (oListOrcamentosEnviar != null && !oListOrcamentosEnviar.isEmpty()) {
            Holder<byte[]> arrData = new Holder<>();
            Long lintOrcamento = oListOrcamentosEnviar.poll();
            oSyncBLL.CarregarProximoOrcamentoEnvio(lintOrcamento, arrData);
            oSocketMgr.CommandMount("051", arrData.value);
            LogMessage("Enviando orçamento %,d ...", lintOrcamento);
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
     * Comando recebido quando o sistema enviou um orçamento e está esperando a crítica de retorno
     */
    public final void CMD_0x052() throws IOException {
        // Same payload extraction as CMD_0x032; the quote critique is stored with its raw bytes
        // and acknowledged with 053.
        byte[] data = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, data, 0, oSocketMgr.getLastReceivedDataSize() - 6);

        // -- Converte dados recebidos para objeto crítica
        Critica oCritica = JSONSerializationManager.DeserializeAndUnGZipObject(data, Critica.class);

        // -- Salva a crítica recebida
        oSyncBLL.SalvarCriticaOrcamento(oCritica, data);

        LogMessage("Crítica recebida com sucesso!");
        oSocketMgr.CommandMount("053", "");
    }

    /**
     * Recados
     */
    public final void CMD_0x060() throws IOException {
        Holder<byte[]> arrData = new Holder<>();

        // In receive-only mode nothing is loaded, so the holder stays null and an empty 061 is
        // sent. A null holder after loading also means nothing is pending.
        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarDadosRecadosPendentes(arrData);
        if (arrData.value == null) {
            arrData.value = new byte[0];
            LogMessage("Nenhum Recado a enviar.");
        } else {
            LogMessage("Enviando Recados pendentes...");
        }
        oSocketMgr.CommandMount("061", arrData.value);
    }

    public final void CMD_0x062() throws IOException {
        byte[] data = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
        System.arraycopy(oSocketMgr.getBufferIN(), 5, data, 0, oSocketMgr.getLastReceivedDataSize() - 6);

        // An empty payload skips decoding entirely. A payload that decodes to null is only logged;
        // the 063 reply follows in both cases.
        if (data.length != 0) {
            ArrayList<Recado> listaRecados = (ArrayList<Recado>) JSONSerializationManager.DeserializeAndUnGZipObject(data, new TypeToken<ArrayList<Recado>>() {}.getType());
            if(listaRecados == null){
                LogMessage("Não foram recebidas Críticas de Processamento de recados.");
            } else {
                // -- Processa críticas recebidas
                oSyncBLL.ProcessaCriticasRecados(listaRecados);
                LogMessage("Críticas recebidas com sucesso!");
            }
        }
        oSocketMgr.CommandMount("063");
    }

    /**
     * Mensagens Lidas
     */
    public final void CMD_0x064() throws IOException {
        Holder<byte[]> arrData = new Holder<>();

        // Same pattern as CMD_0x060 for read-message statuses, answered with 065.
        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarDadosMensagensLidas(arrData);
        if (arrData.value == null) {
            arrData.value = new byte[0];
            LogMessage("Nenhum Status de Mensagem a enviar.");
        } else {
            LogMessage("Enviando Mensagens lidas...");
        }
        oSocketMgr.CommandMount("065", arrData.value);
    }

    /**
     * Mensagens Lidas
     */
    public final void CMD_0x066() {
        // The status change runs before the reply is mounted, so if it throws, the session ends
        // without a 067.
        oSyncBLL.AlterarStatusMensagensEnviadas();
        oSocketMgr.CommandMount("067");
    }

    /**
     * Visitas
     */
    public final void CMD_0x070() throws IOException {
        Holder<byte[]> arrData = new Holder<>();

        // Same pattern as CMD_0x060 for pending visits, answered with 071.
        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarDadosVisitasPendentes(arrData);
        if (arrData.value == null) {
            arrData.value = new byte[0];
            LogMessage("Nenhuma Visita a enviar.");
        } else {
            LogMessage("Enviando Visitas pendentes...");
        }
        oSocketMgr.CommandMount("071", arrData.value);
    }

    /**
     * Visitas
     */
    public final void CMD_0x072() {
        // As in CMD_0x066, the status change must succeed before 073 is mounted.
        oSyncBLL.AlterarStatusVisitasEnviadas();
        oSocketMgr.CommandMount("073");
    }

    /**
     * EmailQueue
     */
    public final void CMD_0x080() throws IOException {
        Holder<byte[]> arrData = new Holder<>();

        // Same pattern as CMD_0x060 for the e-mail queue, answered with 081.
        if (!modoSomenteRecebimentoDados)
            oSyncBLL.CarregarEmailQueue(arrData);
        if (arrData.value == null) {
            arrData.value = new byte[0];
            LogMessage("Nenhum E-Mail a enviar.");
        } else {
            LogMessage("Enviando E-Mails pendentes...");
        }
        oSocketMgr.CommandMount("081", arrData.value);
    }

    /**
     * EmailQueue
     */
    public final void CMD_0x082() {
        // As in CMD_0x066, the status change must succeed before 083 is mounted.
        oSyncBLL.AlterarStatusEmailQueue();
        oSocketMgr.CommandMount("083");
    }

    /**
     * Empacota o comando 091
     */
    public final void CMD_0x090() {
        // Same queue pattern as CMD_0x040 for quotations. CMD_0x092 replies 093, which the empty
        // branch checks for its log text.
        if (!modoSomenteRecebimentoDados && oListCotacoesEnviar == null)
            oListCotacoesEnviar = oSyncBLL.CarregarFilaCotacoesAEnviar();
        if (oListCotacoesEnviar != null && !oListCotacoesEnviar.isEmpty()) {
            Holder<byte[]> arrData = new Holder<>();
            Long lintCotacao = oListCotacoesEnviar.poll();
            oSyncBLL.CarregarProximoCotacaoEnvio(lintCotacao, arrData);
            oSocketMgr.CommandMount("091", arrData.value);
            LogMessage("Enviando cotação %,d ...", lintCotacao);
        } else {
            if (!oSocketMgr.getLastSentCommand().equals("093"))
                LogMessage("Nenhuma Cotação a enviar.");
            else
                LogMessage("Todos as Cotações foram enviadas.");
            oSocketMgr.CommandMount("091", new byte[0]);
            oListCotacoesEnviar = null;
        }
    }

    /**
     * Empacota o comando 093
     */
    public final void CMD_0x092() {
        // Field 0 is the id of the quotation whose status is changed. A missing or non-numeric
        // field throws and ends the session.
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        oSyncBLL.AlterarStatusCotacao(Long.parseLong(lstrParts[0]));
        oSocketMgr.CommandMount("093");
    }

    /**
     * Empacota o comando 101 - Enviar Pronta Entrega
     */
    public final void CMD_0x100() {
        // Always answers with an empty 101 payload; no local data is read.
        Holder<byte[]> arrData = new Holder<>();
        arrData.value = new byte[0];
        LogMessage("Nenhuma NF Pronta Entrega a enviar.");
        oSocketMgr.CommandMount("101", arrData.value);
    }

    /**
     * Recebido o comando 102 de confirmação de recebimento de NF
     */
    public final void CMD_0x102() {
        oSocketMgr.CommandMount("103");
    }

    /**
     * Empacota o comando 105
     */
    public final void CMD_0x104() {
        // Same queue pattern as CMD_0x040 for surveys. CMD_0x106 replies 107, which the empty
        // branch checks.
        if (!modoSomenteRecebimentoDados && oListPesquisaEnviar == null)
            oListPesquisaEnviar = oSyncBLL.CarregarFilaPesquisasAEnviar();
        if (oListPesquisaEnviar != null && !oListPesquisaEnviar.isEmpty()) {
            Holder<byte[]> arrData = new Holder<>();
            Long lintPesquisa = oListPesquisaEnviar.poll();
            oSyncBLL.CarregarProximaPesquisaEnvio(lintPesquisa, arrData);
            oSocketMgr.CommandMount("105", arrData.value);
            LogMessage("Enviando pesquisa %,d ...", lintPesquisa);
        } else {
            if (!oSocketMgr.getLastSentCommand().equals("107"))
                LogMessage("Nenhuma pesquisa a enviar.");
            else
                LogMessage("Todos as pesquisas foram enviadas.");
            oSocketMgr.CommandMount("105", new byte[0]);
            oListPesquisaEnviar = null;
        }
    }

    /**
     * Recebido o comando 106 de confirmação de recebimento da pesquisa
     */
    public final void CMD_0x106() {
        // Field 0 is the id of the survey whose status is changed, parsed as a long.
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        oSyncBLL.AlterarStatusDaPesquisa(Long.parseLong(lstrParts[0]));
        oSocketMgr.CommandMount("107");
    }

    /**
     * Comando 0x150 - Confirmando a existência de atualizações
     */
    public final void CMD_0x150() {
        LogMessage("Gerando Atualização de Dados no Servidor ...");
        // Five fields: last update id on the server, progress target, bytes already processed,
        // database version, and the server's update file name.
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        oDeviceConfiguration.getLicenca().setLastAtualizIDServer(Long.parseLong(lstrParts[0]));
        oSocketMgr.setBytesProcessingTarget(Integer.parseInt(lstrParts[1]));
        oSocketMgr.setBytesProcessingCount(Integer.parseInt(lstrParts[2]));
        oDeviceConfiguration.getLicenca().setVersaoBancoDados(Integer.parseInt(lstrParts[3]));
        oDeviceConfiguration.getLicenca().setArquivoAtualizacaoServidor(lstrParts[4]);
        // The file name is also saved in the registry so that a later CMD_0x012 can offer it back
        // for resuming. DoCommunication clears it after a successful session.
        Configuracoes.SalvarConfiguracaoRegistroString("Last_Generated_File_Server", lstrParts[4]);
        // -- Responde Recepção
        oSocketMgr.CommandMount("151", "");
    }

    /**
     * Comando 0x152 - Atualização do offset
     */
    public final void CMD_0x152() {
		/*Recebe do servidor o bytecount já processado
		*e atualiza o contador da barra de progresso.
		*Após isso é mandado o cmd153 para o servidor enviar o restante do arquivo.*/
        oSocketMgr.setBytesProcessingCount(Integer.parseInt(oSocketMgr.CommandGetNextRecord()));
        oSocketMgr.CommandMount("153");
    }

    /**
     * Comando 0x154 - Arquivo de atualização completo
     */
    public final void CMD_0x154() {
        // Fields: full-database flag (S or N), byte target, resume flag (S or N) and the byte
        // count already held.
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        vBDCompleto = lstrParts[0].equals("S");
        oSocketMgr.setBytesProcessingTarget(Integer.parseInt(lstrParts[1]));
        Boolean lblnResumeProcess = lstrParts[2].equals("S"); // Verifica se existe processamento incompleto
        oSocketMgr.setBytesProcessingCount(Integer.parseInt(lstrParts[3]));

        if (lblnResumeProcess)
            LogMessage("Retomando Atualização de Dados...");
        else
            LogMessage("Recebendo Atualização de Dados...");

        // These are the same paths CMD_0x012 checks for a partial download, so a resumed transfer
        // continues in the file whose size was reported.
        if (vBDCompleto)
            vFilenameProcessed = Synchronization_Client.getDBFilePath() + ".temp.gz";
        else
            vFilenameProcessed = Synchronization_Client.getPatchDBFilePath() + ".gz";

        // Replaces any previous patch manager. CMD_0x156 appends to this one and CMD_0x158
        // disposes it.
        oSocketPatchMgr = new SocketPatchManager(vFilenameProcessed, lblnResumeProcess);

        // Responde recepção
        oSocketMgr.CommandMount("155");
    }

    /**
     * Comando 0x156 - Recebendo arquivo de atualização
     */
    public final void CMD_0x156() throws IOException {
        // Appends the payload to the download, using the same offset and length as CMD_0x032
        // (index 5, size minus 6). The count AppendData returns is added to the progress count.
        oSocketMgr.setBytesProcessingCount(oSocketMgr.getBytesProcessingCount()
                + oSocketPatchMgr.AppendData(oSocketMgr.getBufferIN(), 5, oSocketMgr.getLastReceivedDataSize() - 6));
        // Responde recepção
        oSocketMgr.CommandMount("157");
    }

    /**
     * Comando 0x168
     * Envia dados gps
     */
    public final void CMD_0x168() {
        byte[] data = null;
        // GPS data is sent only when the app does not block it and the current user is not
        // inactive. Otherwise, or if loading or serializing fails, the 169 reply carries a null
        // payload.
        if (!App.bloqueiaDadosGPS() && App.getUsuario().getStatus() != User.StatusUsuario.Inativo) {
            try {
                LogMessage("Enviando Geolocalizações...");
                // The batch limit, default 100, is shared. Check-in/out records are fetched first
                // and regular records fill what remains; for example, a limit of 100 with 30
                // check-in/out records leaves room for 70.
                Integer qtdMaxGpsEnvio = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_QTD_MAX_ENVIO_SYNC", 100);
                RastreamentoDaoSqlite rastreamentoDao = new RastreamentoDaoSqlite();
                //Recuperando os checkIns e checkOuts nao enviados
                List<Rastreamento> rastreamentosCheckInOut = rastreamentoDao.listarCheckInOutNaoEnviadosUsuario(String.valueOf(App.getUsuario().getRcaId()), qtdMaxGpsEnvio,0);
                //Recuperando os dados de geolocalização nao enviados
                rastreamentos = rastreamentoDao.listarNaoEnviadosUsuario(String.valueOf(App.getUsuario().getRcaId()), qtdMaxGpsEnvio - rastreamentosCheckInOut.size(),0);
                // Check-in/out records already in the regular list are removed before appending,
                // so no record appears twice across the two lists. The combined list stays in the
                // field for CMD_0x158.
                if (!rastreamentosCheckInOut.isEmpty()) {
                    rastreamentosCheckInOut.removeAll(rastreamentos);
                    rastreamentos.addAll(rastreamentosCheckInOut);
                }
                // With nothing to send, an empty list is serialized rather than null.
                Object posicoes = new ArrayList<>();
                if (!rastreamentos.isEmpty()) {
                    posicoes = EnviarDadosGeoJob.getGeoLocation(rastreamentos, false);
                }
                data = JSONSerializationManager.SerializeAndGZipObject(posicoes, null);
            } catch (PersistenciaExcecao persistenciaExcecao) {
                persistenciaExcecao.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Responde Recepção
        oSocketMgr.CommandMount("169", data);
    }

    /**
     * Comando 0x158
     * Confirmando alteracao
     */
    public final void CMD_0x158() {
        // Updates the GPS records sent in the last 169 reply. A persistence error is only printed,
        // and the handler carries on.
        if(rastreamentos != null && !rastreamentos.isEmpty()){
            try {
                RastreamentoDaoSqlite rastreamentoDao = new RastreamentoDaoSqlite();
                rastreamentoDao.alterar(rastreamentos);
            } catch (PersistenciaExcecao persistenciaExcecao) {
                persistenciaExcecao.printStackTrace();
            }
        }
        // -- Finaliza atualização
        LogMessage(String.format("Atualizacao de Dados recebida com sucesso! %d bytes recebidos.",
                oSocketMgr.getBytesProcessingCount()));
        // Requires the patch manager created in CMD_0x154. If that command never arrived, this
        // throws NullPointerException and the session fails.
        oSocketPatchMgr.Dispose();
        oSocketPatchMgr = null;
        // Responde recepção
        oSocketMgr.CommandMount("159");
    }

    /**
     * Chooses the reply to the closing 900. It sends stock-collection data through CMD_0x899 when
     * the PER_COLETA_EST_CLI parameter holds for the current user, and a bare 901 otherwise. Any
     * exception falls back to a bare 901.
     */
    public final void enviarColetaEstoque() {

        try {
            if (Configuracoes.obterParametro("PER_COLETA_EST_CLI", String.valueOf(App.getUsuario().getId()), false, true)) {
                Holder<byte[]> larrData = new Holder<>();
                CMD_0x899();
            } else {
                oSocketMgr.CommandMount("901");
            }

        } catch (Exception e) {
            e.printStackTrace();
            oSocketMgr.CommandMount("901");
        }

    }

    /**
     * Field 0 equal to N means no server error; the session error is then cleared unless a date
     * mismatch was flagged. Any other value takes field 1 as the error. The stock-collection reply
     * is mounted afterwards, and ProtocolManager sends it before leaving its loop.
     */
    public final void CMD_0x900() {
        String[] lstrParts = oSocketMgr.CommandGetNextRecord().split(String.valueOf('\010'));
        if (lstrParts[0].equals("N")) {

            if (vMsgErroData) {

            } else {
                vDisconnectErrorMessage = null;
            }
        } else
            vDisconnectErrorMessage = lstrParts[1];


        enviarColetaEstoque(); // Enviar Coleta de Estoque por Cliente


        // -- Finaliza comunicação
        LogMessage("Finalizando a conexão...");
    }

    public boolean isConnectionFinished() {
        return vConnectionFinished;
    }

    /**
     * The flag is sent as the eighth field of the 013 message in CMD_0x012.
     */
    @Override
    public void setSyncOnlyUserData(boolean syncOnlyUserData) {
        this.syncOnlyUserData = syncOnlyUserData;
    }

    /**
     * Picks the largest 1024-based unit not above the size and formats with up to two decimals.
     * For example, 1 gives 1 byte, 1536 gives 1.5 Kb, and 1610612736 gives 1.5 Gb. Sizes below
     * 1024, including 0 and negatives, stay in bytes, and 0 reads 0 bytes.
     */
    public static String bytesToHuman(long size) {
        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size < Kb) return floatForm(size) + " byte" + (size != 1 ? "s" : "");
        if (size < Mb) return floatForm((double) size / Kb) + " Kb";
        if (size < Gb) return floatForm((double) size / Mb) + " Mb";
        if (size < Tb) return floatForm((double) size / Gb) + " Gb";
        if (size < Pb) return floatForm((double) size / Tb) + " Tb";
        if (size < Eb) return floatForm((double) size / Pb) + " Pb";
        if (size >= Eb) return floatForm((double) size / Eb) + " Eb";

        return "???";
    }

    /**
     * Up to two decimals with trailing zeros dropped, using DecimalFormat's default half-even
     * rounding and the default locale's symbols. For example, 2.0 gives 2 and 1.256 gives 1.26.
     */
    public static String floatForm(double d) {
        return new DecimalFormat("#.##").format(d);
    }
}
