/*
 * Lists the current client's open receivables with a summary of count and totals, and lets each
 * row expand to show more detail. A checkbox, persisted as a boolean setting, chooses between all
 * titles and those of the user's responsibility, and every change reloads the list. ListarTitulos
 * fetches on a background thread, sums the totals, then on the UI thread installs a new adapter
 * and writes the summary fields. bRowTogled holds the expanded flag per position. It is cleared on
 * each load and allocated lazily in getView with the adapter's count, so it always matches the
 * list on screen.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Titulos;
import selratia.android.Entity.Titulo;

public class ActClientesDetalhesTitPendentes extends ListActivity {
	/**
	 * Replaced by the background thread on each load; the new adapter wraps this list.
	 */
	private List<Titulo> alTitulo = null;
	private ClienteTitPendenteAdapter adapterCliente;
	private CheckBox chkMeusTitulos;
	/**
	 * One flag per position, true when that row's detail box is open; null means not yet allocated
	 * for the current list.
	 */
	boolean[] bRowTogled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);		
		setContentView(R.layout.clientes_detalhes_tit_pendentes);
			
        chkMeusTitulos = (CheckBox) findViewById(R.id.chkMeusTitulos); 
        // Restores the saved filter choice, defaulting to all titles.
        chkMeusTitulos.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean("CLIENTE_TIT_MEUS_TITULOS", false));
        // Attached after setChecked, so restoring the saved value does not fire a second load.
        chkMeusTitulos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// Saved before reloading so the next visit starts with the same filter.
        		Configuracoes.SalvarConfiguracaoRegistroBoolean("CLIENTE_TIT_MEUS_TITULOS", isChecked);
        		ListarTitulos();
        	}
        });
                
		ListarTitulos();
	}
	
	private void ListarTitulos() {
		App.ProgressDialogShow(this, "Carregando relação de títulos. Aguarde...");
		
		new Thread() {
			void AtualizarValoresUI(final int pTitulosAberto, final double pValorAberto, final double pValorVencido, final double pValorInadimplente) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Cleared again just before the new adapter so getView allocates an array
						// of the new list's size; old flags would otherwise open rows at the same
						// positions in a different list.
						bRowTogled = null;
						adapterCliente = new ClienteTitPendenteAdapter(ActClientesDetalhesTitPendentes.this,
								R.layout.clientes_detalhes_tit_pendentes_row,
								alTitulo);				
						setListAdapter(adapterCliente);		        
						
				        TextView txtTituloAberto = (TextView) findViewById(R.id.txtTituloAberto);
				        TextView txtValorAberto = (TextView) findViewById(R.id.txtValorAberto);
				        TextView txtValorVencido = (TextView) findViewById(R.id.txtValorVencido);
				        TextView txtValorInadimplente = (TextView) findViewById(R.id.txtValorInadimplente);
				        			        
				        txtTituloAberto.setText(String.valueOf(pTitulosAberto));
				        txtValorAberto.setText(App.currencyFormat.format(pValorAberto));
				        txtValorVencido.setText(App.currencyFormat.format(pValorVencido));
				        txtValorInadimplente.setText(App.currencyFormat.format(pValorInadimplente));
					}
				});
			 }
			
			public void run() {
				bRowTogled = null;
				
				Titulos oTitulosBLL = new Titulos();
				Titulo.ModoListagem vModList = Titulo.ModoListagem.TODOS;
				// The checkbox is read here, on the background thread, so the load uses its state
				// at the moment the thread runs.
				if (chkMeusTitulos.isChecked()) vModList = Titulo.ModoListagem.MINHARESPONSABILIDADE;
				
				alTitulo = oTitulosBLL.ObterTitulosEmAberto(vModList, App.getCliente().getCodigo());
				oTitulosBLL.Dispose();
				 
				// Each title adds its value to open, and separately to overdue and to delinquent
				// when those flags hold, so one title can count in both. E.g. 100 overdue, 50
				// overdue and delinquent, and 30 current give open 180, overdue 150 and delinquent
				// 50.
				double totalAberto = 0D;
				double totalVencido = 0D;
				double totalInadimplente = 0D;
				
				for(Titulo oTitulo : alTitulo) {
					totalAberto += oTitulo.getValor();
					
					if (oTitulo.getVencido()) totalVencido += oTitulo.getValor();
					if (oTitulo.isInadimplente()) totalInadimplente += oTitulo.getValor();
				}

				// The open count is the list size, so it follows the chosen filter like the
				// totals.
				AtualizarValoresUI(alTitulo.size(), totalAberto, totalVencido, totalInadimplente);
				
				App.ProgressDialogDimiss(ActClientesDetalhesTitPendentes.this);
			}
		}.start();
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	private class ClienteTitPendenteAdapter extends ArrayAdapterMaxima<Titulo> {

		public ClienteTitPendenteAdapter(Context context, int textViewResourceId, List<Titulo> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Allocated on the first bind after a load, sized by getCount(), so every position
			// indexes inside it.
			if (bRowTogled == null) bRowTogled = new boolean[getCount()];
			
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_detalhes_tit_pendentes_row, null);
			}
			Titulo oTitulo = items.get(position);
			TextView txtDuplicata = (TextView) v.findViewById(R.id.txtDuplicata);
			TextView txtJuros = (TextView) v.findViewById(R.id.txtJuros);
			TextView txtDtEmissao = (TextView) v.findViewById(R.id.txtDtEmissao); 
			TextView txtDtVencimento = (TextView) v.findViewById(R.id.txtDtVencimento); 
			TextView txtAtr = (TextView) v.findViewById(R.id.txtAtr); 
			
			TextView txtValor = (TextView) v.findViewById(R.id.txtValor); 
			TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc); 
			TextView txtSaldo = (TextView) v.findViewById(R.id.txtSaldo); 
			TextView txtTxJuros = (TextView) v.findViewById(R.id.txtTxJuros); 
			TextView txtJurosDia = (TextView) v.findViewById(R.id.txtJurosDia); 
			
			TextView txtCodCobranca = (TextView) v.findViewById(R.id.txtCodCobranca);
			TextView txtCobranca = (TextView) v.findViewById(R.id.txtCobranca);
			
			final LinearLayout box = (LinearLayout) v.findViewById(R.id.box);

			// Each view is null-checked, so a row layout lacking one of these ids still fills the
			// others.
			if (txtDuplicata != null) {
				// Uses the default locale's grouping, e.g. 12345 with prestação 2 gives "12,345-2"
				// in an English locale.
				txtDuplicata.setText(String.format("%,d-%s", oTitulo.getDuplicata(), oTitulo.getPrestacao()));
			}
			
			if (txtJuros != null) txtJuros.setText(App.currencyFormat.format(oTitulo.getJuros())); 
			if (txtDtEmissao != null) txtDtEmissao.setText(App.dtFormatShortNone.format(oTitulo.getDataEmissao()));
			
			// Delinquent is checked first, so a title that is both delinquent and overdue shows
			// red.
			if (txtDtVencimento != null) {				
				//status - vermelho inadimplente, laranja vencido, verde em dia
				if (oTitulo.isInadimplente()) txtDtVencimento.setTextColor(Color.RED);
				else if (oTitulo.getVencido()) txtDtVencimento.setTextColor(Color.rgb(255, 165, 0));
				else txtDtVencimento.setTextColor(Color.GREEN);
				
				txtDtVencimento.setText(App.dtFormatShortNone.format(oTitulo.getDataVencimento()));
			}
			
			if (txtAtr != null) txtAtr.setText(oTitulo.getDiasAtraso() + " dias"); 
			if (txtValor != null) txtValor.setText(App.currencyFormat.format(oTitulo.getValor()));
			if (txtDesc != null) txtDesc.setText(App.currencyFormat.format(oTitulo.getValorDesconto()));
			if (txtSaldo != null) txtSaldo.setText(App.currencyFormat.format(oTitulo.getSaldo())); 
			// The rate is scaled by 100 before formatting, e.g. 0.025 becomes 2.5 and then "2.5%";
			// %% writes the literal sign.
			if (txtTxJuros != null) txtTxJuros.setText(String.format("%s%%", App.numFormatDecimals.format(oTitulo.getTaxaJuros() * 100D))); 
			if (txtJurosDia != null) txtJurosDia.setText(App.currencyFormat.format(oTitulo.getJurosDia())); 
			
			if (oTitulo.getCobranca() != null) { 
				if (txtCodCobranca != null) txtCodCobranca.setText(oTitulo.getCobranca().getCodigo());
				if (txtCobranca != null) txtCobranca.setText(oTitulo.getCobranca().getDescricao());
			} else {
				// Cleared when there is no cobrança so a recycled row does not keep the previous
				// title's values.
				if (txtCodCobranca != null) txtCodCobranca.setText("");
				if (txtCobranca != null) txtCobranca.setText("");
			}
			
			// Applies the stored flag so a recycled view shows the expansion state of its new
			// position, not the old one.
			HandleMoreInformationStatus(box, bRowTogled[position]);
			
			// A new listener on each bind replaces the old one and captures this position and box.
			v.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			// Flips the stored flag and shows or hides the box in one step, so the state
	    			// survives scrolling.
	    			HandleMoreInformationStatus(box, bRowTogled[position] = !bRowTogled[position]);
	    		}
	    	});
			
			return v;			
		}
		
		/**
		 * GONE, not INVISIBLE, so a closed box takes no space in the row.
		 */
		private void HandleMoreInformationStatus(View v, boolean status) {
	    	if (!status) {
	    		v.setVisibility(View.GONE);
	    	}else { 
	    		v.setVisibility(View.VISIBLE);
	    	}
		}
	}

}
