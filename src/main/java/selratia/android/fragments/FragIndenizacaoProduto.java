/*
 * Lists the items of the shared Indenizacao in App, one row per IndenizacaoItem. Each row shows a
 * rounded indemnity value, its total and its percentage of the sale price. A tap opens a detail
 * popup through UtilitiesManipulacaoIndenizacao. A long press asks for confirmation, then removes
 * the item through the Indenizacoes class and rebinds the list. onResume and onPause rebuild the
 * adapter from the current item list and notify it.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import java.math.BigDecimal;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.Indenizacoes;
import selratia.android.Entity.IndenizacaoItem;
import selratia.android.R;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.Preferencias;
import selratia.android.utilities.UtilitiesManipulacaoIndenizacao;

public class FragIndenizacaoProduto extends ListFragment implements ITabConfig, IReloadableFragment {
	
	public UtilitiesManipulacaoIndenizacao oActIndenizacaoUtilities;
	
	/**
	 * Replaced by each BindDataAdapter call; reload notifies whichever adapter is current.
	 */
	public ProdutoAdapter adapterProduto;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View oProduto = inflater.inflate(R.layout.indenizacao_produto, container, false);   
        return oProduto;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		oActIndenizacaoUtilities = new UtilitiesManipulacaoIndenizacao(getActivity());		
	}
	
	@Override
	public void onResume() {
		// Rebinds to the list getItens returns now, so the rows follow the Indenizacao currently
		// held in App.
		BindDataAdapter(App.getIndenizacao().getItens());
		reload();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Checks for null because onPause may run when App no longer holds an Indenizacao.
		if (App.getIndenizacao() != null){
			BindDataAdapter(App.getIndenizacao().getItens());
			reload();			
		}
		super.onPause();
	}
	
	public final void BindDataAdapter(ArrayList<IndenizacaoItem> dados) {
		adapterProduto = new ProdutoAdapter(getActivity(), R.layout.indenizacao_produto_row, dados);
		setListAdapter(adapterProduto);
	}
	
	public class ProdutoAdapter extends ArrayAdapterMaxima<IndenizacaoItem> {

		public ProdutoAdapter(Context context, int textViewResourceID, ArrayList<IndenizacaoItem> items) {
			super(context, textViewResourceID, items);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View oView = convertView;

			if (oView == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				oView = vi.inflate(R.layout.indenizacao_produto_row, null);
			}

			// Final so the click listeners below can capture the row's item.
			final IndenizacaoItem oItem = items.get(position);
			TextView txtCodigo = (TextView) oView.findViewById(R.id.data_cliente_codigo);
			TextView txtDescricao = (TextView) oView.findViewById(R.id.data_cliente_nome);
			TextView txtPrecoVenda = (TextView) oView.findViewById(R.id.data_cliente_precovenda);
			TextView txtQuantidade = (TextView) oView.findViewById(R.id.data_cliente_quantidade);
			TextView txtPercentual = (TextView) oView.findViewById(R.id.data_cliente_percindenizacao);			
			TextView txtValorIndenizacao = (TextView) oView.findViewById(R.id.data_cliente_vlindenizacao);
			TextView txtTotal = (TextView) oView.findViewById(R.id.data_cliente_totalindenizacao);
			
			int iNumCasaDecimal = new Preferencias(getContext(), "NUM_CASA_DECIMAL").getInt("NUM_CASA_DECIMAL");

			// Building the BigDecimal from String.valueOf uses the double's short decimal text,
			// e.g. 0.1 becomes exactly 0.1 rather than its long binary expansion.
			BigDecimal valorIndenizacaoArredondado = new BigDecimal(String.valueOf(oItem.getValorIndenizacao()));
			// Rounding mode 6 is BigDecimal's ROUND_HALF_EVEN: 1.005 becomes 1.00 and 1.015
			// becomes 1.02.
			valorIndenizacaoArredondado = valorIndenizacaoArredondado.setScale(2, 6);
			if (txtCodigo != null)
				txtCodigo.setText(String.format("%d", oItem.getCodigo()));

			if (txtDescricao != null)
				txtDescricao.setText(oItem.getDescricao());

			if (txtPrecoVenda != null)
				txtPrecoVenda.setText(App.currencyFormat.format(oItem.getPrecoVenda()));
			
			if (txtValorIndenizacao != null)
				txtValorIndenizacao.setText(App.currencyFormat.format(valorIndenizacaoArredondado));

			if (txtTotal != null) {
				// The total uses the already-rounded unit value, e.g. 2.35 × quantity 3.0 gives
				// 7.050 before currency formatting.
				BigDecimal totalIndenizacao = valorIndenizacaoArredondado.multiply(new BigDecimal(String.valueOf(oItem.getQuantidade())));
				txtTotal.setText(App.currencyFormat.format(totalIndenizacao));
			}
			
			if (txtPercentual != null){
				// The ratio is rounded to two places before it is multiplied by 100, so the
				// percentage moves in whole steps. For example, 12.34 / 50 = 0.2468 rounds to 0.25
				// and shows as "25.00% ".
				double percentual = norvavan.android.Data.Utilities.Math.round((oItem.getValorIndenizacao() / oItem.getPrecoVenda()),2,norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * 100 ;
				txtPercentual.setText(String.format("%.2f%% ", percentual));
			}
			
			if (txtQuantidade != null)
				txtQuantidade.setText(Double.toString(oItem.getQuantidade()));
			
			// Listeners are set again on every call because a recycled row would otherwise keep
			// the listener for an earlier item.
			oView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oActIndenizacaoUtilities.AbrirPopUpDetalhes(oItem.getCodigo(), FragIndenizacaoProduto.this);
				}
			});
			
			oView.setOnLongClickListener(new View.OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					RemoverItem(oItem.getCodigo());
					// Returning true consumes the long press, so the normal click does not also
					// fire.
					return true;
				}
			});
			
			return oView;
		}

	}
	
	/**
	 * The dialog cannot be cancelled; only "Não" or "Sim" closes it. "Sim" removes only the first
	 * item whose code matches. It then disposes of the Indenizacoes instance and rebinds the list,
	 * which happens even when no item matched.
	 */
	public final void RemoverItem(final int pCodigoItem){
		
		new AlertDialog.Builder(getActivity())
       .setMessage("Deseja excluir o produto selecionado?")
       .setCancelable(false)
       .setIconAttribute(android.R.attr.alertDialogIcon)
       .setNegativeButton("Não", null)
       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
           	Indenizacoes oBLLIndenizacoes = new Indenizacoes();
           	for(IndenizacaoItem oItemIndenizacao : App.getIndenizacao().getItens()){
           		if(oItemIndenizacao.getCodigo() == pCodigoItem){
           			oBLLIndenizacoes.RemoverItem(App.getIndenizacao(), App.getPedidoDaIndenizacao(), oItemIndenizacao);
           			break;
           		}
           	}
				oBLLIndenizacoes.Dispose();
				BindDataAdapter(App.getIndenizacao().getItens());
           }
       })
       .setTitle("Confirmação")
       .create().show();		
	}

	@Override
	public String getTabName() {
		return "Produtos";
	}
	
	@Override
	public void reload() {
		// Only notifies the current adapter; it does not re-read the item list.
		adapterProduto.notifyDataSetChanged();
	}
}
