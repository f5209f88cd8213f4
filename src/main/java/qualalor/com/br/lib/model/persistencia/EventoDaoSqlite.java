/*
 * Maps an Evento into ContentValues for the generic SQLite persistence base class and supplies a
 * blank Evento as its entity.
 */
package qualalor.com.br.lib.model.persistencia;

import android.content.ContentValues;

import qualalor.com.br.lib.arquitetura.persistencia.PersistenciaSqlite;
import qualalor.com.br.lib.arquitetura.utilitario.UtilData;
import qualalor.com.br.lib.model.BaseModel;
import qualalor.com.br.lib.model.Evento;

public class EventoDaoSqlite extends PersistenciaSqlite<Evento> {
    @Override
    public ContentValues getValores(Evento object) {
        ContentValues valores = new ContentValues();

        valores.put("codigo_usuario", object.getCodigoUsuario());
        valores.put("tipo", object.getTipo());
        valores.put("hash", object.getHash());
        valores.put("latitude", object.getLatitude());
        valores.put("longitude", object.getLongitude());
        valores.put("informacoes_adicionais", object.getInformacoesAdicionais());
        // Dates are stored as text formatted by UtilData; a null capture or send time puts a null
        // value, which SQLite keeps as NULL.
        valores.put("data_hora_captura", UtilData.getDataSqlite(object.getDataHoraCaptura()));
        valores.put("data_hora_envio", UtilData.getDataSqlite(object.getDataHoraEnvio()));

        return valores;
    }

    @Override
    public BaseModel getEntidade() {
        return new Evento();
    }
}
