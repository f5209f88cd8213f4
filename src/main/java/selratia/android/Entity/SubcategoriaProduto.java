/*
 * Extends CategoriaProduto with two int codes, codSecao and codCategoria, which default to 0.
 */
package selratia.android.Entity;

public class SubcategoriaProduto extends CategoriaProduto {

    public int codSecao;
    public int codCategoria;

    public void setCodSecao(int codSecao) {
        this.codSecao = codSecao;
    }

    public void setCodCategoria(int codCategoria) {
        this.codCategoria = codCategoria;
    }
}
