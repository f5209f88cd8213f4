/*
 * Hosts the tabbed form used both to register a new client and to edit an existing one, with the
 * data tabs writing into the shared client held by App. executar reads the intent extras, prepares
 * a UF adapter with a leading "[NENHUM]" entry, resets the deleted-contact list and builds the tab
 * list, adding some tabs only when configuration or user access allows. On save, the tabs copy
 * their fields into App.getCliente(); when editing, a snapshot loaded from storage is compared
 * with the result, so the client carries a change-only record in clienteAlterado before
 * UtilitiesManipulacaoCliente persists it. Back navigation goes to the same helper, and two menu
 * items open the contact and commercial-reference screens.
 */
package selratia.android.activities;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.DadosClienteReceitaFederal;
import selratia.android.Entity.ImagemComDescricao;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Praca;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.fragments.FragInformacoesAdicionais;
import selratia.android.fragments.FragLocalizacaoCliente;
import selratia.android.fragments.FragTabContatos;
import selratia.android.fragments.FragTabDadosCadastrais;
import selratia.android.fragments.FragTabEnderecoCobranca;
import selratia.android.fragments.FragTabEnderecoComercial;
import selratia.android.fragments.FragTabEnderecoEntrega;
import selratia.android.fragments.FragTabObservacoesGerenciais;
import selratia.android.fragments.FragTabPosicaoFinanceira;
import selratia.android.fragments.FragTabReferenciasComerciais;
import selratia.android.fragments.FragTabRoteiroVisita;
import selratia.android.model.EnderecoComercial;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

/**
 * Faz o cadastro dos clientes.
 */
public class ActClientesCarteiraCadastro extends ActTelaComAbas {

    /**
     * One fragment per tab; all are created in executar, but only those added to listaDeAbas are
     * handed to the tabbed base screen, so the optional ones may exist without ever being shown.
     */
    public FragLocalizacaoCliente fragLocalizacaoCliente;
    public FragTabDadosCadastrais fragmentDadosCadastrais;
    public FragTabReferenciasComerciais fragmentReferenciasComerciais;
    public FragTabObservacoesGerenciais fragmentObservacoesGerenciais;
    public FragTabPosicaoFinanceira fragmentPosicaoFinanceira;
    public FragTabEnderecoEntrega fragmentEnderecoEntrega;
    public FragTabEnderecoComercial fragmentEnderecoComercial;
    public FragTabEnderecoCobranca fragmentCobranca;
    public FragTabContatos fragmentContatos;
    public FragTabRoteiroVisita fragmentRoteiroVisita;
    public FragInformacoesAdicionais fragInformaçoesAdicionais;
    public EnderecoComercial enderecoComercial;
    public Praca oPracaCliente;
    /**
     * Built in executar with "[NENHUM]" at position 0 followed by the R.array.array_UF entries, so
     * adapter positions are the array positions plus one; getIndexOfUF relies on this shift.
     */
    public ArrayAdapter<String> spinnerArrayAdapterUFs;
    public UtilitiesManipulacaoCliente oActClienteUtilities;
    /**
     * Read from the intent extra of the same name, defaulting to false; passed to the helper both
     * on save and on cancel.
     */
    public boolean atualizacaoCadastro;
    /**
     * Intent extra defaulting to 0; 0 means a new registration, which replaces the current client
     * in executar.
     */
    public int tipoOperacao;
    /**
     * Filled in executar from the user's access checks and read by the menu handler before opening
     * the contact or commercial-reference screens; false until executar runs.
     */
    public boolean vPermissaoCadastrarContatos = false;
    public boolean vPermissaoCadastrarRefComerciais = false;
    /**
     * Static, so one list is shared by every instance; executar replaces it with an empty list
     * before carregarItensDeletados refills it, and the save hands it to salvarCliente.
     */
    public static List<Cliente.ContatoCliente> contatosApagados = new ArrayList<>();
    /**
     * Snapshot of the stored client, taken on save only when the client is being edited; it stays
     * null for a new client, which skips the change-tracking block.
     */
    public Cliente clienteAntesAtualizar = null;
    /**
     * Read and set only through the accessors at the end of the class; nothing in this class
     * changes it itself.
     */
    public boolean cepviareceita = false;


    @Override
    public void executar() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        carregarTodasAbasParaMemoria = true;

        // Missing extras fall back to 0 and false, so an intent without them opens a blank
        // registration form.
        this.tipoOperacao = getIntent().getIntExtra("tipoOperacao", 0);
        this.atualizacaoCadastro = getIntent().getBooleanExtra("atualizacaoCadastro", false);
        oActClienteUtilities = new UtilitiesManipulacaoCliente(this);

        String[] cbSpinnerItems = getResources().getStringArray(R.array.array_UF);
        List<String> cbSpinnerItemsList = new java.util.ArrayList<String>();

        // Position 0 is the no-selection entry; every UF after it sits one place later than in
        // array_UF.
        cbSpinnerItemsList.add(0, "[NENHUM]");
        cbSpinnerItemsList.addAll(Arrays.asList(cbSpinnerItems));

        spinnerArrayAdapterUFs = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cbSpinnerItemsList);
        spinnerArrayAdapterUFs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        User vUsuario = App.getUsuario();
        // Access results are read once here and kept in fields, so the menu handler checks the
        // flags instead of asking the user object again.
        vPermissaoCadastrarContatos = vUsuario.CheckIfAccessIsGranted(201, 4);
        vPermissaoCadastrarRefComerciais = vUsuario.CheckIfAccessIsGranted(201, 5);
        // Only a new registration replaces the current client; for edits carregarItensDeletados
        // below reads App.getCliente(), so the client must already be set in App when this screen
        // starts.
        if (tipoOperacao == 0) {
            //cadastrando...
            Clientes oBll = new Clientes();
            // The new client is filed under the logged-in rep, loaded here when no order has loaded it yet.
            if (App.getRepresentante() == null)
                App.setRepresentante(new Representantes().ObterRepresentante(vUsuario.getRcaId()));
            App.setCliente(oBll.novoCliente());//limpa a memoria para o cliente atual
            oBll.Dispose();
        }

        // Must be reset before carregarItensDeletados runs; because the list is static, entries
        // gathered by an earlier screen would otherwise be carried into this save.
        contatosApagados = new ArrayList<>();

        // Moves contacts flagged for deletion out of the client's list, so the contacts tab works
        // with the remaining ones while the save still receives the deletions.
        carregarItensDeletados();

        // Every fragment is instantiated even when its tab is not added, so these fields never
        // stay null; a NullPointerException raised inside one of them during the save is swallowed
        // by the guards there.
        fragmentDadosCadastrais = new FragTabDadosCadastrais();
        fragmentRoteiroVisita = new FragTabRoteiroVisita();
        fragmentEnderecoComercial = new FragTabEnderecoComercial();
        fragmentCobranca = new FragTabEnderecoCobranca();
        fragmentEnderecoEntrega = new FragTabEnderecoEntrega();
        fragmentPosicaoFinanceira = new FragTabPosicaoFinanceira();
        fragmentObservacoesGerenciais = new FragTabObservacoesGerenciais();
        fragmentContatos = new FragTabContatos();
        fragmentReferenciasComerciais = new FragTabReferenciasComerciais();
        fragLocalizacaoCliente = new FragLocalizacaoCliente();
        fragInformaçoesAdicionais = new FragInformacoesAdicionais();

        // The registration-data tab is always first, and it is the only one whose AtualizarCliente
        // runs unguarded on save.
        listaDeAbas.add(fragmentDadosCadastrais);

        // The form permission must be set before the visibility test below reads
        // permissaoFormularioLoc.
        fragLocalizacaoCliente.setPermissaoFormularioLoc(Configuracoes.ListarPermissoesFormulario("CLIENTE",
                "LOCALIZACAOCLI"));

        boolean  permissaoRestricaoBloqueiaAlgumasFuncoesPorCausaDoNiver = App.getUsuario().CheckIfAccessIsGranted(200, 38);

        // The location tab is added only when GPS data is not blocked, a form permission exists
        // and is not hidden, and access 200/38 is not granted; any one of these failing leaves the
        // tab out.
        if (!App.bloqueiaDadosGPS()) {
            if (fragLocalizacaoCliente.permissaoFormularioLoc != null && !fragLocalizacaoCliente.permissaoFormularioLoc.isHideField() && !permissaoRestricaoBloqueiaAlgumasFuncoesPorCausaDoNiver) {
                listaDeAbas.add(fragLocalizacaoCliente);
            }
        }

        // Per-user parameter keyed by the user id and defaulting to false, so the visit-route tab
        // stays off unless configured for that user.
        if (Configuracoes.obterParametro("HABILITA_CADASTRO_ROTA_CLIENTE", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true)) {
            listaDeAbas.add(fragmentRoteiroVisita);
        }

        listaDeAbas.add(fragmentEnderecoComercial);
        listaDeAbas.add(fragmentCobranca);
        listaDeAbas.add(fragmentEnderecoEntrega);
        // Global setting, default false, that places the additional-information tab between the
        // delivery address and the financial position.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"HABILITA_NOVOS_CAMPOS_CADASTRO_CLIENTE", Boolean.FALSE)){
            listaDeAbas.add(fragInformaçoesAdicionais);
        }
        listaDeAbas.add(fragmentPosicaoFinanceira);
        listaDeAbas.add(fragmentObservacoesGerenciais);
        listaDeAbas.add(fragmentContatos);
        listaDeAbas.add(fragmentReferenciasComerciais);
    }

    /**
     * Leaving is handed entirely to the helper; super.onBackPressed is not called, so the screen
     * closes only if cancelarCliente or something it triggers ends the activity.
     */
    @Override
    public void onBackPressed() {
        oActClienteUtilities.cancelarCliente(atualizacaoCadastro, fragmentDadosCadastrais);
    }


    /**
     * Maps a UF string to its adapter position: the match in array_UF plus one, or 0 ("[NENHUM]")
     * when nothing matches. For example, a match at array index 2 returns 3. The comparison is
     * case-sensitive, and a null cUF throws on equals.
     */
    public int getIndexOfUF(String cUF) {

        int index = 0;

        String[] cbSpinnerItems = getResources().getStringArray(R.array.array_UF);

        for (int i = 0; i < cbSpinnerItems.length; i++) {
            if (cUF.equals(cbSpinnerItems[i])) {
                index = i;
                index++;
                break;
            }
        }

        return index;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the save, contact and commercial-reference items handled
        // below.
        getMenuInflater().inflate(R.menu.cliente_carteira_cadastro_contatos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Save flow: snapshot first, then each tab writes into App.getCliente(), then the
            // change record is built, then the client is persisted; a failure before salvarCliente
            // means it is never called.
            case R.id.menuSalvar: {

                try {

                    // getCopia reloads the client from storage rather than copying the in-memory
                    // one, so the snapshot holds the last stored state, not the form's edits.
                    if (App.getCliente().isEditando){
                        clienteAntesAtualizar = getCopia();// o cliente está sendo editado.
                    }


                    // Registration data runs outside a guard, so its failures abort the save; for
                    // the other tabs a NullPointerException only skips that tab.
                    fragmentDadosCadastrais.AtualizarCliente();
                    try { fragmentEnderecoComercial.AtualizarCliente(); } catch (NullPointerException e) {}
                    try { fragmentCobranca.AtualizarCliente(); } catch (NullPointerException e) {}
                    try { fragmentEnderecoEntrega.AtualizarCliente(); } catch (NullPointerException e) {}
                    try { fragmentPosicaoFinanceira.AtualizarCliente(); } catch (NullPointerException e) {}
                    try { fragmentObservacoesGerenciais.AtualizarCliente();} catch (NullPointerException e) {}
                    try { fragmentRoteiroVisita.AtualizarCliente(); } catch (NullPointerException e) {}
                    try {
                        fragInformaçoesAdicionais.AtualizarCliente();
                    } catch (NullPointerException e) {}

                    // Checked after the tabs have written back, and passed on to salvarCliente.
                    boolean isFotoFachadaCadastrada = verificaExistenciaFotoFachada(fragmentDadosCadastrais);

                    if (clienteAntesAtualizar != null) {
                        Cliente clienteAposAtualizar = App.getCliente();
                        // Starts from the change record already attached to the client when there
                        // is one, otherwise from a blank Cliente;
                        // App.processoSomenteAlteracaoDoCliente receives it with both versions and
                        // returns property names, which are only logged.
                        Cliente copyCliente = new Cliente();
                        if (App.getCliente().getClienteAlterado() != null){
                             copyCliente = App.getCliente().getClienteAlterado();
                        }
                        for (String prop : App.processoSomenteAlteracaoDoCliente(clienteAntesAtualizar, clienteAposAtualizar, copyCliente)) {
                            Log.i("Proriedademanipulada", prop);
                        }

                        // These identifying fields are copied whether or not they changed, and the
                        // payment plan is cleared from the change record.
                        copyCliente.setTipoOperacao(App.getCliente().getTipoOperacao());

                        copyCliente.setCnpj(App.getCliente().getCnpj());
                        copyCliente.setNome(App.getCliente().getNome());
                        copyCliente.setFantasia(App.getCliente().getFantasia());
                        copyCliente.setInscricaoEstadual(App.getCliente().getInscricaoEstadual());
                        copyCliente.setPlanoPagamento(null);

                        // Geolocation is dropped from the changes when the client has none or both
                        // latitude and longitude are equal.
                        if (clienteAposAtualizar.getGeolocalizacao() == null || clienteAntesAtualizar.getGeolocalizacao() != null
                                && clienteAntesAtualizar.getGeolocalizacao().getLatitude() == clienteAposAtualizar.getGeolocalizacao().getLatitude()
                                && clienteAntesAtualizar.getGeolocalizacao().getLongitude() == clienteAposAtualizar.getGeolocalizacao().getLongitude()) {
                            copyCliente.setGeolocalizacao(null);
                        }

                        // The change record replaces any previous one on the current client before
                        // salvarCliente runs.
                        App.getCliente().setClienteAlterado(copyCliente);
                    }
                    // Runs for both new and edited clients, with the deletions gathered in
                    // executar.
                    oActClienteUtilities.salvarCliente(fragmentDadosCadastrais, contatosApagados, tipoOperacao, atualizacaoCadastro, isFotoFachadaCadastrada);


                } catch (Exception e) {
                    // Any exception, including a load failure wrapped in RuntimeException by
                    // carregarClienteAntesAtualizar, is shown with its message and the screen
                    // stays open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesCarteiraCadastro.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(this.getString(R.string.atencao));
                    builder.setMessage(e.getMessage());
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                }

                break;
            }
            case R.id.menuCadastroRefComerciais: {
                // A user without access gets an alert and the child screen is not opened; break
                // leaves the switch.
                if (!vPermissaoCadastrarRefComerciais) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesCarteiraCadastro.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(this.getString(R.string.atencao));
                    builder.setMessage("Você não possui permissão para cadastrar referências comerciais!");
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                    break;
                }

                // The child screen is always opened in insert mode (tipoOperacao 0).
                Intent oActRegister = new Intent(this, ActClientesCarteiraCadastroRefComerciais.class);
                oActRegister.putExtra("tipoOperacao", 0);
                startActivity(oActRegister);
                break;
            }

            case R.id.menuCadastroContatos: {
                if (!vPermissaoCadastrarContatos) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesCarteiraCadastro.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(this.getString(R.string.atencao));
                    builder.setMessage("Você não possui permissão para cadastrar contatos!");
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                    break;
                }

                Intent oActRegister = new Intent(this, ActClientesCarteiraCadastroContatos.class);
                oActRegister.putExtra("tipoOperacao", 0);
                startActivity(oActRegister);
                break;
            }
        }
        // Every item, handled or not, reports the event as consumed.
        return true;
    }

    /**
     * Loads the stored version of the client for comparison. The registration copy found by CNPJ
     * wins, and if it is flagged as a new registration its code is replaced by the FV code.
     * Without one, CARREGA_CADASTRO_CADCLIENTE decides whether the registration lookup is retried
     * with the flag true before falling back to loading by client code. BLLGeneralException is
     * rethrown as an unchecked RuntimeException.
     */
    public final Cliente carregarClienteAntesAtualizar(String cnpj, int codigoCliente) {
        Cliente oCliente = null;
        Clientes oBll = new Clientes();
        // On success the lookup runs twice, once as the test and once to keep the result.
        if (oBll.CarregarClienteCadastro(cnpj, false) != null) {
            oCliente = oBll.CarregarClienteCadastro(cnpj, false);
            if (oCliente.getConfiguracoes().isClienteCadastroNovo()) {
                oCliente.setCodigo(oCliente.getCodigoFV());
            }
        } else {
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CARREGA_CADASTRO_CADCLIENTE", Boolean.FALSE)) {
                oCliente = oBll.CarregarClienteCadastro(cnpj, true);
                if (oCliente == null) {   //nao carrega da origem
                    try {
                        oCliente = oBll.CarregarCliente(codigoCliente, true, true, false); //cliente em edicao
                    } catch (BLLGeneralException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                try {
                    oCliente = oBll.CarregarCliente(codigoCliente, true, true, false); //cliente em edicao
                } catch (BLLGeneralException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        oBll.Dispose();
        return oCliente;
    }

    /**
     * Builds the before-save snapshot by copying each property of the stored client into a new
     * Cliente one setter at a time; objects and lists are passed on as the getters return them. A
     * property without a line here keeps the new Cliente's default value in the snapshot.
     */
    public final Cliente getCopia() {
        Cliente clienteAntesAtualizar = carregarClienteAntesAtualizar(App.getCliente().getCnpj(), App.getCliente().getCodigo());

        Cliente copyClienteAntes = new Cliente();

        copyClienteAntes.setClienteAlterado(clienteAntesAtualizar.getClienteAlterado());
        copyClienteAntes.setUtilizaPedidoClienteNfe(clienteAntesAtualizar.isUtilizaPedidoClienteNfe());
        copyClienteAntes.setEditando(clienteAntesAtualizar.isEditando());
        copyClienteAntes.setCorFaixaSort(clienteAntesAtualizar.getCorFaixaSort());
        copyClienteAntes.setCadastroEmEdicao(clienteAntesAtualizar.isCadastroEmEdicao());
        copyClienteAntes.setEdicaoPermitePracaNull(clienteAntesAtualizar.isEdicaoPermitePracaNull());
        copyClienteAntes.setDtultalter(clienteAntesAtualizar.getDtultalter());
        copyClienteAntes.setCodigo(clienteAntesAtualizar.getCodigo());
        copyClienteAntes.setCodigoPrincipal(clienteAntesAtualizar.getCodigoPrincipal());
        copyClienteAntes.setCodUsur1(clienteAntesAtualizar.getCodUsur1());
        copyClienteAntes.setStatusCodPrincipalBloqueado(clienteAntesAtualizar.isStatusCodPrincipalBloqueado());
        copyClienteAntes.setStatusCodPrincipalRedeBloqueado(clienteAntesAtualizar.isStatusCodPrincipalRedeBloqueado());
        copyClienteAntes.setCodigoRede(clienteAntesAtualizar.getCodigoRede());
        copyClienteAntes.setNome(clienteAntesAtualizar.getNome());
        copyClienteAntes.setTurnoEntrega(clienteAntesAtualizar.getTurnoEntrega());
        copyClienteAntes.setFantasia(clienteAntesAtualizar.getFantasia());
        copyClienteAntes.setFantasiaCliPrinc(clienteAntesAtualizar.getFantasiaCliPrinc());
        copyClienteAntes.setCnpj(clienteAntesAtualizar.getCnpj());
        copyClienteAntes.setPermiteCNPJNULL(clienteAntesAtualizar.isPermiteCNPJNULL());
        copyClienteAntes.setCredito(clienteAntesAtualizar.getCredito());
        copyClienteAntes.setInscricaoEstadual(clienteAntesAtualizar.getInscricaoEstadual());
        copyClienteAntes.setInscricaoMunicipal(clienteAntesAtualizar.getInscricaoMunicipal());
        copyClienteAntes.setFilialNF(clienteAntesAtualizar.getFilialNF());
        copyClienteAntes.setDtUltimaCompra(clienteAntesAtualizar.getDtUltimaCompra());
        copyClienteAntes.setEndereco(clienteAntesAtualizar.getEndereco());
        copyClienteAntes.setTelefone(clienteAntesAtualizar.getTelefone());
        copyClienteAntes.setPraca(clienteAntesAtualizar.getPraca());
        copyClienteAntes.setRamoAtividade(clienteAntesAtualizar.getRamoAtividade());
        copyClienteAntes.setPermiteRamoAtividadeNull(clienteAntesAtualizar.isPermiteRamoAtividadeNull());
        copyClienteAntes.setClassificacao(clienteAntesAtualizar.getClassificacao());
        copyClienteAntes.setCobranca(clienteAntesAtualizar.getCobranca());
        copyClienteAntes.setPlanoPagamento(clienteAntesAtualizar.getPlanoPagamento());
        copyClienteAntes.setStatus(clienteAntesAtualizar.getStatus());
        copyClienteAntes.setConfiguracoes(clienteAntesAtualizar.getConfiguracoes());
        copyClienteAntes.setPessoaFisica(clienteAntesAtualizar.isPessoaFisica());
        copyClienteAntes.setBloqueado(clienteAntesAtualizar.isBloqueado());
        copyClienteAntes.setPositivado(clienteAntesAtualizar.isPositivado());
        copyClienteAntes.setClasseVenda(clienteAntesAtualizar.getClasseVenda());
        copyClienteAntes.setFreteDespacho(clienteAntesAtualizar.getFreteDespacho());
        copyClienteAntes.setTransportadora(clienteAntesAtualizar.getTransportadora());
        copyClienteAntes.setReferenciasComerciais(clienteAntesAtualizar.getReferenciasComerciais());
        copyClienteAntes.setValorFrete(clienteAntesAtualizar.getValorFrete());
        copyClienteAntes.setValorMaximoCobFrete(clienteAntesAtualizar.getValorMaximoCobFrete());
        copyClienteAntes.setContato(clienteAntesAtualizar.getContato());
        copyClienteAntes.setEmail(clienteAntesAtualizar.getEmail());
        copyClienteAntes.setObservacao(clienteAntesAtualizar.getObservacao());
        copyClienteAntes.setObservacaoPedido(clienteAntesAtualizar.getObservacaoPedido());
        copyClienteAntes.setObservacaoEntrega(clienteAntesAtualizar.getObservacaoEntrega());
        copyClienteAntes.setTipoOperacao(clienteAntesAtualizar.getTipoOperacao());
        copyClienteAntes.setRg(clienteAntesAtualizar.getRg());
        copyClienteAntes.setOrgaoRG(clienteAntesAtualizar.getOrgaoRG());
        copyClienteAntes.setPontoReferencia(clienteAntesAtualizar.getPontoReferencia());
        copyClienteAntes.setTelefoneCobranca(clienteAntesAtualizar.getTelefoneCobranca());
        copyClienteAntes.setTelefoneComercial(clienteAntesAtualizar.getTelefoneComercial());
        copyClienteAntes.setFaxComercial(clienteAntesAtualizar.getFaxComercial());
        copyClienteAntes.setFax(clienteAntesAtualizar.getFax());
        copyClienteAntes.setPredioProprio(clienteAntesAtualizar.isPredioProprio());
        copyClienteAntes.setObservacaoCredito(clienteAntesAtualizar.getObservacaoCredito());
        copyClienteAntes.setTelefone2(clienteAntesAtualizar.getTelefone2());
        copyClienteAntes.setCaixaPostal(clienteAntesAtualizar.getCaixaPostal());
        copyClienteAntes.setInfBancarias1(clienteAntesAtualizar.getInfBancarias1());
        copyClienteAntes.setInfBancarias2(clienteAntesAtualizar.getInfBancarias2());
        copyClienteAntes.setSite(clienteAntesAtualizar.getSite());
        copyClienteAntes.setObservacaoGerencial(clienteAntesAtualizar.getObservacaoGerencial());
        // Geolocation is copied here and compared by latitude and longitude in the save handler.
        copyClienteAntes.setGeolocalizacao(clienteAntesAtualizar.getGeolocalizacao());
        copyClienteAntes.setEmailNFE(clienteAntesAtualizar.getEmailNFE());
        copyClienteAntes.setCriticaImportacao(clienteAntesAtualizar.getCriticaImportacao());
        copyClienteAntes.setCheckouts(clienteAntesAtualizar.getCheckouts());
        copyClienteAntes.setCodigoFV(clienteAntesAtualizar.getCodigoFV());
        copyClienteAntes.setCodigoRCA(clienteAntesAtualizar.getCodigoRCA());
        copyClienteAntes.setEnderecoComercial(clienteAntesAtualizar.getEnderecoComercial());
        copyClienteAntes.setEnderecoCobranca(clienteAntesAtualizar.getEnderecoCobranca());
        copyClienteAntes.setRetornoImportacao(clienteAntesAtualizar.getRetornoImportacao());
        copyClienteAntes.setContatos(clienteAntesAtualizar.getContatos());
        copyClienteAntes.setVIP(clienteAntesAtualizar.getVIP());
        copyClienteAntes.setAlvaraFuncionamento(clienteAntesAtualizar.getAlvaraFuncionamento());
        copyClienteAntes.setAlvaraPsicotropico(clienteAntesAtualizar.getAlvaraPsicotropico());
        copyClienteAntes.setAlvaraAnvisa(clienteAntesAtualizar.getAlvaraAnvisa());
        copyClienteAntes.setAlvaraSUS(clienteAntesAtualizar.getAlvaraSUS());
        copyClienteAntes.setMix(clienteAntesAtualizar.getMix());
        copyClienteAntes.setOrigemPreco(clienteAntesAtualizar.getOrigemPreco());
        copyClienteAntes.setEnderecosEntrega(clienteAntesAtualizar.getEnderecosEntrega());
        copyClienteAntes.setRepasse(clienteAntesAtualizar.isRepasse());
        copyClienteAntes.setDataVencimentoCRF(clienteAntesAtualizar.getDataVencimentoCRF());
        copyClienteAntes.setDescricaoRede(clienteAntesAtualizar.getDescricaoRede());
        copyClienteAntes.setCreditoCliente(clienteAntesAtualizar.getCreditoCliente());
        copyClienteAntes.setListaProdutosMix(clienteAntesAtualizar.getListaProdutosMix());
        copyClienteAntes.setRioLog(clienteAntesAtualizar.isRioLog());
        copyClienteAntes.setUsaDebCredRCA(clienteAntesAtualizar.isUsaDebCredRCA());
        copyClienteAntes.setPossuibenffiscal(clienteAntesAtualizar.isPossuibenffiscal());
        copyClienteAntes.setAtendidoRoteiroAtual(clienteAntesAtualizar.isAtendidoRoteiroAtual());
        copyClienteAntes.setPendenteEnvio(clienteAntesAtualizar.isPendenteEnvio());
        copyClienteAntes.setPlanoPagamentoEspecial(clienteAntesAtualizar.isPlanoPagamentoEspecial());
        copyClienteAntes.setExcluido(clienteAntesAtualizar.isExcluido());
        copyClienteAntes.setDiasAtrasos(clienteAntesAtualizar.getDiasAtrasos());
        copyClienteAntes.setTitulosAtrasados(clienteAntesAtualizar.isTitulosAtrasados());
        copyClienteAntes.setCorClasseVenda(clienteAntesAtualizar.getCorClasseVenda());
        copyClienteAntes.setRoteiroVisita(clienteAntesAtualizar.getRoteiroVisita());
        copyClienteAntes.setQuantidadeDiasUltimaAtualizacao(clienteAntesAtualizar.getQuantidadeDiasUltimaAtualizacao());
        copyClienteAntes.setForcaClientePJ(clienteAntesAtualizar.isForcaClientePJ());
        copyClienteAntes.setContatoFinanceiro(clienteAntesAtualizar.getContatoFinanceiro());
        copyClienteAntes.setComprador(clienteAntesAtualizar.getComprador());
        copyClienteAntes.setDataAniversarioComprador(clienteAntesAtualizar.getDataAniversarioComprador());
        copyClienteAntes.setDiasLigarSEG(clienteAntesAtualizar.isDiasLigarSEG());
        copyClienteAntes.setDiasLigarTER(clienteAntesAtualizar.isDiasLigarTER());
        copyClienteAntes.setDiasLigarQUA(clienteAntesAtualizar.isDiasLigarQUA());
        copyClienteAntes.setDiasLigarQUI(clienteAntesAtualizar.isDiasLigarQUI());
        copyClienteAntes.setDiasLigarSEX(clienteAntesAtualizar.isDiasLigarSEX());
        copyClienteAntes.setDiasLigarSAB(clienteAntesAtualizar.isDiasLigarSAB());
        copyClienteAntes.setDiasVisitaSEG(clienteAntesAtualizar.isDiasVisitaSEG());
        copyClienteAntes.setDiasVisitaTER(clienteAntesAtualizar.isDiasVisitaTER());
        copyClienteAntes.setDiasVisitaQUA(clienteAntesAtualizar.isDiasVisitaQUA());
        copyClienteAntes.setDiasVisitaQUI(clienteAntesAtualizar.isDiasVisitaQUI());
        copyClienteAntes.setDiasVisitaSEX(clienteAntesAtualizar.isDiasVisitaSEX());
        copyClienteAntes.setDiasVisitaSAB(clienteAntesAtualizar.isDiasVisitaSAB());
        copyClienteAntes.setWhatsappComercial(clienteAntesAtualizar.getWhatsappComercial());
        copyClienteAntes.setMercado(clienteAntesAtualizar.getMercado());
        copyClienteAntes.setNumAssentos(clienteAntesAtualizar.getNumAssentos());
        copyClienteAntes.setTicketMedio(clienteAntesAtualizar.getTicketMedio());
        copyClienteAntes.setQtCheckoutVarejo(clienteAntesAtualizar.getQtCheckoutVarejo());
        copyClienteAntes.setValidarLimiteBonificacao(clienteAntesAtualizar.isValidarLimiteBonificacao());

        return copyClienteAntes;
    }


    /**
     * Scans the registration tab's documents for one described as FOTO_FACHADA, ignoring case, and
     * stops at the first match; an empty list gives false.
     */
    public boolean verificaExistenciaFotoFachada(FragTabDadosCadastrais fragTabDadosCadastrais) {
        boolean isFotoFachadaCadastrada = false;
        List<ImagemComDescricao> documentosCadastrados = fragTabDadosCadastrais.obterDocumentosCadastrados();

        for (ImagemComDescricao docuemento : documentosCadastrados) {
            if (docuemento.getDescricao().equalsIgnoreCase("FOTO_FACHADA")) {
                isFotoFachadaCadastrada = true;
                break;
            }
        }
        return isFotoFachadaCadastrada;
    }

    public void carregaEnderecoComercial() {
        fragmentEnderecoComercial.carregaEnderecoComercial();
    }


    /**
     * Results are forwarded, after the base handling, only to fragments that are currently
     * visible; hidden tabs never receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void habilitarButtonLocalizacaoEnderecoCobranca() {
        fragmentCobranca.habilitarButon();
    }

    /**
     * Holds the client's praca; within this class only setPraca assigns it.
     */
    public Praca getPracaCliente() {
        return oPracaCliente;
    }

    public void setPraca(Praca oPraca) {
        this.oPracaCliente = oPraca;
    }

    public ArrayAdapter<String> getArrayAdapterUF() {
        return spinnerArrayAdapterUFs;
    }

    public UtilitiesManipulacaoCliente getClienteManipulacaoUtilities() {
        return this.oActClienteUtilities;
    }

    public int getTipoOeracao() {
        return tipoOperacao;
    }

    public EnderecoComercial getEnderecoComercial() {
        return enderecoComercial;
    }

    public void setEnderecoComercial(EnderecoComercial enderecoComercial) {
        this.enderecoComercial = enderecoComercial;
    }

    /**
     * Walks the current client's contacts by index, moving each with tipoOperacao exactly "D" into
     * contatosApagados and removing it from the client; a null list, an empty list or a null code
     * is skipped. Example: codes [D, D, I] remove index 0 twice thanks to the decrement, leaving
     * [I].
     */
    public final void carregarItensDeletados() {

        //Carregar Contatos
        if (App.getCliente().getContatos() != null) {
            if (App.getCliente().getContatos().size() > 0) {
                for (int i = 0; i < App.getCliente().getContatos().size(); i++) {
                    if (App.getCliente().getContatos().get(i).getTipoOperacao() != null) {
                        if (App.getCliente().getContatos().get(i).getTipoOperacao().equals("D")) {
                            contatosApagados.add(App.getCliente().getContatos().get(i));
                            App.getCliente().getContatos().remove(i);
                            // o proximo contato ocupa agora a posicao removida
                            i--;
                        }
                    }
                }
            }
        }

    }

    /**
     * Forwards Receita Federal data to the commercial-address tab; a NullPointerException raised
     * there is ignored.
     */
    public void atualizarDadosReceita(DadosClienteReceitaFederal oDadosReceita) {
        try {
            fragmentEnderecoComercial.atualizarDadosReceita(oDadosReceita);
        } catch (NullPointerException e) {}
    }

    /**
     * Flag kept for other components to read and set; executar and the save never change it.
     */
    public boolean isCepviareceita() {
        return cepviareceita;
    }

    public void setCepviareceita(boolean cepviareceita) {
        this.cepviareceita = cepviareceita;
    }
}
