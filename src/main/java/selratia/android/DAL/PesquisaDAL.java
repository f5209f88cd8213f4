/*
 * Loads and saves a Pesquisa with its three child lists: gondola mix, checkout mix and competitor
 * products. All of the SQL text comes from SQLPesquisas. carregarPesquisa reads the header row,
 * then runs one query per child list with the same code. salvarPesquisa works inside a single
 * transaction. It inserts or updates the header, taking the code the database assigned after an
 * insert. It then inserts or updates each child, checking whether a row for the pesquisa code and
 * EAN already exists.
 */
package selratia.android.DAL;

import java.util.ArrayList;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.pesquisa.MixPrioritarioNaGondola;
import selratia.android.Entity.pesquisa.MixPrioritarioNoCheckOut;
import selratia.android.Entity.pesquisa.Pesquisa;
import selratia.android.Entity.pesquisa.ProdutoConcorrencia;
import selratia.android.sql.SQLPesquisas;

public class PesquisaDAL extends DataAccessLayerBase
{
	/**
	 * Returns null when no header row matches. Only the first header row is used. When a header is
	 * found, all three lists are non-null and are empty if no children exist.
	 */
	public Pesquisa carregarPesquisa(int codigoPesquisa)
	{
		Pesquisa pesquisa = null;

		DataCommand dataCommand = DBManager().GetCommand();
		dataCommand.setCommandText(SQLPesquisas.CarregarPesquisa());
		DataParameterCollection parametros = dataCommand.Parameters;
		// The same code is bound separately to the header query and to each of the three child
		// queries.
		parametros.add("CODPESQUISA", DataParameter.DataType.NUMBER, codigoPesquisa);

		DataReader dataReader = DBManager().getDbReader(dataCommand);

		if (dataReader.Read())
		{
			pesquisa = new Pesquisa();

			pesquisa.setCodigoPesquisa(dataReader.getInt("codpesquisa"));
			pesquisa.setCodigoDoVendedor(dataReader.getIntOrNull("codusuario"));
			pesquisa.setCodigoDoCliente(dataReader.getIntOrNull("codcli"));
			pesquisa.setQuantidadeExpositores(dataReader.getIntOrNull("quantidadeexpositores"));
			pesquisa.setCodigoDaRota(dataReader.getStringOrNull("codrota"));
			// Both persistence setters take the stored string form. salvarPesquisa writes that
			// form back through the matching is...Persistencia getters, bound as STRING.
			pesquisa.setVendaNaVisitaPersistencia(dataReader.getStringOrNull("vendanavisita"));
			pesquisa.setVisitaPlanejadaPelaRotaPersistencia(dataReader.getString("visitaplanejadapelarota"));
			pesquisa.setData(dataReader.getDate("data"));

			// The lists are created before the child queries run, so a pesquisa with no children
			// still gets empty lists rather than null.
			pesquisa.setMixNasGondolas(new ArrayList<MixPrioritarioNaGondola>());
			pesquisa.setMixNosCheckOuts(new ArrayList<MixPrioritarioNoCheckOut>());
			pesquisa.setProdutosDaConcorrencia(new ArrayList<ProdutoConcorrencia>());

			// The child queries run while the header reader is still open. That reader is closed
			// only after all three children have been loaded.
			DataCommand dataCommandMixPrioritarioNaGondola = DBManager().GetCommand();
			dataCommandMixPrioritarioNaGondola.setCommandText(SQLPesquisas.CarregarMixPrioritarioNaGondola());
			dataCommandMixPrioritarioNaGondola.Parameters.add("CODPESQUISA", DataParameter.DataType.NUMBER, codigoPesquisa);

			DataReader mixPrioritarioNaGondolaDataReader = DBManager().getDbReader(dataCommandMixPrioritarioNaGondola);

			while (mixPrioritarioNaGondolaDataReader.Read())
			{
				MixPrioritarioNaGondola mixPrioritarioNaGondola = new MixPrioritarioNaGondola();

				mixPrioritarioNaGondola.setQuantidadeEmExibicao(mixPrioritarioNaGondolaDataReader.getInt("quantidadeemexibicao"));
				mixPrioritarioNaGondola.setPreco(mixPrioritarioNaGondolaDataReader.getDouble("preco"));
				mixPrioritarioNaGondola.setCodigoEAN(mixPrioritarioNaGondolaDataReader.getString("codean"));
				mixPrioritarioNaGondola.setCodigoFaixaDePreco(mixPrioritarioNaGondolaDataReader.getInt("codfaixapreco"));
				mixPrioritarioNaGondola.setTipoMaterial(mixPrioritarioNaGondolaDataReader.getInt("codtipomaterial"));

				pesquisa.getMixNasGondolas().add(mixPrioritarioNaGondola);
			}

			// Each child reader is closed before the next child query is opened.
			mixPrioritarioNaGondolaDataReader.close();

			DataCommand dataCommandMixPrioritarioNoCheckout = DBManager().GetCommand();
			dataCommandMixPrioritarioNoCheckout.setCommandText(SQLPesquisas.CarregarMixPrioritarioNoCheckout());
			dataCommandMixPrioritarioNoCheckout.Parameters.add("CODPESQUISA", DataParameter.DataType.NUMBER, codigoPesquisa);

			DataReader mixPrioritarioNoCheckoutDataReader = DBManager().getDbReader(dataCommandMixPrioritarioNoCheckout);

			while (mixPrioritarioNoCheckoutDataReader.Read())
			{
				MixPrioritarioNoCheckOut mixPrioritarioNoCheckOut = new MixPrioritarioNoCheckOut();

				mixPrioritarioNoCheckOut.setQuantidadeEmExibicao(mixPrioritarioNoCheckoutDataReader.getInt("quantidadeemexibicao"));
				mixPrioritarioNoCheckOut.setPreco(mixPrioritarioNoCheckoutDataReader.getDouble("preco"));
				mixPrioritarioNoCheckOut.setCodigoEAN(mixPrioritarioNoCheckoutDataReader.getString("codean"));
				// The checkout number is read as a long, unlike the other numeric columns.
				mixPrioritarioNoCheckOut.setNumeroCheckOut(mixPrioritarioNoCheckoutDataReader.getLong("numerocheckout"));
				mixPrioritarioNoCheckOut.setCodigoFaixaDePreco(mixPrioritarioNoCheckoutDataReader.getInt("codfaixapreco"));
				mixPrioritarioNoCheckOut.setTipoMaterial(mixPrioritarioNoCheckoutDataReader.getInt("codtipomaterial"));

				pesquisa.getMixNosCheckOuts().add(mixPrioritarioNoCheckOut);
			}

			mixPrioritarioNoCheckoutDataReader.close();

			DataCommand dataCommandProdutoDaConcorrencia = DBManager().GetCommand();
			dataCommandProdutoDaConcorrencia.setCommandText(SQLPesquisas.CarregarProdutosConcorrencia());
			dataCommandProdutoDaConcorrencia.Parameters.add("CODPESQUISA", DataParameter.DataType.NUMBER, codigoPesquisa);

			DataReader produtoDaConcorrenciaDataReader = DBManager().getDbReader(dataCommandProdutoDaConcorrencia);

			while (produtoDaConcorrenciaDataReader.Read())
			{
				ProdutoConcorrencia produtoConcorrencia = new ProdutoConcorrencia();

				produtoConcorrencia.setCodigoEAN(produtoDaConcorrenciaDataReader.getString("codean"));
				produtoConcorrencia.setPreco(produtoDaConcorrenciaDataReader.getDouble("preco"));
				produtoConcorrencia.setQuantidadeEmExibicao(produtoDaConcorrenciaDataReader.getInt("quantidadeemexibicao"));
				produtoConcorrencia.setDescricao(produtoDaConcorrenciaDataReader.getStringOrNull("descricao"));
				produtoConcorrencia.setCodigoFaixaDePreco(produtoDaConcorrenciaDataReader.getInt("codfaixapreco"));

				pesquisa.getProdutosDaConcorrencia().add(produtoConcorrencia);
			}

			produtoDaConcorrenciaDataReader.close();
		}

		// Closed whether or not a header row was found.
		dataReader.close();

		return pesquisa;
	}

	/**
	 * Modifies the given object: on insert its codigoPesquisa is replaced by the code read back
	 * from the database. Children are only inserted or updated, never deleted. An entry removed
	 * from a list therefore keeps its stored row.
	 */
	public boolean salvarPesquisa(Pesquisa pesquisa)
	{
		try
		{
			// Everything below runs in one transaction, committed at its end. Any exception rolls it back and is
			// rethrown wrapped in RuntimeException, so false is never returned.
			DBManager().TransactionBegin();

			boolean existeRegistroNoBancoDeDados;

			DataCommand existePesquisa = DBManager().GetCommand();
			existePesquisa.setCommandText(SQLPesquisas.VerificarExistenciaPesquisa());
			existePesquisa.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.NUMBER, pesquisa.getCodigoPesquisa());
			// A count above zero for the current code selects the update path. Anything else is
			// treated as a new pesquisa.
			existeRegistroNoBancoDeDados = existePesquisa.ExecuteScalarInteger() > 0;

			DataCommand dataCommand = DBManager().GetCommand();
			if (!existeRegistroNoBancoDeDados)
			{
				dataCommand.setCommandText(SQLPesquisas.ObterCodigoUltimaPesquisaInserida());
				Integer ultimoCodigoPesquisaInserido = dataCommand.ExecuteScalarInteger();
				// A null result falls back to 1. For example, a null result gives a code of 2, and
				// a result of 41 gives 42. This value is not bound to the insert below and is
				// overwritten once the insert has run.
				ultimoCodigoPesquisaInserido = (ultimoCodigoPesquisaInserido == null ? 1 : ultimoCodigoPesquisaInserido);

				pesquisa.setCodigoPesquisa(ultimoCodigoPesquisaInserido + 1);

				// A fresh command carries only the parameters added below, not the lookup just
				// run.
				dataCommand = DBManager().GetCommand();
				dataCommand.setCommandText(SQLPesquisas.SalvarPesquisa());
			}
			else
			{
				dataCommand.setCommandText(SQLPesquisas.AtualizarPesquisa());
				// Only the update binds CODIGOPESQUISA, and it binds it with the STRING type. The
				// insert binds no code.
				dataCommand.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.STRING, pesquisa.getCodigoPesquisa());
			}

			dataCommand.Parameters.add("CODIGODAROTA", DataParameter.DataType.STRING, pesquisa.getCodigoDaRota());
			dataCommand.Parameters.add("CODIGODOVENDEDOR", DataParameter.DataType.NUMBER, pesquisa.getCodigoDoVendedor());
			dataCommand.Parameters.add("CODIGODOCLIENTE", DataParameter.DataType.NUMBER, pesquisa.getCodigoDoCliente());
			dataCommand.Parameters.add("VENDANAVISITA", DataParameter.DataType.STRING, pesquisa.isVendaNaVisitaPersistencia());
			dataCommand.Parameters.add("VISITAPLANEJADAPELAROTA", DataParameter.DataType.STRING, pesquisa.isVisitaPlanejadaPelaRotaPersistencia());
			dataCommand.Parameters.add("QUANTIDADEEXPOSITORES", DataParameter.DataType.NUMBER, pesquisa.getQuantidadeExpositores());
			dataCommand.Parameters.add("DATA", DataParameter.DataType.DATETIME, pesquisa.getData());
			// STATUS is written as 0 on both insert and update.
			dataCommand.Parameters.add("STATUS", DataParameter.DataType.NUMBER, 0);

			dataCommand.ExecuteNonQuery();

			if (!existeRegistroNoBancoDeDados)
			{
				// Reuses the insert command with new text. The code it reads is stored on the
				// object before the child loops, so every child row is keyed to the new header.
				dataCommand.setCommandText(SQLPesquisas.ObterCodigoUltimaPesquisaInserida());
				Integer ultimoCodigoInserido = dataCommand.ExecuteScalarInteger();

				pesquisa.setCodigoPesquisa(ultimoCodigoInserido);
			}

			// For each child, an existence check on pesquisa code and EAN decides between insert
			// and update. Two entries with the same EAN mean the second updates the row the first
			// inserted, so the last one wins.
			for (MixPrioritarioNaGondola mixNaGondola : pesquisa.getMixNasGondolas())
			{
				DataCommand command = DBManager().GetCommand();
				command.setCommandText(SQLPesquisas.VerificarExistenciaMixPrioritarioNaGondola());
				command.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.NUMBER, pesquisa.getCodigoPesquisa());
				command.Parameters.add("CODIGOEAN", DataParameter.DataType.STRING, mixNaGondola.getCodigoEAN());
				existeRegistroNoBancoDeDados = command.ExecuteScalarInteger() > 0;

				// A new command keeps the check's parameters out of the write statement.
				command = DBManager().GetCommand();

				if (!existeRegistroNoBancoDeDados)
				{
					command.setCommandText(SQLPesquisas.SalvarMixPrioritarioNaGondola());
				}
				else
				{
					command.setCommandText(SQLPesquisas.AtualizarMixPrioritarioNaGondola());
				}

				command.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.NUMBER, pesquisa.getCodigoPesquisa());
				command.Parameters.add("CODIGOEAN", DataParameter.DataType.STRING, mixNaGondola.getCodigoEAN());
				command.Parameters.add("QUANTIDADEEMEXIBICAO", DataParameter.DataType.NUMBER, mixNaGondola.getQuantidadeEmExibicao());
				command.Parameters.add("PRECO", DataParameter.DataType.NUMBER, mixNaGondola.getPreco());
				command.Parameters.add("CODFAIXAPRECO", DataParameter.DataType.NUMBER, mixNaGondola.getCodigoFaixaDePreco());
				command.Parameters.add("CODTIPOMATERIAL", DataParameter.DataType.NUMBER, mixNaGondola.getTipoMaterial());
				command.ExecuteNonQuery();
			}

			// The existence check binds only the code and the EAN, not NUMEROCHECKOUT. After the
			// first entry, entries that share an EAN but differ in checkout number take the update
			// path.
			for (MixPrioritarioNoCheckOut mixPrioritarioNoCheckout : pesquisa.getMixNosCheckOuts())
			{
				DataCommand command = DBManager().GetCommand();
				command.setCommandText(SQLPesquisas.VerificarExistenciaMixPrioritarioNoCheckout());
				command.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.NUMBER, pesquisa.getCodigoPesquisa());
				command.Parameters.add("CODIGOEAN", DataParameter.DataType.STRING, mixPrioritarioNoCheckout.getCodigoEAN());
				existeRegistroNoBancoDeDados = command.ExecuteScalarInteger() > 0;

				command = DBManager().GetCommand();
				if (!existeRegistroNoBancoDeDados)
				{
					command.setCommandText(SQLPesquisas.SalvarMixPrioritarioNoCheckout());
				}
				else
				{
					command.setCommandText(SQLPesquisas.AtualizarMixPrioritarioNoCheckout());
				}

				command.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.NUMBER, pesquisa.getCodigoPesquisa());
				command.Parameters.add("CODIGOEAN", DataParameter.DataType.STRING, mixPrioritarioNoCheckout.getCodigoEAN());
				command.Parameters.add("QUANTIDADEEMEXIBICAO", DataParameter.DataType.NUMBER, mixPrioritarioNoCheckout.getQuantidadeEmExibicao());
				command.Parameters.add("PRECO", DataParameter.DataType.NUMBER, mixPrioritarioNoCheckout.getPreco());
				command.Parameters.add("NUMEROCHECKOUT", DataParameter.DataType.NUMBER, mixPrioritarioNoCheckout.getNumeroCheckOut());
				command.Parameters.add("CODFAIXAPRECO", DataParameter.DataType.NUMBER, mixPrioritarioNoCheckout.getCodigoFaixaDePreco());
				command.Parameters.add("CODTIPOMATERIAL", DataParameter.DataType.NUMBER, mixPrioritarioNoCheckout.getTipoMaterial());
				command.ExecuteNonQuery();
			}

			// Competitor products follow the same check-then-write pattern, adding DESCRICAO and
			// leaving out CODTIPOMATERIAL.
			for (ProdutoConcorrencia produtoConcorrencia : pesquisa.getProdutosDaConcorrencia())
			{
				DataCommand command = DBManager().GetCommand();
				command.setCommandText(SQLPesquisas.VerificarExistenciaProdutoDaConcorrencia());
				command.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.NUMBER, pesquisa.getCodigoPesquisa());
				command.Parameters.add("CODIGOEAN", DataParameter.DataType.STRING, produtoConcorrencia.getCodigoEAN());
				existeRegistroNoBancoDeDados = command.ExecuteScalarInteger() > 0;

				command = DBManager().GetCommand();
				if (!existeRegistroNoBancoDeDados)
				{
					command.setCommandText(SQLPesquisas.SalvarProdutoConcorrencia());
				}
				else
				{
					command.setCommandText(SQLPesquisas.AtualizarProdutoConcorrencia());
				}

				command.Parameters.add("CODIGOPESQUISA", DataParameter.DataType.NUMBER, pesquisa.getCodigoPesquisa());
				command.Parameters.add("CODIGOEAN", DataParameter.DataType.STRING, produtoConcorrencia.getCodigoEAN());
				command.Parameters.add("QUANTIDADEEMEXIBICAO", DataParameter.DataType.NUMBER, produtoConcorrencia.getQuantidadeEmExibicao());
				command.Parameters.add("PRECO", DataParameter.DataType.NUMBER, produtoConcorrencia.getPreco());
				command.Parameters.add("DESCRICAO", DataParameter.DataType.STRING, produtoConcorrencia.getDescricao());
				command.Parameters.add("CODFAIXAPRECO", DataParameter.DataType.NUMBER, produtoConcorrencia.getCodigoFaixaDePreco());
				command.ExecuteNonQuery();
			}

			// The commit comes only after the header and all children are written, so any failure
			// before this point undoes the header as well.
			DBManager().TransactionCommit();
		}
		catch (Exception ex)
		{
			// The rollback undoes the database writes, but a code already assigned to the pesquisa
			// object by setCodigoPesquisa stays on it.
			DBManager().TransactionRollback();
			throw new RuntimeException(ex);
		}

		return true;
	}
}
