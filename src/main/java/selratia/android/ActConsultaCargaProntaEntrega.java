/*
 * Loads the stock of the load assigned to the user in the background, then lists it with overall
 * totals. onCreate starts LoadDadosTask. doInBackground fills a four-slot array with the load
 * number, the item list and the two stock sums. onPostExecute fills the header labels and sets the
 * adapter from that array. If any step throws, the task cancels itself, and onCancelled shows an
 * alert instead of the list. Each row caches its text views in a RowViewHolder stored as the view
 * tag.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.BLL.ProntaEntregas;
import selratia.android.Entity.ProntaEntrega.ItemEstoque;

public class ActConsultaCargaProntaEntrega extends ListActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta_carga_prontaentrega);
		
		new LoadDadosTask().execute();
	}
	
	private class EstoqueProntaEntregaAdapter extends ArrayAdapter<ItemEstoque>{

		/**
		 * The inflater is fetched once, when the adapter is built, and reused for every new row.
		 */
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int textViewResourceId;
		
		public EstoqueProntaEntregaAdapter(Context context, int textViewResourceId, List<ItemEstoque> oListItemsEstoque) {
			super(context, textViewResourceId, oListItemsEstoque);
			this.textViewResourceId = textViewResourceId;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			ItemEstoque oItemEstoque = getItem(position);
			final RowViewHolder holder;			
			
			// A recycled view always carries a holder, because the holder is set as the tag when
			// the view is first inflated.
			if (convertView != null)
				holder = (RowViewHolder) convertView.getTag();
			else {
				
				convertView = vi.inflate(textViewResourceId, null);
				holder = new RowViewHolder();
				
				holder.txtCodprod = (TextView) convertView.findViewById(R.id.txtCodigo);
				holder.txtDescricao = (TextView) convertView.findViewById(R.id.txtDescricao);
				holder.txtEmbalagem = (TextView) convertView.findViewById(R.id.textViewEmbalagem);
				holder.txtEstoqueCarga = (TextView) convertView.findViewById(R.id.textViewEstCarga);
				holder.txtEstoqueDisponivel = (TextView) convertView.findViewById(R.id.textViewEstDisp);
				
				convertView.setTag(holder);
			}
			
			// The code gets locale grouping with %,d, and the stock columns use the shared decimal
			// format.
			holder.setInteger(holder.txtCodprod, oItemEstoque.getCodigo(), "%,d");
			holder.setString(holder.txtDescricao, oItemEstoque.getDescricao());
			holder.setString(holder.txtEmbalagem, oItemEstoque.getEmbalagem());
			holder.setDouble(holder.txtEstoqueCarga, oItemEstoque.getEstoqueCarga(), App.numFormatDecimals);
			holder.setDouble(holder.txtEstoqueDisponivel, oItemEstoque.getEstoqueDisponivel(), App.numFormatDecimals);

			return convertView;
		}	
	}
	
	/**
	 * Static because it holds only view references and needs no link to the activity.
	 */
	private static class RowViewHolder extends ViewHolder{
		
		public TextView txtCodprod;
		public TextView txtDescricao;
		public TextView txtEmbalagem;
		public TextView txtEstoqueCarga;
		public TextView txtEstoqueDisponivel;
		
	}
	
	private class LoadDadosTask extends AsyncTask<Void, Void, Object[]>
    {
        @Override
        protected void onPreExecute() {
            //executar antes do método doInBackground(), podendo apresentar uma caixa de diálogo, uma barra de progresso, etc
        	App.ProgressDialogShow(ActConsultaCargaProntaEntrega.this, "Carregando histórico Pronta Entega.\r\nAguarde...");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object[] doInBackground(Void... params) {
        	
        	// Slot 0 is the load number, which may be null. Slot 1 is the item list, slot 2 the
        	// summed load stock and slot 3 the summed available stock.
        	Object[] oReturnsValues = new Object[4];
        	ProntaEntregas oProntaEntregas = new ProntaEntregas();
        	
        	try{        	
        		
        		oReturnsValues[0] = oProntaEntregas.ObterNumCarregamentoAtribuido();    
        		// The load number from slot 0 is passed along even when it is null.
        		oReturnsValues[1] = oProntaEntregas.ListarEstoqueProntaEntrega((Integer)oReturnsValues[0]);
        		
        		Double vQtdeCarga = 0d;
        		Double vQtdeEstoque = 0d;
        		
        		// Sums both columns across the items: two items with load stock 2.5 and 1.0 give
        		// 3.5 in slot 2.
        		for(ItemEstoque itemEstoque : (List<ItemEstoque>) oReturnsValues[1]){        			
        			vQtdeCarga += itemEstoque.getEstoqueCarga();
        			vQtdeEstoque += itemEstoque.getEstoqueDisponivel();        			        				
        		}
        		
        		oReturnsValues[2] = vQtdeCarga;
        		oReturnsValues[3] = vQtdeEstoque;
        		
        	}catch (Exception e) {
        		
        		// With the task cancelled, AsyncTask calls onCancelled instead of onPostExecute,
        		// so the partly filled array that is still returned is never read.
        		this.cancel(false);        		
			}
        	
        	// Runs on both the success and the failure path, because the exception is caught
        	// above.
        	oProntaEntregas.Dispose();
        	
            return oReturnsValues;
        }

        @Override
        protected void onCancelled() {
        	
        	// Closes the progress dialog first, so the alert is not shown beneath it.
        	App.ProgressDialogDimiss(ActConsultaCargaProntaEntrega.this);
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaCargaProntaEntrega.this);
        	dialog.setIcon(android.R.drawable.ic_dialog_alert);
        	dialog.setTitle("Atenção");
        	dialog.setMessage("Não foi possivel apresentar os dados do estoque de Pronta Entrega. Tente novamente mais tarde");
        	dialog.setNeutralButton("OK", null);
        	dialog.create().show();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object[] aObjects) {
        	     
        	TextView textViewNumcar = (TextView)findViewById(R.id.textViewNumCarregamento);        	
        	TextView textViewEstoqueCarga = (TextView)findViewById(R.id.textViewTotalCarregamento);
        	TextView textViewEstoqueDisponivel = (TextView)findViewById(R.id.textViewTotalDisponivel);        	
        	
        	// A null load number shows a message, but the list and totals are still filled from
        	// the other slots.
        	if(aObjects[0] == null)
        		textViewNumcar.setText("Nenhum carregamento atribuido para esse usuário");
        	else        	
        		textViewNumcar.setText(String.format("%,d", aObjects[0]));
        	
        	EstoqueProntaEntregaAdapter oEstoqueProntaEntregaAdapter = new EstoqueProntaEntregaAdapter(ActConsultaCargaProntaEntrega.this, R.layout.consulta_carga_prontaentrega_row, (List<ItemEstoque>) aObjects[1]);
        	setListAdapter(oEstoqueProntaEntregaAdapter);
       	        	
        	// %.2f prints each total with two decimals: 3.5 shows as 3.50.
        	textViewEstoqueCarga.setText(String.format("%.2f", aObjects[2]));
        	textViewEstoqueDisponivel.setText(String.format("%.2f", aObjects[3]));
        	   
        	App.ProgressDialogDimiss(ActConsultaCargaProntaEntrega.this);
        }
    }  
	
}
