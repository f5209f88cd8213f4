/*
 * Holds one group of client records that share a creation timestamp.
 */
package selratia.android.Noov;

import java.io.Serializable;

public class ClienteEscolhaCerta implements Serializable
{
    public long creationDate;
    public DadosClienteEscolhaCerta[] data;
}
