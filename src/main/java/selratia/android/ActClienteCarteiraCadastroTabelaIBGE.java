/*
 * Lets the user pick a Praca from a list that can be filtered by city code or by name. On create,
 * it reads the client's current praça code, wires the fields and the search button, and loads the
 * full list on a background thread. Searching reloads the list into the same adapter with the
 * current filters. Each row shows the description, code and city code, and the current praça is
 * shown in green. Tapping a row returns that Praca as "PracaSelecionada" with result code 1 and
 * closes the screen.
 */
package selratia.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Pracas;
import selratia.android.Entity.Praca;

public class ActClienteCarteiraCadastroTabelaIBGE extends ListActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Written by the background threads and read inside the runnable they post to the UI thread.
	 */
	List<Praca> allPracas;
	ImageButton BtnPesquisarCidade;
	EditText txtCodCidade, txtNomeCidade;
	/**
	 * Stays -1 when the caller passes no "CodPracaSelecionada". getView compares it with each
	 * row's code to choose the highlight.
	 */
	Integer vCodPracaAtual = -1;
	/**
	 * Record which fields held text at the last search click. onFocusChange uses them to clear the
	 * other field.
	 */
	private boolean vIspesquisaCod, vIsPesquisaNome;	
	CidadeIBGEAdapter vAdapterCidade;
	
	private Context context = this;
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_carteira_cadastro_tabela_ibge);
		
		//carregando a praça atual
		Bundle extras = getIntent().getExtras();
		if ((extras != null) && (extras.containsKey("CodPracaSelecionada"))) {
			vCodPracaAtual = extras.getInt("CodPracaSelecionada");
		}
		
		// Views must be loaded first, because the loading thread reads the text of both fields.
		CarregarViews();
		CarregarDados();
	}
	
	/**
	 * Replaces allPracas with the BLL result and disposes of the BLL object right after.
	 */
	private void AtualizarLista(String descricao,Integer pCodigoCidade,boolean pIncludeAll)
	{
		Pracas oPracasBLL = new Pracas();
		allPracas = oPracasBLL.ListarPracasIBGE(descricao, pCodigoCidade, pIncludeAll);
		oPracasBLL.Dispose();
	}
	
	private void CarregarDados() {
		//Mostrar ProgressDialog
		App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
		
		new Thread() {
			@Override
            public void run() {
				// An empty code field passes null as the code filter. includeAll is true on the
				// first load.
				AtualizarLista(txtNomeCidade.getText().toString(),txtCodCidade.getText().toString().equals("") ? null : Integer.parseInt(txtCodCidade.getText().toString()),true);
				
				//Atualizo a lista
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A new adapter is built only on the first load; AtualizarDados reuses it.
						vAdapterCidade = new CidadeIBGEAdapter(context, R.layout.clientes_carteira_cadastro_tabela_ibge_row, allPracas);
						setListAdapter(vAdapterCidade);	
						
						App.ProgressDialogDimiss((Activity) context);
					}
				});
			}			
		}.start();
	}
	
	/**
	 * Expects vAdapterCidade to be set already by CarregarDados, because it only refills that
	 * adapter.
	 */
	private void AtualizarDados() {
		//Mostrar ProgressDialog
		App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
		
		new Thread() {
			@Override
            public void run() {
				// Same query as the first load but with includeAll false. onClick has already
				// checked that a non-empty code parses.
				AtualizarLista(txtNomeCidade.getText().toString(),txtCodCidade.getText().toString().equals("") ? null : Integer.parseInt(txtCodCidade.getText().toString()),false);
				
				//Atualizo a lista
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Refills the existing adapter with the new list instead of building a new
						// adapter.
						vAdapterCidade.cleanAndAddAll(allPracas);
						setListAdapter(vAdapterCidade);		
						
						App.ProgressDialogDimiss((Activity) context);
					}
				});
			}			
		}.start();
	}
	
	private void CarregarViews() {
		txtCodCidade = (EditText) findViewById(R.id.txtCodCidade);
		txtNomeCidade = (EditText) findViewById(R.id.txtNomeCidade);
		// Both fields report focus changes, so the search flags can clear the field not used last
		// time.
		txtCodCidade.setOnFocusChangeListener(this);
		txtNomeCidade.setOnFocusChangeListener(this);
		
		BtnPesquisarCidade = (ImageButton) findViewById(R.id.BtnPesquisarCidade);
		BtnPesquisarCidade.setOnClickListener(this);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Fires both when focus is gained and when it is lost, because hasFocus is ignored. For
		// example, after a search by name only (code flag false, name flag true), any focus change
		// on the code field clears the name.
		if (v == txtCodCidade) {
			if (!vIspesquisaCod && vIsPesquisaNome) {
				txtNomeCidade.setText("");
			}
		}
		else {
			if (vIspesquisaCod && !vIsPesquisaNome) {
				txtCodCidade.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == BtnPesquisarCidade) {
			// The flags change only here, when the search button is clicked.
			vIspesquisaCod = !txtCodCidade.getText().toString().equals("");
			vIsPesquisaNome = !txtNomeCidade.getText().toString().equals("");
			
			if (vIspesquisaCod) {
				// A code that is not a whole number stops the search without a message, and the
				// list is left as it was.
				try {
					Integer.parseInt(txtCodCidade.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
			}
			
			AtualizarDados();
		}
	}
	
	private class CidadeIBGEAdapter extends ArrayAdapterMaxima<Praca> {
		public CidadeIBGEAdapter(Context context, int textViewResourceId,
				List<Praca> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_carteira_cadastro_tabela_ibge_row, null);
			}
			
			// items is the list held by ArrayAdapterMaxima, replaced by cleanAndAddAll on each
			// search.
			Praca oPraca = items.get(position);
			
			TextView txtCod = (TextView) v.findViewById(R.id.txtCod);
			TextView txtNome = (TextView) v.findViewById(R.id.txtNome);
			TextView txtCodCidade = (TextView) v.findViewById(R.id.txtCodCidade);
			TextView lblIBGE = (TextView) v.findViewById(R.id.lblIBGE);
			
			// The first row shows only its name; visibility is set again for every other row
			// because views are reused.
			if (position == 0) {
				txtCod.setVisibility(View.INVISIBLE);
				txtCodCidade.setVisibility(View.INVISIBLE);
				lblIBGE.setVisibility(View.INVISIBLE);
			} else {
				txtCod.setVisibility(View.VISIBLE);
				txtCodCidade.setVisibility(View.VISIBLE);
				lblIBGE.setVisibility(View.VISIBLE);
			}
			
			if (txtNome != null) {
				txtNome.setText(oPraca.getDescricao());
			}
			if (txtCod != null) {
				txtCod.setText(String.valueOf(oPraca.getCodigo()));
			}			
			if (txtCodCidade != null) {
				txtCodCidade.setText(String.valueOf(oPraca.getCodigoCidade()));
			}
			
			//color text para Praça atual do cliente
			if (vCodPracaAtual == oPraca.getCodigo())
				txtNome.setTextColor(getResources().getColor(R.color.verde));
			else
				txtNome.setTextColor(getResources().getColor(R.color.branco));
			
			// A new listener is set on every bind, so a reused view returns the Praca at its
			// current position.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Sends the launching intent back as the result; putExtra with a Praca needs
					// it to be Serializable or Parcelable.
					Intent data = getIntent();
					
					//Cidade selecionada
					data.putExtra("PracaSelecionada", oPraca);
					
					setResult(1, data);
					finish();
				}
			});
			
			return v;
		}
	}
}
