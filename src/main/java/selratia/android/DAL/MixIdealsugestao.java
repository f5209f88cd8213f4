/*
 * Reads, inserts and deletes rows of the mix ideal suggestion table through the DataManager
 * returned by DBManager(). buscar runs a joined query, binds its four filters as strings and turns
 * rows into MixIdealSugestao objects through carregar. inserir and delete each bind the three key
 * values as numbers and run a single statement.
 */
package selratia.android.DAL;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.MixIdealSugestao;

public class MixIdealsugestao extends DataAccessLayerBase
{
	/**
	 * Returns null when the query yields no row. The WHERE clause fixes mxsprodut.codprod and the
	 * join ties cat.codprod to it, so GROUP BY cat.codprod collapses the result to at most one
	 * row.
	 */
	public MixIdealSugestao buscar(String codativ, String numregiao, String codcli, String codprod)
	{
		MixIdealSugestao sug = null;
		DataCommand cmd = DBManager().GetCommand();

		String sql = "SELECT "
					+"  cat.*,"
					+"mxsprodut.descricao as descricao "
					+" FROM mxsmixidealsugestao cat "
					+"    INNER JOIN mxsprodut ON mxsprodut.codprod = cat.codprod "
					+"    INNER JOIN mxsmixideali ON mxsprodut.codprod = mxsmixideali.codprod "
					+"    INNER JOIN mxsmixidealc ON mxsmixidealc.codmixideal = mxsmixideali.codmixideal "
					+" WHERE "
					+"    mxsprodut.codprod = :codprod "
					+"    AND mxsmixidealc.codativ = :codativ "
					+"    AND mxsmixidealc.numregiao = :numregiao "
					+"    AND cat.codcli = :codcli "
					+" GROUP BY cat.codprod "
					+" ORDER BY descricao ";

		cmd.setCommandText(sql);
		DataParameterCollection parametros = cmd.Parameters;
		parametros.add("numregiao", DataParameter.DataType.STRING, numregiao);
		cmd.Parameters.add("codativ", DataParameter.DataType.STRING, codativ);
		cmd.Parameters.add("codcli", DataParameter.DataType.STRING, codcli);
		cmd.Parameters.add("codprod", DataParameter.DataType.STRING, codprod);
		// The reader stays open until it is closed after the loop, so close must come after every
		// row has been mapped.
		DataReader dr = DBManager().getDbReader(cmd);
		// Keeps the last row read
		while(dr.Read())
		{
			sug = carregar(dr);
		}
		dr.close();

		return sug;
	}

	public void inserir(MixIdealSugestao sug)
	{
		DataCommand cmd = DBManager().GetCommand();

		// The parameters may be added before the text is set because nothing runs until
		// ExecuteNonQuery. Under SQLite's INSERT OR REPLACE, a row that conflicts on a unique or
		// primary key is replaced instead of causing an error.
		cmd.Parameters.add(":codmixideal", DataParameter.DataType.NUMBER, sug.getCodmixideal());
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, sug.getCodprod());
		cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, sug.getCodcli());

		String sql = "INSERT OR REPLACE INTO MXSMIXIDEALSUGESTAO (codmixideal, codprod, codcli) values(:codmixideal, :codprod, :codcli)";

		cmd.setCommandText(sql);

		cmd.ExecuteNonQuery();
	}

	public void delete(MixIdealSugestao sug)
	{
		DataCommand cmd = DBManager().GetCommand();

		// Removes only rows that match all three values. A suggestion with no matching row deletes
		// nothing and raises no error.
		String sql = "DELETE FROM MXSMIXIDEALSUGESTAO WHERE codmixideal=:codmixideal AND codprod=:codprod AND codcli=:codcli";

		cmd.Parameters.add(":codmixideal", DataParameter.DataType.NUMBER, sug.getCodmixideal());
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, sug.getCodprod());
		cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, sug.getCodcli());
		cmd.setCommandText(sql);
		cmd.ExecuteNonQuery();
	}

	/**
	 * Maps the reader's current row, so the caller must already have advanced it with Read(). It
	 * needs the columns codmixideal, codprod, codcli and descricao, which buscar supplies through
	 * cat.* and the descricao alias.
	 */
	public MixIdealSugestao carregar(DataReader dr)
	{
		MixIdealSugestao mi = new MixIdealSugestao();
		mi.setCodmixideal(dr.getInt(dr.getColumnIndex("codmixideal")));
		mi.setCodprod(dr.getInt(dr.getColumnIndex("codprod")));
		mi.setCodcli(dr.getInt(dr.getColumnIndex("codcli")));
		mi.setDescricao(dr.getString(dr.getColumnIndex("descricao")));

		return mi;
	}

	/**
	 * Only delegates to the base class, so the connection handling is the inherited one.
	 */
	@Override
	public DataManager DBManager()
	{
		return super.DBManager();
	}
}
