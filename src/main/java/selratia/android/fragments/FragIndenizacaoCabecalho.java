/*
 * Shows the header of the Indenizacao held in App, next to data from App.getPedidoDaIndenizacao(),
 * and writes the chosen Filial and the notes text straight back into that same shared Indenizacao.
 * onViewCreated looks up the views. onStart then fills the spinner and calls AtualizarDados to
 * copy the stored values into the views. Only after that does it attach the spinner listener and
 * the text watcher. AtualizarDados is public and can be called again later to refresh the views
 * from App.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.Pedido;
import selratia.android.R;
import selratia.android.utilities.FragAba;

public class FragIndenizacaoCabecalho extends FragAba {

	/**
	 * Each view field stays null until onViewCreated runs, so AtualizarDados checks each text view
	 * before using it.
	 */
	public TextView txtNumIndenizacao;
 
	public TextView txtDataIndenizacao;
 
	public TextView txtNumPedido;
 
	public TextView txtDataPedido;
 
	public TextView txtCliente;
 
	public TextView txtTipoVenda;
 
	public TextView txtValorPedido;
 
	public EditText editTextObservacoes;
 
	public Spinner spinnerFilial; 	

	/**
	 * Kept as a field so each onStart can detach the watcher added by the previous call before it
	 * adds a new one.
	 */
	private TextWatcher watcherObservacoes;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View oCabecalho = inflater.inflate(R.layout.indenizacao_cabecalho, container, false);     
        return oCabecalho;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.txtNumIndenizacao = (TextView) view.findViewById(R.id.editTextNumIndenizacao); 
		this.txtDataIndenizacao = (TextView) view.findViewById(R.id.editTextDataIndenizacao);
		this.txtNumPedido = (TextView) view.findViewById(R.id.editTextNumPedido);		
		this.txtDataPedido = (TextView) view.findViewById(R.id.editTextDataPedido); 
		this.txtCliente = (TextView) view.findViewById(R.id.editTextCliente);
		this.txtTipoVenda = (TextView) view.findViewById(R.id.editTextTipoVenda); 
		this.txtValorPedido = (TextView) view.findViewById(R.id.editTextValor);
		this.spinnerFilial = (Spinner) view.findViewById(R.id.spnFilialIndenizacao);
		this.editTextObservacoes = (EditText) view.findViewById(R.id.edtObservacao);
	}
	
	@Override
	public void onStart() {
		super.onStart(); 		
		
		// Raw adapter over the Filial objects from the shared Indenizacao; a plain ArrayAdapter
		// shows each item through its toString().
		ArrayAdapter adapterFilial = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,App.getIndenizacao().getFiliaisDisponiveis());
		adapterFilial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		this.spinnerFilial.setPrompt("Selecione uma Filial");
		this.spinnerFilial.setAdapter(adapterFilial);
		
		AtualizarDados();
		
		this.spinnerFilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parent) {}
			// Copies whichever Filial the spinner reports as selected into the shared Indenizacao,
			// so App state follows the spinner.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				App.getIndenizacao().setFilial((Filial)spinnerFilial.getSelectedItem());				
			}
		});
		
		// Without this removal, every extra onStart would stack one more watcher, and each edit
		// would be written back once per watcher.
		this.editTextObservacoes.removeTextChangedListener(this.watcherObservacoes);
		this.watcherObservacoes = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the stored notes always hold the full current text
				// rather than the change.
				App.getIndenizacao().setObservacao(s.toString());
			}
		};
		this.editTextObservacoes.addTextChangedListener(this.watcherObservacoes);
	}

	public void AtualizarDados() {		
		
		Indenizacao oIndenizacao = App.getIndenizacao();			
		Pedido oPedido = App.getPedidoDaIndenizacao();
		
		if (this.txtNumIndenizacao != null)
			this.txtNumIndenizacao.setText(String.format("%,d", oIndenizacao.getNumIndenizacao()));
		
		if (this.txtDataIndenizacao != null)
			this.txtDataIndenizacao.setText(App.dtFormatShortNone.format(oIndenizacao.getData()));
		
		if (this.txtNumPedido != null)
			this.txtNumPedido.setText(String.format("%,d", oPedido.getNumPedido()));
		
		if (this.txtDataPedido != null)
			this.txtDataPedido.setText(App.dtFormatShortNone.format(oPedido.getData()));
		
		if (this.txtCliente != null)
			this.txtCliente.setText(String.format("%,d - %s", oPedido.getCliente().getCodigo(), oPedido.getCliente().getNome())); 
		
		if (this.txtTipoVenda != null)
			this.txtTipoVenda.setText(String.format("%,d - %s", oPedido.getTipoVenda().getCodigo(), oPedido.getTipoVenda().getDescricao()));
		
		if (this.txtValorPedido != null)
			this.txtValorPedido.setText(App.currencyFormat.format(oPedido.getValorTotal()));
				
		// A null stored note leaves whatever text the box already holds instead of clearing it.
		if(this.editTextObservacoes != null && oIndenizacao.getObservacao() != null)
			this.editTextObservacoes.setText(oIndenizacao.getObservacao());
				
		// Reselects the stored Filial by comparing codigo values, not object identity, because the
		// spinner holds the objects from getFiliaisDisponiveis. The loop stops at the first match.
		// If nothing matches, the spinner keeps its current selection.
		if(oIndenizacao.getFilial() != null){
			String codigo = oIndenizacao.getFilial().getCodigo();
			for (int i = 0; i < this.spinnerFilial.getCount(); i++) {
				if(codigo.equals(((Filial)this.spinnerFilial.getItemAtPosition(i)).getCodigo())){
					this.spinnerFilial.setSelection(i,true);
					break;
				}
			}				
		}
	}

	@Override
	public String getTabName() {
		return "Cabeçalho";
	}
	
}
