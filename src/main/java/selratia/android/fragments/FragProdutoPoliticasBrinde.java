/*
 * Shows the gift policies of the product held by App as a list tab, one row per PoliticaBrinde,
 * and opens an item screen for the row that is tapped. onStart reads the current product and shows
 * a wait dialog, then starts a thread that posts straight back to the fragment's Handler. There
 * the adapter is built from the product's commercial policies, set on the list, and the dialog is
 * dismissed. The nested adapter fills each row from one policy and attaches the click that passes
 * that policy's code on.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.activities.ActConsultaPoliticasComBrindesItens;
import selratia.android.activities.ActPedidoTabelaPoliticasComerciaisVigentes;
import selratia.android.interfaces.ITabConfig;

public class FragProdutoPoliticasBrinde extends ListFragment implements ITabConfig {

   /**
    * Static, so this value is shared by every instance of the fragment rather than held per tab.
    */
   public static ActPedidoTabelaPoliticasComerciaisVigentes telaPai;
	
   public Produto oProdutoSelecionado;
   /**
    * Created with the fragment, so it is bound to the looper of the thread that constructed it,
    * and the runnables posted from the worker thread run there.
    */
   public Handler handler = new Handler();
   public PolBrindeAdapter adapterBrindes;
   
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pedido_tabela_detalhe_politicas_brinde, container, false);
   }
   
	public void onStart(){
		super.onStart();
		
		// Read again on each onStart, so returning to the tab rebuilds the list from whichever
		// product App holds at that moment.
		oProdutoSelecionado = App.getProduto();
		
		// Closed only at the end of the posted runnable, after the adapter has been set.
		App.ProgressDialogShow(getActivity(), getResources().getString(R.string.pleasewait));
				
		new Thread(){
			public void run() {
				
				// Building the adapter and calling setListAdapter touch views, so they go through
				// the handler instead of running on the worker thread.
				handler.post(new Runnable(){
					@Override
					public void run() {

						
						adapterBrindes = new PolBrindeAdapter(getActivity(), 
								R.layout.pedido_tabela_detalhe_politicas_brinde_row, 
								oProdutoSelecionado.getPoliticasComerciais().getPoliticasBrinde());
						
						setListAdapter(adapterBrindes);
						
						App.ProgressDialogDismiss(getActivity());
					}
				});
				
			}
		}.start();
	}
		
	public String getTabName(){
		// Label that ITabConfig callers show for this tab.
		return "Pol. Brinde 349";
	}	

	//ADAPTER--------------------------------------------------------------------

	public class PolBrindeAdapter extends ArrayAdapterMaxima<PoliticaBrinde> {
		
		
		public PolBrindeAdapter(Context context, int textViewResourceId,
				List<PoliticaBrinde> objects) {
			
			super(context, textViewResourceId, objects);
		}
		
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	    	// A recycled row keeps the text of its previous item, so every field below is set on
	    	// every call.
	    	View v = convertView;
	        
	        if (v == null) {
	        	
	            LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.pedido_tabela_detalhe_politicas_brinde_row, null, false);
	        }

	        // The list is indexed by the position the ListView asks for.
	        final PoliticaBrinde oPoliticaBrinde = items.get(position);
			
        		TextView txtDesc = (TextView) v.findViewById(R.id.item_politica_brinde_descricao);
        		TextView txtVigencia = (TextView) v.findViewById(R.id.item_politica_brinde_vigencia);
        		TextView txtObs = (TextView) v.findViewById(R.id.item_politica_brinde_obs);
        		TextView txtTpCampanha= (TextView) v.findViewById(R.id.item_politica_brinde_tpcampanha);

        		// Code 0 or a null description leaves this text empty. "%,d" groups digits by
        		// locale, e.g. 12345 shows as "12,345" in English.
        		if (oPoliticaBrinde.getCodigo() != 0 && oPoliticaBrinde.getDescricao() != null)
        			txtDesc.setText(String.format("%,d - %s", oPoliticaBrinde.getCodigo(), oPoliticaBrinde.getDescricao()));
        		else
        			txtDesc.setText("");
      	
        		txtTpCampanha.setText(oPoliticaBrinde.getTipoCampanha());
	        	
        		// One of four texts is chosen from which dates are present. For example, with only
        		// a start date the result is "A partir de <start>", and with neither date it is
        		// the fixed "Vigencia não definida".
        		String vigencia = "";
        		if (oPoliticaBrinde.getDataInicio() != null && oPoliticaBrinde.getDataFim() != null){
        			vigencia = String.format("De %s a %s", App.dtFormatShortNone.format(oPoliticaBrinde.getDataInicio()), 
        													   App.dtFormatShortNone.format(oPoliticaBrinde.getDataFim()));
        		}
        		else if (oPoliticaBrinde.getDataInicio() != null && oPoliticaBrinde.getDataFim() == null){
        			vigencia = String.format("A partir de %s", App.dtFormatShortNone.format(oPoliticaBrinde.getDataInicio()));
        		}
        		else if (oPoliticaBrinde.getDataInicio() == null && oPoliticaBrinde.getDataFim() != null){
        			vigencia = String.format("Até %s", App.dtFormatShortNone.format(oPoliticaBrinde.getDataFim()));
        		}
        		else{
        			vigencia = "Vigencia não definida";
        		}
        		
        		txtVigencia.setText(vigencia);
        		
        		// Both observations present are joined with a newline, a single one is shown
        		// alone, and both empty gives the fallback text. For example, obs1 "A" and obs2 ""
        		// shows "A".
        		if (oPoliticaBrinde.getObs1().length() == 0 && oPoliticaBrinde.getObs2().length() > 0){
        			txtObs.setText(oPoliticaBrinde.getObs2());
        		}
        		else if (oPoliticaBrinde.getObs1().length() > 0 && oPoliticaBrinde.getObs2().length() > 0){
        			txtObs.setText(oPoliticaBrinde.getObs1() + "\n" + oPoliticaBrinde.getObs2());
        		}
        		else if (oPoliticaBrinde.getObs1().length() > 0 && oPoliticaBrinde.getObs2().length() == 0){
        			txtObs.setText(oPoliticaBrinde.getObs1());
        		}
        		else{
        			txtObs.setText("Nenhuma observação definida");
        		}
	        	
	        	//DEFINE EVENTO DE CLIQUE
	        	v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The listener is replaced on every getView and captures this call's
						// policy, so a recycled row opens the policy it currently shows.
						Intent in = new Intent(getActivity(), ActConsultaPoliticasComBrindesItens.class);
						in.putExtra("COD_POLITICA_BRINDE", oPoliticaBrinde.getCodigo());
						startActivity(in);
					}
				});
	        
	        return v;
	    }
	}
}
