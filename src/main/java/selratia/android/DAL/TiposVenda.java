/*
 * Builds the list of sale types available to a customer for order entry. For a customer whose
 * settings mark a new registration, the list comes only from two per-user parameters and the
 * database is not queried. Otherwise it runs the sale-type listing query, filtered by customer,
 * user, broker mode, warranty setting and branch, and maps each row to a TipoVenda.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.TipoVenda;

public class TiposVenda extends DataAccessLayerBase {

    public List<TipoVenda> obterTiposVenda(Cliente cliente, boolean brokerMode, String codigoFilial){

        List<TipoVenda> tiposVenda = new ArrayList<TipoVenda>();

        // For a new-registration customer the result depends only on the two parameters. With both
        // at their defaults (true, then false) the list holds a single entry with code 1, and it
        // is empty when both are off.
        if (cliente.getConfiguracoes().isClienteCadastroNovo()){

            if (selratia.android.BLL.Configuracoes.obterParametro("TIPO_VENDA_NORMAL_PADRAO_CADASTRO_CLIENTE", String.valueOf(App.getUsuario().getId()), Boolean.TRUE, true)){
                TipoVenda tipoVenda = new TipoVenda();
                tipoVenda.setCodigo(1);
                tipoVenda.setPercVenda(0);
                tiposVenda.add(tipoVenda);
            }

            if (selratia.android.BLL.Configuracoes.obterParametro("TIPO_VENDA_BONIFICADA_PADRAO_CADASTRO_CLIENTE", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true)){
                TipoVenda tipoVenda = new TipoVenda();
                tipoVenda.setCodigo(5);
                tipoVenda.setPercVenda(0);
                tiposVenda.add(tipoVenda);
            }
        }
        else {

            DataCommand cmd = DBManager().GetCommand();
            // Defaults to "N" when the parameter is not set, and the value is passed unchanged to
            // the query as usatipogarantia.
            String habilitaTipoGarantia = selratia.android.BLL.Configuracoes.obterParametro("HABILITA_VENDA_GARANTIA", String.valueOf(App.getUsuario().getId()), "N", true);

            cmd.setCommandText(selratia.android.sql.SQLTiposVenda.ListarTiposVenda());
            cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());
            cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
            // Broker mode is sent as the string flag "S" or "N".
            cmd.Parameters.add("broker", DataParameter.DataType.STRING, brokerMode ? "S" : "N");
            cmd.Parameters.add("usatipogarantia", DataParameter.DataType.STRING, habilitaTipoGarantia);
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codigoFilial);

            DataReader dr = DBManager().getDbReader(cmd);
            while (dr.Read()) {
                TipoVenda tipoVenda = new TipoVenda();
                tipoVenda.setCodigo(dr.getInt("CODIGO"));
                // Entries read from the query always get percVenda 1, while the parameter-built
                // entries above get 0.
                tipoVenda.setPercVenda(1);
                tiposVenda.add(tipoVenda);
            }

            dr.close();
        }

        return tiposVenda;

    }
}
