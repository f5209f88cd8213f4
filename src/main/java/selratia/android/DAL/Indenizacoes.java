/*
 * Handles Indenizacao documents: hands out sequential numbers from the mobile configuration table,
 * looks up a product's maximum percentage, builds one IndenizacaoItem from the database, and adds
 * or removes items in a document's in-memory list. The list methods match items by product code,
 * so when items are added through AdicionarItem a code replaces its earlier entry instead of
 * appearing twice. Both list methods lock on the Indenizacao while they change its list.
 */
package selratia.android.DAL;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.IndenizacaoItem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.sql.SQLIndenizacoes;

public class Indenizacoes extends DataAccessLayerBase {

    /**
     * Returns the stored PROXNUMPED and then advances the counter by one, so the next call gets
     * the following number. The read and the update run as two separate statements.
     */
    public long ObterNumeroIndenizacao() {
        long numIndenizacao;
        DataCommand dbCommand = DBManager().GetCommand();

        dbCommand.setCommandText("SELECT PROXNUMPED FROM MXSCONFIGMOBILE");
        numIndenizacao = dbCommand.ExecuteScalarLong();

        dbCommand.setCommandText("UPDATE MXSCONFIGMOBILE SET PROXNUMPED = PROXNUMPED + 1");
        dbCommand.ExecuteNonQuery();

        return numIndenizacao;
    }

    public double getPercMaximoIndenizacaoProduto(int codprod) {
        DataCommand dbCommand = DBManager().GetCommand();
        // PERINDENIZ is divided by 100 in the SQL to give a fraction, and a NULL value comes back
        // as 0.
        String sql = "SELECT IFNULL(PERINDENIZ / 100, 0) FROM MXSPRODUT WHERE CODPROD=:codprod";

        dbCommand.setCommandText(sql);
        dbCommand.Parameters.add(DBManager().GetParameter(DataParameter.DataType.NUMBER, "codprod", codprod));

        return dbCommand.ExecuteScalarDouble();
    }

    public IndenizacaoItem carregarItem(Long numpedido, int codprod, String codfilial, int pNumRegiao, int pCodUsur, int pIndexPreco, int pNumCasasDecVenda) {
        IndenizacaoItem item = null;
        DataCommand dbCommand;
        DataReader dbReader;
        String sql;
        boolean vPermiteVendaProdutosEQ;
        String vFiltroRegiaoPRF = "";

        sql = SQLIndenizacoes.CarregarItemIndenizacao();

        // When PERMITE_VENDA_PRODUTOS_EQ is on, only PV and SU products are filtered out;
        // otherwise EQ products are excluded too. IFNULL turns a missing obs into 'XX', so
        // products without an observation are never excluded by this filter.
        vPermiteVendaProdutosEQ = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_VENDA_PRODUTOS_EQ", Boolean.FALSE);
        if (vPermiteVendaProdutosEQ) {
            sql = sql.replace("{FILTRAR_OBS_PRODUTO}", " AND IFNULL (mxsprodut.obs, 'XX') NOT IN ('PV', 'SU') ");
        } else {
            sql = sql.replace("{FILTRAR_OBS_PRODUTO}", " AND IFNULL (mxsprodut.obs, 'XX') NOT IN ('PV', 'EQ', 'SU') ");
        }

        sql = sql.replace("{INDEXPRECO}", Integer.toString(pIndexPreco));
        // vFiltroRegiaoPRF is empty here, so this placeholder is simply removed from the SQL.
        sql = sql.replace("{VADITIONALPARAM}", vFiltroRegiaoPRF);

        dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(sql);

        dbCommand.Parameters.add("numregiao", DataParameter.DataType.NUMBER, pNumRegiao);
        dbCommand.Parameters.add("codprod", DataParameter.DataType.NUMBER, codprod);
        dbCommand.Parameters.add("codfilial", DataParameter.DataType.STRING, codfilial);
        dbCommand.Parameters.add("numcasasdecvenda", DataParameter.DataType.NUMBER, pNumCasasDecVenda);
        dbCommand.Parameters.add("codusur", DataParameter.DataType.NUMBER, pCodUsur);
        dbCommand.Parameters.add("numped", DataParameter.DataType.NUMBER, numpedido);
        dbReader = DBManager().getDbReader(dbCommand);
        // Each row overwrites item, so the result reflects the last row, or null when the query
        // returns none.
        while (dbReader.Read()) {
            item = new IndenizacaoItem();
            item.setCodigo(dbReader.getInt("codprod"));
            item.setDescricao(dbReader.getString("descricao"));
            item.setPrecoVenda(dbReader.getDouble("hist_pvenda"));
            item.setQtUnit(dbReader.getDouble("qtunit"));
            item.setPercentualMaximoIndenizacao(dbReader.getDouble("perindeniz"));
            item.setPrazoMaxIndenizacao(dbReader.getInt("prazomaxindenizacao"));
            item.setQtPedido(dbReader.getDouble("qtpedido"));
            // The value is the sale price times the percentage read from perindeniz, for example
            // 10.0 × 0.05 = 0.5.
            item.setValorIndenizacao(item.getPrecoVenda() * item.getPercentualMaximoIndenizacao());
        }
        dbReader.close();

        return item;
    }

    public void AdicionarItem(Indenizacao pIndenizacao, IndenizacaoItem item) {

        IndenizacaoItem itemEncontrado = null;
        Integer nIndexEncontrado = null;
        // The lookup runs outside the lock; only the add or replace below is synchronized.
        for (IndenizacaoItem existente : pIndenizacao.getItens()) {
            if (existente.getCodigo() == item.getCodigo()) {
                itemEncontrado = existente;

                //Encontrei, deu certo. Vou encontrar o valor do index do item que vou adicionar.
                nIndexEncontrado = pIndenizacao.getItens().indexOf(itemEncontrado);
                break;
            }
        }

        synchronized (pIndenizacao) {
            if (nIndexEncontrado == null) {
                //Não encontrei item com o mesmo codigo. Vou adicionar normal.
                pIndenizacao.getItens().add(item);
            } else {
                //Item encontrado, vou substituir com a mesma posicao.
                pIndenizacao.getItens().replace(itemEncontrado, nIndexEncontrado, item);
            }
        }
    }

    public void RemoverItem(Indenizacao pIndenizacao, IndenizacaoItem item) {
        // Removes only the first item with the same code. Breaking right after the removal keeps
        // the loop from going on over the list it has just changed.
        for (IndenizacaoItem existente : pIndenizacao.getItens()) {
            if (existente.getCodigo() == item.getCodigo()) {
                synchronized (pIndenizacao) {
                    pIndenizacao.getItens().remove(existente);
                }
                break;
            }
        }
    }
}
