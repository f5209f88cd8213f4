/*
 * Lists the shortage items ("Faltas") of the order that App.getPedidoDetalhes() returns. On each
 * start, onStart reads two configuration values and the logged-in user id, picks an order number,
 * and loads the order's shortage products through a Pedidos instance, which it then disposes. It
 * then binds those products to CortesAdapter, which fills one row per product with its code,
 * description, ordered quantity and missing quantity.
 */
package selratia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.DAL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;

public class FragConsultaPedidoFaltas extends ListFragment implements ITabConfig {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.consulta_pedido_faltas, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();

        Pedidos p = new Pedidos();
        // The default integrator flag is on only when the setting equals exactly "S"; it defaults
        // to "N".
        boolean usaIntegradoraPadrao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N").equals("S");
        // The user list is matched with a substring contains check against the logged-in user id.
        String codigosCodUsurIntegradora = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
        String codUsuarioLogado = String.valueOf(App.getUsuario().getId());
        // Both branches of the conditional produce the same value: the Winthor number when it is
        // nonzero, otherwise the internal order number. For example, Winthor 0 and internal 5120
        // give 5120.
        long numPedido = (!usaIntegradoraPadrao && !codigosCodUsurIntegradora.contains(codUsuarioLogado)) ? (App.getPedidoDetalhes().getNumPedidoWinthor() == 0 ? App.getPedidoDetalhes().getNumPedido() : App.getPedidoDetalhes().getNumPedidoWinthor()) : (App.getPedidoDetalhes().getNumPedidoWinthor() == 0 ? App.getPedidoDetalhes().getNumPedido() : App.getPedidoDetalhes().getNumPedidoWinthor());
        List<Produto> produtos = p.CarregarFaltasPedido(numPedido);
        // The data access object is disposed right after loading, before the adapter is built.
        p.Dispose();

        CortesAdapter adapter = new CortesAdapter(getActivity(), R.layout.consulta_pedido_faltas_row, produtos);
        setListAdapter(adapter);
    }

    @Override
    public String getTabName() {
        return "Faltas";
    }

    /**
     * Builds row views for the shortage list from the layout id passed to the constructor.
     */
    public class CortesAdapter extends ArrayAdapterMaxima<Produto> {

        public int vRowResourceID;

        public CortesAdapter(Context context, int textViewResourceID, List<Produto> objects) {
            super(context, textViewResourceID, objects);
            this.vRowResourceID = textViewResourceID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled view is reused as is; a new row is inflated only when none is offered,
            // with a null parent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(this.vRowResourceID, null);
            }

            Produto produto = this.items.get(position);

            TextView txtCodigo = (TextView)v.findViewById(R.id.txtCodigo);
            TextView txtDescricao = (TextView)v.findViewById(R.id.txtDescricao);
            TextView txtQuantidade = (TextView)v.findViewById(R.id.txtQuantidade);
            TextView txtQuantidadeFalta = (TextView)v.findViewById(R.id.txtQuantidadeFalta);

            // Quantities are written with Double.toString, so 3 prints as "3.0". Each field is
            // skipped if the row layout lacks that id.
            if (txtCodigo != null) txtCodigo.setText(Integer.toString(produto.getCodigo()));
            if (txtDescricao != null) txtDescricao.setText(produto.getDescricao());
            if (txtQuantidade != null) txtQuantidade.setText(Double.toString(produto.getQuantidade()));
            if (txtQuantidadeFalta != null) txtQuantidadeFalta.setText(Double.toString(produto.getQuantidadeFalta()));

            return v;
        }
    }

}
