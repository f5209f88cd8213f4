/*
 * Holds one product suggestion row: product and supplier data, quantity and date lists, suggested
 * and stock counts, packaging and a selection flag.
 */
package selratia.android.Entity;

import java.util.ArrayList;

public class Sugestao {
    public String codProduto = null;
    public String descricaoProduto = "";
    public String codigoFornecedor = null;
    public String fornecedor = null;
    /**
     * quantidades and datas are independent lists; nothing here keeps their sizes matched.
     */
    public ArrayList<Integer> quantidades = new ArrayList<>();
    public ArrayList<String> datas = new ArrayList<>();
    public int sugestao = 0;
    public int estoque = 0;
    public String embalagem = null;
    public boolean selecionado = false;

}
