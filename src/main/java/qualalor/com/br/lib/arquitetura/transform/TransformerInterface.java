/*
 * Contract for turning the cursor's current row into one model object.
 */
package qualalor.com.br.lib.arquitetura.transform;

import android.database.Cursor;

import qualalor.com.br.lib.model.BaseModel;

public interface TransformerInterface<M extends BaseModel> {
    M toModelo(Cursor cursor);
}
