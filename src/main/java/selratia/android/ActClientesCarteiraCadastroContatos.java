/*
 * Edits one client contact in a form and hands it to ClienteManipulacaoUtilities to save or
 * cancel. onCreate reads the intent: tipoOperacao 0 builds a new contact, and any other value
 * takes the contact at the posicao extra from App.getCliente()'s contact list. CarregarViews binds
 * the widgets and fills the type spinner, and when editing it copies the contact into the form.
 * The save menu item runs AtualizarContato to copy the form back before SalvarContato. Each date
 * picker gets a tag in onDateChanged, and only a tagged picker writes its date into the contact.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.joda.time.DateTime;

import selratia.android.Entity.Cliente;

/**
 * Listens to both date pickers so it can mark which ones the user has changed.
 */
public class ActClientesCarteiraCadastroContatos extends Activity implements DatePicker.OnDateChangedListener  {
	
	TextView lblCONTATONOME;
	TextView lblCONTATOCNPJ;
	TextView lblCONTATOTELEFONE;
	TextView lblCONTATOCELULAR;
	TextView lblCONTATOEMAIL;
	TextView lblCONTATOCARGO;
	TextView lblCONTATOHOBBIE;
	TextView lblCONTATOTIME;
	TextView lblCONTATONOMECON;
	TextView lblCONTATOTIPO;
	TextView lblCONTATODATANASCIMENTO;
	EditText txtCONTATONOME;
	EditText txtCONTATOCNPJ;
	EditText txtCONTATOTELEFONE;
	EditText txtCONTATOCELULAR;
	EditText txtCONTATOEMAIL;
	EditText txtCONTATOCARGO;
	EditText txtCONTATOHOBBIE;
	EditText txtCONTATOTIME;
	EditText txtCONTATONOMECON;
	DatePicker txtCONTATODATANASCIMENTO;
	DatePicker txtCONTATODTNASCCON;
	
	Spinner spinnerCONTATOTIPO;
	
	/**
	 * 0 means a new contact; any other value means editing the one at the intent's posicao extra,
	 * and only then is the form filled from it.
	 */
	int tipoOperacao;
	/**
	 * The contact the form reads from and writes to; on save it is passed to SalvarContato.
	 */
	Cliente.ContatoCliente oContato;
	
	/**
	 * Parallel arrays built in CarregarViews: entry i of oViewTitleList is the label of input i of
	 * oViewRefList, 8 pairs in all; the HOBBIE, TIME, NOMECON and DTNASCCON inputs are in neither.
	 */
	View[] oViewRefList;
	View[] oViewTitleList;
		
	/**
	 * Built after CarregarViews because it takes the two arrays, which are null until then.
	 */
	private ClienteManipulacaoUtilities oActClienteUtilities;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientes_carteira_cadastro_contato);
		
		tipoOperacao = (int) getIntent().getIntExtra("tipoOperacao", 0);
	
		// A new contact starts with type F and operation I, but its form is not filled. The
		// spinner therefore stays on the placeholder, and AtualizarContato replaces F with the
		// selected code, which is the empty string if the user picks nothing.
		if (tipoOperacao == 0) {
			oContato = (new Cliente()).new ContatoCliente();
			oContato.setTipo("F");
			oContato.setTipoOperacao("I");
		}
		else {
			// A missing posicao extra reads as 0, the first contact.
			oContato = App.getCliente().getContatos().get(getIntent().getIntExtra("posicao", 0));
		}

		CarregarViews();
		
		oActClienteUtilities = new ClienteManipulacaoUtilities(this, oViewRefList, oViewTitleList, "CONTATO");
	}
	
	private void CarregarViews() {
		txtCONTATONOME = (EditText) findViewById(R.id.txtCONTATONOME);
		txtCONTATOCNPJ = (EditText) findViewById(R.id.txtCONTATOCNPJ);
		txtCONTATOTELEFONE = (EditText) findViewById(R.id.txtCONTATOTELEFONE);
		txtCONTATOCELULAR = (EditText) findViewById(R.id.txtCONTATOCELULAR);
		txtCONTATOEMAIL = (EditText) findViewById(R.id.txtCONTATOEMAIL);
		txtCONTATOCARGO = (EditText) findViewById(R.id.txtCONTATOCARGO);
		txtCONTATOHOBBIE = (EditText) findViewById(R.id.txtCONTATOHOBBIE);
		txtCONTATOTIME = (EditText) findViewById(R.id.txtCONTATOTIME);
		txtCONTATONOMECON = (EditText) findViewById(R.id.txtCONTATONOMECON);
		
		lblCONTATONOME = (TextView) findViewById(R.id.lblCONTATONOME);
		lblCONTATOCNPJ = (TextView) findViewById(R.id.lblCONTATOCNPJ);
		lblCONTATOTELEFONE = (TextView) findViewById(R.id.lblCONTATOTELEFONE);
		lblCONTATOCELULAR = (TextView) findViewById(R.id.lblCONTATOCELULAR);
		lblCONTATOEMAIL = (TextView) findViewById(R.id.lblCONTATOEMAIL);
		lblCONTATOCARGO = (TextView) findViewById(R.id.lblCONTATOCARGO);
		lblCONTATOHOBBIE = (TextView) findViewById(R.id.lblCONTATOHOBBIE);
		lblCONTATOTIME = (TextView) findViewById(R.id.lblCONTATOTIME);
		lblCONTATONOMECON = (TextView) findViewById(R.id.lblCONTATONOMECON);
		lblCONTATOTIPO = (TextView) findViewById(R.id.lblCONTATOTIPO);
		lblCONTATODATANASCIMENTO = (TextView) findViewById(R.id.lblCONTATODATANASCIMENTO);
		spinnerCONTATOTIPO = (Spinner) findViewById(R.id.spinnerCONTATOTIPO);
		
		txtCONTATODATANASCIMENTO = (DatePicker) findViewById(R.id.txtCONTATODATANASCIMENTO);
		txtCONTATODTNASCCON = (DatePicker) findViewById(R.id.txtCONTATODTNASCCON);
		// Each picker reports the user's changes to onDateChanged, also when it shows no stored date.
		txtCONTATODATANASCIMENTO.init(txtCONTATODATANASCIMENTO.getYear(), txtCONTATODATANASCIMENTO.getMonth(), txtCONTATODATANASCIMENTO.getDayOfMonth(), this);
		txtCONTATODTNASCCON.init(txtCONTATODTNASCCON.getYear(), txtCONTATODTNASCCON.getMonth(), txtCONTATODTNASCCON.getDayOfMonth(), this);
		
		// The adapter must be set here, before CarregarDadosContato calls setSelection on the
		// spinner.
		CarregarSpinners();
		
		oViewRefList = new View[] {
				txtCONTATONOME,
				txtCONTATOCNPJ,
				txtCONTATOTELEFONE,
				txtCONTATOCELULAR,
				txtCONTATOEMAIL,
				txtCONTATOCARGO,
				txtCONTATODATANASCIMENTO,
				spinnerCONTATOTIPO };
		
		oViewTitleList = new View[] {
				lblCONTATONOME,
				lblCONTATOCNPJ,
				lblCONTATOTELEFONE,
				lblCONTATOCELULAR,
				lblCONTATOEMAIL,
				lblCONTATOCARGO,
				lblCONTATODATANASCIMENTO,
				lblCONTATOTIPO };
		
		// Runs last, after the spinner has its adapter and the pickers have their listener.
		if (tipoOperacao != 0) {
			CarregarDadosContato();
		}
	}
	
	private void CarregarDadosContato() {
		txtCONTATONOME.setText(oContato.getNome());
		txtCONTATOCNPJ.setText(oContato.getCnpj());
		
		txtCONTATOTELEFONE.setText(oContato.getTelefone());
		txtCONTATOCELULAR.setText(oContato.getCelular());
		txtCONTATOEMAIL.setText(oContato.getEmail());
		txtCONTATOCARGO.setText(oContato.getCargo());
		txtCONTATOHOBBIE.setText(oContato.getHobbie());
		txtCONTATOTIME.setText(oContato.getTime());
		txtCONTATONOMECON.setText(oContato.getNomeConjuge());
		
		// An empty stored type selects the placeholder.
		spinnerCONTATOTIPO.setSelection(getIndexTipoContato(oContato.getTipo()));
		
		// Joda months run 1 to 12 while DatePicker months run 0 to 11, so a birth date in May
		// gives getMonthOfYear 5 and picker month 4. Passing this again keeps the change listener.
		// A null date leaves the picker on the date it already shows.
		if (oContato.getDataNascimento() != null) {
			DateTime oDate = new DateTime(oContato.getDataNascimento());
			txtCONTATODATANASCIMENTO.init(oDate.getYear(), oDate.getMonthOfYear() - 1, oDate.getDayOfMonth(), this);
		}
		
		// Same month conversion for the spouse's birth date picker.
		if (oContato.getDataNascimentoConjuge() != null) {
			DateTime oDateCon = new DateTime(oContato.getDataNascimentoConjuge());
			txtCONTATODTNASCCON.init(oDateCon.getYear(), oDateCon.getMonthOfYear() - 1, oDateCon.getDayOfMonth(), this);
		}
	}

	/**
	 * Maps a type code to its position in the adapter built by CarregarSpinners, so both must keep
	 * the same order. An unknown letter gives 0, the placeholder. An empty string also gives 0.
	 */
	private int getIndexTipoContato(String pTipo) {
		
		int i = 0;
		
		if (pTipo.length() == 0) {
			return i;
		}
		
		// Only the first character counts: 'G' gives 3, the Gerente entry, and "GX" also gives 3.
		switch(pTipo.charAt(0)) {
		case 'C':
			i = 1;
			break;
		case 'F':
			i = 2;
			break;
		case 'G':
			i = 3;
			break;
		case 'T':
			i = 4;
			break;
		case 'P':
			i = 5;
			break;
		case 'S':
			i = 6;
			break;
		case 'J':
			i = 7;
			break;
		}
		
		return i;
	}
	
	private void CarregarSpinners()
	{
		// The order here fixes the indices returned by getIndexTipoContato. Entry 0, with code "",
		// stands for no type chosen.
		TipoContato[] items = new TipoContato[] {
				new TipoContato("", "[Tipo de contato]"),
				new TipoContato("C", "Comprador"),
				new TipoContato("F", "Funcionário"),
				new TipoContato("G", "Gerente"),
				new TipoContato("T", "Pessoa Física"),
				new TipoContato("P", "Procurador"), 
				new TipoContato("S", "Sócio"),
				new TipoContato("J", "Pessoa Jurídica"), };

		// ArrayAdapter shows each item through toString, which TipoContato maps to descricao.
		ArrayAdapter<TipoContato> adapter = new ArrayAdapter<TipoContato>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCONTATOTIPO.setAdapter(adapter);
		spinnerCONTATOTIPO.setPrompt("Selecione o Tipo de Contato");
	}
	
	
	/**
	 * Does not call super, so back does not close the activity here; CancelarContato handles the
	 * event instead.
	 */
	@Override
	public void onBackPressed() {
		oActClienteUtilities.CancelarContato();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.cliente_carteira_cadastro_contatos_cadastro, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The form is copied into oContato before saving. Any Throwable from SalvarContato is
		// shown as an alert with its message. True is returned for every item, including ones not
		// handled here.
		switch (item.getItemId()) {
			case R.id.salvar_contato: 
				AtualizarContato();
				try {
					oActClienteUtilities.SalvarContato(oContato);
				} catch (Throwable e) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setTitle("Atenção");
					dialog.setMessage(e.getMessage());
					dialog.setNeutralButton("OK", null);
					dialog.create().show();
				}				
				break;
		}
		
		return true;
	}
	
	/**
	 * Spinner item pairing the one-letter code stored on the contact with the text shown to the
	 * user.
	 */
	public class TipoContato {
		String codigo;
		String descricao;
		
		public TipoContato(String cod, String desc) {
			this.codigo = cod;
			this.descricao = desc;
		}
		
		public String getCodigo() {
			return codigo;
		}
		
		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}
		
		public String getDescricao() {
			return descricao;
		}
		
		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}
		
		@Override
		public String toString() {
			return descricao;
		}
	}
	
	private void AtualizarContato() {
		
		oContato.setNome(txtCONTATONOME.getText().toString());
		oContato.setCnpj(txtCONTATOCNPJ.getText().toString());
		oContato.setTelefone(txtCONTATOTELEFONE.getText().toString());
		oContato.setCelular(txtCONTATOCELULAR.getText().toString());
		oContato.setEmail(txtCONTATOEMAIL.getText().toString());
		oContato.setCargo(txtCONTATOCARGO.getText().toString());
		oContato.setHobbie(txtCONTATOHOBBIE.getText().toString());
		oContato.setTime(txtCONTATOTIME.getText().toString());
		oContato.setNomeConjuge(txtCONTATONOMECON.getText().toString());
		// The cast holds because the adapter contains only TipoContato items; the placeholder
		// gives the code "".
		oContato.setTipo(((TipoContato)spinnerCONTATOTIPO.getSelectedItem()).getCodigo());
	
		// A date is taken from its picker only when the user changed it (tag under
		// DatePickerFlagId); an untouched picker leaves the contact's date as it was. getMonth is
		// zero-based, hence +1. The time is midnight in the default zone.
		if (txtCONTATODATANASCIMENTO.getTag(R.string.DatePickerFlagId) != null) {
			DateTime oDate = new DateTime(txtCONTATODATANASCIMENTO.getYear(), txtCONTATODATANASCIMENTO.getMonth() + 1, txtCONTATODATANASCIMENTO.getDayOfMonth(), 0, 0);
			oContato.setDataNascimento(oDate.toDate());
		}
		
		if (txtCONTATODTNASCCON.getTag(R.string.DatePickerFlagId) != null) {
			DateTime oDateCon = new DateTime(txtCONTATODTNASCCON.getYear(), txtCONTATODTNASCCON.getMonth() + 1, txtCONTATODTNASCCON.getDayOfMonth(), 0, 0);
			oContato.setDataNascimentoConjuge(oDateCon.toDate());
		}
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Any non-null tag marks the picker as changed. The key is a resource id, as
		// View.setTag(int, Object) requires. Nothing in this class clears the tag, so once set it
		// stays for the life of the view.
		view.setTag(R.string.DatePickerFlagId, "1");
	}
	
}
