/*
 * Lists open titles grouped by client, with pinned client headers, a filter menu offering four
 * listing modes and a footer with the total count and value. Each filter choice starts a
 * background load that queries the grouped titles and saves the chosen mode, which onCreate
 * restores on the next start. When the load finishes it publishes its groups, totals and mode to
 * the activity fields. The inner adapter reads those shared fields, flattening the groups into one
 * position range for rows and section headers. Tapping a row expands or collapses its extra
 * details.
 */
package selratia.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Widgets.ListView.GroupingAdapter;
import norvavan.android.Widgets.ListView.GroupingListView;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Titulos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Titulo;
import selratia.android.Entity.Titulo.ModoListagem;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActConsultaTitAbertos extends MasterActivity{
	
	/**
	 * Groups from the latest finished load, in display order. Each pair holds the client with its
	 * totals array (index 0 shown as open value, index 1 as overdue value) and that client's
	 * titles. The adapter reads this on every call, so it must be set before the adapter is
	 * created.
	 */
	List<Pair<Pair<Cliente, double[]>, List<Titulo>>> alTitulo;
	SectionComposerAdapter adapter;
	GroupingListView oGrpListView;
	/**
	 * Count and total value of the last finished load, copied in by onPostExecute.
	 */
	Holder<Integer> pQuantidadeTitulos;
	Holder<Double> pValorTotalTitulos;
	/**
	 * Listing mode of the last finished load.
	 */
	ModoListagem vTipoPesquisa;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_tit_abertos);
                
        // Restores the mode saved by the previous load, using code 0 when none was saved, so the
        // screen reopens with the last filter.
        vTipoPesquisa = Titulo.ModoListagem.MapIntToEnum(
        			Configuracoes.ObterConfiguracaoRegistroInt(
        					"TipoPesquisaTitulos", 0));
        
        FiltrarDados(vTipoPesquisa);
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater oInflater = getMenuInflater();
		oInflater.inflate(R.menu.consultar_tit_abertos_filtro, menu);
		return true;
	}
	

	/**
	 * Returns true for every selection, including items with no case here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.legenda: 
		{    
		    Dialog dialog = new Dialog(this);
		    
		    // Android requires window features to be requested before setContentView.
		    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		    dialog.setContentView(R.layout.legenda_titulos);
		    dialog.setTitle("Legenda");
		    dialog.show();
		    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
		    		android.R.drawable.ic_dialog_info);
		    break;
		}
		case R.id.filtro:
		{	
		    final CharSequence[] items = { "Todos os Títulos em Aberto",
		    							   "Somente Títulos Vencidos", 
		    							   "Somente Títulos Inadimplentes",
		    							   "Títulos sob minha responsabilidade"                                          
		                                 };

			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("Selecione o filtro:");
			ab.setItems(items, new DialogInterface.OnClickListener() 
		    {
		            public void onClick(DialogInterface dialog, int whichButton){                      
		                // The index of the tapped entry follows the order of the items array
		                // above, so reordering either one must be mirrored in the other.
		                switch(whichButton){
		                    case 0:
		                    	FiltrarDados(ModoListagem.TODOS);
		                        break;
		                    case 1:
		                    	FiltrarDados(ModoListagem.VENCIDOS);
		                        break;
		                    case 2:
		                    	FiltrarDados(ModoListagem.INADIMPLENTES);
		                        break;
		                    case 3:
		                    	FiltrarDados(ModoListagem.MINHARESPONSABILIDADE);
		                    	break;
		                }
		            }
		    });
			ab.show();
		    break;
		}
		}

		return true;
	}
    
	/**
	 * Each call starts a new background load. The existing adapter stays in place and is refreshed
	 * when the load finishes.
	 */
	protected void FiltrarDados(ModoListagem pModoListagem) {
		new ObterDados().execute(pModoListagem);
	}

	private class ObterDados extends AsyncTask<ModoListagem, Void, List<Pair<Pair<Cliente, double[]>, List<Titulo>>>> {

		/**
		 * Footer with the totals, hidden while loading and shown again with an animation once
		 * results arrive.
		 */
		LinearLayout linearRodape;
		// This load's own totals and mode, so a later load cannot replace them before onPostExecute.
		Holder<Integer> pQuantidadeTitulos;
		Holder<Double> pValorTotalTitulos;
		ModoListagem vTipoPesquisa;
		
		@Override
		protected void onPreExecute() {
			
			linearRodape = ((LinearLayout) findViewById(R.id.LinearRodape));
			linearRodape.setVisibility(View.GONE);
			
			App.ProgressDialogShow(ActConsultaTitAbertos.this, "Carregando relação de títulos. Aguarde...");
			super.onPreExecute();
		}
		  
	    /**
	     * Runs off the UI thread. It queries open titles grouped by client for the requested mode,
	     * releases the BLL object, then saves the mode code so onCreate restores it next time.
	     * Only params[0] is used.
	     */
	    protected List<Pair<Pair<Cliente, double[]>, List<Titulo>>> doInBackground(ModoListagem... params)  {
	    	pQuantidadeTitulos = new Holder<Integer>(0);
			pValorTotalTitulos = new Holder<Double>(0.0);
			Titulos oTitulosBLL = new Titulos();
			// The two holders start at zero and are read in onPostExecute for the footer count and
			// value. The extra Holder passed here is never read afterwards.
			List<Pair<Pair<Cliente, double[]>, List<Titulo>>> retObj = oTitulosBLL.obterTitulosAgrupados(Titulo.Status.ABERTO, params[0], null, null, null, null, null,
					pValorTotalTitulos, pQuantidadeTitulos, new Holder<Double>(0.0), null);
			oTitulosBLL.Dispose();
			vTipoPesquisa = params[0];
			Configuracoes.SalvarConfiguracaoRegistroInt("TipoPesquisaTitulos", vTipoPesquisa.getCodigo());
			return retObj;
        }

       
		protected void onPostExecute(List<Pair<Pair<Cliente, double[]>, List<Titulo>>> result) {
			
		   // Runs on the UI thread, so the adapter sees the new groups only from here on.
		   alTitulo = result;
		   ActConsultaTitAbertos.this.pQuantidadeTitulos = pQuantidadeTitulos;
		   ActConsultaTitAbertos.this.pValorTotalTitulos = pValorTotalTitulos;
		   ActConsultaTitAbertos.this.vTipoPesquisa = vTipoPesquisa;
		   // The list view, empty view, pinned header and adapter are set up on the first load
		   // only; later loads reuse them and just notify the change.
		   if (adapter==null){	   
			   oGrpListView = (GroupingListView) findViewById(R.id.grpListTitulos);
			   oGrpListView.setEmptyView(findViewById(R.id.empty_view));
	           // The header layout takes its layout params from the list without being attached to
	           // it.
	           oGrpListView.setPinnedHeaderView(LayoutInflater.from(ActConsultaTitAbertos.this).inflate(
	        		   R.layout.consulta_tit_abertos_header, oGrpListView, false));
	           oGrpListView.setAdapter(adapter = new SectionComposerAdapter());
           } 
		   else adapter.notifyDataSetChanged();
		   
		   TextView txtTituloAberto = (TextView) findViewById(R.id.txtTituloAberto);
		   TextView txtValorAberto = (TextView) findViewById(R.id.txtValorAberto);
		   txtTituloAberto.setText(String.valueOf(pQuantidadeTitulos.value));
		   txtValorAberto.setText(App.currencyFormat.format(pValorTotalTitulos.value));
		   
		   // Dismissed only after the list and footer have been filled.
		   App.ProgressDialogDismiss(ActConsultaTitAbertos.this);
		   String vTipoPesquisaStr;
		   // Turns the mode into the toast text; any other value falls back to the "all" message.
		   switch(vTipoPesquisa){
			   case TODOS: vTipoPesquisaStr = "Apresentando TODOS os títulos em aberto";
				   break;
			   case VENCIDOS: vTipoPesquisaStr = "Apresentando somente TÍTULOS VENCIDOS";
				   break;
			   case INADIMPLENTES: vTipoPesquisaStr = "Apresentando somente TÍTULOS INADIMPLENTES";
				   break;
			   case MINHARESPONSABILIDADE: vTipoPesquisaStr = "Apresentando somente TÍTULOS SOB MINHA RESPONSABILIDADE";
				   break;
			   default: vTipoPesquisaStr = "Apresentando TODOS os títulos em aberto";
			   	break;
		   }
		   
		   Toast.makeText(getApplicationContext(), vTipoPesquisaStr, 
					  							Toast.LENGTH_LONG).show();
		   linearRodape.setVisibility(View.VISIBLE);
		   linearRodape.startAnimation(AnimationUtils.loadAnimation(ActConsultaTitAbertos.this,
					R.anim.strikethrough));
		   
		   
	    }

	}
	
	
	
	
	
	
	/**
	 * Presents alTitulo as one flat list. Positions run through each group's titles in order, and
	 * each group is a section whose header shows the client and its totals.
	 */
	class SectionComposerAdapter extends GroupingAdapter {
	    

	    /**
	     * Row count is the sum of the group sizes; sizes 3 and 2 give 5.
	     */
	    public int getCount() {
	        int res = 0;
	        for (int i = 0; i < alTitulo.size(); i++) {
	            res += alTitulo.get(i).second.size();
	        }
	        return res;
	    }

	    /**
	     * Walks the groups keeping c as the first position of the current group. With sizes 3 and
	     * 2, position 4 falls in group 1 (positions 3 to 4) and returns its title at index 1.
	     * Positions past the total return null.
	     */
	    public Titulo getItem(int position) {
	        int c = 0;
	        Titulo titulo;
	        for (int i = 0; i < alTitulo.size(); i++) {
	            if (position >= c && position < c + alTitulo.get(i).second.size()) {
	                titulo = alTitulo.get(i).second.get(position - c);
	                return titulo;
	            } else {
	                c += alTitulo.get(i).second.size();
	            }
	        }
	        return null;
	    }

	    /**
	     * The position doubles as the id.
	     */
	    public long getItemId(int pos) {
	        return pos;
	    }

		
		@Override
		public void onNextPageRequested(int page) {
			
		}

		@Override
		public void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			// Only rows that start a group show the header strip. The others hide it, since a
			// reused view may still have it visible.
			if (displaySectionHeader) {
				view.findViewById(R.id.linearLayoutHeader).setVisibility(View.VISIBLE);
				bindSectionHeaderData(view, position);
			} else {
				view.findViewById(R.id.linearLayoutHeader).setVisibility(View.GONE);
			}
		}

		@Override
		public View getGroupingView(int position, View convertView, ViewGroup parent) {
	        // Reuses the recycled row when one is given and inflates only when none is.
	        View v = convertView;
	        if (v == null)
	            v = getLayoutInflater().inflate(R.layout.consulta_tit_abertos_row, null);

	        Titulo oTitulo = getItem(position); 
	        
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
	        // The details box starts collapsed on every bind, so a recycled row never carries
	        // another title's expanded state.
	        box.setVisibility(View.GONE);

	        
	        // Each field is null-checked, so a row layout lacking it still binds. With duplicate
	        // 12345 and instalment "2", "%,d-%s" gives "12,345-2", with the grouping separator
	        // following the default locale.
	        if (txtDuplicata != null) txtDuplicata.setText(String.format("%,d-%s", oTitulo.getDuplicata(), oTitulo.getPrestacao()));
	        if (txtJuros != null) txtJuros.setText(App.currencyFormat.format(oTitulo.getJuros()));
	        if (txtDtEmissao != null) txtDtEmissao.setText(App.dtFormatShortNone.format(oTitulo.getDataEmissao()));
	        if (txtDtVencimento != null) {
	        	// isInadimplente is checked before getVencido, so it takes precedence: red, then
	        	// orange (255,165,0) for overdue, otherwise green.
	        	if (oTitulo.isInadimplente()) 
	        		txtDtVencimento.setTextColor(Color.RED);
	        	else if (oTitulo.getVencido()) 
		            	txtDtVencimento.setTextColor(Color.rgb(255, 165, 0));
	            else 
	            	txtDtVencimento.setTextColor(Color.GREEN);
	            	
	        	 txtDtVencimento.setText(App.dtFormatShortNone.
		        				format(oTitulo.getDataVencimento()));
	        }
	        if (txtAtr != null) txtAtr.setText(oTitulo.getDiasAtraso() + " dias");
	        if (txtValor != null) txtValor.setText(App.currencyFormat.format(oTitulo.getValor()));
	        if (txtDesc != null) txtDesc.setText(App.currencyFormat.format(oTitulo.getValorDesconto()));
	        if (txtSaldo != null) txtSaldo.setText(App.currencyFormat.format(oTitulo.getSaldo()));
	        // The rate is multiplied by 100 before formatting, so 0.025 shows as 2.5; "%%" appends
	        // a literal percent sign.
	        if (txtTxJuros != null) txtTxJuros.setText(String.format("%s%%", App.numFormatDecimals.format(oTitulo.getTaxaJuros() * 100)));
	        if (txtJurosDia != null) txtJurosDia.setText(App.currencyFormat.format(oTitulo.getJurosDia()));
	        // Both collection fields are cleared when there is none, so recycled rows do not keep
	        // old text.
	        if (oTitulo.getCobranca() != null) {
	        	if (txtCodCobranca != null) txtCodCobranca.setText(oTitulo.getCobranca().getCodigo());
	        	if (txtCobranca != null) txtCobranca.setText(oTitulo.getCobranca().getDescricao());
	        } else {
	        	if (txtCodCobranca != null) txtCodCobranca.setText("");
	        	if (txtCobranca != null) txtCobranca.setText("");
	        }
	        	
	        // The listener captures this row's own box, so a tap toggles only that row's details.
	        v.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                HandleMoreInformationStatus(box);
	            }
	        });
	        
	        return v;
		}

		private void HandleMoreInformationStatus(View v) {
			if (v.getVisibility() == View.GONE)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			LinearLayout view = (LinearLayout) header;
			bindSectionHeaderData(view, position);
			
		}
		
		private void bindSectionHeaderData(View view, int position) {

	        @SuppressWarnings("unchecked")
			Pair<Cliente, double[]> vHeaderData = ((Pair<Cliente, double[]>) getSections()[getSectionForPosition(position)]);
	        Cliente oCliente = vHeaderData.first;
	        double[] oTitulosData = (double[]) vHeaderData.second;
	        TextView txtCodigo = (TextView) view.findViewById(R.id.textViewCodigo);
	        TextView txtNome = (TextView) view.findViewById(R.id.textViewNome);
	        TextView txtEmAberto = (TextView) view.findViewById(R.id.textViewValorAberto);
	        TextView txtVencidos = (TextView) view.findViewById(R.id.textViewValorVencido);
	       
	        txtCodigo.setText(String.format("%,d", oCliente.getCodigo()));
	        txtNome.setText(oCliente.getNome());
	        txtEmAberto.setText(App.currencyFormat.format(oTitulosData[0]));
	        txtVencidos.setText(App.currencyFormat.format(oTitulosData[1]));
	        // The overdue total turns red only above zero. It is set back to black otherwise
	        // because header views are reused.
	        if (oTitulosData[1]>0) txtVencidos.setTextColor(Color.RED);
	        else txtVencidos.setTextColor(Color.BLACK);
	        
        
		}

		@Override
		public int getPositionForSection(int section) {
	        if (section < 0) section = 0;
	        if (section >= alTitulo.size()) section = alTitulo.size() - 1;
	        int c = 0;
	        for (int i = 0; i < alTitulo.size(); i++) {
	        	if (section == i) {
	                return c;
	            }
	            c += alTitulo.get(i).second.size();
	        }
	        return 0;
		}
		

		@Override
		public int getSectionForPosition(int position) {
	        int c = 0;
	        for (int i = 0; i < alTitulo.size(); i++) {
	            if (position >= c && position < c + alTitulo.get(i).second.size()) {
	                return i;
	            }
	            c += alTitulo.get(i).second.size();
	        }
			return -1;
			
		}


		@Override
		public Object[] getSections() {
			Object[] res = new Object[alTitulo.size()];
	        for (int i = 0; i < alTitulo.size(); i++) {
	            res[i] = alTitulo.get(i).first;
	        }
	        return res;

		}

	}
	
}
