/*
 * Drives the registration-data tab of the client form: it binds the identity, tax, payment and
 * activity-branch fields, preloads defaults or the current client from App.getCliente(), and
 * copies the edited values back into that client in AtualizarCliente. Client photos are kept in a
 * gallery manager. They are loaded from local storage first, then from a remote bucket, and are
 * added through camera or gallery intents, then saved locally or deleted both locally and
 * remotely. Each photo lives in a folder named after the digits-only CNPJ, with a subfolder per
 * document type except the facade photo. For tipoOperacao 0, leaving the CNPJ field checks for a
 * duplicate locally, then on the sales server, then asks a company-registry API to prefill the
 * names.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.google.gson.Gson;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Cobrancas;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.PlanosPagamento;
import selratia.android.BLL.TipoDocumentosCadastroClienteBll;
import selratia.android.BLL.Transportadoras;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.DadosClienteReceitaFederal;
import selratia.android.Entity.EstabelecimentoResponse;
import selratia.android.Entity.ImagemComDescricao;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Praca;
import selratia.android.Entity.RamoAtividade;
import selratia.android.Entity.TipoDocumentosCadastroCliente;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.activities.ActClienteCarteiraListagemRamoAtividade;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.interfaces.DadosClienteGraphqlMaxima;
import selratia.android.interfaces.VerificacaoDeClienteRetrofit;
import selratia.android.model.FotoFachada;
import selratia.android.retrofit.MaximaRetrofit;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.GerenciadorGaleriaImagens;
import selratia.android.utilities.UtilitiesManipulacaoCliente;
import selratia.android.utilities.UtilsFoto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import util.CustomMagicalCamera;
import util.UtilAmazon;

public class FragTabDadosCadastrais extends FragAba implements View.OnClickListener {

    public Clientes clientesBLL;
    public TextView lblPRACAIBGE;
    public TextView lblCODATV1;
    public TextView lblCODPLPAG;
    public TextView lblCODCOB;
    public TextView lblCLIENTE;
    public TextView lblFANTASIA;
    public TextView lblCGCENT;
    public TextView lblRG;
    public TextView lblORGAORG;
    public TextView lblIEENT;
    public TextView lblIMENT;
    public TextView lblCRITICAENVIO;
    public EditText txtCodATV1;
    public EditText txtCRITICAENVIO;
    public EditText txtORGAORG;
    public EditText txtRG;
    public EditText txtCGCENT;
    public EditText txtFANTASIA;
    public EditText txtCLIENTE;
    public Spinner spinnerCODPLPAG;
    public Spinner spinnerCODCOB;
    /**
     * Read from the hosting activity in onStart. 0 lists every payment option and enables the CNPJ
     * lookup, and 1 loads App.getCliente() into the form and locks the name and CNPJ fields.
     */
    public int tipoOperacao;
    public CheckBox ckbIEENT;
    public CheckBox ckbIMENT;
    public TextView lblCLICONTRIBUINTE;
    public RadioButton rbIsContribuinte;
    public RadioButton rbNotContribuinte;
    public RadioGroup rbgrupoCLICONTRIBUINTE;
    /**
     * The document type chosen in the type dialog. onActivityResult uses its field name as the
     * description of the captured photo, or "DOC. SEM TIPO" when it is null.
     */
    public TipoDocumentosCadastroCliente documentoSelecionado;
    public TextView lblSIMPLESNACIONAL;
    public RadioGroup rbgrupoSIMPLESNACIONAL;
    public RadioButton rbIsSimplesNacional;
    public RadioButton rbNotSimplesNacional;
    public EditText txtIEENT;
    public TipoDocumentosCadastroClienteBll tipoDocumentosCadastroClienteBll;

    /**
     * Returns the document types loaded in onViewCreated; the result is null before that runs.
     */
    public List<TipoDocumentosCadastroCliente> obterTiposDocumentos() {
        return listaTipoDocumentosCadastroCliente;
    }

    /**
     * Exposes the photos currently held by the gallery manager, in gallery order.
     */
    public List<ImagemComDescricao> obterDocumentosCadastrados() {
        return gerenciadorGaleriaImagens.obterElementosDaListaDeImagens();
    }

    public List<TipoDocumentosCadastroCliente> listaTipoDocumentosCadastroCliente;
    /**
     * Holds the in-memory photos; every add or remove is followed by copying its save-needed flag
     * into fotoFachada.
     */
    public GerenciadorGaleriaImagens gerenciadorGaleriaImagens;
    public MaterialDialog materialDialogExcluirFoto;
    public EditText txtIMENT;
    /**
     * Set once CarregarDadosCliente has filled the fields, so a later onStart does not overwrite
     * the user's edits.
     */
    public boolean clienteCarregado = false;
    /**
     * Both flags are read from user permissions in onViewCreated and hide the matching radio group
     * and its label when granted.
     */
    public boolean vPermissaoOcultarClienteContribuinte = false;
    public boolean vPermissaoOcultarSimplesNacional = false;

    /**
     * Joins the two parts with the platform separator, e.g. ("12345678000199", "RG") gives
     * "12345678000199/RG" on Android.
     */
    public static String obterSubpastaFotosCliente(String objetoPrincipal, String descricaoTipoDocumentoFoto) {
        return objetoPrincipal + File.separator + descricaoTipoDocumentoFoto;
    }

    /**
     * Static and shared across instances; when set, AtualizarCliente copies its main code onto the
     * client being saved.
     */
    public static Cliente clienteAtual;

    /**
     * Per-user default billing code, read once when the fragment is constructed; "NENHUM" means no
     * default is preselected.
     */
    public String codCob = Configuracoes.obterParametro("TIPO_COBRANCA_PADRAO_CADASTRO_CLIENTE", String.valueOf(App.getUsuario().getId()), "NENHUM", true);
    /**
     * Per-user default payment plan code; 0 means no default, so carregaSpinnerOperacaoZero skips
     * the search.
     */
    public int plPag = Configuracoes.obterParametro("PLANO_DE_PAGAMENTO_PADRAO_CADASTRO_CLIENTE", String.valueOf(App.getUsuario().getId()), 0, true);

    /**
     * Variável que auxilia no comportamento de recarregar os parâmetros ou não
     * */
    public boolean vAlteraValoresCadastro = true;

    /**
     * Recreated each time the photo dialog opens; onActivityResult only processes photos while it
     * is non-null.
     */
    public CustomMagicalCamera magicalCamera;
    /**
     * Carries the save-needed and existed-at-load flags taken from the gallery manager after each
     * change.
     */
    public FotoFachada fotoFachada = new FotoFachada();

    /**
     * Indica se o seletor de fotos foi aberto, para que as fotos não sejam recarregadas no onResume.
     */
    public boolean abriuSeletorDeFotos = false;

    public UtilitiesManipulacaoCliente oActClienteUtilities;

    public AppCompatImageButton mImageButtonSelecionarFoto;
    public AppCompatImageButton mImageButtonExcluirFoto;
    public MaterialDialog mMaterialDialogAdicionarDocumento;
    public MaterialDialog mMaterialDialogSelecionarTipoDocumento;

    /**
     * Parallel arrays filled in onStart: the view at index i in oViewRefList is titled by the view
     * at the same index in oViewTitlesList.
     */
    public View[] oViewRefList;
    public View[] oViewTitlesList;
    public RamoAtividade oRamoAtividade = new RamoAtividade();

    public LinearLayout FACHADACLIENTE;
    /**
     * Request code for the activity-branch picker; onActivityResult only reads the picked branch
     * when this code comes back.
     */
    private static final int RESULTADO_SELECIONA_RAMO_ATIVIDADE = 1234;
    /**
     * Base URL prefixed to every remote photo path built by getFotosDoClienteAmazon and
     * obterFotoFachadaDaS3Amazon.
     */
    private static final String AMAZON_S3_PEDIDO_DE_VENDA_URL = "https://fotos-clientes.example/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dados_cadastrais, container, false);
    }

    /**
     * Looks up every view, applies permission-based hiding and tax defaults, and creates the
     * gallery manager. Photos are not loaded here; onResume does that.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Permissions are read before any view is touched because the hiding blocks below depend
        // on them.
        vPermissaoOcultarClienteContribuinte = App.getUsuario().CheckIfAccessIsGranted(201, 6);

        vPermissaoOcultarSimplesNacional = App.getUsuario().CheckIfAccessIsGranted(201, 7);

        super.onViewCreated(view, savedInstanceState);
        this.clientesBLL = new Clientes();

        this.lblPRACAIBGE = (TextView) view.findViewById(R.id.text_view_praca_ibge);

        this.lblCODATV1 = (TextView) view.findViewById(R.id.text_view_ceodatv1);

        this.lblCODPLPAG = (TextView) view.findViewById(R.id.text_view_tabela_desconto);

        this.lblCODCOB = (TextView) view.findViewById(R.id.text_view_forma_pagamento);

        this.lblCLIENTE = (TextView) view.findViewById(R.id.text_view_razao_social);

        this.lblFANTASIA = (TextView) view.findViewById(R.id.text_view_nome_fantasia);

        this.lblCGCENT = (TextView) view.findViewById(R.id.text_view_cpf_cnpj);

        this.lblRG = (TextView) view.findViewById(R.id.text_view_rg);

        this.lblORGAORG = (TextView) view.findViewById(R.id.text_view_orgao_rg);

        this.lblIEENT = (TextView) view.findViewById(R.id.text_view_ie);

        this.lblIMENT = (TextView) view.findViewById(R.id.txt_IM);

        this.lblCRITICAENVIO = (TextView) view.findViewById(R.id.text_view_criticaenvio);

        this.txtCLIENTE = (EditText) view.findViewById(R.id.edit_text_razao_social);

        this.txtFANTASIA = (EditText) view.findViewById(R.id.edit_text_fantasia);

        this.txtCGCENT = (EditText) view.findViewById(R.id.edit_text_cnpj);

        this.txtRG = (EditText) view.findViewById(R.id.edit_text_rg);

        this.txtORGAORG = (EditText) view.findViewById(R.id.edit_text_orgao_expedidor);

        this.txtIEENT = (EditText) view.findViewById(R.id.edit_text_I);
        this.ckbIEENT = view.findViewById(R.id.cb_ie);

        this.txtIMENT = (EditText) view.findViewById(R.id.edit_text_im);

        this.ckbIMENT = view.findViewById(R.id.cb_im);

        this.txtCRITICAENVIO = (EditText) view.findViewById(R.id.edit_text_critica_envio);

        this.rbgrupoCLICONTRIBUINTE = (RadioGroup) view.findViewById(R.id.rbgrupo_clicontribuinte);
        this.rbgrupoSIMPLESNACIONAL = (RadioGroup) view.findViewById(R.id.rbgrupo_simples_nacional);

        this.rbIsContribuinte = (RadioButton) view.findViewById(R.id.rb_iscontribuinte);
        this.rbNotContribuinte = (RadioButton) view.findViewById(R.id.rb_notcontribuinte);

        this.rbIsSimplesNacional = (RadioButton) view.findViewById(R.id.rb_issimplesnacional);
        this.rbNotSimplesNacional = (RadioButton) view.findViewById(R.id.rb_notsimplesnacional);

        // Must run after the four radio buttons are found, since it checks them from
        // configuration.
        setDadosTributariosPadrao();

        this.txtCodATV1 = (EditText) view.findViewById(R.id.edit_text_codatv1);

        this.spinnerCODPLPAG = (Spinner) view.findViewById(R.id.spinner_condicao_pagamento);

        this.spinnerCODCOB = (Spinner) view.findViewById(R.id.spinner_forma_pagamento);

        this.lblCLICONTRIBUINTE = (TextView) view.findViewById(R.id.text_view_clicontribuinte);

        this.lblSIMPLESNACIONAL = (TextView) view.findViewById(R.id.text_view_simplesnacional);

        FACHADACLIENTE = getView().findViewById(R.id.layoutfachadacliente);

        mImageButtonExcluirFoto = getView().findViewById(R.id.image_button_excluir_imagem);

        // Each exemption checkbox drives its own text field through the listener built by
        // checkIsento.
        ckbIEENT.setOnCheckedChangeListener(checkIsento(txtIEENT));
        ckbIMENT.setOnCheckedChangeListener(checkIsento(txtIMENT));



        mImageButtonExcluirFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogExcluirFoto();
            }
        });

        // Only the visibility changes; AtualizarCliente still writes whatever the hidden radio
        // buttons hold.
        if (vPermissaoOcultarClienteContribuinte) {

            // Ocultando os componentes referentes ao campo contribuinte devido a configuração de permissões
            lblCLICONTRIBUINTE.setVisibility(View.GONE);
            rbgrupoCLICONTRIBUINTE.setVisibility(View.GONE);
        }

        if (vPermissaoOcultarSimplesNacional) {

            // Ocultando os componentes referentes ao campo simplesnacional devido a configuração de permissões
            lblSIMPLESNACIONAL.setVisibility(View.GONE);
            rbgrupoSIMPLESNACIONAL.setVisibility(View.GONE);
        }

        mImageButtonSelecionarFoto = getView().findViewById(R.id.image_button_selecionar_imagem);

        mImageButtonSelecionarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialogSelecionarFoto();
            }
        });

        // Cleared so a photo taken before a type is chosen falls back to the untyped description.
        documentoSelecionado = null;

        tipoDocumentosCadastroClienteBll = new TipoDocumentosCadastroClienteBll();
        // The order of this list defines both the type-dialog entries and the order of the local
        // and remote photo searches.
        listaTipoDocumentosCadastroCliente = tipoDocumentosCadastroClienteBll.carregaTipoDocumentosCadastroClienteBll();

        // Starts with an empty list; photos are added later by onResume, onActivityResult or the
        // remote download task.
        gerenciadorGaleriaImagens = new GerenciadorGaleriaImagens(
                getContext(),
                new ArrayList<>(),
                (DiscreteScrollView) getView().findViewById(R.id.imagens_scroll_view),
                true,
                150,
                true,
                0.8f,
                true
        );

        // Registers a placeholder image described "Vazio" from a drawable resource.
        gerenciadorGaleriaImagens.definirItemDefault(
                new ImagemComDescricao(BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_n_disponivel), "Vazio"));

    }

    /**
     * Checks one radio button of each pair from the configuration flags, which both default to
     * true when unset. The other button is unchecked explicitly as well.
     */
    public final void setDadosTributariosPadrao() {

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CLIENTESIMPLESNACIONAL_SIM", true)) {
            rbIsSimplesNacional.setChecked(true);
            rbNotSimplesNacional.setChecked(false);
        }
        else {
            rbNotSimplesNacional.setChecked(true);
            rbIsSimplesNacional.setChecked(false);
        }

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CLIENTECONTRIBUINTE_SIM", true)) {
            rbIsContribuinte.setChecked(true);
            rbNotContribuinte.setChecked(false);
        }
        else {
            rbNotContribuinte.setChecked(true);
            rbIsContribuinte.setChecked(false);
        }
    }

    /**
     * Builds a listener bound to one field, so the same logic serves both the state and the
     * municipal registration fields.
     */
    public final CompoundButton.OnCheckedChangeListener checkIsento(final EditText campoAlvo){


        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking writes "ISENTO" and blocks focus. Unchecking clears the field entirely,
                // even if it held text typed before the box was checked.
                if(isChecked){
                    campoAlvo.setText("ISENTO");
                    disableEnableEditText2(campoAlvo, false);
                }else{
                    campoAlvo.setText("");
                    disableEnableEditText2(campoAlvo, true);
                }
            }
        };
    }

    /**
     * Only focus and cursor are toggled; the field stays enabled, so it still looks active while
     * it rejects input.
     */
    public final void disableEnableEditText2(final EditText et_user, final boolean enableFocus) {

        et_user.setFocusableInTouchMode(enableFocus); // user touches widget on phone with touch screen
        et_user.setFocusable(enableFocus); // user navigates with wheel and selects widget
        et_user.setCursorVisible(enableFocus);
    }

    /**
     * Asks for confirmation and then deletes the photo currently shown in the gallery from local
     * storage, the remote bucket and the gallery itself.
     */
    public final void showDialogExcluirFoto() {

        // With no photos there is nothing to delete, so no dialog is shown.
        if (gerenciadorGaleriaImagens.obterElementosDaListaDeImagens().isEmpty()) return;

        // Dismisses any earlier dialog so only one confirmation is visible at a time.
        if (materialDialogExcluirFoto != null) {
            materialDialogExcluirFoto.dismiss();
        }

        materialDialogExcluirFoto = new MaterialDialog.Builder(getActivity())
                .title(R.string.excluir_foto)
                .iconRes(R.drawable.ic_delete_black_24dp)
                .content(R.string.deseja_excluir_foto_cliente)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Logica para definir o texto que nomeia a imagem.
                        String cadastroClienteNomeImg = gerenciadorGaleriaImagens.obterElementoNaPosicaoAtual().getDescricao().toUpperCase();

                        // The facade photo sits directly in the CNPJ folder. Any other type lives
                        // in a subfolder named after its uppercased description, matching
                        // salvarFotoClienteComDadosValidados.
                        String cnpjClienteFormatadoSemCaracteresEspeciais = getCnpjSoNumero(App.getCliente().getCnpj());

                        // E.g. CNPJ "12.345.678/0001-99" and type "rg" give the folder
                        // "12345678000199/RG" and the file "RG.jpg".
                        if (!cadastroClienteNomeImg.equalsIgnoreCase("FOTO_FACHADA")) {

                            String cnpjClienteFormatado = getCnpjSoNumero(App.getCliente().getCnpj());

                            // As fotos que não são da fachada ficam em uma subpasta por tipo de documento.
                            cnpjClienteFormatadoSemCaracteresEspeciais = obterSubpastaFotosCliente(cnpjClienteFormatado, gerenciadorGaleriaImagens.obterElementoNaPosicaoAtual().getDescricao().toUpperCase());
                        }

                        // The name is the uppercased description plus ".jpg", which is the same
                        // name the save routine writes.
                        File fotoLocal = UtilsFoto.getFotoLocal(getContext(), Context.MODE_PRIVATE, cnpjClienteFormatadoSemCaracteresEspeciais, gerenciadorGaleriaImagens.obterElementoNaPosicaoAtual().getDescricao().toUpperCase() + ".jpg");

                        if (fotoLocal.exists()) {
                            if (fotoLocal.delete()) {
                                Log.i(TAG, "Arquivo deletado");
                            }
                        }

                        // Must run before removerItem, because it reads the gallery's current item
                        // to build the remote path.
                        removerFotosDoClienteNaS3Amazon();

                        // Clears the camera's held photo so the deleted image is no longer held by
                        // the camera object.
                        if (magicalCamera != null) {
                            if (magicalCamera.getMyPhoto() != null) {
                                magicalCamera.setMyPhoto(null);
                            }
                        }

                        // Removal is by description, so the photo is found by its type name, not
                        // by its position.
                        gerenciadorGaleriaImagens.removerItem(gerenciadorGaleriaImagens.obterElementoNaPosicaoAtual().getDescricao());

                        // Refreshes the save flag after the removal so the activity knows the
                        // photo set changed.
                        fotoFachada.setNecessarioSalvarCadastro(gerenciadorGaleriaImagens.getNecessarioSalvarFoto());

                    }
                })
                .canceledOnTouchOutside(false)
                .build();

        materialDialogExcluirFoto.show();
    }

    /**
     * Builds the remote object path of the current gallery photo with the same folder rule as the
     * local files, then asks UtilAmazon to delete it.
     */
    public final void removerFotosDoClienteNaS3Amazon() {

        String pastaCliente;
        String fotoCliente;
        String cadastroClienteNomeImg;

        cadastroClienteNomeImg = gerenciadorGaleriaImagens.obterElementoNaPosicaoAtual().getDescricao().toUpperCase() + ".jpg";

        // The facade photo uses the CNPJ folder itself; every other type adds its uppercased
        // description as a subfolder.
        if (gerenciadorGaleriaImagens.obterElementoNaPosicaoAtual().getDescricao().equalsIgnoreCase("FOTO_FACHADA")) {

            pastaCliente = UtilAmazon.createUrlAmazonFotoCliente(getCnpjSoNumero(App.getCliente().getCnpj()));

            fotoCliente = pastaCliente + cadastroClienteNomeImg;

        } else {
            pastaCliente = UtilAmazon.createUrlAmazonFotoCliente(obterSubpastaFotosCliente(getCnpjSoNumero(App.getCliente().getCnpj()), gerenciadorGaleriaImagens.obterElementoNaPosicaoAtual().getDescricao().toUpperCase()));

            fotoCliente = pastaCliente + cadastroClienteNomeImg;

        }

        // The key passed is the folder returned by UtilAmazon followed by the uppercased
        // description and ".jpg".
        UtilAmazon.RemoverFotoFachadaS3Amazon(getContext(), fotoCliente);
    }

    /**
     * Opens the document-type list; picking a type then opens the source dialog, and the chosen
     * source starts the intent.
     */
    public final void showDialogSelecionarFoto() {

        if (mMaterialDialogAdicionarDocumento != null) {
            mMaterialDialogAdicionarDocumento.dismiss();
        }

        if (mMaterialDialogSelecionarTipoDocumento != null) {
            mMaterialDialogSelecionarTipoDocumento.dismiss();
        }

        // A fresh camera per opening, so a photo from an earlier attempt is not handed to
        // onActivityResult again.
        magicalCamera = new CustomMagicalCamera(getActivity(), 1000);

        configuraDialogSelecionarTipoDocumento();

        mMaterialDialogSelecionarTipoDocumento.show();

    }

    /**
     * Builds the type dialog with one label per document type, in list order, so the clicked index
     * maps straight back to listaTipoDocumentosCadastroCliente.
     */
    public final void configuraDialogSelecionarTipoDocumento() {

        List<String> listaImagens = new ArrayList<>();

        // Only the facade type gets a readable label with a space; the others show their field
        // name as stored.
        for (TipoDocumentosCadastroCliente t : listaTipoDocumentosCadastroCliente) {
            if (t.getFieldname().equalsIgnoreCase("FOTO_FACHADA")) {
                listaImagens.add("FOTO FACHADA");
            } else {
                listaImagens.add(t.getFieldname());
            }
        }

        mMaterialDialogSelecionarTipoDocumento = new MaterialDialog.Builder(getActivity())
                .title(R.string.selecionar_imagem)
                .items(listaImagens)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // The index is valid because labels and types were added in the same order
                        // with no filtering.
                        documentoSelecionado = listaTipoDocumentosCadastroCliente.get(which);

                        configuraDialogAdicionarDocumento();
                        mMaterialDialogAdicionarDocumento.show();

                    }
                })
                .negativeText(android.R.string.cancel)
                .build();
    }

    /**
     * Builds the source dialog whose entries come from an array resource; the switch below relies
     * on its order.
     */
    public final void configuraDialogAdicionarDocumento() {

        mMaterialDialogAdicionarDocumento = new MaterialDialog.Builder(getActivity())
                .title(R.string.selecionar_imagem)
                .items(R.array.selecionar_origem_imagem)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        //Se alguma imagem foi selecionada, este atributo tem que ser identificado para utilização no onResume.
                        abriuSeletorDeFotos = true;

                        // Position 0 starts the gallery picker and position 1 starts the camera;
                        // any other position does nothing.
                        switch (which) {
                            case 0: {
                                aoSelecionarImagemDaGaleria();
                                break;
                            }
                            case 1: {
                                aoSelecionarImagemDeCamera();
                                break;
                            }
                        }
                    }
                })
                .negativeText(android.R.string.cancel)
                .build();
    }

    /**
     * Returns true when Build.BRAND, lowercased, equals one of two specific brand names;
     * onActivityResult then rotates the returned bitmap.
     */
    public final boolean rotateifCameraIsSamsungOrSony() {

        /*
         * Tratando a rotação da imagem fornecida pela camera nos padrões Samsung e Sony
         * */
        String fabricante = Build.BRAND;

        if (fabricante.toLowerCase().equals("samsung")) {
            return true;
        } else if (fabricante.toLowerCase().equals("sony")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles two kinds of results: the activity-branch picker, and any camera or gallery result
     * while magicalCamera exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both result checks and the null data check are needed, because a cancelled picker
        // returns no extras.
        if (requestCode == RESULTADO_SELECIONA_RAMO_ATIVIDADE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The extra holds a serialized RamoAtividade. Only its description is shown,
                    // and the object is kept for AtualizarCliente and the next picker launch.
                    oRamoAtividade = (RamoAtividade) data.getExtras().getSerializable("RamoAtividadeAtendimentoSelecionada");
                    if (oRamoAtividade != null)
                        txtCodATV1.setText(oRamoAtividade.getDescricao());
                }

            }
        }

        // Runs for every request code, including the branch picker's, so magicalCamera is
        // responsible for ignoring codes it did not start.
        if (magicalCamera != null) {
            magicalCamera.resultPhoto(requestCode, resultCode, data);
            // On the matched brands, camera shots are rotated 90 degrees and gallery picks 180
            // degrees before being stored.
            if (magicalCamera.getMyPhoto() != null) {

                //Se a rotação da foto retornada pela camera muda para cada Dispositivo (Samsung ou Sony),
                // então esse ajuste da imagem é necessário neste caso.
                if (rotateifCameraIsSamsungOrSony() && (MagicalCamera.TAKE_PHOTO == requestCode)) {
                    Log.i(TAG, "onActivityResult rotateifCameraIsSamsungOrSony");
                    magicalCamera.setMyPhoto(
                            MagicalCamera.rotateImage(magicalCamera.onTakePhotoResult(), 90)
                    );
                } else if (rotateifCameraIsSamsungOrSony() && (MagicalCamera.SELECT_PHOTO == requestCode)) {
                    magicalCamera.setMyPhoto(
                            MagicalCamera.rotateImage(magicalCamera.getMyPhoto(), 180)
                    );
                }

                // The photo is described by the chosen type's field name as written, which the
                // save and delete routines later uppercase for file names.
                if (documentoSelecionado != null &&
                        documentoSelecionado.getFieldname() != null) {
                    gerenciadorGaleriaImagens.adicionaNovoItem(new ImagemComDescricao(magicalCamera.getMyPhoto(), documentoSelecionado.getFieldname()), true);
                    fotoFachada.setNecessarioSalvarCadastro(gerenciadorGaleriaImagens.getNecessarioSalvarFoto());

                } else {

                    // Without a chosen type the photo is still kept, under a fixed generic
                    // description.
                    gerenciadorGaleriaImagens.adicionaNovoItem(new ImagemComDescricao(magicalCamera.getMyPhoto(), "DOC. SEM TIPO"), true);
                    fotoFachada.setNecessarioSalvarCadastro(gerenciadorGaleriaImagens.getNecessarioSalvarFoto());
                }
            }
        }
    }

    /**
     * Strips dots, hyphens and slashes, e.g. "12.345.678/0001-99" becomes "12345678000199". Null
     * or empty input returns "", and other characters are kept.
     */
    public static String getCnpjSoNumero(String cnpjClienteSemFormatacao) {

        if (TextUtils.isEmpty(cnpjClienteSemFormatacao)) {
            return "";
        }

        String cliente = cnpjClienteSemFormatacao;

        String cnpjSoNumero = cliente.replace(".", "");
        cnpjSoNumero = cnpjSoNumero.replace("-", "");
        cnpjSoNumero = cnpjSoNumero.replace("/", "");

        return cnpjSoNumero;
    }

    /**
     * Starts the camera only when magicalCamera reports it can; TAKE_PHOTO is the code
     * onActivityResult checks for the rotation.
     */
    private void aoSelecionarImagemDeCamera() {

        if (magicalCamera.takeFragmentPhoto()) {
            startActivityForResult(magicalCamera.getIntentFragment(), MagicalCamera.TAKE_PHOTO);
        }
    }

    /**
     * Wraps the gallery intent in a chooser and uses SELECT_PHOTO so the result is told apart from
     * camera shots.
     */
    private void aoSelecionarImagemDaGaleria() {

        if (magicalCamera.selectedFragmentPicture()) {
            startActivityForResult(
                    Intent.createChooser(magicalCamera.getIntentFragment(), "Selecione uma imagem"),
                    MagicalCamera.SELECT_PHOTO);
        }
    }

    /**
     * Salva no aparelho as imagens presentes no gerenciador de imagens.
     */
    public void salvarFotoClienteComDadosValidados() {

        //Variável que indica a pasta da imagem armazenada no smartphone.
        String objetoPrincipal = null;

        // Writes every gallery photo into private storage as the uppercased description plus
        // ".jpg", using the same folder rule as the load and delete paths.
        for (ImagemComDescricao imagemComDescricao : gerenciadorGaleriaImagens.obterElementosDaListaDeImagens()) {

            objetoPrincipal = getCnpjSoNumero(App.getCliente().getCnpj());

            /*
             Puxando a foto FOTO_FACHADA para salvar na pasta apropriada, que é diferente das fotos dos documentos do cliente.
            */
            if (!imagemComDescricao.getDescricao().equalsIgnoreCase("FOTO_FACHADA")) {
                objetoPrincipal = obterSubpastaFotosCliente(getCnpjSoNumero(App.getCliente().getCnpj()), imagemComDescricao.getDescricao().toUpperCase());
            }

            try {
                // A failing photo is logged and skipped, so the remaining photos are still saved.
                UtilsFoto.salvarFotoNoAparelho(getContext(), Context.MODE_PRIVATE, imagemComDescricao.getImagem(), objetoPrincipal, imagemComDescricao.getDescricao().toUpperCase() + ".jpg");
            } catch (Exception e) {
                Log.e(TAG, "salvarFotoClienteComDadosValidados", e);
            }
        }
    }

    /**
     * Runs every time the tab becomes visible. It registers fields for validation, applies
     * permissions, fills the spinners once and, for tipoOperacao 1, loads and locks client data.
     */
    @Override
    public void onStart() {

        super.onStart();


        // The branch field opens a picker activity instead of taking typed text; see onClick.
        this.txtCodATV1.setOnClickListener(this);

        // Sixteen field views, paired by index with oViewTitlesList below; entries 13 to 15 use
        // the same view in both arrays.
        oViewRefList = new View[16];
        oViewRefList[0] = this.txtCLIENTE;
        oViewRefList[1] = this.txtFANTASIA;
        oViewRefList[2] = this.txtCGCENT;
        oViewRefList[3] = this.txtRG;
        oViewRefList[4] = this.txtORGAORG;
        oViewRefList[5] = this.txtIEENT;
        oViewRefList[6] = this.txtIMENT;
        oViewRefList[7] = this.txtCRITICAENVIO;
        oViewRefList[8] = this.txtCodATV1;
        oViewRefList[9] = this.spinnerCODPLPAG;
        oViewRefList[10] = this.spinnerCODCOB;
        oViewRefList[11] = this.rbgrupoCLICONTRIBUINTE;
        oViewRefList[12] = this.rbgrupoSIMPLESNACIONAL;
        oViewRefList[13] = this.FACHADACLIENTE;
        oViewRefList[14] = this.ckbIEENT;
        oViewRefList[15] = this.ckbIMENT;

        // Titles must keep the same index order as oViewRefList, since the two arrays are passed
        // together.
        oViewTitlesList = new View[16];
        oViewTitlesList[0] = this.lblCLIENTE;
        oViewTitlesList[1] = this.lblFANTASIA;
        oViewTitlesList[2] = this.lblCGCENT;
        oViewTitlesList[3] = this.lblRG;
        oViewTitlesList[4] = this.lblORGAORG;
        oViewTitlesList[5] = this.lblIEENT;
        oViewTitlesList[6] = this.lblIMENT;
        oViewTitlesList[7] = this.lblCRITICAENVIO;
        oViewTitlesList[8] = this.lblCODATV1;
        oViewTitlesList[9] = this.lblCODPLPAG;
        oViewTitlesList[10] = this.lblCODCOB;
        oViewTitlesList[11] = this.lblCLICONTRIBUINTE;
        oViewTitlesList[12] = this.lblSIMPLESNACIONAL;
        oViewTitlesList[13] = this.FACHADACLIENTE;
        oViewTitlesList[14] = this.ckbIEENT;
        oViewTitlesList[15] = this.ckbIMENT;

        // The fragment must be hosted by ActClientesCarteiraCadastro; the casts here and below
        // fail otherwise.
        oActClienteUtilities = ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities();
        oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitlesList, "CLIENTE");

        // The operation type is read before carregarSpinners, because the spinner contents depend
        // on it.
        this.tipoOperacao = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao();
        oActClienteUtilities.handleControlsPermissions("CLIENTE", (this.tipoOperacao == 0), oViewRefList);

        // Must run before CarregarDadosCliente, which selects spinner items by searching the
        // adapters set here.
        carregarSpinners();

        // For tipoOperacao 1 the client is shown with the name and CNPJ read-only.
        if (this.tipoOperacao == 1) {

            CarregarDadosCliente();
            habilitarEditText(this.txtCLIENTE, false);
            habilitarEditText(this.txtCGCENT, false);

            // A state registration that is already filled is locked along with its exemption
            // checkbox; an empty one stays editable.
            if(!txtIEENT.getText().toString().isEmpty()){

                habilitarEditText(this.txtIEENT, false);
                ckbIEENT.setEnabled(false);
            }

        }

        // Keeps the municipal exemption checkbox hidden whenever its text field is hidden.
        if(txtIMENT.getVisibility() == View.GONE){
            ckbIMENT.setVisibility(View.GONE);
        }
    }

    /**
     * Adds to the gallery every document photo found in private storage for the current CNPJ. It
     * returns true if at least one was found, and false without searching when the CNPJ is empty.
     */
    public final boolean carregarFotosLocais() {

        String objetoPrincipal;
        String nomeImagem;

        if (TextUtils.isEmpty(App.getCliente().getCnpj())) {
            return false;
        }

        boolean achouImagens = false;

        // Each type is tried in list order, at the facade folder or its own subfolder, with the
        // file name "TYPE.jpg".
        for (TipoDocumentosCadastroCliente tipoDocumentosCadastroCliente : listaTipoDocumentosCadastroCliente) {

            objetoPrincipal = getCnpjSoNumero(App.getCliente().getCnpj());
            nomeImagem = tipoDocumentosCadastroCliente.getFieldname().toUpperCase() + ".jpg";

            /**
             * Pegando a pasta correta pois a foto de Fachada se trata de uma exceção às demais fotos
             * a ser buscadas.
             * */
            if (!tipoDocumentosCadastroCliente.getFieldname().equalsIgnoreCase("FOTO_FACHADA")) {
                objetoPrincipal = obterSubpastaFotosCliente(getCnpjSoNumero(App.getCliente().getCnpj()), tipoDocumentosCadastroCliente.getFieldname().toUpperCase());
            }

            File fotoLocal = UtilsFoto.getFotoLocal(getContext(), Context.MODE_PRIVATE, objetoPrincipal, nomeImagem);

            // Missing files are skipped silently, so a client with only some document types still
            // loads those.
            if (fotoLocal.exists()) {

                Bitmap imagemArquivoLocal = BitmapFactory.decodeFile(fotoLocal.getAbsolutePath());

                gerenciadorGaleriaImagens.adicionaNovoItem(new ImagemComDescricao(imagemArquivoLocal, tipoDocumentosCadastroCliente.getFieldname().toUpperCase()), true);

                fotoFachada.setNecessarioSalvarCadastro(gerenciadorGaleriaImagens.getNecessarioSalvarFoto());

                // Records whether any photo existed at load time, so later changes can be compared
                // with the starting state.
                fotoFachada.setExistiaFotoCarregamentoInicial(gerenciadorGaleriaImagens.existiaFotoNoCarregamento());

                achouImagens = true;
            }
        }

        return achouImagens;
    }

    /**
     * Downloads the client's remote photos off the main thread and then adds them to the gallery.
     * It returns immediately when no URL could be built.
     */
    public final void carregarFotosDaS3Amazon() {

        final List<Uri> listaDeFotos = getFotosDoClienteAmazon();

        if (listaDeFotos.isEmpty()) {
            return;
        }

        // The download list is filled only in doInBackground and read only in onPostExecute, so
        // the gallery is updated on the main thread.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            protected List<ImagemComDescricao> imagensLocalizadas = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // Each URL is fetched with its own connection, which is closed in the finally
                // blocks even when decoding throws.
                for (Uri imgUrl : listaDeFotos) {

                    try {

                        URL url = new URL(imgUrl.toString());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        Bitmap myBitmap;
                        try {
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            try {
                                myBitmap = BitmapFactory.decodeStream(input);
                            } finally {
                                input.close();
                            }
                        } finally {
                            connection.disconnect();
                        }

                        // The description is the file name without ".jpg", e.g.
                        // ".../FOTO_FACHADA.jpg" gives "FOTO_FACHADA", which matches the type
                        // names used elsewhere.
                        String nomeArquivoSemExtensao = imgUrl.getLastPathSegment().replace(".jpg", "");

                        imagensLocalizadas.add(new ImagemComDescricao(myBitmap, nomeArquivoSemExtensao));

                    } catch (Exception e) {
                        // A failing photo, such as one that is missing remotely, is logged and
                        // skipped so the others still load.
                        Log.e("ErroCarregarImg", "Erro carregando imagens da amazon\n" + e.toString());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Each downloaded photo is added and the flags are refreshed after every addition.
                for (ImagemComDescricao i : imagensLocalizadas) {
                    gerenciadorGaleriaImagens.adicionaNovoItem(i, true);
                    fotoFachada.setNecessarioSalvarCadastro(gerenciadorGaleriaImagens.getNecessarioSalvarFoto());
                    fotoFachada.setExistiaFotoCarregamentoInicial(gerenciadorGaleriaImagens.existiaFotoNoCarregamento());
                }
            }
        };

        // Runs on the shared thread pool so this download does not wait behind other AsyncTasks on
        // the serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds one candidate URL per document type: the base URL, the folder from UtilAmazon and
     * "TYPE.jpg". Existence is only checked when downloading.
     */
    public final List<Uri> getFotosDoClienteAmazon() {

        final List<Uri> listaDeFotos = new ArrayList<>();
        Uri urlCompleta;
        String descricaoFoto;

        for (TipoDocumentosCadastroCliente tipoDocumentosCadastroCliente : listaTipoDocumentosCadastroCliente) {

            descricaoFoto = tipoDocumentosCadastroCliente.getFieldname();

            // The facade photo uses its own builder with the CNPJ folder and no type subfolder.
            if (descricaoFoto.equalsIgnoreCase("FOTO_FACHADA")) {

                listaDeFotos.add(obterFotoFachadaDaS3Amazon());

            } else {

                String pastaFotos = UtilAmazon.createUrlAmazonFotoCliente(
                        obterSubpastaFotosCliente(getCnpjSoNumero(App.getCliente().getCnpj()), tipoDocumentosCadastroCliente.getFieldname().toUpperCase()));

                // A type whose folder comes back empty gets no URL; the facade entry is added
                // without this check.
                if (!TextUtils.isEmpty(pastaFotos)) {
                    urlCompleta = Uri.parse(
                            AMAZON_S3_PEDIDO_DE_VENDA_URL +
                                    pastaFotos.concat(
                                    tipoDocumentosCadastroCliente.getFieldname().toUpperCase() + ".jpg"));

                    listaDeFotos.add(urlCompleta);
                }
            }
        }

        return listaDeFotos;
    }

    /**
     * Base URL + the CNPJ folder from UtilAmazon + "FOTO_FACHADA.jpg".
     */
    public final Uri obterFotoFachadaDaS3Amazon() {

        final Uri urlCompleta;

        urlCompleta = Uri.parse(AMAZON_S3_PEDIDO_DE_VENDA_URL +
                UtilAmazon.createUrlAmazonFotoCliente(
                        getCnpjSoNumero(App.getCliente().getCnpj())).concat("FOTO_FACHADA" + ".jpg"));

        return urlCompleta;

    }

    /**
     * Title shown for this tab.
     */
    @Override
    public String getTabName() {
        return "Dados cadastrais";
    }

    /**
     * Restores spinner positions saved in onPause and loads photos unless the user has just
     * returned from the camera or gallery.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Positions are restored only when a branch with a non-zero code is held, for example
        // after coming back from the branch picker.
        if (oRamoAtividade != null && oRamoAtividade.codigo != 0) {
            spinnerCODPLPAG.setSelection(spinnerCODPLPAGvalor);
            spinnerCODCOB.setSelection(spinnerCODCOBvalor);
        }

        //Se não abriu um seletor de Fotos, então não é necessário atualizar o gerenciador com as fotos já salvas no smartphone.
        // ou na Amazon.
        if (!abriuSeletorDeFotos) {

            // Tries local photos first and goes to the remote bucket only when none were found on
            // the device.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    /*
                     Se as fotos existem no aparelho, então serão carregadas no gerenciador de imagens.
                     Caso contrário, a tentativa é direcionada para a Amazon.
                    */
                    if (!carregarFotosLocais()) {

                        carregarFotosDaS3Amazon();
                    }
                }
            });
        }

        // Reset on every resume so only the resume right after a photo pick skips the reload.
        abriuSeletorDeFotos = false;
    }

    /**
     * Copies App.getCliente() into the text fields, radio groups, branch field and spinner
     * selections. Once it has run, later calls return at once.
     */
    public final void CarregarDadosCliente() {

        if (this.clienteCarregado) {
            return;
        }

        Cliente cliente = App.getCliente();

        this.txtCLIENTE.setText(cliente.getNome());
        this.txtFANTASIA.setText(cliente.getFantasia());
        this.txtCGCENT.setText(cliente.getCnpj());
        this.txtRG.setText(cliente.getRg());
        this.txtORGAORG.setText(cliente.getOrgaoRG());
        this.txtIEENT.setText(cliente.getInscricaoEstadual());
        this.txtIMENT.setText(cliente.getInscricaoMunicipal());
        this.txtCRITICAENVIO.setText(cliente.getCriticaImportacao());

        carregarDadosTributariosEdicao(cliente);

        // The branch is cloned so edits to oRamoAtividade do not touch the client object until
        // AtualizarCliente.
        if(cliente.getRamoAtividade() != null) {
            txtCodATV1.setText(cliente.getRamoAtividade().getDescricao());
            oRamoAtividade = cliente.getRamoAtividade().clone();
        }


        // Finds the plan by comparing codes with ==; if no item matches, the selection is left as
        // is.
        if(cliente.getPlanoPagamento() != null) {
            for (int i = 0; i < spinnerCODPLPAG.getCount(); i++) {
                if (((PlanoPagamento) spinnerCODPLPAG.getItemAtPosition(i)).getCodigo() ==
                        cliente.getPlanoPagamento().getCodigo()) {
                    spinnerCODPLPAG.setSelection(i);
                    break;
                }
            }
        }
        // Billing codes are compared with equals, so the client's code must be non-null before
        // searching.
        if (cliente.getCobranca() != null && cliente.getCobranca().getCodigo() != null) {
            for (int i = 0; i < spinnerCODCOB.getCount(); i++) {
                if (((Cobranca) spinnerCODCOB.getItemAtPosition(i)).getCodigo().equals(cliente.getCobranca().getCodigo())) {
                    spinnerCODCOB.setSelection(i);
                    break;
                }
            }
        }

        // Marked only after all fields are set, so an exception earlier leaves the form loadable
        // on the next onStart.
        this.clienteCarregado = true;
    }

    /**
     * Sets both radio pairs from the client's stored flags, overriding the configuration defaults
     * set in onViewCreated.
     */
    public final void carregarDadosTributariosEdicao(Cliente cliente) {

        if (cliente.getConfiguracoes().isContribuinte()) {
            rbNotContribuinte.setChecked(false);
            rbIsContribuinte.setChecked(true);
        } else {
            rbIsContribuinte.setChecked(false);
            rbNotContribuinte.setChecked(true);
        }

        if (cliente.getConfiguracoes().isSimplesNacional()) {
            rbIsSimplesNacional.setChecked(true);
            rbNotSimplesNacional.setChecked(false);
        } else {
            rbNotSimplesNacional.setChecked(true);
            rbIsSimplesNacional.setChecked(false);
        }
    }

    /**
     * Writes the form back into App.getCliente(). A view tagged "IGNORARNAEDICAO" makes its field
     * null instead of using the view's value, and the CNPJ is always copied.
     */
    public void AtualizarCliente() {

        Praca pracaSelecionadaNoPeriodoCliente = ((ActClientesCarteiraCadastro) getActivity()).getPracaCliente();

        Cliente cliente = App.getCliente();

        // The tag is compared with "IGNORARNAEDICAO".equals, so a view without a tag counts as
        // editable.
        if (!"IGNORARNAEDICAO".equals(txtCLIENTE.getTag())) {
            cliente.setNome(txtCLIENTE.getText().toString());

        } else {
            cliente.setNome(null);
        }

        // The main code comes from the static clienteAtual only when one is set; otherwise the
        // client keeps its own.
        if(clienteAtual != null)
            cliente.setCodigoPrincipal(clienteAtual.getCodigoPrincipal());

        if (!"IGNORARNAEDICAO".equals(txtFANTASIA.getTag())) {
            cliente.setFantasia(txtFANTASIA.getText().toString());

        } else {
            cliente.setFantasia(null);
        }

        // The CNPJ is written as typed, with formatting, and never nulled by a tag.
        cliente.setCnpj(txtCGCENT.getText().toString());

        if (!"IGNORARNAEDICAO".equals(txtRG.getTag())) {
            cliente.setRg(txtRG.getText().toString());
        } else {
            cliente.setRg(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtORGAORG.getTag())) {
            cliente.setOrgaoRG(txtORGAORG.getText().toString());
        } else {
            cliente.setOrgaoRG(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtIEENT.getTag())) {
            cliente.setInscricaoEstadual(txtIEENT.getText().toString());
        } else {
            cliente.setInscricaoEstadual(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtIMENT.getTag())) {
            cliente.setInscricaoMunicipal(txtIMENT.getText().toString());
        } else {
            cliente.setInscricaoMunicipal(null);
        }

        if (!"IGNORARNAEDICAO".equals(txtCRITICAENVIO.getTag())) {
            cliente.setCriticaImportacao(txtCRITICAENVIO.getText().toString());
        } else {
            cliente.setCriticaImportacao(null);
        }

        // Only the city code is copied, and only when both the activity's praça and the client's
        // praça exist.
        if (pracaSelecionadaNoPeriodoCliente != null && cliente.getPraca() != null) {
            cliente.getPraca().setCodigoCidade(pracaSelecionadaNoPeriodoCliente.getCodigoCidade());
        }

        // The tag is read from the "yes" button alone; a tagged group sends null so the flag is
        // left undetermined.
        if (!"IGNORARNAEDICAO".equals(rbIsContribuinte.getTag())) {
            if (rbIsContribuinte.isChecked()) {
                cliente.getConfiguracoes().setContribuinte(Boolean.TRUE);
            } else {
                cliente.getConfiguracoes().setContribuinte(Boolean.FALSE);
            }
        } else {
            cliente.getConfiguracoes().setContribuinte(null);
        }


        if (!"IGNORARNAEDICAO".equals(rbIsSimplesNacional.getTag())) {
            if (rbIsSimplesNacional.isChecked()) {
                cliente.getConfiguracoes().setSimplesNacional(Boolean.TRUE);
            } else {
                cliente.getConfiguracoes().setSimplesNacional(Boolean.FALSE);
            }
        } else {
            cliente.getConfiguracoes().setSimplesNacional(null);
        }

        // Always marks the settings as changed, whatever was edited.
        cliente.getConfiguracoes().setIsAlterado(true);

        // An ignored branch becomes null and the client is told null is allowed for it.
        if (!"IGNORARNAEDICAO".equals(txtCodATV1.getTag())) {
            cliente.setRamoAtividade(oRamoAtividade.clone());
        } else {
            cliente.setRamoAtividade(null);
            cliente.setPermiteRamoAtividadeNull(true);
        }

        // The ignore tag for plan and billing is read from their labels. Position 0 is skipped: in
        // tipoOperacao 0 that is the "[Nenhum]" placeholder, and in 1 it is the client's current
        // value.
        if (!"IGNORARNAEDICAO".equals(lblCODPLPAG.getTag())) {
            if(this.spinnerCODPLPAG.getSelectedItemPosition() != 0)
                cliente.setPlanoPagamento((PlanoPagamento) this.spinnerCODPLPAG.getSelectedItem());
        } else {
            cliente.setPlanoPagamento(null);
        }

        if (!"IGNORARNAEDICAO".equals(lblCODCOB.getTag())) {
            if(this.spinnerCODCOB.getSelectedItemPosition() != 0)
                cliente.setCobranca((Cobranca) this.spinnerCODCOB.getSelectedItem());
        } else {
            cliente.setCobranca(null);
        }
        App.setCliente(cliente);
    }

    /**
     * Spinner positions saved in onPause or by the default preselection; -1 means none saved yet.
     */
    public int spinnerCODPLPAGvalor = -1;
    public int spinnerCODCOBvalor = -1;

    /**
     * Saves the spinner positions so onResume can restore them after another activity has covered
     * this one.
     */
    @Override
    public void onPause() {
        super.onPause();
        spinnerCODPLPAGvalor = spinnerCODPLPAG.getSelectedItemPosition();
        spinnerCODCOBvalor = spinnerCODCOB.getSelectedItemPosition();
    }

    /**
     * Fills the payment spinners once. The flag is cleared first, so repeated onStart calls keep
     * the adapters and the user's selections.
     */
    public final void carregarSpinners() {

        if (!vAlteraValoresCadastro) return;

        vAlteraValoresCadastro = false;

        carregaTransportadoraSpinners();

        List<Cobranca> listOfCobranca = getCobrancas();
        List<PlanoPagamento> listOfPlanoPagamento = getPlanoPagamentos();

        setDadosSpinnerCobranca(listOfCobranca);
        setDadosSpinnerPlanoPagamento(listOfPlanoPagamento);
        carregaSpinnerOperacaoZero(listOfCobranca, listOfPlanoPagamento);

    }

    /**
     * Queries the carriers that are not redispatch carriers, builds an adapter over them and then
     * disposes the BLL.
     */
    public final void carregaTransportadoraSpinners() {

        Transportadoras transportadoraBLL = null;

        transportadoraBLL = new Transportadoras();
        Transportadora.Search searchTransportadora = new Transportadora().new Search();

        searchTransportadora.setRedespacho(false);
        searchTransportadora.setCodigo(null);

        ArrayAdapter<Transportadora> arrayAdapterTransportadora;

        List<Transportadora> listOfTransportadoraSearch;

        listOfTransportadoraSearch = transportadoraBLL.ObterTransportadoras(searchTransportadora, false);

        arrayAdapterTransportadora = new ArrayAdapter<Transportadora>(getActivity(), android.R.layout.simple_spinner_item, listOfTransportadoraSearch);
        arrayAdapterTransportadora.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        transportadoraBLL.Dispose();
    }

    /**
     * For tipoOperacao 0, returns every billing type with a "[Nenhum]" entry of code "0" at index
     * 0. For 1, it returns only the client's current billing type, or an empty list when it has
     * none.
     */
    public final List<Cobranca> getCobrancas() {

        List<Cobranca> listOfCobranca = new ArrayList<>();

        // The BLL is disposed right after listing, so the list must be fully read here.
        if (this.tipoOperacao == 0) {
            Cobrancas cobrancasBLL = new Cobrancas();
            listOfCobranca.addAll(cobrancasBLL.ListarCobrancas());
            cobrancasBLL.Dispose();

            Cobranca cobranca = new Cobranca();
            cobranca.setDescricao("[Nenhum]");
            cobranca.setCodigo("0");

            listOfCobranca.add(0, cobranca);

        } else {
            // Any other tipoOperacao value gives an empty list.
            if (this.tipoOperacao == 1) {
                if (App.getCliente() != null && App.getCliente().getCobranca() != null) {
                        listOfCobranca.add(App.getCliente().getCobranca());
                }
            }
        }

        return listOfCobranca;
    }

    /**
     * Same layout as getCobrancas: for 0, all plans after a "[Nenhum]" entry with code 0; for 1,
     * only the client's current plan.
     */
    public final List<PlanoPagamento> getPlanoPagamentos() {

        List<PlanoPagamento> listOfPlanoPagamento = new ArrayList<>();

        if (this.tipoOperacao == 0) {

            PlanosPagamento planoPagamentoBLL = new PlanosPagamento();
            listOfPlanoPagamento.addAll(planoPagamentoBLL.ListarPlanosPagamento());
            planoPagamentoBLL.Dispose();

            //Necesário para esta tela
            PlanoPagamento planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(0);
            planoPagamento.setDescricao("[Nenhum]");

            listOfPlanoPagamento.add(0, planoPagamento);

        } else {
            if (this.tipoOperacao == 1) {
                if (App.getCliente() != null && App.getCliente().getPlanoPagamento() != null) {
                        listOfPlanoPagamento.add(App.getCliente().getPlanoPagamento());
                }
            }
        }

        return listOfPlanoPagamento;
    }

    /**
     * Binds the billing list to its spinner. Index positions match the list, which
     * carregaSpinnerOperacaoZero relies on.
     */
    public final void setDadosSpinnerCobranca(List<Cobranca> listOfCobranca) {
        ArrayAdapter<Cobranca> arrayAdapterCobranca = new ArrayAdapter<Cobranca>(getActivity(), android.R.layout.simple_spinner_item, listOfCobranca);
        arrayAdapterCobranca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCODCOB.setAdapter(arrayAdapterCobranca);
    }

    public final void setDadosSpinnerPlanoPagamento(List<PlanoPagamento> listOfPlanoPagamento) {
        ArrayAdapter<PlanoPagamento> arrayAdapterPlanoPagamento = new ArrayAdapter<PlanoPagamento>(getActivity(), android.R.layout.simple_spinner_item, listOfPlanoPagamento);
        arrayAdapterPlanoPagamento.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCODPLPAG.setAdapter(arrayAdapterPlanoPagamento);
    }

    /**
     * Only for tipoOperacao 0: preselects the per-user default plan and billing type and attaches
     * the duplicate check to the CNPJ field.
     */
    public final void carregaSpinnerOperacaoZero(List<Cobranca> listOfCobranca, List<PlanoPagamento> listOfPlanoPagamento) {

        if (tipoOperacao == 0) {
            // E.g. plPag 5 selects the first plan whose code is 5 and records its index in
            // spinnerCODPLPAGvalor; with no match, nothing is selected.
            if (plPag != 0) {
                int valorPad = plPag;
                for (int i = 0; i < listOfPlanoPagamento.size(); i++) {
                    if (listOfPlanoPagamento.get(i).getCodigo() == valorPad) {

                        spinnerCODPLPAG.setSelection(i);
                        spinnerCODPLPAGvalor = i;
                        break;
                    }
                }
            }
            // Billing codes are strings, so the placeholder's code "0" can match only if the
            // configured default is "0".
            if (!codCob.equals("NENHUM")) {

                for (int i = 0; i < listOfCobranca.size(); i++) {
                    if (listOfCobranca.get(i).getCodigo().equals(codCob)) {
                        spinnerCODCOB.setSelection(i);
                        spinnerCODCOBvalor = i;
                        break;
                    }
                }
            }

            // The check runs when the CNPJ field loses focus. A client in the local database
            // triggers the duplicate dialog, otherwise the remote checks start.
            this.txtCGCENT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (tipoOperacao == 0) {
                            Cliente clienteLocalizado = clientesBLL.carregarCliente(txtCGCENT.getText().toString());

                            if (clienteLocalizado != null) {
                                notificaClienteExistente(clienteLocalizado);

                            } else {

                                // Cliente não encontrado localmente: verifica no Winthor ou na Receita Federal
                                verificarClienteNoWinthorOuReceita(txtCGCENT.getText().toString());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Verificando se o cliente pode ser localizado no servidor do winthor.
     * Caso não possa ser localizado, aí tem que ir para a busca dispara o processo de busca
     * na receita federal.
     */
    public final void verificarClienteNoWinthorOuReceita(String cnpjCliente) {


        // Without internet the remote checks are skipped and the form stays as typed.
        if (!App.temConexaoComInternet()) {
            return;
        }

        // Removes dots, slashes and hyphens, e.g. "12.345.678/0001-99" becomes "12345678000199".
        cnpjCliente = cnpjCliente.replaceAll("[.]", "");
        cnpjCliente = cnpjCliente.replaceAll("[/]", "");
        cnpjCliente = cnpjCliente.replaceAll("[-]", "");

        final String cnpjClienteFinal = cnpjCliente;

        // Only 14-digit values go on, so CPFs and partial input never reach the server.
        if (cnpjClienteFinal.length() != 14) {
            return;
        }

        // Inserts the separators in order, each index counting earlier insertions:
        // "12345678000199" becomes "12.345.678/0001-99", the form sent to the server.
        cnpjCliente = new StringBuilder(cnpjCliente).insert(2, ".").insert(6, ".").insert(10, "/").insert(15, "-").toString();

        /**
         * Configurando o httpclient para conexão com o servidor.
         * */
        DeviceConfig configuracao = Configuracoes.ObterConfiguracoesRegistro();

        // Without saved device settings there is no server address, so the check ends here.
        if (configuracao == null) {
            return;
        }

        LicenseConfig licenca = configuracao.getLicenca();

        Retrofit oHttpClientBcService = null;
        VerificacaoDeClienteRetrofit oVerificacaoDeClienteRetrofitInterface;

        // Uses the licence's first server address with its stored port plus one.
        oHttpClientBcService = MaximaRetrofit.Rf.getRetrofitInstance(licenca.getLastServer1Address(), String.valueOf(licenca.getLastServer1Port() + 1));


        oVerificacaoDeClienteRetrofitInterface = oHttpClientBcService.create(VerificacaoDeClienteRetrofit.class);
        Call<Boolean> call = oVerificacaoDeClienteRetrofitInterface.verifiqueClienteCadastradoPorCNPJNoWinthor(cnpjCliente.toString());

        // Retrofit runs the call in the background and on Android delivers the callback on the
        // main thread, so the dialog and view updates inside are allowed.
        call.enqueue(new Callback<Boolean>() {

            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {

                // Only an explicit true body means the client exists; false, null or an error
                // status all fall through to the registry lookup with the unformatted digits.
                if (response.isSuccessful() && response.body() != null && response.body()) {

                    notificaClienteExistenteNoWinthor();

                } else {
                    buscarClienteReceitaFederal(cnpjClienteFinal);
                }

            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
            }

        });


    }

    /**
     * Método que será chamado quando o cliente já existir no Winthor, porém fora da carteira do usuário.
     */
    public final void notificaClienteExistenteNoWinthor() {

        // Non-cancellable dialog whose only button closes the whole registration activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("CNPJ Existente");
        builder.setMessage("Cliente já está cadastrado, mas não faz parte da sua carteira. Favor entrar em contato com seu supervisor para que seja feito o vínculo");
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog, int id) {

                        getActivity().finish();
                    }
                });


        builder.show();
    }

    /**
     * Posts a GraphQL query for the 14-digit CNPJ and fills the name fields from the first
     * establishment returned, then hands the rest to the activity through atualizarDadosReceita.
     */
    public final void buscarClienteReceitaFederal(final String cnpjCliente) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://extrator-cnpj.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        DadosClienteGraphqlMaxima dadosClienteGraphQLMaxima = retrofit.create(DadosClienteGraphqlMaxima.class);

        // The query text is built by configurarConsultaCnpjComGraphql and sent as a JSON body.
        StringBuilder queryString = configurarConsultaCnpjComGraphql(cnpjCliente);
        String token = "YOUR_API_TOKEN";

        Call<ResponseBody> requestBodyCall = dadosClienteGraphQLMaxima.getDadosFromCnpj(token, RequestBody.create(MediaType.parse("application/json"), queryString.toString()));
        requestBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any 2xx status with a body is parsed; 429 gets a retry-later message, and every
                // other status or failure gets a connection message.
                if (response.code() >= 200 && response.code() < 300 && response.body() != null) {

                    try {

                        String resultString = response.body().string();
                        Gson converterGsonParaObjeto = new Gson();
                        EstabelecimentoResponse oResposta = converterGsonParaObjeto.fromJson(resultString, EstabelecimentoResponse.class);

                        // An empty establishment list means the CNPJ was not found, so a toast is
                        // shown instead of filling the form.
                        if (oResposta.getData().getEstabelecimento().size() > 0) {

                            DadosClienteReceitaFederal dadosCliente = preencherObjetoDadosCliente(oResposta.getData().getEstabelecimento().get(0));

                            // Removendo pontos do Cep
                            String cepLimpo = dadosCliente.getCep().replace(".", "");
                            dadosCliente.setCep(cepLimpo);

                            // Spaces are removed from the phone; the postal code has already lost
                            // its dots above.
                            String telefoneFormatado = dadosCliente.getTelefone().replace(" ", "");
                            dadosCliente.setTelefone(telefoneFormatado);

                            /**
                             * Enviando os dados da consulta pelo CNPJ para a tela de cadastro.
                             * */
                            txtCLIENTE.setText(dadosCliente.getCliente());
                            txtFANTASIA.setText(dadosCliente.getFantasia());
                            ((ActClientesCarteiraCadastro) getActivity()).atualizarDadosReceita(dadosCliente);

                        } else {
                            Toast.makeText(getContext(), "CNPJ não encontrado!", Toast.LENGTH_LONG).show();
                        }

                    } catch (IOException e) {
                        Toast.makeText(getContext(), "CNPJ não encontrado!", Toast.LENGTH_LONG).show();
                    }
                } else if (response.code() == 429) {
                    // 429 is the HTTP status for too many requests, hence the message to try again
                    // after a minute.
                    Toast.makeText(getContext(), "Não foi possivel buscar o cnpj informado. Tente novamente dentro de 1 minuto", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Falha na conexão!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(getContext(), "Falha na conexão!", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Montando a consulta que será enviada para a API por meio do Retrofit.
     */
    public final StringBuilder configurarConsultaCnpjComGraphql(String cnpjCliente) {

        // Mantém apenas letras e dígitos para que o valor não altere a estrutura da consulta
        String cnpjSeguro = cnpjCliente == null ? "" : cnpjCliente.replaceAll("[^0-9A-Za-z]", "");

        // Builds a JSON object with one "query" string. The inner quotes around the CNPJ are
        // written as \" so they stay escaped inside that string.
        StringBuilder queryString = new StringBuilder();

        // E.g. "12345678000199" produces {"query":
        // "query{estabelecimento(filtro:{cnpj:\"12345678000199\"},
        // ordenacao:{campo:CNPJ,tipo:ASCENDING}){...}}"} with the requested fields inside.
        queryString.append("{")
                .append("\"query\": \"")
                .append("query")
                .append("{estabelecimento(filtro:{cnpj:" + "\\\"" + cnpjSeguro + "\\\"}, ordenacao:{campo:CNPJ,tipo:ASCENDING})")
                .append("{situacaoCadastral, empresa{razaoSocial}, nomeFantasia, endereco{cep, logradouro, numero, bairro, municipio{descricao}, complemento},dDD1,telefone1, correioEletronico}")
                .append("}")
                .append("\"")
                .append("}");

        return queryString;
    }

    /**
     * Maps one establishment into the form's data object. The phone is built from dDD1 and
     * telefone1, and the complement becomes "" when null.
     */
    private DadosClienteReceitaFederal preencherObjetoDadosCliente(EstabelecimentoResponse.Estabelecimento estabelecimento) {

        DadosClienteReceitaFederal dadosCliente = new DadosClienteReceitaFederal(
                estabelecimento.getSituacaoCadastral(),
                estabelecimento.getEmpresa().getRazaoSocial(),
                estabelecimento.getNomeFantasia(),
                estabelecimento.getEndereco().getCep(),
                estabelecimento.getEndereco().getLogradouro(),
                estabelecimento.getEndereco().getNumero(),
                estabelecimento.getEndereco().getBairro(),
                estabelecimento.getEndereco().getMunicipio().getDescricao(),
                // Substituindo espaços seguidos por um só espaço
                estabelecimento.getEndereco().getComplemento() == null ? "" : estabelecimento.getEndereco().getComplemento().replaceAll("\\s+", " "),
                estabelecimento.getdDD1() + estabelecimento.getTelefone1(), estabelecimento.getCorreioEletronico()
        );

        return dadosCliente;
    }

    /**
     * Handles a CNPJ already in the local client list. The configuration flag decides whether the
     * user may only leave or may also choose to edit that client.
     */
    public final void notificaClienteExistente(final Cliente clienteLocalizado) {

        Boolean opcaoSimNao = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia, "NOTIFICACAOCLI_NAO_ALTERAR", false);

        // When the flag is true, editing is not offered and OK closes the activity.
        if (opcaoSimNao) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("CPF/CNPJ Existente");
            builder.setMessage("O cliente já está cadastrado e faz parte da sua carteira.");
            builder.setCancelable(false);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog, int id) {

                            getActivity().finish();
                        }
                    });


            builder.show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("CPF/CNPJ Existente");
            builder.setMessage("O cliente já está cadastrado e faz parte da sua carteira. " +
                    "Deseja alterar o cadastro?");
            builder.setCancelable(false);
            builder.setNegativeButton("Não",
                    new DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog, int id) {

                            getActivity().finish();
                        }
                    });
            builder.setPositiveButton("Sim",
                    new DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog, int id) {
                            // "Sim" reloads the form for the found client; "Não" closes the
                            // activity like the OK path.
                            carregarClienteExistente(clienteLocalizado.getCodigo());
                        }
                    });

            builder.show();
        }
    }



    /**
     * Loads the client by code into App, opens a new registration activity with tipoOperacao 1 and
     * closes this one.
     */
    public final void carregarClienteExistente(int codigoCliente)
    {
        Toast.makeText(getActivity(), "Carregando cliente...", Toast.LENGTH_LONG).show();

        try {
            // App.setCliente must happen before the new activity starts, because its fragments
            // read the client from App.
            App.setCliente(clientesBLL.CarregarCliente(codigoCliente, true, true, false));

            Intent oActClientesCarteiraCadastro = new Intent(getActivity(), ActClientesCarteiraCadastro.class);
            oActClientesCarteiraCadastro.putExtra("tipoOperacao", 1);
            oActClientesCarteiraCadastro.putExtra("atualizacaoCadastro", true);
            startActivityForResult(oActClientesCarteiraCadastro, 1);

            // Finishing right after starting replaces this screen with the edit screen in the back
            // stack.
            getActivity().finish();

        } catch (BLLGeneralException e) {
            // On a load failure only the stack trace is printed and the current screen stays open.
            e.printStackTrace();
        }

    }

    /**
     * Only the branch field is handled; other views registered with this listener do nothing.
     */
    @Override
    public void onClick(View v) {

        Intent it = null;

        switch (v.getId()) {
            case R.id.edit_text_codatv1:
                it = new Intent(getActivity(), ActClienteCarteiraListagemRamoAtividade.class);
                // Passes the current branch code so the picker knows which one is selected; the
                // result returns through onActivityResult.
                if (this.oRamoAtividade != null)
                    it.putExtra("CodRamoAtividadeCadastro", this.oRamoAtividade.getCodigo());
                startActivityForResult(it, RESULTADO_SELECIONA_RAMO_ATIVIDADE);
                break;
        }


    }
    /**
     * Always leaves the field enabled and removes its key listener, so typing stays off after this
     * call; opcao only controls focus and cursor.
     */
    public final void habilitarEditText(EditText target, boolean opcao) {

        target.setFocusable(opcao);
        target.setEnabled(true);
        target.setCursorVisible(opcao);
        target.setKeyListener(null);

    }

}
