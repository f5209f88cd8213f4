/*
 * Rebuilds the local SQLite schema in the background from a JSON list of table definitions. For
 * each table it creates it if missing, then applies updates and indexes. When no product photo
 * rows exist, it restores photo modification dates from an exported JSON file. It then purges old
 * sent tracking records. Progress text flows through publishProgress to onProgressUpdate, which
 * passes it to the optional ISqliteUpdate listener, and onPostExecute calls its finalizar. The
 * restructure flag starts at "N" and becomes "S" when any schema step fails or the definition list
 * is empty.
 */
package selratia.android.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import norvavan.android.Util.Log;

import org.joda.time.DateTime;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.DAL.DALTabela;
import selratia.android.Entity.ExportacaoDataAtualizacaoFotos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.sqlite.Tabela;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.interfaces.ISqliteUpdate;
import selratia.android.sql.SQLSqlite;

public class AsyncTaskSqliteUpdate extends AsyncTask<Void, String, Void> {
	public DALTabela tabelaDAL = new DALTabela();
	public ISqliteUpdate context;

	public AsyncTaskSqliteUpdate() {
	}

	public AsyncTaskSqliteUpdate(ISqliteUpdate context) {
		this.context = context;
	}

	@Override
	public Void doInBackground(Void... arg0) {
		// Clears the flag first, so only a failure or an empty list later in this run can set it
		// back to "S".
		App.confirmaReestruturacaoBaseDados("N");
		publishProgress("Iniciando a Reestruturacao");

		List<Tabela> tabelas = this.obterTabelas();

		publishProgress("Validando tabelas.");

		// Creation is skipped for tables that already exist, but the update and index steps run on
		// every table, new or existing.
		for (Tabela tabela : tabelas) {
			if (!this.existeTabela(tabela))
				this.criarTabela(tabela);

			this.atualizarTabela(tabela);
			this.criarIndexTabela(tabela);
		}

		Produtos produtoBll = new Produtos();

		// Restoring photo dates only happens while the photo count is zero.
		if (produtoBll.getQuantidadeFotosProduto() == 0){

			publishProgress("Verificando fotos j\u00e1 existentes no armazenamento");

			try {

				File arquivo = new File(FotosProdutoManager.obterNomeArquivoExportacao());

				if (arquivo.exists()) {

					// The file is read line by line and rejoined with the platform line separator
					// into one JSON string, and try-with-resources closes the reader.
					try (BufferedReader br = new BufferedReader(new FileReader(arquivo))) {
						String line;
						StringBuilder sb = new StringBuilder();
						String ls = System.getProperty("line.separator");

						while ((line = br.readLine()) != null) {
							sb.append(line);
							sb.append(ls);
						}

						Gson gson = new Gson();
						ExportacaoDataAtualizacaoFotos dataAtualizacao = gson.fromJson(sb.toString(), ExportacaoDataAtualizacaoFotos.class);

						String codigoClientePortalPedinte = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "");

						// Dates are imported only when the export's client code equals the
						// configured CODIGOCLIENTE. Any exception in this block is caught above,
						// so the tracking cleanup still runs.
						if (dataAtualizacao != null && dataAtualizacao.getCodigoCliente().equals(codigoClientePortalPedinte)) {

							produtoBll.importarDatasFotoProduto(dataAtualizacao);

							int contador = 1;
							int total = dataAtualizacao.getProdutos().size();
							// The counter starts at 1, so with 3 entries progress reads 1 de 3, 2
							// de 3, 3 de 3.
							for (Map.Entry<Long, Date> data : dataAtualizacao.getProdutos().entrySet()) {
								produtoBll.insertLastModified(data.getKey(), data.getValue());
								publishProgress(String.format("Verificando fotos j\u00e1 existentes no armazenamento: %d de %d...", contador, total));
								contador++;
							}

							FotosProdutoManager.atualizarDataReferenciaAtualizacao(dataAtualizacao.getUltimaAtualizacao());
						}

					}
				}
			} catch (Exception e) {

			}

		}

		publishProgress("Realizando limpeza dos dados de localiza\u00e7\u00e3o");
		try {

			RastreamentoDaoSqlite dao = new RastreamentoDaoSqlite();

			// Deletes the current user's sent tracking records that are older than six days before
			// now.
			dao.limparRastreamentosAntigosEnviados(String.valueOf(App.getUsuario().getRcaId()), new DateTime().minusDays(6));

		} catch (PersistenciaExcecao persistenciaExcecao) {
			persistenciaExcecao.printStackTrace();
		}

		if (tabelas.size() == 0)
			App.confirmaReestruturacaoBaseDados("S");

		publishProgress("Reestruturacao finalizada. ");

		return null;
	}

	@Override
	public void onProgressUpdate(String... message) {
		// Only the first published message is forwarded to the listener.
		if (this.context != null)
			this.context.showCurentTask(message[0]);
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (this.context != null)
			this.context.finalizar();
	}

	/**
	 * A failure here, as in the update and index steps, is logged and sets the flag to "S" without
	 * stopping the loop over the remaining tables.
	 */
	public final void criarTabela(Tabela tabela) {
		try {
			tabelaDAL.criarTabela(tabela);
		} catch (Exception e) {
			App.confirmaReestruturacaoBaseDados("S");
			Log.e(AsyncTaskSqliteUpdate.class.getName(), e.getMessage());
		}

	}

	public final boolean existeTabela(Tabela tabela) {
		return tabelaDAL.existeTabela(tabela);
	}

	public final void atualizarTabela(Tabela tabela) {
		try {
			tabelaDAL.atualizarTabela(tabela);
		} catch (Exception e) {
			App.confirmaReestruturacaoBaseDados("S");
			Log.e(AsyncTaskSqliteUpdate.class.getName(), e.getMessage());
		}
	}

	public final void criarIndexTabela(Tabela tabela) {
		try {
			tabelaDAL.criarIndexTabela(tabela);
		} catch (Exception e) {
			App.confirmaReestruturacaoBaseDados("S");
			Log.e(AsyncTaskSqliteUpdate.class.getName(), e.getMessage());
		}
	}

	/**
	 * If Basejson throws, json stays null and the flag is set to "S". The TypeToken keeps the
	 * ArrayList<Tabela> element type, so Gson builds Tabela objects.
	 */
	public final List<Tabela> obterTabelas() {
		String json = null;
		try {
			json = SQLSqlite.Basejson();
		} catch (Exception e) {
			App.confirmaReestruturacaoBaseDados("S");
			Log.e("SqliteUpdate", "Erro ao obter json das tabelas");
		}

		Type collectionType = new TypeToken<ArrayList<Tabela>>() {}.getType();
		Gson gson = new Gson();

		return gson.fromJson(json, collectionType);
	}
}
