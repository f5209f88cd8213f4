/*
 * Holds one checkout-area item of a survey, adding a material type and a checkout number to the
 * barcode, quantity and price fields inherited from SubPesquisa.
 */
package selratia.android.Entity.pesquisa;

public class MixPrioritarioNoCheckOut  extends SubPesquisa{
    public int tipoMaterial;

    public int getTipoMaterial(){
        return tipoMaterial;
    }

    public void setTipoMaterial(int tipoMaterial){
        this.tipoMaterial = tipoMaterial;
    }

    public long numeroCheckOut;

    public long getNumeroCheckOut(){
        return numeroCheckOut;
    }

    public void setNumeroCheckOut(long numeroCheckOut){
        this.numeroCheckOut = numeroCheckOut;
    }
}
