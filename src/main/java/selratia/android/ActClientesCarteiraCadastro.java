/*
 * Drives a tabbed form for creating or editing a customer held in App's shared Cliente, with eight
 * tabs covering identity, three addresses, finances, notes, contacts and commercial references.
 * onCreate reads the tipoOperacao extra: 0 starts a fresh client, and any other value loads the
 * current one into the fields. CarregarViews binds the widgets, fills the spinners, attaches the
 * list adapters and hands the field and label arrays to ClienteManipulacaoUtilities for permission
 * handling. Saving copies every widget back into the client through AtualizarCliente and then
 * delegates to that helper. Contacts, references and the IBGE praça are edited in other
 * activities, and onResume and onActivityResult pick up their results.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Cobrancas;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.PlanosPagamento;
import selratia.android.BLL.Pracas;
import selratia.android.BLL.RamosAtividades;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cliente.ContatoCliente;
import selratia.android.Entity.Cliente.ReferenciaCliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Praca;
import selratia.android.Entity.RamoAtividade;
import selratia.android.Entity.User;

public class ActClientesCarteiraCadastro extends TabActivity implements OnClickListener {

	/**
	 * The client's contact list as last read by CarregarListViewContatos; it is replaced on each
	 * reload rather than kept in sync by hand.
	 */
	private List<ContatoCliente> allContato = null;
	private RefComercialAdapter adapterRefComercial;
	/**
	 * The client's commercial references as last read by CarregarListViewRefComerciais, reassigned
	 * on every reload.
	 */
	private List<ReferenciaCliente> allRefComerciais = null;
	/**
	 * Keeps the activity as a Context so the adapters' anonymous listeners can build dialogs
	 * without naming the outer class.
	 */
	private Context context = this;
	/**
	 * Built in CarregarViews and used later for cancel, save and field permissions, so
	 * onBackPressed and the save menu item depend on CarregarViews having run.
	 */
	private ClienteManipulacaoUtilities oActClienteUtilities;
	/**
	 * Both flags are computed once in onCreate from the logged-in user and gate only the two "new"
	 * menu items; opening or deleting existing rows is not checked against them.
	 */
	private boolean vPermissaoCadastrarContatos = false;
	private boolean vPermissaoCadastrarRefComerciais = false;
	/**
	 * The IBGE praça shown in txtPRACAIBGE: loaded from the client's city code in
	 * CarregarDadosCliente or replaced by the picker result in onActivityResult; null until one of
	 * those finds one.
	 */
	Praca oPracaCliente;

	EditText txtCLIENTE, txtFANTASIA, txtCGCENT, txtRG, txtORGAORG, txtIEENT, txtIMENT,
			txtCRITICAENVIO, txtENDERCOB, txtNUMEROCOB, txtCOMPLEMENTOCOB,
			txtBAIRROCOB, txtMUNICCOB, txtCEPCOB, txtTELCOB, txtENDERCOM,
			txtNUMEROCOM, txtCOMPLEMENTOCOM, txtBAIRROCOM, txtMUNICCOM,
			txtCEPCOM, txtTELENT, txtFAXCLI, txtEMAIL, txtSITE, txtEMAILNFE,
			txtQTCHECKOUT, txtObBSENTREGA, txtENDERENT, txtNUMEROENT,
			txtCOMPLEMENTOENT, txtBAIRROENT, txtMUNICENT, txtCEPENT,
			txtPAISENT, txtPONTOREFER, txtCAIXAPOSTAL, txtTELCOM, txtFAXCOM,
			txtOBSGERENCIAL, txtNUMBANCO1, txtNUMAGENCIA1, txtNUMCCORRENTE1,
			txtNUMBANCO2, txtNUMAGENCIA2, txtNUMCCORRENTE2, txtOBS, txtPRACAIBGE;
	TextView  lblCLIENTE, lblFANTASIA, lblCGCENT, lblRG, lblORGAORG, lblIEENT, lblIMENT,
			lblCRITICAENVIO, lblENDERCOB, lblNUMEROCOB, lblCOMPLEMENTOCOB,
			lblBAIRROCOB, lblMUNICCOB, lblESTCOB, lblCEPCOB, lblTELCOB, lblENDERCOM,
			lblNUMEROCOM, lblCOMPLEMENTOCOM, lblBAIRROCOM, lblMUNICCOM, lblESTCOM,
			lblCEPCOM, lblTELENT, lblFAXCLI, lblEMAIL, lblSITE, lblEMAILNFE,
			lblQTCHECKOUT, lblObBSENTREGA, lblENDERENT, lblNUMEROENT, lblCOMPLEMENTOENT,
			lblBAIRROENT, lblMUNICENT, lblESTENT, lblCEPENT, lblPAISENT,
			lblPONTOREFER, lblCAIXAPOSTAL, lblTELCOM, lblFAXCOM, lblOBSGERENCIAL,
			lblNUMBANCO1, lblNUMAGENCIA1, lblNUMCCORRENTE1, lblNUMBANCO2,
			lblNUMAGENCIA2, lblNUMCCORRENTE2, lblOBS, lblPRACAIBGE, lblCODATV1,
			lblCODPLPAG, lblCODCOB, lblPREDIOPROPRIO, lblCODPRACA, lblCLICONTRIBUINTE,
			lblSIMPLESNACIONAL;
	
	Spinner spinnerESTENT, spinnerESTCOM, spinnerESTCOB, spinnerCODCOB,
			spinnerCODATV1, spinnerCODPLPAG, spinnerCODPRACA, spinnerPREDIOPROPRIO;
	
	RadioGroup rbgrupoCLICONTRIBUINTE; 
	RadioGroup  rbgrupoSIMPLESNACIONAL; 
	RadioButton rbIsContribuinte, rbIsSimplesNacional;
	ListView listViewContatos, listViewrefComerciais;
	Button buttonCopyToEndCob, buttonCopyToEndEnt; 
	/**
	 * Parallel arrays of input widgets and their labels, 58 entries each, matched position by
	 * position (txtENDERCOM with lblENDERCOM first, rbgrupoSIMPLESNACIONAL with lblSIMPLESNACIONAL
	 * last).
	 */
	View[] oViewRefList, oViewTitlesList;

	/**
	 * 0 means a new client is being created; any other value means the client already in App is
	 * being edited and its data is loaded into the form.
	 */
	private int tipoOperacao;
	private ContatoAdapter adapterContato;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores App's shared state, the current client included, before any code below reads
		// App.getCliente() after a process restart.
		App.restoreInstanceData(savedInstanceState, this);
		this.setContentView(R.layout.clientes_carteira_cadastro);
		
		User usuario = App.getUsuario();
		// The same permission group is checked with two different entries; the results only decide
		// whether the contact and reference creation screens may be opened.
		vPermissaoCadastrarContatos = usuario.CheckIfAccessIsGranted(201, 4);
		vPermissaoCadastrarRefComerciais = usuario.CheckIfAccessIsGranted(201, 5);

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		
		TabHost.TabSpec spec;
		
		// A missing extra defaults to 0, so launching this screen without tipoOperacao creates a
		// new client.
		tipoOperacao = getIntent().getIntExtra("tipoOperacao", 0);
		
		// A new Cliente replaces whatever client App held before; the BLL object is disposed as
		// soon as it has produced it.
		if (tipoOperacao == 0) {
			Clientes oClienteBLL = new Clientes();
			App.setCliente(oClienteBLL.NovoCliente());			
			oClienteBLL.Dispose();
			
		} 
		
		// Each tab's content is a view id inside the layout set above, so setContentView must come
		// before these addTab calls.
		spec = tabHost.newTabSpec("dados").setIndicator("Dados Cadastrais", res.getDrawable(R.drawable.ic_cabecalho)).setContent(R.id.scrollAbaDados);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("endcomercial").setIndicator("End. Comercial", res.getDrawable(R.drawable.ic_info)).setContent(R.id.scrollAbaEndComercial);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("endcobranca").setIndicator("End. Cobrança", res.getDrawable(R.drawable.ic_totalvenda)).setContent(R.id.scrollAbaEndCobranca);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("endentrega").setIndicator("End. Entrega", res.getDrawable(R.drawable.ic_endereco)).setContent(R.id.scrollAbaEndEntrega);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("posfinanceira").setIndicator("Pos. Financeira", res.getDrawable(R.drawable.ic_totalvalor)).setContent(R.id.scrollAbaPosFin);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("observacoes").setIndicator("Obs. Gerenciais", res.getDrawable(R.drawable.ic_observacao)).setContent(R.id.tableObsGer);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("contatos").setIndicator("Contatos", res.getDrawable(R.drawable.ic_tab_contato)).setContent(R.id.linearContatos);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("refcomerciais").setIndicator("Ref. Comerciais", res.getDrawable(R.drawable.ic_totalcliente)).setContent(R.id.linearReferecnaisComerciais);
		tabHost.addTab(spec);

		// Converts 100 dp to pixels for the current screen and truncates the float; on a display
		// with density 2.0 this gives 200 px.
		int tabPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, res.getDisplayMetrics());
		
        // Indices 0 to 7 are the eight tabs added above in order; adding or removing a tab means
        // changing this list too, since a missing index would return null.
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = tabPx;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = tabPx;
        tabHost.getTabWidget().getChildAt(2).getLayoutParams().width = tabPx;
        tabHost.getTabWidget().getChildAt(3).getLayoutParams().width = tabPx;
        tabHost.getTabWidget().getChildAt(4).getLayoutParams().width = tabPx;
        tabHost.getTabWidget().getChildAt(5).getLayoutParams().width = tabPx;
        tabHost.getTabWidget().getChildAt(6).getLayoutParams().width = tabPx;
        tabHost.getTabWidget().getChildAt(7).getLayoutParams().width = tabPx;
        
        // Runs after tipoOperacao is set and, for a new client, after App holds it, because
        // CarregarViews and the spinner setup read both.
        CarregarViews();
	}

	@Override
	public void onBackPressed() {
		// Leaves the back key entirely to the helper's cancel logic; the default finish is not
		// called here.
		oActClienteUtilities.CancelarCliente();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.cliente_carteira_cadastro_contatos, menu);
		return true;
	}

	/**
	 * Always returns true, so every menu item counts as handled, including those that stop at a
	 * permission dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()){
			case R.id.salvar_cliente:
				try{
					// The form is copied into the client first so SalvarCliente works on the
					// current field values; any Throwable from either step, such as a
					// NumberFormatException from getInt on text like "12a", is shown as a dialog
					// with its message.
					AtualizarCliente();
					oActClienteUtilities.SalvarCliente();
					
				} catch (Throwable e) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setTitle("Atenção");
					dialog.setMessage(e.getMessage());
					dialog.setNeutralButton("OK", null);
					dialog.create().show();
				}
			    break;
			case R.id.novo_contato:
				// Without the permission a dialog is shown and the break skips the intent, so the
				// contacts screen is never opened.
				if (!this.vPermissaoCadastrarContatos){
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    				dialog.setIcon(android.R.drawable.ic_dialog_alert);
    				dialog.setTitle("Atenção");
    				dialog.setMessage("Você não possui permissão para cadastrar contatos!");
    				dialog.setNeutralButton("OK", null);
    				dialog.create().show();
    				
    				break;
				}
				
				// tipoOperacao 0 asks the contacts screen for a new entry; the returned changes
				// show up because onResume rebuilds the list from the client.
				Intent newIntent = new Intent(this, ActClientesCarteiraCadastroContatos.class);
				newIntent.putExtra("tipoOperacao", 0);
				startActivity(newIntent);
			   
				break;
			case R.id.nova_ref_comercial:
				if (!this.vPermissaoCadastrarRefComerciais){
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    				dialog.setIcon(android.R.drawable.ic_dialog_alert);
    				dialog.setTitle("Atenção");
    				dialog.setMessage("Você não possui permissão para cadastrar referências comerciais!");
    				dialog.setNeutralButton("OK", null);
    				dialog.create().show();
    				
    				break;
				}
				
				// Same pattern as contacts: a new reference is requested with tipoOperacao 0 and
				// onResume refreshes the list afterwards.
				Intent newIntent1 = new Intent(this, ActClientesCarteiraCadastroRefComerciais.class);
				newIntent1.putExtra("tipoOperacao", 0);
				startActivity(newIntent1);
			   
				break;
		}

		return true;
	}

	/**
	 * Writes every widget back into App's current client, the reverse of CarregarDadosCliente, and
	 * must run before saving since nothing else copies edits into the entity.
	 */
	private void AtualizarCliente() {
		Cliente oCliente = App.getCliente();
		
		oCliente.setNome(txtCLIENTE.getText().toString());
		oCliente.setFantasia(txtFANTASIA.getText().toString());
		oCliente.setCnpj(txtCGCENT.getText().toString());
		oCliente.setRg(txtRG.getText().toString());
		oCliente.setOrgaoRG(txtORGAORG.getText().toString());
		oCliente.setInscricaoEstadual(txtIEENT.getText().toString());
		oCliente.setInscricaoMunicipal(txtIMENT.getText().toString());
		oCliente.setCriticaImportacao(txtCRITICAENVIO.getText().toString());

		oCliente.getEnderecoCobranca().setLogradouro(txtENDERCOB.getText().toString());
		oCliente.getEnderecoCobranca().setNumero(txtNUMEROCOB.getText().toString());
		oCliente.getEnderecoCobranca().setComplemento(txtCOMPLEMENTOCOB.getText().toString());
		oCliente.getEnderecoCobranca().setBairro(txtBAIRROCOB.getText().toString());
		oCliente.getEnderecoCobranca().setCidade(txtMUNICCOB.getText().toString());
		// The UF spinner's first entry "[NENHUM]" is longer than two characters and is stored as
		// an empty string; a real state entry of two characters is stored as shown.
		oCliente.getEnderecoCobranca().setUf((spinnerESTCOB.getSelectedItem().toString().length() > 2 ? "" : spinnerESTCOB.getSelectedItem().toString()));
		oCliente.getEnderecoCobranca().setCep(txtCEPCOB.getText().toString());
		oCliente.setTelefoneCobranca(txtTELCOB.getText().toString());
		
		oCliente.getEnderecoComercial().setLogradouro(txtENDERCOM.getText().toString());
		oCliente.getEnderecoComercial().setNumero(txtNUMEROCOM.getText().toString());
		oCliente.getEnderecoComercial().setComplemento(txtCOMPLEMENTOCOM.getText().toString());
		oCliente.getEnderecoComercial().setBairro(txtBAIRROCOM.getText().toString());
		oCliente.getEnderecoComercial().setCidade(txtMUNICCOM.getText().toString());
		oCliente.getEnderecoComercial().setUf((spinnerESTCOM.getSelectedItem().toString().length() > 2 ? "" : spinnerESTCOM.getSelectedItem().toString()));
		oCliente.getEnderecoComercial().setCep(txtCEPCOM.getText().toString());
		oCliente.setTelefone(txtTELENT.getText().toString());
		oCliente.setFax(txtFAXCLI.getText().toString());
		oCliente.setEmail(txtEMAIL.getText().toString());
		oCliente.setSite(txtSITE.getText().toString());
		oCliente.setEmailNFE(txtEMAILNFE.getText().toString());
		// Empty text becomes null instead of 0; non-numeric text makes getInt throw, which the
		// save handler turns into an alert.
		oCliente.setCheckouts(getInt(txtQTCHECKOUT.getText().toString()));
		oCliente.setObservacaoEntrega(txtObBSENTREGA.getText().toString());
		
		oCliente.getEndereco().setLogradouro(txtENDERENT.getText().toString());
		oCliente.getEndereco().setNumero(txtNUMEROENT.getText().toString());
		oCliente.getEndereco().setComplemento(txtCOMPLEMENTOENT.getText().toString());
		oCliente.getEndereco().setBairro(txtBAIRROENT.getText().toString());
		oCliente.getEndereco().setCidade(txtMUNICENT.getText().toString());
		oCliente.getEndereco().setUf((spinnerESTENT.getSelectedItem().toString().length() > 2 ? "" : spinnerESTENT.getSelectedItem().toString()));
		oCliente.getEndereco().setCep(txtCEPENT.getText().toString());
		oCliente.getEndereco().setPais(txtPAISENT.getText().toString());
		oCliente.setPontoReferencia(txtPONTOREFER.getText().toString());
		
		oCliente.setCaixaPostal(txtCAIXAPOSTAL.getText().toString());
		oCliente.setTelefoneComercial(txtTELCOM.getText().toString());
		oCliente.setFaxComercial(txtFAXCOM.getText().toString());
		oCliente.setObservacaoGerencial(txtOBSGERENCIAL.getText().toString());
		
		// Bank and agency go through getInt, so empty means null and anything that is not an
		// integer aborts the save; account numbers stay as free text.
		oCliente.getInfBancarias1().setBanco(getInt(txtNUMBANCO1.getText().toString()));
		oCliente.getInfBancarias1().setAgencia(getInt(txtNUMAGENCIA1.getText().toString()));
		oCliente.getInfBancarias1().setContaCorrente(txtNUMCCORRENTE1.getText().toString());

		oCliente.getInfBancarias2().setBanco(getInt(txtNUMBANCO2.getText().toString()));
		oCliente.getInfBancarias2().setAgencia(getInt(txtNUMAGENCIA2.getText().toString()));
		oCliente.getInfBancarias2().setContaCorrente(txtNUMCCORRENTE2.getText().toString());

		oCliente.setObservacao(txtOBS.getText().toString());
				
		// Only the first radio button of each group is read; when it is unchecked the client is
		// stored as not contribuinte or not Simples Nacional.
		oCliente.getConfiguracoes().setContribuinte(rbIsContribuinte.isChecked());
		oCliente.getConfiguracoes().setSimplesNacional(rbIsSimplesNacional.isChecked());

		// CarregarSpinners adds no placeholder to this list, so position 0 is a real activity
		// branch and is stored like any other.
		if (spinnerCODATV1.getSelectedItem() != null)
			oCliente.setRamoAtividade((RamoAtividade)spinnerCODATV1.getSelectedItem());
		
		// Position 0 is the "[Nenhum]" placeholder added in CarregarSpinners; choosing it leaves
		// the client's existing plan as it was rather than clearing it, and the same holds for
		// cobrança and praça below.
		if (spinnerCODPLPAG.getSelectedItemPosition() != 0)
			oCliente.setPlanoPagamento((PlanoPagamento)spinnerCODPLPAG.getSelectedItem());
		
		if (spinnerCODCOB.getSelectedItemPosition() != 0)
			oCliente.setCobranca((Cobranca)spinnerCODCOB.getSelectedItem());

		if (spinnerCODPRACA.getSelectedItemPosition() != 0)
			oCliente.setPraca((Praca)spinnerCODPRACA.getSelectedItem());
		
		// This runs after the spinner assignment above. The city code picked in the IBGE screen
		// therefore lands on whichever praça the client now has, not on the one it had before.
		// When oPracaCliente or the client's praça is null, the city code is left as it was.
		if (oPracaCliente != null && oCliente.getPraca() != null)
			oCliente.getPraca().setCodigoCidade(oPracaCliente.getCodigoCidade());
		
		// "Sim" is at position 0 and "Não" at 1 in CarregarSpinners, so only the first position
		// stores true.
		oCliente.setPredioProprio(spinnerPREDIOPROPRIO.getSelectedItemPosition() == 0);

		// The current location from App is stamped on the client at every save, overwriting any
		// earlier value.
		oCliente.setGeolocalizacao(App.getGeoLocalizacaoAtual());
	}

	/**
	 * Copies the current client into the widgets, used only when editing; it relies on
	 * CarregarSpinners having filled every spinner, because the selection loops below walk their
	 * adapters.
	 */
	private void CarregarDadosCliente() {
		Cliente oCliente = App.getCliente();
		
		txtCLIENTE.setText(oCliente.getNome());
		txtFANTASIA.setText(oCliente.getFantasia());
		txtCGCENT.setText(oCliente.getCnpj());
		txtRG.setText(oCliente.getRg());
		txtORGAORG.setText(oCliente.getOrgaoRG());
		txtIEENT.setText(oCliente.getInscricaoEstadual());
		txtIMENT.setText(oCliente.getInscricaoMunicipal());
		txtCRITICAENVIO.setText(oCliente.getCriticaImportacao());

		txtENDERCOB.setText(oCliente.getEnderecoCobranca().getLogradouro());
		txtNUMEROCOB.setText(oCliente.getEnderecoCobranca().getNumero());
		txtCOMPLEMENTOCOB.setText(oCliente.getEnderecoCobranca().getComplemento());
		txtBAIRROCOB.setText(oCliente.getEnderecoCobranca().getBairro());
		txtMUNICCOB.setText(oCliente.getEnderecoCobranca().getCidade());
		// getIndexOfUF returns the position inside the UF spinner, which is offset by one for the
		// placeholder; an unknown UF selects "[NENHUM]".
		spinnerESTCOB.setSelection(getIndexOfUF(oCliente.getEnderecoCobranca().getUf()));
		txtCEPCOB.setText(oCliente.getEnderecoCobranca().getCep());
		txtTELCOB.setText(oCliente.getTelefoneCobranca());
		
		txtENDERCOM.setText(oCliente.getEnderecoComercial().getLogradouro());
		txtNUMEROCOM.setText(oCliente.getEnderecoComercial().getNumero());
		txtCOMPLEMENTOCOM.setText(oCliente.getEnderecoComercial().getComplemento());
		txtBAIRROCOM.setText(oCliente.getEnderecoComercial().getBairro());
		txtMUNICCOM.setText(oCliente.getEnderecoComercial().getCidade());
		spinnerESTCOM.setSelection(getIndexOfUF(oCliente.getEnderecoComercial().getUf()));
		txtCEPCOM.setText(oCliente.getEnderecoComercial().getCep());
		txtTELENT.setText(oCliente.getTelefone());
		txtFAXCLI.setText(oCliente.getFax());
		txtEMAIL.setText(oCliente.getEmail());
		txtSITE.setText(oCliente.getSite());
		txtEMAILNFE.setText(oCliente.getEmailNFE());
		// A null checkout count is shown as "0", so saving the form unchanged stores 0 where null
		// was before.
		txtQTCHECKOUT.setText((oCliente.getCheckouts() == null ? "0" : oCliente.getCheckouts().toString()));
		// Every 'Þ' in the stored note is shown as a space; the same replacement is applied to the
		// general note below.
		txtObBSENTREGA.setText(oCliente.getObservacaoEntrega().replace('Þ', ' '));
		
		txtENDERENT.setText(oCliente.getEndereco().getLogradouro());
		txtNUMEROENT.setText(oCliente.getEndereco().getNumero());
		txtCOMPLEMENTOENT.setText(oCliente.getEndereco().getComplemento());
		txtBAIRROENT.setText(oCliente.getEndereco().getBairro());
		txtMUNICENT.setText(oCliente.getEndereco().getCidade());
		spinnerESTENT.setSelection(getIndexOfUF(oCliente.getEndereco().getUf()));
		txtCEPENT.setText(oCliente.getEndereco().getCep());
		txtPAISENT.setText(oCliente.getEndereco().getPais());
		txtPONTOREFER.setText(oCliente.getPontoReferencia());
		
		txtCAIXAPOSTAL.setText(oCliente.getCaixaPostal());
		txtTELCOM.setText(oCliente.getTelefoneComercial());
		txtFAXCOM.setText(oCliente.getFaxComercial());
		txtOBSGERENCIAL.setText(oCliente.getObservacaoGerencial());
		
		txtNUMBANCO1.setText((oCliente.getInfBancarias1().getBanco() == null ? "" : oCliente.getInfBancarias1().getBanco().toString()));
		txtNUMAGENCIA1.setText((oCliente.getInfBancarias1().getAgencia() == null ? "" : oCliente.getInfBancarias1().getAgencia().toString()));
		txtNUMCCORRENTE1.setText(oCliente.getInfBancarias1().getContaCorrente());

		txtNUMBANCO2.setText((oCliente.getInfBancarias2().getBanco() == null ? "" : oCliente.getInfBancarias2().getBanco().toString()));
		txtNUMAGENCIA2.setText((oCliente.getInfBancarias2().getAgencia() == null ? "" : oCliente.getInfBancarias2().getAgencia().toString()));
		txtNUMCCORRENTE2.setText(oCliente.getInfBancarias2().getContaCorrente());

		txtOBS.setText(oCliente.getObservacao().replace('Þ', ' '));
				
		rbIsContribuinte.setChecked(oCliente.getConfiguracoes().isContribuinte());
		rbIsSimplesNacional.setChecked(oCliente.getConfiguracoes().isSimplesNacional());

		// The client's praça only carries a city code, so the IBGE list is queried by that code to
		// get a description for the read-only field.
		if (oCliente.getPraca() != null && oCliente.getPraca().getCodigoCidade() != null) { 
			
			Pracas oPracasBLL = new Pracas();
			List<Praca> oPracas = oPracasBLL.ListarPracasIBGE(null, oCliente.getPraca().getCodigoCidade(), false);
			oPracasBLL.Dispose();

			// Only the first match is used; when none is found the field stays empty and
			// oPracaCliente stays null, so the city code is not rewritten on save.
			if (oPracas.size() > 0) {
				txtPRACAIBGE.setText(oPracas.get(0).getDescricao());
				oPracaCliente = oPracas.get(0);
			}
		} 
		
		// Each loop selects the first spinner entry whose code matches the client's and stops; no
		// match leaves the spinner at position 0.
		if (oCliente.getRamoAtividade() != null){
			for(int i=0;i < spinnerCODATV1.getCount(); i++){
				if (((RamoAtividade)spinnerCODATV1.getItemAtPosition(i)).getCodigo() == oCliente.getRamoAtividade().getCodigo()){
					spinnerCODATV1.setSelection(i);
					break;
				}
			}
		}
				
		if (oCliente.getPlanoPagamento() != null){
			for(int i=0;i < spinnerCODPLPAG.getCount(); i++){
				if (((PlanoPagamento)spinnerCODPLPAG.getItemAtPosition(i)).getCodigo() == oCliente.getPlanoPagamento().getCodigo()){
					spinnerCODPLPAG.setSelection(i);
					break;
				}
			}
		}
		
		if (oCliente.getCobranca() != null){
			for(int i=0;i < spinnerCODCOB.getCount(); i++){
				// Cobrança codes are compared with equals because the placeholder code is the
				// string "0" and the codes are compared as objects.
				if (((Cobranca)spinnerCODCOB.getItemAtPosition(i)).getCodigo().equals(oCliente.getCobranca().getCodigo())){
					spinnerCODCOB.setSelection(i);
					break;
				}
			}
		}
		
		if (oCliente.getPraca() != null){
			for(int i=0;i < spinnerCODPRACA.getCount(); i++){
				if (((Praca)spinnerCODPRACA.getItemAtPosition(i)).getCodigo()==oCliente.getPraca().getCodigo()){
					spinnerCODPRACA.setSelection(i);
					break;
				}
			}
		}

		// Runs for every client since the boolean is always present: true finds "Sim" at 0 and
		// false finds "Não" at 1.
		for(int i=0; i < spinnerPREDIOPROPRIO.getCount(); i++){
			if (((PredioProprio)spinnerPREDIOPROPRIO.getItemAtPosition(i)).getCodigo() == oCliente.isPredioProprio()){
				spinnerPREDIOPROPRIO.setSelection(i);
				break;
			}
		}
		
	}

	/**
	 * Binds every widget, then wires adapters and buttons, and finally applies permissions; the
	 * order matters because each later step reads widgets or spinner contents set up earlier.
	 */
	private void CarregarViews() {
		txtCLIENTE = (EditText) findViewById(R.id.txtCLIENTE);
		txtFANTASIA = (EditText) findViewById(R.id.txtFANTASIA);
		txtCGCENT = (EditText) findViewById(R.id.txtCGCENT);
		txtRG = (EditText) findViewById(R.id.txtRG);
		txtORGAORG = (EditText) findViewById(R.id.txtORGAORG);
		txtIEENT = (EditText) findViewById(R.id.txtIEENT);
		txtIMENT = (EditText) findViewById(R.id.txtIMENT);
		txtCRITICAENVIO = (EditText) findViewById(R.id.txtCRITICAENVIO);

		txtENDERCOB = (EditText) findViewById(R.id.txtENDERCOB);
		txtNUMEROCOB = (EditText) findViewById(R.id.txtNUMEROCOB);
		txtCOMPLEMENTOCOB = (EditText) findViewById(R.id.txtCOMPLEMENTOCOB);
		txtBAIRROCOB = (EditText) findViewById(R.id.txtBAIRROCOB);
		txtMUNICCOB = (EditText) findViewById(R.id.txtMUNICCOB);
		spinnerESTCOB = (Spinner) findViewById(R.id.spinnerESTCOB);
		txtCEPCOB = (EditText) findViewById(R.id.txtCEPCOB);
		txtTELCOB = (EditText) findViewById(R.id.txtTELCOB);
		
		txtENDERCOM = (EditText) findViewById(R.id.txtENDERCOM);
		txtNUMEROCOM = (EditText) findViewById(R.id.txtNUMEROCOM);
		txtCOMPLEMENTOCOM = (EditText) findViewById(R.id.txtCOMPLEMENTOCOM);
		txtBAIRROCOM = (EditText) findViewById(R.id.txtBAIRROCOM);
		txtMUNICCOM = (EditText) findViewById(R.id.txtMUNICCOM);
		spinnerESTCOM = (Spinner) findViewById(R.id.spinnerESTCOM);
		txtCEPCOM = (EditText) findViewById(R.id.txtCEPCOM);
		txtTELENT = (EditText) findViewById(R.id.txtTELENT);
		txtFAXCLI = (EditText) findViewById(R.id.txtFAXCLI);
		txtEMAIL = (EditText) findViewById(R.id.txtEMAIL);
		txtSITE = (EditText) findViewById(R.id.txtSITE);
		txtEMAILNFE = (EditText) findViewById(R.id.txtEMAILNFE);
		txtQTCHECKOUT = (EditText) findViewById(R.id.txtQTCHECKOUT);
		txtObBSENTREGA = (EditText) findViewById(R.id.txtObBSENTREGA);
		
		txtENDERENT = (EditText) findViewById(R.id.txtENDERENT);
		txtNUMEROENT = (EditText) findViewById(R.id.txtNUMEROENT);
		txtCOMPLEMENTOENT = (EditText) findViewById(R.id.txtCOMPLEMENTOENT);
		txtBAIRROENT = (EditText) findViewById(R.id.txtBAIRROENT);
		txtMUNICENT = (EditText) findViewById(R.id.txtMUNICENT);
		spinnerESTENT = (Spinner) findViewById(R.id.spinnerESTENT);
		txtCEPENT = (EditText) findViewById(R.id.txtCEPENT);
		txtPAISENT = (EditText) findViewById(R.id.txtPAISENT);
		txtPONTOREFER = (EditText) findViewById(R.id.txtPONTOREFER);
		
		txtCAIXAPOSTAL = (EditText) findViewById(R.id.txtCAIXAPOSTAL);
		txtTELCOM = (EditText) findViewById(R.id.txtTELCOM);
		txtFAXCOM = (EditText) findViewById(R.id.txtFAXCOM);
		txtOBSGERENCIAL = (EditText) findViewById(R.id.txtOBSGERENCIAL);
		
		txtNUMBANCO1 = (EditText) findViewById(R.id.txtNUMBANCO1);
		txtNUMAGENCIA1 = (EditText) findViewById(R.id.txtNUMAGENCIA1);
		txtNUMCCORRENTE1 = (EditText) findViewById(R.id.txtNUMCCORRENTE1);
		txtNUMBANCO2 = (EditText) findViewById(R.id.txtNUMBANCO2);
		txtNUMAGENCIA2 = (EditText) findViewById(R.id.txtNUMAGENCIA2);
		txtNUMCCORRENTE2 = (EditText) findViewById(R.id.txtNUMCCORRENTE2);
		txtOBS = (EditText) findViewById(R.id.txtOBS);
		txtPRACAIBGE = (EditText) findViewById(R.id.txtPRACAIBGE);
		
		lblCLIENTE  = (TextView) findViewById(R.id.lblCliente);
		lblFANTASIA  = (TextView) findViewById(R.id.lblFantasia);
		lblCGCENT  = (TextView) findViewById(R.id.lblCGCENT);
		lblRG  = (TextView) findViewById(R.id.lblRG);
		lblORGAORG  = (TextView) findViewById(R.id.lblOrgaoRG);
		lblIEENT  = (TextView) findViewById(R.id.lblIEENT);
		lblIMENT  = (TextView) findViewById(R.id.lblIMENT);
		lblCRITICAENVIO  = (TextView) findViewById(R.id.lblCRITICAENVIO);

		lblENDERCOB  = (TextView) findViewById(R.id.lblENDERCOB);
		lblNUMEROCOB  = (TextView) findViewById(R.id.lblNUMEROCOB);
		lblCOMPLEMENTOCOB  = (TextView) findViewById(R.id.lblCOMPLEMENTOCOB);
		lblBAIRROCOB  = (TextView) findViewById(R.id.lblBAIRROCOB);
		lblMUNICCOB  = (TextView) findViewById(R.id.lblMUNICCOB);
		lblESTCOB  = (TextView) findViewById(R.id.lblESTCOB);
		lblCEPCOB  = (TextView) findViewById(R.id.lblCEPCOB);
		lblTELCOB  = (TextView) findViewById(R.id.lblTELCOB);
		
		lblENDERCOM  = (TextView) findViewById(R.id.lblENDERCOM);
		lblNUMEROCOM  = (TextView) findViewById(R.id.lblNUMEROCOM);
		lblCOMPLEMENTOCOM  = (TextView) findViewById(R.id.lblCOMPLEMENTOCOM);
		lblBAIRROCOM  = (TextView) findViewById(R.id.lblBAIRROCOM);
		lblMUNICCOM  = (TextView) findViewById(R.id.lblMUNICCOM);
		lblESTCOM  = (TextView) findViewById(R.id.lblESTCOM);
		lblCEPCOM  = (TextView) findViewById(R.id.lblCEPCOM);
		lblTELENT  = (TextView) findViewById(R.id.lblTELENT);
		lblFAXCLI  = (TextView) findViewById(R.id.lblFAXCLI);
		lblEMAIL  = (TextView) findViewById(R.id.lblEMAIL);
		lblSITE  = (TextView) findViewById(R.id.lblSITE);
		lblEMAILNFE  = (TextView) findViewById(R.id.lblEMAILNFE);
		lblQTCHECKOUT  = (TextView) findViewById(R.id.lblQTCHECKOUT);
		lblObBSENTREGA  = (TextView) findViewById(R.id.lblOBSENTREGA);
		
		lblENDERENT  = (TextView) findViewById(R.id.lblENDERENT);
		lblNUMEROENT  = (TextView) findViewById(R.id.lblNUMEROENT);
		lblCOMPLEMENTOENT  = (TextView) findViewById(R.id.lblCOMPLEMENTOENT);
		lblBAIRROENT  = (TextView) findViewById(R.id.lblBAIRROENT);
		lblMUNICENT  = (TextView) findViewById(R.id.lblMUNICENT);
		lblESTENT  = (TextView) findViewById(R.id.lblESTENT);
		lblCEPENT  = (TextView) findViewById(R.id.lblCEPENT);
		lblPAISENT  = (TextView) findViewById(R.id.lblPAISENT);
		lblPONTOREFER  = (TextView) findViewById(R.id.lblPONTOREFER);
		
		lblCAIXAPOSTAL  = (TextView) findViewById(R.id.lblCAIXAPOSTAL);
		lblTELCOM  = (TextView) findViewById(R.id.lblTELCOM);
		lblFAXCOM  = (TextView) findViewById(R.id.lblFAXCOM);
		lblOBSGERENCIAL  = (TextView) findViewById(R.id.lblOBSGERENCIAL);
		
		lblNUMBANCO1  = (TextView) findViewById(R.id.lblNUMBANCO1);
		lblNUMAGENCIA1  = (TextView) findViewById(R.id.lblNUMAGENCIA1);
		lblNUMCCORRENTE1  = (TextView) findViewById(R.id.lblNUMCCORRENTE1);
		lblNUMBANCO2  = (TextView) findViewById(R.id.lblNUMBANCO2);
		lblNUMAGENCIA2  = (TextView) findViewById(R.id.lblNUMAGENCIA2);
		lblNUMCCORRENTE2  = (TextView) findViewById(R.id.lblNUMCCONRRENTE2);
		lblOBS  = (TextView) findViewById(R.id.lbLOBS);
		lblPRACAIBGE  = (TextView) findViewById(R.id.lblPRACAIBGE);
		
		lblCODATV1  = (TextView) findViewById(R.id.lblCODATV1);
		lblCODPLPAG  = (TextView) findViewById(R.id.lblCODPLPAG);
		lblCODCOB  = (TextView) findViewById(R.id.lblCODCOB);
		lblPREDIOPROPRIO  = (TextView) findViewById(R.id.lblPREDIOPROPRIO);
		lblCODPRACA  = (TextView) findViewById(R.id.lblCODPRACA);
				
		lblCLICONTRIBUINTE  = (TextView) findViewById(R.id.lblCLICONTRIBUINTE);
		lblSIMPLESNACIONAL  = (TextView) findViewById(R.id.lblSIMPLESNACIONAL);

		// The IBGE field opens a picker on click instead of being typed in; the click is routed to
		// this activity's onClick.
		txtPRACAIBGE.setOnClickListener(this);

		spinnerCODATV1 = (Spinner) findViewById(R.id.spinnerCODATV1);
		spinnerCODPLPAG = (Spinner) findViewById(R.id.spinnerCODPLPAG);
		spinnerCODCOB = (Spinner) findViewById(R.id.spinnerCODCOB);
		spinnerPREDIOPROPRIO = (Spinner) findViewById(R.id.spinnerPREDIOPROPRIO);
		spinnerCODPRACA = (Spinner) findViewById(R.id.spinnerCODPRACA);
		
		buttonCopyToEndCob = (Button) findViewById(R.id.buttonCopyToEndCob);
		buttonCopyToEndEnt = (Button) findViewById(R.id.buttonCopyToEndEnt);

		rbIsContribuinte = (RadioButton) findViewById(R.id.rbIsContribuinte);
		// Sets the default for a new client from the configuration flag, falling back to false;
		// CarregarDadosCliente later overwrites it when editing.
		rbIsContribuinte.setChecked(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CLIENTECONTRIBUINTE_SIM", false));
		rbIsSimplesNacional = (RadioButton) findViewById(R.id.rbIsSimplesNacional);
		
		rbgrupoCLICONTRIBUINTE = (RadioGroup) findViewById(R.id.radioGroupCLICONTRIBUINTE);
		rbgrupoSIMPLESNACIONAL = (RadioGroup) findViewById(R.id.radioGroupSIMPLESNACIONAL);
		
		listViewContatos = (ListView) findViewById(R.id.listViewContatos);
		listViewrefComerciais = (ListView) findViewById(R.id.listViewRefComerciais);

		// Lists every input the helper may enable or disable; the buttons and list views are not
		// included, so permissions do not reach them.
		oViewRefList = new View[] { 
				 txtENDERCOM,
				 txtNUMEROCOM,
				 txtCOMPLEMENTOCOM,
				 txtBAIRROCOM,
				 txtMUNICCOM,
				 spinnerESTCOM,
				 txtCEPCOM,
				 txtTELENT,
				 txtFAXCLI,
				 txtEMAIL,
				 txtSITE,
				 txtEMAILNFE,
				 txtQTCHECKOUT,
				 txtObBSENTREGA,
				 txtCLIENTE,
				 txtFANTASIA,
				 txtCGCENT,
				 txtRG,
				 txtORGAORG,
				 txtIEENT,
				 txtIMENT,
				 txtCRITICAENVIO,
				 txtENDERCOB,
				 txtNUMEROCOB,
				 txtCOMPLEMENTOCOB,
				 txtBAIRROCOB,
				 txtMUNICCOB,
				 spinnerESTCOB,
				 txtCEPCOB,
				 txtTELCOB,
				 txtENDERENT,
				 txtNUMEROENT,
				 txtCOMPLEMENTOENT,
				 txtBAIRROENT,
				 txtMUNICENT,
				 spinnerESTENT,
				 txtCEPENT,
				 txtPAISENT,
				 txtPONTOREFER,
				 txtCAIXAPOSTAL,
				 txtTELCOM,
				 txtFAXCOM,
				 txtOBSGERENCIAL,
				 txtNUMBANCO1,
				 txtNUMAGENCIA1,
				 txtNUMCCORRENTE1,
				 txtNUMBANCO2,
				 txtNUMAGENCIA2,
				 txtNUMCCORRENTE2,
				 txtOBS,
				 spinnerCODATV1,
				 spinnerCODPLPAG,
				 spinnerCODCOB,
				 spinnerPREDIOPROPRIO,
				 spinnerCODPRACA,
				 txtPRACAIBGE,
				 rbgrupoCLICONTRIBUINTE,
				 rbgrupoSIMPLESNACIONAL
   		};

		// Labels in the same order as oViewRefList, one for each input at the same index.
		oViewTitlesList = new View[] { 
				 lblENDERCOM,
				 lblNUMEROCOM,
				 lblCOMPLEMENTOCOM,
				 lblBAIRROCOM,
				 lblMUNICCOM,
				 lblESTCOM,
				 lblCEPCOM,
				 lblTELENT,
				 lblFAXCLI,
				 lblEMAIL,
				 lblSITE,
				 lblEMAILNFE,
				 lblQTCHECKOUT,
				 lblObBSENTREGA,
				 lblCLIENTE,
				 lblFANTASIA,
				 lblCGCENT,
				 lblRG,
				 lblORGAORG,
				 lblIEENT,
				 lblIMENT,
				 lblCRITICAENVIO,
				 lblENDERCOB,
				 lblNUMEROCOB,
				 lblCOMPLEMENTOCOB,
				 lblBAIRROCOB,
				 lblMUNICCOB,
				 lblESTCOB,
				 lblCEPCOB,
				 lblTELCOB,
				 lblENDERENT,
				 lblNUMEROENT,
				 lblCOMPLEMENTOENT,
				 lblBAIRROENT,
				 lblMUNICENT,
				 lblESTENT,
				 lblCEPENT,
				 lblPAISENT,
				 lblPONTOREFER,
				 lblCAIXAPOSTAL,
				 lblTELCOM,
				 lblFAXCOM,
				 lblOBSGERENCIAL,
				 lblNUMBANCO1,
				 lblNUMAGENCIA1,
				 lblNUMCCORRENTE1,
				 lblNUMBANCO2,
				 lblNUMAGENCIA2,
				 lblNUMCCORRENTE2,
				 lblOBS,
				 lblCODATV1,
				 lblCODPLPAG,
				 lblCODCOB,
				 lblPREDIOPROPRIO,
				 lblCODPRACA,
				 lblPRACAIBGE,
				 lblCLICONTRIBUINTE,
				 lblSIMPLESNACIONAL
		};		
		
		// The form name "CLIENTE" is also the key used below to fetch this form's permissions.
		oActClienteUtilities = new ClienteManipulacaoUtilities(ActClientesCarteiraCadastro.this, oViewRefList, oViewTitlesList, "CLIENTE");
		// Must come before CarregarDadosCliente, which selects items from these spinners, and
		// before permissions are applied; for a new client it also assigns the default praça.
		CarregarSpinners();
		CarregarListViewContatos();
		CarregarListViewRefComerciais();
		Carregarbuttons();
		
		// New clients keep the blank fields and spinner defaults; only editing loads existing
		// values.
		if (tipoOperacao != 0)
			CarregarDadosCliente();
		
		// Passes the form's permission list, whether the client's own operation type equals "I",
		// and whether this screen is creating a new client.
		oActClienteUtilities.HandleControlsPermissions(Configuracoes.ListarPermissoesFormulario("CLIENTE"), App.getCliente().getTipoOperacao().equals("I"), (tipoOperacao == 0) ? true : false);
		
	}

	/**
	 * Copy buttons fill the billing or delivery address from the commercial one, skipping any
	 * target field that permissions have disabled.
	 */
	private void Carregarbuttons() {
		buttonCopyToEndCob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtENDERCOB.isEnabled()) txtENDERCOB.setText(txtENDERCOM.getText().toString());
				if (txtNUMEROCOB.isEnabled()) txtNUMEROCOB.setText(txtNUMEROCOM.getText().toString());
				if (txtCOMPLEMENTOCOB.isEnabled()) txtCOMPLEMENTOCOB.setText(txtCOMPLEMENTOCOM.getText().toString());
				if (txtBAIRROCOB.isEnabled()) txtBAIRROCOB.setText(txtBAIRROCOM.getText().toString());
				if (txtMUNICCOB.isEnabled()) txtMUNICCOB.setText(txtMUNICCOM.getText().toString());
				// The UF is copied by looking up the commercial spinner's text in the UF array;
				// "[NENHUM]" is not found there and yields position 0, the same placeholder.
				if (spinnerESTCOB.isEnabled()) spinnerESTCOB.setSelection(getIndexOfUF(spinnerESTCOM.getSelectedItem().toString()));
				if (txtCEPCOB.isEnabled())txtCEPCOB.setText(txtCEPCOM.getText().toString());
				if (txtTELCOB.isEnabled())txtTELCOB.setText(txtTELCOM.getText());
			}
		});

		buttonCopyToEndEnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled fields are left untouched, so a partly locked address can end up mixing
				// copied and original values.
				if (txtENDERENT.isEnabled()) txtENDERENT.setText(txtENDERCOM.getText());
				if (txtNUMEROENT.isEnabled()) txtNUMEROENT.setText(txtNUMEROCOM.getText());
				if (txtCOMPLEMENTOENT.isEnabled()) txtCOMPLEMENTOENT.setText(txtCOMPLEMENTOCOM.getText());
				if (txtBAIRROENT.isEnabled()) txtBAIRROENT.setText(txtBAIRROCOM.getText());
				if (txtMUNICENT.isEnabled()) txtMUNICENT.setText(txtMUNICCOM.getText());
				if (spinnerESTENT.isEnabled()) spinnerESTENT.setSelection(getIndexOfUF(spinnerESTCOM.getSelectedItem().toString()));
				if (txtCEPENT.isEnabled()) txtCEPENT.setText(txtCEPCOM.getText());
				if (txtTELENT.isEnabled()) txtTELENT.setText(txtTELCOM.getText());
				if (txtFAXCOM.isEnabled()) txtFAXCOM.setText(txtFAXCLI.getText());
				
			}
		});
	}

	/**
	 * Renders each contact with its name and a status icon, opening the contact editor on tap and
	 * offering deletion on long press.
	 */
	private class ContatoAdapter extends ArrayAdapterMaxima<ContatoCliente> {

		public ContatoAdapter(Context context, int textViewResourceId, List<ContatoCliente> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * The position is final because the click and delete listeners created below capture it;
		 * each bind replaces the listeners of a recycled row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are inflated only when the list has no view to recycle; otherwise the old row's
			// widgets are rebound.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_carteira_cadastro_row, null);
			}

			ContatoCliente oContato = items.get(position);

			TextView txtNome = (TextView) v.findViewById(R.id.txtNome);

			// The whole row is passed in, and DefineStatus looks up imgStatus inside it.
			DefineStatus(v, oContato.getRetornoImportacao());
			
			if (txtNome != null) {
				txtNome.setText(oContato.getNome());
			}
			
			v.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					AbrirContato(position);
				}	
			});
			
			v.setOnLongClickListener(new OnLongClickListener(){
			
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Deseja excluir o contato selecionado?")
						   .setTitle("Excluir Contato")
						   .setCancelable(false)
						   .setIcon(android.R.drawable.ic_dialog_info)
					       .setNegativeButton("Não", null)
					       .setPositiveButton("Sim",new DialogInterface.OnClickListener() {
					       
					    	   public void onClick(DialogInterface dialog, int id) {
								try{
									App.ProgressDialogShow(ActClientesCarteiraCadastro.this, context.getString(R.string.pleasewait));
									// Removes by the captured position from the client's own list,
									// then rebuilds the adapter so positions in the new rows match
									// the shortened list.
									App.getCliente().getContatos().remove(position);
									CarregarListViewContatos();
									App.ProgressDialogDimiss(ActClientesCarteiraCadastro.this);
									
								} catch (Throwable e) {
									// The progress dialog is dismissed on the error path too,
									// before the failure message is shown.
									App.ProgressDialogDimiss(ActClientesCarteiraCadastro.this);
									AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
									dialog1.setIcon(android.R.drawable.ic_dialog_alert);
									dialog1.setTitle("Atenção");
									dialog1.setMessage(e.getMessage());
									dialog1.setNeutralButton("OK", null);
									dialog1.create().show();
								}
							}
					    });	
						AlertDialog alert = builder.create();
						alert.show();
						return false;
					}	
				}
			);
			
			return v;
		}
		
		/**
		 * Passes the row position as "posicao" together with tipoOperacao 1 so the contact screen
		 * edits that entry instead of creating one.
		 */
		private void AbrirContato(int pPosition){
			Intent newIntent = new Intent(ActClientesCarteiraCadastro.this, ActClientesCarteiraCadastroContatos.class);
			newIntent.putExtra("posicao", pPosition);
			newIntent.putExtra("tipoOperacao", 1);
			startActivity(newIntent);	
		} 
	}
	
	/**
	 * Same behaviour as the contact adapter, for commercial references: company and phone per row,
	 * tap to edit, long press to delete.
	 */
	private class RefComercialAdapter extends ArrayAdapterMaxima<ReferenciaCliente> {

		public RefComercialAdapter(Context context, int textViewResourceId, List<ReferenciaCliente> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cliente_carteira_cadastro_refcomerciais_row, null);
			}

			ReferenciaCliente oReferenciaComercial = items.get(position);

			TextView txtEMPRESARC = (TextView) v.findViewById(R.id.txtEMPRESARCrow);
			TextView txtTELRC = (TextView) v.findViewById(R.id.txtTELREFERrow);
			ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus);

			txtEMPRESARC.setText(oReferenciaComercial.getEmpresa());
			txtTELRC.setText(oReferenciaComercial.getTelefone());
			
			// Here the ImageView itself is passed; findViewById on a view matches the view when
			// its own id is R.id.imgStatus.
			DefineStatus(imgStatus, oReferenciaComercial.getRetornoImportacao());
			
			v.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					AbrirRefComercial(position);
				}

			});
			
			v.setOnLongClickListener(new OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Deseja excluir a referência comercial selecionada?")
						   .setTitle("Excluir Referência Comercial")
						   .setCancelable(false)
						   .setIcon(android.R.drawable.ic_dialog_info)
					       .setNegativeButton("Não", null)
					       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					    	   
					    	   public void onClick(DialogInterface dialog, int id) {
								try{
									App.ProgressDialogShow(ActClientesCarteiraCadastro.this, context.getString(R.string.pleasewait));
									// Deletion and refresh follow the contacts pattern: remove by
									// captured position, then rebuild from the client's list.
									App.getCliente().getReferenciasComerciais().remove(position);
									CarregarListViewRefComerciais();
									App.ProgressDialogDimiss(ActClientesCarteiraCadastro.this);
									
								} catch (Throwable e) {
									App.ProgressDialogDimiss(ActClientesCarteiraCadastro.this);
									AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
									dialog1.setIcon(android.R.drawable.ic_dialog_alert);
									dialog1.setTitle("Atenção");
									dialog1.setMessage(e.getMessage());
									dialog1.setNeutralButton("OK", null);
									dialog1.create().show();
								}
							}
					    });
					       
						AlertDialog alert = builder.create();
						alert.show();
						
					return false;
				}
			});
			
			return v;
		}
		
		/**
		 * Opens the reference editor on the tapped entry using the same "posicao" and tipoOperacao
		 * 1 extras as contacts.
		 */
		private void AbrirRefComercial(int pPosition) {
			Intent intent = new Intent(ActClientesCarteiraCadastro.this, ActClientesCarteiraCadastroRefComerciais.class);
			intent.putExtra("posicao", pPosition);
			intent.putExtra("tipoOperacao", 1);
			startActivity(intent);

		}

	}
	
	/**
	 * Creates a new adapter each time from App's current client, so edits made in the contact
	 * screen or deletions become visible.
	 */
	private void CarregarListViewContatos() {
		allContato = App.getCliente().getContatos();

		adapterContato = new ContatoAdapter(ActClientesCarteiraCadastro.this, R.layout.clientes_carteira_cadastro_row, allContato);
		listViewContatos.setAdapter(adapterContato);
	}
		
	/**
	 * Rebuilt on every resume and after each deletion, like the contact list.
	 */
	private void CarregarListViewRefComerciais() {
		allRefComerciais = App.getCliente().getReferenciasComerciais();

		adapterRefComercial = new RefComercialAdapter(ActClientesCarteiraCadastro.this, R.layout.cliente_carteira_cadastro_refcomerciais_row, allRefComerciais);
		listViewrefComerciais.setAdapter(adapterRefComercial);
	}
	
	/**
	 * Fills the activity, UF, cobrança, plan, praça and own-building spinners; every list except
	 * activity branches gets a placeholder at position 0, which AtualizarCliente treats as "keep
	 * current".
	 */
	private void CarregarSpinners() {
		// RAMO ATIVIDADE
		RamosAtividades oRamoBLL = new RamosAtividades();
		
		// The activity list is requested with argument 2 and used without a placeholder, so
		// position 0 is a real branch.
		ArrayAdapter<RamoAtividade> spinnerArrayAdapterRamoAtividade = new ArrayAdapter<RamoAtividade>(this, android.R.layout.simple_spinner_item, oRamoBLL.ListarRamoAtividades(2));
		spinnerArrayAdapterRamoAtividade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCODATV1.setAdapter(spinnerArrayAdapterRamoAtividade);
		
		oRamoBLL.Dispose();
		
		// UF
		String[] array_uf = getResources().getStringArray(R.array.array_UF);
		List<String> vListUFs = new ArrayList<String>();
		
		// "[NENHUM]" sits at position 0 and shifts every UF by one, which is why getIndexOfUF adds
		// 1 to the array index.
		vListUFs.add(0, "[NENHUM]");
		vListUFs.addAll(Arrays.asList(array_uf));
		
		ArrayAdapter<String> spinnerArrayAdapterUFs = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vListUFs);
		spinnerArrayAdapterUFs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// One adapter instance is shared by the three UF spinners; they only read from it.
		spinnerESTCOB.setAdapter(spinnerArrayAdapterUFs);
		spinnerESTENT.setAdapter(spinnerArrayAdapterUFs);
		spinnerESTCOM.setAdapter(spinnerArrayAdapterUFs);
		
		// Cobrança
		Cobrancas oCobrancaBLL = new Cobrancas();
		List<Cobranca> oListCob = oCobrancaBLL.ListarCobrancas();
		// Placeholder with code "0" and description "[Nenhum]", inserted at the head of the list
		// returned by the BLL.
		Cobranca oCob = new Cobranca();
		oCob.setDescricao("[Nenhum]");
		oCob.setCodigo("0");
		oListCob.add(0, oCob);

		ArrayAdapter<Cobranca> spinnerArrayAdapterCobranca = new ArrayAdapter<Cobranca>(this, android.R.layout.simple_spinner_item, oListCob);
		spinnerArrayAdapterCobranca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCODCOB.setAdapter(spinnerArrayAdapterCobranca);
		
		oCobrancaBLL.Dispose();
		
		// Plano Pagamento
		PlanosPagamento oPlanosPagamentoBLL = new PlanosPagamento();
		List<PlanoPagamento> oListPlpag = oPlanosPagamentoBLL.ListarPlanosPagamento();
		PlanoPagamento oPl = new PlanoPagamento();
		// Placeholder plan with code 0 at position 0, shown by its description like the real
		// plans.
		oPl.setCodigo(0);
		oPl.setDescricao("[Nenhum]");
		oListPlpag.add(0, oPl);
		
		ArrayAdapter<PlanoPagamento> spinnerArrayAdapterPlPag = new ArrayAdapter<PlanoPagamento>(this, android.R.layout.simple_spinner_item, oListPlpag);
		spinnerArrayAdapterPlPag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCODPLPAG.setAdapter(spinnerArrayAdapterPlPag);
		
		oPlanosPagamentoBLL.Dispose();
	
		// Praça
		Pracas oPracaBLL = new Pracas();
		List<Praca> oListPraca = oPracaBLL.ListarPracas(false);
		Praca oPraca = new Praca();
		oPraca.setDescricao("[Nenhum]");
		oPraca.setCodigo(0);
		oListPraca.add(0, oPraca);

		ArrayAdapter<Praca> spinnerArrayAdapterPraca = new ArrayAdapter<Praca>(this, android.R.layout.simple_spinner_item, oListPraca);
		spinnerArrayAdapterPraca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCODPRACA.setAdapter(spinnerArrayAdapterPraca);
		
		// For a new client the listing BLL is disposed and a fresh one loads the default praça,
		// which is set on the client and selected in the spinner.
		if (tipoOperacao == 0){
			oPracaBLL.Dispose();
			oPracaBLL = new Pracas();
			Praca oPracaDefault = oPracaBLL.CarregarPracaDefault();
			Cliente cliente = App.getCliente();
			cliente.setPraca(oPracaDefault);
			
			// A null default leaves the client without praça and the spinner on "[Nenhum]".
			if (cliente.getPraca() != null){
				for(int i=0;i < spinnerCODPRACA.getCount(); i++){
					if (((Praca)spinnerCODPRACA.getItemAtPosition(i)).getCodigo() == cliente.getPraca().getCodigo()){
						spinnerCODPRACA.setSelection(i);
						break;
					}
				}
			}
		}
		
		// Disposes whichever Pracas instance is live: the listing one when editing, the one
		// created for the default when creating.
		oPracaBLL.Dispose();
		
		//Pos Financeira
  	  	PredioProprio[] items = new PredioProprio[] { new PredioProprio(true, "Sim"), new PredioProprio(false, "Não") };	       
  	  	ArrayAdapter<PredioProprio> adapter = new ArrayAdapter<PredioProprio>(this, android.R.layout.simple_spinner_item, items);
  	  	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  	  	
  	  	spinnerPREDIOPROPRIO.setAdapter(adapter);
  	  	spinnerPREDIOPROPRIO.setPrompt("Possui Prédio Próprio?");
  	  	// Tags the spinner with the value "1" under the SpinnerFlagId key.
  	  	spinnerPREDIOPROPRIO.setTag(R.string.SpinnerFlagId, "1");
	}

	/**
	 * Reloads both lists whenever the screen returns to the front, which is how additions and
	 * edits made in the child screens appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CarregarListViewContatos();
		CarregarListViewRefComerciais();
	}

	/**
	 * Picks the status icon of a row from the import return code; it needs a view that is, or
	 * contains, R.id.imgStatus.
	 */
	public void DefineStatus(View convertView, int pRetornoImportacao) {
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);

		// Codes 0 and 1 both give yellow, 2 green and 3 red; any other value leaves the image as
		// it was, which on a recycled row is the previous row's icon.
		switch (pRetornoImportacao) {
			case 0:
				imgStatus.setImageResource(R.drawable.ic_amarelo);
				break;
				
			case 1:
				imgStatus.setImageResource(R.drawable.ic_amarelo);
				break;
				
			case 2:
				imgStatus.setImageResource(R.drawable.ic_verde);
				break;
				
			case 3:
				imgStatus.setImageResource(R.drawable.ic_vermelho);
				break;
		}
	}

	/**
	 * Converts a field to Integer: null or empty text gives null, digits such as "42" give 42, and
	 * anything else throws NumberFormatException to the caller.
	 */
	private Integer getInt(String text) {
		return(Primitives.IsNullOrEmpty(text) ? null : Integer.parseInt(text));
	}

	/**
	 * Handles only the IBGE field's click; other views registered with this listener would be
	 * ignored.
	 */
	public void onClick(View view) {

		if (view == txtPRACAIBGE) {
			Intent intent = new Intent(this, ActClienteCarteiraCadastroTabelaIBGE.class);
			// The current praça code is sent only when one exists, so the picker opens with
			// nothing preselected otherwise.
			if(oPracaCliente != null)
				intent.putExtra("CodPracaSelecionada", oPracaCliente.getCodigo());
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intent, 1);
			
		}
	}

	/**
	 * Stores the praça picked in the IBGE screen and shows its description; the city code is
	 * applied to the client only when AtualizarCliente runs at save.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker must return result code 1 explicitly, because the standard RESULT_OK is -1
		// and would be ignored here, as would a cancel.
		if (requestCode == 1 && resultCode == 1 && data != null){
			this.oPracaCliente = (Praca) data.getExtras().get("PracaSelecionada");
			this.txtPRACAIBGE.setText(this.oPracaCliente.getDescricao());
		}
	}
	
	/**
	 * Maps a UF string to its spinner position: the array index plus one for the placeholder, or 0
	 * when it is not found. pUF must not be null since equals is called on it.
	 */
	private int getIndexOfUF(String pUF){
		
		// The array is read from resources on every call, so the result always follows the same
		// list that CarregarSpinners used.
		String[] array_uf = getResources().getStringArray(R.array.array_UF);
		
		for(int index=0;index<array_uf.length;index++){
			if (pUF.equals(array_uf[index]))
				return index+1;
		}
		
		return 0;
	}
	
	/**
	 * Saves App's shared state, the client in progress included, so onCreate can restore it after
	 * the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Pairs the boolean value for "own building" with its display text; toString returns the text
	 * so the spinner's default adapter shows it.
	 */
	public class PredioProprio {

		boolean codigo;
		
		String descricao;
		
		public PredioProprio(boolean pCodigo, String desc) {
			this.codigo = pCodigo;
			this.descricao = desc;
		}

		/**
		 * Returns the stored boolean that CarregarDadosCliente compares with the client's
		 * isPredioProprio.
		 */
		public boolean getCodigo() {
			return codigo;
		}
		
		public void setCodigo(boolean codigo) {
			this.codigo = codigo;
		}

		public String getDescricao() {
			return this.descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}
		
		@Override
		public String toString() {
			return this.descricao;
		}
	}
	
}
