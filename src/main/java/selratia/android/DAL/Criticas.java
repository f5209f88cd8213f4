/*
 * Saves and loads critiques (criticas) of orders, budgets (orcamentos) and, for loading,
 * guarantees. The full content is a GZip-compressed JSON blob in DADOSCRITICA. Saving inserts the
 * row with the placeholder "x" and then overwrites DADOSCRITICA with the real bytes through a raw
 * execSQL UPDATE. Loading decompresses and deserializes that blob into a Critica and sorts its
 * items with CompararDetalhes. The list methods read only header columns, never the blob.
 */
package selratia.android.DAL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import selratia.android.Entity.Critica;
import selratia.android.sql.SQLCriticas;

public class Criticas extends DataAccessLayerBase {


    /**
     * "PD" is matched with case and "GA" without it; any other value, including null, reads the
     * budget table. Returns null when no blob comes back, and deserialization errors surface as
     * IOException.
     */
    public Critica CarregarCriticaPedido(long numcritica, String TipoCritica) throws IOException {
        Critica critica = null;

        DataCommand cmd= DBManager().GetCommand();
        if("PD".equals(TipoCritica)){
            cmd.setCommandText("SELECT DADOSCRITICA FROM MXSCRITICAPEDIDO WHERE NUMCRITICA = :NUMCRITICA");
            cmd.Parameters.add("NUMCRITICA", DataParameter.DataType.NUMBER, numcritica);
        }else if("GA".equalsIgnoreCase(TipoCritica)){
            cmd.setCommandText("SELECT DADOSCRITICA FROM MXSCRITICAGARANTIA WHERE NUMCRITICA = :NUMCRITICA");
            cmd.Parameters.add("NUMCRITICA", DataParameter.DataType.NUMBER, numcritica);
        }else{
            cmd.setCommandText("SELECT DADOSCRITICA FROM MXSCRITICAORCAMENTO WHERE NUMCRITICA = :NUMCRITICA");
            cmd.Parameters.add("NUMCRITICA", DataParameter.DataType.NUMBER, numcritica);
        }

        // critica stays null whenever this yields null, so callers must handle a null result.
        byte[] bytes = cmd.ExecuteScalarByteArray();


        if (bytes != null) {
            critica = JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Critica.class);
            // Sorts the item list in place using the comparator inner class of that same instance.
            Collections.sort(critica.getItens(), critica.new CompararDetalhes());
        }

        return critica;
    }

    /**
     * "PD" selects order critiques by NUMPED; any other type selects budget critiques by NUMORCA.
     * Results are ordered by highest critique number first, and a null type throws
     * NullPointerException.
     */
    public List<Critica> ListarCriticasPedido(long codigo, int codusuario, String tipodocumento) {
        List<Critica> lstCriticas = new ArrayList<>();
        DataCommand cmd= DBManager().GetCommand();
        if (tipodocumento.equals("PD")) {
            cmd.setCommandText("SELECT NUMCRITICA, DATA, TIPOCRITICA FROM MXSCRITICAPEDIDO WHERE NUMPED = :NUMPED  ORDER BY NUMCRITICA DESC");
            cmd.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, codigo);
        } else {
            cmd.setCommandText("SELECT NUMCRITICA, DATA, TIPOCRITICA FROM MXSCRITICAORCAMENTO WHERE NUMORCA = :NUMORCA  ORDER BY NUMCRITICA DESC");
            cmd.Parameters.add("NUMORCA", DataParameter.DataType.NUMBER, codigo);
        }
        DataReader cursor = DBManager().getDbReader(cmd);
        while (cursor.Read()) {
            Critica cr = new Critica();
            cr.setNumCritica(cursor.getLong("NUMCRITICA"));
            cr.setData( cursor.getDate("DATA") );
            // The stored integer code becomes a TipoCritica through MapIntToEnum.
            cr.setTipo( Critica.TipoCritica.MapIntToEnum(cursor.getInt("TIPOCRITICA")) );
            lstCriticas.add(cr);
        }
        cursor.close();
        return lstCriticas;
    }

    /**
     * Returns every order critique, with no filter, highest number first.
     */
    public List<Critica> ListarCriticas() {
        List<Critica> lstCriticas = new ArrayList<>();
        DataCommand cmd= DBManager().GetCommand();
        cmd.setCommandText("SELECT NUMCRITICA, DATA, TIPOCRITICA, NUMPED, NUMPED_ERP, DATA FROM MXSCRITICAPEDIDO ORDER BY NUMCRITICA DESC");
        DataReader cursor = DBManager().getDbReader(cmd);
        while (cursor.Read()) {
            Critica cr = new Critica();
            cr.setNumCritica(cursor.getLong("NUMCRITICA"));
            cr.setData( cursor.getDate("DATA") );
            cr.setTipo(Critica.TipoCritica.MapIntToEnum(cursor.getInt("TIPOCRITICA")));
            cr.setNumPedido( cursor.getLong("NUMPED") );
            cr.setNumPedidoERP( cursor.getLong("NUMPED_ERP") );
            cr.setData( cursor.getDate("DATA") );
            lstCriticas.add(cr);
        }
        cursor.close();
        return lstCriticas;
    }

    /**
     * When no bytes are given, serializes the critica itself; a serialization failure is swallowed
     * and leaves the value null, and that null is what the final UPDATE writes.
     */
    public void SalvarCriticaPedido(Critica critica, byte[] dadosCriticaGravar) {
        if (dadosCriticaGravar == null) {
            try {
                dadosCriticaGravar = JSONSerializationManager.SerializeAndGZipObject(critica, null);
            } catch (Exception ex) { }
        }

        DataCommand cmd= DBManager().GetCommand();
        cmd.setCommandText(SQLCriticas.PedidosSalvar());
        try {
            cmd.Parameters.add(":numcritica", DataParameter.DataType.NUMBER, critica.getNumCritica());
            cmd.Parameters.add(":data", DataParameter.DataType.DATETIME, critica.getData());
            cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, critica.getCodigoUsuario());
            cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, critica.getNumPedido());
            cmd.Parameters.add(":numped_erp", DataParameter.DataType.NUMBER, critica.getNumPedidoERP());
            cmd.Parameters.add(":tipocritica", DataParameter.DataType.NUMBER, critica.getTipo().getCodigo());
            // Placeholder only; the real compressed bytes are written by the UPDATE at the end of
            // the method.
            cmd.Parameters.add(":dadoscritica", DataParameter.DataType.STRING, "x");

            cmd.ExecuteNonQuery();
        } catch (Exception ex) {
            Log.e("Criticas.DAL", ex.getMessage()!=null?ex.getMessage():"salvarCriticaPedido");
        }

        // Binds the byte array positionally through execSQL. Exceptions from this call are not
        // caught and reach the caller.
        DBManager().GetConnection().execSQL("UPDATE mxscriticapedido SET dadoscritica = ? WHERE numcritica = ?",
                new Object[]{dadosCriticaGravar, critica.getNumCritica()});
    }

    /**
     * Inserts a single error text. Failures are logged, not thrown.
     */
    public void SalvarErroCriticaPedido(String erro) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLCriticas.PedidosErroCriticaSalvar());
        try {
            cmd.Parameters.add(":erro", DataParameter.DataType.STRING, erro);
            cmd.ExecuteNonQuery();

        } catch (Exception ex) {
            Log.e("Criticas.DAL", ex.getMessage()!=null?ex.getMessage():"salvarCriticaPedido");
        }
    }

    /**
     * Deleting first means importing the same critique number again leaves one row. Insert errors
     * propagate here, while serialization and UPDATE errors are swallowed.
     */
    public void SalvarCriticaImportada(Critica critica) {
        this.deletarCritica(critica.getNumCritica());

        byte[] dadosCriticaGravar = null;
        try {
            dadosCriticaGravar = JSONSerializationManager.SerializeAndGZipObject(critica, null);
        } catch (Exception ex) { }

        DataCommand cmd= DBManager().GetCommand();
        cmd.setCommandText(SQLCriticas.PedidosSalvar());

        cmd.Parameters.add(":numcritica", DataParameter.DataType.NUMBER, critica.getNumCritica());
        cmd.Parameters.add(":data", DataParameter.DataType.DATETIME, critica.getData());
        cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, critica.getCodigoUsuario());
        cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, critica.getNumPedido());
        cmd.Parameters.add(":numped_erp", DataParameter.DataType.NUMBER, critica.getNumPedidoERP());
        cmd.Parameters.add(":tipocritica", DataParameter.DataType.NUMBER, critica.getTipo().getCodigo());
        cmd.Parameters.add(":dadoscritica", DataParameter.DataType.STRING, "x");

        cmd.ExecuteNonQuery();

        try {
            DBManager().GetConnection().execSQL("UPDATE mxscriticapedido SET dadoscritica = ? WHERE numcritica = ?",
                    new Object[]{dadosCriticaGravar, critica.getNumCritica()});
        } catch (Exception ex) { }
    }

    /**
     * Removes order critiques with the given number; budget critiques are not touched.
     */
    public void deletarCritica(long numcritica) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("delete from mxscriticapedido where numcritica = " + numcritica);
        cmd.ExecuteNonQuery();
    }

    /**
     * Budget counterpart of SalvarCriticaPedido: numorca and numorca_erp come from the
     * order-number getters. Insert errors are logged, and the UPDATE outside the try can still
     * throw.
     */
    public void SalvarCriticaOrcamento(Critica critica, byte[] dadosCriticaGravar) {
        try {
            DataCommand cmd= DBManager().GetCommand();
            cmd.setCommandText(SQLCriticas.OrcamentosSalvar());
            cmd.Parameters.add(":numcritica", DataParameter.DataType.NUMBER, critica.getNumCritica());
            cmd.Parameters.add(":data", DataParameter.DataType.DATETIME, critica.getData());
            cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, critica.getCodigoUsuario());
            cmd.Parameters.add(":numorca", DataParameter.DataType.NUMBER, critica.getNumPedido());
            cmd.Parameters.add(":numorca_erp", DataParameter.DataType.NUMBER, critica.getNumPedidoERP());
            cmd.Parameters.add(":tipocritica", DataParameter.DataType.NUMBER, critica.getTipo().getCodigo());
            cmd.Parameters.add(":dadoscritica", DataParameter.DataType.STRING, "x");

            cmd.ExecuteNonQuery();
        } catch (Exception ex) {
            Log.e("Criticas.DAL", ex.getMessage()!=null?ex.getMessage():"SalvarCriticaOrcamento");
        }

        DBManager().GetConnection().execSQL("UPDATE mxscriticaorcamento SET dadoscritica = ? WHERE numcritica = ?",
                new Object[]{dadosCriticaGravar, critica.getNumCritica()});
    }


    /**
     * Returns order critiques for the listed order numbers that are dated today, newest first.
     * Each one carries the client code and name from the joins; these are null when no matching
     * order or client exists. Example filtering: "12, 34;x" becomes "12,34".
     */
    public List<Critica> carregarCriticasSincronismo(String numerosPedidos) throws IOException{
        List<Critica> lstCriticas = new ArrayList<>();

        // a lista de pedidos entra direto no IN, entao so numeros e virgulas sao aceitos
        String numerosFiltrados = numerosPedidos != null ? numerosPedidos.replaceAll("[^0-9,]", "") : null;

        DataCommand cmd= DBManager().GetCommand();
        // The LEFT JOINs keep a critique even when its order or client row is missing.
        cmd.setCommandText("SELECT c.DADOSCRITICA, f.codcli, cc.cliente FROM MXSCRITICAPEDIDO c " +
                    "LEFT JOIN MXSPEDIDO f ON c.numped = f.numped " +
                    "LEFT JOIN MXSCLIENT cc ON cc.codcli = f.codcli " +
                    "WHERE c.NUMPED IN("+numerosFiltrados+") AND DATE(c.data) = DATE('Now') order by c.data desc");
        cmd.Parameters.add(":numped", DataParameter.DataType.STRING, numerosPedidos);

        DataReader cursor = DBManager().getDbReader(cmd);
        try {
        while (cursor.Read()) {
                // Column 0 is DADOSCRITICA, the compressed JSON blob.
                byte[] bucpd = cursor.getBlob(0);
                Critica cricpd = JSONSerializationManager.DeserializeAndUnGZipObject(bucpd, Critica.class);
                cricpd.setCodCli(cursor.getString("codcli"));
                cricpd.setNomeCliente(cursor.getString("cliente"));
                Collections.sort(cricpd.getItens(), cricpd.new CompararDetalhes());
                lstCriticas.add(cricpd);
        }
        } finally {
            cursor.close();
        }
        return lstCriticas;
    }
}
