/*
 * Lists carriers from the supplier table, filtered by a Search object, and maps each row to a
 * Transportadora. Each filter that is set appends an AND clause to the {ADITIONALPARAM}
 * placeholder and binds its value as a parameter. {LIMIT} optionally cuts the result to one row.
 * ObterTransportadora reuses the list query with only a code filter and that limit.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.Transportadora;
import selratia.android.sql.SQLTransportadoras;

public class Transportadoras extends DataAccessLayerBase {

    /**
     * seach must not be null. With no filter set and redespacho false, the placeholder becomes
     * empty and the base query runs unfiltered.
     */
    public List<Transportadora> ListarTransportadoras(Transportadora.Search seach, boolean primeira) {
        List<Transportadora> result = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        String commandText = SQLTransportadoras.ListarTransportadoras();
        StringBuilder builder = new StringBuilder();
        if (seach.isRedespacho()) {
            // IFNULL treats a missing flag as 'N', so carriers whose eredespacho is null are left
            // out of redespacho searches.
            builder.append(" AND IFNULL (eredespacho, 'N') = 'S' ");
        }
        if (seach.getCodigo() != null) {
            builder.append(" AND MXSFORNEC.codfornec = :codfornec ");
            command.Parameters.add("codfornec", DataParameter.DataType.NUMBER, seach.getCodigo());
        }
        if (seach.getCNPJ() != null) {
            // This writes back into the caller's Search object. After the call, the caller sees
            // the CNPJ with single quotes removed.
            seach.setCNPJ(seach.getCNPJ().replace("'", ""));
            builder.append(" AND CGC Like :cgc ");
            // The % wrapping makes this a substring match, so "12.345" is bound as "%12.345%".
            command.Parameters.add("cgc", DataParameter.DataType.STRING, "%" + seach.getCNPJ() + "%");
        }
        if (seach.getNome() != null) {
            seach.setNome(seach.getNome().replace("'", ""));
            builder.append(" AND UPPER(FORNECEDOR) Like :fornecedor ");
            // Both sides are upper-cased, so the match ignores case: "trans" becomes "%TRANS%"
            // against UPPER(FORNECEDOR).
            command.Parameters.add("fornecedor", DataParameter.DataType.STRING, "%" + seach.getNome().toUpperCase() + "%");
        }
        // primeira puts " LIMIT 1 " in place of {LIMIT}; otherwise a single space fills it.
        command.setCommandText(commandText
                .replace("{LIMIT}", primeira ? " LIMIT 1 " : " ")
                .replace("{ADITIONALPARAM}", builder.toString()));

        DataReader drFornecedores = this.DBManager().getDbReader(command);

        while (drFornecedores.Read()) {

            Transportadora transportadora = new Transportadora();
            transportadora.setCodigo(drFornecedores.getInt("CODFORNEC"));
            transportadora.setNome(drFornecedores.getString("FORNECEDOR"));
            transportadora.setFantasia(drFornecedores.getString("FANTASIA"));
            transportadora.setCnpj(drFornecedores.getString("CGC"));
            transportadora.setEndereco(drFornecedores.getString("ENDER"));
            transportadora.setBairro(drFornecedores.getString("BAIRRO"));
            transportadora.setCidade(drFornecedores.getString("CIDADE"));
            transportadora.setEstado(drFornecedores.getString("ESTADO"));
            transportadora.setTelefone(drFornecedores.getString("TELFAB"));
            // The flag columns become true only for an exact "S". Any other string, such as "N" or
            // "s", maps to false.
            transportadora.setExigeRedespacho(drFornecedores.getString("EXIGEREDESPACHO").equals("S"));
            transportadora.setRedespacho(drFornecedores.getString("EREDESPACHO").equals("S"));
            transportadora.setPercFreteValor(drFornecedores.getDouble("PERFRETEVALOR"));
            transportadora.setPercGRIS(drFornecedores.getDouble("PERGRIS"));
            transportadora.setValorPedagio(drFornecedores.getDouble("VLPEDAGIO"));
            transportadora.setGatilhoPesoExcedente(drFornecedores.getDouble("GATILHO"));
            transportadora.setIcmsSobreTaxaMinima(drFornecedores.getString("ICMSSOBRETXMINIMA").equals("S"));
            result.add(transportadora);

        }

        drFornecedores.close();

        return result;
    }

    public Transportadora ObterTransportadora(int codigo) {
        Transportadora.Search filtro = new Transportadora().new Search();
        filtro.setCodigo(codigo);
        // primeira=true limits the query to one row. An empty list means no carrier has this code,
        // and the method returns null.
        List<Transportadora> result = ListarTransportadoras(filtro, true);
        if (result.isEmpty())
            return null;
        else
            return result.get(0);
    }
}
