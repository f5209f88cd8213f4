/*
 * Lists the critiques recorded for the current order. Each row shows the critique's number, date
 * and a coloured type label, plus a button that loads the full critique and opens a detail screen.
 * On start, the fragment reads the type from the launching intent's "vTipoEmail" extra into
 * tipoOrcaPed. It uses that value both to load the list through Criticas and, later, to load each
 * clicked critique, so both lookups share the same type.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import java.io.IOException;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Criticas;
import selratia.android.Entity.Critica;
import selratia.android.R;
import selratia.android.activities.ActConsultaPedidoCriticaDetalhe;
import selratia.android.interfaces.ITabConfig;

public class FragConsultaPedidoCritica extends ListFragment implements ITabConfig {
	
	/**
	 * Starts empty and changes only when the intent carries "vTipoEmail", so a missing extra keeps
	 * the last value.
	 */
	public String tipoOrcaPed = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.consulta_pedido_criticas, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Consultando o banco de dados
		Criticas cCriticas = new Criticas();

		if (getActivity().getIntent().getStringExtra("vTipoEmail") != null) {
			tipoOrcaPed = getActivity().getIntent().getStringExtra("vTipoEmail");
		}

				
		// Recuperando os dados
		List<Critica> vCriticas = cCriticas.ListarCriticasPedido(App.getPedidoDetalhes().getNumPedido(), App.getPedidoDetalhes().getCodUsuario(), tipoOrcaPed);
		
		// Destruindo objeto
		cCriticas.Dispose();
		
		// Configurando o Adapter
		CriticaAdapter cCriticaAdapter = new CriticaAdapter(getActivity(), R.layout.consulta_pedido_criticas_row, vCriticas);
		// The list is rebuilt on every start, so critiques added meanwhile appear when the tab is
		// shown again.
		setListAdapter(cCriticaAdapter);
	}
	
	/* Subclasse que representa o Adapter customizado */
	public class CriticaAdapter extends ArrayAdapterMaxima<Critica> 
	{			
		/**
		 * The resource id is passed to the superclass but not stored; getView inflates
		 * consulta_pedido_criticas_row directly.
		 */
		public CriticaAdapter(Context context,int textViewResourceId,List<Critica> objects) {
			super(context, textViewResourceId, objects);			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Declared final so the click listener below can read the row's views when it is
			// clicked.
			final View row;
			
			if (convertView == null) {
				LayoutInflater vinflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vinflater.inflate(R.layout.consulta_pedido_criticas_row, null);
			} else {
				 row = convertView;
			}
			
			Critica cCritica = items.get(position);
			
			TextView txtNumCritica = (TextView) row.findViewById(R.id.txtNumCritica);
			TextView txtData = (TextView) row.findViewById(R.id.txtData);
			TextView txtTipo = (TextView) row.findViewById(R.id.txtTipo);		    
			
			// Pegando button
			Button btnCritica = (Button) row.findViewById(R.id.btnDetalhe);
			
			if (txtNumCritica != null) { txtNumCritica.setText(Long.toString(cCritica.getNumCritica()));}
			if (txtData != null) { txtData.setText(cCritica.getData().toLocaleString());}
			if (txtTipo != null) { 
				// The enum name is the default label. The Alerta, Erro, Cancelado and Sucesso
				// cases only change the colour. Every authorization case below replaces the label
				// with readable text.
				txtTipo.setText(cCritica.getTipo().name());
				switch (cCritica.getTipo()) {
				case Alerta:
					// Alerts get an orange colour given as a hex string, unlike the named colours
					// used for the other types.
					txtTipo.setTextColor(Color.parseColor("#FF8C00"));
					break;
				case Erro:
					txtTipo.setTextColor(Color.RED);
					break;
				case Cancelado:
					txtTipo.setTextColor(Color.RED);
					break;
				case Sucesso:
					txtTipo.setTextColor(Color.GREEN);
					break;
				case AguardandoAutorizacaoPreco:
					// If the brown colour lookup fails, the exception is ignored and the text
					// colour stays as it was. The label is still replaced.
					try {
						txtTipo.setTextColor(getResources().getColor(R.color.brown));	
					} catch(Exception ex) { }
					txtTipo.setText("Aguardando Autorização");
					break;
				case AutorizacaoPrecoAceita:
					txtTipo.setTextColor(Color.GREEN);
					txtTipo.setText("Autorização Aceita");
					break;
				case AutorizacaoPrecoNegada:
					txtTipo.setTextColor(Color.RED);
					txtTipo.setText("Autorização Rejeitada");
					break;
				case AguardandoAutorizacaoLucratividade:
					try {
						txtTipo.setTextColor(getResources().getColor(R.color.brown));	
					} catch(Exception ex) {
						Log.e("CRITICA", ex.getMessage() != null ? ex.getMessage() : "onCreate");
					}
					txtTipo.setText("Aguardando Aut. Lucratividade");
					break;
				case AutorizacaoLucratividadeAceita:
					txtTipo.setTextColor(Color.GREEN);
					txtTipo.setText("Aut. Lucratividade Aceita");
					break;
				case AutorizacaoLucratividadeNegada:
					txtTipo.setTextColor(Color.RED);
					// The embedded newline splits this longer label over two lines in the row.
					txtTipo.setText("Aut. Lucratividade\nRejeitada");
					break;
				case AguardandoAutorizacaoGeral:
					try {
						txtTipo.setTextColor(getResources().getColor(R.color.brown));
					} catch(Exception ex) {
						Log.e("CRITICA", ex.getMessage() != null ? ex.getMessage() : "onCreate");
					}
					txtTipo.setText("Aguardando Autorização");
					break;
				case AutorizacaoGeralAceita:
					txtTipo.setTextColor(Color.GREEN);
					txtTipo.setText("Autorização Aceita");
					break;
				case AutorizacaoGeralNegada:
					txtTipo.setTextColor(Color.RED);
					txtTipo.setText("Autorização Rejeitada");
					break;
				case AguardandoAutorizacaoPedidoBonificado:
					try {
						txtTipo.setTextColor(getResources().getColor(R.color.brown));
					} catch(Exception ex) {
						Log.e("CRITICA", ex.getMessage() != null ? ex.getMessage() : "onCreate");
					}
					txtTipo.setText("Aguardando Aut. Pedido Bonificado");
					break;
				case AutorizacaoPedidoBonificadoAceita:
					txtTipo.setTextColor(Color.GREEN);
					txtTipo.setText("Aut. Pedido Bonificado Aceita");
					break;
				case AutorizacaoPedidoBonificadoNegada:
					txtTipo.setTextColor(Color.RED);
					txtTipo.setText("Aut. Pedido Bonificado Rejeitada");
					break;
			}

		}
			
		// The listener is set again on every bind. It reads the critique number from the row's
		// text view at click time, so a recycled row opens the critique it currently shows.
		btnCritica.setOnClickListener(new View.OnClickListener() {						
			@Override
		public void onClick(View v) {
			TextView txtNumCritica = (TextView) row.findViewById(R.id.txtNumCritica);
			// The text was written with Long.toString, so it parses back to the same number.
			if (txtNumCritica != null) {
				// Variável de pedido
				long vNumCritica = Long.parseLong(txtNumCritica.getText().toString());
				
				// Consultando criticas
				Criticas cCritica = new Criticas();
				
				// The loaded critique is stored in App before the detail activity starts. An
				// IOException shows a "Crítica indisponível" alert instead. In both cases the
				// finally block disposes of the Criticas object.
				try {
					// Recuperando critica
					Critica vCritica = cCritica.CarregarCriticaPedido(vNumCritica, tipoOrcaPed);
					
					// Setando a critica
					App.setCritica(vCritica);
					
					// Abrindo tela de detalhes da crítica
					Intent vIntent = new Intent(getActivity(), ActConsultaPedidoCriticaDetalhe.class);
					startActivity(vIntent);
				} catch(IOException ex) {       		  
					// configurando e exibindo mensagem
					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		        	  
		        	  ad.setIconAttribute(android.R.attr.alertDialogIcon);
		        	  ad.setTitle("Alerta");
		        	  ad.setMessage("Crítica indisponível.");
		        	  ad.setNeutralButton("OK",null);
		        	  ad.create().show();
				} finally {
					// Destruindo o objeto
					cCritica.Dispose(); 
				}
			}						
		}
	});	
		return row;
	}
	
	}

	/**
	 * Supplies the tab label.
	 */
	@Override
	public String getTabName() {
		return "Críticas";
	}

}
