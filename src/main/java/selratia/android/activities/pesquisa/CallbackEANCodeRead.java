/*
 * Receives scanned barcode text; ActPesquisa forwards scan results here.
 */
package selratia.android.activities.pesquisa;

public interface CallbackEANCodeRead
{
	void updateEANCode(String code);
}
