package selratia.android.Entity.pesquisa;

/**
 * A priority-mix product found on the shelf (gôndola), with the kind of display material. Adds
 * tipoMaterial to the fields shared in SubPesquisa.
 */
public class MixPrioritarioNaGondola extends SubPesquisa {
    public int tipoMaterial;

    public int getTipoMaterial(){
        return tipoMaterial;
    }

    public void setTipoMaterial(int tipoMaterial){
        this.tipoMaterial = tipoMaterial;
    }
}
