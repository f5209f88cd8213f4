/*
 * Builds a Rastreamento from whichever columns the cursor row has: each column is looked up by
 * name and skipped when absent (index -1), so the same code serves full-table and partial selects.
 * One setter runs per column found, and columns not present leave the model's defaults untouched.
 */
package qualalor.com.br.lib.model.transform;

import android.database.Cursor;

import qualalor.com.br.lib.arquitetura.transform.TransformerInterface;
import qualalor.com.br.lib.arquitetura.utilitario.UtilData;
import qualalor.com.br.lib.model.Rastreamento;

import org.joda.time.DateTime;

public class RastreamentoTransformer implements TransformerInterface<Rastreamento> {

    @Override
    public Rastreamento toModelo(Cursor cursor) {
        Rastreamento modelo = new Rastreamento();
        int index;

        // Prefers id_rastreamento, for result sets that name the id that way, and falls back to
        // plain id; if neither exists the id stays unset.
        index = cursor.getColumnIndex("id_rastreamento");

        if (index == -1) {
            index = cursor.getColumnIndex("id");
        }

        if (index != -1) {
            modelo.setId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("codigo_usuario");
        if (index != -1) {
            modelo.setCodigoUsuario(cursor.getString(index));
        }

        index = cursor.getColumnIndex("hash");
        if (index != -1) {
            modelo.setHash(cursor.getString(index));
        }

        index = cursor.getColumnIndex("latitude");
        if (index != -1) {
            modelo.setLatitude(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("longitude");
        if (index != -1) {
            modelo.setLongitude(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("velocidade");
        if (index != -1) {
            modelo.setVelocidade(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("acuracia");
        if (index != -1) {
            modelo.setAcuracia(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("data_hora_captura");
        if (index != -1) {
            // The stored text must be a full timestamp, since a 10-character value parses to
            // LocalDate, which is not a DateTime; a NULL column gives null.
            modelo.setDataHoraCaptura((DateTime) UtilData.getDateTime(cursor.getString(index)));
        }

        index = cursor.getColumnIndex("data_hora_envio");
        if (index != -1) {
            modelo.setDataHoraEnvio((DateTime) UtilData.getDateTime(cursor.getString(index)));
        }

        index = cursor.getColumnIndex("distancia");
        if (index != -1) {
            modelo.setDistancia(cursor.getFloat(index));
        }

        index = cursor.getColumnIndex("informacoes_adicionais");
        if (index != -1) {
            modelo.setInformacoesAdicionais(cursor.getString(index));
        }

        // mock is kept as text, not converted to a boolean.
        index = cursor.getColumnIndex("mock");
        if (index != -1) {
            modelo.setMock(cursor.getString(index));
        }

        return modelo;
    }

}
