/*
 * Settings screen that loads the app's "PESalesPrefs" preferences into check boxes and spinners,
 * lets the user change them, and writes them back only on an explicit save. onCreate binds the
 * views, then inicializarSpinners fills the adapters, then carregarConfiguracoesIniciais reads
 * each preference into a field and pushes it into its widget. Clicks and spinner selections update
 * only the fields, so the fields hold the pending state. salvarConfiguracoes copies every field
 * into the shared editor and commits. The back button and the menu decide whether that save
 * happens before the activity finishes.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Filiais;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.R;
import selratia.android.enums.TamanhoFonte;
import selratia.android.fingerprint.FingerPrintAuthCallback;
import selratia.android.fingerprint.FingerPrintUtils;
import selratia.android.utilities.MasterActivity;

/**
 * Registers itself as the click listener for every check box and the item listener for the
 * spinners, so one onClick and one onItemSelected dispatch on the view id.
 */
public class ActFerramentasConfig extends MasterActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, FingerPrintAuthCallback{

    public CheckedTextView ctvEnviarFotos;
    public CheckedTextView ctvApagarFiltroAposPesquisa;
    public CheckedTextView ctvOrdenarProdutosPorEstoque;
    public CheckedTextView ctvLimitarListaClientes;
    public CheckedTextView ctvExibirCodNoPlanoPagamento;
    public CheckedTextView ctvOcultarTecladoAposPesquisaProd;
    public CheckedTextView ctvHabilitarFocoQuantidade;
    public CheckedTextView ctvUtilizarPesquisaDinamica;
    public CheckedTextView configExibirTreclado;

    /**
     * Read in onCreate; its license database name is appended to the default-branch preference
     * key, so each database keeps its own default branch.
     */
    public DeviceConfig deviceConfig;

    /**
     * Working copies of the boolean preferences: filled in carregarConfiguracoesIniciais, changed
     * by onClick, written by salvarConfiguracoes. The isConfig_usar_edittext_com_caixa value has
     * no widget here, so it is read and written back unchanged.
     */
    public boolean enviarFotosRedesMoveis;
    public boolean apagaFiltroAposPesquisa;
    public boolean isConfig_usar_edittext_com_caixa;
    public boolean ordenarProdutosPorEstoque;
    public boolean limitarListaClientes;
    public boolean exibirCodNoPlanoPagamento;
    public boolean ocultarTecladoAposPesquisaProd;
    public boolean utilizaPesquisaDinamica;
    public boolean habilitarFocoQuantidade;

    public Toolbar toolbar;

    public CheckedTextView config_habilitarBotoesMaisMenos;
    public CheckedTextView config_habilitarBotoesMaisMenosDesconto;
    public CheckedTextView config_habilitarBotoesMaisMenosValor;
    public CheckedTextView ctvativardesativarbiometria;

    public Spinner spnDefinirFilialPadraoPedido;
    public Spinner  spnTamanhoFonteCamposNegociacao;
    public Spinner spnTamanhoFonteDescricaoProdutosTabela;
    public Spinner spnDefinirTempoPesquisaDinamica;

    public ArrayAdapter<String> adapterFilial;
    public ArrayAdapter<String> adapterFontes;
    public ArrayAdapter<String> adapterFontesDescricaoProduto;

    /**
     * The two font fields hold stored sizes, while the two label strings below hold spinner text;
     * getTamanhoFonte and getTextoTamanhoFonte convert between them.
     */
    public int tamanhoFontePadrao;
    public int tamanhoFonteDescricaoProdutos;
    /**
     * Despite the name this is the numeric search delay, parsed from the selected spinner text and
     * stored under "tempoPesquisaDinamica".
     */
    public int labelTempoPesquisa;

    /**
     * Selected branch code, or "" when none is stored or the user may not choose one; it may
     * briefly hold "[Nenhum]", which salvarConfiguracoes maps back to "".
     */
    public String codigoFilialPadrao;
    public String labelFontePadrao;
    public String labelFontePadraoDescricaoProduto;

    public boolean exibirTecladoCodigo;
    public boolean exibirBotoesMaisMenos;
    public boolean exibirBotoesMaisMenosValor;

    public boolean exibirBotoesMaisMenosDesconto;

    public Button configurarImpressora;

    public boolean usabiometria;

    public Spinner spinnerListagemPlanoPagamento;

    /**
     * Both are created when the object is built, before onCreate, so App's context must already be
     * available; the single editor collects puts until commit.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
    public SharedPreferences.Editor editor = settings.edit();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ferramentas_configuracoes);
        // The title is hidden so only the toolbar's own layout shows, with the menu from
        // onCreateOptionsMenu.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        configurarImpressora = (Button) findViewById(R.id.btnConfigurarImpressora);

        // The printer button has its own listener, so it never reaches the shared onClick, which
        // casts every view to CheckedTextView.
        configurarImpressora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActFerramentasConfig.this, ActListaDeImpressoras.class);
                startActivity(intent);
            }
        });

        deviceConfig = Configuracoes.ObterConfiguracoesRegistro();

        ctvEnviarFotos =  (CheckedTextView) findViewById(R.id.ctvEnviarFotos);
        ctvApagarFiltroAposPesquisa =  (CheckedTextView) findViewById(R.id.ctvApagarFiltroAposPesquisa);
        ctvOrdenarProdutosPorEstoque =  (CheckedTextView) findViewById(R.id.ctvOrdenarProdutosPorEstoque);
        ctvLimitarListaClientes =  (CheckedTextView) findViewById(R.id.ctvLimitarListaClientes);
        ctvExibirCodNoPlanoPagamento =  (CheckedTextView) findViewById(R.id.ctvExibirCodNoPlanoPagamento);
        ctvOcultarTecladoAposPesquisaProd = (CheckedTextView) findViewById(R.id.ctvOcultarTecladoAposPesquisaProd);
        ctvHabilitarFocoQuantidade =  (CheckedTextView) findViewById(R.id.ctvHabilitarFocoQuantidade);
        ctvUtilizarPesquisaDinamica =  (CheckedTextView) findViewById(R.id.ctvUtilizarPesquisaDinamica);
        spnDefinirFilialPadraoPedido = (Spinner) findViewById(R.id.spnDefinirFilialPadraoPedido);
        spnTamanhoFonteCamposNegociacao = (Spinner) findViewById(R.id.spnTamanhoFonteCamposNegociacao);
        spnTamanhoFonteDescricaoProdutosTabela = (Spinner) findViewById(R.id.spnTamanhoFonteDescricaoProdutos);
        configExibirTreclado = (CheckedTextView) findViewById(R.id.config_exibirTecladoCodigo);
        spinnerListagemPlanoPagamento = (Spinner) findViewById(R.id.config_spinnerListagemPedido);

        config_habilitarBotoesMaisMenos = (CheckedTextView) findViewById(R.id.config_habilitarBotoesMaisMenos);
        config_habilitarBotoesMaisMenosDesconto = (CheckedTextView) findViewById(R.id.config_habilitarBotoesMaisMenosDesconto);
        config_habilitarBotoesMaisMenosValor = (CheckedTextView) findViewById(R.id.config_habilitarBotoesMaisMenosValor);

        ctvativardesativarbiometria= (CheckedTextView) findViewById(R.id.ctvativardesativarbiometria);
        spnDefinirTempoPesquisaDinamica = (Spinner) findViewById(R.id.spnDefinirTempoPesquisaDinamica);

        // The biometrics check box is made visible only when the helper reports supported
        // fingerprint hardware; otherwise its visibility stays as the layout sets it.
        if (FingerPrintUtils.isSupportedHardware(getApplicationContext())) {
            ctvativardesativarbiometria.setVisibility(View.VISIBLE);
        }


        // Must run before carregarConfiguracoesIniciais, which looks up saved values in
        // adapterFilial and the font adapters; with no adapters those lookups would throw.
        inicializarSpinners();

        carregarConfiguracoesIniciais();

    }

    /**
     * Builds the branch list from the branches allowed for the logged-in user and inserts
     * "[Nenhum]" at position 0 as the no-default choice. When the permission check (200, 16)
     * passes, the spinner is disabled, gets no listener and a toast explains why, so
     * codigoFilialPadrao keeps the "" set by getConfiguracaoCodigoFilialPadrao.
     */
    public final void inicializarSpinners() {
        Filiais filiaisBll = new Filiais();
        List<String> filiais = filiaisBll.obterCodigoFiliaisPermitidasRca(App.getUsuario().getId());
        // The branch list is already materialised, so the business object is disposed before the
        // list is used.
        filiaisBll.Dispose();
        filiais.add(0, "[Nenhum]");

        adapterFilial = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, filiais);
        spnDefinirFilialPadraoPedido.setAdapter(adapterFilial);
        if (App.getUsuario().CheckIfAccessIsGranted(200, 16)) {
            spnDefinirFilialPadraoPedido.setEnabled(false);
            Toast.makeText(this, "Devido as permissões de usuário, não é possível alterar a filial padrão", Toast.LENGTH_SHORT).show();
        } else {
            spnDefinirFilialPadraoPedido.setOnItemSelectedListener(this);
        }

        inicializaSpinnerTamanhoFonte();
        inicializarSpinnerTempoPesquisa();
    }

    /**
     * Both font adapters share the same list instance, so the two spinners always offer the same
     * three labels; these labels must match the enum names returned by getTextoTamanhoFonte for
     * the position lookup to work.
     */
    public final void inicializaSpinnerTamanhoFonte() {
        List<String> listaTamanhoFontes = new ArrayList<String>();
        listaTamanhoFontes.add(0, "Pequena");
        listaTamanhoFontes.add(1, "Media");
        listaTamanhoFontes.add(2, "Grande");

        adapterFontes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listaTamanhoFontes);
        adapterFontesDescricaoProduto = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listaTamanhoFontes);
        spnTamanhoFonteCamposNegociacao.setAdapter(adapterFontes);
        spnTamanhoFonteDescricaoProdutosTabela.setAdapter(adapterFontesDescricaoProduto);
        spnTamanhoFonteCamposNegociacao.setOnItemSelectedListener(this);
        spnTamanhoFonteDescricaoProdutosTabela.setOnItemSelectedListener(this);
    }

    /**
     * Only the listener is attached here; the entries this spinner shows must parse as integers,
     * because onItemSelected runs Integer.parseInt on them.
     */
    public final void inicializarSpinnerTempoPesquisa(){
        spnDefinirTempoPesquisaDinamica.setOnItemSelectedListener(this);
    }

    /**
     * Reads every preference with its default, sets each widget, then attaches the click
     * listeners. Defaults differ: limitarListaClientes, exibirCodNoPlanoPagamento and
     * ocultarTecladoAposPesquisaProd default to true, the other flags to false.
     */
    public final void carregarConfiguracoesIniciais() {
        enviarFotosRedesMoveis = settings.getBoolean("enviarFotosRedeMovel", false);
        apagaFiltroAposPesquisa = settings.getBoolean("apagaFiltroAposPesquisa", false);
        isConfig_usar_edittext_com_caixa = settings.getBoolean("isConfig_usar_edittext_com_caixa", false);
        ordenarProdutosPorEstoque = settings.getBoolean("ordenarProdutosPorEstoque", false);
        limitarListaClientes = settings.getBoolean("limitarListaClientes", true);
        exibirCodNoPlanoPagamento = settings.getBoolean("exibirCodNoPlanoPagamento", true);
        ocultarTecladoAposPesquisaProd = settings.getBoolean("ocultarTecladoAposPesquisaProd", true);
        utilizaPesquisaDinamica = settings.getBoolean("utilizaPesquisaDinamica", false);
        habilitarFocoQuantidade = settings.getBoolean("habilitarFocoQuantidade", false);

        getConfiguracaoCodigoFilialPadrao();

        // Stored as sizes, not labels; an unknown stored size falls back to the "Pequena" label in
        // getTextoTamanhoFonte.
        tamanhoFontePadrao = settings.getInt("tamanhoFontePadrao", TamanhoFonte.Pequena.getTamanho());
        tamanhoFonteDescricaoProdutos = settings.getInt("tamanhoFonteDescricaoProdutos", TamanhoFonte.Media.getTamanho());
        labelTempoPesquisa = settings.getInt("tempoPesquisaDinamica", 285); //valor Padrão 285
        exibirTecladoCodigo = settings.getBoolean("exibirTecladoCodigo", false);

        exibirBotoesMaisMenos = settings.getBoolean("exibirBotoesMaisMenos", false);
        exibirBotoesMaisMenosDesconto = settings.getBoolean("exibirBotoesMaisMenosDesconto", false);
        exibirBotoesMaisMenosValor = settings.getBoolean("exibirBotoesMaisMenosValor", false);
        usabiometria = settings.getBoolean("UsaBiometria", false);


        ctvEnviarFotos.setChecked(enviarFotosRedesMoveis);
        ctvApagarFiltroAposPesquisa.setChecked(apagaFiltroAposPesquisa);
        ctvOrdenarProdutosPorEstoque.setChecked(ordenarProdutosPorEstoque);
        ctvLimitarListaClientes.setChecked(limitarListaClientes);
        ctvExibirCodNoPlanoPagamento.setChecked(exibirCodNoPlanoPagamento);
        ctvOcultarTecladoAposPesquisaProd.setChecked(ocultarTecladoAposPesquisaProd);
        ctvUtilizarPesquisaDinamica.setChecked(utilizaPesquisaDinamica);
        ctvHabilitarFocoQuantidade.setChecked(habilitarFocoQuantidade);
        configExibirTreclado.setChecked(exibirTecladoCodigo);
        config_habilitarBotoesMaisMenos.setChecked(exibirBotoesMaisMenos);
        config_habilitarBotoesMaisMenosDesconto.setChecked(exibirBotoesMaisMenosDesconto);
        config_habilitarBotoesMaisMenosValor.setChecked(exibirBotoesMaisMenosValor);
        ctvativardesativarbiometria.setChecked(usabiometria);

        //Define a filial padrão
        int spinnerPosition = adapterFilial.getPosition(codigoFilialPadrao);
        if (spinnerPosition > 0) {
            spnDefinirFilialPadraoPedido.setSelection(spinnerPosition);
        }
        carregarFontePadrao();
        carregarFonteDescricaoProduto();

        // Spinner selections made here also fire onItemSelected once laid out, so the fields get
        // overwritten with the selected item text, e.g. the branch field becomes "[Nenhum]" when
        // position 0 stays selected.
        spnDefinirTempoPesquisaDinamica.setSelection(getPosicaoSpinnerTempoPesquisa(labelTempoPesquisa));
        // The payment-plan listing spinner has no listener; its position is stored as is and read
        // directly when saving.
        spinnerListagemPlanoPagamento.setSelection( settings.getInt("listagemPlanoPagamento",0));

        ctvEnviarFotos.setOnClickListener(this);
        ctvApagarFiltroAposPesquisa.setOnClickListener(this);
        ctvOrdenarProdutosPorEstoque.setOnClickListener(this);
        ctvLimitarListaClientes.setOnClickListener(this);
        ctvExibirCodNoPlanoPagamento.setOnClickListener(this);
        ctvOcultarTecladoAposPesquisaProd.setOnClickListener(this);
        ctvUtilizarPesquisaDinamica.setOnClickListener(this);
        ctvHabilitarFocoQuantidade.setOnClickListener(this);
        configExibirTreclado.setOnClickListener(this);
        config_habilitarBotoesMaisMenos.setOnClickListener(this);
        config_habilitarBotoesMaisMenosDesconto.setOnClickListener(this);
        config_habilitarBotoesMaisMenosValor.setOnClickListener(this);
        ctvativardesativarbiometria.setOnClickListener(this);

    }

    /**
     * Converts the stored size to its label and selects it. Example: a stored size of 15 gives
     * "Media", position 1, which is selected; "Pequena" is position 0, which the spinner already
     * shows.
     */
    public final void carregarFontePadrao() {
        labelFontePadrao = getTextoTamanhoFonte(tamanhoFontePadrao);
        int spinnerPosition = adapterFontes.getPosition(labelFontePadrao);
        if(spinnerPosition > 0){
            spnTamanhoFonteCamposNegociacao.setSelection(spinnerPosition);
        }
    }

    /**
     * Same steps as carregarFontePadrao for the product description spinner, whose default size is
     * the "Media" one.
     */
    public final void carregarFonteDescricaoProduto() {
        labelFontePadraoDescricaoProduto = getTextoTamanhoFonte(tamanhoFonteDescricaoProdutos);
        int spinnerPosition = adapterFontesDescricaoProduto.getPosition(labelFontePadraoDescricaoProduto);
        if(spinnerPosition > 0){
            spnTamanhoFonteDescricaoProdutosTabela.setSelection(spinnerPosition);
        }

    }

    /**
     * When the restricted permission applies, the stored default branch for this database is
     * cleared in the editor, but that is written only when salvarConfiguracoes commits; leaving
     * without saving keeps the old value.
     */
    public final void getConfiguracaoCodigoFilialPadrao() {
        if(App.getUsuario().CheckIfAccessIsGranted(200, 16)){
            codigoFilialPadrao = "";
            editor.putString("codigoFilialPadrao" + deviceConfig.getLicenca().getNomeDb(), "");

        }else{
            codigoFilialPadrao = settings.getString("codigoFilialPadrao" + deviceConfig.getLicenca().getNomeDb(), "");
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the user must answer the save dialog.
        exibeDialogSalvar();
    }

    /**
     * Yes saves and finishes through salvarConfiguracoes; No finishes without writing, dropping
     * every pending change held in the fields.
     */
    public final void exibeDialogSalvar() {
        new AlertDialog.Builder(this)
                .setTitle("Salvar configurações")
                .setMessage("Deseja salvar as configurações?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        salvarConfiguracoes();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                })
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .show();
    }

    /**
     * Writes every field under the same keys carregarConfiguracoesIniciais reads, commits
     * synchronously, confirms with a toast and closes the screen.
     */
    public final void salvarConfiguracoes() {
        editor.putBoolean("enviarFotosRedeMovel", enviarFotosRedesMoveis);
        editor.putBoolean("apagaFiltroAposPesquisa", apagaFiltroAposPesquisa);
        editor.putBoolean("isConfig_usar_edittext_com_caixa", isConfig_usar_edittext_com_caixa);
        editor.putBoolean("ordenarProdutosPorEstoque", ordenarProdutosPorEstoque);
        editor.putBoolean("limitarListaClientes", limitarListaClientes);
        editor.putBoolean("exibirCodNoPlanoPagamento", exibirCodNoPlanoPagamento);
        editor.putBoolean("ocultarTecladoAposPesquisaProd", ocultarTecladoAposPesquisaProd);
        editor.putBoolean("utilizaPesquisaDinamica", utilizaPesquisaDinamica);
        editor.putBoolean("habilitarFocoQuantidade", habilitarFocoQuantidade);

        // "[Nenhum]" is the placeholder entry, so it is stored as "", the same value the loader
        // treats as no default.
        editor.putString("codigoFilialPadrao" + deviceConfig.getLicenca().getNomeDb(), codigoFilialPadrao.equals("[Nenhum]") ? "" : codigoFilialPadrao);
        // Labels go back to sizes here, so the preference keeps a number; an unexpected label is
        // saved as the "Pequena" size.
        editor.putInt("tamanhoFontePadrao", getTamanhoFonte(labelFontePadrao));
        editor.putInt("tamanhoFonteDescricaoProdutos", getTamanhoFonte(labelFontePadraoDescricaoProduto));
        editor.putInt("tempoPesquisaDinamica", labelTempoPesquisa);
        editor.putBoolean("exibirTecladoCodigo", exibirTecladoCodigo);
        editor.putInt("listagemPlanoPagamento", spinnerListagemPlanoPagamento.getSelectedItemPosition());
        editor.putBoolean("exibirBotoesMaisMenos", exibirBotoesMaisMenos);
        editor.putBoolean("exibirBotoesMaisMenosDesconto", exibirBotoesMaisMenosDesconto);
        editor.putBoolean("exibirBotoesMaisMenosValor", exibirBotoesMaisMenosValor);
        editor.putBoolean("UsaBiometria", usabiometria);


        editor.commit();
        Toast.makeText(this , "Configurações salvas" , Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Maps a spinner label to the enum's size; the labels are compared as exact strings, so
     * "Médio" or different case would take the default branch.
     */
    public final int getTamanhoFonte(String labelFonte) {
        switch (labelFonte){
            case "Media":
                return TamanhoFonte.Media.getTamanho();
            case "Pequena":
                return TamanhoFonte.Pequena.getTamanho();
            case "Grande":
                return TamanhoFonte.Grande.getTamanho();
            default:
                return TamanhoFonte.Pequena.getTamanho();
        }
    }

    /**
     * Maps a stored size back to the enum constant name, which doubles as the spinner label.
     * Example: 18 returns "Grande", which adapterFontes finds at position 2; any other number
     * returns "Pequena".
     */
    public final String getTextoTamanhoFonte(int i) {

        switch (i){
            case 12:
                return TamanhoFonte.Pequena.name();
            case 15:
                return TamanhoFonte.Media.name();
            case 18:
                return TamanhoFonte.Grande.name();
            default:
                return TamanhoFonte.Pequena.name();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ferramentas_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Leaves without saving and without the confirmation dialog, unlike the back button.
            case R.id.action_voltar:
                finish();
                break;
            case R.id.action_salvar:
                salvarConfiguracoes();
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Safe cast only because onClick is registered solely on CheckedTextViews; the state is
        // toggled first and then copied into the matching field.
        CheckedTextView ctv =(CheckedTextView) view;
        ctv.setChecked(!ctv.isChecked());

        // Each branch compares against a view's id, so two check boxes sharing an id would both
        // map to the first matching field.
        if(view.getId() == ctvEnviarFotos.getId()){
            enviarFotosRedesMoveis = ctvEnviarFotos.isChecked();
        }else if( view.getId() == ctvApagarFiltroAposPesquisa.getId()){
            apagaFiltroAposPesquisa = ctv.isChecked();
        }else if(view.getId() == ctvOrdenarProdutosPorEstoque.getId()){
            ordenarProdutosPorEstoque = ctv.isChecked();
        }else if(view.getId() == ctvLimitarListaClientes.getId()){
            limitarListaClientes = ctv.isChecked();
        }else if(view.getId() == ctvExibirCodNoPlanoPagamento.getId()){
            exibirCodNoPlanoPagamento = ctv.isChecked();
        }else if(view.getId() == ctvOcultarTecladoAposPesquisaProd.getId()){
            ocultarTecladoAposPesquisaProd = ctv.isChecked();
        }else if(view.getId() == ctvUtilizarPesquisaDinamica.getId()){
            utilizaPesquisaDinamica = ctv.isChecked();
        }else if(view.getId() == ctvHabilitarFocoQuantidade.getId()){
            habilitarFocoQuantidade = ctv.isChecked();
        }else if(view.getId() == configExibirTreclado.getId()){
            exibirTecladoCodigo = ctv.isChecked();
        } else if(view.getId() == config_habilitarBotoesMaisMenos.getId()){
            exibirBotoesMaisMenos = ctv.isChecked();
        } else if(view.getId() == config_habilitarBotoesMaisMenosDesconto.getId()){
            exibirBotoesMaisMenosDesconto = ctv.isChecked();
        } else if(view.getId() == config_habilitarBotoesMaisMenosValor.getId()){
            exibirBotoesMaisMenosValor = ctv.isChecked();
        }
        else if(view.getId() == ctvativardesativarbiometria.getId()){
            usabiometria = ctv.isChecked();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Updates only the pending fields; nothing is persisted until salvarConfiguracoes. The
        // branch spinner reaches here only when it was given this listener.
        switch (adapterView.getId()){
            case R.id.spnDefinirFilialPadraoPedido:
                codigoFilialPadrao = (String) adapterView.getSelectedItem();
                break;
            case R.id.spnTamanhoFonteCamposNegociacao:
                labelFontePadrao = (String) adapterView.getSelectedItem();
                break;
            case R.id.spnTamanhoFonteDescricaoProdutos:
                labelFontePadraoDescricaoProduto = (String) adapterView.getSelectedItem();
                break;
            case R.id.spnDefinirTempoPesquisaDinamica:
                // The selected text is parsed as the delay value, e.g. "350" becomes 350, which is
                // later saved unchanged.
                labelTempoPesquisa = Integer.parseInt((String) adapterView.getSelectedItem());
                break;
        }
    }

    /**
     * Converts a stored delay into its spinner position: 285 is 0, 350 is 1, 450 is 2 and 500 is
     * 3, matching the order of the spinner's entries.
     */
    public final int getPosicaoSpinnerTempoPesquisa(int i) {
        switch (i){
            case 285:
                return 0;
            case 350:
                return 1;
            case 450:
                return 2;
            case 500:
                return 3;
        }
        return 285;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The fingerprint callbacks have empty bodies; this screen only records the "UsaBiometria"
     * choice from its check box.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {

    }

    @Override
    public void onBelowMarshmallow() {

    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {


    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {


    }

    @Override
    public void onFingerPrintHardwareFound() {

    }

}
