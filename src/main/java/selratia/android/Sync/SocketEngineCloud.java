/*
 * Runs one cloud synchronization session over a socket. DoCommunication picks a server, wraps the
 * socket in a SocketManager and hands control to ProtocolManager. ProtocolManager reads one
 * numbered command at a time, lets a CMD_0x handler stage the reply with CommandMount, then sends
 * it. Handlers with nothing left to do call CMD_0x500, which picks the next step from shared
 * state: the first connection requests and downloads a full database, while later connections send
 * pending queues and then fetch update packages. Received data is written through
 * SocketPatchManager and applied by aplicarAtualizacaoBanco. The session ends when command 900
 * arrives.
 */
package selratia.android.Sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.zip.GZIPInputStream;

import norvavan.android.Data.Utilities.BitConverter;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.BLL.Users;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Critica;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Recado;
import selratia.android.Entity.User;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Entity.nuvem.DadosArquivo;
import selratia.android.Entity.nuvem.PacoteAtualizacao;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Events.CommProcessing;
import selratia.android.Events.CommProcessingListener;
import selratia.android.Events.ProgressUpdateFinishArgs;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentArgs;
import selratia.android.Events.ProgressUpdatePercentListener;

public class SocketEngineCloud extends SocketEngineBase {

	/**
	 * Copied from the license in CMD_0x012. It selects the full-database branch of CMD_0x500, and
	 * after the session DoCommunication applies the downloaded base when it is set.
	 */
	public boolean vFirstConnection = false;
	/**
	 * Set by CMD_0x010 when the device date differs from the server date. While it is true, the
	 * catch in DoCommunication, the "N" branch of CMD_0x900 and aplicarAtualizacaoBanco leave the
	 * date message in place and apply no updates.
	 */
	public boolean vMsgErroData = false;

	/**
	 * Package most recently taken by CMD_0x164. CMD_0x158 and CMD_0x166 serialize it as the
	 * acknowledgement, and CMD_0x158 reads its final ID.
	 */
	public PacoteAtualizacao oPacoteAtual;
	/**
	 * Packages already requested in this session; CMD_0x162 recreates it.
	 */
	public ArrayList<PacoteAtualizacao> oListaPacotesAtualizacoesProcessadas;
	/**
	 * Null until CMD_0x162 receives the list, and CMD_0x500 uses that null to request it with
	 * CMD_0x160. An empty queue means every package has been requested.
	 */
	public Queue<PacoteAtualizacao> oListaPacotesAtualizacoes;
	/**
	 * Solicitations already sent back with CMD_0x108; CMD_0x114 sends this list and then clears
	 * it.
	 */
	public ArrayList<DadosArquivo> oListaSolicitacoesProcessadas;
	/**
	 * Null until CMD_0x112 fills it. CMD_0x500 uses the null state to request the list through
	 * CMD_0x110 and polls one entry per turn.
	 */
	public Queue<DadosArquivo> oListaSolicitacoes;
	
	/**
	 * Each of these queues is null until its handler first loads it. In receive-only mode it is
	 * loaded empty, and empty means that stage is finished. CMD_0x500 relies on this
	 * null-versus-empty distinction to run the stages in order.
	 */
	public Queue<Long> oListClientesEnviar;
	public Queue<Long> oListPedidosEnviar;
	public Queue<Long> oListOrcamentosEnviar;
	public Queue<Long> oListCotacoesEnviar;
	public Queue<Long> oListPesquisaEnviar;
	
	/**
	 * Path of the compressed download chosen by CMD_0x154; DecompressDataFile strips its ".gz"
	 * suffix.
	 */
	public String vFilenameProcessed;
	/**
	 * Progress listener registered on the SocketManager in DoCommunication; the finally block
	 * removes it.
	 */
	public CommProcessingListener lstrCommProcessing;
	/**
	 * Last percentage reported, so that equal values are not fired again.
	 */
	public int vLastCommProcessingValue;
	
	/**
	 * When true, the send handlers load nothing, so the session only receives data.
	 */
	public boolean modoSomenteRecebimentoDados;
	
	/**
	 * True between the server accepting a full-base request (CMD_0x122) and reporting the package
	 * ready (CMD_0x124). While it is true, CMD_0x500 keeps polling.
	 */
	public boolean baseEmProcessamento = false;
	/**
	 * Set before command 121 is mounted, so CMD_0x500 asks for the full base only once.
	 */
	public boolean baseSolicitada = false;
	/**
	 * Set by CMD_0x154 from the server's "S" flag. It is a Boolean, so aplicarAtualizacaoBanco
	 * unboxes it and needs CMD_0x154 to have run first.
	 */
	public Boolean vBDCompleto;
	
	/**
	 * Each flag is set by its handler before checking for data, so CMD_0x500 runs recados, read
	 * messages, visits and e-mails once per session, in that order.
	 */
	public boolean vRecadoProcessado;
	public boolean vMensagemProcessada;
	public boolean vVisitaProcessada;
	public boolean vEmailProcessado;
	
	// Dados para Enviar ao server
	public int vTotalClientesEnviados = 0;
	/**
	 * Counters that pick between the "nothing to send" and "all sent" log lines; CMD_0x032,
	 * CMD_0x052, CMD_0x092 and CMD_0x106 increment them when the server answers.
	 */
	public int vTotalPedidosEnviados = 0;
	public int vTotalOrcamentoEnviados = 0;
	public int vTotalCotacoesEnviados = 0;
	public int vTotalPesquisasEnviados = 0;

	// ======================================================================================
	
	@Override
	public void DoCommunication() {
		
		// Para finalização correta
		Boolean oResult = true;
		boolean oConnected = true;
		Intent oIntent;

		// Server choice: the configured cloud address and port are tried first, and only when it
		// is not the first connection and both values are present. If no socket results, the
		// license's server list is tried in order until one connects.
		try {
			LicenseConfig oLicenca = oDeviceConfiguration.getLicenca();

			int uServerInd = 1;
			if (!oLicenca.isDeviceFirstConnection()){
				OrigemConfiguracoes oCfgVersao = OrigemConfiguracoes.SelraTia;
				
				String endereco = Configuracoes.ObterConfiguracaoString(oCfgVersao,"ENDERECOSERVIDORNUVEM", null);
				int porta = Configuracoes.ObterConfiguracaoInteger(oCfgVersao,"PORTASINCRONIZACAONUVEM", 0);
				if (endereco!=null && porta>0){
					oSrvSocket = EstabilishConnection("Servidor " + uServerInd++, endereco, porta);
				}
			}

			if (oSrvSocket == null) {
				// Fallback also covers the first connection, where the configured address is
				// skipped entirely.
				for (ServerAddress endPoint : oLicenca.getServerAddresses()) {
					oSrvSocket = EstabilishConnection("Servidor " + uServerInd++, endPoint.getAddress(), endPoint.getPort());
					oConnected = true;
					if (oSrvSocket != null) {
						// Rotates the remembered servers: with last1=A and last2=B, connecting to
						// C leaves last1=C and last2=A. The values are then saved to the device
						// configuration and, below, to shared preferences.
						oLicenca.setLastServer2Address(oLicenca.getLastServer1Address());
						oLicenca.setLastServer2Port(oLicenca.getLastServer1Port());
						oLicenca.setLastServer1Address(endPoint.getAddress());
						oLicenca.setLastServer1Port(endPoint.getPort());
						Configuracoes.salvarConfiguracoesDispositivo(oDeviceConfiguration);
						break;
					}
				}
			}

			if (oSrvSocket == null) {
				vDisconnectErrorMessage = "Não foi possível estabelecer conexão com o servidor.";
				LogMessage("Falha ao estabelecer conexão.");
				oResult = false;
			} else {
				SharedPreferences oPrefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor oEditor = oPrefs.edit();
				oEditor.putString("LastServer1Address", oLicenca.getLastServer1Address());
				oEditor.putInt("LastServer1Port", oLicenca.getLastServer1Port());
				oEditor.putString("LastServer2Address", oLicenca.getLastServer2Address());
				oEditor.putInt("LastServer2Port", oLicenca.getLastServer2Port());
				oEditor.commit();

				Intent oIntent2 = new Intent("PESALES_CONN_START");
				App.getAppContext().sendBroadcast(oIntent2);
				Log.v("PESALES_COMM", "Broadcast PESALES_CONN_START enviado");

				oSocketMgr = new SocketManager(oSrvSocket);

				// Progress is count/target scaled to 100 and capped there. For example, 3,000 of
				// 12,000 bytes gives 25, and the event fires only when the integer value changes.
				lstrCommProcessing = new CommProcessingListener() {
					@Override
					public void CommProcessingListenerOcurrend(CommProcessing pEvento) {
						// Cálculo Percentual
						double uBytesProcessingCount = pEvento.getArgs().getBytesProcessingCount();
						double uBytesProcessingTarget = pEvento.getArgs().getBytesProcessingTarget();

						// Limita o percentual a 100 e só notifica quando o valor muda
						int vProgressPercent = Math.min(100, (int) ((uBytesProcessingCount / uBytesProcessingTarget) * 100.0));
						if (vProgressPercent != vLastCommProcessingValue) {
							vLastCommProcessingValue = vProgressPercent;
							fireProgressUpdatePercentEvent(this, new ProgressUpdatePercentArgs(vProgressPercent));
						}
					}
				};
				oSocketMgr.addCommProcessingListener(lstrCommProcessing);

				// Only an already provisioned device gets a Synchronization_Client; handlers that
				// call oSyncBLL therefore run only on that path.
				if (!oLicenca.isDeviceFirstConnection()) {
					oSyncBLL = new Synchronization_Client();
				}

				// Blocks until command 900 ends the loop or an exception escapes. An IOException
				// from CMD_0x122 lands in the catch below.
				this.ProtocolManager();
			}
		} catch (Exception e) {
			oResult = false;
			// Para garantir que mensagem de erro será apresentada
			if (!vMsgErroData) {
				vDisconnectErrorMessage = e.getMessage();
			}
		} finally {
			// The cleanup runs on success and failure alike, so the patch file and socket are
			// released before the finish broadcast.
			if (oSocketPatchMgr != null) {
				oSocketPatchMgr.Dispose();
				oSocketPatchMgr = null;
			}
			if (oSocketMgr != null) {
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
			oIntent = new Intent("PESALES_CONN_FINISH");
			// RESULT is true only when no exception occurred and no disconnect message was left by
			// the protocol.
			oIntent.putExtra("RESULT", oResult && vDisconnectErrorMessage == null ? oConnected : false);
			App.getAppContext().sendBroadcast(oIntent);
			Log.v("PESALES_COMM", "Broadcast PESALES_CONN_FINISH enviado");
		}
		// On the first connection CMD_0x158 skips applying, so the downloaded full base is
		// decompressed and installed here after the socket is closed.
		if (vFirstConnection && oResult)
			aplicarAtualizacaoBanco();
		// Atualização concluída
		LogMessage("Atualização concluída!");
		// Avisa o usuário de como terminou a coisa.
		if (oResult && vDisconnectErrorMessage == null)
			LogMessage("Sincronização concluída! Bom trabalho!!!");
		else {
			if (!vMsgErroData) {
				LogMessage("Ocorreu algum problema durante o processo de sincronização. Tente novamente.");
			}
			if (vDisconnectErrorMessage != null)
				LogMessage(vDisconnectErrorMessage);
		}
		fireProgressUpdateFinishEvent(this, new ProgressUpdateFinishArgs(oResult && vDisconnectErrorMessage == null, vDisconnectErrorMessage));
	}

	/**
	 * Decompresses the file from CMD_0x154 and applies it. A full base replaces the database file
	 * with the decompressed ".temp" copy; a patch adjusts the stored database version instead.
	 * Synchronization_Client then processes the updates, with its progress events forwarded.
	 * Returns true only when ProcessarAtualizacoes completes; other exceptions are turned into
	 * vDisconnectErrorMessage. Relies on vBDCompleto and vFilenameProcessed being set earlier in
	 * the session.
	 */
	public final boolean aplicarAtualizacaoBanco() {
		boolean terminou = false;
		try {
			// descompactar o BD...
			if (vDisconnectErrorMessage == null) {
				// Clearing the saved file name here keeps CMD_0x012 from offering this download as
				// a resumable one on the next session.
				Configuracoes.SalvarConfiguracaoRegistroString("Last_Generated_File_Server", null);
				LogMessage("Descompactando base de dados...");
				// Tentativa de descompactar
				DecompressDataFile(vFilenameProcessed);
				// Se foi uma base completa, proceder a mudança do arquivo...
				if (vBDCompleto) {
					String oDBFilename = Synchronization_Client.getDBFilePath();
					String oDBFilenameTemp = Synchronization_Client.getDBFilePath() + ".temp";
					File oDBFile = new File(oDBFilename);
					File oDBTempFile = new File(oDBFilenameTemp);
					// The old database is deleted before renaming because the temp file takes over
					// the same path.
					if (oDBFile.exists()) {
						oDBFile.delete();
					}
					oDBTempFile.renameTo(new File(oDBFilename));
				} else {
					Configuracoes.corrigirNumVersaoBD(oDeviceConfiguration.getLicenca());
				}
			}
			// Aplicar no banco somente se tiver syncBLL
			if (oSyncBLL != null && !vMsgErroData) {
				LogMessage("Aplicando atualizações no banco...");
				// Update Event Listener
				ProgressUpdatePercentListener lstrProgressUpdatePercent = new ProgressUpdatePercentListener() {
					@Override
					public void ProgressUpdatePercentOccurred(ProgressUpdatePercent pEvento) {
						fireProgressUpdatePercentEvent(this, pEvento.getArgs());
					}
				};
				oSyncBLL.addProgressUpdatePercentListener(lstrProgressUpdatePercent);
				// rodar atualizacoes
				try {
					oSyncBLL.ProcessarAtualizacoes(oDeviceConfiguration);
					terminou = true;
				} catch (IllegalStateException e) {
					// Falha no processamento: o resultado permanece false
				}
				// Apaga o listener
				oSyncBLL.removeProgressUpdatePercentListener(lstrProgressUpdatePercent);
			}
			return terminou;

		} catch (Exception e) {
			Log.w("PESALES_COMM", "Problemas ao aplicar alteracoes no sistema");
			vDisconnectErrorMessage = e.getMessage();
		}
		return terminou;
	}

	/**
	 * Gunzips pFileName into a sibling file and then deletes the compressed source. Progress is
	 * reported against a size read from the first four decompressed bytes, and those bytes are not
	 * written out.
	 */
	public final void DecompressDataFile(String pFileName) throws IOException {
		// Dados para descompactação
		GZIPInputStream oInFileGZ = null;
		FileInputStream oInFile;
		// Buffer para descompactação
		int uBufferSize = 512 * 1024;
		byte[] oBuffer = new byte[uBufferSize];
		// Nome do arquivo após a descompactação
		String oPDADataFileName = pFileName.substring(0, pFileName.length() - 3);
		// deletar arquivo antigo se existir
		File oTargetFile = new File(oPDADataFileName);
		// The target is pFileName without its last three characters, e.g. "base.temp.gz" becomes
		// "base.temp". Any file already there is replaced.
		if (oTargetFile.exists()) {
			oTargetFile.delete();
		}
		// abrir arquivo zipado
		File oSourceFileGZ = new File(pFileName);
		oInFile = new FileInputStream(oSourceFileGZ);
		FileOutputStream oFile = null;
		try {
			oInFileGZ = new GZIPInputStream(oInFile, uBufferSize);
			oFile = new FileOutputStream(oTargetFile, false);
			int uProgress = 0;
			// os 4 primeiros bytes trazem o tamanho dos dados descompactados
			oInFileGZ.read(oBuffer, 0, 4);
			// BitConverter turns those four bytes into the expected decompressed length, which is
			// used only as the divisor for the percentage.
			int uFileSize = BitConverter.getLenghtBytes(oBuffer);

			// ler dados do Stream e colocar no arquivo
			while (true) {
				// ler buffer
				int uCtd = oInFileGZ.read(oBuffer, 0, uBufferSize);
				// verificar se houve leitura
				if (uCtd == -1) {
					break;
				}
				oFile.write(oBuffer, 0, uCtd);
				// atualizar percentual
				uProgress += uCtd;
				// Example: with uFileSize 2,000,000 and the first 524,288 bytes written, the
				// result is 26. Values are capped at 100.
				int uPercentual = (int) Math.min(100.0, (((double) uProgress) / uFileSize) * 100.0);
				fireProgressUpdatePercentEvent(this, new ProgressUpdatePercentArgs(uPercentual));
			}
		} finally {
			// The nested finally closes the output even if closing fails, and closes the gzip
			// stream, or the raw file stream if the gzip stream was never created.
			try {
				if (oFile != null) {
					oFile.close();
				}
			} finally {
				if (oInFileGZ != null) {
					oInFileGZ.close();
				} else {
					oInFile.close();
				}
			}
		}
		// Runs only after a successful copy; an exception above leaves the .gz file in place.
		oSourceFileGZ.delete();
	}

	// ======================================================================================

	public final void ProtocolManager() throws IOException {

		// Strict request/response loop: every received command is answered by exactly one Send of
		// whatever the handler mounted. Handlers therefore must mount a reply or delegate to one
		// that does. Command numbers are parsed as decimal, so 104 reaches CMD_0x104. Only 900
		// ends the loop.
		Boolean oFim = false;
		do {
			// Ler o comando recebido
			oSocketMgr.Receive();
			int oCOM_RECEBIDO = Integer.parseInt(oSocketMgr.getLastReceivedCommand());

			// resposta de conexões
			switch (oCOM_RECEBIDO) {
				case 10:
					CMD_0x010();
					break;
				case 12:
					CMD_0x012();
					break;
				case 20:
					CMD_0x020();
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
				case 104:
					CMD_0x104();
					break;
				case 106:
					CMD_0x106();
					break;
				case 112:
					CMD_0x112();
					break;
				case 120:
					CMD_0x120();
					break;
				case 122:
					CMD_0x122();
					break;
				case 124:
					CMD_0x124();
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
				case 162:
					CMD_0x162();
					break;
				case 166:
					CMD_0x166();
					break;
				case 500:
					CMD_0x500();
					break;
				case 900:
					CMD_0x900();
					oFim = true;
					break;
				default:
					// Nao implementado
			}
			oSocketMgr.Send();
		} while (oFim == false);

	}

	// ======================================================================================

	public final void CMD_0x010() {
		// processar data do servidor
		String[] oConteudo = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
		// Handles command 10: reads the connection number and server time, optionally blocks sync
		// on a date mismatch, and otherwise stores the server calendar and continues straight into
		// authentication in the same turn.
		Calendar mycal1 = Calendar.getInstance();
		// ticks do servidor convertidos para milissegundos desde 1970, com ajuste de 3 horas
		double l = Long.parseLong(oConteudo[1]);
		// Ticks are divided by 10000 into milliseconds and shifted by the fixed offset; 10800000
		// ms is 3 hours.
		mycal1.setTimeInMillis((long) (l / 10000.0 - 62135596800000.0 + 10800000.0));
		Date dt = mycal1.getTime();

		// Verificar se a data/hora do servidor e a data/hora do aparelho estão de acordo
		if (!oDeviceConfiguration.getLicenca().isDeviceFirstConnection()) {
			String bloqDiffSev = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_SINC_DT_DIF_SERVER", "N");
			boolean bloqSinc = bloqDiffSev.equals("S");
			// The comparison covers only year, month and day, so a device a few hours off on the
			// same date still passes.
			if (bloqSinc) {
				// Data/hora do servidor
				Date oDataServidor = new Date(dt.getYear(), dt.getMonth(), dt.getDate());
				// Data/hora do aparelho
				Date dtAparelho = Calendar.getInstance().getTime();
				Date oDataDispositivo = new Date(dtAparelho.getYear(), dtAparelho.getMonth(), dtAparelho.getDate());

				if (oDataServidor.compareTo(oDataDispositivo) != 0) {
					vDisconnectErrorMessage = "Data do aparelho não está de acordo com o servidor. Favor atualizar.";
					vMsgErroData = true;
					// Mounts command 159 instead of the authentication reply, so the server closes
					// the session. The message is then preserved by vMsgErroData.
					finalizarComunicacao();
				}
			}
		}
		if (!vMsgErroData) {
			vMsgErroData = false;
			Calendar myCalendar = Calendar.getInstance();
			myCalendar.setTime(dt);
			App.persisteCalendarDoOracle(myCalendar);
			LogMessage("Conexão no. %d Iniciada em %s", Integer.parseInt(oConteudo[0]), dt.toLocaleString());
			CMD_0x012();
		}
	}

	/**
	 * Builds the authentication command 013 from the license, device serial, last update ID,
	 * pending download data, user status, app and database versions, last two servers, and storage
	 * figures. It also fixes vFirstConnection for the rest of the session.
	 */
	public final void CMD_0x012() {
		LicenseConfig licencaConfig = oDeviceConfiguration.getLicenca();
		if (!licencaConfig.isDeviceFirstConnection())  // se nao for primeira conexao, recupera o max id atualizacao.
			licencaConfig.setLastAtualizIDDevice(oSyncBLL.ObterUltimoIDAtualizacao());

		// Verificar dados do arquivo de download
		String oLastGeneratedFile = Configuracoes.ObterConfiguracaoRegistroString("Last_Generated_File_Server", "");
		long oFileSize = 0;
		// A resumable download is offered only when the expected partial file still exists. Its
		// current length is sent so the transfer can continue; otherwise the name is blanked and
		// the size stays 0.
		if (oLastGeneratedFile != null) { // faz a verificacao de arquivo incompleto somente se houver valor salvo no oLastGeneratedFile

			try {
				String targetFilename;

				// The path must match the one CMD_0x154 writes: ".temp.gz" beside the database for
				// a first connection, ".gz" beside the patch file otherwise.
				targetFilename = licencaConfig.isDeviceFirstConnection() ? Synchronization_Client.getDBFilePath() +
						".temp.gz" : Synchronization_Client.getPatchDBFilePath() + ".gz";

				File oFile = new File(targetFilename);
				if (oFile.exists()) {
					oFileSize = oFile.length();
				} else {
					oLastGeneratedFile = "";
				}
			} catch (Exception e) {
				oLastGeneratedFile = "";
			}

		}

		LogMessage("Autenticando Dispositivo...");

		// Obter Usuário Logado (Se houver)
		User oUserLogged = null;
		if (!licencaConfig.isDeviceFirstConnection()) {
			Autenticacao oAC = new Autenticacao();
			oUserLogged = oAC.CarregarUsuario(true);
			oAC.Dispose();
		}

		String oChaveInstalacao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CHAVEINSTALACAO", "");
		String oVersaoApp = App.getAppVersion();
		String oServer1 = String.format("%s:%d", licencaConfig.getLastServer1Address(), licencaConfig.getLastServer1Port());
		String oServer2 = String.format("%s:%d", licencaConfig.getLastServer2Address(), licencaConfig.getLastServer2Port());

		StatFs oMemoryStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long vPrevMemoryData = oMemoryStat.getAvailableBytes();
		long vTotalMemoryData = oMemoryStat.getTotalBytes();

		vFirstConnection = licencaConfig.isDeviceFirstConnection();

		// The argument order is the wire layout of command 013; inserting or reordering values
		// changes what the server reads in each position.
		oSocketMgr.CommandMount("013", "4",
				licencaConfig.getDeviceInstallKey(),
				oDeviceConfiguration.getDeviceSerialNumber(),
				Long.toString(licencaConfig.getLastAtualizIDDevice()),
				Integer.toString(8),
				oLastGeneratedFile,
				Long.toString(oFileSize),
				Boolean.toString(syncOnlyUserData),
				Boolean.toString(oUserLogged != null && oUserLogged.getStatus() == User.StatusUsuario.Ativo),
				oVersaoApp,
				Integer.toString(licencaConfig.getVersaoBancoDados()),
				oServer1,
				oServer2,
				Boolean.toString(false),
				bytesToHuman(vPrevMemoryData),
				bytesToHuman(vTotalMemoryData),
				oChaveInstalacao);
	}

	/**
	 * Command 20 confirms authentication. Its first two fields become the user ID and device ID,
	 * and CMD_0x500 then chooses the first real step.
	 */
	public final void CMD_0x020() {

		LogMessage("Dispositivo Autenticado!");

		String[] oConteudo = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
		oDeviceConfiguration.getLicenca().setUserID(Integer.parseInt(oConteudo[0]));
		oDeviceConfiguration.setDeviceID(Integer.parseInt(oConteudo[1]));

		CMD_0x500();

	}

	/**
	 * Sends one order per turn. On the first call, unless in receive-only mode, the pending queue
	 * is copied while dropping orders whose send time is not allowed. When the queue is empty the
	 * session moves to the next stage.
	 */
	public final void CMD_0x030() {

		if ((!modoSomenteRecebimentoDados) && (oListPedidosEnviar == null)) {
			Queue<Long> oTemp = oSyncBLL.carregarFilaPedidosAEnviar();
			oListPedidosEnviar = new LinkedList<Long>();
			Pedidos pedidosBLL = new Pedidos();
			// Orders rejected here are only logged and stay out of this session's queue, so they
			// are retried on a later sync.
			Long oPedido = oTemp.poll();
			while (oPedido != null) {
				//Verifica se o pedido pode ser enviado no horário.
				if(pedidosBLL.validarHorarioEnvio(oPedido)) {
					oListPedidosEnviar.add(oPedido);
				} else {
					LogMessage("O pedido nº %,d não pode ser enviado.\nConfigurações realizadas para filial deste pedido impedem o envio nesse horário.", oPedido);
				}
				oPedido = oTemp.poll();
			}
		} else if (oListPedidosEnviar == null) {
			oListPedidosEnviar = new LinkedList<Long>();
		}

		if (oListPedidosEnviar != null && !oListPedidosEnviar.isEmpty()) {
			Holder<byte[]> oPedidoEnviar = new Holder<byte[]>();
			long oPedidoQueEstaSendoEnviado = oListPedidosEnviar.poll();
			oSyncBLL.CarregarProximoPedidoEnvio(oPedidoQueEstaSendoEnviado, oPedidoEnviar);
			oSocketMgr.CommandMount("031", oPedidoEnviar.value);
			if (oSyncBLL.ObterStatusPedido(oPedidoQueEstaSendoEnviado) == StatusEnvioEnum.CanceladoPendente) {
				LogMessage("Enviando pedido %,d para ser cancelado ...", oPedidoQueEstaSendoEnviado);
			} else {
				LogMessage("Enviando pedido %,d ...", oPedidoQueEstaSendoEnviado);
			}
		} else {
			if (vTotalPedidosEnviados == 0) {
				LogMessage("Nenhum Pedido a enviar.");
			} else {
				LogMessage("Todos os pedidos foram enviados.");
			}
			CMD_0x500();
		}

	}

	/**
	 * Command 32 carries the server's critique of a sent order. It is deserialized and stored with
	 * its raw bytes, and a failure to save is logged without stopping the session. Then the next
	 * order is sent.
	 */
	public final void CMD_0x032() throws IOException {

		vTotalPedidosEnviados++;

		
		// Carregar Critica Pedido Offline Recebida
		byte[] oBufferObjeto = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
		// The payload starts at index 5 and is 6 bytes shorter than the received size; a 106-byte
		// message yields the 100 bytes at indexes 5 to 104.
		System.arraycopy(oSocketMgr.getBufferIN(), 5, oBufferObjeto, 0, oSocketMgr.getLastReceivedDataSize() - 6);
		Critica oCritica = null;
		oCritica = JSONSerializationManager.DeserializeAndUnGZipObject(oBufferObjeto, Critica.class);
		
		
		try{
			oSyncBLL.salvarCriticaPedido(oCritica, oBufferObjeto);
				LogMessage("Crítica recebida com sucesso!");
		}catch(Exception e){
			LogMessage(String.format(
					"Erro ao salvar a critica %d do pedido nº %d. Erro: %s",
					oCritica.getNumCritica(), oCritica.getNumPedido(), e.getMessage()));
		}

		
		CMD_0x500();

	}

	/**
	 * Sends one client record per turn from a queue loaded on first use. The sent counter is
	 * incremented on sending, not on the server reply. When the queue is empty, CMD_0x500 moves
	 * past clients.
	 */
	public final void CMD_0x040() {

		if (oListClientesEnviar == null) {
			oListClientesEnviar = modoSomenteRecebimentoDados ? new LinkedList<Long>() : oSyncBLL.CarregarFilaCadastrosAEnviar();
		}

		if (oListClientesEnviar != null && !oListClientesEnviar.isEmpty()) {
			Holder<byte[]> oClienteEnviar = new Holder<byte[]>();
			long oClienteQueEstaSendoEnviado = oListClientesEnviar.poll();

			oSyncBLL.CarregarProximoCadastroEnvio(oClienteQueEstaSendoEnviado, oClienteEnviar);
			oSocketMgr.CommandMount("041", oClienteEnviar.value);

			LogMessage("Enviando cadastro %,d ...", oClienteQueEstaSendoEnviado);
			vTotalClientesEnviados++;
		} else {
			if (vTotalClientesEnviados == 0) {
				LogMessage("Nenhum cadastro de cliente a enviar.");
			} else {
				LogMessage("Todos os cadastros de cliente foram enviados.");
			}
			CMD_0x500();
		}

	}

	/**
	 * Command 42 returns a client critique; a null result is skipped before continuing to the next
	 * client.
	 */
	public final void CMD_0x042() throws IOException {

		// Carregar Critica Cadastro Offline Recebida
		byte[] oBufferObjeto = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
		System.arraycopy(oSocketMgr.getBufferIN(), 5, oBufferObjeto, 0, oSocketMgr.getLastReceivedDataSize() - 6);
		Cliente oCliente = JSONSerializationManager.DeserializeAndUnGZipObject(oBufferObjeto, Cliente.class);

		if (oCliente != null) {
			// Salvar crítica recebida
			oSyncBLL.SalvarCriticaCadastro(oCliente);
			LogMessage("Crítica de cadastro recebida com sucesso!");
		}

		CMD_0x500();
	}

	/**
	 * Same one-per-turn pattern for budgets, mounted as command 051; the server's critique arrives
	 * as command 52.
	 */
	public final void CMD_0x050() {

		if (oListOrcamentosEnviar == null) {
			oListOrcamentosEnviar = modoSomenteRecebimentoDados ? new LinkedList<Long>() : oSyncBLL.CarregarFilaOrcamentosAEnviar();
		}

		if (oListOrcamentosEnviar != null && !oListOrcamentosEnviar.isEmpty()) {
			Holder<byte[]> oOrcamentoEnviar = new Holder<byte[]>();
			long oOrcamentoQueEstaSendoEnviado = oListOrcamentosEnviar.poll();

			oSyncBLL.CarregarProximoOrcamentoEnvio(oOrcamentoQueEstaSendoEnviado, oOrcamentoEnviar);
			oSocketMgr.CommandMount("051", oOrcamentoEnviar.value);

			LogMessage("Enviando orçamento %,d ...", oOrcamentoQueEstaSendoEnviado);
		} else {
			if (vTotalOrcamentoEnviados == 0) {
				LogMessage("Nenhum Orçamento a enviar.");
			} else {
				LogMessage("Todos os Orçamentos foram enviados.");
			}
			CMD_0x500();
		}

	}

	/**
	 * Stores the budget critique with its raw bytes and moves on. Unlike CMD_0x032, a save failure
	 * here escapes to the protocol loop.
	 */
	public final void CMD_0x052() throws IOException {

		vTotalOrcamentoEnviados++;

		// Carregar Critica Orcamento Offline Recebida
		byte[] oBufferObjeto = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
		System.arraycopy(oSocketMgr.getBufferIN(), 5, oBufferObjeto, 0, oSocketMgr.getLastReceivedDataSize() - 6);
		Critica oCritica = null;
		oCritica = JSONSerializationManager.DeserializeAndUnGZipObject(oBufferObjeto, Critica.class);
		// Salvar crítica recebida
		oSyncBLL.SalvarCriticaOrcamento(oCritica, oBufferObjeto);
		LogMessage("Crítica recebida com sucesso!");

		CMD_0x500();

	}

	/**
	 * Sends all pending recados in one payload as 061. If there are none, the session continues
	 * without a server round trip.
	 */
	public final void CMD_0x060() throws IOException {
		// verificar se existe alguma mensagem offline que deva ser enviada.
		Holder<byte[]> oMensagemEnviar = new Holder<byte[]>();

		if (!modoSomenteRecebimentoDados) {
			oSyncBLL.CarregarDadosRecadosPendentes(oMensagemEnviar);
		}

		vRecadoProcessado = true;
		if (oMensagemEnviar.value == null) {
			oMensagemEnviar.value = new byte[0];
			LogMessage("Nenhum Recado a enviar.");
			CMD_0x500();
		} else {
			LogMessage("Enviando Recados pendentes...");
			oSocketMgr.CommandMount("061", oMensagemEnviar.value);
		}

	}

	/**
	 * An empty payload means no critiques; otherwise the list is deserialized with a TypeToken so
	 * Gson keeps the Recado element type.
	 */
	public final void CMD_0x062() throws IOException {
		// Carregar Criticas de recados recebidas
		byte[] oBufferObjeto = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
		System.arraycopy(oSocketMgr.getBufferIN(), 5, oBufferObjeto, 0, oSocketMgr.getLastReceivedDataSize() - 6);
		ArrayList<Recado> oRecado = null;
		Type oTipoObjeto = new TypeToken<ArrayList<Recado>>() {
		}.getType();

		if (oBufferObjeto.length != 0) {
			oRecado = (ArrayList<Recado>) JSONSerializationManager.DeserializeAndUnGZipObject(oBufferObjeto, oTipoObjeto);
			if (oRecado == null) {
				LogMessage("Não foram recebidas Críticas de Processamento de recados.");
			} else {
				// Processa as Críticas recebidas
				oSyncBLL.ProcessaCriticasRecados(oRecado);
				LogMessage("Críticas recebidas com sucesso!");
			}
		}

		CMD_0x500();
	}

	/**
	 * Sends read-message status as 065, or skips ahead when there is nothing to send; the server
	 * answers with 66.
	 */
	public final void CMD_0x064() throws IOException {
		// verificar se existe alguma mensagem offline que tenha tido o seu status de envio alterado.
		Holder<byte[]> oMensagemEnviar = new Holder<byte[]>();

		if (!modoSomenteRecebimentoDados) {
			oSyncBLL.CarregarDadosMensagensLidas(oMensagemEnviar);
		}


		vMensagemProcessada = true;
		if (oMensagemEnviar.value == null) {
			oMensagemEnviar.value = new byte[0];
			LogMessage("Nenhum status de mensagem a enviar.");
			CMD_0x500();
		} else {
			LogMessage("Enviado mensagens lidas...");
			oSocketMgr.CommandMount("065", oMensagemEnviar.value);
		}

	}

	/**
	 * Server acknowledged the message status, so the sent flags are updated locally and the
	 * session continues.
	 */
	public final void CMD_0x066() {

		// Modificar os dados das mensagens enviadas para o servidor para que não sejam enviadas próximas vezes.
		oSyncBLL.AlterarStatusMensagensEnviadas();
		CMD_0x500();

	}

	/**
	 * Sends pending visits as 071, or skips ahead when none are loaded.
	 */
	public final void CMD_0x070() throws IOException {
		// verificar se existe alguma visita offline que deva ser enviada.
		Holder<byte[]> oVisitaEnviar = new Holder<byte[]>();

		if (!modoSomenteRecebimentoDados) {
			oSyncBLL.CarregarDadosVisitasPendentes(oVisitaEnviar);
		}

		vVisitaProcessada = true;
		if (oVisitaEnviar.value == null) {
			oVisitaEnviar.value = new byte[0];
			LogMessage("Nenhuma Visita a enviar.");
			CMD_0x500();
		} else {
			LogMessage("Enviando Visitas pendentes...");
			oSocketMgr.CommandMount("071", oVisitaEnviar.value);
		}

	}

	/**
	 * Visits acknowledged by the server are marked as sent so they are not resent.
	 */
	public final void CMD_0x072() {

		// Modificar os dados das visitas enviadas para o servidor para que não sejam enviadas próximas vezes.
		oSyncBLL.AlterarStatusVisitasEnviadas();
		CMD_0x500();

	}

	/**
	 * Sends the e-mail queue as 081, or skips ahead.
	 */
	public final void CMD_0x080() throws IOException {
		// verificar se existe algum email que deva ser enviado.
		Holder<byte[]> oEmailEnviar = new Holder<byte[]>();

		if (!modoSomenteRecebimentoDados) {
			oSyncBLL.CarregarEmailQueue(oEmailEnviar);
		}

		vEmailProcessado = true;
		if (oEmailEnviar.value == null) {
			oEmailEnviar.value = new byte[0];
			LogMessage("Nenhum E-Mail a enviar.");
			CMD_0x500();
		} else {
			LogMessage("Enviando E-Mails pendentes...");
			oSocketMgr.CommandMount("081", oEmailEnviar.value);
		}

	}

	/**
	 * E-mails acknowledged by the server get their status updated.
	 */
	public final void CMD_0x082() {

		// Atualizar o status dos emails que foram enviados.
		oSyncBLL.AlterarStatusEmailQueue();
		CMD_0x500();

	}

	/**
	 * Sends one quotation per turn as 091 from a queue loaded on first use.
	 */
	public final void CMD_0x090() {

		if (oListCotacoesEnviar == null) {
			oListCotacoesEnviar = modoSomenteRecebimentoDados ? new LinkedList<Long>() : oSyncBLL.CarregarFilaCotacoesAEnviar();
		}

		if (oListCotacoesEnviar != null && !oListCotacoesEnviar.isEmpty()) {
			Holder<byte[]> oCotacaoEnviar = new Holder<byte[]>();
			long oCotacaoQueEstaSendoEnviado = oListCotacoesEnviar.poll();

			oSyncBLL.CarregarProximoCotacaoEnvio(oCotacaoQueEstaSendoEnviado, oCotacaoEnviar);
			oSocketMgr.CommandMount("091", oCotacaoEnviar.value);

			LogMessage("Enviando cotação %,d ...", oCotacaoQueEstaSendoEnviado);
		} else {
			if (vTotalCotacoesEnviados == 0) {
				LogMessage("Nenhuma Cotação a enviar.");
			} else {
				LogMessage("Todos as Cotações foram enviadas.");
			}
			CMD_0x500();
		}

	}

	/**
	 * The server's reply carries the quotation ID whose status is updated before the next
	 * quotation is sent.
	 */
	public final void CMD_0x092() {

		vTotalCotacoesEnviados++;

		String[] oConteudo = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
		// Atualizar status da cotação enviada
		oSyncBLL.AlterarStatusCotacao(Long.parseLong(oConteudo[0]));
		CMD_0x500();

	}

	/**
	 * Sends one survey per turn as 105 from a queue loaded on first use.
	 */
	public final void CMD_0x104() {

		if (oListPesquisaEnviar == null) {
			oListPesquisaEnviar = modoSomenteRecebimentoDados ? new LinkedList<Long>() : oSyncBLL.CarregarFilaPesquisasAEnviar();
		}

		if (oListPesquisaEnviar != null && !oListPesquisaEnviar.isEmpty()) {
			Holder<byte[]> oPesquisaEnviar = new Holder<byte[]>();
			long oPesquisaQueEstaSendoEnviado = oListPesquisaEnviar.poll();

			oSyncBLL.CarregarProximaPesquisaEnvio(oPesquisaQueEstaSendoEnviado, oPesquisaEnviar);
			oSocketMgr.CommandMount("105", oPesquisaEnviar.value);

			LogMessage("Enviando pesquisa %,d ...", oPesquisaQueEstaSendoEnviado);
		} else {
			if (vTotalPesquisasEnviados == 0) {
				LogMessage("Nenhuma pesquisa a enviar.");
			} else {
				LogMessage("Todos as pesquisas foram enviadas.");
			}
			CMD_0x500();
		}

	}

	/**
	 * Updates the acknowledged survey's status, then mounts 107 instead of going through
	 * CMD_0x500.
	 */
	public final void CMD_0x106() {

		vTotalPesquisasEnviados++;
		String[] oConteudo = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
		// Atualizar status da pesquisa enviada
		oSyncBLL.AlterarStatusDaPesquisa(Long.parseLong(oConteudo[0]));
		oSocketMgr.CommandMount("107");

	}

	/**
	 * Takes the next server solicitation, records it as processed and returns it serialized and
	 * gzipped as 113. When none remain, the decision passes back to CMD_0x500.
	 */
	public final void CMD_0x108() {
		// o device está solicitando um resultado de um processamento que o servidor fez para ele.
		LogMessage("Solicitando resultado dos processamento temporário ...");
		// Carregar item próximo a ser enviado ao servidor para conferência/recebimento
		DadosArquivo oArquivoProcessado = this.oListaSolicitacoes.poll();
		if (oArquivoProcessado != null) {
			// Incluir arquivo na lista de Processados para envio ao servidor depois de fazer a conferência/recebimento.
			this.oListaSolicitacoesProcessadas.add(oArquivoProcessado);
			// Gerar array de bytes de todos os dados comprimidos
			byte[] oBytes = null;
			try {
				oBytes = JSONSerializationManager.SerializeAndGZipObject(oArquivoProcessado, null);
			} catch (IOException e) {
				Log.e("SocketEngineCloud", (e.getMessage() == null)? "CMD_0x108" : e.getMessage());
			}
			oSocketMgr.CommandMount("113", oBytes);
		} else {
			CMD_0x500();
		}

	}

	/**
	 * Requests the solicitation list with 111; the answer arrives as 112.
	 */
	public final void CMD_0x110() {
		// pedir lista de resultados de processamento do servidor.
		LogMessage("Solicitando resultado dos processamento temporário ...");
		oSocketMgr.CommandMount("111");

	}

	/**
	 * Receives the solicitation list. A failed or empty decode still leaves an empty queue and a
	 * new processed list, so CMD_0x500 stops requesting it and moves on.
	 */
	public final void CMD_0x112() {
		// lista de resultado de processamentos efetuados pelo servidor recebida.
		LogMessage("Lista de resultado dos processamento temporário recebida...");
		// Carregar Lista de Arquivos Solicitados Recebidos
		byte[] oBytes = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
		System.arraycopy(oSocketMgr.getBufferIN(), 5, oBytes, 0, oSocketMgr.getLastReceivedDataSize() - 6);
		// Descompactar
		try {
			oListaSolicitacoes = (Queue<DadosArquivo>) JSONSerializationManager.DeserializeAndUnGZipObject(oBytes, new TypeToken<Queue<DadosArquivo>>() {
			}.getType());
			if (oListaSolicitacoes != null && !oListaSolicitacoes.isEmpty()) {
				LogMessage(String.format("Existem %d ", this.oListaSolicitacoes.size()));
			}
		} catch (IOException e) {
			Log.e("SocketEngineCloud", (e.getMessage() == null)? "CMD_0x112" : e.getMessage());
		}
		// criar lista de arquivos processados para enviar ao servidor
		this.oListaSolicitacoesProcessadas = new ArrayList<DadosArquivo>();
		if (this.oListaSolicitacoes == null) {
			this.oListaSolicitacoes = new LinkedList<DadosArquivo>();
		}
		CMD_0x500();

	}

	/**
	 * Starts the first-connection flow by asking for a full database with 121; baseSolicitada is
	 * set first so CMD_0x500 does not ask again.
	 */
	public final void CMD_0x120() {

		try {
			LogMessage("Solicitando uma base de dados completa...");
			// Envia um comando de solicitação
			baseSolicitada = true;
			oSocketMgr.CommandMount("121", new byte[0]);
		} catch (Exception e) {
			LogMessage(String.format("Ocorreu um erro ao realizar a solicitação! Erro: %s", e.getMessage()));
		}

	}

	/**
	 * Server reply to the full-base request. "S" starts the waiting loop through CMD_0x500. Any
	 * other value mounts the close command and throws the server's message, which leaves
	 * ProtocolManager before Send.
	 */
	public final void CMD_0x122() throws IOException {

		// Marca a base como em processamento
		baseEmProcessamento = true;
		String[] oConteudo = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));

		if (oConteudo[0].equals("S")) // sucesso
		{
			LogMessage("Base de dados solicitada...Aguarde enquanto o servidor processa esta solicitação");
			CMD_0x500();
		} else {
			// finaliza conexão...
			finalizarComunicacao();
			throw new IOException(String.format("Não foi possível realizar a solicitação de base! Erro: %s", oConteudo[1]));
		}

	}

	/**
	 * Poll answer: "S" ends the wait and mounts 125 to start the download; anything else leaves
	 * baseEmProcessamento set so CMD_0x500 waits and polls again.
	 */
	public final void CMD_0x124() {
		String[] oConteudo = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));

		if (oConteudo[0].equals("S")) {
			LogMessage("Pacote gerado...iniciando o download...");
			// Encerra o aguardo do processamento da base
			baseEmProcessamento = false;
			oSocketMgr.CommandMount("125");
		} else {
			LogMessage("Pacote não gerado ainda...o sistema irá verificar novamente em breve...");
			CMD_0x500();
		}
	}

	/**
	 * Mounts 123 to ask whether the full base is ready; the answer arrives as 124.
	 */
	public final void CMD_0x126() {
		LogMessage("Verificando se a base já foi gerada...");
		oSocketMgr.CommandMount("123");
	}

	/**
	 * Returns the processed solicitations as 115. The list is cleared on both paths so CMD_0x500
	 * does not send it again.
	 */
	public final void CMD_0x114() {
		// enviando lista de arquivos processados para conferência do servidor.
		LogMessage("Enviando confirmação de criticas procesadas...");
		// Gerar array de bytes de todos os dados comprimidos
		try {
			byte[] oBytes = JSONSerializationManager.SerializeAndGZipObject(this.oListaSolicitacoesProcessadas, null);
			oSocketMgr.CommandMount("115", oBytes);
			// Limpar Lista de processados somente depois de enviado
			this.oListaSolicitacoesProcessadas.clear();
		} catch (IOException e) {
			Log.e("SocketEngineCloud", (e.getMessage() == null)? "CMD_0x114" : e.getMessage());
			this.oListaSolicitacoesProcessadas.clear();
		}

	}

	/**
	 * Command 150 describes a generated update: fields 0 to 4 hold the server's last update ID,
	 * target bytes, bytes already processed, database version and file name. Then 151 asks for
	 * transfer.
	 */
	public final void CMD_0x150() {

		LogMessage("Gerando Atualização de Dados no Servidor ...");

		// Informar tamanho total de dados para gerar a barra de progresso
		String[] oVersaoGeradaComVersaoAtual = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
		// atualizar o LastID utilizado pelo servidor na geração dos dados para atualização
		oDeviceConfiguration.getLicenca().setLastAtualizIDServer(Long.parseLong(oVersaoGeradaComVersaoAtual[0]));
		oSocketMgr.setBytesProcessingTarget(Integer.parseInt(oVersaoGeradaComVersaoAtual[1]));
		oSocketMgr.setBytesProcessingCount(Integer.parseInt(oVersaoGeradaComVersaoAtual[2]));
		// atualizar versão de agora do servidor
		oDeviceConfiguration.getLicenca().setVersaoBancoDados(Integer.parseInt(oVersaoGeradaComVersaoAtual[3]));
		oDeviceConfiguration.getLicenca().setArquivoAtualizacaoServidor(oVersaoGeradaComVersaoAtual[4]);
		// Saving the file name lets CMD_0x012 offer a resume if this session is cut off before
		// aplicarAtualizacaoBanco clears it.
		Configuracoes.SalvarConfiguracaoRegistroString("Last_Generated_File_Server", oVersaoGeradaComVersaoAtual[4]);
		// Iniciar a recepção de dados
		oSocketMgr.CommandMount("151", "");

	}

	/**
	 * Refreshes the processed byte count from the server, which drives the progress listener, and
	 * continues with 153.
	 */
	public final void CMD_0x152() {
		// Atualizar a contagem de bytes já processados
		oSocketMgr.setBytesProcessingCount(Integer.parseInt(oSocketMgr.CommandGetNextRecord()));
		// Iniciar a recepção de dados
		oSocketMgr.CommandMount("153");
	}

	/**
	 * Starts receiving a download. The fields give full-base flag, target size, resume flag and
	 * bytes already present. A fresh SocketPatchManager is opened on the target file with the
	 * resume flag, and 155 asks for data.
	 */
	public final void CMD_0x154() {

		// O servidor verificou a diferença entre a versão atual do servidor e a versão atual do dispositivo. Informar tamanho total de dados para gerar a barra de progresso
		String[] oParametros = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
		vBDCompleto = oParametros[0].equals("S");
		oSocketMgr.setBytesProcessingTarget(Integer.parseInt(oParametros[1]));

		// Informar se é uma retomada ou não dos dados da atualização
		Boolean oRetomada = oParametros[2].equals("S");
		oSocketMgr.setBytesProcessingCount(Integer.parseInt(oParametros[3]));

		if (oRetomada) {
			LogMessage("Retomando Atualização de Dados...");
		} else {
			LogMessage("Recebendo Atualização de Dados...");
		}

		// A gravação dos dados de Patch é feita no Gerenciador do socket de Patch
		String oTargetFile;
		// The full base goes to a ".temp.gz" file so the live database is untouched until
		// aplicarAtualizacaoBanco swaps it in.
		if (vBDCompleto) {
			oTargetFile = Synchronization_Client.getDBFilePath() + ".temp.gz";
		} else {
			oTargetFile = Synchronization_Client.getPatchDBFilePath() + ".gz";
		}
		vFilenameProcessed = oTargetFile;

		// A instância que faz Patch / Criação de Updates/BD
		if (oSocketPatchMgr != null) {
			oSocketPatchMgr.Dispose();
		}
		oSocketPatchMgr = new SocketPatchManager(oTargetFile, oRetomada);

		// Iniciar a recepção de dados
		oSocketMgr.CommandMount("155");

	}

	/**
	 * Each 156 chunk is appended to the patch file, the returned byte count is added to the
	 * progress count, and 157 asks for the next chunk.
	 */
	public final void CMD_0x156() throws IOException {

		// Recebe os dados gravando no Arquivo de Patch
		// Atualiza a contagem pois o retorno do AppendData é o número de bytes
		oSocketMgr.setBytesProcessingCount(oSocketMgr.getBytesProcessingCount() + oSocketPatchMgr.AppendData(oSocketMgr.getBufferIN(), 5, oSocketMgr.getLastReceivedDataSize() - 6));

		// Request continuação
		oSocketMgr.CommandMount("157");

	}

	/**
	 * Download complete. The license's last server update ID advances to the package's final ID.
	 * On later connections the data is applied immediately, and only a successful apply sends the
	 * 165 acknowledgement; a failed apply or a first connection continues through CMD_0x500.
	 */
	public final void CMD_0x158() {

		LogMessage(String.format("Atualizacao de Dados recebida com sucesso! %d bytes recebidos.", oSocketMgr.getBytesProcessingCount()));
		// atualizar o LastAtualizIDServer com o id final do pacote atual.
		this.oDeviceConfiguration.getLicenca().setLastAtualizIDServer(oPacoteAtual.getiDFinal());
		if (vFirstConnection == false && aplicarAtualizacaoBanco()) {
			byte[] oBytes = null;
			try {
				oBytes = JSONSerializationManager.SerializeAndGZipObject(oPacoteAtual, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			oSocketMgr.CommandMount("165", oBytes);
		} else {
			CMD_0x500();
		}

	}

	/**
	 * Asks for the list of update packages with 161; the reply is command 162.
	 */
	public final void CMD_0x160() {
		LogMessage("Solicitando pacote de atualizações");
		oSocketMgr.CommandMount("161");
	}

	/**
	 * Receives the package list. A null result becomes an empty queue so CMD_0x500 ends the
	 * session rather than requesting the list again.
	 */
	public final void CMD_0x162() {
		// lista de pacotes de atualização recebida do servidor.
		LogMessage("Lista de pacotes de atualização recebida...");

		// Carregar Lista de pacotes recebidos
		byte[] oBytes = new byte[oSocketMgr.getLastReceivedDataSize() - 6];
		System.arraycopy(oSocketMgr.getBufferIN(), 5, oBytes, 0, oSocketMgr.getLastReceivedDataSize() - 6);

		// Descompactar
		try {
			oListaPacotesAtualizacoes = (Queue<PacoteAtualizacao>) JSONSerializationManager.DeserializeAndUnGZipObject(oBytes, new TypeToken<Queue<PacoteAtualizacao>>() {
			}.getType());
			if (oListaPacotesAtualizacoes != null && !oListaPacotesAtualizacoes.isEmpty()) {
				LogMessage(String.format("Existem %d pacotes de atualizações a serem processados", this.oListaPacotesAtualizacoes.size()));
			}
		} catch (IOException e) {
			Log.e("SocketEngineCloud", (e.getMessage() == null)? "CMD_0x162" : e.getMessage());
		}

		// criar lista de pacotes processados
		this.oListaPacotesAtualizacoesProcessadas = new ArrayList<PacoteAtualizacao>();

		if (this.oListaPacotesAtualizacoes == null) {
			this.oListaPacotesAtualizacoes = new LinkedList<PacoteAtualizacao>();
		}
		CMD_0x500();
	}

	/**
	 * Requests the next package range with 163 and records it as processed. With an empty queue
	 * nothing is mounted.
	 */
	public final void CMD_0x164() {

		// Carregar próximo pacote a ser solicitado ao servidor
		this.oPacoteAtual = this.oListaPacotesAtualizacoes.poll();
		if (this.oPacoteAtual != null) {
			LogMessage(String.format("Solicitando pacote de atualização %d à %d", this.oPacoteAtual.getiDInicial(), this.oPacoteAtual.getiDFinal()));
			// Incluir pacote na lista de Processados
			this.oListaPacotesAtualizacoesProcessadas.add(this.oPacoteAtual);
			// Gerar array de bytes de todos os dados comprimidos
			byte[] oBytes = null;
			try {
				oBytes = JSONSerializationManager.SerializeAndGZipObject(this.oPacoteAtual, null);
			} catch (IOException e) {
				Log.e("SocketEngineCloud", (e.getMessage() == null)? "CMD_0x164" : e.getMessage());
			}
			oSocketMgr.CommandMount("163", oBytes);
		}

	}

	/**
	 * Sends 165 with the current package again.
	 */
	public final void CMD_0x166() {
		byte[] oBytes = null;
		try {
			oBytes = JSONSerializationManager.SerializeAndGZipObject(this.oPacoteAtual, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		oSocketMgr.CommandMount("165", oBytes);

	}

	/**
	 * Central decision point called whenever a handler has nothing to mount. The first connection
	 * requests the base, waits 60 seconds between readiness checks, fetches packages and closes.
	 * Later connections run solicitations, clients, orders, budgets, quotations, recados,
	 * messages, visits, e-mails, surveys and update packages, in that order, then close.
	 */
	public final void CMD_0x500() {
		// Se for primeira conexão, verificar se o usuário solicitou uma base completa e tratar a resposta a esta solicitação
		if (vFirstConnection) {
			if (!baseSolicitada) {
				this.CMD_0x120();
			} else {
				if (baseEmProcessamento) {
					// Aguarda o servidor processar a base antes de verificar novamente
					try {
						// The sleep blocks the communication thread for a minute before each
						// readiness poll, while the server keeps the connection open.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					this.CMD_0x126();
				} else {
					if (!this.oListaPacotesAtualizacoes.isEmpty()) {
						try {
							this.CMD_0x164();
						} catch (Exception e) {
							LogMessage("Ocorreu um erro ao solicitar os pacotes de atualizações...Erro: %s", e.getMessage());
						}
					} else {
						// finaliza conexão...
						finalizarComunicacao();
					}
				}
			}
		} else {
			// Lista de criticas está null?
			if (this.oListaSolicitacoes == null) {
				this.CMD_0x110();
			} else {
				if (!this.oListaSolicitacoes.isEmpty()) {
					this.CMD_0x108();
				} else {
					if (this.oListaSolicitacoesProcessadas != null && !this.oListaSolicitacoesProcessadas.isEmpty()) {
						this.CMD_0x114();
					} else {
						// A null queue means the stage has not started yet, so its handler loads
						// it; the stage is skipped only once it is loaded and empty.
						if (this.oListClientesEnviar == null || !this.oListClientesEnviar.isEmpty()) {
							this.CMD_0x040();
						} else if (this.oListPedidosEnviar == null || !this.oListPedidosEnviar.isEmpty()) {
							this.CMD_0x030();
						} else if (this.oListOrcamentosEnviar == null || !this.oListOrcamentosEnviar.isEmpty()) {
							this.CMD_0x050();
						} else if (this.oListCotacoesEnviar == null || !this.oListCotacoesEnviar.isEmpty()) {
							try {
								this.CMD_0x090();
							} catch (Exception e) {
								LogMessage("Ocorreu um erro ao processar as cotações...Erro: %s", e.getMessage());
							}
						} else if (!this.vRecadoProcessado) {
							try {
								this.CMD_0x060();
							} catch (IOException e) {
								LogMessage("Ocorreu um erro ao processar os recados...Erro: %s", e.getMessage());
							}
						} else if (!this.vMensagemProcessada) {
							try {
								this.CMD_0x064();
							} catch (IOException e) {
								LogMessage("Ocorreu um erro ao processar as mensagens...Erro: %s", e.getMessage());
							}
						} else if (!this.vVisitaProcessada) {
							try {
								this.CMD_0x070();
							} catch (IOException e) {
								LogMessage("Ocorreu um erro ao processar as visitas...Erro: %s", e.getMessage());
							}
						} else if (!this.vEmailProcessado) {
							try {
								this.CMD_0x080();
							} catch (IOException e) {
								LogMessage("Ocorreu um erro ao processar os e-mails...Erro: %s", e.getMessage());
							}
						} else if ((this.oListPesquisaEnviar == null || !this.oListPesquisaEnviar.isEmpty())) {
							try {
								this.CMD_0x104();
							} catch (Exception e) {
								LogMessage("Ocorreu um erro ao processar as pesquisas...Erro: %s", e.getMessage());
							}
						} else if (this.oListaPacotesAtualizacoes == null) {
							try {
								this.CMD_0x160();
							} catch (Exception e) {
								LogMessage("Ocorreu um erro ao solicitar os pacotes de atualizações...Erro: %s", e.getMessage());
							}
						} else if (!this.oListaPacotesAtualizacoes.isEmpty()) {
							try {
								this.CMD_0x164();
							} catch (Exception e) {
								LogMessage("Ocorreu um erro ao solicitar os pacotes de atualizações...Erro: %s", e.getMessage());
							}
						} else {
							// finaliza conexão...
							finalizarComunicacao();
						}
					}
				}
			}
		}

	}

	/**
	 * Mounts 159 to ask the server to end the session and releases the patch file. The loop keeps
	 * running until the server answers with 900.
	 */
	public final void finalizarComunicacao() {

		oSocketMgr.CommandMount("159");
		if (oSocketPatchMgr != null) {
			oSocketPatchMgr.Dispose();
			oSocketPatchMgr = null;
		}
	}

	/**
	 * Command 900 reports how the server ended the session: "N" clears the error unless a date
	 * mismatch was recorded, and otherwise field 1 becomes the error. For "Usuário Inválido" the
	 * current user is switched off the cloud server and the message is replaced. 901 is then sent
	 * as the final reply.
	 */
	public final void CMD_0x900() {

		boolean desulitizarServidor = false;

		// Carregar  Resultado da finalização do Servidor
		String[] oConteudo = oSocketMgr.CommandGetNextRecord().split(Character.toString('\b'));
		if (oConteudo[0].equals("N")) {
			if (!vMsgErroData) {
				vDisconnectErrorMessage = null;
			}
		} else {
			vDisconnectErrorMessage = oConteudo[1];
		}

		if (vDisconnectErrorMessage != null && vDisconnectErrorMessage.equals("Usuário Inválido")) {
			desulitizarServidor = true;
		}
		if (desulitizarServidor) {
			Users oUser = new Users();
			oUser.utilizarServidorNuvem(App.getUsuario().getId(), false);
			App.getUsuario().setUtilizaNuvem(false);
			vDisconnectErrorMessage = "Este usuário não está habilitado para utilizar servidor em nuvem!" +
					"Na próxima sincronização será direcionando para servidor local!";
		}
		oSocketMgr.CommandMount("901");
		// Validar Fim da Conexão
		LogMessage("Finalizando a conexão...");
	}
}
