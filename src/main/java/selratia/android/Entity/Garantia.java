package selratia.android.Entity;

import java.io.Serializable;

/**
 * Warranty sales (pedido de garantia): the reasons a warranty item can be given for.
 */
public class Garantia
{
    public static class GarantiaMotivo implements Serializable
    {
        public int codigoGarantia;
        public String motivo;

        public int getCodigoGarantia() {
            return codigoGarantia;
        }

        public void setCodigoGarantia(int codigoGarantia) {
            this.codigoGarantia = codigoGarantia;
        }

        public void setMotivo(String motivo)
        {
            this.motivo = motivo;
        }

        @Override
        public String toString()
        {
            // Returns null while motivo is unset. Any display that uses toString shows that null.
            return motivo;
        }
    }
}
