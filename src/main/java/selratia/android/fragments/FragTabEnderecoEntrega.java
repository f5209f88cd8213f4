/*
 * Edits the delivery address of the client being registered, as one tab of
 * ActClientesCarteiraCadastro, which supplies the state list, the commercial address, the shared
 * praça and the field permission rules. Client data lives in App.getCliente().
 * CarregarDadosCliente copies it into the widgets once when an existing client is edited, and
 * AtualizarCliente writes the widgets back, using null for any field tagged IGNORARNAEDICAO. A CEP
 * that is typed, or copied from the commercial address, is looked up through
 * LocalizadorDeEnderecoService. The result may overwrite the street fields and pick the IBGE
 * praça. mCepDigitadoBackup holds the last accepted CEP, so the same CEP is not looked up twice.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.Pracas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.EnderecoLocalizado;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Praca;
import selratia.android.R;
import selratia.android.Services.LocalizadorDeEnderecoService;
import selratia.android.Services.LocalizarDeEnderecoInterface;
import selratia.android.activities.ActClienteCarteiraCadastroTabelaIBGE;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.model.EnderecoComercial;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilAlertas;
import selratia.android.utilities.UtilFuncoes;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

/**
 * Views are bound in onViewCreated, but listeners, spinner data, validation registration and
 * client loading all happen in onStart. They therefore repeat each time the tab is started again,
 * and the clienteCarregado flag keeps the stored client from being reloaded over the user's edits.
 */
@SuppressWarnings("unused")
public class FragTabEnderecoEntrega extends FragAba implements View.OnClickListener
{

	// Referencias do Layout
	public Button btnCopiarEnderecoComercial;

	public EditText txtENDERENT;
	public EditText txtNUMEROENT;
	public EditText txtCOMPLEMENTOENT;
	public EditText txtBAIRROENT;
	public EditText txtMUNICENT;
	public EditText txtCEPENT;
	public EditText txtPAISENT;
	/**
	 * Holds a numeric country code. AtualizarCliente parses it with Integer.valueOf and skips
	 * empty text and the literal "null" that CarregarDadosCliente writes when the code is absent.
	 */
	public EditText txtCODPAISENTREGA;
	public EditText txtPONTOREFER;
	public EditText txtCAIXAPOSTAL;
	public EditText txtTELENT;
	public EditText txtCGCENTENTREGA;
	public EditText txtFAXCOM;
	/**
	 * Not typed into: a click opens the IBGE table picker, and its text only mirrors the
	 * description of the praça held in oPracaCliente.
	 */
	public EditText txtPRACAIBGE;
	public Spinner spinnerESTENT;
	/**
	 * Backed by oListPlpag, whose index 0 is the [Nenhum] entry added in carregarSpinners.
	 */
	public Spinner spinnerFILIALENTREGA;
	/**
	 * The tag of this label, not the spinner's own tag, decides in AtualizarCliente whether the
	 * filial is ignored.
	 */
	public TextView txtlblFILIALENTREGA;

	// TextViews de cada editText
	public TextView lblENDERENT;
	public TextView lblNUMEROENT;
	public TextView lblCOMPLEMENTOENT;
	public TextView lblBAIRROENT;
	public TextView lblMUNICENT;
	/**
	 * As with the filial, the tag on this label decides in AtualizarCliente whether the state
	 * spinner is ignored.
	 */
	public TextView lblESTENT;
	public TextView lblCEPENT;
	public TextView lblPAISENT;
	public TextView lblCODPAISENTREGA;
	public TextView lblPONTOREFER;
	public TextView lblCAIXAPOSTAL;
	public TextView lblTELENT;
	public TextView lblCGCENTENTREGA;
	public TextView lblFAXCOM;
	public TextView lblPRACAIBGE;

	/**
	 * Activity-owned helper that validates masks and applies permissions. It is fetched in
	 * onStart, so it can be used by the listeners set up there but not earlier in the lifecycle.
	 */
	public UtilitiesManipulacaoCliente oActClienteUtilities;

	/**
	 * Set by the first CarregarDadosCliente call, so later onStart calls do not overwrite edits
	 * with the stored data.
	 */
	public boolean clienteCarregado = false;

	// Dados do Endereço Comercial
	public EnderecoComercial enderecoComercial;

	/**
	 * Spinner positions saved in onPause and restored in onResume, where -1 means nothing is
	 * saved. They are needed because onStart, which runs before onResume, gives the filial spinner
	 * a new adapter.
	 */
	public int spinnerESTENTvalor = -1;
	public int spinnerFILIALvalor = -1;
	/**
	 * True when the permission check in onViewCreated passes, in which case the IBGE praça label
	 * and field are hidden.
	 */
	public boolean vPermissaoOcultarCidadeIbge = false;
	/**
	 * IBGE praça for the delivery address. It is set by the picker result, the commercial copy,
	 * the CEP lookup or the stored client, and AtualizarCliente writes it to the address.
	 */
	public Praca oPracaCliente;
	/**
	 * Input widgets and their titles in matching order: index i of oViewTitlesList labels index i
	 * of oViewRefList, so both arrays must change together.
	 */
	public View[] oViewRefList;
	public View[] oViewTitlesList;
	/**
	 * Last CEP loaded or accepted. A CEP equal to it, ignoring case, is not looked up again. It
	 * starts empty, so on a new client any CEP that passes the mask check triggers a lookup.
	 */
	public String mCepDigitadoBackup = "";
	/**
	 * Filiais of the current user with a [Nenhum] placeholder (code "0") inserted at index 0. It
	 * is the same list the filial adapter shows, so list indexes equal spinner positions.
	 */
	public List<Filial> oListPlpag = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_endereco_entrega, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		vPermissaoOcultarCidadeIbge = App.getUsuario().CheckIfAccessIsGranted(201, 8);

		// Referencia do Layout
		txtENDERENT = (EditText) view.findViewById(R.id.txtENDERENT);
		spinnerESTENT = (Spinner) view.findViewById(R.id.spinnerESTENT);
		spinnerFILIALENTREGA = (Spinner) view.findViewById(R.id.spinnerFILIALENTREGA);
		txtlblFILIALENTREGA = (TextView) view.findViewById(R.id.txtlblFILIALENTREGA);
		txtNUMEROENT = (EditText) view.findViewById(R.id.txtNUMEROENT);
		txtCOMPLEMENTOENT = (EditText) view.findViewById(R.id.txtCOMPLEMENTOENT);
		txtBAIRROENT = (EditText) view.findViewById(R.id.txtBAIRROENT);
		txtMUNICENT = (EditText) view.findViewById(R.id.txtMUNICENT);
		txtCEPENT = (EditText) view.findViewById(R.id.txtCEPENT);
		txtPAISENT = (EditText) view.findViewById(R.id.txtPAISENT);
		txtCODPAISENTREGA = (EditText) view.findViewById(R.id.txtCODPAISENTREGA);
		txtPONTOREFER = (EditText) view.findViewById(R.id.txtPONTOREFER);
		txtCAIXAPOSTAL = (EditText) view.findViewById(R.id.txtCAIXAPOSTAL);
		txtTELENT = (EditText) view.findViewById(R.id.txtTELENT);
		txtCGCENTENTREGA = (EditText) view.findViewById(R.id.txtCGCENTENTREGA);
		txtPRACAIBGE = (EditText) view.findViewById(R.id.txtPRACAIBGE);
		lblTELENT = (TextView) view.findViewById(R.id.lblTELENT);
		lblENDERENT = (TextView) view.findViewById(R.id.lblENDERENT);
		lblNUMEROENT = (TextView) view.findViewById(R.id.lblNUMEROENT);
		lblCOMPLEMENTOENT = (TextView) view.findViewById(R.id.lblCOMPLEMENTOENT);
		lblBAIRROENT = (TextView) view.findViewById(R.id.lblBAIRROENT);
		btnCopiarEnderecoComercial = (Button) view.findViewById(R.id.btnCopiarEnderecoComercial);

		lblMUNICENT = (TextView) view.findViewById(R.id.lblMUNICENT);
		lblESTENT = (TextView) view.findViewById(R.id.lblESTENT);
		lblCEPENT = (TextView) view.findViewById(R.id.lblCEPENT);
		lblPAISENT = (TextView) view.findViewById(R.id.lblPAISENT);
		lblCODPAISENTREGA = (TextView) view.findViewById(R.id.lblCODPAISENTREGA);
		lblPONTOREFER = (TextView) view.findViewById(R.id.lblPONTOREFER);
		lblCAIXAPOSTAL = (TextView) view.findViewById(R.id.lblCAIXAPOSTAL);
		lblFAXCOM = (TextView) view.findViewById(R.id.lblFAXCOM);
		txtFAXCOM = (EditText) view.findViewById(R.id.txtFAXCOM);
		lblCGCENTENTREGA = (TextView) view.findViewById(R.id.lblCGCENTENTREGA);
		lblPRACAIBGE = (TextView) view.findViewById(R.id.LBLPRACAIBGE);

		if (vPermissaoOcultarCidadeIbge)
		{
			lblPRACAIBGE.setVisibility(View.GONE);
			txtPRACAIBGE.setVisibility(View.GONE);
		}

		// The state list is the activity's adapter, and positions returned by the activity's
		// getIndexOfUF are applied to it directly.
		spinnerESTENT.setAdapter(((ActClientesCarteiraCadastro) getActivity()).getArrayAdapterUF());

	}

	@Override
	public void onStart()
	{
		super.onStart();

		txtPRACAIBGE.setOnClickListener(this);
		oViewRefList = new View[]{
			txtFAXCOM,
			txtTELENT,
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
			txtCGCENTENTREGA,
			txtCODPAISENTREGA,
			spinnerFILIALENTREGA,
			txtPRACAIBGE
		};

		oViewTitlesList = new View[]{
			lblFAXCOM,
			lblTELENT,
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
			lblCGCENTENTREGA,
			lblCODPAISENTREGA,
			txtlblFILIALENTREGA,
			lblPRACAIBGE
		};
		oActClienteUtilities = ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities();
		// Registers every field with its title under the CLIENTE group, so the activity's helper
		// can validate them.
		oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitlesList, "CLIENTE");

		// Tipo de operacao 0 indica inclusao de um novo cliente
		boolean Add = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao() == 0;
		// Spinners are filled before CarregarDadosCliente, which selects the filial by its
		// position in oListPlpag. Permissions are applied last, over the same oViewRefList.
		carregarSpinners();
		carregarbuttons();
		criarEventosValidacaoMascara();
		if (!Add)
		{
			CarregarDadosCliente();
		}
		oActClienteUtilities.handleControlsPermissions("CLIENTE", Add, oViewRefList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only request code 1, the IBGE picker started in onClick, is handled here. An OK result
		// with no extras or no PracaSelecionada entry is passed to the superclass instead.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
		{
			if (data.getExtras() == null)
			{
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			Serializable p = data.getExtras().getSerializable("PracaSelecionada");
			if (p == null)
			{
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			Praca oPraca = (Praca) data.getExtras().getSerializable("PracaSelecionada");
			if (oPraca != null)
			{
				((ActClientesCarteiraCadastro) getActivity()).setPraca(oPraca);
				txtPRACAIBGE.setText(oPraca.getDescricao());
				// The chosen praça is stored both on the activity and in oPracaCliente, which
				// AtualizarCliente later writes to the address.
				oPracaCliente = oPraca;
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == txtPRACAIBGE)
		{
			Intent oIntent = new Intent(getActivity(), ActClienteCarteiraCadastroTabelaIBGE.class);
			// When a praça is already held, its code is sent as CodPracaSelecionada; otherwise no
			// extra is added.
			if (null != oPracaCliente)
			{
				oIntent.putExtra("CodPracaSelecionada", oPracaCliente.getCodigo());
			}
			startActivityForResult(oIntent, 1);
		}
	}

	/**
	 * Copies every widget into the shared App client. The rule is the same for each field: if the
	 * field's tag (or, for the two spinners, its label's tag) is IGNORARNAEDICAO, the client value
	 * is set to null instead of being read. This reads the views directly, so it must run while
	 * they exist.
	 */
	public void AtualizarCliente()
	{
		// Objeto para receber as informações
		Cliente cliente = App.getCliente();

		// ESTENT
		if (!"IGNORARNAEDICAO".equals(lblESTENT.getTag()))
		{
			// A selected entry of at most two characters is stored as the UF, so "SP" stays "SP".
			// Any longer entry text is stored as an empty string.
			cliente.getEndereco().setUf(spinnerESTENT.getSelectedItem().toString().length() > 2 ? "" : spinnerESTENT.getSelectedItem().toString());
		}
		else
		{
			cliente.getEndereco().setUf(null);
		}

		// FILIALENTREGA
		String FILIALCod = ((Filial)spinnerFILIALENTREGA.getSelectedItem()).getCodigo();
		if (!"IGNORARNAEDICAO".equals(txtlblFILIALENTREGA.getTag()))
		{
			// Code "0" is the [Nenhum] placeholder. Choosing it leaves the client's previous
			// filialNF unchanged rather than clearing it.
			if (!"0".equals(FILIALCod))
			{
				cliente.setFilialNF(FILIALCod);
			}
		}
		else
		{
			cliente.setFilialNF(null);
		}

		// TELENT
		if (!"IGNORARNAEDICAO".equals(txtTELENT.getTag()))
		{
			cliente.setTelefone(txtTELENT.getText().toString());
		}
		else
		{
			cliente.setTelefone(null);
		}

		if (!"IGNORARNAEDICAO".equals(txtENDERENT.getTag()))
		{
			cliente.getEndereco().setLogradouro(txtENDERENT.getText().toString());
		}
		else
		{
			cliente.getEndereco().setLogradouro(null);
		}

		// NUMEROENT
		if (!"IGNORARNAEDICAO".equals(txtNUMEROENT.getTag()))
		{
			cliente.getEndereco().setNumero(txtNUMEROENT.getText().toString());
		}
		else
		{
			cliente.getEndereco().setNumero(null);
		}

		// COMPLEMENTOENT
		if (!"IGNORARNAEDICAO".equals(txtCOMPLEMENTOENT.getTag()))
		{
			cliente.getEndereco().setComplemento(txtCOMPLEMENTOENT.getText().toString());
		}
		else
		{
			cliente.getEndereco().setComplemento(null);
		}

		// BAIRROENT
		if (!"IGNORARNAEDICAO".equals(txtBAIRROENT.getTag()))
		{
			cliente.getEndereco().setBairro(txtBAIRROENT.getText().toString());
		}
		else
		{
			cliente.getEndereco().setBairro(null);
		}

		// MUNICENT
		if (!"IGNORARNAEDICAO".equals(txtMUNICENT.getTag()))
		{
			cliente.getEndereco().setCidade(txtMUNICENT.getText().toString());
		}
		else
		{
			cliente.getEndereco().setCidade(null);
		}

		// CEPENT
		if (!"IGNORARNAEDICAO".equals(txtCEPENT.getTag()))
		{
			cliente.getEndereco().setCep(txtCEPENT.getText().toString());
		}
		else
		{
			cliente.getEndereco().setCep(null);
		}

		// PAISENT
		if (!"IGNORARNAEDICAO".equals(txtPAISENT.getTag()))
		{
			cliente.getEndereco().setPais(txtPAISENT.getText().toString());
		}
		else
		{
			cliente.getEndereco().setPais(null);
		}

		// CODPAISENTREGA
		if (!"IGNORARNAEDICAO".equals(txtCODPAISENTREGA.getTag()))
		{
			// Empty text and the literal "null" leave the stored code as it was. Other text goes
			// through Integer.valueOf, so "76" becomes 76, and text that is not an integer throws
			// NumberFormatException.
			if (!txtCODPAISENTREGA.getText().toString().isEmpty() && !txtCODPAISENTREGA.getText().toString().equals("null")) {
				cliente.getEndereco().setCodPais(Integer.valueOf(txtCODPAISENTREGA.getText().toString()));
			}
		}
		else
		{
			cliente.getEndereco().setCodPais(null);
		}

		// PONTOREFER
		if (!"IGNORARNAEDICAO".equals(txtPONTOREFER.getTag()))
		{
			cliente.setPontoReferencia(txtPONTOREFER.getText().toString());
		}
		else
		{
			cliente.setPontoReferencia(null);
		}

		// CAIXAPOSTAL
		if (!"IGNORARNAEDICAO".equals(txtCAIXAPOSTAL.getTag()))
		{
			cliente.setCaixaPostal(txtCAIXAPOSTAL.getText().toString());
		}
		else
		{
			cliente.setCaixaPostal(null);
		}

		// FAXCOM
		if (!"IGNORARNAEDICAO".equals(txtFAXCOM.getTag()))
		{
			cliente.setFaxComercial(txtFAXCOM.getText().toString());
		}
		else
		{
			cliente.setFaxComercial(null);
		}

		// CGCENTENTREGA
		if (!"IGNORARNAEDICAO".equals(txtCGCENTENTREGA.getTag()))
		{
			cliente.getEndereco().setCnpjEntrega(txtCGCENTENTREGA.getText().toString());
		}
		else
		{
			cliente.getEndereco().setCnpjEntrega(null);
		}

		// PRACAIBGE
		if (!"IGNORARNAEDICAO".equals(txtPRACAIBGE.getTag()))
		{
			// Unlike the other fields, an ignored praça leaves the address untouched. Otherwise
			// the address gets oPracaCliente, or null when no praça is held.
			if (oPracaCliente != null)
			{
				cliente.getEndereco().setPraca(oPracaCliente);
			}
			else
			{
				cliente.getEndereco().setPraca(null);
			}
		}

		// Joga o cliente para a aplicação
		App.setCliente(cliente);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		spinnerESTENTvalor = spinnerESTENT.getSelectedItemPosition();
		spinnerFILIALvalor = spinnerFILIALENTREGA.getSelectedItemPosition();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (spinnerESTENTvalor >= 0)
		{
			spinnerESTENT.setSelection(spinnerESTENTvalor);
		}
		if (spinnerFILIALvalor >= 0)
		{
			spinnerFILIALENTREGA.setSelection(spinnerFILIALvalor);
		}
	}

	public final void criarEventosValidacaoMascara()
	{
		// Ao sair do campo de CEP, consulta o endereco se o CEP mudou
		txtCEPENT.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Besides losing focus, the CEP must pass the helper's mask check and differ from
				// mCepDigitadoBackup, ignoring case. A null backup turns the lookup off entirely.
				if (mCepDigitadoBackup != null && !hasFocus)
                {
                    if (oActClienteUtilities.validarMascara(txtCEPENT))
                    {
                        if (!mCepDigitadoBackup.equalsIgnoreCase(txtCEPENT.getText().toString()))
                        {
                            // The result arrives through the callback. On success,
                            // verificarPreenchimento decides whether the address fields are
                            // overwritten.
                            new LocalizadorDeEnderecoService(getContext(), new LocalizarDeEnderecoInterface() {
                                @Override
                                public void onSucesso(EnderecoLocalizado enderecoLocalizado) {
                                    verificarPreenchimento(enderecoLocalizado);
                                }

                                @Override
                                public void onErro(Exception e) {
                                    // A failed lookup shows its message both as a toast and as the
                                    // CEP field's error.
                                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    txtCEPENT.setError(e.getMessage());
                                }
                            }).localizarViaCep(txtCEPENT.getText().toString());
                        }
                    }
                }
			}
		});
	}

	public final void carregarSpinners()
	{
		Filiais oFiliais = new Filiais();
		// The user's filiais are fetched and a [Nenhum] entry is put first. For example, a
		// returned [01, 02] becomes [0, 01, 02], so filial 02 sits at spinner position 2.
		oListPlpag = oFiliais.ObterFiliais(App.getUsuario().getId(), null, null, null, null);

		Filial oFilial = new Filial();
		oFilial.setCodigo("0");
		oFilial.setNome("[Nenhum]");
		oListPlpag.add(0,oFilial);
		// Preenchendo o Spinner com ArrayList
		ArrayAdapter<Filial> oFilialAdapter = new ArrayAdapter<Filial>(getActivity(), android.R.layout.simple_spinner_item, oListPlpag);
		oFilialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Colocando ArrayAdapter com os dados do ArrayList no Spinner
		spinnerFILIALENTREGA.setAdapter(oFilialAdapter);
		oFiliais.Dispose();
	}

	public final void carregarbuttons()
	{

		// Copiar Endereço Comercial
		btnCopiarEnderecoComercial.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				((ActClientesCarteiraCadastro) getActivity()).carregaEnderecoComercial();
				enderecoComercial = ((ActClientesCarteiraCadastro) getActivity()).getEnderecoComercial();

				if (txtENDERENT.isEnabled())
				{
					txtENDERENT.setText(enderecoComercial.getEnderecoCobranca());
				}
				if (txtNUMEROENT.isEnabled())
				{
					txtNUMEROENT.setText(enderecoComercial.getNumeroCobranca());
				}
				if (txtCOMPLEMENTOENT.isEnabled())
				{
					txtCOMPLEMENTOENT.setText(enderecoComercial.getComplementoCobranca());
				}
				if (txtBAIRROENT.isEnabled())
				{
					txtBAIRROENT.setText(enderecoComercial.getBairroCobranca());
				}
				if (txtMUNICENT.isEnabled())
				{
					txtMUNICENT.setText(enderecoComercial.getMunicipioCobranca());
				}
				if (spinnerESTENT.isEnabled())
				{
					spinnerESTENT.setSelection(((ActClientesCarteiraCadastro) getActivity()).getIndexOfUF(enderecoComercial.getEstadoCobranca()));
				}
				if (txtTELENT.isEnabled())
				{
					txtTELENT.setText(enderecoComercial.getTelefoneCobranca());
				}
				if (txtFAXCOM.isEnabled())
				{
					txtFAXCOM.setText(enderecoComercial.getFax());
				}
				if (txtPRACAIBGE.isEnabled())
				{
					txtPRACAIBGE.setText(enderecoComercial.getCidadeibge());
					// The commercial tab's IBGE praça is the one kept on the activity; with none
					// chosen there, the praça loaded with the client stays.
					if (((ActClientesCarteiraCadastro) getActivity()).getPracaCliente() != null)
					{
						oPracaCliente = ((ActClientesCarteiraCadastro) getActivity()).getPracaCliente();
					}
				}
				if (txtCEPENT.isEnabled())
				{
					txtCEPENT.setText(enderecoComercial.getCepCobranca());
				}

                // After the copy, a valid CEP that differs from the last accepted one is looked up
                // as if it had been typed. Unlike the focus listener, a lookup error here only
                // shows a toast.
                if (oActClienteUtilities.validarMascara(txtCEPENT))
                {
                    if (!txtCEPENT.getText().toString().equalsIgnoreCase(mCepDigitadoBackup))
                    {
                        new LocalizadorDeEnderecoService(getContext(), new LocalizarDeEnderecoInterface() {
                            @Override
                            public void onSucesso(EnderecoLocalizado enderecoLocalizado) {
                                verificarPreenchimento(enderecoLocalizado);
                            }

                            @Override
                            public void onErro(Exception e) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }).localizarViaCep(txtCEPENT.getText().toString());
                    }
                }

				// The commercial CEP becomes the accepted CEP, so leaving the CEP field unchanged
				// afterwards does not start another lookup.
				mCepDigitadoBackup = enderecoComercial.getCepCobranca();
			}
		});
	}

	/**
	 * Fills the widgets from App.getCliente() once per fragment instance. The filial spinner must
	 * already be filled by carregarSpinners, because the filial is found by its position in
	 * oListPlpag.
	 */
	public final void CarregarDadosCliente()
	{
		if (!clienteCarregado)
		{
			clienteCarregado = true;

			Cliente oCliente = App.getCliente();
			// The delivery UF takes priority. When it is null the commercial UF is selected
			// instead, and with neither available the spinner keeps its current item.
			if (oCliente.getEndereco().getUf() != null)
			{
				spinnerESTENT.setSelection(((ActClientesCarteiraCadastro) getActivity()).getIndexOfUF(oCliente.getEndereco().getUf()));
			}
			// Preencher os dados com a campos Comerciais, para não exibir o Valor NULL
			else if (oCliente.getEnderecoComercial() != null && oCliente.getEnderecoComercial().getUf() != null)
			{
				spinnerESTENT.setSelection(((ActClientesCarteiraCadastro) getActivity()).getIndexOfUF(oCliente.getEnderecoComercial().getUf()));
			}
			txtTELENT.setText(oCliente.getTelefone());
			txtENDERENT.setText(oCliente.getEndereco().getLogradouro());
			txtNUMEROENT.setText(oCliente.getEndereco().getNumero());
			txtCOMPLEMENTOENT.setText(oCliente.getEndereco().getComplemento());
			txtBAIRROENT.setText(oCliente.getEndereco().getBairro());
			txtMUNICENT.setText(oCliente.getEndereco().getCidade());
			txtCEPENT.setText(oCliente.getEndereco().getCep());
			// Seeding the backup with the stored CEP stops a focus change without edits from
			// starting a lookup.
			mCepDigitadoBackup = oCliente.getEndereco().getCep();
			txtPAISENT.setText(oCliente.getEndereco().getPais());
			// String.valueOf on an absent code yields the text "null", which AtualizarCliente
			// skips.
			txtCODPAISENTREGA.setText(String.valueOf(oCliente.getEndereco().getCodPais()));
			txtPONTOREFER.setText(oCliente.getPontoReferencia());
			txtCAIXAPOSTAL.setText(oCliente.getCaixaPostal());
			txtFAXCOM.setText(oCliente.getFaxComercial());
			txtCGCENTENTREGA.setText(oCliente.getEndereco().getCnpjEntrega());

			if (txtPRACAIBGE != null)
			{
				// A praça already held is shown first. The address's praça is taken only when none
				// is held, and it is not displayed at this step.
				if (null != oPracaCliente)
				{
					txtPRACAIBGE.setText(oPracaCliente.getDescricao());
				}
			}

			Praca oPraca = oCliente.getPraca();
			if (oPracaCliente == null)
			{
				oPracaCliente = oCliente.getEndereco().getPraca();
			}
			// When the client's praça has a city code, the first IBGE praça listed for that code
			// replaces both the text and oPracaCliente. An empty list leaves both as they were.
			if (oPraca != null && oCliente.getPraca().getCodigoCidade() != null)
			{
				Pracas oPracas = new Pracas();
				List<Praca> pracasEncontradas = oPracas.ListarPracasIBGE(null, oCliente.getPraca().getCodigoCidade(), false);
				oPracas.Dispose();
				if (pracasEncontradas.size() > 0)
				{
					if (txtPRACAIBGE != null)
					{
						txtPRACAIBGE.setText(pracasEncontradas.get(0).getDescricao());
					}
					oPracaCliente = pracasEncontradas.get(0);
				}
			}

			if (oCliente.getFilialNF() != null)
			{
				// Linear search by code. The match is also saved in spinnerFILIALvalor, so
				// onResume selects it again after the adapter is rebuilt. If nothing matches, the
				// selection stays as it is.
				for (int i = 0; i < oListPlpag.size(); i++)
				{
					if (oCliente.getFilialNF().equals(oListPlpag.get(i).getCodigo()))
					{
						spinnerFILIALvalor = i;
						spinnerFILIALENTREGA.setSelection(i);
						break;
					}
				}
			}


		}
	}

    /**
     * Decides how a found address is applied. If any of street, complement, district or city
     * already has text, an alert from UtilAlertas asks first; otherwise the fields are filled at
     * once. The first listener fills them. The second puts the CEP field back to
     * mCepDigitadoBackup, except that when the backup is empty and the client is being edited, the
     * typed CEP is kept.
     */
    public final void verificarPreenchimento(EnderecoLocalizado enderecoLocalizado) {
        if (UtilFuncoes.algumCampoPreenchido(true, txtBAIRROENT, txtCOMPLEMENTOENT, txtENDERENT, txtMUNICENT)) {
            UtilAlertas.gerarAlertaUtilizar(enderecoLocalizado, getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preencherCamposComEnderecoLocalizado(enderecoLocalizado);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mCepDigitadoBackup.equals("") && App.getCliente().isEditando) {
                        txtCEPENT.setText(txtCEPENT.getText());
                    } else {
                        txtCEPENT.setText(mCepDigitadoBackup);
                    }

                }
            });
        } else {
           preencherCamposComEnderecoLocalizado(enderecoLocalizado);
        }
    }

    /**
     * The CEP is recorded as accepted before anything else, so a later focus change on the same
     * CEP does not look it up again. Street, complement, district and city are overwritten, and
     * the state whose adapter text matches the UF, ignoring case, is selected. If no state
     * matches, the selection stays.
     */
    public final void preencherCamposComEnderecoLocalizado(final EnderecoLocalizado enderecoLocalizado) {
        mCepDigitadoBackup = txtCEPENT.getText().toString();

        int count = 0;
        txtENDERENT.setText(enderecoLocalizado.getLogradouro());
        txtCOMPLEMENTOENT.setText(enderecoLocalizado.getComplemento());
        txtBAIRROENT.setText(enderecoLocalizado.getBairro());
        txtMUNICENT.setText(enderecoLocalizado.getLocalidade());

        count = spinnerESTENT.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (spinnerESTENT.getAdapter().getItem(i).toString()
                    .equalsIgnoreCase(enderecoLocalizado.getUf())) {
                spinnerESTENT.setSelection(i);
                break;
            }
        }

        Pracas oPracas = new Pracas();
        List<Praca> pracasEncontradas = oPracas.ListarPracasIBGE(null, UtilFuncoes.toInt(enderecoLocalizado.getIbge()), false);
        oPracas.Dispose();
        // The first praça found for the IBGE code is set on the activity, kept in oPracaCliente
        // and shown. When none is found, the praça is left as is.
        if (pracasEncontradas.size() > 0) {
            Praca novaPraca = new Praca();
            novaPraca.setCodigoCidade(UtilFuncoes.toInt(enderecoLocalizado.getIbge()));
            novaPraca.setDescricao(enderecoLocalizado.getLocalidade());
            novaPraca = pracasEncontradas.get(0);
            ((ActClientesCarteiraCadastro)  getActivity()).setPraca(novaPraca);
            oPracaCliente = novaPraca;

            txtPRACAIBGE.setText(novaPraca.getDescricao());
        }
    }

	@Override
	public String getTabName()
	{
		return "Endereço de entrega";
	}
}
