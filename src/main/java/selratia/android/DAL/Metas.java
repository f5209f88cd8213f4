/*
 * Loads sales goals and results from the SQL that matches tipoDados, and appends a totals entry
 * with code 999999 named Totalizadores. The query is ordered by NOME or CODIGO and filtered by the
 * period code. For the two supplier types, the achieved totals come from a 999999 row in the query
 * result and only forecast fields are summed here. For the other types, every field is summed over
 * the rows.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.ObjetivoVendaFDS;
import selratia.android.sql.SQLMetas;

public class Metas extends DataAccessLayerBase {
    public List<ObjetivoVendaFDS> ObterMetas(ObjetivoVendaFDS.PeriodoDados periodoDados, ObjetivoVendaFDS.TipoDados tipoDados, String filtroNome, ObjetivoVendaFDS.OrderBy orderBy) {
        // TOTALIZADORES
        int QTD_FIXA_INT = 0;
        // Marks the totals entry; a row read with this code is never added to the sums.
        int CODIGO_TOTAL = 999999;

        boolean isFornecedor = false;
        // Fornecedor and FornecedorPrincipal switch the totals to the mode where achieved values
        // are copied rather than summed.
        isFornecedor = (tipoDados.equals(ObjetivoVendaFDS.TipoDados.Fornecedor) || tipoDados.equals(ObjetivoVendaFDS.TipoDados.FornecedorPrincipal));
        ObjetivoVendaFDS Totais = new ObjetivoVendaFDS();
        Totais.setCodigo(CODIGO_TOTAL);
        Totais.setNome("Totalizadores");

        DataCommand command;
        String sqlListarMetas = "";
        String orderByValue = "";
        List<ObjetivoVendaFDS> objetivoVen = new ArrayList<ObjetivoVendaFDS>();

        // Any orderBy other than Nome sorts by CODIGO.
        switch (orderBy) {
            case Nome:
                orderByValue = "NOME";
                break;
            default:
                orderByValue = "CODIGO";
        }

        switch (tipoDados) {

            case Produto:
                sqlListarMetas = SQLMetas.ListarMetasProduto();
                break;
            case Categoria:
                sqlListarMetas = SQLMetas.ListarMetasCategoria();
                break;
            case Secao:
                sqlListarMetas = SQLMetas.ListarMetasSecao();
                break;
            case Departamento:
                sqlListarMetas = SQLMetas.ListarMetasDepartamento();
                break;
            case Fornecedor:
                sqlListarMetas = SQLMetas.ListarMetasFornecedor();
                break;
            case FornecedorPrincipal:
                sqlListarMetas = SQLMetas.ListarMetasFornecedorPrincipal();
                break;
            case Mensal:
                sqlListarMetas = SQLMetas.ListarMetasMensal();
                break;
        }

        command = this.DBManager().GetCommand();
        // {ADITIONALPARAMS} in the chosen SQL is replaced by the ORDER BY clause, and the period
        // code is bound as tipo.
        command.setCommandText(sqlListarMetas.replace("{ADITIONALPARAMS}", " ORDER BY " + orderByValue));
        command.Parameters.add("tipo", DataParameter.DataType.NUMBER, periodoDados.getCodigo());

        DataReader reader = this.DBManager().getDbReader(command);

        while (reader.Read()) {
            ObjetivoVendaFDS obj = new ObjetivoVendaFDS();
            obj.setCodigo(reader.getInt("CODIGO"));
            obj.setNome(reader.getStringOrNull("NOME"));
            obj.setVlVenda(reader.getDouble("VLVENDA"));
            obj.setVlVendaPrev(reader.getDouble("VLVENDAPREV"));
            obj.setMix(reader.getDouble("QTDEMIX"));
            obj.setMixPrev(reader.getDouble("MIXPREV"));
            obj.setCliPos(reader.getDouble("QTDECLIENTE"));
            obj.setCliPosPrev(reader.getDouble("CLIPOSPREV"));
            obj.setQtVenda(reader.getDouble("QTDEVENDA"));
            obj.setQtVendaPrev(reader.getDouble("QTVENDAPREV"));
            obj.setQtPeso(reader.getDouble("QTDEPESO"));
            obj.setQtPesoPrev(reader.getDouble("QTPESOPREV"));
            obj.setQtVolume(reader.getDouble("QTDEVOLUME"));
            obj.setQtVolumePrev(reader.getDouble("VOLUMEPREV"));
            obj.setTipo(reader.getInt("TIPO"));
            obj.setQtdeDiasUteis(reader.getInt("DIASUTEIS"));
            obj.setQtdeDiasUteisDecorridos(reader.getInt("DIASUTEISDECORRIDOS"));

            // CALCULO PARA TOTALIZADORES
            if (!isFornecedor && (obj.getCodigo() != CODIGO_TOTAL)) {
                Totais.setVlVenda(QTD_FIXA_INT + Totais.getVlVenda() + obj.getVlVenda());
                Totais.setVlVendaPrev(QTD_FIXA_INT + Totais.getVlVendaPrev() + obj.getVlVendaPrev());
                Totais.setMix(QTD_FIXA_INT + Totais.getMix() + obj.getMix());
                Totais.setMixPrev(QTD_FIXA_INT + Totais.getMixPrev() + obj.getMixPrev());
                Totais.setCliPos(QTD_FIXA_INT + Totais.getCliPos() + obj.getCliPos());
                Totais.setCliPosPrev(QTD_FIXA_INT + Totais.getCliPosPrev() + obj.getCliPosPrev());
                Totais.setQtVenda(QTD_FIXA_INT + Totais.getQtVenda() + obj.getQtVenda());
                Totais.setQtVendaPrev(QTD_FIXA_INT + Totais.getQtVendaPrev() + obj.getQtVendaPrev());
                Totais.setQtPeso(QTD_FIXA_INT + Totais.getQtPeso() + obj.getQtPeso());
                Totais.setQtPesoPrev(QTD_FIXA_INT + Totais.getQtPesoPrev() + obj.getQtPesoPrev());
                Totais.setQtVolume(QTD_FIXA_INT + Totais.getQtVolume() + obj.getQtVolume());
                Totais.setQtVolumePrev(QTD_FIXA_INT + Totais.getQtVolumePrev() + obj.getQtVolumePrev());
            } else if (obj.getCodigo() != CODIGO_TOTAL) {
                Totais.setVlVendaPrev(QTD_FIXA_INT + Totais.getVlVendaPrev() + obj.getVlVendaPrev());
                Totais.setMixPrev(QTD_FIXA_INT + Totais.getMixPrev() + obj.getMixPrev());
                Totais.setCliPosPrev(QTD_FIXA_INT + Totais.getCliPosPrev() + obj.getCliPosPrev());
                Totais.setQtVendaPrev(QTD_FIXA_INT + Totais.getQtVendaPrev() + obj.getQtVendaPrev());
                Totais.setQtPesoPrev(QTD_FIXA_INT + Totais.getQtPesoPrev() + obj.getQtPesoPrev());
                Totais.setQtVolumePrev(QTD_FIXA_INT + Totais.getQtVolumePrev() + obj.getQtVolumePrev());
            }

            // For supplier types, the 999999 row copies its achieved values into Totais and is not
            // listed. CliPosPrev is set to 0.0, which drops any sum built before this row.
            if (isFornecedor && (obj.getCodigo() == CODIGO_TOTAL)) {
                Totais.setVlVenda(obj.getVlVenda());
                Totais.setMix(obj.getMix());
                Totais.setCliPosPrev(0.0);
                Totais.setCliPos(obj.getCliPos());
                Totais.setQtVenda(obj.getQtVenda());
                Totais.setQtPeso(obj.getQtPeso());
                Totais.setQtVolume(obj.getQtVolume());
            } else {
                objetivoVen.add(obj);
            }
        }

        reader.close();
        // Totais is always added last, so even with no rows the list holds one entry.
        objetivoVen.add(Totais);

        return objetivoVen;
    }
}
