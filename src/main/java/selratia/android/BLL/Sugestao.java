/*
 * Loads suggestions for the customer of the current order held in App, optionally for one product.
 * The item argument is not used, because the customer code always comes from App.getPedido().
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Produto;

public class Sugestao {
    public selratia.android.DAL.Sugestao oSugestaoDAL;

    public Sugestao() {
        oSugestaoDAL = new selratia.android.DAL.Sugestao();
    }

    public List<selratia.android.Entity.Sugestao> get(String item) {
        // Needs a current order with a customer set; the customer code is passed to the data layer
        // as text.
        return oSugestaoDAL.get(String.valueOf(App.getPedido().getCliente().getCodigo()));
    }

    public List<selratia.android.Entity.Sugestao> get(String item, Produto produto) {
        return oSugestaoDAL.get(String.valueOf(App.getPedido().getCliente().getCodigo()), produto);
    }
}
