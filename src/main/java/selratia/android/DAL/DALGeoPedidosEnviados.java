/*
 * Stores and reads the local record of sent orders with their location.
 * CarregarListaPedidosAEnviar builds GeoPedido objects from the pending-order query. It fills
 * missing coordinates from the given GeoLocation and takes the dates from each stored order blob
 * through RetornaDataAberturaFechamento. SalvarPedidosEnviados writes one record per order number
 * and replaces any earlier one. The exclusion methods remove synchronized records, or the records
 * that SelecionarItensInexistentes lists. The RCA id on each built object comes from the current
 * App user.
 */
package selratia.android.DAL;

import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.GeoPedido;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PedidoExclusionStrategyDatas;
import selratia.android.sql.SQLGeoPedidosEnviar;
import selratia.android.sql.SQLPedidos;

public class DALGeoPedidosEnviados extends DataAccessLayerBase {

    /**
     * Errors while reading are logged, not thrown, so the caller gets the orders built before the
     * failure, possibly an empty list.
     */
    public List<GeoPedido> CarregarListaPedidosAEnviar(GeoLocation geoLocation) {
        List<GeoPedido> listaMutaveis = new ArrayList<GeoPedido>();
        DataReader reader = null;
        try {
            String strSql = SQLGeoPedidosEnviar.ListaPedidosEnviar();
            DataCommand command = this.DBManager().GetCommand();
            command.setCommandText(strSql);
            reader = this.DBManager().getDbReader(command);
            while (reader.Read()) {
                GeoPedido m = new GeoPedido();
                m.setCodcli(reader.getInt("CODCLI"));
                m.setCondvenda(reader.getInt("CONDVENDA"));
                m.setCodusuario(App.getUsuario().getId());
                m.setData(reader.getDate("DATA"));
                m.setDatafechamento(reader.getDate("DATA"));
                // A stored coordinate of exactly 0 counts as missing: a row with LATITUDE 0 takes
                // geoLocation's latitude, and any other value is kept. geoLocation must therefore
                // be non-null whenever a row holds 0.
                m.setLatitude(reader.getDouble("LATITUDE") == 0 ? geoLocation.getLatitude() : reader.getDouble("LATITUDE"));
                m.setLongitude(reader.getDouble("LONGITUDE") == 0 ? geoLocation.getLongitude() : reader.getDouble("LONGITUDE"));
                m.setNumpedido(reader.getLong("NUMPED"));
                m.setAgrupador(reader.getString("AGRUPADOR"));
                m.setVlatend(reader.getDouble("VLTOTAL"));
                m.setCodusur(App.getUsuario().getRcaId());
                m.setFilial(reader.getString("CODFILIAL"));
                m.setStatus(reader.getInt("STATUS"));
                // When no stored order exists for NUMPED, both dates stay as DATA.
                m = RetornaDataAberturaFechamento(m);
                listaMutaveis.add(m);
            }
        } catch (SQLiteException ee) {
            Log.e("DALGeoPedidosEnviados", ee.getMessage() + ee.getStackTrace());
        } catch (Exception e) {
            Log.e("DALGeoPedidosEnviados", e.getMessage() + e.getStackTrace());
        } finally {
            // Closing in finally releases the reader even when an error stops the loop early.
            if (reader != null)
                reader.close();
        }
        return listaMutaveis;
    }

    public void SalvaListaPedidosEnviados(List<GeoPedido> listaPedidos) {
        for (GeoPedido pedido : listaPedidos) {
            SalvarPedidosEnviados(pedido);
        }
    }

    /**
     * Deletes any earlier record for the same order number before inserting, so saving an order
     * twice leaves one record. A SQLiteException from either step is logged and swallowed. If the
     * insert fails after the delete, the order is left with no record.
     */
    public void SalvarPedidosEnviados(GeoPedido pedidosEnviados) {
        try {
            String strSqlDeletar = "DELETE FROM MXSGEOPEDIDOENVIADO WHERE NUMPED =" + pedidosEnviados.getNumpedido();
            DataCommand command = this.DBManager().GetCommand();
            command.setCommandText(strSqlDeletar);
            command.ExecuteNonQuery();

            // The same command is reused for the insert: its text is replaced and the four values
            // are bound by name.
            String strSql = SQLGeoPedidosEnviar.Salvar();
            command.setCommandText(strSql);

            command.Parameters.add("numped", DataParameter.DataType.NUMBER, pedidosEnviados.getNumpedido());
            command.Parameters.add("vltotal", DataParameter.DataType.NUMBER, pedidosEnviados.getVlatend());
            command.Parameters.add("status", DataParameter.DataType.NUMBER, pedidosEnviados.getStatus());
            command.Parameters.add("agrupador", DataParameter.DataType.STRING, pedidosEnviados.getAgrupador());


            command.ExecuteNonQuery();
        } catch (SQLiteException e) {
            Log.e("DALGeoPedidosEnviados", e.getMessage() + e.getStackTrace());
        }
    }

    /**
     * Runs the Excluir statement with no parameters; exceptions propagate to the caller.
     */
    public void ExcluirPedidosSincronizados() {
        String strSql = SQLGeoPedidosEnviar.Excluir();
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(strSql);

        command.ExecuteNonQuery();
    }

    /**
     * Only the order number and RCA id are filled, which is enough for ExcluirItensInexistentes to
     * delete by order number.
     */
    public List<GeoPedido> SelecionarItensInexistentes() {
        List<GeoPedido> listMutavel = new ArrayList<GeoPedido>();

        String strSql = SQLGeoPedidosEnviar.SelecionarItensInexistentes();
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(strSql);
        DataReader reader = this.DBManager().getDbReader(command);
        while (reader.Read()) {
            GeoPedido m = new GeoPedido();
            m.setNumpedido(reader.getLong("NUMPED"));
            m.setCodusur(App.getUsuario().getRcaId());
            listMutavel.add(m);
        }
        reader.close();
        return listMutavel;
    }

    /**
     * Returns true when the highest stored order number is 0 or less. Any exception is swallowed
     * and leaves resultado at 0, so a failed query also reports the table as clean.
     */
    public Boolean VerificaBaseSeEstaLimpa() {
        long resultado = 0;

        try {
            DataCommand command = this.DBManager().GetCommand();
            command.setCommandText("SELECT max(numped) FROM MXSGEOPEDIDOENVIADO ");
            resultado = command.ExecuteScalarLong();
        } catch (Exception ex) {
        }

        return resultado <= 0;
    }

    public void ExcluirItensInexistentes(List<GeoPedido> excluirItens) {
        // A fresh command is built for each order and deletes by that order number; an empty list
        // runs no statement.
        for (GeoPedido veririca : excluirItens) {
            String strSql = SQLGeoPedidosEnviar.ExcluirItensInexistentes();
            DataCommand command = this.DBManager().GetCommand();
            command.setCommandText(strSql);

            command.Parameters.add("numped", DataParameter.DataType.NUMBER, veririca.getNumpedido());

            command.ExecuteNonQuery();

        }
    }

    /**
     * Loads the stored order blob, un-GZips and deserializes it, and copies its opening and
     * closing dates onto geopedido. When there is no blob, geopedido is returned unchanged. An
     * IOException is rethrown unchecked.
     */
    public GeoPedido RetornaDataAberturaFechamento(GeoPedido geopedido) {
        Pedido pedido = new Pedido();
        byte[] bytes = null;
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(SQLPedidos.Carregar());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, geopedido.getNumpedido());
        bytes = command.ExecuteScalarByteArray();

        if (bytes == null)
            return geopedido;

        try {
            pedido = JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Pedido.class, new PedidoExclusionStrategyDatas());
            geopedido.setData(pedido.getDataAberturaPedido());
            geopedido.setDatafechamento(pedido.getDataFechamentoPedido());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return geopedido;
    }



}
