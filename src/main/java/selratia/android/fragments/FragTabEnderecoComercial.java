/*
 * Screen tab that edits a client's commercial address, contact details, "prédio próprio" answer
 * and two praça choices. On edit it fills its fields once from App.getCliente(), and
 * AtualizarCliente writes them back, putting null for any field tagged "IGNORARNAEDICAO". The
 * address can be filled in three ways: reverse geocoding of the client's stored coordinates, a CEP
 * lookup by LocalizadorDeEnderecoService when the CEP field loses focus, or Receita Federal data
 * passed to atualizarDadosReceita. mCepDigitadoBackup holds the last CEP taken as applied, so the
 * focus listener looks up only a changed CEP. The host must be an ActClientesCarteiraCadastro,
 * because most methods cast getActivity() to it.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Cobrancas;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.PlanosPagamento;
import selratia.android.BLL.Pracas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.DadosClienteReceitaFederal;
import selratia.android.Entity.EnderecoLocalizado;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Praca;
import selratia.android.R;
import selratia.android.Services.LocalizadorDeEnderecoService;
import selratia.android.Services.LocalizarDeEnderecoInterface;
import selratia.android.activities.ActClienteCarteiraCadastroTabelaIBGE;
import selratia.android.activities.ActClienteCarteiraListagemPraca;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.model.EnderecoComercial;
import selratia.android.model.PredioProprio;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilAlertas;
import selratia.android.utilities.UtilFuncoes;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

/**
 * A tab of the client registration screen. It reads and writes shared state held in App (the
 * current client, progress dialog) and in the host activity (praça, UF adapter, commercial
 * address).
 */
public class FragTabEnderecoComercial extends FragAba implements View.OnClickListener {

    /**
     * onStart pairs these labels with the inputs below in two parallel arrays, in the same order,
     * for validation and permission handling.
     */
    public TextView lblENDERCOM, lblNUMEROCOM, lblCOMPLEMENTOCOM, lblBAIRROCOM, lblMUNICCOM, lblESTCOM, lblCEPCOM, lblTELCOM, lblFAXCLI, lblEMAIL, lblSITE, lblEMAILNFE, lblQTCHECKOUT,
            lblCODPRACA, lblPRACAIBGE, lblPREDIOPROPRIO, lblObBSENTREGA;
    public EditText txtENDERCOM, txtNUMEROCOM, txtCOMPLEMENTOCOM, txtBAIRROCOM, txtMUNICCOM, txtCEPCOM, txtTELCOM, txtFAXCLI, txtEMAIL, txtSITE, txtEMAILNFE, txtQTCHECKOUT, txtCodPraca,
            txtPRACAIBGE, txtOBSENTREGA;
    public Spinner spinnerPREDIOPROPRIO, spinnerESTCOM;
    /**
     * Set by carregarDadosCliente on its first run. Later onStart calls then do not refill the
     * fields and overwrite what the user typed.
     */
    public boolean clienteCarregado = false;
    public UtilitiesManipulacaoCliente oActClienteUtilities;
    public Praca oPracaIBGECliente;
    /**
     * Copied from the host activity in onStart. The value 0 marks a new client, the value
     * carregarDadosCliente is skipped for.
     */
    public int tipoOperacao;
    /**
     * Comes from the user's access check (201, 8). When true, the IBGE praça label and field are
     * hidden.
     */
    public boolean vPermissaoOcultarCidadeIbge = false;
    /**
     * Saved spinner positions. They are written in onPause and in the state spinner's listener,
     * and put back in onResume. The value -1 means nothing has been saved yet.
     */
    public int spinnerPREDIOPROPRIOvalor = -1;
    public int spinnerESTCOMvalor = -1;
    /**
     * Compared with the CEP field text when the field loses focus. Methods that fill the CEP
     * themselves set it first, so their value does not start a lookup.
     */
    public String mCepDigitadoBackup = "";
    /**
     * Written by the geocoding thread in carregarbuttons and read by the progress dialog's dismiss
     * listener. It is the only hand-off between the two.
     */
    public Address endereco;
    /**
     * The service praça. It is set by definirPracaAtendimento, carregarDadosCliente and the
     * request-code-2 result, and cleared in onStart for an ignored field. AtualizarCliente clones
     * it into the client.
     */
    public Praca pracaAtendimeto = null;
    public Button btnCopiarEnderecoComercial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_endereco_comercial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Computed before the views are looked up, because the visibility check after
        // carregarbuttons depends on it.
        vPermissaoOcultarCidadeIbge = App.getUsuario().CheckIfAccessIsGranted(201, 8);
        super.onViewCreated(view, savedInstanceState);

        // enderc comercial
        this.txtENDERCOM = view.findViewById(R.id.txtENDERCOM);
        this.txtNUMEROCOM = view.findViewById(R.id.txtNUMEROCOM);
        this.txtCOMPLEMENTOCOM = view.findViewById(R.id.txtCOMPLEMENTOCOM);
        this.txtBAIRROCOM = view.findViewById(R.id.txtBAIRROCOM);
        this.txtMUNICCOM = view.findViewById(R.id.txtMUNICCOM);
        this.txtCEPCOM = view.findViewById(R.id.txtCEPCOM);
        this.txtTELCOM = view.findViewById(R.id.txtTELCOM);
        this.txtFAXCLI = view.findViewById(R.id.txtFAXCLI);

        // contato
        this.txtEMAIL = view.findViewById(R.id.txtEMAIL);
        this.txtSITE = view.findViewById(R.id.txtSITE);
        this.txtEMAILNFE = view.findViewById(R.id.txtEMAILNFE);
        this.txtQTCHECKOUT = view.findViewById(R.id.txtQTCHECKOUT);
        this.txtOBSENTREGA = view.findViewById(R.id.txtOBSENTREGA);
        this.txtPRACAIBGE = view.findViewById(R.id.txtPRACAIBGE);
        this.txtCodPraca = view.findViewById(R.id.txtCodPraca);

        this.spinnerESTCOM = view.findViewById(R.id.spinnerESTCOM);
        this.spinnerPREDIOPROPRIO = view.findViewById(R.id.spinnerPREDIOPROPRIO);

        // Labels
        // enderc comercial
        this.lblENDERCOM = view.findViewById(R.id.lblENDERCOM);
        this.lblNUMEROCOM = view.findViewById(R.id.lblNUMEROCOM);
        this.lblCOMPLEMENTOCOM = view.findViewById(R.id.lblCOMPLEMENTOCOM);
        this.lblBAIRROCOM = view.findViewById(R.id.lblBAIRROCOM);
        this.lblMUNICCOM = view.findViewById(R.id.lblMUNICCOM);
        this.lblESTCOM = view.findViewById(R.id.lblESTCOM);
        this.lblCEPCOM = view.findViewById(R.id.lblCEPCOM);
        this.lblFAXCLI = view.findViewById(R.id.lblFAXCLI);

        // contato
        this.lblEMAIL = view.findViewById(R.id.lblEMAIL);
        this.lblSITE = view.findViewById(R.id.lblSITE);
        this.lblEMAILNFE = view.findViewById(R.id.lblEMAILNFE);
        this.lblQTCHECKOUT = view.findViewById(R.id.lblQTCHECKOUT);
        this.lblCODPRACA = view.findViewById(R.id.lblCODPRACA);
        this.lblObBSENTREGA = view.findViewById(R.id.lblOBSENTREGA);
        this.lblTELCOM = view.findViewById(R.id.lblTELCOM);
        this.lblPREDIOPROPRIO = view.findViewById(R.id.lblPREDIOPROPRIO);
        this.lblPRACAIBGE = view.findViewById(R.id.lblPRACAIBGE);
        this.btnCopiarEnderecoComercial = view.findViewById(R.id.btnCopiarEnderecoComercial);

        // Must run after btnCopiarEnderecoComercial is looked up; before that the button field is
        // still null.
        carregarbuttons();

        if (vPermissaoOcultarCidadeIbge) {
            this.lblPRACAIBGE.setVisibility(View.GONE);
            this.txtPRACAIBGE.setVisibility(View.GONE);
        }

        // Runs here, not in onStart, so the default praça is set once per view. It reads the
        // operation type from the activity, because tipoOperacao is only copied in onStart.
        definirPracaAtendimento();

        // The UF adapter comes from the host activity, so the index from getIndexOfUF in
        // carregarDadosCliente points into this same list.
        this.spinnerESTCOM.setAdapter(((ActClientesCarteiraCadastro) getActivity()).getArrayAdapterUF());
        this.spinnerESTCOM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ((ActClientesCarteiraCadastro) getActivity()).getEnderecoComercial().setEstadoCobranca(parentView.getSelectedItem().toString());
                spinnerESTCOMvalor = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Wires the "copy address" button. A client without geolocation gets an alert. Otherwise the
     * progress dialog and its dismiss listener are set up first, and a thread geocodes the
     * coordinates and then dismisses the dialog, which sends control into the listener.
     */
    public final void carregarbuttons() {
        btnCopiarEnderecoComercial.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (App.getCliente().getGeolocalizacao() == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Sem registro de localização para este cliente.")
                                    .setCancelable(false)
                                    .setIconAttribute(android.R.attr.alertDialogIcon)
                                    .setNeutralButton("Ok", null)
                                    .setTitle(R.string.label_atencao);

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Called before the thread starts, so the progress dialog and the
                            // dismiss listener exist before the thread can dismiss the dialog.
                            localizarEnderecoViaCoordenadas();
                            // Geocoder.getFromLocation blocks while it resolves, so it runs off
                            // the UI thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    Geocoder geocoder;
                                    geocoder = new Geocoder(getContext());

                                    List<Address> addresses = null;
                                    try {
                                        // At most one result is asked for; only the first address
                                        // is ever used.
                                        addresses = geocoder.getFromLocation(App
                                                        .getCliente().getGeolocalizacao()
                                                        .getLatitude(),
                                                App.getCliente().getGeolocalizacao().getLongitude(), 1);
                                        // A null or empty result leaves endereco as it was. The
                                        // listener then reports failure only if endereco is still
                                        // null.
                                        if (addresses != null && !addresses.isEmpty()) {
                                            endereco = addresses.get(0);
                                        }
                                    } catch (IOException e) {
                                        // An IOException, for example with no network, is only
                                        // printed. The dismissal below still runs, so the user
                                        // still gets a reply.
                                        e.printStackTrace();
                                    }
                                    // Placed after the try so the dialog is dismissed on success
                                    // and on failure, and the dismiss listener runs in both cases.
                                    App.ProgressDialogDismiss(getActivity());
                                }
                            }.start();
                        }
                    }
                });
    }

    /**
     * Does no lookup itself. It shows the "Aguarde" progress dialog and registers, through
     * App.setOnDismiss, the listener that turns endereco into a confirmation dialog once the
     * dialog is dismissed.
     */
    public final void localizarEnderecoViaCoordenadas() {
        App.ProgressDialogShow(getActivity(), "Aguarde.\nBuscando endereço.");
        DialogInterface.OnDismissListener dismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // No geocoding result at all: the same connection message as for an empty address
                // is shown, and nothing is filled in.
                if (endereco == null) {
                    builder.setMessage("O sistema não conseguiu converter suas coordenadas em endereço, verifique sua conexão com a internet e tente novamente.")
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setNeutralButton("Ok", null)
                            .setTitle(R.string.label_atencao);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
                // Stays true only if every one of the six address parts is missing. Any single
                // part found is enough for the confirmation dialog.
                boolean enderecoLocalizadoApenasLatitudeLongitude = true;
                // Built as HTML with <b> and <br> tags and shown through Html.fromHtml, so each
                // part found appears on its own bold-labelled line.
                String endereco_localizado = "Deseja registrar as seguintes informações?<br>";
                if (endereco.getThoroughfare() != null) {
                    enderecoLocalizadoApenasLatitudeLongitude = false;
                    endereco_localizado += "<b>Endereço: </b>" + endereco.getThoroughfare() + "<br>";
                } else {
                    // Each missing part is set to "" rather than left null. The "Sim" handler
                    // skips empty parts, so confirming leaves the matching field as it was.
                    endereco.setThoroughfare("");
                }
                if (endereco.getSubThoroughfare() != null) {
                    enderecoLocalizadoApenasLatitudeLongitude = false;
                    endereco_localizado += "<b>Numero: </b>" + endereco.getSubThoroughfare() + "<br>";
                } else {
                    endereco.setSubThoroughfare("");
                }
                if (endereco.getSubLocality() != null) {
                    enderecoLocalizadoApenasLatitudeLongitude = false;
                    endereco_localizado += "<b>Bairro: </b>" + endereco.getSubLocality() + "<br>";
                } else {
                    endereco.setSubLocality("");
                }
                if (endereco.getLocality() != null) {
                    enderecoLocalizadoApenasLatitudeLongitude = false;
                    endereco_localizado += "<b>Município: </b>" + endereco.getLocality() + "<br>";
                } else {
                    endereco.setLocality("");
                }
                // A state shorter than two characters counts as missing. The same length check is
                // repeated in the "Sim" handler before the state map is used.
                if (endereco.getAdminArea() != null && endereco.getAdminArea().length() >= 2) {
                    enderecoLocalizadoApenasLatitudeLongitude = false;
                    endereco_localizado += "<b>Estado: </b>" + endereco.getAdminArea() + "<br>";
                } else {
                    endereco.setAdminArea("");
                }
                if (endereco.getPostalCode() != null) {
                    enderecoLocalizadoApenasLatitudeLongitude = false;
                    endereco_localizado += "<b>CEP: </b>" + endereco.getPostalCode() + "<br>";
                } else {
                    endereco.setPostalCode("");
                }
                // All parts missing (the coordinates produced no usable address): the failure
                // message is shown instead of an empty question.
                if (enderecoLocalizadoApenasLatitudeLongitude) {
                    builder.setMessage("O sistema não conseguiu converter suas coordenadas em endereço, verifique sua conexão com a internet e tente novamente.")
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setNeutralButton("Ok", null)
                            .setTitle(R.string.label_atencao);
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    builder.setMessage(Html.fromHtml(endereco_localizado))
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setNegativeButton("Não", null)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                // Copies each non-empty part only into enabled fields, so fields
                                // locked by permissions keep their current values.
                                public void onClick(DialogInterface dialog, int id) {
                                    if (txtENDERCOM.isEnabled()) {
                                        if (!Primitives.IsNullOrEmpty(endereco.getThoroughfare()))
                                            txtENDERCOM.setText(endereco.getThoroughfare());
                                    }
                                    if (txtNUMEROCOM.isEnabled()) {
                                        if (!Primitives.IsNullOrEmpty(endereco.getSubThoroughfare()))
                                            txtNUMEROCOM.setText(endereco.getSubThoroughfare());
                                    }
                                    if (txtBAIRROCOM.isEnabled()) {
                                        if (!Primitives.IsNullOrEmpty(endereco.getSubLocality()))
                                            txtBAIRROCOM.setText(endereco.getSubLocality());
                                    }
                                    if (txtMUNICCOM.isEnabled()) {
                                        if (!Primitives.IsNullOrEmpty(endereco.getLocality()))
                                            txtMUNICCOM.setText(endereco.getLocality());
                                    }
                                    if (spinnerESTCOM.isEnabled()) {
                                        if (endereco.getAdminArea() != null && endereco.getAdminArea().length() >= 2) {
                                            // The map gives the other form of the name. For
                                            // example, adminArea "São Paulo" gives "SP", and the
                                            // spinner is then searched for an item matching "SP"
                                            // without regard to case. If the key is missing or no
                                            // item matches, the selection does not change.
                                            String estado = getEstado().get(endereco.getAdminArea());
                                            if (estado != null) {
                                                for (int e = 0; e < spinnerESTCOM.getCount(); e++) {
                                                    if (spinnerESTCOM.getItemAtPosition(e).toString().equalsIgnoreCase(estado)) {
                                                        spinnerESTCOM.setSelection(e);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (txtCEPCOM.isEnabled()) {
                                        if (!Primitives.IsNullOrEmpty(endereco.getPostalCode()))
                                            txtCEPCOM.setText(endereco.getPostalCode());
                                    }
                                    // Updating the backup means the CEP focus listener sees no
                                    // change for the value just filled in, and does not start a
                                    // second CEP lookup. When no postal code was found, the backup
                                    // stays, like the CEP field.
                                    if (!Primitives.IsNullOrEmpty(endereco.getPostalCode()))
                                        mCepDigitadoBackup = endereco.getPostalCode();
                                }
                            })
                            .setTitle("Confirmação");
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        };
        // Hands the listener to App, which ties it to the activity's progress dialog. The thread
        // in carregarbuttons dismisses that dialog.
        App.setOnDismiss(dismiss, getActivity());
    }

    /**
     * Builds a new map on every call, with 27 federative units stored both ways (name to code and
     * code to name), 54 entries. Keys are matched exactly, so accents and case must match: "Sao
     * Paulo" finds nothing.
     */
    public HashMap<String, String> getEstado() {
        HashMap<String, String> estado = new HashMap<>();
        estado.put("AC", "Acre");
        estado.put("Acre", "AC");
        estado.put("AL", "Alagoas");
        estado.put("Alagoas", "AL");
        estado.put("AP", "Amapá");
        estado.put("Amapá", "AP");
        estado.put("AM", "Amazonas");
        estado.put("Amazonas", "AM");
        estado.put("BA", "Bahia");
        estado.put("Bahia", "BA");
        estado.put("CE", "Ceará");
        estado.put("Ceará", "CE");
        estado.put("DF", "Distrito Federal");
        estado.put("Distrito Federal", "DF");
        estado.put("ES", "Espírito Santo");
        estado.put("Espírito Santo", "ES");
        estado.put("Goiás", "GO");
        estado.put("GO", "Goiás");
        estado.put("Maranhão", "MA");
        estado.put("MA", "Maranhão");
        estado.put("MT", "Mato Grosso");
        estado.put("Mato Grosso", "MT");
        estado.put("MS", "Mato Grosso do Sul");
        estado.put("Mato Grosso do Sul", "MS");
        estado.put("Minas Gerais", "MG");
        estado.put("MG", "Minas Gerais");
        estado.put("Pará", "PA");
        estado.put("PA", "Pará");
        estado.put("Paraíba", "PB");
        estado.put("PB", "Paraíba");
        estado.put("Paraná", "PR");
        estado.put("PR", "Paraná");
        estado.put("Pernambuco", "PE");
        estado.put("PE", "Pernambuco");
        estado.put("Piauí", "PI");
        estado.put("PI", "Piauí");
        estado.put("Rio de Janeiro", "RJ");
        estado.put("RJ", "Rio de Janeiro");
        estado.put("Rio Grande do Norte", "RN");
        estado.put("RN", "Rio Grande do Norte");
        estado.put("Rio Grande do Sul", "RS");
        estado.put("RS", "Rio Grande do Sul");
        estado.put("Rondônia", "RO");
        estado.put("RO", "Rondônia");
        estado.put("Roraima", "RR");
        estado.put("RR", "Roraima");
        estado.put("Santa Catarina", "SC");
        estado.put("SC", "Santa Catarina");
        estado.put("São Paulo", "SP");
        estado.put("SP", "São Paulo");
        estado.put("Sergipe", "SE");
        estado.put("SE", "Sergipe");
        estado.put("Tocantins", "TO");
        estado.put("TO", "Tocantins");
        return estado;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Taken again on each start, because the praça may have been changed in the activity or by
        // the IBGE picker while the tab was away.
        oPracaIBGECliente = ((ActClientesCarteiraCadastro) getActivity()).getPracaCliente();
        // Both arrays have 17 entries in matching order. Entry i of the labels is the label of
        // entry i of the elements, so a field added to one array needs its partner at the same
        // position in the other.
        View[] elementosControlar = new View[]{txtOBSENTREGA, txtTELCOM, txtFAXCLI, spinnerPREDIOPROPRIO, txtENDERCOM,
                txtNUMEROCOM, txtCOMPLEMENTOCOM, txtBAIRROCOM, txtMUNICCOM, spinnerESTCOM, txtCEPCOM, txtEMAIL, txtSITE, txtEMAILNFE,
                txtPRACAIBGE, txtQTCHECKOUT, txtCodPraca};
        View[] labelsControlar = new View[]{lblObBSENTREGA, lblTELCOM, lblFAXCLI, lblPREDIOPROPRIO, lblENDERCOM,
                lblNUMEROCOM, lblCOMPLEMENTOCOM, lblBAIRROCOM, lblMUNICCOM, lblESTCOM, lblCEPCOM, lblEMAIL, lblSITE,
                lblEMAILNFE, lblPRACAIBGE, lblQTCHECKOUT, lblCODPRACA};

        oActClienteUtilities = ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities();

        // Registers the fields and labels with the activity's client utilities under the "CLIENTE"
        // key, the same key later passed to handleControlsPermissions.
        oActClienteUtilities.adicionarValidarElemento(elementosControlar, labelsControlar,
                "CLIENTE");
        tipoOperacao = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao();

        // A field tagged "IGNORARNAEDICAO" does not open its picker on click. For the IBGE field
        // its text is cleared and the service praça reset to null.
        if (!"IGNORARNAEDICAO".equals(txtPRACAIBGE.getTag())) {
            this.txtPRACAIBGE.setOnClickListener(this);
        } else {
            txtPRACAIBGE.setText(null);
            pracaAtendimeto = null;
        }

        if (!"IGNORARNAEDICAO".equals(txtCodPraca.getTag())) {
            this.txtCodPraca.setOnClickListener(this);
        } else {
            this.txtCodPraca.setText(null);
        }

        // onStart runs each time the tab returns. The prédio próprio adapter is built only the
        // first time, which keeps the current selection.
        if (spinnerPREDIOPROPRIO.getAdapter() == null) {
            carregarSpinners();
        }
        // Installs the CEP focus listener again on each start. The new listener replaces the
        // earlier one, so only one lookup fires per focus loss.
        criarEventosValidacaoMascara();

        if (tipoOperacao != 0) {
            // The state spinner's listener writes to the activity's address, so it is handed over first.
            carregaEnderecoComercial();
            carregarDadosCliente();
        }

        // The second argument tells handleControlsPermissions whether this is a new client
        // (tipoOperacao 0). It acts on the same 17 elements registered above.
        oActClienteUtilities.handleControlsPermissions("CLIENTE", (tipoOperacao == 0),
                elementosControlar);
        // Runs again after the fields are filled and the permissions set, so the activity holds an
        // address built from the final field values.
        carregaEnderecoComercial();

        // getEnderecoComercial builds a new object, so the check passes whenever it does not
        // throw. Any exception here is ignored, and onStart still completes.
        try {
            if (getEnderecoComercial() != null) {
                ((ActClientesCarteiraCadastro) getActivity()).habilitarButtonLocalizacaoEnderecoCobranca();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing while the fragment is detached. Otherwise it refreshes the IBGE praça and gives
     * the activity a snapshot of the address fields. Later text edits reach the activity only when
     * this runs again; state changes reach it through the spinner listener.
     */
    public void carregaEnderecoComercial() {
        if (getActivity() != null) {
            oPracaIBGECliente = ((ActClientesCarteiraCadastro) getActivity()).getPracaCliente();
            ((ActClientesCarteiraCadastro) getActivity()).setEnderecoComercial(getEnderecoComercial());
        }
    }

    /**
     * Reads the current contents of the ten views into a new EnderecoComercial. The last value is
     * the text of the IBGE praça field, not a code.
     */
    public final EnderecoComercial getEnderecoComercial() {
        return new EnderecoComercial(UtilFuncoes.getString(txtENDERCOM), UtilFuncoes.getString(txtNUMEROCOM), UtilFuncoes.getString(txtCOMPLEMENTOCOM),
                UtilFuncoes.getString(txtBAIRROCOM), UtilFuncoes.getString(txtMUNICCOM), UtilFuncoes.getString(spinnerESTCOM), UtilFuncoes.getString(txtCEPCOM),
                UtilFuncoes.getString(txtTELCOM), UtilFuncoes.getString(txtFAXCLI), UtilFuncoes.getString(txtPRACAIBGE));
    }

    /**
     * Copies every field of the tab into the client held by App and stores it back. A field tagged
     * "IGNORARNAEDICAO" writes null in place of its text, so excluded fields are cleared on the
     * client.
     */
    public void AtualizarCliente() {
        Cliente oCliente = App.getCliente();
        oPracaIBGECliente = ((ActClientesCarteiraCadastro) getActivity()).getPracaCliente();

        if (!"IGNORARNAEDICAO".equals(txtFAXCLI.getTag())) {
            oCliente.setFax(txtFAXCLI.getText().toString());
        } else {
            oCliente.setFax(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtEMAIL.getTag())) {
            oCliente.setEmail(txtEMAIL.getText().toString());
        } else {
            oCliente.setEmail(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtSITE.getTag())) {
            oCliente.setSite(txtSITE.getText().toString());
        } else {
            oCliente.setSite(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtEMAILNFE.getTag())) {
            oCliente.setEmailNFE(txtEMAILNFE.getText().toString());
        } else {
            oCliente.setEmailNFE(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtQTCHECKOUT.getTag())) {
            // getInt throws NumberFormatException for text that is not an integer, and the rest of
            // the update is then skipped.
            oCliente.setCheckouts(getInt(txtQTCHECKOUT.getText().toString()));
        } else {
            oCliente.setCheckouts(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtOBSENTREGA.getTag())) {
            oCliente.setObservacaoEntrega(txtOBSENTREGA.getText().toString());
        } else {
            oCliente.setObservacaoEntrega(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtENDERCOM.getTag())) {
            oCliente.getEnderecoComercial().setLogradouro(txtENDERCOM.getText().toString());
        } else {
            oCliente.getEnderecoComercial().setLogradouro(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtNUMEROCOM.getTag())) {
            oCliente.getEnderecoComercial().setNumero(txtNUMEROCOM.getText().toString());
        } else {
            oCliente.getEnderecoComercial().setNumero(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtCOMPLEMENTOCOM.getTag())) {
            oCliente.getEnderecoComercial().setComplemento(txtCOMPLEMENTOCOM.getText().toString());
        } else {
            oCliente.getEnderecoComercial().setComplemento(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtBAIRROCOM.getTag())) {
            oCliente.getEnderecoComercial().setBairro(txtBAIRROCOM.getText().toString());
        } else {
            oCliente.getEnderecoComercial().setBairro(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtMUNICCOM.getTag())) {
            oCliente.getEnderecoComercial().setCidade(txtMUNICCOM.getText().toString());
        } else {
            oCliente.getEnderecoComercial().setCidade(null);
        }

        // The state and prédio próprio checks read the tag of their labels, not of their spinners.
        if (!"IGNORARNAEDICAO".equals(lblESTCOM.getTag())) {
            // A selected item longer than two characters is stored as an empty UF. For example,
            // "SP" is kept and any longer item text becomes "".
            oCliente.getEnderecoComercial().setUf(spinnerESTCOM.getSelectedItem().toString().length() > 2 ? ""
                    : spinnerESTCOM.getSelectedItem().toString());
        } else {
            oCliente.getEnderecoComercial().setUf(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtCEPCOM.getTag())) {
            oCliente.getEnderecoComercial().setCep(txtCEPCOM.getText().toString());
        } else {
            oCliente.getEnderecoComercial().setCep(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtTELCOM.getTag())) {
            oCliente.setTelefoneComercial(txtTELCOM.getText().toString());
        } else {
            oCliente.setTelefoneComercial(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtPRACAIBGE.getTag())) {
            // Needs pracaAtendimeto to be non-null here. It is cloned so later changes in this tab
            // do not reach the client's object.
            oCliente.setPraca(pracaAtendimeto.clone());
        } else {
            // The ignored case clears the city code on the client's praça, and also on App's
            // client when one is set.
            oCliente.getPraca().setCodigoCidade(null);
            if (App.getCliente() != null) {
                App.getCliente().getPraca().setCodigoCidade(null);
            }
        }

        // The IBGE praça's city code then replaces whatever the branch above left on the client's
        // praça.
        if (oPracaIBGECliente != null && oCliente.getPraca() != null) {
            oCliente.getPraca().setCodigoCidade(oPracaIBGECliente.getCodigoCidade());
        }

        if (!"IGNORARNAEDICAO".equals(lblPREDIOPROPRIO.getTag())) {
            // Positions follow the adapter order from carregarSpinners: 0 is "nenhum" (null), 1 is
            // "Sim" (true), and any other position is "Não" (false).
            if (spinnerPREDIOPROPRIO.getSelectedItemPosition() == 0) {
                oCliente.setPredioProprio(null);
            } else {
                if (spinnerPREDIOPROPRIO.getSelectedItemPosition() == 1) {
                    oCliente.setPredioProprio(true);
                } else {
                    oCliente.setPredioProprio(false);
                }
            }
        } else {
            oCliente.setPredioProprio(null);
        }

        App.setCliente(oCliente);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves both positions. onResume puts them back only when a service praça with a non-zero
        // code is set.
        spinnerPREDIOPROPRIOvalor = spinnerPREDIOPROPRIO.getSelectedItemPosition();
        spinnerESTCOMvalor = spinnerESTCOM.getSelectedItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Positions are restored only when a service praça with a non-zero code is set. A saved
        // value still at -1 means no position was recorded, and it is not applied.
        if (pracaAtendimeto != null && pracaAtendimeto.getCodigo() != 0) {
            if (spinnerPREDIOPROPRIOvalor >= 0) {
                spinnerPREDIOPROPRIO.setSelection(spinnerPREDIOPROPRIOvalor);
            }
            if (spinnerESTCOMvalor >= 0) {
                spinnerESTCOM.setSelection(spinnerESTCOMvalor);
            }
        }
    }

    /**
     * Empty or null text gives null, so an empty checkout field is stored as no value. Any other
     * text goes to Integer.parseInt, which throws for "12a" or for values outside the int range.
     */
    public final Integer getInt(String value) {
        if (Primitives.IsNullOrEmpty(value)) {
            return null;
        }

        return Integer.parseInt(value);
    }

    /**
     * Opens one of two pickers. Request code 1 is the IBGE city table and request code 2 is the
     * service-praça list, matched in onActivityResult. The current code is passed along when known
     * so the picker can mark it.
     */
    @Override
    public void onClick(View v) {
        Intent oIntent = new Intent();

        int i = v.getId();
        if (i == R.id.txtPRACAIBGE) {
            oIntent = new Intent(getActivity(), ActClienteCarteiraCadastroTabelaIBGE.class);

            if (oPracaIBGECliente != null) {
                oIntent.putExtra("CodPracaSelecionada", oPracaIBGECliente.getCodigo());
            }

            startActivityForResult(oIntent, 1);

        } else if (i == R.id.txtCodPraca) {
            oIntent = new Intent(getActivity(), ActClienteCarteiraListagemPraca.class);

            if (pracaAtendimeto != null) {
                oIntent.putExtra("CodPracaAtendimentoCadastro", pracaAtendimeto.getCodigo());
            }

            startActivityForResult(oIntent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Praca oPraca;
        // Missing extras, or no "PracaSelecionada" entry, pass the result on to super, and the
        // current IBGE praça stays.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getExtras() == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (data.getExtras().getSerializable("PracaSelecionada") == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            oPraca = (Praca) data.getExtras().getSerializable("PracaSelecionada");
            if (oPraca != null) {
                ((ActClientesCarteiraCadastro) getActivity()).setPraca(oPraca);
                txtPRACAIBGE.setText(oPraca.getDescricao());
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            oPraca = (Praca) data.getExtras().getSerializable("PracaAtendimentoSelecionada");
            // The service praça is replaced by whatever the extra holds, even null, while the
            // field text changes only for a non-null praça.
            this.pracaAtendimeto = oPraca;
            if (oPraca != null) {
                txtCodPraca.setText(oPraca.getDescricao());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Fills the fields from App's client on the first call only. It also records the state
     * position and the CEP backup, and resolves both praças for display.
     */
    public final void carregarDadosCliente() {
        if (clienteCarregado) {
            return;
        }

        clienteCarregado = true;

        Cliente oCliente = App.getCliente();
        oPracaIBGECliente = ((ActClientesCarteiraCadastro) getActivity()).getPracaCliente();
        this.txtFAXCLI.setText(oCliente.getFax());
        if (oCliente.getEmail() != null) {
            this.txtEMAIL.setText(oCliente.getEmail().trim());
        }
        this.txtSITE.setText(oCliente.getSite());
        this.txtEMAILNFE.setText(oCliente.getEmailNFE());
        if (oCliente.getObservacaoEntrega() != null) {
            // Every 'Þ' in the stored delivery note is shown as a space.
            this.txtOBSENTREGA.setText(oCliente.getObservacaoEntrega().replace('Þ', ' '));
        }
        this.txtTELCOM.setText(oCliente.getTelefoneComercial());
        this.txtENDERCOM.setText(oCliente.getEnderecoComercial().getLogradouro());
        this.txtNUMEROCOM.setText(oCliente.getEnderecoComercial().getNumero());
        this.txtCOMPLEMENTOCOM.setText(oCliente.getEnderecoComercial().getComplemento());
        this.txtBAIRROCOM.setText(oCliente.getEnderecoComercial().getBairro());
        this.txtMUNICCOM.setText(oCliente.getEnderecoComercial().getCidade());
        // The state spinner, like the other fields in this block, is set from
        // getEnderecoComercial().
        if (oCliente.getEnderecoComercial() != null) {
            if (oCliente.getEnderecoComercial().getUf() != null) {
                // getIndexOfUF turns the stored code into a position in the activity's UF adapter,
                // the adapter assigned in onViewCreated.
                this.spinnerESTCOM.setSelection(((ActClientesCarteiraCadastro) getActivity()).getIndexOfUF(oCliente.getEnderecoComercial().getUf()));
            }
        }
        spinnerESTCOMvalor = spinnerESTCOM.getSelectedItemPosition();
        this.txtCEPCOM.setText(oCliente.getEnderecoComercial().getCep());
        // The stored CEP becomes the backup, so leaving the CEP field without a change does not
        // look it up again.
        mCepDigitadoBackup = oCliente.getEnderecoComercial().getCep();
        if (oPracaIBGECliente != null && oCliente.getPraca() != null) {
            oCliente.getPraca().setCodigoCidade(oPracaIBGECliente.getCodigoCidade());
        }

        // The service praça is shown and cloned only if its field is not ignored and the client
        // has a praça. Otherwise the client is marked with setEdicaoPermitePracaNull(true).
        if (!"IGNORARNAEDICAO".equals(txtCodPraca.getTag()) && this.txtCodPraca != null && oCliente.getPraca() != null) {
            this.txtCodPraca.setText(oCliente.getPraca().getDescricao());
            this.pracaAtendimeto = oCliente.getPraca().clone();
        } else {
            oCliente.setEdicaoPermitePracaNull(true);
        }

        // Finds the item matching the client's answer. The "[Nenhum]" item is chosen when the
        // answer is null; other items are compared by their code, and items with a null code are
        // skipped. If nothing matches, the selection does not change.
        for (int x = 0; x < this.spinnerPREDIOPROPRIO.getCount(); x++) {
            if ("[Nenhum]".equalsIgnoreCase(((PredioProprio) this.spinnerPREDIOPROPRIO.getItemAtPosition(x)).getDescricao())
                    && oCliente.isPredioProprio() == null) {
                this.spinnerPREDIOPROPRIO.setSelection(x);
                break;
            } else {
                if (((PredioProprio) this.spinnerPREDIOPROPRIO.getItemAtPosition(x)).getCodigo() != null) {
                    if (((PredioProprio) this.spinnerPREDIOPROPRIO.getItemAtPosition(x)).getCodigo() == oCliente.isPredioProprio()) {
                        this.spinnerPREDIOPROPRIO.setSelection(x);
                        break;
                    }
                }
            }
        }

        // Looks up the IBGE praças for the client's city code. The first match is shown and
        // becomes oPracaIBGECliente; no match leaves both unchanged.
        if (oCliente.getPraca() != null && oCliente.getPraca().getCodigoCidade() != null) {
            Pracas oPracas = new Pracas();
            List<Praca> lst = oPracas.ListarPracasIBGE(null, oCliente.getPraca().getCodigoCidade(), false);
            oPracas.Dispose();
            if (!lst.isEmpty()) {
                if (this.txtPRACAIBGE != null) {
                    this.txtPRACAIBGE.setText(lst.get(0).getDescricao());
                }
                oPracaIBGECliente = lst.get(0);
            }
        }
    }

    /**
     * Of the lists built here, only the prédio próprio choices are given to a spinner. onStart
     * uses that spinner's adapter to tell whether this method has already run.
     */
    public final void carregarSpinners() {
        List<Cobranca> lo = new Cobrancas().ListarCobrancas();
        Cobranca oNenhum = new Cobranca();
        oNenhum.setDescricao(getString(R.string.label_nenhum));
        oNenhum.setCodigo("0");
        lo.add(0, oNenhum);

        List<PlanoPagamento> lop = new PlanosPagamento().ListarPlanosPagamento();
        PlanoPagamento planoPagamentoNenhum = new PlanoPagamento();
        planoPagamentoNenhum.setCodigo(0);
        planoPagamentoNenhum.setDescricao(getString(R.string.label_nenhum));
        lop.add(0, planoPagamentoNenhum);

        PredioProprio vPredioNenhum = new PredioProprio(null, getString(R.string.label_nenhum));
        PredioProprio vPredioSim = new PredioProprio(true, "Sim");
        PredioProprio vPredioNao = new PredioProprio(false, "Não");

        // The order Nenhum, Sim, Não must stay as it is: AtualizarCliente maps positions 0, 1 and
        // 2 to null, true and false.
        PredioProprio[] vPredio = {vPredioNenhum, vPredioSim, vPredioNao};

        ArrayAdapter<PredioProprio> oAdapterPredio = new ArrayAdapter<PredioProprio>(getActivity(),
                android.R.layout.simple_spinner_item, vPredio);
        oAdapterPredio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerPREDIOPROPRIO.setAdapter(oAdapterPredio);
        this.spinnerPREDIOPROPRIO.setPrompt("Possui Prédio Próprio?");
        this.spinnerPREDIOPROPRIO.setTag(R.string.SpinnerFlagId, "1");
    }

    /**
     * Picks the service praça shown at first. The "[Nenhum]" placeholder is replaced by the first
     * praça found for COD_PRACA_PADRAO (0 means none is set). For a new client,
     * CarregarPracaDefault's result, when not null, replaces both and is also set on the client.
     * BLOQUEIA_PRACA_PADRAO locks the field.
     */
    public final void definirPracaAtendimento() {
        int isCodPracaPadrao = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "COD_PRACA_PADRAO", 0);
        boolean isBloqueiaPracaPadrao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_PRACA_PADRAO", false);

        Praca oPracaNenhum = new Praca();
        oPracaNenhum.setDescricao(getString(R.string.label_nenhum));

        Praca oPracaNenhumCodPracaPadrao = new Praca();
        oPracaNenhumCodPracaPadrao.setDescricao("[Nenhum]");

        if (isBloqueiaPracaPadrao) {
            this.txtCodPraca.setEnabled(false);
            this.txtCodPraca.setFocusable(false);
        }

        Pracas pracaCtrl = new Pracas();

        // For example, COD_PRACA_PADRAO 5 with a null default praça for a new client shows praça
        // 5. A code that finds no praça leaves "[Nenhum]".
        if (isCodPracaPadrao != 0) {
            List<Praca> pracas = pracaCtrl.listarPracas(false, isCodPracaPadrao, null, false, false);
            if (pracas != null) {
                if (!pracas.isEmpty()) {
                    oPracaNenhumCodPracaPadrao = pracas.get(0);
                }
            }
        }

        // 0 = cadastro de novo cliente
        if (((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao() == 0) {
            Praca oPraca = pracaCtrl.CarregarPracaDefault();
            Cliente oCliente = App.getCliente();
            oCliente.setPraca(oPraca);
            if (oCliente.getPraca() != null) {
                oPracaNenhumCodPracaPadrao = oCliente.getPraca().clone();
            }
        }

        // The field shows the chosen praça's description, and the same object becomes
        // pracaAtendimeto.
        this.txtCodPraca.setText(oPracaNenhumCodPracaPadrao.getDescricao());
        this.pracaAtendimeto = oPracaNenhumCodPracaPadrao;

        pracaCtrl.Dispose();
    }

    /**
     * The lookup starts only when the CEP field loses focus, the backup is not null, the mask
     * check passes and the text differs from the backup, ignoring case. For example, backup
     * "01001-000" with the same text does nothing.
     */
    public final void criarEventosValidacaoMascara() {

        txtCEPCOM.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mCepDigitadoBackup != null && !hasFocus) {
                    if (oActClienteUtilities.validarMascara(txtCEPCOM)) {
                        if (!mCepDigitadoBackup.equalsIgnoreCase(txtCEPCOM.getText().toString())) {
                            new LocalizadorDeEnderecoService(getContext(), new LocalizarDeEnderecoInterface() {
                                @Override
                                public void onSucesso(EnderecoLocalizado enderecoLocalizado) {
                                    verificarPreenchimento(enderecoLocalizado);
                                }

                                @Override
                                public void onErro(Exception exception) {
                                    // A failed lookup shows the message as a toast and also as the
                                    // field's error, and no field is changed.
                                    Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                                    txtCEPCOM.setError(exception.getMessage());
                                }
                            }).localizarViaCep(txtCEPCOM.getText().toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * If the street, complement, neighborhood or city already has text, the user is asked before
     * anything is overwritten. Otherwise the found address is applied at once.
     */
    public final void verificarPreenchimento(final EnderecoLocalizado enderecoLocalizado) {

        if (UtilFuncoes.algumCampoPreenchido(true, txtBAIRROCOM, txtCOMPLEMENTOCOM, txtENDERCOM, txtMUNICCOM)) {

            UtilAlertas.gerarAlertaUtilizar(enderecoLocalizado, getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preencherCamposComEnderecoLocalizado(enderecoLocalizado);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On refusal, the CEP reverts to the backup so the next focus loss does not
                    // look it up again. The exception is an edit whose backup is empty: the typed
                    // text is then kept.
                    if (mCepDigitadoBackup.equals("") && App.getCliente().isEditando) {
                        txtCEPCOM.setText(txtCEPCOM.getText());
                    } else {
                        txtCEPCOM.setText(mCepDigitadoBackup);
                    }
                }
            });
        } else {
            preencherCamposComEnderecoLocalizado(enderecoLocalizado);
        }
    }

    public final void preencherCamposComEnderecoLocalizado(EnderecoLocalizado localizado) {
        // The backup is taken from the current CEP before filling, so this CEP counts as applied.
        // The number field is left as it is.
        mCepDigitadoBackup = txtCEPCOM.getText().toString();
        txtENDERCOM.setText(localizado.getLogradouro());
        txtCOMPLEMENTOCOM.setText(localizado.getComplemento());
        txtBAIRROCOM.setText(localizado.getBairro());
        txtMUNICCOM.setText(localizado.getLocalidade());

        int length = spinnerESTCOM.getAdapter().getCount();
        // The state is chosen by matching the found UF against each spinner item's text, ignoring
        // case. With no match the selection stays.
        for (int i = 0; i < length; i++) {
            if (spinnerESTCOM.getAdapter().getItem(i).toString().equalsIgnoreCase(localizado.getUf())) {
                spinnerESTCOM.setSelection(i);
                break;
            }
        }
        Pracas pracas = new Pracas();
        // The IBGE code is converted with UtilFuncoes.toInt. The first praça found for it becomes
        // the activity's praça and is shown; with none found, the IBGE praça is left unchanged.
        List<Praca> pracasEncontradas = pracas.ListarPracasIBGE(null, UtilFuncoes.toInt(localizado.getIbge()), false);
        pracas.Dispose();

        if (pracasEncontradas.size() > 0) {
            Praca praca = new Praca();
            praca.setCodigoCidade(UtilFuncoes.toInt(localizado.getIbge()));
            praca.setDescricao(localizado.getLocalidade());
            praca = pracasEncontradas.get(0);
            ((ActClientesCarteiraCadastro) getActivity()).setPraca(praca);
            txtPRACAIBGE.setText(praca.getDescricao());
        }
    }

    /**
     * Fills the fields from Receita Federal data. The backup is set before the CEP text so that
     * this CEP is not looked up again on the next focus loss.
     */
    public void atualizarDadosReceita(DadosClienteReceitaFederal dadosclientereceita) {
        mCepDigitadoBackup = dadosclientereceita.getCep();
        txtCEPCOM.setText(dadosclientereceita.getCep());
        txtENDERCOM.setText(dadosclientereceita.getEndereco());
        txtNUMEROCOM.setText(dadosclientereceita.getNumero());
        txtBAIRROCOM.setText(dadosclientereceita.getBairro());
        txtMUNICCOM.setText(dadosclientereceita.getMunicipio());
        txtTELCOM.setText(dadosclientereceita.getTelefone());
        txtEMAIL.setText(dadosclientereceita.getEmail());
        txtCOMPLEMENTOCOM.setText(dadosclientereceita.getComplemento());

        try {
            // The CEP is looked up only when the activity has no IBGE praça yet. Either way the
            // activity is told the CEP came from the Receita. An exception is logged and the
            // filled fields remain.
            if (((ActClientesCarteiraCadastro) getActivity()).getPracaCliente() == null){
                buscarLocalizacaoCEPReceita();
            }
            ((ActClientesCarteiraCadastro) getActivity()).setCepviareceita(true);
        }
        catch (Exception ex) {
            Log.e("AtualizarDadosReceita", ex.getMessage());
        }
    }

    /**
     * Looks up the CEP now in the field and applies the result like
     * preencherCamposComEnderecoLocalizado. It differs in two ways: an empty complement keeps the
     * field's text, and the activity's cobrança location button is enabled afterwards.
     */
    public final void buscarLocalizacaoCEPReceita() {
        new LocalizadorDeEnderecoService(getContext(), new LocalizarDeEnderecoInterface() {
            @Override
            public void onSucesso(EnderecoLocalizado enderecoLocalizado) {
                mCepDigitadoBackup = txtCEPCOM.getText().toString();
                txtENDERCOM.setText(enderecoLocalizado.getLogradouro());
                // Calls equals on getComplemento(), so the lookup result must give a non-null
                // complement here.
                if (!enderecoLocalizado.getComplemento().equals(""))
                    txtCOMPLEMENTOCOM.setText(enderecoLocalizado.getComplemento());
                txtBAIRROCOM.setText(enderecoLocalizado.getBairro());
                txtMUNICCOM.setText(enderecoLocalizado.getLocalidade());


                int length = spinnerESTCOM.getAdapter().getCount();
                for (int i = 0; i < length; i++) {
                    if(spinnerESTCOM.getAdapter().getItem(i).toString().equalsIgnoreCase(enderecoLocalizado.getUf())){
                        spinnerESTCOM.setSelection(i);
                        break;
                    }
                }
                Pracas pracas = new Pracas();
                List<Praca> pracasEncontradas = pracas.ListarPracasIBGE(null, UtilFuncoes.toInt(enderecoLocalizado.getIbge()), false);
                pracas.Dispose();

                if(pracasEncontradas.size()>0){
                    Praca praca = new Praca();
                    praca.setCodigoCidade(UtilFuncoes.toInt(enderecoLocalizado.getIbge()));
                    praca.setDescricao(enderecoLocalizado.getLocalidade());
                    praca = pracasEncontradas.get(0);
                    ((ActClientesCarteiraCadastro)getActivity()).setPraca(praca);
                    txtPRACAIBGE.setText(praca.getDescricao());
                }
                ((ActClientesCarteiraCadastro)getActivity()).habilitarButtonLocalizacaoEnderecoCobranca();
            }

            @Override
            public void onErro(Exception exception) {
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                txtCEPCOM.setError(exception.getMessage());
            }
        }).localizarViaCep(txtCEPCOM.getText().toString());
    }

    @Override
    public String getTabName() {
        // The title this tab is shown under in the host activity.
        return "Endereço comercial";
    }
}
