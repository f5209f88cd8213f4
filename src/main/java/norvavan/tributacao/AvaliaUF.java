/*
 * Abstract base that stores a client and a branch state code and refreshes a match flag each time
 * either setter runs.
 */
package norvavan.tributacao;

public abstract class AvaliaUF {

    public String clienteUF;

    public String filialUF;

    public boolean ufsIguais;

    public String getClienteUF() {
        return clienteUF;
    }

    public boolean isUfsIguais() {
        return ufsIguais;
    }

    public final void setClienteUF(String clienteUF) {
        this.clienteUF = clienteUF;
        setUfsIguais();
    }

    public final void setFilialUF(String filialUF) {
        this.filialUF = filialUF;
        setUfsIguais();
    }

    /**
     * The flag is true only when both codes are non-null and equal under case-sensitive
     * String.equals; if either is null it is false. Direct writes to the public fields do not call
     * this, so ufsIguais keeps its old value.
     */
    public final void setUfsIguais() {

        if( filialUF !=null && clienteUF!=null)  {
            this.ufsIguais =filialUF.equals(clienteUF);
        }
        else this.ufsIguais =false;
    }
}
