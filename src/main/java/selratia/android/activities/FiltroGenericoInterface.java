/*
 * Callback through which SearchAsyncTask delivers filtered items to its activity.
 */
package selratia.android.activities;

import java.util.List;

import selratia.android.Entity.ItemGenerico;

interface FiltroGenericoInterface {
    void OnDadosFiltrados(List<ItemGenerico> result);
}
