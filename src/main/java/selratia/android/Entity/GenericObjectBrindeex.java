/*
 * Pairs a list of product codes with a concatenated text form.
 */
package selratia.android.Entity;

import java.util.List;

public class GenericObjectBrindeex {
    public List<String> listCodProd;
    public String codProdConcatenados;

    public GenericObjectBrindeex(List<String> listCodProd, String codProdConcatenados)
    {
        this.listCodProd = listCodProd;
        this.codProdConcatenados = codProdConcatenados;
    }

    public String getCodProdConcatenados() {
        // Rebuilds the text from listCodProd on every call rather than returning
        // codProdConcatenados: ["1", "2"] becomes "1, 2".
        return listCodProd.toString().replace("[","").replace("]","");
    }
}
