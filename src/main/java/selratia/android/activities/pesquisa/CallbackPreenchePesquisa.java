/*
 * Screens implement this to copy their fields into the shared survey.
 */
package selratia.android.activities.pesquisa;

public interface CallbackPreenchePesquisa
{
	void atualizarObjeto();
}
