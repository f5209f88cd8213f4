/*
 * Shows a searchable list of carriers for the current order, either for dispatch or for redispatch
 * depending on the launching intent. The list loads on a background thread and is then bound to
 * the adapter on the UI thread. The search button reruns the query with a CNPJ or name filter.
 * Tapping a carrier returns its code to the caller, and the carrier already set on the order is
 * highlighted.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Transportadoras;
import selratia.android.Entity.Transportadora;

public class ActPedidoCabecalhoTransportePesquisar extends ListActivity {

	private List<Transportadora> ListTransportadoras;
	private TransportadoraAdapter vTranspAdapter;
	private EditText txtCampoPesquisa; 
	private ImageButton btnPesquisarTransp;
	private Transportadora.Search oSearchObj;
	/**
	 * 'R' selects redispatch carriers; any other value is treated as dispatch.
	 */
	private char vTipoPesquisa = 'D';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.pedido_cabecalho_transporte_pesquisa);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		btnPesquisarTransp = (ImageButton) findViewById(R.id.btnPesqTransp);
		txtCampoPesquisa = (EditText) findViewById(R.id.txtCampoPesquisa);
		// Expects the launching intent to carry a TIPO_PESQUISA char extra.
		vTipoPesquisa = getIntent().getExtras().getChar("TIPO_PESQUISA");
		oSearchObj = (new Transportadora()).new Search();
		oSearchObj.setRedespacho(vTipoPesquisa == 'R');
		
		if (vTipoPesquisa != 'R')
			setTitle("Pesquisar por Transp. Despacho");
		else
			setTitle("Pesquisar por Transp. Redespacho");

		App.ProgressDialogShow(this, "Carregando transportadoras.\r\nAguarde...");
		// The query runs off the UI thread; the adapter is created only in the runOnUiThread
		// block, after ListTransportadoras has been filled.
		new Thread()
		{
			public void run()
			{
				AtualizarList();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						vTranspAdapter = new TransportadoraAdapter(ActPedidoCabecalhoTransportePesquisar.this, R.layout.pedido_cabecalho_transporte_pesquisa_row, ListTransportadoras);
						setListAdapter(vTranspAdapter);        						
						App.ProgressDialogDimiss(ActPedidoCabecalhoTransportePesquisar.this);
					}
				});        				
			}
		}.start();
		
		btnPesquisarTransp.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PesquisarTransportadora();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Back returns RESULT_OK with no data, which tells the caller no carrier was chosen.
	 */
	@Override
	public void onBackPressed() 
	{
		setResult(RESULT_OK, null);
		finish();
	}

	private class TransportadoraAdapter extends ArrayAdapterMaxima<Transportadora> 
	{
		public TransportadoraAdapter(Context context, int textViewResourceId, List<Transportadora> items) 
		{
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.pedido_cabecalho_transporte_pesquisa_row, null);
			}
			final Transportadora item = getItem(position);
			TextView txtTransportadora = (TextView) convertView.findViewById(R.id.txtTransportadora);
			
			if(item.getCodigo() != null)
				txtTransportadora.setText(item.getCodigo() + " - " + item.getNome());
			else
				txtTransportadora.setText(item.getNome());

			// Compared against the order's dispatch or redispatch carrier, matching the search
			// type.
			Integer vCodTransp;
			if(vTipoPesquisa != 'R')
				vCodTransp = App.getPedido().getTransportadoraDespacho().getCodigo();
			else
				vCodTransp = App.getPedido().getTransportadoraRedespacho().getCodigo();
			
			// Highlight the carrier currently selected on the order
			if(item.getCodigo() == null ? vCodTransp == null : item.getCodigo().equals(vCodTransp))
				txtTransportadora.setTextColor(Color.GREEN);
			else
				txtTransportadora.setTextColor(Color.WHITE);

			// Choosing a row returns RESULT_FIRST_USER with the code in COD_TRANSP, using -1 for a
			// carrier without a code.
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					Integer vCod = item.getCodigo();
					getIntent().putExtra("COD_TRANSP", (vCod == null ? -1 : vCod.intValue()));
					setResult(RESULT_FIRST_USER, getIntent());
					finish();
				}    
			});

			return convertView;
		}
	}

	/**
	 * Replaces ListTransportadoras with the result for the current filter; it is called from
	 * worker threads.
	 */
	private void AtualizarList()
	{
		Transportadoras oTransportadorasBLL = new Transportadoras();
		ListTransportadoras = oTransportadorasBLL.ObterTransportadoras(oSearchObj);
		oTransportadorasBLL.Dispose();
	}

	/**
	 * Rebuilds the filter from the text field: for example, "12.345" searches by CNPJ and "Rapido"
	 * by name. Empty input clears both filters, and the redispatch flag set in onCreate is kept.
	 */
	private void PesquisarTransportadora()
	{
		oSearchObj.setCNPJ(null);
		oSearchObj.setNome(null);
		
		if(txtCampoPesquisa.getText().toString().length() > 0)
		{
			String vValueField = txtCampoPesquisa.getText().toString();
			
			// Any digit in the input means a CNPJ search, otherwise search by name
			for(int i=0; i < vValueField.length(); i++)
			{
				if(Character.isDigit(vValueField.charAt(i)))
				{
					oSearchObj.setCNPJ(vValueField);
					break;
				}
			}

			if(oSearchObj.getCNPJ() == null)
				oSearchObj.setNome(vValueField);
		}
		
		App.ProgressDialogShow(this, "Pesquisando transportadora.\r\nAguarde...");
		new Thread()
		{
			public void run()
			{
				AtualizarList();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						// Swaps the adapter contents for the new result on the UI thread.
						vTranspAdapter.cleanAndAddAll(ListTransportadoras);
						App.ProgressDialogDimiss(ActPedidoCabecalhoTransportePesquisar.this);
					}
				});        				
			}
		}.start();
	}

}
