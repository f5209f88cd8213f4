/*
 * Edits a client's billing address as one tab of the client registration activity. It reads
 * starting values from the client held in App, and AtualizarCliente writes the form back into that
 * client. onStart registers the fields for validation and fills the praça spinner. It shows the
 * copy button when a commercial address or the isCepviareceita flag is present, loads the client
 * when the operation type is not 0, and then applies permissions. A CEP that changes and passes
 * the mask triggers a CEP lookup whose result fills the address fields, after a confirmation
 * dialog when some of them already hold text. mCepDigitadoBackup holds the last settled CEP, and
 * the focus listener compares against it so an unchanged CEP is not looked up again.
 */
package selratia.android.fragments;

import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pracas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.EnderecoLocalizado;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Praca;
import selratia.android.R;
import selratia.android.Services.LocalizadorDeEnderecoService;
import selratia.android.Services.LocalizarDeEnderecoInterface;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.model.EnderecoComercial;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilAlertas;
import selratia.android.utilities.UtilFuncoes;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

public class FragTabEnderecoCobranca extends FragAba {
    public Button btnCopiarEnderecoComercial;
    public Spinner spinnerESTCOB;
    public EditText txtENDERCOB;
    public EditText txtNUMEROCOB;
    public EditText txtCOMPLEMENTOCOB;
    public EditText txtBAIRROCOB;
    public EditText txtMUNICCOB;
    public EditText txtCEPCOB;
    public EditText txtTELCOB;
    public TextView lblESTCOB;
    public TextView lblENDERCOB;
    public TextView lblNUMEROCOB;
    public TextView lblCOMPLEMENTOCOB;
    public TextView lblBAIRROCOB;
    public TextView lblMUNICCOB;
    public TextView lblCEPCOB;
    public TextView lblTELCOB;
    public TextView lblCODCOB;
    public TextView lblCODPRACACOBRANCA;
    public Spinner spinnerCODPRACACOBRANCA;

    public UtilitiesManipulacaoCliente oActClienteUtilities;
    public EnderecoComercial enderecoComercial;

    /**
     * Set by the first carregarDadosCliente call, so later onStart calls do not overwrite what the
     * user has typed with the stored client values.
     */
    public boolean clienteCarregado = false;
    /**
     * Spinner positions are saved in onPause and restored in onResume. A value of -1 means nothing
     * has been saved yet, so onResume leaves that spinner as it is.
     */
    public int spinnerESTCOBvalor = -1;
    public int spinnerCODPRACAvalor = -1;
    /**
     * Last CEP taken as settled. It is set from the client on load, from the commercial address
     * after a copy, and from the field when a found address is applied, and it stays empty until
     * one of those runs.
     */
    public String mCepDigitadoBackup = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View iview = inflater.inflate(R.layout.fragment_endereco_cobranca, container, false);

        btnCopiarEnderecoComercial = (Button) iview.findViewById(R.id.btnCopiarE_Cobranca);

        lblENDERCOB = (TextView) iview.findViewById(R.id.lblENDERCOB);
        lblNUMEROCOB = (TextView) iview.findViewById(R.id.lblNUMEROCOB);
        lblCOMPLEMENTOCOB = (TextView) iview.findViewById(R.id.lblCOMPLEMENTOCOB);
        lblBAIRROCOB = (TextView) iview.findViewById(R.id.lblBAIRROCOB);
        lblMUNICCOB = (TextView) iview.findViewById(R.id.lblMUNICCOB);
        lblESTCOB = (TextView) iview.findViewById(R.id.lblESTCOB);
        lblCEPCOB = (TextView) iview.findViewById(R.id.lblCEPCOB);
        lblTELCOB = (TextView) iview.findViewById(R.id.lblTELCOB);


        txtENDERCOB = (EditText) iview.findViewById(R.id.txtENDERCOB);
        txtNUMEROCOB =(EditText) iview.findViewById(R.id.txtNUMEROCOB);
        txtCOMPLEMENTOCOB =(EditText) iview.findViewById(R.id.txtCOMPLEMENTOCOB);
        txtBAIRROCOB =(EditText) iview.findViewById(R.id.txtBAIRROCOB);
        txtMUNICCOB = (EditText) iview.findViewById(R.id.txtMUNICCOB);
        spinnerESTCOB = (Spinner) iview.findViewById(R.id.spinnerESTCOB);
        txtCEPCOB = (EditText) iview.findViewById(R.id.txtCEPCOB);
        txtTELCOB = (EditText) iview.findViewById(R.id.txtTELCOB);
        lblCODCOB = (TextView) iview.findViewById(R.id.lblCODCOB);
        spinnerCODPRACACOBRANCA = (Spinner) iview.findViewById(R.id.spinnerCODPRACACOBRANCA);
        lblCODPRACACOBRANCA = (TextView) iview.findViewById(R.id.lblCODPRACACOBRANCA);
        // The praça label and spinner are hidden, but the spinner is still filled and read, so
        // AtualizarCliente can store a praça chosen by default configuration.
        lblCODPRACACOBRANCA.setVisibility(View.GONE);
        spinnerCODPRACACOBRANCA.setVisibility(View.GONE);

        // The UF adapter is set on every newly inflated spinner, including after the client has been loaded.
        if (spinnerESTCOB.getAdapter() == null)
            spinnerESTCOB.setAdapter(((ActClientesCarteiraCadastro) getActivity()).getArrayAdapterUF());

        return iview;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The field array and label array are registered together under the "CLIENTE" group, and
        // the same field array is later passed to the permission check.
        View[] oViewRefList = new View[]{txtENDERCOB, txtNUMEROCOB, txtCOMPLEMENTOCOB, txtBAIRROCOB, txtMUNICCOB, spinnerESTCOB, txtCEPCOB, txtTELCOB};
        View[] oViewTitlesList = new View[]{lblENDERCOB, lblNUMEROCOB, lblCOMPLEMENTOCOB, lblBAIRROCOB, lblMUNICCOB, lblESTCOB, lblCEPCOB, lblTELCOB, lblCODCOB};

        oActClienteUtilities = ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities();
        oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitlesList, "CLIENTE");

        enderecoComercial = ((ActClientesCarteiraCadastro) getActivity()).getEnderecoComercial();

        int iTipoOperacao = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao();
        // Fills the praça spinner before carregarDadosCliente, because that method searches this
        // spinner's items for the client's praça. With no adapter set, its loop would find no
        // items.
        carregarSpinners();

        // The copy button stays hidden only when there is no commercial address and
        // isCepviareceita is false. In every other case its click listener is attached.
        if(enderecoComercial == null && !((ActClientesCarteiraCadastro) getActivity()).isCepviareceita()) {
            btnCopiarEnderecoComercial.setVisibility(View.GONE);
        } else{
            btnCopiarEnderecoComercial.setVisibility(View.VISIBLE);
            carregarbuttons();
        }

        criarEventosValidacaoMascara();

        // Operation type 0 skips loading the client, and the same test is passed to
        // handleControlsPermissions as its boolean flag.
        if (iTipoOperacao != 0) {
            carregarDadosCliente();
        }

        oActClienteUtilities.handleControlsPermissions("CLIENTE", (iTipoOperacao == 0), oViewRefList);

    }

    /**
     * Copies each field into the client's billing address in App. A view tagged "IGNORARNAEDICAO"
     * writes null instead of its text, and for the state and the praça that tag is read from the
     * label, not from the spinner.
     */
    public void AtualizarCliente() {
        Cliente ocliente = App.getCliente();

        if (!"IGNORARNAEDICAO".equals(txtENDERCOB.getTag()))
            ocliente.getEnderecoCobranca().setLogradouro(txtENDERCOB.getText().toString());
        else
            ocliente.getEnderecoCobranca().setLogradouro(null);

        if (!"IGNORARNAEDICAO".equals(txtNUMEROCOB.getTag()))
            ocliente.getEnderecoCobranca().setNumero(txtNUMEROCOB.getText().toString());
        else
            ocliente.getEnderecoCobranca().setNumero(null);

        if (!"IGNORARNAEDICAO".equals(txtCOMPLEMENTOCOB.getTag()))
            ocliente.getEnderecoCobranca().setComplemento(txtCOMPLEMENTOCOB.getText().toString());
        else
            ocliente.getEnderecoCobranca().setComplemento(null);

        if (!"IGNORARNAEDICAO".equals(txtBAIRROCOB.getTag()))
            ocliente.getEnderecoCobranca().setBairro(txtBAIRROCOB.getText().toString());
        else
            ocliente.getEnderecoCobranca().setBairro(null);

        if (!"IGNORARNAEDICAO".equals(txtMUNICCOB.getTag()))
            ocliente.getEnderecoCobranca().setCidade(txtMUNICCOB.getText().toString());
        else
            ocliente.getEnderecoCobranca().setCidade(null);

        if (!"IGNORARNAEDICAO".equals(lblESTCOB.getTag())) {
            String sEstado = spinnerESTCOB.getSelectedItem().toString();
            // Only entries of at most two characters are stored as the UF. An entry such as "SP"
            // is stored as is, while any longer entry stores an empty string.
            if (sEstado.length() <= 2)
                ocliente.getEnderecoCobranca().setUf(spinnerESTCOB.getSelectedItem().toString());
            else
                ocliente.getEnderecoCobranca().setUf("");
        }
        else
            ocliente.getEnderecoCobranca().setUf(null);

        if (!"IGNORARNAEDICAO".equals(txtCEPCOB.getTag()))
            ocliente.getEnderecoCobranca().setCep(txtCEPCOB.getText().toString());
        else
            ocliente.getEnderecoCobranca().setCep(null);

        // The billing phone is stored on the client itself, not on its billing address object.
        if (!"IGNORARNAEDICAO".equals(txtTELCOB.getTag()))
            ocliente.setTelefoneCobranca(txtTELCOB.getText().toString());
        else
            ocliente.setTelefoneCobranca(null);

        if (!"IGNORARNAEDICAO".equals(lblCODPRACACOBRANCA.getTag())) {
            // Position 0 holds the entry placed first by carregarSpinners ("[Nenhum]"), so picking
            // it leaves the stored praça unchanged rather than clearing it.
            if (spinnerCODPRACACOBRANCA.getSelectedItemPosition() != 0)
            {
                ocliente.getEnderecoCobranca().setPraca((Praca) spinnerCODPRACACOBRANCA.getSelectedItem());
            }
        } else {
            ocliente.getEnderecoCobranca().setPraca(null);
        }

        App.setCliente(ocliente);


    }
    /**
     * Lets the activity show the copy button and attach its listener after onStart has hidden it.
     */
    public void habilitarButon (){
        btnCopiarEnderecoComercial.setVisibility(View.VISIBLE);
        carregarbuttons();
    }
    @Override
    public String getTabName(){
        return "Endereço de Cobrança";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Positions are read here and reapplied in onResume.
        spinnerCODPRACAvalor = spinnerCODPRACACOBRANCA.getSelectedItemPosition();
        spinnerESTCOBvalor = spinnerESTCOB.getSelectedItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(spinnerCODPRACAvalor >= 0)
            spinnerCODPRACACOBRANCA.setSelection(spinnerCODPRACAvalor);
        if(spinnerESTCOBvalor >= 0)
            spinnerESTCOB.setSelection(spinnerESTCOBvalor);
    }

    /**
     * Builds the praça list with a "[Nenhum]" entry of code 0 at position 0, then selects the
     * configured COD_PRACA_PADRAO. A configured value of 0 skips the search, so "[Nenhum]" stays
     * selected.
     */
    public final void carregarSpinners(){

        //praça padrão
        int praca = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "COD_PRACA_PADRAO", 0);
        boolean bloqueiaPraca = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_PRACA_PADRAO", false);

        Pracas pracas = new Pracas();
        List<Praca> listapracas = new ArrayList();
        listapracas.addAll(pracas.listarPracas(false, false));
        Praca praca2 = new Praca();
        praca2.setDescricao("[Nenhum]");
        praca2.setCodigo(0);
        listapracas.add(0, praca2);
        //Bloqueia praça padrão.
        if(bloqueiaPraca){
            spinnerCODPRACACOBRANCA.setEnabled(false);
            spinnerCODPRACACOBRANCA.setFocusable(false);
        }
        ArrayAdapter<Praca> adapterPracas = new ArrayAdapter<Praca>(getActivity(), android.R.layout.simple_spinner_item, listapracas);
        adapterPracas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCODPRACACOBRANCA.setAdapter(adapterPracas);

        if(praca != 0){
            // The loop does not stop at a match, so if several entries share the code, the last of
            // them ends up selected.
            for (int cont = 0; cont < listapracas.size(); cont++){
                if((listapracas.get(cont).getCodigo() == praca))
                    spinnerCODPRACACOBRANCA.setSelection(cont);
            }
        }



    }

    public final void criarEventosValidacaoMascara() {

        txtCEPCOB.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // A lookup runs only when focus leaves the field, the CEP passes the mask, and the
                // text differs from mCepDigitadoBackup. For example, with a backup of "" and a
                // valid CEP typed, the lookup runs. Once a found address has set the backup to
                // that CEP, leaving the field again without edits does nothing.
                if (mCepDigitadoBackup == null || isFocused || !oActClienteUtilities.validarMascara(txtCEPCOB) || mCepDigitadoBackup.equalsIgnoreCase(txtCEPCOB.getText().toString()))
                    return;

                LocalizadorDeEnderecoService localizar = new LocalizadorDeEnderecoService(getContext(), new LocalizarDeEnderecoInterface() {
                    @Override
                    public void onSucesso(EnderecoLocalizado enderecoLocalizado) {
                        verificarPreenchimento(enderecoLocalizado);
                    }

                    @Override
                    public void onErro(Exception ex) {
                        // A failed lookup is shown both as a toast and as an error on the CEP
                        // field.
                        Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        txtCEPCOB.setError(ex.getMessage());
                    }

                });

                localizar.localizarViaCep(txtCEPCOB.getText().toString());
            }
        });

    }
    /**
     * Attaches the copy action. It asks the activity to reload the commercial address, then copies
     * each value only into enabled fields, so fields locked by permissions keep their content.
     */
    public final void carregarbuttons(){

        btnCopiarEnderecoComercial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActClientesCarteiraCadastro) getActivity()).carregaEnderecoComercial();
                enderecoComercial = ((ActClientesCarteiraCadastro) getActivity()).getEnderecoComercial();

                if(txtENDERCOB.isEnabled())
                    txtENDERCOB.setText(enderecoComercial.getEnderecoCobranca());

                if(txtNUMEROCOB.isEnabled())
                    txtNUMEROCOB.setText(enderecoComercial.getNumeroCobranca());

                if(txtCOMPLEMENTOCOB.isEnabled())
                    txtCOMPLEMENTOCOB.setText(enderecoComercial.getComplementoCobranca());

                if(txtBAIRROCOB.isEnabled())
                    txtBAIRROCOB.setText(enderecoComercial.getBairroCobranca());

                if(txtMUNICCOB.isEnabled())
                    txtMUNICCOB.setText(enderecoComercial.getMunicipioCobranca());

                if(spinnerESTCOB.isEnabled())
                    spinnerESTCOB.setSelection(((ActClientesCarteiraCadastro) getActivity()).getIndexOfUF(enderecoComercial.getEstadoCobranca()));

                if(txtCEPCOB.isEnabled())
                    txtCEPCOB.setText(enderecoComercial.getCepCobranca());

                if(txtTELCOB.isEnabled())
                    txtTELCOB.setText(enderecoComercial.getTelefoneCobranca());

                // After copying, a CEP that passes the mask and differs from the backup is looked
                // up. The backup is then set to the commercial CEP, so the focus listener will not
                // look up that same value again.
                if (oActClienteUtilities.validarMascara(txtCEPCOB) && !txtCEPCOB.getText().toString().equalsIgnoreCase(mCepDigitadoBackup)) {

                    LocalizadorDeEnderecoService localizar = new LocalizadorDeEnderecoService(getContext(), new LocalizarDeEnderecoInterface() {
                        @Override
                        public void onSucesso(EnderecoLocalizado enderecoLocalizado) {
                            verificarPreenchimento(enderecoLocalizado);
                        }

                        @Override
                        public void onErro(Exception ex) {
                            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    });

                    localizar.localizarViaCep(txtCEPCOB.getText().toString());
                }

                mCepDigitadoBackup = enderecoComercial.getCepCobranca();

            }
        });

    }
    /**
     * Fills the form from the client once per fragment instance. The state spinner is moved only
     * when the billing address has a UF.
     */
    public final void carregarDadosCliente(){

        if (clienteCarregado)
            return;

        clienteCarregado=true;
        Cliente ocliente = App.getCliente();
        txtENDERCOB.setText(ocliente.getEnderecoCobranca().getLogradouro());
        txtNUMEROCOB.setText(ocliente.getEnderecoCobranca().getNumero());
        txtCOMPLEMENTOCOB.setText(ocliente.getEnderecoCobranca().getComplemento());
        txtBAIRROCOB.setText(ocliente.getEnderecoCobranca().getBairro());
        txtMUNICCOB.setText(ocliente.getEnderecoCobranca().getCidade());
        if (ocliente.getEnderecoCobranca() != null && ocliente.getEnderecoCobranca().getUf() != null)
            spinnerESTCOB.setSelection(((ActClientesCarteiraCadastro) getActivity()).getIndexOfUF(ocliente.getEnderecoCobranca().getUf()));
        txtCEPCOB.setText(ocliente.getEnderecoCobranca().getCep());
        mCepDigitadoBackup = ocliente.getEnderecoCobranca().getCep();
        txtTELCOB.setText(ocliente.getTelefoneCobranca());
        Pracas pracas = new Pracas();
        List<Praca> listapracas = new ArrayList();
        listapracas.addAll(pracas.listarPracas(false, false));
        listapracas.add(0, ocliente.getPraca());

        // The match is searched in the spinner's current adapter from carregarSpinners. On a
        // match, the adapter is replaced by a new list whose position 0 holds the client's own
        // praça, and the matched position is reused in it.
        if (ocliente.getEnderecoCobranca().getPraca() != null){
            for (int cont = 0; cont < spinnerCODPRACACOBRANCA.getCount(); cont++){
                if (((Praca)spinnerCODPRACACOBRANCA.getItemAtPosition(cont)).getCodigo() == ocliente.getEnderecoCobranca().getPraca().getCodigo()) {

                    Pracas pracas2 = new Pracas();
                    List<Praca> listapracas2 = new ArrayList();
                    listapracas2.addAll(pracas2.listarPracas(false, false));
                    listapracas2.add(0, ocliente.getPraca());
                    ArrayAdapter<Praca> adapterPracas = new ArrayAdapter<Praca>(getActivity(), android.R.layout.simple_spinner_item, listapracas2);
                    adapterPracas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCODPRACACOBRANCA.setAdapter(adapterPracas);
                    spinnerCODPRACACOBRANCA.setSelection(cont);
                    return;
                }

            }
        }

    }

    /**
     * When any of the street, complement, district or city fields already has text, the user is
     * asked before they are overwritten. When all of them are empty, the found address is applied
     * directly.
     */
    public final void verificarPreenchimento(final EnderecoLocalizado enderecoLocalizado) {
        if (UtilFuncoes.algumCampoPreenchido(true, txtBAIRROCOB, txtCOMPLEMENTOCOB, txtENDERCOB, txtMUNICCOB)) {

            DialogInterface.OnClickListener onAceitarListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    preencherCamposComEnderecoLocalizado(enderecoLocalizado);
                }
            };

            DialogInterface.OnClickListener onCancelarListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On cancel, the CEP reverts to mCepDigitadoBackup. The exception is an empty
                    // backup while the client is being edited, in which case the typed CEP is
                    // kept.
                    if(mCepDigitadoBackup.equals("")&&App.getCliente().isEditando){
                        txtCEPCOB.setText(txtCEPCOB.getText());
                    }
                    else {
                        txtCEPCOB.setText(mCepDigitadoBackup);
                    }
                }
            };

            UtilAlertas.gerarAlertaUtilizar(enderecoLocalizado, getContext(), onAceitarListener, onCancelarListener);
        } else {
            preencherCamposComEnderecoLocalizado(enderecoLocalizado);
        }
    }

    /**
     * Saves the current CEP as the backup first, so a later focus change with the same CEP does
     * not repeat the lookup. The number and phone fields are left untouched.
     */
    public final void preencherCamposComEnderecoLocalizado(EnderecoLocalizado enderecoLocalizado) {
        mCepDigitadoBackup = txtCEPCOB.getText().toString();
        txtENDERCOB.setText(enderecoLocalizado.getLogradouro());
        txtCOMPLEMENTOCOB.setText(enderecoLocalizado.getComplemento());
        txtBAIRROCOB.setText(enderecoLocalizado.getBairro());
        txtMUNICCOB.setText(enderecoLocalizado.getLocalidade());

        int len = spinnerESTCOB.getAdapter().getCount();
        // The UF is matched case-insensitively against the adapter's items, and with no match the
        // selection stays as it was.
        for (int x = 0; x < len; x++) {
            if (spinnerESTCOB.getAdapter().getItem(x).toString().equalsIgnoreCase(enderecoLocalizado.getUf())) {
                spinnerESTCOB.setSelection(x);
                break;
            }
        }
    }

}
