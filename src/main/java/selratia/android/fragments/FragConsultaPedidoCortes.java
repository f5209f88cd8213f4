/*
 * Lists the cut items of the order currently held in App and labels the tab "Cortes". Each time
 * the fragment starts, it picks an order number, loads that order's cut products through a Pedidos
 * object, and disposes of that object. It then binds the products through CortesAdapter, which
 * fills a code, description and quantity for each row.
 */
package selratia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.Arrays;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.DAL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;

public class FragConsultaPedidoCortes extends ListFragment implements ITabConfig {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.consulta_pedido_cortes, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

        // The flag is set only when the setting equals exactly "S", and its default is "N".
        // Together with the user list below, it picks the order number. If the flag is off and the
        // user is not listed, the local number is used. Otherwise the Winthor number is used,
        // unless it is 0, in which case the local number is used.
        boolean vUsarIntegradora = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N").equals("S");
        // Runs of non-digits separate the list, so "12, 34" gives the tokens 12 and 34, and a user
        // with id 34 counts as listed.
        String vCodUsuariosIntegradora = Configuracoes
                .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
        // The user id is compared as text against each number listed in the CODUSUR_UTILIZAM_INTEGRADORA setting string.
        String vUsuario = String.valueOf(App.getUsuario().getId());

		// Variável de pedido
        long vNumPedido = !vUsarIntegradora && !Arrays.asList(vCodUsuariosIntegradora.split("\\D+")).contains(vUsuario)
                ? App.getPedidoDetalhes().getNumPedido()
				: App.getPedidoDetalhes().getNumPedidoWinthor() == 0
                ? App.getPedidoDetalhes().getNumPedido()
				: App.getPedidoDetalhes().getNumPedidoWinthor();
		
		// Consultando o banco de dados
		Pedidos cConsultaPedido = new Pedidos();
		
		// Recuperando os dados
		List<Produto> vProdutos =  cConsultaPedido.CarregarCortesPedido(vNumPedido);
		
		// Destruindo objeto
		cConsultaPedido.Dispose();
		
		// Configurando o Adapter
        CortesAdapter CortesAdapter = new CortesAdapter(getActivity(), R.layout.consulta_pedido_cortes_row, vProdutos);
		// A new adapter replaces the old one on every start, so the list is reloaded each time the
		// tab becomes visible.
		setListAdapter(CortesAdapter);
	}

	/* Subclasse que representa o Adapter customizado */
	public class CortesAdapter extends ArrayAdapterMaxima<Produto> 
	{
		/**
		 * Kept so that getView inflates the same row layout that was passed to the constructor.
		 */
		public int vRowResourceID;

		public CortesAdapter(Context context, int textViewResourceId, List<Produto> objects) {
			super(context, textViewResourceId, objects);
			vRowResourceID = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Recycled rows are reused as they are, and a new row is inflated only when none is
			// offered.
			if (row == null) {
				LayoutInflater vinflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vinflater.inflate(vRowResourceID, null);
			}

			// Each list position maps to one Produto in the adapter's items.
			Produto produto = items.get(position);

			TextView txtCod = row.findViewById(R.id.txtCodProd);
			TextView txtDescricao = row.findViewById(R.id.txtDescricao);
			TextView txtQtPedida = row.findViewById(R.id.txtQTPEDIDA);

			// The null checks let a row layout that lacks any of these views still render. The
			// quantity goes through Double.toString, so 5 shows as "5.0".
			if (txtCod != null) { txtCod.setText(Integer.toString(produto.getCodigo()));}
			if (txtDescricao != null) { txtDescricao.setText(produto.getDescricao());}
			if (txtQtPedida != null) { txtQtPedida.setText(Double.toString(produto.getQuantidade()));}

			return row;
		}

	}
	
	/**
	 * Supplies the tab label.
	 */
	@Override
	public String getTabName() {
		return "Cortes";
	}

}
