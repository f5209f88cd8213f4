/*
 * Top-level body of the data query, holding client record groups.
 */
package selratia.android.Noov;

public class Dados
{
    public ClienteEscolhaCerta[] data;
}
