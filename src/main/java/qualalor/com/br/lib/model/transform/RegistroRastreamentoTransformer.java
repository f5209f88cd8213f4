/*
 * Turns one row of the grouped unsent-record query into a RegistroRastreamento, reading the alias
 * codigoUsuario plus tipo and quantidade; absent columns are skipped and keep the model's
 * defaults.
 */
package qualalor.com.br.lib.model.transform;

import android.database.Cursor;

import qualalor.com.br.lib.arquitetura.transform.TransformerInterface;
import qualalor.com.br.lib.model.RegistroRastreamento;

public class RegistroRastreamentoTransformer implements TransformerInterface<RegistroRastreamento> {

    @Override
    public RegistroRastreamento toModelo(Cursor cursor) {
        RegistroRastreamento modelo = new RegistroRastreamento();
        int index;

        index = cursor.getColumnIndex("codigoUsuario");
        if (index != -1) {
            modelo.setCodigoUsuario(cursor.getString(index));
        }

        index = cursor.getColumnIndex("tipo");
        if (index != -1) {
            modelo.setTipo(cursor.getString(index));
        }

        // quantidade holds the count(*) of unsent records for this tipo group.
        index = cursor.getColumnIndex("quantidade");
        if (index != -1) {
            modelo.setQuantidade(cursor.getInt(index));
        }

        return modelo;
    }

}
