/*
 * Local SQLite access for the sync cycle. Queue methods return the keys of rows still pending
 * upload, and the matching load methods take one key at a time and return its stored payload;
 * status methods then mark rows as sent. ProcessarAtualizacoes and ProcessarAtualizacoesTask apply
 * a downloaded patch database: they attach it and replace tables, then replay the SQL text stored
 * in PATCH_DATA in ATUALIZID order, record the applied id and raise PROXNUMPED. The public
 * counters feed fireProgressUpdatePercentEvent, which reports percent changes to the registered
 * listeners. Sync and unlock timestamps are read from and written to mxsconfigmobile.
 */
package selratia.android.DAL;

import android.database.SQLException;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import selratia.android.BLL.PesquisaBLL;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.EmailQueue;
import selratia.android.Entity.Mensagem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Recado;
import selratia.android.Entity.Visita;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.estoqueIdeal.ColetaEstoque;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentArgs;
import selratia.android.Events.ProgressUpdatePercentListener;
import selratia.android.asynctask.AsyncTaskProcessarAtualizacaoBanco;
import selratia.android.utilities.DateUtils;

public class Synchronization_Client extends DataAccessLayerBase {

	/**
	 * Listeners notified by fireProgressUpdatePercentEvent; add, remove and fire lock on this
	 * instance, but the field is public, so code that changes it directly bypasses that lock.
	 */
	public List<ProgressUpdatePercentListener> oProgressUpdatePercentEventList = new ArrayList<ProgressUpdatePercentListener>();

	public Synchronization_Client() {
		super();
	}

	public static String GetDBFilePath() {
		return DataManager.getDBFilePath();
	}

	public static String GetPatchDBFilePath() {
		return DataManager.getPatchDBFilePath();
	}

	public synchronized void addProgressUpdatePercentListener(
			ProgressUpdatePercentListener listener) {
		this.oProgressUpdatePercentEventList.add(listener);
	}

	/**
	 * Returns NUMPED values in reader order for orders with status '0' or '3'. pedIndenizacao
	 * picks rows flagged 'S' or 'N', with NULL counted as 'N'. The config flag adds a
	 * current-month date window and each boolean adds a blocked-order filter; if no row matches,
	 * the queue is empty.
	 */
	public Queue<Long> carregarFilaPedidosAEnviar(
			boolean consideraPedidosBloqueadosLimiteCredito,
			boolean consideraPedidosBloqueadosProdVencida, boolean pedIndenizacao) {
		String sql;
		Queue<Long> fila = new LinkedList<Long>();

		String filtroExtraData = "";
		boolean enviarApenasPedidoMesAtual = selratia.android.BLL.Configuracoes
				.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
						"PERMITIR_ENVIAR_PEDIDOS_DATA_MES_ATUAL", false);
		if (enviarApenasPedidoMesAtual) {

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			// Both month bounds are formatted as yyyy-MM-dd so that SQLite DATE() compares them
			// with the date part of the data column.
			filtroExtraData = "AND DATE(data) BETWEEN DATE('"
					+ df.format(DateUtils.getPrimeiroDiaMesAtual()) + "')"
					+ " AND DATE('"
					+ df.format(DateUtils.getUltimoDiaMesAtual()) + "') \n";
		} else {

			// A bare newline keeps the concatenated SQL valid when no date window applies.
			filtroExtraData = "\n";
		}

		StringBuilder filtroDinamico = new StringBuilder();

		// NULL in the blocked column counts as not blocked, so those orders stay in the queue.
		if (consideraPedidosBloqueadosLimiteCredito) {
			filtroDinamico
			.append(" AND IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') = 'N' \n");
		}

		// This flag filters on bloqueado_por_inadimplencia, with NULL treated as 'N'.
		if (consideraPedidosBloqueadosProdVencida) {
			filtroDinamico
			.append(" AND IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') = 'N' \n");
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT mxspedido.NUMPED FROM mxspedido \n");
		// 1=1 lets every following condition start with AND, whichever filters are appended.
		sb.append("WHERE 1=1 \n");
		sb.append("AND mxspedido.status in ('0','3') \n");
		if (pedIndenizacao){
			sb.append("AND IFNULL(mxspedido.pedindenizacao, 'N') = 'S'  \n");
		} else {
			sb.append("AND IFNULL(mxspedido.pedindenizacao, 'N') = 'N'  \n");
		}

		sql = sb.append(filtroExtraData).append(filtroDinamico.toString()).toString();

		DataReader dr = DBManager().getDbReader(sql);

		while (dr.Read()) {
			fila.add(dr.getLong(0));
		}
		dr.close();

		return fila;
	}

	/**
	 * Reads the DADOSPEDIDO blob for one key from the order queue through a named parameter.
	 */
	public byte[] carregarProximoPedidoEnvio(long numped) {

		DataCommand cmd = DBManager().GetCommand();

		String sql = "SELECT mxspedido.DADOSPEDIDO FROM mxspedido "
				+ "WHERE mxspedido.NUMPED = :NUMPED";

		cmd.setCommandText(sql);
		cmd.Parameters.add("NUMPED", DataType.NUMBER, numped);

		return cmd.ExecuteScalarByteArray();
	}


	/**
	 * Returns null when the order does not exist; the finally block closes the reader even if
	 * mapping the status throws.
	 */
	public StatusEnvioEnum getStatusPedido(long numped) {

		DataCommand cmd = DBManager().GetCommand();

		String sql = "SELECT mxspedido.status FROM mxspedido "
				+ "WHERE mxspedido.NUMPED = :NUMPED";

		cmd.setCommandText(sql);
		cmd.Parameters.add("NUMPED", DataType.NUMBER, numped);

		DataReader dr = DBManager().getDbReader(cmd);

		try {
			if(dr.Read()) {
				return StatusEnvioEnum.MapIntToEnum(dr.getInt("status"));
			}

			return null;
		} finally {
			dr.close();
		}
	}

	/**
	 * Computes an integer percent and notifies listeners only when it differs from the last one
	 * sent. Example: 37/120 gives 30.8, truncated to 30; 38/120 gives 31 and fires; a total of 0
	 * gives 0. Listeners run while this instance is locked.
	 */
	public final void fireProgressUpdatePercentEvent() {
		synchronized (this) {
			if (this.oProgressUpdatePercentEventList.isEmpty()) {
				return;
			}

			int vTmpValue = 0;

			if (vNumRecordsTotal == 0)
				vTmpValue = 0;
			else
				vTmpValue = (int) (((double) vNumRecordsProcessed / (double) vNumRecordsTotal) * 100);

			vCurrentProcessingValue = vTmpValue;

			// Skipping repeats means many records within the same percent produce a single event.
			if (vCurrentProcessingValue == vLastCommProcessingValue)
				return;

			vLastCommProcessingValue = vTmpValue;

			ProgressUpdatePercentArgs e = new ProgressUpdatePercentArgs(
					vCurrentProcessingValue);
			ProgressUpdatePercent d = new ProgressUpdatePercent(this, e);

			for (ProgressUpdatePercentListener event : this.oProgressUpdatePercentEventList) {
				event.ProgressUpdatePercentOccurred(d);
			}
		}
	}

	/**
	 * Last percent computed, whether or not it was sent.
	 */
	public int vCurrentProcessingValue;

	public int getNumRecordsProcessed() {
		return vNumRecordsProcessed;
	}

	/**
	 * Written through setNumRecordsProcessed to fire events; assigning the field directly fires
	 * nothing.
	 */
	public int vNumRecordsProcessed;

	public void setNumRecordsProcessed(int value) {
		vNumRecordsProcessed = value;
		fireProgressUpdatePercentEvent();
	}

	/**
	 * The setter does not fire an event, so the new total takes effect at the next processed-count
	 * update.
	 */
	public int vNumRecordsTotal;

	public void setNumRecordsTotal(int value) {
		vNumRecordsTotal = value;
	}

	/**
	 * Last percent actually delivered to listeners, used to suppress duplicates.
	 */
	public int vLastCommProcessingValue;

	/**
	 * ATUALIZID is the last patch id applied locally; ProcessarAtualizacoes writes it back after
	 * replaying.
	 */
	public long ObterUltimoIDAtualizacao() {
		return DBManager().GetScalarLong(
				"select ATUALIZID from mxsconfigmobile");
	}

	/**
	 * A NULL server id is read as 0.
	 */
	public long obterUltimoIdServer() {
		return DBManager().GetScalarLong(
				"select IFNULL(serveratualizid, 0) from mxsconfigmobile");
	}

	public int ObterVersaoBancoDados() {
		return DBManager().GetScalarInteger(
				"select NUMVERSAOBD from MXSCONFIGMOBILE");
	}

	/**
	 * Runs only when the patch file exists. Tables are replaced first, then every PATCH_DATA
	 * statement is run in ATUALIZID order. The method returns true when atualizarTabelas dropped
	 * and recreated any table.
	 */
	public boolean ProcessarAtualizacoes(DeviceConfig config) {
		
		String sqlUpdates, sqlLastID;
		java.io.File fisDbPatch = new java.io.File(GetPatchDBFilePath());
		boolean tabelaAtualizada = false;

		if (fisDbPatch.exists()) {

			// Table replacement runs before the replay, so the replayed statements act on the
			// refreshed tables.
			tabelaAtualizada = atualizarTabelas();

			DataManager dmPatchDB = DBManagerPatch();

			setNumRecordsProcessed(0);
			// The total comes from the patch database, so the percent reaches 100 after every
			// PATCH_DATA row has been read.
			setNumRecordsTotal(dmPatchDB
					.GetScalarInteger("SELECT COUNT(*) FROM PATCH_DATA"));

			DataCommand cmd = DBManager().GetCommand(true);

			DataReader dr = dmPatchDB
					.getDbReader("SELECT UPDATEDATA, ATUALIZID, CODOPERACAO, TABLENAME "
							+ "FROM PATCH_DATA "
							+ "ORDER BY ATUALIZID");
			
			// Column 0 holds a complete SQL statement; the other selected columns are not used
			// here.
			while (dr.Read()) {
				try {
					sqlUpdates = dr.getString(0);
					cmd.setCommandText(sqlUpdates);
					Log.i("teste", ">> " + dr.getString(0));
					cmd.ExecuteNonQuery();
				} catch (Exception ex) {
					Log.e("ERRO APLICANDO", ">>  Sequencia: "
							+ vNumRecordsProcessed + " / " + vNumRecordsTotal);
				}
				setNumRecordsProcessed(getNumRecordsProcessed() + 1);
			}

			dr.close();
			
			sqlLastID = "UPDATE MXSCONFIGMOBILE SET ATUALIZID = :ATUALIZID";

			long lastId;

			try {
				// If reading fails, lastId falls back to 0, so any positive server id replaces it.
				lastId = ObterUltimoIDAtualizacao();
			} catch (Exception ex) {
				lastId = 0;
				Log.e("LastID", "Show Rogerinho");
			}

			// The larger id is kept. Example: stored 500 and server 650 writes 650; stored 500 and
			// server 400 writes 500 back.
			if (config.getLicenca().getLastAtualizIDServer() > lastId) {
				lastId = config.getLicenca().getLastAtualizIDServer();
			}

			cmd.setCommandText(sqlLastID);
			cmd.Parameters.add("ATUALIZID", DataType.NUMBER, lastId);
			cmd.ExecuteNonQuery();
			DBManager().TransactionCommit();

			DBManager().TransactionCommit();
			
			// Clears the ATUALIZID binding before the command is reused for a statement that has
			// no parameters.
			cmd.Parameters.clear();
			
			// The two-argument SQLite max keeps the larger value. Example: PROXNUMPED 120 and
			// PROXNUMPEDFORCA 150 gives 150; 120 and 100 keeps 120. With no user row or a NULL
			// value, IFNULL keeps the current value.
			sqlUpdates = "update mxsconfigmobile set PROXNUMPED = max (PROXNUMPED, IFNULL((select mxsusuari.PROXNUMPEDFORCA from mxsusuari limit 1), PROXNUMPED))" ;
			cmd.setCommandText(sqlUpdates);
			cmd.ExecuteNonQuery();
			
			DBManager().TransactionCommit();

			dmPatchDB.Dispose();
		}
		return tabelaAtualizada;
	}

	// atualizarTabelas(): inicio
	public final boolean atualizarTabelas() {
		// Lists the patch tables and returns false without attaching anything when there are none.
		// Otherwise it attaches the patch as banco_novo and refreshes each table. An exception
		// stops the remaining tables and is logged, and the finally block always detaches.
		boolean resultado = false;
		String[] tabelasAtualizadas = new String[0];
		tabelasAtualizadas = obterNovasTabelasAtualizadasDoPatch();

		if (tabelasAtualizadas.length <= 0) {
			return resultado;
		}

		vincularNovoBanco(GetPatchDBFilePath());

		try {
			for (String nomeTabela : tabelasAtualizadas) {
				boolean tabApagada = atualizarTabelaComNovoBanco(nomeTabela);
				// Once a table has been recreated the result stays true, while the loop still
				// refreshes the remaining tables.
				if (resultado == false) {
					resultado = tabApagada;
				}
			}
		} catch (Exception e) {
			Log.e("atualizarTabelas", "Erro ao atualizar tabela com novo banco: " + e.toString());
		} finally {
			desvincularNovoBanco();
		}

		return resultado;
	}

	public final String[] obterNovasTabelasAtualizadasDoPatch() {
		// Selects user tables from the patch's sqlite_master, leaving out PATCH_DATA, which holds
		// the replay statements, and Android's metadata table.
		String sqlStringBuilder = new StringBuilder()
				.append("SELECT tbl_name \n")
				.append("FROM sqlite_master \n")
				.append("WHERE UPPER(type) = 'TABLE' \n")
				.append("AND UPPER(tbl_name) <> 'PATCH_DATA' \n")
				.append("AND UPPER(tbl_name) <> 'ANDROID_METADATA'; \n")
				.toString();

		DataReader dr = DBManagerPatch().getDbReader(sqlStringBuilder);
		// The array is sized from the reader's count before reading, so each returned row fills
		// one slot.
		String[] arrayTabelas = new String[dr.getCount()];
		int i = 0;
		while (dr.Read()) {
			arrayTabelas[i] = dr.getString(0);
			i = i + 1;
		}
		dr.close();
		return arrayTabelas;
	}

	/**
	 * The path is quoted into ATTACH, and the alias banco_novo is what the copy statements
	 * reference; desvincularNovoBanco must run after.
	 */
	public final void vincularNovoBanco(String bancoNovo) {
		String sqlAnexarNovoBanco = "ATTACH DATABASE '" + bancoNovo
				+ "' AS banco_novo;";

		execSQL(sqlAnexarNovoBanco);
	}

	/**
	 * Tries three stages in turn. Stage one clears the local rows and copies every column. If it
	 * throws SQLException, stage two clears again and inserts by the patch table's column names.
	 * If that also fails, stage three drops and recreates the table from the patch. The method
	 * returns true only for stage three.
	 */
	public final boolean atualizarTabelaComNovoBanco(String nomeTabela) {
		try {
			// Names are compared exactly as sqlite_master returned them. MXSCOMPROMISSOS keeps
			// rows where gerado_avulso is set, and MXSVISITAS is never cleared, so patch rows are
			// added to its existing ones.
			if(nomeTabela.equals("MXSCOMPROMISSOS")){
				String insertDelete = "DELETE FROM " + nomeTabela.toUpperCase()+ " where gerado_avulso is null";

				execSQL(insertDelete);
			} else if(!nomeTabela.equals("MXSVISITAS")) {
				String insertDelete = "DELETE FROM " + nomeTabela.toUpperCase();

				execSQL(insertDelete);
			}

			String insertSql = "INSERT INTO "
					+ nomeTabela.toUpperCase()
					+ " SELECT * "
					+ "FROM banco_novo."
					+ nomeTabela.toUpperCase();

			execSQL(insertSql);

			return false;
		} catch (SQLException e) {

			// Deletes again because a failed first stage may already have run its DELETE.
			try {

				if(nomeTabela.equals("MXSCOMPROMISSOS")){
					String insertDelete = "DELETE FROM " + nomeTabela.toUpperCase()+ " where gerado_avulso is null";

					execSQL(insertDelete);
				} else if(!nomeTabela.equals("MXSVISITAS")) {
					String insertDelete = "DELETE FROM " + nomeTabela.toUpperCase();

					execSQL(insertDelete);
				}

				String sqlInsertPersonalizado = getQueryDeInsercaoPersonalizada(nomeTabela);
				execSQL(sqlInsertPersonalizado);
				return false;
			} catch (SQLException e1) {

				// CREATE TABLE AS SELECT takes its columns from the select result, without the
				// local table's constraints or indexes.
				String dropSql = "DROP TABLE IF EXISTS " + nomeTabela.toUpperCase();

				String createSql = "CREATE TABLE "
						+ nomeTabela.toUpperCase()
						+ " AS SELECT * "
						+ "FROM banco_novo."
						+ nomeTabela.toUpperCase();

				execSQL(dropSql);
				execSQL(createSql);
				return true;
			}
		}

	}

	/**
	 * Monta a inserção customizada apenas dos dados das colunas que existem na nova tabela. Os nomes das colunas
	 * são lidos do banco novo e, através do INSERT_SELECT, é feito o INSERT dos dados a partir do nome das
	 * colunas da tabela.
	 * 
	 * @param nomeTabela Nome da tabela a ser atualizada
	 * @return Um SQL para ser executado no banco de dados
	 */
	public final String getQueryDeInsercaoPersonalizada(String nomeTabela) {
		// Example: patch columns [CODCLI, NOME] give INSERT INTO T (CODCLI, NOME) SELECT CODCLI,
		// NOME FROM banco_novo.T. Every patch column must exist locally, or the insert throws and
		// stage three runs.
		String colunasNovaTabela = colunasNovaTabelaParaString(getColunasNovaTabelaPersonalizadaArray(nomeTabela));

		String colunasNovaTabelaSql = "INSERT INTO " + nomeTabela.toUpperCase() + " (" + colunasNovaTabela + ") \n";

		colunasNovaTabelaSql += " SELECT " + colunasNovaTabela + " FROM banco_novo." + nomeTabela.toUpperCase() + ";";

		return colunasNovaTabelaSql;
	}

	/**
	 * Called from the finally block in atualizarTabelas, so the alias is released even after an
	 * error.
	 */
	public final void desvincularNovoBanco() {

		execSQL("DETACH banco_novo;");
	}

	/**
	 * Runs the statement on the main database with no catch, so SQLException reaches
	 * atualizarTabelaComNovoBanco and picks its next stage.
	 */
	public void execSQL(String sqlInsertPersonalizado) {
		DataCommand cmd = DBManager().GetCommand();
		cmd.setCommandText(sqlInsertPersonalizado);
		cmd.ExecuteNonQuery();
	}

	/**
	 *  Método que faz a consulta PRAGMA do banco novo e retorna o nome das colunas da tabela passada como Parâmetro
	 *
	 * @param nomeTabela Nome da tabela em que deseja obter o nome das colunas
	 * @return List<String> Uma lista dos nomes das colunas que estão presentes na tabela passada como Parâmetro
	 */
	public final List<String> getColunasNovaTabelaPersonalizadaArray(String nomeTabela) {
		// Runs on the patch connection, so the column names describe the new table, not the local
		// one.
		String sql = "PRAGMA table_info('" + nomeTabela.toUpperCase() + "');";
		DataReader dr = DBManagerPatch().getDbReader(sql);

		List<String> colunas = new ArrayList<String>();
		while (dr.Read()) {
			colunas.add(dr.getString("name"));
		}
		dr.close();
		return colunas;
	}

	// Converte a lista de colunas em texto separado por vírgulas
	public final String colunasNovaTabelaParaString(List<String> colunas) {
		// Relies on List.toString producing "[a, b]": the brackets are stripped, leaving "a, b".
		// An empty list gives an empty string.
		return colunas.toString().replace("[", "").replace("]", "");
	}

	// atualizarTabelas(): fim

	@SuppressWarnings("resource")
	public void ProcessarAtualizacoesTask(DeviceConfig config,
			AsyncTaskProcessarAtualizacaoBanco asyncTaskProcessarAtualizacaoBanco) {

        // Variant that reports progress to an async task instead of listeners and returns nothing.
        // It sets ATUALIZID to the patch's maximum id rather than comparing it with the stored
        // one, and it also stores SERVERATUALIZID.
        String sqlUpdates;

        File fisDbPatch = new File(GetPatchDBFilePath());

        if (fisDbPatch.exists()) {

            atualizarTabelas();

            int totalRecords = DBManagerPatch().GetScalarInteger("SELECT COUNT(*) FROM PATCH_DATA");

            DBManager().TransactionBegin();
            DataCommand cmd = DBManager().GetCommand(true);

            int recordsProcessed = 0;

            // Processa os registros em lotes
            final int BATCH_SIZE = 1000;

            // Pages through PATCH_DATA with LIMIT and OFFSET in ATUALIZID order. Example: 2500
            // rows read as offsets 0, 1000 and 2000, with 500 rows on the last page.
            for (int offset = 0; offset < totalRecords; offset += BATCH_SIZE) {
                DataReader dr = DBManagerPatch().getDbReader(
                        "SELECT UPDATEDATA, ATUALIZID, CODOPERACAO, TABLENAME " +
                                "FROM PATCH_DATA " +
                                "ORDER BY ATUALIZID " +
                                "LIMIT " + BATCH_SIZE + " OFFSET " + offset);

                while (dr.Read()) {

                    try {
                        sqlUpdates = dr.getString(0);
                        cmd.setCommandText(sqlUpdates);
                        cmd.ExecuteNonQuery();
                    } catch (Exception ex) {
                        // The log uses the listener counters, which this method does not update.
                        Log.e("ERRO APLICANDO", ">>  Sequencia: " + vNumRecordsProcessed + " / " + vNumRecordsTotal);
                    }

                    recordsProcessed++;

                    int progress = 0;
                    if (totalRecords == 0) {
                        progress = 0;
                    } else {
                        // Example: 1250 of 2500 gives 50.
                        progress = (int) (((double) recordsProcessed / (double) totalRecords) * 100);
                    }

                    // Reports only on even counts. With 2501 rows the last report is at 2500,
                    // which gives 99.
                    if (asyncTaskProcessarAtualizacaoBanco != null && (recordsProcessed % 2 == 0)) {
                        asyncTaskProcessarAtualizacaoBanco.updateProgress(progress, recordsProcessed, totalRecords);
                    }
                }

                dr.close();
            }

            // IFNULL turns an empty PATCH_DATA into 0, and in that case ATUALIZID is left
            // unchanged.
            long maxAtualizId = DBManagerPatch().GetScalarLong("SELECT IFNULL(MAX(ATUALIZID), 0) FROM PATCH_DATA");

            if (maxAtualizId != 0) {
                String sqlLastID = "UPDATE MXSCONFIGMOBILE SET ATUALIZID = :ATUALIZID";
                cmd.setCommandText(sqlLastID);
                cmd.Parameters.add("ATUALIZID", DataType.NUMBER, maxAtualizId);
                cmd.ExecuteNonQuery();
                DBManager().TransactionCommit();
            }

            // Stored separately so obterUltimoIdServer can read it; 0 leaves the column untouched.
            long serverAtualizId = config.getLicenca().getLastAtualizIDServer();
            if (serverAtualizId != 0) {
                cmd.Parameters.clear();

                String sqlLastIDServer = "UPDATE MXSCONFIGMOBILE SET SERVERATUALIZID = :ATUALIZID";
                cmd.setCommandText(sqlLastIDServer);
                cmd.Parameters.add("ATUALIZID", DataType.NUMBER, serverAtualizId);
                cmd.ExecuteNonQuery();
                DBManager().TransactionCommit();
            }

            cmd.Parameters.clear();

            sqlUpdates = "update mxsconfigmobile set PROXNUMPED = max (PROXNUMPED, IFNULL((select mxsusuari.PROXNUMPEDFORCA from mxsusuari limit 1), PROXNUMPED))" ;
            cmd.setCommandText(sqlUpdates);
            cmd.ExecuteNonQuery();

            DBManager().TransactionCommit();

            DBManagerPatch().Dispose();
        }
    }

	/**
	 * Stamps local time; isSameDateLastSync and obterDataUltimaSincronizacao read this value.
	 */
	public void setarUltimoSincronismo() {
		DataCommand cmd = DBManager().GetCommand();

		cmd.Parameters.clear();
		cmd.setCommandText("update mxsconfigmobile set dtultconexao = Datetime('Now', 'localtime')");
		cmd.ExecuteNonQuery();

	}

	/**
	 * Any failure in the schema statement is logged as a warning and swallowed, so the caller
	 * continues.
	 */
	public void processarComandoEsquema(String sqlUpdates) {

		DataCommand cmd = DBManager().GetCommandFromCache();
		cmd.setCommandText(sqlUpdates);

		try {
			cmd.ExecuteNonQuery();
		} catch (Exception ex) {
			Log.w("PESALES", ex.getMessage());
		}

	}

	public synchronized void removeProgressUpdatePercentListener(
			ProgressUpdatePercentListener listener) {
		this.oProgressUpdatePercentEventList.remove(listener);
	}

	/**
	 * This and the next helpers each create a data object, make one call and dispose the object
	 * before returning.
	 */
	public List<Recado> carregarDadosRecadosPendentes() {
		Recados recados = new Recados();
		List<Recado> list = recados.ListarRecados(true);
		recados.Dispose();

		return list;
	}

	public List<Mensagem> carregarDadosMensagensLidas() {
		Mensagens mensagens = new Mensagens();
		List<Mensagem> list = mensagens.ListarMensagensLidasObjetos();
		mensagens.Dispose();

		return list;
	}
	
	public List<ColetaEstoque> carregarEstoqueIdeal(){
		Pedidos bll = new Pedidos();
		List<ColetaEstoque> list = bll.carregarEstoqueIdeal();
		bll.Dispose();
		
		return list;
	}

	public void processarCriticasRecados(List<Recado> recadosList) {
		Recados bll = new Recados();

		bll.ProcessarCriticasRecados(recadosList);

		bll.Dispose();
	}

	public void alterarStatusMensagensEnviadas() {
		Mensagens mensagens = new Mensagens();

		mensagens.AlterarStatusMensagensEnviadas();

		mensagens.Dispose();
	}

	/**
	 * "1" is the status value these status helpers write for sent items.
	 */
	public void alterarStatusVisitasEnviadas() {
		RoteiroVisitas roteiroVisitas = new RoteiroVisitas();

		roteiroVisitas.AlterarStatusVisitas("1");

		roteiroVisitas.Dispose();
	}

	public List<Visita> carregarDadosVisitasPententes() {
		RoteiroVisitas roteiroVisitas = new RoteiroVisitas();

		List<Visita> list = roteiroVisitas.ListarVisitasPendentes();

		roteiroVisitas.Dispose();

		return list;
	}

	/**
	 * Codes of customer registrations whose status is 0.
	 */
	public Queue<Long> carregarFilaCadastrosAEnviar() {

		String sql;

		Queue<Long> fila = new LinkedList<Long>();

		sql = "SELECT mxscadclientes.codigo FROM mxscadclientes WHERE mxscadclientes.status = 0";

		DataReader dr = DBManager().getDbReader(sql);

		while (dr.Read()) {
			fila.add(dr.getLong(0));
		}

		dr.close();

		return fila;

	}

	public byte[] carregarProximoCadastroEnvio(Long codigo) {

		DataCommand cmd = DBManager().GetCommand();

		String sql = "SELECT mxscadclientes.DADOSCLIENTE FROM mxscadclientes "
				+ "WHERE mxscadclientes.codigo = :codigo";

		cmd.setCommandText(sql);
		cmd.Parameters.add("codigo", DataType.NUMBER, codigo);

		return cmd.ExecuteScalarByteArray();

	}

	/**
	 * Both updates run in one transaction. The first sets status, critique and a placeholder "X"
	 * in dadoscliente; the second writes the real blob. Any failure rolls back and is rethrown
	 * wrapped in RuntimeException.
	 */
	public void atualizarStatusCadCliente(Cliente cadcliente, byte[] dadosCliente) {

		try {

			DBManager().TransactionBegin();

			DataCommand cmd = DBManager().GetCommand();
			cmd.setCommandText("UPDATE mxscadclientes SET "
					+ "STATUS = :STATUS, CRITICA = :CRITICA, dadoscliente = :dadoscliente "
					+ "WHERE mxscadclientes.codigo = :codigo");

			cmd.Parameters.add("codigo", DataType.NUMBER,
					cadcliente.getCodigoFV());
			cmd.Parameters.add("status", DataType.NUMBER,
					cadcliente.getRetornoImportacao());
			cmd.Parameters.add("CRITICA", DataType.STRING,
					cadcliente.getCriticaImportacao());
			cmd.Parameters.add(":dadoscliente", DataType.STRING, "X");

			cmd.ExecuteNonQuery();

			// The update goes through the raw connection with positional arguments, so the byte
			// array is bound as a BLOB.
			DBManager()
					.GetConnection()
					.execSQL(
							"UPDATE mxscadclientes SET dadoscliente = ? WHERE CODIGO = ?",
							new Object[] { dadosCliente,
									cadcliente.getCodigoFV() });

			DBManager().TransactionCommit();

		} catch (Exception ex) {
			DBManager().TransactionRollback();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Budget numbers whose status is 0.
	 */
	public Queue<Long> carregarFilaOrcamentosAEnviar() {

		String sql;

		Queue<Long> fila = new LinkedList<Long>();

		sql = "SELECT mxsorcamento.NUMORCA FROM mxsorcamento WHERE mxsorcamento.status = 0";

		DataReader dr = DBManager().getDbReader(sql);

		while (dr.Read()) {
			fila.add(dr.getLong(0));
		}

		dr.close();

		return fila;

	}

	public byte[] carregarProximoOrcamentoEnvio(Long numorca) {

		DataCommand cmd = DBManager().GetCommand();

		String sql = "SELECT mxsorcamento.DADOSORCAMENTO FROM mxsorcamento "
				+ "WHERE mxsorcamento.NUMORCA = :NUMORCA";

		cmd.setCommandText(sql);
		cmd.Parameters.add("NUMORCA", DataType.NUMBER, numorca);

		return cmd.ExecuteScalarByteArray();

	}

	public List<EmailQueue> carregarEmailQueue() {
		EmailsQueue emailQueue = new EmailsQueue();

		List<EmailQueue> list = emailQueue.ListarEmailsPendentes();

		emailQueue.Dispose();

		return list;
	}

	public void alterarStatusEmailQueue() {
		EmailsQueue emailQueue = new EmailsQueue();

		emailQueue.AlterarStatusEmails("1");

		emailQueue.Dispose();
	}

	/**
	 * The CASE yields 'N' for a NULL dtultconexao, so a null result comes only from the scalar
	 * itself; that case and a same-day match both return true.
	 */
	public boolean isSameDateLastSync() {

		DataCommand cmd = DBManager().GetCommand();

		cmd.setCommandText("SELECT (CASE WHEN datetime (dtultconexao, 'start of day') = "
				+ "				                datetime ('now', 'localtime', 'start of day') THEN 'S' "
				+ "					ELSE 'N' END) "
				+ "  FROM mxsconfigmobile");

		String sameDate = cmd.ExecuteScalarString();

		if (sameDate == null || sameDate.equals("S"))
			return true;

		return false;
	}

	/**
	 * strftime gives 14 digits, which are parsed with the matching pattern. Any failure, including
	 * a null string, returns null.
	 */
	public Date obterDataUltimaSincronizacao() {
		DataCommand cmd = DBManager().GetCommand();

		cmd.setCommandText("SELECT strftime('%Y%m%d%H%M%S', dtultconexao) FROM mxsconfigmobile");

		String dataUltimaSincronizacao = cmd.ExecuteScalarString();

		Date dataSlecionada;
		try {
			SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMddHHmmss");
			dataSlecionada = pattern.parse(dataUltimaSincronizacao);

			if (dataSlecionada != null)
				return dataSlecionada;
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Same parsing as the last-sync date, applied to the unlock expiry column.
	 */
	public Date obterDataUltimaAutorizacao() {
		DataCommand cmd = DBManager().GetCommand();

		cmd.setCommandText("SELECT strftime('%Y%m%d%H%M%S', dtvenctodesbloqueio) FROM mxsconfigmobile");

		String dataVenctoDesbloqueio = cmd.ExecuteScalarString();

		Date dataSlecionada;
		try {
			SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMddHHmmss");
			dataSlecionada = pattern.parse(dataVenctoDesbloqueio);

			if (dataSlecionada != null)
				return dataSlecionada;
		} catch (Exception ex) {

		}

		return null;
	}

	/**
	 * Quote numbers whose status is 0; AlterarStatusCotacao later sets 1.
	 */
	public Queue<Long> CarregarFilaCotacoesAEnviar() {
		String sql;

		Queue<Long> fila = new LinkedList<Long>();
		sql = "SELECT numped FROM mxscotacao WHERE status = 0";

		DataReader dr = DBManager().getDbReader(sql);

		while (dr.Read()) {
			fila.add(dr.getLong(0));
		}

		dr.close();

		return fila;
	}

	public byte[] CarregarProximoCotacaoEnvio(long numped) {
		DataCommand cmd = DBManager().GetCommand();

		String sql = "SELECT DADOSCOTACAO FROM mxscotacao " + "WHERE NUMPED = :NUMPED";

		cmd.setCommandText(sql);
		cmd.Parameters.add("NUMPED", DataType.NUMBER, numped);

		return cmd.ExecuteScalarByteArray();
	}

	public void AlterarStatusCotacao(long numped) {
		DataCommand cmd = DBManager().GetCommand();

		cmd.setCommandText("UPDATE mxscotacao SET status = 1 WHERE NUMPED = :NUMPED");

		cmd.Parameters.add("NUMPED", DataType.NUMBER, numped);
		cmd.ExecuteNonQuery();
	}

	/**
	 * Sets status 1, which removes the survey from CarregarFilaPesquisasAEnviar.
	 */
	public void AlterarStatusDaPesquisa(long codpesquisa) {
		DataCommand cmd = DBManager().GetCommand();

		cmd.setCommandText("UPDATE MXSPESQUISA SET status = 1 WHERE codpesquisa = :CODPESQUISA");

		cmd.Parameters.add("CODPESQUISA", DataType.NUMBER, codpesquisa);
		cmd.ExecuteNonQuery();
	}

	/**
	 * Serializes the loaded survey to JSON and gzips it. Any exception, including a null code,
	 * returns null. Codes are narrowed to int, and the finally block disposes the data object.
	 */
	public byte[] CarregarProximaPesquisaEnvio(Long codpesquisa) {
		PesquisaBLL pesquisasBLL = new PesquisaBLL();

		try {
			return JSONSerializationManager.SerializeAndGZipObject (pesquisasBLL.carregarPesquisa(codpesquisa.intValue()), null);
		} catch (Exception ex) {
			return null;
		}
		finally {
			pesquisasBLL.Dispose();
		}
	}

	/**
	 * Survey codes whose status is 0, each loaded later by CarregarProximaPesquisaEnvio.
	 */
	public Queue<Long> CarregarFilaPesquisasAEnviar() {
		String sql;

		Queue<Long> fila = new LinkedList<Long>();
		sql = "SELECT codpesquisa FROM MXSPESQUISA WHERE status = 0";

		DataReader dr = DBManager().getDbReader(sql);

		while (dr.Read()) {
			fila.add(dr.getLong(0));
		}

		dr.close();

		return fila;
	}
}
