/*
 * Callback notified with the new Filial when it changes.
 */
package selratia.android.activities.pesquisa;

import selratia.android.Entity.Filial;

public interface CallBackFilialPedido 
{
	void onFilialAlterada(Filial filial);
}
