/*
 * Lists product brands and stores the selected brand for an order. The brand position is read from
 * the "posicaomarca" key in the private "PESalesPrefs" preferences, defaulting to 0. A new or
 * continued product choice updates the stored brand; otherwise a new one is saved. Order numbers
 * are cast from long to int for the DAL.
 */
package selratia.android.BLL;

import android.content.SharedPreferences;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.MarcaProduto;
import selratia.android.Entity.Pedido;
import selratia.android.R;

public class MarcasProdutos
{

    public selratia.android.DAL.MarcasProdutos oMarcasProdutosDAL = new selratia.android.DAL.MarcasProdutos();

    public List<MarcaProduto> Listar(String codigo, String descricao)
    {
        List<MarcaProduto> listaRetorno = oMarcasProdutosDAL.Listar(codigo, descricao);

        // The "all brands" entry with code 0 is prepended only when brands exist; an empty result
        // stays empty.
        if (listaRetorno.size() > 0)
        {
            MarcaProduto dummyItem = new MarcaProduto();
            dummyItem.setCodigoMarca(0);
            dummyItem.setDescricaoMarca(App.getAppContext().getString(R.string.BLL_TODOS_MARCAS));
            listaRetorno.add(0,dummyItem);
        }

        return listaRetorno;
    }

    // UPDATE do código da marca para o pedido OU INSERT.
    public void SalvarMarca(boolean escolherMaisProdutos, boolean novoProduto){

        try
        {
            SharedPreferences preferences = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
            int posicaoMarca = preferences.getInt("posicaomarca", 0);

            if (escolherMaisProdutos || novoProduto) {

                oMarcasProdutosDAL.AtualizarMarca((int) App.getPedido().getNumPedido(), posicaoMarca);

            } else {

                oMarcasProdutosDAL.SalvarMarca((int) App.getPedido().getNumPedido(), posicaoMarca);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Same rule applied to the given order, but exceptions reach the caller.
     */
    public void SalvarMarca(boolean escolherMaisProdutos, boolean novoProduto, Pedido pedido){

        SharedPreferences preferences = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
        int posicaoMarca = preferences.getInt("posicaomarca", 0);

        if (escolherMaisProdutos || novoProduto) {

            oMarcasProdutosDAL.AtualizarMarca((int) pedido.getNumPedido(), posicaoMarca);

        } else {

            oMarcasProdutosDAL.SalvarMarca((int) pedido.getNumPedido(), posicaoMarca);

        }

    }

    /**
     * Reads the brand of the app's current order.
     */
    public int BuscarMarca() {
         return oMarcasProdutosDAL.BuscarMarca((int)App.getPedido().getNumPedido());
    }

    /**
     * Reads the brand of an explicit order number.
     */
    public int BuscarMarcaDuplic(int numPedido)
    {
        return oMarcasProdutosDAL.BuscarMarca(numPedido);
    }

}
