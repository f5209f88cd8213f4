/*
 * The header tab of the indemnity editor. It shows read-only data from the shared indemnity
 * returned by App.getIndenizacao and its order. It also lets the user choose a branch from
 * getFiliaisDisponiveis and edit the notes. Changes are written straight into the shared object as
 * they happen, so other tabs and the save step see them with no extra call. AtualizarDados fills
 * the views before the listeners are attached.
 */
package selratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import selratia.android.Entity.Filial;
import selratia.android.Entity.Indenizacao;

public class ActIndenizacaoCabecalho extends Activity {

	TextView txtNumIndenizacao;
	TextView txtDataIndenizacao;
	TextView txtNumPedido;
	TextView txtDataPedido;
	TextView txtCliente;
	TextView txtTipoVenda;
	TextView txtValorPedido;
	
	EditText editTextObservacoes;
	
	Spinner spinnerFilial;

	
	private IndenizacaoManipulacaoUtilities oActIndenizacaoUtilities;
	

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.indenizacao_cabecalho);
		
		oActIndenizacaoUtilities = new IndenizacaoManipulacaoUtilities(this);
		
		txtNumIndenizacao = (TextView) findViewById(R.id.txtNumIndenizacao);
		txtDataIndenizacao = (TextView) findViewById(R.id.txtDataIndenizacao);
		txtNumPedido = (TextView) findViewById(R.id.txtNumPedido);
		txtDataPedido = (TextView) findViewById(R.id.txtDataPedido);
		txtCliente = (TextView) findViewById(R.id.txtCliente);
		txtTipoVenda = (TextView) findViewById(R.id.txtTipoVenda);
		txtValorPedido = (TextView) findViewById(R.id.txtValorPedido);
		spinnerFilial  = (Spinner) findViewById(R.id.spinnerFilial);
		editTextObservacoes  = (EditText) findViewById(R.id.editTextObservacoes);
		
		// The adapter labels each branch with Filial.toString().
		ArrayAdapter<Filial> spinnerArrayAdapterFilial = new ArrayAdapter<Filial>(this, android.R.layout.simple_spinner_item,App.getIndenizacao().getFiliaisDisponiveis());
		spinnerArrayAdapterFilial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFilial.setPrompt("Selecione uma Filial");
		spinnerFilial.setAdapter(spinnerArrayAdapterFilial);
		
		// The views are filled before the watchers are attached, so putting the stored notes into
		// the field does not run the notes watcher.
		AtualizarDados();
		
		spinnerFilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The chosen branch is written into the shared indemnity on each selection.
				App.getIndenizacao().setFilial((Filial)spinnerFilial.getSelectedItem());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		editTextObservacoes.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The whole text is stored after each edit; an emptied field stores "".
				App.getIndenizacao().setObservacao(s.toString());
			}
		});
		
	}

	@Override
    public void onBackPressed() {
    	// Back does the same as in the host tab activity: it asks to cancel the indemnity instead
    	// of just closing.
    	oActIndenizacaoUtilities.CancelarIndenizacao();
    }

	
	protected void AtualizarDados(){
		Indenizacao pIndenizacao = App.getIndenizacao(); 	
		
		if (txtNumIndenizacao != null){
			// "%,d" groups thousands with the default locale's separator; for example, 12345
			// becomes "12,345" in an English locale.
			txtNumIndenizacao.setText(String.format("%,d",pIndenizacao.getNumIndenizacao()));
		}
		
		if (txtDataIndenizacao != null){
			txtDataIndenizacao.setText(App.dtFormatShortNone.format(pIndenizacao.getData()));
		}

		if (txtNumPedido != null){
			txtNumPedido.setText(String.format("%,d", pIndenizacao.getPedido().getNumPedido()));
		}

		if (txtDataPedido != null){
			txtDataPedido.setText(App.dtFormatShortNone.format(pIndenizacao.getPedido().getData()));
		}
		
		if (txtCliente != null){
			txtCliente.setText(String.format("%,d - %s", pIndenizacao.getPedido().getCliente().getCodigo(), pIndenizacao.getPedido().getCliente().getNome()));
		}

		if (txtTipoVenda != null){
			txtTipoVenda.setText(String.format("%,d - %s", pIndenizacao.getPedido().getTipoVenda().getCodigo(), pIndenizacao.getPedido().getTipoVenda().getDescricao()));
		}
		
		if (txtValorPedido != null){
			txtValorPedido.setText(App.currencyFormat.format(pIndenizacao.getPedido().getValorTotal()));
		}
		
		if (editTextObservacoes != null){
			// A null note leaves the field as the layout defines it.
			if (pIndenizacao.getObservacao() != null){
				editTextObservacoes.setText(pIndenizacao.getObservacao());
			}
		}
		
		// The stored branch is matched to a spinner row by code. With no stored branch, or no
		// match, the spinner keeps its default row.
		if (pIndenizacao.getFilial() != null){
			String oCodigoFilialIndenizacao = pIndenizacao.getFilial().getCodigo();
			
			for (int i = 0; i < spinnerFilial.getCount(); i++){
				
				if (oCodigoFilialIndenizacao.equals(((Filial) spinnerFilial.getItemAtPosition(i)).getCodigo())){
					spinnerFilial.setSelection(i, true);
					break;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
}
