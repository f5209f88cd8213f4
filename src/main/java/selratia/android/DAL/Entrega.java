/*
 * Keeps delivery data per cloud order in mxsdadosentrega_maxpedido, as a status column plus a
 * dadospedido blob that holds the EntregasSync object as gzipped JSON. inserirEntregaPedido
 * creates the row and then fills the blob, and updateEntregaPedido rewrites both blob and status.
 * carregarEntregaPedido reads the blob back into an object, while verificarEntregaPedido reads
 * only the status.
 */
package selratia.android.DAL;

import java.io.IOException;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;

import selratia.android.model.entregas.EntregasSync;

public class Entrega extends DataAccessLayerBase {

    public String sqlEntregas = "select * from mxsdadosentrega_maxpedido where id_pedido_nuvem = :id_pedido_nuvem";

    /**
     * Returns the status of the matching row, or -1 when none exists. If several rows share the
     * id, the last one read wins.
     */
    public int verificarEntregaPedido(Long idPedidoNuvem){
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sqlEntregas);
        command.Parameters.add(":id_pedido_nuvem", DataType.NUMBER, idPedidoNuvem);
        DataReader reader = DBManager().getDbReader(command);
        int status = -1;
        while (reader.Read()) {
            status = reader.getIntOrNull("status");
        }
        reader.close();
        return status;
    }

    /**
     * Works in two steps: the insert writes id and status, then a raw SQL update on the same id
     * attaches the serialized object. The row therefore exists even if the second step fails.
     */
    public void inserirEntregaPedido(EntregasSync entregasSync){
        if (entregasSync == null)
            return;

        DataCommand command = DBManager().GetCommand();
        String sql = "INSERT INTO mxsdadosentrega_maxpedido(id_pedido_nuvem, status) VALUES(:id_pedido_nuvem, :status)";
        command.setCommandText(sql);
        command.Parameters.add("id_pedido_nuvem", DataType.STRING, entregasSync.getIdPedido());
        command.Parameters.add("status", DataType.NUMBER, entregasSync.getStatus());
        command.ExecuteNonQuery();
        byte[] entr = null;
        try {
            // Any serialization exception is swallowed, which leaves entr null, and the update
            // below then stores that null as the blob.
            entr = JSONSerializationManager.SerializeAndGZipObject(entregasSync, null);
        }catch (Exception e){}
        try {
            DBManager().GetConnection().execSQL(
                    "UPDATE mxsdadosentrega_maxpedido SET dadospedido = ? WHERE id_pedido_nuvem = ?",
                    new Object[]{entr, entregasSync.getIdPedido()});
        }catch (Exception e){}
    }

    /**
     * Unlike inserirEntregaPedido, this adds no row. When no row has the id, the update changes
     * nothing.
     */
    public void updateEntregaPedido(EntregasSync entregasSync){
        byte[] entr = null;
        try {
            entr = JSONSerializationManager.SerializeAndGZipObject(entregasSync, null);
        }catch (Exception e){}
        try {
            DBManager().GetConnection().execSQL(
                    "UPDATE mxsdadosentrega_maxpedido SET dadospedido = ?, status = ? WHERE id_pedido_nuvem = ?",
                    new Object[]{entr, entregasSync.getStatus(), entregasSync.getIdPedido()});
        }catch (Exception e){}
    }

    public EntregasSync carregarEntregaPedido(Long idPedidoNuvem) throws IOException {
        DataCommand command = DBManager().GetCommand();
        String sql = "select dadospedido from mxsdadosentrega_maxpedido where id_pedido_nuvem = :id_pedido_nuvem";
        command.setCommandText(sql);
        command.Parameters.add("id_pedido_nuvem", DataType.NUMBER, idPedidoNuvem);
        EntregasSync entregasSync = null;
        try {
            // A missing row or a null blob yields null. So does any read or decode exception,
            // because it is caught here.
            byte[] byteArray = command.ExecuteScalarByteArray();
            if(byteArray != null)
                entregasSync = JSONSerializationManager.DeserializeAndUnGZipObject(byteArray, EntregasSync.class);
        }catch (Exception e){}
        return entregasSync;
    }
}
