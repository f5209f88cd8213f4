/*
 * Validates and saves a client registration, and the contacts and commercial references kept
 * inside it, driving the user through Android dialogs. Each tab registers its input views and
 * their titles with adicionarValidarElemento. Those two parallel arrays are the shared state that
 * ValidarCamposObrigatorios, ValidarHideFields and handleControlsPermissions search, matching the
 * field names of the form permissions against the ends of the views' resource names. For a client,
 * salvarCliente checks required fields, document photos and the CPF/CNPJ, may ask about updating
 * GPS, asks for confirmation, and then Salvar persists the client on a background thread. Contacts
 * and references are only written into the client held by App, and reach storage when that client
 * is saved.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Data.Utilities.Validacoes;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.ImagemComDescricao;
import selratia.android.Entity.PermissaoFormulario;
import selratia.android.Entity.TipoDocumentosCadastroCliente;
import selratia.android.R;
import selratia.android.fragments.FragTabDadosCadastrais;
import util.MaskEditUtil;

public class UtilitiesManipulacaoCliente
{
    /**
     * Hosting screen, used to build every dialog, to read the "tipoOperacao" and "posicao" intent
     * extras, to resolve view resource names, to post work to the UI thread, and to finish the
     * screen when a flow closes.
     */
    private Activity oCurrentActivity;

    /**
     * Registered input views, index-aligned with oViewTitleList. Both start empty, so before any
     * tab registers, every lookup returns null or -1 and no field is validated or hidden.
     */
    private View[] oViewRefList = new View[0];

    /**
     * Title view for the input at the same index in oViewRefList. An entry may be null, and every
     * use checks for that.
     */
    private View[] oViewTitleList = new View[0];

    /**
     * Adds a tab's fields to the ones validated and hides fields as soon as they are added, so
     * pViewList and pViewTitleList must hold each field's input and its title at the same index (a
     * missing title stays null). A field added again (a tab shown again) replaces the earlier view
     * with the same id.
     */
    public void adicionarValidarElemento(View[] pViewList, View[]
            pViewTitleList, String pFormName)
    {
        // Rebuilds both arrays: old entries whose id matches no incoming view are kept first, then
        // the incoming views are appended. With old [A, B] and new [B2, C], where B2 has B's id,
        // the result is [A, B2, C], and titles are rebuilt in the same order so the indices stay
        // aligned. Every view in both lists must be non-null, because getId is called on each one.
        List<View> views = new ArrayList<>(), titulos = new ArrayList<>();
        for (int i = 0; i < this.oViewRefList.length; i++)
        {
            boolean substituido = false;
            for (View view : pViewList)
                substituido |= view.getId() == this.oViewRefList[i].getId();
            if (!substituido)
            {
                views.add(this.oViewRefList[i]);
                titulos.add(this.oViewTitleList[i]);
            }
        }
        for (int i = 0; i < pViewList.length; i++)
        {
            views.add(pViewList[i]);
            titulos.add(i < pViewTitleList.length ? pViewTitleList[i] : null);
        }
        this.oViewRefList = views.toArray(new View[0]);
        this.oViewTitleList = titulos.toArray(new View[0]);

        // Hiding runs over the whole merged list, so fields registered earlier by other tabs are
        // rechecked against this form's permissions too. Fields are only hidden here, apart from
        // the contact CNPJ case inside ValidarHideFields.
        ValidarHideFields(Configuracoes.ListarPermissoesFormulario(pFormName));
    }

    /**
     * No field is validated until a tab adds its fields with adicionarValidarElemento.
     */
    public UtilitiesManipulacaoCliente(Activity oCurrentActivity)
    {
        this.oCurrentActivity = oCurrentActivity;
    }

    /**
     * Rotina específica do botão Salvar, é responsável por validar o formulário e salvar o cliente
     *
     * @throws Exception
     */
    public void salvarCliente(final FragTabDadosCadastrais fragmentDadosCadastrais, final List<Cliente.ContatoCliente> contatosApagados,
                              int tipoOperacao, final boolean atualizacaoCadastro, boolean isFotoFachadaCadastrada) throws Exception
    {
        // The client being edited is the one held by App, and the dialog listeners and Salvar
        // later work on that same object.
        final Cliente cliente = App.getCliente();

        // A client whose import return is 2 or 3 gets only an information dialog. Nothing is
        // validated and nothing is saved.
        if (cliente.getRetornoImportacao() == 2 || cliente.getRetornoImportacao() == 3)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle("Atenção");
            dialog.setMessage(
                    "Esse cliente já foi salvo e transmitido anteriormente. Não é possivel salvá-lo novamente.");
            dialog.setNeutralButton("OK", null);
            dialog.create().show();
            return;
        }

        // ValidarCamposObrigatorios throws as soon as any required field is empty. The photo and
        // CPF/CNPJ checks below therefore run only when all visible required fields are filled.
        List<PermissaoFormulario> oListaPermissoes = Configuracoes.ListarPermissoesFormulario("CLIENTE");

        this.ValidarCamposObrigatorios(oListaPermissoes,
                PermissaoFormulario.FormularioValidado.Cliente);

        // Document photos required for the current mode must be in the gallery; the caller tells
        // whether the facade photo is there.
        String fotosFaltando = "";
        // A type is present when any gallery image's description equals its field name, ignoring
        // case. For example, a type with field name "FOTO_FACHADA" also counts as present when
        // isFotoFachadaCadastrada is true, even with no matching gallery image.
        for (TipoDocumentosCadastroCliente tipoDocumento : fragmentDadosCadastrais.obterTiposDocumentos())
        {
            boolean cadastrada = tipoDocumento.getFieldname().equalsIgnoreCase("FOTO_FACHADA") && isFotoFachadaCadastrada;
            for (ImagemComDescricao imagem : fragmentDadosCadastrais.obterDocumentosCadastrados())
                cadastrada |= imagem.getDescricao().equalsIgnoreCase(tipoDocumento.getFieldname());
            // A tipoOperacao of 0 uses the insert requirement and any other value uses the edit
            // requirement. Each missing type adds a line "- description", so the single exception
            // names every missing photo at once.
            if ((tipoOperacao == 0 ? tipoDocumento.getRequiredins() : tipoDocumento.getRequirededit()) && !cadastrada)
                fotosFaltando = fotosFaltando.concat(String.format("\n- %s", tipoDocumento.getDescription()));
        }
        if (!fotosFaltando.equals(""))
        { throw new Exception(String.format("Favor adicionar as fotos:\n%s", fotosFaltando)); }

        // The document is checked only after fields and photos pass, so a form that fails several
        // checks reports just the first failing stage.
        if (!Validacoes.isCpfCnpj(cliente.getCnpj()))
        { throw new Exception("CNPJ/CPF inválido"); }

        // The client's document is replaced by its Validacoes-formatted form, using the true flag,
        // before any dialog is shown.
        cliente.setCnpj(Validacoes.formatCpfCnpj(cliente.getCnpj(), true));

        // GPS tracking counts as enabled only when the setting is exactly "S". The default is "N".
        boolean vGPSEnable = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "GPS_TRACKING_ENABLED", "N").equals("S");

        // Se a Configuração GPS_TRACKING_ENABLED for verdadeira, vefique a
        // configuracao de CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE

        // Verifique se é uma edição de dados
        boolean isEdicao = (tipoOperacao == 1);

        // The GPS question is asked only when tipoOperacao is 1 and both settings are "S". Other
        // values, including ones other than 0 and 1 that used the edit photo rules above, go
        // straight to the save confirmation.
        if (isEdicao && vGPSEnable)
        {

            if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE", "N").equals("S"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setCancelable(false);
                builder.setMessage("Deseja atualizar as informações de GPS do cliente?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton("Não Atualizar", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Both buttons store the user's choice on the current App
                                // geolocation and attach it to the client. When no location is
                                // known, the client's geolocation is left as it was and the save
                                // confirmation still follows.
                                if (App.getGeoLocalizacaoAtual() != null)
                                {
                                    App.getGeoLocalizacaoAtual()
                                            .setUpdateLocationConfirmed(false);
                                    cliente.setGeolocalizacao(App
                                            .getGeoLocalizacaoAtual());
                                }

                                ConfirmarSalvarCliete(fragmentDadosCadastrais, contatosApagados, atualizacaoCadastro);

                            }
                        })
                        .setPositiveButton("Atualizar", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if (App.getGeoLocalizacaoAtual() != null)
                                {
                                    App.getGeoLocalizacaoAtual()
                                            .setUpdateLocationConfirmed(true);
                                    cliente.setGeolocalizacao(App
                                            .getGeoLocalizacaoAtual());

                                }

                                ConfirmarSalvarCliete(fragmentDadosCadastrais, contatosApagados, atualizacaoCadastro);

                            }
                        }).setTitle("Confirmação");

                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            { ConfirmarSalvarCliete(fragmentDadosCadastrais, contatosApagados, atualizacaoCadastro); }

        }
        else
        { ConfirmarSalvarCliete(fragmentDadosCadastrais, contatosApagados, atualizacaoCadastro); }

    }

    /**
     * Last confirmation before persisting. The dialog cannot be dismissed without a button. "Não"
     * closes it and leaves the client unsaved, while "Sim" starts Salvar.
     */
    private void ConfirmarSalvarCliete(final FragTabDadosCadastrais fragmentDadosCadastrais, final List<Cliente.ContatoCliente> contatosApagados,
                                       final boolean atualizacaoCadastro)

    {
        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage("Deseja salvar esse cliente?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Salvar(fragmentDadosCadastrais, contatosApagados, atualizacaoCadastro);
                    }
                }).setTitle("Atenção");

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rotina específica do botão Salvar, é responsável por validar o formulário e salvar o contato e atualizar o cliente
     *
     * @throws Throwable
     */
    public void salvarContato(final Cliente.ContatoCliente oContato) throws Throwable
    {

        // True means insert mode: the "tipoOperacao" extra is 0 or absent.
        boolean pModoOperacao =
                (this.oCurrentActivity.getIntent().getIntExtra("tipoOperacao", 0) == 0);


        // Only an import return of 2 blocks a contact, whereas a client is also blocked on 3.
        if (oContato.getRetornoImportacao() == 2)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle("Atenção");
            dialog.setMessage(
                    "Esse contato já foi salvo e transmitido anteriormente. Não é possivel salvá-lo novamente.");
            dialog.setNeutralButton("OK", null);
            dialog.create().show();
            return;
        }


        // Se o tipo do contato for S e o parametro REQUER_CADASTRO_CONTATO_CLIENTE estiver
        // habilitado torne o campo CPF do sócio obrigatório e visível
        List<PermissaoFormulario> oListaPermissoes = Configuracoes.ListarPermissoesFormulario("CONTATO");

        // The permission entry is changed in the list before validation, so
        // ValidarCamposObrigatorios treats the partner's CPF field as required in both modes and
        // not hidden. Only the first "CONTATOCNPJ" entry is changed, because of the break.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "REQUER_CADASTRO_CONTATO_CLIENTE", false) && oContato.getTipo().equals("S"))
        {
            for (PermissaoFormulario oPermissaoUsuario : oListaPermissoes)
            {
                if (oPermissaoUsuario.getFieldName().equals("CONTATOCNPJ"))
                {
                    oPermissaoUsuario.setRequiredEdit(true);
                    oPermissaoUsuario.setRequiredIns(true);
                    oPermissaoUsuario.setHideField(false);
                    break;
                }
            }
        }

        this.ValidarCamposObrigatorios(oListaPermissoes,
                PermissaoFormulario.FormularioValidado.Contato);


        // Only the first "CONTATOCNPJ" entry is examined. When it is required for the current
        // mode, a non-empty value must be a CPF, so a valid 14-digit CNPJ still fails with "CPF
        // inválido". An empty value skips the CPF check but is still passed to formatCpfCnpj.
        for (int i = 0; i < oListaPermissoes.size(); i++)
        {
            if ((oListaPermissoes.get(i).getFieldName().equals("CONTATOCNPJ")))
            {
                if ((oListaPermissoes.get(i).isRequiredIns() && pModoOperacao) ||
                        (oListaPermissoes.get(i).isRequiredEdit() && !pModoOperacao))
                {
                    if (!Primitives.IsNullOrEmpty(oContato.getCnpj()))
                    {
                        if (!isCpf(oContato.getCnpj()))
                        { throw new Exception("CPF inválido"); }
                    }

                    oContato.setCnpj(Validacoes.formatCpfCnpj(oContato.getCnpj(), true));
                }

                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage(String.format("Deseja salvar o contato"))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Cliente cliente = App.getCliente();

                        // A "posicao" of -1, which is the default when the extra is absent,
                        // appends a new contact. Any other value replaces the contact at that
                        // index and must be within the list's range. Nothing is persisted here:
                        // the contact is stored when the client is later saved through Salvar.
                        Integer pos = oCurrentActivity.getIntent().getIntExtra("posicao", -1);
                        if (pos != -1)
                        {
                            cliente.getContatos().set(pos, oContato);
                        }
                        else
                        {
                            cliente.getContatos().add(oContato);
                        }

                        AlertDialog.Builder dialogSalvo = new AlertDialog.Builder(oCurrentActivity);
                        dialogSalvo.setIcon(android.R.drawable.ic_dialog_info);
                        dialogSalvo.setTitle("Contato Salvo");
                        dialogSalvo.setCancelable(false);
                        dialogSalvo.setMessage(String.format("Contato salvo com sucesso!"));
                        dialogSalvo.setNeutralButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Confirming the success message closes the contact screen and
                                // returns to the caller.
                                oCurrentActivity.finish();
                            }
                        });
                        dialogSalvo.create().show();
                    }
                })
                .setTitle("Atenção");

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Works like salvarContato, but with no CPF rule. An import return of 2 refuses the save, the
     * "REFCOMERCIAL" permissions are checked, and confirmation stores the reference in the App
     * client.
     */
    public void salvarReferenciaComercial(final Cliente.ReferenciaCliente oRefComercial) throws Throwable
    {
        if (oRefComercial.getRetornoImportacao() == 2)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle("Atenção");
            dialog.setMessage(
                    "Essa referência comercial já foi salva e transmitida anteriormente. Não é possivel salvá-la novamente.");
            dialog.setNeutralButton("OK", null);
            dialog.create().show();
            return;
        }

        List<PermissaoFormulario> oListaPermissoes = Configuracoes.ListarPermissoesFormulario("REFCOMERCIAL");

        this.ValidarCamposObrigatorios(oListaPermissoes,
                PermissaoFormulario.FormularioValidado.RefComercial);

        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage(String.format("Deseja salvar a referência comercial"))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Cliente cliente = App.getCliente();
                        // Same position rule as for contacts: -1 appends, and any other index
                        // replaces the existing reference.
                        Integer pos = oCurrentActivity.getIntent().getIntExtra("posicao", -1);
                        if (pos != -1)
                        {
                            cliente.getReferenciasComerciais().set(pos, oRefComercial);
                        }
                        else
                        {
                            cliente.getReferenciasComerciais().add(oRefComercial);
                        }

                        AlertDialog.Builder dialogSalvo = new AlertDialog.Builder(oCurrentActivity);
                        dialogSalvo.setIcon(android.R.drawable.ic_dialog_info);
                        dialogSalvo.setTitle("Referência Comercial Salva");
                        dialogSalvo.setCancelable(false);
                        dialogSalvo.setMessage(
                                String.format("Referência Comercial salva com sucesso!"));
                        dialogSalvo.setNeutralButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                oCurrentActivity.finish();
                            }
                        });
                        dialogSalvo.create().show();
                    }
                })
                .setTitle("Confirmação");

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void ValidarCamposObrigatorios(List<PermissaoFormulario> pListPermissoes,
                                          PermissaoFormulario.FormularioValidado vFormValidado)
            throws Exception
    {
        // Insert mode is read from the intent here rather than passed in, so a caller's
        // tipoOperacao argument does not change which required flag applies.
        boolean pModoOperacao =
                (this.oCurrentActivity.getIntent().getIntExtra("tipoOperacao", 0) == 0);

        String msgErro = "";

        for (PermissaoFormulario permissaoFormulario : pListPermissoes)
        {
            // A field is checked only when it is visible and required for the current mode. In
            // insert mode the first clause is always true and isRequiredIns decides. In edit mode
            // the second clause is always true and isRequiredEdit decides. A field required only
            // on insert is therefore skipped while editing.
            if ((permissaoFormulario.isRequiredEdit() || pModoOperacao) &&
                    (permissaoFormulario.isRequiredIns() || !pModoOperacao) &&
                    !permissaoFormulario.isHideField())
            {
                // When no registered view's resource name ends with the field name, v is null, so
                // no instanceof branch matches and the field is skipped without error.
                View v = this.FindControl(permissaoFormulario.getFieldName(), oViewRefList);

                if (v instanceof EditText)
                {
                    EditText campo = (EditText) v;

                    // An empty text box adds the permission's alias to the message and also marks
                    // the box with an inline error.
                    if (Primitives.IsNullOrEmpty(campo.getText().toString()))
                    {
                        msgErro = msgErro
                                .concat(String.format("\n- %s",
                                        permissaoFormulario.getFieldAlias()));
                        campo.setError("Campo Obrigatório");
                    }
                }
                else if (v instanceof Spinner)
                {
                    // Position 0 counts as "nothing chosen", unless the spinner carries a
                    // SpinnerFlagId tag.
                    if ((((Spinner) v).getSelectedItemPosition() == 0) &&
                            ((Spinner) v).getTag(R.string.SpinnerFlagId) == null)
                    {
                        msgErro = msgErro
                                .concat(String.format("\n- %s",
                                        permissaoFormulario.getFieldAlias()));
                    }
                }
                else if (v instanceof DatePicker)
                {
                    if (v.getTag(R.string.DatePickerFlagId) != null)
                    {
                    }
                }
            }
        }

        // Validação de Sócio
        if (vFormValidado == PermissaoFormulario.FormularioValidado.Cliente &&
                ValidarSocioNaoCadastradoParametro(App.getCliente().getContatos()))
        {
            // The partner requirement applies only to the client form. It is added to the same
            // message, so the user sees it together with any missing fields.
            msgErro = msgErro.concat(String.format("\n- %s",
                    "É necessário o cadastro de ao menos um sócio"));
        }

        // All problems found so far are reported together in one exception, one "- alias" line
        // each.
        if (!msgErro.equals(""))
        {
            throw new Exception(String.format("Favor preencher os campos:\n%s", msgErro));
        }

        // The client document view is looked up among the registered views, so a form without that
        // view skips the person-type check.
        TextView txtCNPJ = (TextView) this.FindControl("CGCENT", oViewRefList);

        if (txtCNPJ != null)
        {
            // The setting defaults to "S", so unless it is set otherwise, a new client whose
            // document is a CPF is refused. Editing an existing CPF client is allowed.
            Boolean vDesabilitaCadastroPF = Configuracoes
                    .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                            "DESABILITA_CADASTRO_PESSOA_FISICA", "S").equals("S");
            if (vDesabilitaCadastroPF && pModoOperacao &&
                    isCpf(txtCNPJ.getText().toString()))
            {
                throw new Exception(String.format(
                        "O sistema não esta habilitado para permitir o cadastro de cliente Pessoa Fisica"));
            }

        }

        return;
    }

    // Defini que campos devem estar escondidos ou não
    public void ValidarHideFields(List<PermissaoFormulario> pListPermissoes)
    {
        // When this setting is on, the contact CNPJ field is forced visible, along with its title,
        // and its hide flag is ignored.
        Boolean vRequerContatoCliente = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "REQUER_CADASTRO_CONTATO_CLIENTE", false);

        for (PermissaoFormulario permissaoFormulario : pListPermissoes)
        {
            int vIndex = this.FindControlIndex(permissaoFormulario.getFieldName());

            if (permissaoFormulario.getFieldName().equals("CONTATOCNPJ") && vRequerContatoCliente)
            {
                if (vIndex != -1)
                {
                    this.oViewRefList[vIndex].setVisibility(View.VISIBLE);
                    if (this.oViewTitleList[vIndex] != null)
                        this.oViewTitleList[vIndex].setVisibility(View.VISIBLE);
                }

                continue;
            }

            // Hidden fields are set to GONE, so they take no layout space. Nothing in this loop
            // makes other fields visible again.
            if (vIndex != -1 && permissaoFormulario.isHideField())
            {
                this.oViewRefList[vIndex].setVisibility(View.GONE);
                if (this.oViewTitleList[vIndex] != null)
                    this.oViewTitleList[vIndex].setVisibility(View.GONE);
            }
        }
    }

    /**
     * A CPF is the 11-digit form of a valid CPF/CNPJ.
     */
    private static boolean isCpf(String documento)
    {
        // For example, a valid 14-digit CNPJ gives false, and so does an 11-digit string that
        // fails validation.
        return Validacoes.isCpfCnpj(documento) && Validacoes.formatCpfCnpj(documento, false).length() == 11;
    }

    /**
     * Returns true only when partner registration is required and no contact has type "S". An
     * empty list gives true, and with the setting off the result is always false. For example,
     * contacts with types [C, S] give false.
     */
    public boolean ValidarSocioNaoCadastradoParametro(List<Cliente.ContatoCliente> contatos)
    {
        boolean retorno;

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "REQUER_CADASTRO_CONTATO_CLIENTE", false))
        {
            retorno = true;

            if (contatos.size() > 0)
            {
                for (int i = 0; i < contatos.size(); i++)
                {
                    Cliente.ContatoCliente contato = contatos.get(i);
                    if (contato.getTipo().equals("S"))
                    {
                        retorno = false;
                        break;
                    }
                }
            }
        }
        else
        {
            retorno = false;
        }

        return retorno;
    }

    private View FindControl(String fieldName, View[] pViewList)
    {
        for (View view : pViewList)
        {
            // The resource name has the form "package:id/name" and is matched by suffix. A short
            // field name can therefore match a longer id that ends with it, and the first view in
            // array order wins. Every searched view needs an id that resolves to a resource,
            // otherwise getResourceName throws.
            String fName = this.oCurrentActivity.getResources()
                    .getResourceName(view.getId());
            if (fName.endsWith(fieldName))
            {
                return view;
            }
        }

        return null;
    }

    private int FindControlIndex(String fieldName)
    {
        for (int i = 0; i < oViewRefList.length; i++)
        {
            // Same suffix match as FindControl, but it returns the position so that the title at
            // the same index in oViewTitleList can be shown or hidden with its input.
            String fName = this.oCurrentActivity.getResources()
                    .getResourceName(oViewRefList[i].getId());
            if (fName.endsWith(fieldName))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * The save runs off the UI thread behind a progress dialog. The dialog is dismissed on the UI
     * thread on both success and failure. Deleted contacts go with the client, so the deletion
     * is sent too.
     */
    protected void Salvar(final FragTabDadosCadastrais fragmentDadosCadastrais, final List<Cliente.ContatoCliente> contatosApagados,
                          final boolean atualizacaoCadastro)
    {
        // The progress dialog is shown before the thread starts. Both the success branch and the
        // failure branch dismiss it on the UI thread.
        App.ProgressDialogShow(this.oCurrentActivity, "Salvando cliente. Aguarde...");

        new Thread()
        {
            public void run()
            {
                try
                {
                    final Cliente cliente = App.getCliente();
                    Clientes oClienteBLL = new Clientes();
                    // Deleted contacts are added only for the duration of the save. The finally
                    // block removes them again even when SalvarCliente throws, so the in-memory
                    // client never keeps them.
                    cliente.getContatos().addAll(contatosApagados);
                    try
                    {
                        oClienteBLL.SalvarCliente(cliente);
                    }
                    finally
                    {
                        cliente.getContatos().removeAll(contatosApagados);
                    }
                    oClienteBLL.Dispose();
                    // Photos are written only after the client data is saved without an exception.
                    fragmentDadosCadastrais.salvarFotoClienteComDadosValidados();

                    if (App.getGeoLocalizacaoAtual() != null)
                    {
                        // Clears the user's GPS choice so the next save starts without one.
                        App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);
                    }

                    // Dialogs may only be touched on the activity's UI thread, so the result is
                    // posted there from the worker thread.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            App.ProgressDialogDismiss(oCurrentActivity);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
                            dialog.setIcon(android.R.drawable.ic_dialog_info);
                            dialog.setTitle("Cliente Salvo");
                            dialog.setCancelable(false);
                            dialog.setMessage(String.format("Cliente salvo com sucesso!",
                                    cliente.getCodigoFV()));
                            dialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Closing after a successful save takes the same path as a
                                    // confirmed cancel.
                                    fecharCadastro(atualizacaoCadastro);
                                }
                            });
                            dialog.create().show();
                        }
                    });

                }
                catch (final Exception ex)
                {
                    // Any exception from the save steps ends up here. The dialog shows its message
                    // after a fixed line saying the client was not saved.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            App.ProgressDialogDismiss(oCurrentActivity);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
                            dialog.setTitle("Atenção");
                            dialog.setMessage(String.format(
                                    "Ocorreram erros ao salvar o cliente. O cliente não foi salvo.\r\n%s", ex
                                            .getMessage()));
                            dialog.setNeutralButton("OK", null);
                            dialog.create().show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Lets the anonymous Thread reach the activity's UI-thread queue.
     */
    private void runOnUiThread(Runnable runnable)
    {
        oCurrentActivity.runOnUiThread(runnable);
    }

    /**
     * On confirmation, fecharCadastro decides whether the caller keeps the client or it is
     * discarded. "Não" leaves the screen open.
     */
    public void cancelarCliente(final boolean atualizacaoCadastro, FragTabDadosCadastrais fragmentDadosCadastrais)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage("Deseja cancelar o cadastro do cliente?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        fecharCadastro(atualizacaoCadastro);
                    }
                }).setTitle("Atenção");

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A registration update answers -10, so the caller goes on with the client it holds; a new
     * registration discards the in-progress client.
     */
    private void fecharCadastro(boolean atualizacaoCadastro)
    {
        if (atualizacaoCadastro)
            oCurrentActivity.setResult(-10);
        else
            App.setCliente(null);
        oCurrentActivity.finish();
    }

    /**
     * True when the field holds a whole CEP, the 8 digits of the mask #####-###.
     */
    public boolean validarMascara(EditText campo)
    {
        // Any other digit count, including an empty field, gives false.
        return MaskEditUtil.unmask(campo.getText().toString()).matches("\\d{8}");
    }

    /**
     * Closing leaves App's client contact list untouched, because only salvarContato writes to it.
     */
    public void cancelarContato()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage("Deseja cancelar o cadastro do contato?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        oCurrentActivity.finish();
                    }
                }).setTitle("Atenção");

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Like cancelarContato: on confirmation the screen closes without changing the client's
     * references.
     */
    public void cancelarRefComercial()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage("Deseja cancelar o cadastro da referência comercial?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        oCurrentActivity.finish();
                    }
                }).setTitle("Atenção");

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Enables or locks each listed control for the current mode, by the permissions of the form.
     * The computed enabled state is stored as the string "true" or "false" under the ViewFlagId
     * tag.
     */
    public void handleControlsPermissions(String pFormName, boolean isInsertMode, View[] pViewList)
    {
        // Views that match no permission are left exactly as they were. Only controls named by a
        // permission of pFormName are changed.
        for (PermissaoFormulario oPer : Configuracoes.ListarPermissoesFormulario(pFormName))
        {
            View v = this.FindControl(oPer.getFieldName(), pViewList);

            if (v != null)
            {
                Boolean isControlReadOnly = (isInsertMode && oPer.isReadOnlyIns()) ||
                        (!isInsertMode && oPer.isReadOnlyEdit());

                Boolean isControlMandatory = (isInsertMode && oPer.isRequiredIns()) ||
                        (!isInsertMode && oPer.isRequiredEdit());

                // Campo obrigatório somente leitura fica editável se estiver vazio ou em inclusão
                if (isControlReadOnly && isControlMandatory)
                {
                    // For a DatePicker every check passes, because String.valueOf of an int is
                    // never empty. A spinner counts as filled only past position 0.
                    boolean hasValue = ((v instanceof EditText &&
                            !Primitives.IsNullOrEmpty(((EditText) v).getText().toString())) ||
                            (v instanceof Spinner &&
                                    ((Spinner) v).getSelectedItemPosition() > 0) ||
                            (v instanceof DatePicker &&
                                    !Primitives.IsNullOrEmpty(
                                            String.valueOf(((DatePicker) v).getDayOfMonth())) &&
                                    !Primitives.IsNullOrEmpty(
                                            String.valueOf(((DatePicker) v).getMonth())) &&
                                    !Primitives.IsNullOrEmpty(
                                            String.valueOf(((DatePicker) v).getYear()))));

                    // A required read-only field is editable in insert mode, read-only in edit
                    // mode when it already holds a value, and editable in edit mode when empty.
                    // For example, editing a client with an empty required read-only field unlocks
                    // it so that it can be completed.
                    isControlReadOnly = (hasValue && !isInsertMode);
                }

                v.setTag(R.string.ViewFlagId, String.valueOf(!isControlReadOnly));

                v.setEnabled(!isControlReadOnly);

                // The control is also made non-focusable, so a locked field cannot receive focus.
                v.setFocusable(!isControlReadOnly);

            }
        }
    }
}
