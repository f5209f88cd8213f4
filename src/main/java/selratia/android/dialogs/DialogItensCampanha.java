/*
 * Shows the products of one discount campaign in an expandable list, lets the user edit quantities
 * and discount percentages, checks them against stock and the campaign's quantity ranges, and
 * hands the accepted products to AsyncTaskInserirProdutos for the current order. After newInstance
 * sets the arguments, the callback and an optional product map, onViewCreated reads the campaign
 * and editing flag, chooses the filial retira through carregarFiliaisRetira, and calls
 * carregarItensCampanha to load the map, build the adapter and wire the Add button. The map holds
 * the same Produto objects that the rows edit, so the Add path (validarAlteracaoItem,
 * validarAdicionarItens, adicionarItens) reads exactly what the user typed. Much of the state is
 * global: the order from App.getPedido() supplies branch, client, limits and existing lines, and
 * receives the chosen filial retira.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.CampanhasDesconto;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.R;
import selratia.android.asynctask.AsyncTaskInserirProdutos;
import selratia.android.asynctask.ProdutoCampanhaDescontoCallback;
import selratia.android.utilities.UtilFuncoes;

/**
 * Loading and error notices received through ProdutoCampanhaDescontoCallback are passed on to the
 * callback given in newInstance, while a delivered product map replaces the list shown here.
 */
public class DialogItensCampanha extends AppCompatDialogFragment implements ProdutoCampanhaDescontoCallback {

    private ExpandableListView listViewItens;
    private Button buttonAdicionar;
    private Spinner spinnerFilialRetira;
    private LinearLayout linearLayoutFilialRetira;
    /**
     * Rebuilt on every load or reload of the items and on abreDialogProdutoCampanhaDesconto; the
     * Add button reads this field at click time, so it always sees the newest adapter and its
     * current group.
     */
    private ExpandableAdapterItensCampanha adapterItem;
    /**
     * Holds only the message opened by showMessage, kept so a second call can close it instead of
     * stacking another one.
     */
    private AlertDialog alertDialog;
    private CampanhaDesconto campanhaDesconto;
    /**
     * Comes from the "Editando" argument; when true, defineQuantidade copies the quantities of
     * matching order lines onto the loaded products.
     */
    private boolean editando;
    /**
     * Keyed by a product code; each list holds the products shown as children of one group, and
     * its first element is the group row. The adapter, the watchers and the validation all read
     * and write these same objects.
     */
    private Map<Long,List<Produto>> mapProdutos;
    /**
     * Set in onAttach from the activity, target fragment or parent fragment; stays null when none
     * implements the interface, and then dismissal notifies nobody.
     */
    private DialogItensCampanhaDesconto.DialogCampanhaDismiss dialogCampanhaDismiss;
    /**
     * Set by getGroupView when the children of a principal-code row cannot be summed, together
     * with the codes collected in listaProdCodigoPrincIncorreto, one per line; onDestroy reads
     * both to warn the user.
     */
    private boolean produtoCodigoPrincIncorreto = false;
    private String listaProdCodigoPrincIncorreto = "";
    /**
     * Stays null when the fragment is not configured through newInstance; every forwarding method
     * checks it first.
     */
    private ProdutoCampanhaDescontoCallback callback;
    /**
     * Read in onViewCreated; when true, adding a campaign that is already in the order replaces
     * its items instead of failing.
     */
    private boolean permiteEditarCampanhas;


    /**
     * These flags are read once, when the fragment object is constructed; the lines using
     * App.getPedido().getFilial() need an order with a filial at that moment.
     */
    private boolean exibirQuantidadeFormatoInteiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORMATAR_QTD_INTEIRO", false);
    private boolean isembcodprodprinc = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "USA_EMB_PROD_FILHO", false);
    private boolean isWinthor27 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_EMBALAGEM_CAMPANHA_3306", false);
    private boolean ismultfaixa = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_MULT_FAIXA", false);
    private boolean isVendaEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
    /**
     * Empty means no filial retira; when non-empty it is the filial used to load the items and it
     * is written onto every product in validarAdicionarItens.
     */
    private String filialRetiraSelecionada = "";
    private int heightPadraoDialog = 0;


    /**
     * Configures this already created instance and returns it, so it is called on an object, not
     * statically. The callback and map live only in fields, not in the arguments; when the map is
     * null, carregarItensCampanha loads it from the database. The arguments must hold a
     * serializable "CampanhaDesconto" and may hold the "Editando" flag.
     */
    public DialogItensCampanha newInstance(ProdutoCampanhaDescontoCallback callback, Bundle args, Map<Long,List<Produto>> mapProdutos) {
        setArguments(args);
        this.callback = callback;
        this.mapProdutos = mapProdutos;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not in onViewCreated.
        setStyle(STYLE_NORMAL, R.style.MyAlertDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_itens_campanha, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle("Itens Campanha");

        this.listViewItens = view.findViewById(R.id.expandableListViewItens);
        this.buttonAdicionar = view.findViewById(R.id.buttonAdicionar);
        this.linearLayoutFilialRetira = view.findViewById(R.id.linearLayoutFilialRetira);
        this.spinnerFilialRetira = view.findViewById(R.id.spinnerFilialRetira);

        // The campaign is read from the arguments on every view creation; without the
        // "CampanhaDesconto" entry it is null and the later calls on it throw.
        this.campanhaDesconto = (CampanhaDesconto)getArguments().getSerializable("CampanhaDesconto");

        editando = getArguments().getBoolean("Editando", false);

        permiteEditarCampanhas = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_EDITAR_CAMPANHAS", false);

        // Must run before the check below because it is what sets filialRetiraSelecionada; when it
        // leaves the value empty and isUtilizaEstoqueDepositoFechado is false, the order's own
        // filial is taken instead.
        carregarFiliaisRetira();

        //se nao foi selecionado nenhuma filial retira padrao e a utiliza est deposito fechado nao estiver marcada
        if (filialRetiraSelecionada.equals("") && App.getPedido() != null && App.getPedido().getFilial() != null && !App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
            //salva filial atual no pedido
            filialRetiraSelecionada = App.getPedido().getFilial().getCodigo();
            // The chosen filial is stored both on the order and as the default filial retira of
            // the order configuration, so both places hold the same choice.
            App.getPedido().setFilialRetiraSelecionada(filialRetiraSelecionada);
            App.getConfiguracoesPedido().setDefineFilialRetiraPadrao(filialRetiraSelecionada);
        } else {
            // Reached when a filial retira was already chosen or when
            // isUtilizaEstoqueDepositoFechado is true; the default then comes from the global
            // "DEFINE_FILIAL_RETIRA_PADRAO" setting, "0" when it is missing.
            App.getPedido().getConfiguracoes().setDefineFilialRetiraPadrao(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "DEFINE_FILIAL_RETIRA_PADRAO", "0"));

        }
        //carrega campanha
        carregarItensCampanha(filialRetiraSelecionada, false);
    }

    /**
     * Loads and shows the items for the given filial. With recarregar false, a map passed in
     * through newInstance is reused; with true, the spinner path, it is always reloaded and any
     * edits are dropped. A fresh adapter replaces the old one and the Add listener is set again,
     * replacing the earlier one. On CarregarCampanhaException only a log entry is written, so the
     * list and the button keep whatever they had before.
     */
    private void carregarItensCampanha(String filial, boolean recarregar){
        Produtos produtos = new Produtos();
        try {

            if (mapProdutos == null || recarregar) {
                mapProdutos = produtos.listarProdutosCampanhaDesconto(this.campanhaDesconto, filial);
            }

            // Runs after loading so order quantities overwrite the freshly loaded ones; on a
            // spinner reload while editing, the quantities are taken from the order again.
            if (editando) {
                defineQuantidade();
            }

            // The loader is released here on success and in the catch when loading throws
            // CarregarCampanhaException.
            produtos.Dispose();

            adapterItem = new ExpandableAdapterItensCampanha(mapProdutos, getActivity());
            listViewItens.setAdapter(adapterItem);


            buttonAdicionar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                    // Clearing focus from the list makes a quantity or discount field that is
                    // still being edited lose focus, so its focus listener validates and commits
                    // the value before the checks below read it.
                    listViewItens.clearFocus();
                    CampanhasDesconto campanhasDescontoDAL = new CampanhasDesconto();
                    try {
                        // validarAlteracaoItem shows its own dialog and returns the message when
                        // the current group is invalid; a non-null result simply ends the click.
                        if (validarAlteracaoItem(adapterItem.getGroupList(), adapterItem.getCurrentGroup()) == null) {
                            String msgErro = campanhasDescontoDAL.validarAdicaoCampanhaDesconto(App.getPedido(), campanhaDesconto);

                            // The replace path depends on the exact text of the message returned
                            // by validarAdicaoCampanhaDesconto; if that text differs, an already
                            // added campaign falls through to the error dialog below.
                            if(permiteEditarCampanhas && (msgErro != null && msgErro.equals("Campanha já adicionada ao pedido, impossível adiciona-la novamente."))) {
                                LongSparseArray<Produto> produtosSparse = new LongSparseArray<>();
                                CampanhasDesconto campanhasDescontoDAL1 = new CampanhasDesconto();
                                List<Long> listProdutos = new ArrayList<>(mapProdutos.keySet());
                                selratia.android.DAL.Produtos produtosDAL = new selratia.android.DAL.Produtos();

                                boolean filhosPorEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "3306_FILHOS_POR_EMBALAGEM", false);

                                // The items are validated before the old campaign items are
                                // removed, so the order keeps them when validation shows a
                                // problem. adicionarItens then builds and validates its own list
                                // again.
                                if (!validarAdicionarItens(produtosSparse, campanhasDescontoDAL1, listProdutos, produtosDAL, filhosPorEmbalagem)) {
                                    Pedidos pedidosBLL = new Pedidos();
                                    pedidosBLL.removerItensCampanha(App.getPedido(), campanhaDesconto.getCodigo());
                                    pedidosBLL.Dispose();
                                    adicionarItens();
                                }
                            }else if (msgErro != null) {
                                gerarAlertDialog("Campanha Inválida!", msgErro, android.R.attr.alertDialogIcon, "Ok.", dialogClickListener);
                            } else {
                                // The soft keyboard is hidden unless the "exibirTecladoCodigo"
                                // preference asks to keep it.
                                if (!App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).getBoolean("exibirTecladoCodigo", false)) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }

                                adicionarItens();
                            }
                        }
                    } catch (IndexOutOfBoundsException iEx) {
                        gerarAlertDialog("Campanha Inválida!", "Não foi encontrado itens para essa campanha.", android.R.attr.alertDialogIcon, "Ok.", dialogClickListener);
                    } catch (Exception ex) {
                        gerarAlertDialog("Campanha Inválida!", "Aconteceu um erro ao adicionar a campanha.", android.R.attr.alertDialogIcon, "Ok.", dialogClickListener);
                    } finally {
                        campanhasDescontoDAL.Dispose();
                    }
                }
            });
        } catch (CarregarCampanhaException ex) {
            Log.e("DialogItensCampanha", ex.getMessage() != null ? ex.getMessage() : "onViewCreated");
            produtos.Dispose();
        }
    }

    /**
     * Decides whether the filial retira spinner appears and which filial starts selected. It
     * appears only when the user has the checked permission and the order's filial has
     * isUtilizaEstoqueDepositoFechado set; otherwise, or when no filial retira is returned, the
     * row is hidden and the choice cleared. With a list, the order's applied filial is selected
     * when it is in the list, else the first entry is used.
     */
    private void carregarFiliaisRetira() {
        boolean usuarioComPermissoes = App.getUsuario().CheckIfAccessIsGranted(200, 11);
        boolean utilizaFilialRetiraCabecalho = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_FILIAL_RETIRA_CABECALHO", false);

        if (usuarioComPermissoes && App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
            this.linearLayoutFilialRetira.setVisibility(View.VISIBLE);

            Filiais filiaisBLL = new Filiais();
            List<FilialRetira> filiais = filiaisBLL.obterFiliaisRetiraPedido(App.getUsuario().getId(), App.getPedido().getFilial().getCodigo());
            filiaisBLL.Dispose();

            if (filiais.isEmpty()) {
                this.filialRetiraSelecionada = "";
                this.linearLayoutFilialRetira.setVisibility(View.GONE);
            } else {
                // ArrayAdapter shows each FilialRetira through its toString, so the spinner text
                // comes from that method.
                ArrayAdapter<FilialRetira> dataAdapter = new ArrayAdapter<FilialRetira>(this.getActivity(), android.R.layout.simple_spinner_item, filiais);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                this.spinnerFilialRetira.setPrompt("Selecione a Filial Retira");
                this.spinnerFilialRetira.setAdapter(dataAdapter);

                // Guarda a filial retira que estava aplicada
                String filialAplicada = App.getPedido().getFilialRetiraSelecionada();

                // getFilialRetiraSelecionada must not return null here. Example: applied code "2"
                // with codes 1, 2, 3 selects index 1. If the applied code is not in the list,
                // nothing is selected by code, the spinner shows its first entry and
                // filialRetiraSelecionada keeps its earlier value.
                if (!filialAplicada.isEmpty()) {
                    for (int i = 0; i < filiais.size(); i++) {
                        if (filialAplicada.equals(filiais.get(i).getCodigo())) {
                            this.spinnerFilialRetira.setSelection(i);
                            this.filialRetiraSelecionada = filialAplicada;
                        }
                    }

                } else {
                    // Pega a primeira filial retira
                    this.filialRetiraSelecionada = filiais.get(0).getCodigo();
                }

                // Spinner also reports its first selection after layout, so this listener can run
                // once without any user action.
                this.spinnerFilialRetira.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Recarrega os itens da campanha com a filial retira selecionada
                        filialRetiraSelecionada = ((FilialRetira)adapterView.getItemAtPosition(i)).getCodigo();

                        // recarregar is true, so the items are read again from the database for
                        // the new filial; the map given to newInstance and any typed quantities
                        // are dropped.
                        carregarItensCampanha(filialRetiraSelecionada, true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) { }
                });

                // Caso esteja marcado a configuração para mostrar no cabecalho, trava o combo
                if (utilizaFilialRetiraCabecalho) {

                    // Trava o spinner
                    this.spinnerFilialRetira.setEnabled(false);
                }
            }
        } else {
            this.filialRetiraSelecionada = "";
            this.linearLayoutFilialRetira.setVisibility(View.GONE);
        }
    }

    /**
     * Single neutral button and not cancelable.
     */
    private void gerarAlertDialog(String titulo, String mensagem, int icone, String botao, DialogInterface.OnClickListener dialogClickListener) {
        gerarAlertDialog(titulo, mensagem, icone, botao, dialogClickListener, null, null, false);
    }

    private void gerarAlertDialog(String titulo, String mensagem, int icone, String botao, DialogInterface.OnClickListener dialogClickListener, boolean cancelable) {
        gerarAlertDialog(titulo, mensagem, icone, botao, dialogClickListener, null, null, cancelable);
    }

    /**
     * Builds and shows an alert on the activity. The icon is a theme attribute set through
     * setIconAttribute, and only when icone is positive, so callers pass
     * android.R.attr.alertDialogIcon or 0. botao becomes the neutral button and botao2 the
     * positive one; each is added only when its label is not null, and a null listener leaves the
     * button to just close the dialog.
     */
    private void gerarAlertDialog(String titulo, String mensagem, int icone, String botao, DialogInterface.OnClickListener dialogClickListener, String botao2, DialogInterface.OnClickListener dialogClickListener2, boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DialogItensCampanha.this.getActivity());

        alertDialogBuilder.setTitle(titulo);

        if (icone > 0)
            alertDialogBuilder.setIconAttribute(icone);

        if (botao != null) {
            alertDialogBuilder.setNeutralButton(botao, dialogClickListener);
        }

        if (botao2 != null) {
            alertDialogBuilder.setPositiveButton(botao2, dialogClickListener2);
        }

        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.create().show();
    }

    /**
     * Validates the items into a LongSparseArray and, when validation shows no problem, checks the
     * order's item limit and starts the insert task. Nothing is inserted when validation has shown
     * a dialog.
     */
    private void adicionarItens(){
        LongSparseArray<Produto> produtos = new LongSparseArray<>();
        CampanhasDesconto campanhasDescontoDAL = new CampanhasDesconto();
        List<Long> listProdutos = new ArrayList<Long>(mapProdutos.keySet());
        selratia.android.DAL.Produtos produtosDAL = new selratia.android.DAL.Produtos();

        boolean filhosPorEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "3306_FILHOS_POR_EMBALAGEM", false);

        if(!validarAdicionarItens(produtos, campanhasDescontoDAL, listProdutos, produtosDAL, filhosPorEmbalagem)){
            Produtos produtosBLL = new Produtos();
            // The limit applies only when the filial's maximum is positive. Example: maximum 50,
            // 45 items already counted for the order's region and 6 new ones give 51, so the
            // warning is shown and nothing is inserted.
            if(App.getPedido().getFilial().getNumeroMaximoItensNF() > 0 && (produtosBLL.getNumItensProdutosNoPedido(App.getPedido().getNumRegiao()) + produtos.size() > App.getPedido().getFilial().getNumeroMaximoItensNF())){
                gerarAlertDialog("Atenção", String.format(App.getAppContext().getString(R.string.BLL_ErrQtdeMaximaItensPedido), App.getPedido().getFilial().getNumeroMaximoItensNF()), 0, null, null, "OK", null, true);
                produtosBLL.Dispose();
                return;
            }

            // The flags go to AsyncTaskInserirProdutos with the products; MANTER_DESCONTO is added
            // only when the first entry has discount type "F". LongSparseArray keeps its keys
            // sorted, so valueAt(0) is the entry with the smallest barcode or code.
            HashMap<String, Boolean> options = new HashMap<>();
            options.put("INSERIR_VIA_CAMPANHA_DESCONTO", true);
            options.put("MANTER_QUANTIDADE", true);
            options.put("INSERIR_PARCIAL", true);
            if(produtos.valueAt(0).getTipoDesconto().equals("F"))
                options.put("MANTER_DESCONTO", true);

            AsyncTaskInserirProdutos asyncTaskInserirProdutos = new AsyncTaskInserirProdutos(this.getActivity(), App.getPedido(), produtos, this.getDialog(), options);
            // THREAD_POOL_EXECUTOR lets the insert run in parallel with other tasks instead of
            // waiting on AsyncTask's serial executor.
            asyncTaskInserirProdutos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            produtosBLL.Dispose();
        }
    }

    /**
     * Walks every group and product of mapProdutos, checks stock and campaign quantity ranges,
     * computes each product's discount and fills produtos with those that have a positive
     * quantity. Returns true after showing a dialog, so the caller stops, and false when produtos
     * holds at least one item. The CampanhasDesconto passed in is disposed on every return path,
     * so callers must not use it afterwards.
     */
    private boolean validarAdicionarItens(LongSparseArray<Produto> produtos, CampanhasDesconto campanhasDescontoDAL, List<Long> listProdutos, selratia.android.DAL.Produtos produtosDAL, boolean filhosPorEmbalagem) {
        for (Long keyProduto : listProdutos) {
            Produto produto;
            // The first product's campaign is the starting reference; each product with a loaded
            // campaign list then becomes the reference for the next one, which is how intervals
            // pass down the group.
            CampanhaDesconto campanhaDescontoPrincipal = mapProdutos.get(keyProduto).get(0).getPoliticasComerciais().getPoliticaCampanhaDesconto();
            // msgErro collects a duplicate-barcode message for this group only; _har adds "
            // Principal" to the quantity error text.
            String msgErro = "", _har = "";

            for(int i=0;i<mapProdutos.get(keyProduto).size();i++) {
                produto = mapProdutos.get(keyProduto).get(i);

                // Define a filial retira selecionada no produto
                if (!this.filialRetiraSelecionada.isEmpty()) {
                    produto.setFilialRetira(this.filialRetiraSelecionada);
                }

                // The stock check uses the raw quantity, before any package conversion. Example:
                // quantity 12 against 10 available shows the dialog and returns true, leaving the
                // remaining products unchecked.
                if(produto.getQuantidade() > produto.getEstoqueDisponivel()){
                    gerarAlertDialog("Quantidade Inválida!", String.format("Informe uma quantidade válida\nProduto: %d - %s.\nQuantidade Informada: %.2f\nEstoque Disponível: %.2f", produto.getCodigo(), produto.getDescricao(), produto.getQuantidade(), produto.getEstoqueDisponivel()), android.R.attr.alertDialogIcon, null, null, true);
                    campanhasDescontoDAL.Dispose();
                    return true;
                }

                // The product's campaign list is reloaded with the order's filial, representative,
                // supervisor, region, client and payment plan before the range check.
                if (produto.getPoliticasComerciais() != null) {
                    //carrega campanhas de desconto do produto atual
                    produto.getPoliticasComerciais().setListaCampanhasDesconto(produtosDAL.CarregarCampanhasDeDesconto(produto.getPoliticasComerciais(), produto.getCodigo(), produto.getCodigoPrincipal(), App.getPedido().getFilial().getCodigo(),
                        App.getPedido().getRepresentante().getCodigoDistribuicao(), App.getPedido().getNumRegiao(), App.getPedido().getCliente().getRamoAtividade().getCodigo(),
                        App.getPedido().getRepresentante().getSupervisor().getCodigo(), App.getPedido().getRepresentante().getCodigo(), App.getPedido().getCliente().getCodigo(), App.getPedido().getCliente().getCodigoPrincipal(),
                        App.getPedido().getPlanoPagamento().getCodigo(), App.getPedido().getCliente().getCodigoRede()));

                    // The range check below runs only when the reload returned a list. Before it,
                    // a product of the same campaign code without intervals receives the reference
                    // campaign's intervals, and then its own campaign becomes the reference.
                    if (produto.getPoliticasComerciais().getListaCampanhasDesconto() != null) {

                    	    /*
                    	    	para regra de unit, os produtos que compõem a campanha têm o mesmo
                    	    	codigo de regra, porem cada um tem seus dados especificos referente
                    	    	a quantidade e desconto, e os itens inseridos são somados para
                    	    	verificar se estão dentro do intervalo.
                    	    */
                        if (campanhaDescontoPrincipal.getIntervalos().size() > 0 && (campanhaDescontoPrincipal.getCodigo() == produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo() && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size() == 0))
                            produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().addAll(campanhaDescontoPrincipal.getIntervalos());

                        // a campanha do produto atual passa a ser a referência
                        campanhaDescontoPrincipal = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto();
                        CampanhaDesconto campanha = campanhaDescontoPrincipal;

                        // dentrointervalo is set only in the package branch and foraIntervalo only
                        // in the other; all of these restart for each product because they are
                        // declared inside the product loop.
                        boolean dentrointervalo = false;
                        boolean foraIntervalo = false;
                        double qtminima = 0, qtmaxima = 0, quantidadeInformadaEmbalagem = 0, quantidade = 0;

                        // In the package branch the campaign limits are scaled by qtunit and the
                        // whole group is summed as quantity times the selected package's factor.
                        // Example: minimum 2, maximum 5 and qtunit 12 give 24 to 60; 2 boxes of
                        // factor 12 plus 6 units of factor 1 total 30, which is inside. A maximum
                        // of 0 means no upper limit.
                        if (filhosPorEmbalagem && campanha.getQtunit() != 0) {

                            qtmaxima = campanha.getQtMaxima() * campanha.getQtunit();
                            qtminima = campanha.getQtMinima() * campanha.getQtunit();
                            double quantidadeTotalExibidaTelaEmbalagem = 0;

                            for (Produto dados : mapProdutos.get(keyProduto)) {
                                //se a unidade selecionada for na verdade uma caixa + a quantidade de itens (x * fator da unidade )
                                quantidadeTotalExibidaTelaEmbalagem = quantidadeTotalExibidaTelaEmbalagem + (dados.getQuantidade() * dados.getEmbalagemSelecionada().getFator());
                            }

                            //Verifica se a quantidade total de itens da unidade inseridos é menor que a quantidade máxima ou se a maxima for 0
                            if ((quantidadeTotalExibidaTelaEmbalagem <= qtmaxima) || qtmaxima == 0) {
                                if (quantidadeTotalExibidaTelaEmbalagem >= qtminima) {
                                    dentrointervalo = true;
                                }
                            }

                            // Both values hold the same converted sum, so the error text shows the
                            // total that was checked.
                            quantidadeInformadaEmbalagem = quantidadeTotalExibidaTelaEmbalagem;
                            quantidade = quantidadeTotalExibidaTelaEmbalagem;

                        } else {
                            // Otherwise only group products sharing the campaign code, minimum and
                            // maximum are summed, and each running sum is checked. Example:
                            // minimum 10, maximum 20 and quantities 4 then 8 give sums 4, outside
                            // so foraIntervalo is set, and 12, inside; the final check below uses
                            // the total 12.
                            for (Produto dados : mapProdutos.get(keyProduto)) {
                                CampanhaDesconto checaCampanha = dados.getPoliticasComerciais().getPoliticaCampanhaDesconto();

                                if (campanha.getCodigo() == checaCampanha.getCodigo() && campanha.getQtMinima() == checaCampanha.getQtMinima() && campanha.getQtMaxima() == checaCampanha.getQtMaxima()) {
                                    // Under these flags the package quantity is divided by the
                                    // selected package's factor, or by 1 when none is selected.
                                    // Example: 24 with factor 12 adds 2.
                                    if (isWinthor27 && (isVendaEmbalagem || ismultfaixa)) {
                                        double factorConversion = 1;

                                        if (dados.getEmbalagemSelecionada() != null)
                                            factorConversion = dados.getEmbalagemSelecionada().getFator();

                                        quantidade = quantidade + (dados.getQuantidadeEmbalagem() / factorConversion);
                                    } else {

                                        quantidade = quantidade + dados.getQuantidadeEmbalagem();
                                    }

                                    boolean dentroIntervalo = (quantidade >= checaCampanha.getQtMinima() && quantidade <= checaCampanha.getQtMaxima()) ? true : false;
                                    if (dentroIntervalo == false) {
                                        foraIntervalo = true;
                                    }
                                }
                            }
                        }

                        // A zero total is checked only when some running sum fell outside its
                        // range; then isIntervaloValidado decides on the total. Example: all
                        // quantities 0 with minimum 10 are rejected, while minimum 0 and maximum 0
                        // skip the check.
                        if ((quantidade != 0 || foraIntervalo) && !isIntervaloValidado(quantidade, produto, campanha, dentrointervalo, filhosPorEmbalagem)) {

                            if(campanha.isUtilizaCodProdPrincipal()){
                                _har = " Principal";
                            }

                            // The shorter text is used when the campaign has no maximum. The code
                            // shown is the group key and the description is that of the group's
                            // first product.
                            gerarAlertDialog("Quantidade Inválida!", campanha.getQtMaxima() == 0? 
                                    String.format("Informe uma quantidade válida\nProduto" + _har + ": %d - %s.\nQuantidade Mínima: %.2f\nQuantidade Informada: %.2f", keyProduto, mapProdutos.get(keyProduto).get(0).getDescricao(), (filhosPorEmbalagem == true ? (qtminima) : campanha.getQtMinima()), (filhosPorEmbalagem == true ? (quantidadeInformadaEmbalagem) : quantidade)):
                                    String.format("Informe uma quantidade válida\nProduto" + _har + ": %d - %s.\nQuantidade Mínima: %.2f\nQuantidade Máxima: %.2f\nQuantidade Informada: %.2f", keyProduto, mapProdutos.get(keyProduto).get(0).getDescricao(), (filhosPorEmbalagem == true ? (qtminima) : campanha.getQtMinima()), (filhosPorEmbalagem == true ? (qtmaxima) : campanha.getQtMaxima()), (filhosPorEmbalagem == true ? (quantidadeInformadaEmbalagem) : quantidade)), android.R.attr.alertDialogIcon, null, null, true);
                            campanhasDescontoDAL.Dispose();
                            return true;
                        }
                    }
                }

                // Products with zero quantity are left out without a message; if every product is
                // zero, produtos stays empty and the check after the loop reports it.
                if (produto.getQuantidade() > 0) {
                    // ativa campanha requisitada
                    produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(campanhaDescontoPrincipal);

                    // calcula percentual de desconto para produto
                    double percDescontoProduto = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                    // The stored applied value is a fraction; it is turned into a percentage and
                    // rounded away from zero to the order's sale decimals. Example: 0.12345 with 2
                    // decimals gives 12.35.
                    double percDescontoAplicado = Math.round(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() * 100, App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
                    percDescontoAplicado = produto.getTipoDesconto().equals("F") ? percDescontoAplicado : percDescontoProduto;
                    // com intervalos, usa o percentual da campanha
                    percDescontoAplicado = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos() != null && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size() > 0 ? percDescontoProduto : percDescontoAplicado;

                    // The two lines above make the applied value equal the campaign percentage
                    // unless the discount type is "F" and the campaign has no intervals. Only a
                    // lower applied value is kept, and it is flagged. Example: campaign 10 and
                    // applied 7.5 give 0.075 with the flag set; applied 12 falls back to 0.10.
                    if (percDescontoProduto != percDescontoAplicado && percDescontoAplicado < percDescontoProduto) {
                        produto.setPercDescontoCalculado(percDescontoAplicado / 100);
                        produto.setDescontoCampanhaAplicadoComZero(true);
                    } else // calcula percentual de desconto
                        produto.setPercDescontoCalculado(percDescontoProduto / 100);

                    //carrega combo continuo
                    produto.getPoliticasComerciais().setComboContinuo(campanhasDescontoDAL.carregarTerceiroCombo(App.getPedido().getFilial().getCodigo(), produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo()));

                    // With no applied value yet, an interval built from the campaign's own
                    // minimum, maximum and percentage is added, and the applied fraction is taken
                    // from the first interval in the list, which may be one that already existed.
                    if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() == 0) {
                        produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().adicionarIntervalo(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima(),
                                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima(), produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto());
                        produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(0).getPercDesconto() / 100);
                    }

                    // A combo continuo loaded above overrides the calculated discount with its own
                    // percentage.
                    if (produto.getPoliticasComerciais().getComboContinuo() != null)
                        // calcula percentual de desconto
                        produto.setPercDescontoCalculado(produto.getPoliticasComerciais().getComboContinuo().getPercDesconto());

                    // One supplier lookup is made for each product with a quantity.
                    Fornecedores fornecedoresDal = new Fornecedores();
                    produto.setFornecedor(fornecedoresDal.ObterFornecedorDoProduto(produto.getCodigo()));
                    fornecedoresDal.Dispose();

                    // Products are keyed by package barcode, or by product code when there is
                    // none. The first product with a key is kept and a later one only sets the
                    // message. Example: products 10 and 11 both with barcode 5000 keep 10 and name
                    // 11 and 10 in the message.
                    long codigoBarras = produto.getCodigoBarrasEmbalagem() > 0 ? produto.getCodigoBarrasEmbalagem() : produto.getCodigo();
                    if (produtos.get(codigoBarras) == null)
                        produtos.put(codigoBarras, produto);
                    else
                        msgErro = String.format("A campanha apresenta produtos com código de barras idênticos: \n" + produto.getCodigo() + "," + produtos.get(codigoBarras).getCodigo() + "\nVerifique o cadastro dos mesmos!");
                }
            	}
            // The duplicate message is reported after the whole group, and later groups are not
            // processed.
            if (!msgErro.isEmpty()) {
                gerarAlertDialog("A campanha não pôde ser inserida!", msgErro, android.R.attr.alertDialogIcon, null, null, true);
                campanhasDescontoDAL.Dispose();
                return true;
            }
        }

        campanhasDescontoDAL.Dispose();
        // Reached when no product had a positive quantity.
        if (produtos.size() == 0) {
            gerarAlertDialog("A campanha não pôde ser inserida!", "Nenhum produto foi incluído na campanha", android.R.attr.alertDialogIcon, null, null, true);
            return true;
        }

        return false;
    }


    /**
     * Decides whether quantidade fits the campaign. With package conversion the answer is
     * dentrointervalo, already computed by the caller. Without intervals, or for discount types
     * other than "F", it needs quantity at least the minimum and, when the maximum is positive, at
     * most the maximum: minimum 5 and maximum 10 reject 11, while maximum 0 accepts 100. Otherwise
     * the first interval containing the quantity, a maximum of 0 meaning no limit, is recorded on
     * campanha with its percentage.
     */
    private boolean isIntervaloValidado(double quantidade, Produto produto, CampanhaDesconto campanha, boolean dentrointervalo, boolean filhosPorEmbalagem){
        if (filhosPorEmbalagem && campanha.getQtunit() != 0) {
            return dentrointervalo;
        } else if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size() == 0 || !produto.getTipoDesconto().equals("F")) {
            return quantidade >= produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima() &&
                    (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima() > 0 &&
                            quantidade > produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima() ? false : true);
        } else {
            for (CampanhaDesconto.IntervaloQuantidade intervalo : produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos()) {
                if (quantidade >= intervalo.getQtMinima() && (quantidade <= intervalo.getQtMaxima() || intervalo.getQtMaxima() == 0)) {
                    campanha.setIntervaloAplicado(intervalo);
                    campanha.setPercDescontoAplicadoIntervalo(intervalo.getPercDesconto());
                    return true;
                }
            }

            return false;
        }
    }

    // A linha abaixo só é executada quando o Dialog é destruído
    @Override
    public void onDestroy() {
        // The warning built from produtoCodigoPrincIncorreto is shown through the activity after
        // this fragment is destroyed; getGroupView sets the flag and dismisses the dialog when a
        // principal code has no group in the map.
        super.onDestroy();

        // Produtos com código principal cadastrado incorretamente
        if(produtoCodigoPrincIncorreto){
            this.gerarAlertDialog("Aviso","Não foi possível carregar Campanhas de Desconto:\n" +
                    "Produto(s) com codigo principal incorreto \n" + listaProdCodigoPrincIncorreto,
                    0, "OK", null);
        }
    }


    /**
     * Sums the package quantities of the group stored under codigoPrinc, dividing each by its
     * selected package factor under the isWinthor27 flags. Example: 24 with factor 12 and 6 with
     * factor 6 give 3. A code that is not a key makes the loop throw NullPointerException, which
     * getGroupView catches to flag the product.
     */
    private double getQuantidadeItensFilhos(Long codigoPrinc) {
        double quantidadeItensFilhos = 0 ;
        for (Produto quantidadeFilhos : mapProdutos.get(codigoPrinc) ) {
            if (isWinthor27 && (isVendaEmbalagem || ismultfaixa)) {

                double factorConversion = 1;
                if (quantidadeFilhos.getEmbalagemSelecionada() != null)
                    factorConversion = quantidadeFilhos.getEmbalagemSelecionada().getFator();

                quantidadeItensFilhos += (quantidadeFilhos.getQuantidadeEmbalagem() / factorConversion);
            } else {
                quantidadeItensFilhos += quantidadeFilhos.getQuantidadeEmbalagem();
            }
        }

        return quantidadeItensFilhos;
    }

    /**
     * Asks CampanhasDesconto whether the edited product keeps the group valid; on an error it
     * shows the message, titled for proportional campaigns when needed, and returns it, otherwise
     * it returns null. OK on that dialog calls notifyDataSetChanged so the rows show the product
     * values again.
     */
    private String validarAlteracaoItem(List<Produto> produtosMap, Produto produto) {

        String erroValidacaoCampanha;
        CampanhasDesconto campanhasDescontoDAL = new CampanhasDesconto();

        if ((erroValidacaoCampanha = campanhasDescontoDAL.validarAlteracaoItemCampanha(produtosMap, produto)) != null) {
            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adapterItem.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    };
            gerarAlertDialog(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isProporcionalidade() ? "Campanha por Proporção!" : "Campanha Inválida!", erroValidacaoCampanha, android.R.attr.alertDialogIcon, "Ok.", dialogClickListener);
        }
        campanhasDescontoDAL.Dispose();
        return erroValidacaoCampanha;
    }

    @Override
    public void mostraCarregando() {
        if(this.callback != null)
            this.callback.mostraCarregando();
    }

    @Override
    public void finalizarCarregando() {
        if(this.callback != null)
            this.callback.finalizarCarregando();
    }

    @Override
    public void abreDialogProdutoCampanhaDesconto(Map<Long, List<Produto>> mapProduto, CampanhaDesconto campanhaDesconto) {
        this.mapProdutos = mapProduto;
        this.adapterItem = new ExpandableAdapterItensCampanha(this.mapProdutos, getActivity());
        this.listViewItens.setAdapter(this.adapterItem);
    }

    @Override
    public void abreDialogErroProdutoCampanhaDesconto(String msgErro, StringBuilder produtosCico) {
        if(this.callback != null)
            this.callback.abreDialogErroProdutoCampanhaDesconto(msgErro, produtosCico);
    }

    /**
     * Groups are the first product of each map entry, in the map's iteration order; children are
     * the list stored under the group's code or, for a derived product, under its principal code.
     * listHolder lets a child row reach the holder of its group row to update the group's quantity
     * and discount fields.
     */
    private class ExpandableAdapterItensCampanha extends BaseExpandableListAdapter implements View.OnTouchListener {

        private List<Produto> produtos = new ArrayList<>();
        private Map<Long, List<Produto>> produtosFilhos;
        private Context context;
        /**
         * Index of the group last typed in, which the Add button validates; it starts at 0 and is
         * changed only by the quantity watcher.
         */
        private int currentGroup = 0;

        //guarda todos os holders da lista
        private Map<Integer,ViewHolder> listHolder = new HashMap<>();

        /**
         * Every list in the map must hold at least one product, since get(0) is read for each key.
         */
        private ExpandableAdapterItensCampanha(Map<Long, List<Produto>> produto, Context context) {
            Iterator<Long> produtosMaps = produto.keySet().iterator();

            Long keyProduto;
            while (produtosMaps.hasNext()) {
                keyProduto = produtosMaps.next();
                produtos.add(produto.get(keyProduto).get(0));
            }

            produtosFilhos = produto;
            this.context = context;

            listHolder = new HashMap<>();
        }

        @Override
        public int getGroupCount() {
            return produtos.size();
        }

        /**
         * A principal product uses its own code as key; a derived one uses its principal code and
         * falls back to its own code when that key is missing. Example: code 101 with principal
         * 100 counts 100's list, or 101's when 100 is absent. The (long) cast makes the lookup box
         * to Long, since an Integer key would never match a Long key.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            //quando o produto não é o principal, os filhos ficam no grupo do codigo principal
            if (produtos.get(groupPosition).getCodigo() == produtos.get(groupPosition).getCodigoPrincipal()) {
                return produtosFilhos.get((long) produtos.get(groupPosition).getCodigo()).size();
            }else {
                try {
                    return produtosFilhos.get((long) produtos.get(groupPosition).getCodigoPrincipal()).size();
                } catch (NullPointerException noPointer) {
                    return produtosFilhos.get((long) produtos.get(groupPosition).getCodigo()).size();
                }
            }
        }

        @Override
        public Produto getGroup(int groupPosition) {
            return produtos.get(groupPosition);
        }

        /**
         * Throws IndexOutOfBoundsException when there are no groups; the Add button catches it.
         */
        public Produto getCurrentGroup(){
            return produtos.get(currentGroup);
        }

        /**
         * Returns the live group list, not a copy, so callers see the adapter's own data.
         */
        public List<Produto> getGroupList(){
            return produtos;
        }

        /**
         * Same key choice as getChildrenCount, with an explicit null check in place of the caught
         * exception.
         */
        @Override
        public Produto getChild(int groupPosition, int childPosition) {
            //mesma condicao do getChildrenCount
            if (produtos.get(groupPosition).getCodigo() == produtos.get(groupPosition).getCodigoPrincipal()) {
                return produtosFilhos.get((long) produtos.get(groupPosition).getCodigo()).get(childPosition);
            }else {
                if (produtosFilhos.get((long) produtos.get(groupPosition).getCodigoPrincipal()) == null) {
                    return produtosFilhos.get((long) produtos.get(groupPosition).getCodigo()).get(childPosition);
                } else {
                    return produtosFilhos.get((long) produtos.get(groupPosition).getCodigoPrincipal()).get(childPosition);
                }
            }
        }

        @Override
        public long getGroupId(int groupPosition) { return produtos.get(groupPosition).getCodigo(); }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            //mesma condicao do getChildrenCount
            return produtos.get(groupPosition).getCodigo() == produtos.get(groupPosition).getCodigoPrincipal() ?
                    produtosFilhos.get((long) produtos.get(groupPosition).getCodigo()).get(childPosition).getCodigo() :
                        produtosFilhos.get((long) produtos.get(groupPosition).getCodigoPrincipal()).get(childPosition).getCodigo();

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Returns the holder last bound to that group position, or null if none has been bound
         * there.
         */
        public ViewHolder getViewHolder(int posicao){
            return listHolder.get(posicao);
        }

        /**
         * Binds a group row. New rows get a holder, focus rules and touch listeners; every bind
         * removes the previous watchers, attaches fresh ones, applies the locked or editable
         * state, adds a default interval when needed, picks the first interval's percentage, fills
         * the texts and registers the holder. editando stays false during the bind so the watchers
         * ignore the texts set here.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final Produto produto = getGroup(groupPosition);
            final ViewHolder holder;
            // A holder is created only when a new row view is inflated. listHolder is refreshed at
            // the end of each bind so it maps each position to the holder that shows it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_itenscampanha_row, null);
                holder = new ViewHolder(convertView);

                //corrige o foco sobre o txt quantidade quando utilizado campanha principal
                if(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isUtilizaCodProdPrincipal()&&
                        (produto.getCodigo() == produto.getCodigoPrincipal() ||
                                !produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase())){

                    // Only on first inflation: a principal-code row, or a row whose principal is
                    // not in the base, gets no focus on its code, description and quantity, and
                    // its stock is hidden. A similar rule is applied again on every bind below.
                    holder.txtCodigo.setFocusable(false);

                    holder.txtDescricao.setFocusable(false);

                    holder.txtQuantidade.setFocusable(false);
                    holder.txtEstDisp.setVisibility(View.GONE);
                }

                // On API levels above 25, a group with a single child moves focus into its
                // quantity field, and a tap on the field selects all its text so typing replaces
                // it.
                if (Build.VERSION.SDK_INT > 25){
                    if(getChildrenCount(groupPosition) == 1){ /* Aqui é quando o grupo tem um único filho */
                        listViewItens.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        /* Força que o ExpandableListView não fique focado */
                        listViewItens.clearFocus();
                        listViewItens.setFocusable(false);
                        holder.txtQuantidade.requestFocus();
                    }

                    /* Seleciona todo o texto do campo de quantidade ao clicar */
                    holder.txtQuantidade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditText editText = (EditText) view;
                            editText.selectAll();
                        }
                    });
                }

                // The discount field and the row root share onTouch: touching the field makes it
                // focusable again and touching the row makes it unfocusable, so a tap elsewhere on
                // the row does not jump into the discount.
                holder.textDesc.setOnTouchListener(this);
                convertView.setOnTouchListener(this);

                //deixa no map versão otimizada do holder
                listHolder.put(groupPosition,holder);

                //adiciona view holder para view
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The watcher of the last bind is kept in the field's tag; removing it stops a
            // recycled row from writing into the product it showed before.
            if (holder.txtQuantidade.getTag() instanceof TextWatcher) {
                holder.txtQuantidade.removeTextChangedListener((TextWatcher) holder.txtQuantidade.getTag());
            }

            //Correcao após determinar fluxo codprodprinc para derivados de campanha
            if (!campanhaDesconto.isUtilizaCodProdPrincipal()
                    || (produto.getCodigo() != produto.getCodigoPrincipal() &&
                        produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase())) {

                // Stock text, quantity watcher and focus listeners are set only for editable rows:
                // campaigns without principal code, or derived products whose principal exists in
                // the base.
                holder.txtEstDisp.setText("Est: " + App.numFormat.format(Math.round(produto.getEstoqueDisponivel(), 1, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));

                final ViewHolder ultimoHolder = holder;

                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Set even when editando is false, so binding a row also moves
                        // currentGroup to that holder's position.
                        currentGroup = ultimoHolder.posicao;
                        // editando is false while the row is bound, so texts set by the adapter
                        // never reach the product.
                        if (ultimoHolder.editando) {
                            try {
                                // Empty text counts as 0; text that is not a number throws, is
                                // logged, and leaves the product unchanged.
                                double qtCompraNovo = Double.valueOf(editable.toString().equals("") ? "0"  : editable.toString());
                                Produto prod = getGroup(groupPosition);
                                // The campaign percentage is read before and after setQtPedido; if
                                // it differs, alterouIntervalo tells the focus listener to rewrite
                                // the discount field.
                                double percDescontoAntigo = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setQtPedido(qtCompraNovo);
                                prod.setQuantidade(qtCompraNovo);
                                double percDescontoNovo = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();

                                if (percDescontoAntigo != percDescontoNovo)
                                    ultimoHolder.alterouIntervalo = true;
                            } catch (Exception ex) {
                                Log.e("DialogItensCampanha", ex.toString());
                            }
                        }
                    }
                };

                holder.txtQuantidade.addTextChangedListener(textWatcher);
                holder.txtQuantidade.setTag(textWatcher);

                // Leaving the quantity field validates the group through validarAlteracaoItem,
                // whose dialog reports problems; its return value is not used here. For "MIQ"
                // campaigns the discount text is rewritten when the range changed and the range
                // label is refreshed.
                holder.txtQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {

                            /* Força que o ExpandableListView não fique focado */
                            listViewItens.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            listViewItens.clearFocus();
                            listViewItens.setFocusable(false);
                            ((EditText) v).selectAll();

                            validarAlteracaoItem(produtos, getGroup(ultimoHolder.posicao));

                            double vlUltimoDesconto = getGroup(ultimoHolder.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                            if ("MIQ".equals(getGroup(ultimoHolder.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha())) {
                                if (ultimoHolder.alterouIntervalo) {
                                    ultimoHolder.textDesc.setText(String.valueOf(vlUltimoDesconto));
                                }
                                setarIntervalor(ultimoHolder, getGroup(ultimoHolder.posicao));
                            }
                        }
                    }
                });

                // Leaving the discount field runs the same group validation.
                holder.textDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {

                            /* Força que o ExpandableListView não fique focado */
                            listViewItens.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            listViewItens.clearFocus();
                            listViewItens.setFocusable(false);
                            ((EditText) v).selectAll();

                            validarAlteracaoItem(produtos, getGroup(ultimoHolder.posicao));
                        }
                    }
                });

                // Done on the keyboard clears focus, which triggers the focus listener and its
                // validation.
                holder.txtQuantidade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            holder.txtQuantidade.clearFocus();
                            handled = true;
                        }
                        return handled;
                    }
                });
            }

            /* Garante que o campo de quantidade seja focável */
            if(!holder.txtQuantidade.isFocusable()){
                // Focus is restored on every bind because a recycled row may have had it turned
                // off; the lock check below can turn it off again.
                holder.txtQuantidade.setFocusable(true);
                holder.txtQuantidade.setClickable(true);
                holder.txtQuantidade.setFocusableInTouchMode(true);
            }

            //Com código principal, o grupo do produto principal não é editável
            if(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isUtilizaCodProdPrincipal() &&
                    (produto.getCodigo() == produto.getCodigoPrincipal() ||
                            !produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase() &&
                            produto.getCodigo() == produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigoProduto())
            ){
                // The outer test uses the product's own campaign flag and locks the principal row
                // or, when the principal is not in the base, the product matching the campaign's
                // product code. Locked rows lose focus and hide stock.
                if(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isUtilizaCodProdPrincipal()&&
                        (produto.getCodigo() == produto.getCodigoPrincipal() ||
                                !produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase())){

                    holder.txtCodigo.setFocusable(false);
                    holder.txtDescricao.setFocusable(false);
                    holder.txtQuantidade.setFocusable(false);
                    holder.txtEstDisp.setVisibility(View.GONE);
                }
            } else {
                // Editable rows get focus, visible stock, the current quantity and normal
                // typefaces back, undoing a lock left by a recycled row. setGroupIndicator(null)
                // hides the expand arrow for the whole list.
                holder.txtCodigo.setFocusable(true);
                holder.txtDescricao.setFocusable(true);
                holder.txtQuantidade.setFocusable(true);
                holder.txtEstDisp.setVisibility(View.VISIBLE);
                holder.txtQuantidade.setText(String.valueOf(produto.getQuantidade()));
                holder.txtQuantidade.setEnabled(true);
                listViewItens.setGroupIndicator(null);
                holder.txtQuantidade.setTypeface(null, Typeface.NORMAL);
                holder.txtCodigo.setTypeface(null, Typeface.NORMAL);
                holder.txtDescricao.setTypeface(null, Typeface.NORMAL);
            }


            /* Insere um intervalo padrão para o produto */
            if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima() == 0 &&
                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size() == 0) {
                // A campaign with no maximum and no intervals gets one interval built from its
                // minimum, maximum 0 and percentage. This changes the campaign during display, and
                // only once, since the list is no longer empty afterwards.
                double QtMinimaIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();
                double QtMaximaIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima();
                double DescontoIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().adicionarIntervalo(QtMinimaIntervalo, QtMaximaIntervalo, DescontoIntervalo);
            }


            final ViewHolder ultimoHolder1 = holder;

            /* Abaixo mostra a mensagem do intervalo */
            holder.btn_intervalo.setOnClickListener(new View.OnClickListener() {
                // Lives in the listener object and is reset on each click so texts do not pile up.
                String descricao = ""; // String para construir a descrição de cada faixa

                @Override
                public void onClick(View v) {
                    // The group is read through the holder's position at click time, so a recycled
                    // row lists the ranges of the product it currently shows.
                    Produto produto = getGroup(ultimoHolder1.posicao);
                     descricao = "";
                    // One line per interval, without the maximum when it is 0. Example: an
                    // interval from 1 to 10 at 5 and one from 11 with maximum 0 at 8 give "Qtd.
                    // Min: (1.00) Max: (10.00) Perc Desc: (5.00)" and "Qtd. Min (11.00) Perc Desc:
                    // (8.00)".
                    for (int q = 0; q < produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); q++) {
                        //Sem quantidade máxima
                        if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getQtMaxima() == 0)
                            descricao += String.format("Qtd. Min (%.2f) Perc Desc: (%.2f)\n",
                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getQtMinima(),
                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto());
                        else
                            descricao += String.format("Qtd. Min: (%.2f) Max: (%.2f) Perc Desc: (%.2f)\n",
                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getQtMinima(),
                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getQtMaxima(),
                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto());
                    }

                    String  titulo = "Intervalo por Quantidade";
                    // showMessage closes an open message instead of showing a new one, so a second
                    // tap hides the list.
                    DialogItensCampanha.this.showMessage(titulo, descricao);
                }
            });

            /* Valida o percentual de desconto informado conforme os intervalos da campanha */
            if (holder.textDesc.getTag() instanceof TextWatcher) {
                // Same tag scheme as the quantity field: the old discount watcher is removed
                // before a new one is attached.
                holder.textDesc.removeTextChangedListener((TextWatcher) holder.textDesc.getTag());
            }
            TextWatcher textWatcherDesc = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Warnings from the interval checks are collected here and shown together at
                    // the end.
                    String descricao = "";
                    if (holder.editando) {
                        try {
                            // Despite its name, this holds the typed discount percentage.
                            double qtCompraNovo = Double.valueOf(s.toString().equals("") ? "0"  : s.toString());
                            Produto prod = getGroup(holder.posicao);

                            //if para detectar MIQ
                            if ("MIQ".equals(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha())) {

                                // With no intervals, a non-zero percentage is applied directly as
                                // a fraction, to every product of the principal code or only to
                                // this product.
                                if (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size() == 0 && Double.valueOf(qtCompraNovo) != 0) {
                                    if (campanhaDesconto.isUtilizaCodProdPrincipal() && (prod.getCodigo() == prod.getCodigoPrincipal() ||
                                            !prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase()) ) {
                                        //Aplica o desconto a todos os produtos do codigo principal
                                        for (Produto prod1 : mapProdutos.get((long) prod.getCodigoPrincipal()) ) {
                                            prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                        }
                                    }else{
                                        prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                    }
                                }

                                for (int q = 0; q < prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); q++) {
                                    // An interval matches when the quantity field holds 0 or a
                                    // value within its minimum and maximum; a quantity text that
                                    // does not parse makes the whole watcher throw and only log.
                                    CampanhaDesconto.IntervaloQuantidade intervalo = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q);

                                    // Quantidade informada em relação ao intervalo
                                    if (Double.valueOf(holder.txtQuantidade.getText().toString()) == 0 || (Double.valueOf(holder.txtQuantidade.getText().toString())  >= intervalo.getQtMinima() && Double.valueOf(holder.txtQuantidade.getText().toString()) <= intervalo.getQtMaxima())) {

                                        //Seleciona o maior valor entre o percentual do intervalo e o desconto flexível do produto
                                        Double percDescontoIntervalo = (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()) > (prod.getPercDescontoFlexivel() * 100) ? (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()) : (prod.getPercDescontoFlexivel() * 100);
                                        // The limit is the larger of the interval percentage and
                                        // the product's flexible discount as a percentage.
                                        // Example: interval 5 and flexible 0.08 give 8; 7 is
                                        // accepted, while 9 is replaced by 5 with a warning.
                                        if (qtCompraNovo <= percDescontoIntervalo) {

                                            // For a principal-code row the percentage goes to the
                                            // products of the principal group. Under the
                                            // isWinthor27 flags only products whose campaign
                                            // minimum and maximum equal the interval get it;
                                            // otherwise each also gets the group's intervals when
                                            // it has none and the row's quantity as qtPedido, and
                                            // the row's range label is refreshed.
                                            if (campanhaDesconto.isUtilizaCodProdPrincipal() && (prod.getCodigo() == prod.getCodigoPrincipal() ||
                                                    !prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase()) ) {
                                                //Aplica o desconto a todos os produtos do codigo principal
                                                for (Produto prod1 : mapProdutos.get((long) prod.getCodigoPrincipal())) {
                                                    if (isWinthor27 && (isVendaEmbalagem || ismultfaixa)) {
                                                        if (prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima() == intervalo.getQtMinima() && prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima() == intervalo.getQtMaxima())
                                                            prod1.getPoliticasComerciais ().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                                    } else {
                                                        prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                                        if(prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos() == null ||
                                                                prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().isEmpty()) {
                                                            //Copia os intervalos do produto do grupo para o produto filho
                                                            for (CampanhaDesconto.IntervaloQuantidade valorIntervalo: prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos()){
                                                                prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().adicionarIntervalo(valorIntervalo.getQtMinima(), valorIntervalo.getQtMaxima(), valorIntervalo.getPercDesconto());
                                                            }

                                                        }

                                                        prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().setQtPedido(Double.parseDouble(holder.txtQuantidade.getText().toString()));

                                                        setarIntervalor(holder, prod);
                                                    }
                                                }
                                            }else{
                                                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                            }

                                            // alterouIntervalo is cleared on an accepted value and
                                            // set on a rejected one; the quantity focus listener
                                            // reads it.
                                            holder.alterouIntervalo = false;
                                        } else {
                                            holder.alterouIntervalo = true;
                                            // setText here runs this watcher again with the
                                            // interval percentage, which is within the limit, and
                                            // the next line then stores that interval's fraction.
                                            holder.textDesc.setText(String.valueOf(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()));
                                            prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto() / 100);

                                            descricao += String.format("O valor do desconto informado (%.2f) é maior que o permitido: %.2f para esse intervalo",
                                                    qtCompraNovo,
                                                    percDescontoIntervalo);
                                        }
                                    }

                                }
                            }
                            else {
                                // Non-"MIQ" campaigns check the typed value against every interval
                                // in list order without looking at the quantity, so each interval
                                // in turn may accept or reset it.
                                for (int q = 0; q < prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); q++) {
                                    Double percDescontoIntervalo = (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()) > (prod.getPercDescontoFlexivel() * 100) ? (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()) : (prod.getPercDescontoFlexivel() * 100);
                                    CampanhaDesconto.IntervaloQuantidade intervalo = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q);

                                    if (qtCompraNovo <= percDescontoIntervalo) {
                                        if (campanhaDesconto.isUtilizaCodProdPrincipal() && (prod.getCodigo() == prod.getCodigoPrincipal() ||
                                                !prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase()) ) {
                                            for (Produto prod1 : mapProdutos.get((long) prod.getCodigoPrincipal())) {
                                                if (isWinthor27 && (isVendaEmbalagem || ismultfaixa)) {
                                                    if (prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima() == intervalo.getQtMinima() && prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima() == intervalo.getQtMaxima())
                                                        prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                                } else {
                                                    prod1.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                                }
                                            }
                                        }else {
                                            prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(qtCompraNovo) / 100);
                                        }
                                    } else {
                                        holder.textDesc.setText(String.valueOf(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()));
                                        prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto() / 100);
                                        descricao += String.format("O valor do desconto informado (%.2f) é maior que o permitido: %.2f", qtCompraNovo, percDescontoIntervalo);
                                    }
                                }
                            }

                            // When nothing was rejected the text is empty, which shows nothing but
                            // closes any message already open.
                            String  titulo = "Aviso";
                            DialogItensCampanha.this.showMessage(titulo, descricao);
                        } catch (Exception ex) {
                            Log.e("DialogItensCampanha", ex.toString());
                        }
                    }
                }
            };
            holder.textDesc.addTextChangedListener(textWatcherDesc);
            holder.textDesc.setTag(textWatcherDesc);
            // From here to the end of the bind, texts set on the row are ignored by the watchers.
            holder.editando = false;
            for (int q = 0; q < produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); q++) {
                // Only the first interval is considered. It is applied when nothing is applied
                // yet and no interval percentage has been recorded, or when the quantity does
                // not exceed its minimum and maximum. For example, interval 5–10 with a quantity
                // of 3 applies it.
                if (q == 0 && ( (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() == 0) && (
                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size() > 0 &&
                                     produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() == null) ||
                            ((produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(0).getQtMinima() >= produto.getQuantidade() && produto.getQuantidade() <= produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(0).getQtMaxima()))))
                {
                     // Because editando is false, the setText below does not run the discount
                     // watcher's checks.
                     holder.posicao = groupPosition;
                     produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto() / 100);
                     holder.textDesc.setText(String.valueOf(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()));
                }
            }
            holder.txtEstDisp.setText("Est: " + App.numFormat.format(Math.round(produto.getEstoqueDisponivel(), 1, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
            holder.txtCodigo.setText(String.valueOf(produto.getCodigo()));
            holder.txtDescricao.setText(produto.getDescricao());
            holder.txtEmbalagem.setText(produto.getEmbalagem());
            // Overwrites the text set in the loop with the applied fraction as a percentage,
            // rounded to 6 decimals away from zero. Example: 0.075 shows as 7.5.
            holder.textDesc.setText(String.valueOf(Math.round(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() * 100, 6, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
            setarIntervalor(holder, produto);
            holder.txtDescricao.setText(produto.getDescricao());

            //Correcao da exibicao das quantidades na combinacao da campanha de desconto
            if (campanhaDesconto.isUtilizaCodProdPrincipal() && produto.getCodigo() == produto.getCodigoPrincipal()){
                try {
                    // A principal row shows the sum of its children, disabled and in bold. If its
                    // code is not a key, getQuantidadeItensFilhos throws and the catch closes the
                    // dialog and records the code for the warning in onDestroy.
                    holder.txtQuantidade.setText(String.valueOf(getQuantidadeItensFilhos(Long.valueOf(produto.getCodigoPrincipal()))));
                    holder.txtQuantidade.setEnabled(false);

                    holder.txtQuantidade.setTypeface(holder.txtQuantidade.getTypeface(), Typeface.BOLD);
                    holder.txtCodigo.setTypeface(holder.txtCodigo.getTypeface(), Typeface.BOLD);
                    holder.txtDescricao.setTypeface(holder.txtDescricao.getTypeface(), Typeface.BOLD);
                    holder.txtEmbalagem.setText(produto.getEmbalagem());

                }catch (Exception e){
                    DialogItensCampanha.this.getDialog().dismiss();
                    produtoCodigoPrincIncorreto = true;
                    listaProdCodigoPrincIncorreto =  listaProdCodigoPrincIncorreto + "\n" + produto.getCodigo();
                }
            }
            else{
                // Other rows show and accept their own quantity.
                holder.txtQuantidade.setText(String.valueOf(produto.getQuantidade()));
                holder.txtQuantidade.setEnabled(true);
                holder.txtQuantidade.setTypeface(holder.txtQuantidade.getTypeface(),Typeface.NORMAL);
                listViewItens.setGroupIndicator(null);
            }

            // The discount field accepts input only for discount type "F".
            if (produto.getTipoDesconto().equals("F")) {
                holder.textDesc.setEnabled(true);
            } else {
                holder.textDesc.setEnabled(false);
            }

            //guarda a posicao pra saber qual ta sendo modificado o valor da quantidade
            holder.posicao = groupPosition;
            // A recycled holder may still be registered under its old position; removing that
            // entry first keeps each holder under one position. Example: a holder that showed
            // group 0 and now shows group 7 ends up only under 7.
            listHolder.values().remove(holder);
            listHolder.put(groupPosition, holder);

            // From now on typing in this row updates its product.
            holder.editando = true;

            return convertView;
        }



        /* Guarda o codigo principal e a posição do grupo do item filho */
        public class AuxCodProdPrinc {
            /**
             * Set on the child quantity field's tag on each bind; the focus listener uses
             * groupPosition to reach the group row and codProdPrinc to sum the group.
             */
            int codProdPrinc;
            int groupPosition;
        }

        /**
         * Binds a child row. Listeners are added once per new view and find their product through
         * the holder's positions, which are set on every bind along with the tag, texts and range
         * label, with editando false while the texts are set.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Produto produto = getChild(groupPosition, childPosition);
            final ViewHolderChild holder;
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_itenscampanha_child_row, parent, false);
                holder = new ViewHolderChild(convertView);
                final ViewHolderChild ultimoHolder2 = holder;

                holder.etxtQuantidade.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The child watcher reads the product through the holder's current
                        // positions, so it follows recycling. The focus listener reads the product
                        // the same way.
                        if (holder.editando) {
                            try {
                                // Empty text counts as 0; the total label shows the product's
                                // package quantity rounded to whole units, in integer format when
                                // that option is on.
                                double quantidadeDigitadaSpinEdit = Double.valueOf(s.toString().equals("") ? "0" : s.toString());
                                Produto produto = getChild(ultimoHolder2.posicaoPai, ultimoHolder2.posicao);
                                produto.setQuantidade(quantidadeDigitadaSpinEdit);

                                double qtdParentAtual = produto.getQuantidadeEmbalagem();

                                String qtdFormatada = String.valueOf(App.numFormat.format(Math.round(qtdParentAtual, 0, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
                                String _hasZero = exibirQuantidadeFormatoInteiro ? UtilFuncoes.formataQuantidadeParaInteiro(qtdFormatada) : qtdFormatada;

                                ultimoHolder2.txtQtdTotal.setText("Qt. Total: " + _hasZero);
                            } catch (Exception ex) {
                                Log.e("DialogItensCampanha", ex.toString());
                            }
                        }
                    }
                });

                holder.etxtQuantidade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Done clears focus, which runs the focus listener below, and hides
                            // the keyboard.
                            holder.etxtQuantidade.clearFocus();
                            App.HideSoftKeyboard(v);
                            handled = true;
                        }
                        return handled;
                    }
                });

                // On leaving, the group row's quantity and discount are brought in line with the
                // children and a zero is written back as "0" or "0.0"; on entering, a zero is
                // cleared so the user types into an empty field.
                holder.etxtQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            try {
                                Produto produto = getChild(holder.posicaoPai, holder.posicao);
                                AuxCodProdPrinc tag = (AuxCodProdPrinc) v.getTag();
                                // getViewHolder returns null when the group row has not been
                                // bound; the calls below then throw and only a log entry is
                                // written.
                                ViewHolder vldr_child = getViewHolder(tag.groupPosition);

                                // When the child is its own principal in a principal-code
                                // campaign, the group quantity becomes the sum of the group stored
                                // under the tag's principal code.
                                if (produto.getCodigoPrincipal() == produto.getCodigo() && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isUtilizaCodProdPrincipal()) {
                                    // Atualiza a quantidade do grupo com a soma dos filhos
                                    String descr = String.valueOf(getQuantidadeItensFilhos(Long.valueOf(tag.codProdPrinc)));
                                    vldr_child.txtQuantidade.setText(descr);
                                }

                                // if para detectar MIQ
                                if ("MIQ".equals(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha())) {
                                    Double QnCompra = getGroup(vldr_child.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();
                                    Double _valor = Double.valueOf(vldr_child.textDesc.getText().toString());

                                    if (getGroup(vldr_child.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size() == 0 && Double.valueOf(_valor) != 0) {
                                        if (campanhaDesconto.isUtilizaCodProdPrincipal() && (produto.getCodigo() == produto.getCodigoPrincipal() ||
                                                !produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase()) ) {
                                            for (Produto prod : mapProdutos.get((long) produto.getCodigoPrincipal())) {
                                                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(_valor) / 100);
                                            }
                                        } else {
                                            produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(Double.valueOf(_valor) / 100);
                                        }
                                    }

                                    for (int q = 0; q < getGroup(vldr_child.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); q++) {
                                        CampanhaDesconto.IntervaloQuantidade intervalo = getGroup(vldr_child.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q);
                                        Double Valorcampo = Double.valueOf(vldr_child.txtQuantidade.getText().toString());
                                        if (Valorcampo >= intervalo.getQtMinima() && Valorcampo <= intervalo.getQtMaxima()) {
                                            // Setting the group's discount text also runs the
                                            // group's discount watcher when that row is bound and
                                            // editable.
                                            vldr_child.textDesc.setText(String.valueOf(intervalo.getPercDesconto()));
                                            Double valorShow = Double.valueOf(vldr_child.textDesc.getText().toString());
                                            if (valorShow <= getGroup(vldr_child.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()) {
                                                if (campanhaDesconto.isUtilizaCodProdPrincipal() && (produto.getCodigo() == produto.getCodigoPrincipal() ||
                                                        !produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase()) ) {
                                                    for (Produto prod : mapProdutos.get((long) produto.getCodigoPrincipal())) {
                                                        if (isWinthor27 && (isVendaEmbalagem || ismultfaixa)) {
                                                            if (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima() == intervalo.getQtMinima() && prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima() == intervalo.getQtMaxima())
                                                                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(valorShow / 100);
                                                        } else {
                                                            prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(valorShow / 100);
                                                        }
                                                    }
                                                } else {
                                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(valorShow / 100);
                                                }
                                            } else {
                                                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto() / 100);
                                            }
                                        }
                                    }

                                } else {
                                    // Other campaigns compare the group's discount text with each
                                    // interval of the child's campaign: within the interval it is
                                    // applied, to the whole principal group or only to this child;
                                    // above it, the interval's own percentage is applied. The last
                                    // interval decides.
                                    for (int q = 0; q < produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); q++) {
                                        Double _valor = Double.valueOf(vldr_child.textDesc.getText().toString());
                                        if (_valor <= produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto()) {
                                            if (campanhaDesconto.isUtilizaCodProdPrincipal() && (produto.getCodigo() == produto.getCodigoPrincipal() ||
                                                    !produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isExisteOprodutoPrincipalNaBase()) ) {
                                                for (Produto prod : mapProdutos.get((long) produto.getCodigoPrincipal())) {
                                                    prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(_valor / 100);
                                                }

                                            } else
                                                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(_valor / 100);
                                        } else {
                                            produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(q).getPercDesconto() / 100);
                                        }

                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("Deu zika ao recalcular o total itens inseridos.", ex.toString() + " Linha 365 - DialogItensCampanha.java");
                            }

                            // Example: a child left at 0 shows "0" with the integer option and
                            // "0.0" without it; focusing it again clears the text.
                            if (UtilFuncoes.toDouble(holder.etxtQuantidade.getText().toString()) == 0.00) {
                                if (exibirQuantidadeFormatoInteiro)
                                    holder.etxtQuantidade.setText("0");
                                else {
                                    holder.etxtQuantidade.setText("0.0");
                                }
                            }
                        } else {
                            if (UtilFuncoes.toDouble(holder.etxtQuantidade.getText().toString()) == 0.00) {
                                holder.etxtQuantidade.setText("");
                            }
                        }
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderChild) convertView.getTag();
            }

            // The tag is rebuilt on each bind because a recycled child view may now belong to
            // another group.
            int _codprinc = produto.getCodigoPrincipal();

            AuxCodProdPrinc tagProdPrinc = new AuxCodProdPrinc();
            tagProdPrinc.codProdPrinc = _codprinc;
            tagProdPrinc.groupPosition = groupPosition;
            holder.etxtQuantidade.setTag(tagProdPrinc);

            // Keeps the watcher from writing the text set below back into the product.
            holder.editando = false;

            holder.txtCodigo.setText(String.valueOf(produto.getCodigo()));
            holder.txtDescricao.setText(produto.getDescricao());
            holder.txtDescricao.setText(produto.getDescricao());
            holder.txtEmbalagem.setText(produto.getEmbalagem());

            // With the integer option the quantity is shown without decimals.
            String _qtd = exibirQuantidadeFormatoInteiro ? UtilFuncoes.formataQuantidadeParaInteiro(produto.getQuantidade()) : String.valueOf(produto.getQuantidade());
            holder.etxtQuantidade.setText(_qtd);

            holder.posicao = childPosition;
            holder.posicaoPai = groupPosition;

            holder.txtEstDisp.setText("Est: " + App.numFormat.format(Math.round(produto.getEstoqueDisponivel(), 1, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));

            double qtdParentAtual = produto.getQuantidadeEmbalagem();
            holder.txtQtdTotal.setText("Qt. Total: " + App.numFormat.format(Math.round(qtdParentAtual, 0, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));

            setarIntervalor(holder, produto);

            holder.editando = true;

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are never selected; editing happens through their fields.
            return false;
        }

        /**
         * Returns false so the touch still reaches the view's normal handling. A view whose tag is
         * not a ViewHolder makes the else branch throw, which is only logged.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try{
                if(v instanceof EditText) {
                    EditText editText = (EditText)v;
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                }else {
                    final ViewHolder ultimoHolder1 = (ViewHolder) v.getTag();
                    ultimoHolder1.textDesc.setFocusable(false);
                    ultimoHolder1.textDesc.setFocusableInTouchMode(false);
                }
            }catch (Exception ex){
                Log.e("ERROR_CAMPANHAS_DESCONTO", ex.toString());

            }
            return false;
        }

        /**
         * The label shows the campaign's own minimum, maximum and percentage, not the interval
         * list. Example: minimum 10, maximum 0 and 5 percent show "Qtd. Min (10.00) Perc Desc:
         * (5.00)".
         */
        public void setarIntervalor(ViewHolder holder, Produto produto) {
            double QtMinimaIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();
            double QtMaximaIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima();
            double DescontoIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
            if (QtMaximaIntervalo == 0)
            {
                holder.txtIntervaloQuantidade.setText(String.format("Qtd. Min (%.2f) Perc Desc: (%.2f)\n", QtMinimaIntervalo, DescontoIntervalo));
            }else  {
                holder.txtIntervaloQuantidade.setText(String.format("Qtd. Min: (%.2f) Max: (%.2f) Perc Desc: (%.2f)\n", QtMinimaIntervalo, QtMaximaIntervalo, DescontoIntervalo));
            }
        }


        /**
         * Same text as the group version, written into the child's label.
         */
        public void setarIntervalor(ViewHolderChild holder, Produto produto) {
            double QtMinimaIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();
            double QtMaximaIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima();
            double DescontoIntervalo = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();

            if (QtMaximaIntervalo == 0)
            {
                holder.txtIntervaloQuantidadeChild.setText(String.format("Qtd. Min (%.2f) Perc Desc: (%.2f)\n", QtMinimaIntervalo, DescontoIntervalo));
            }else  {
                holder.txtIntervaloQuantidadeChild.setText(String.format("Qtd. Min: (%.2f) Max: (%.2f) Perc Desc: (%.2f)\n", QtMinimaIntervalo, QtMaximaIntervalo, DescontoIntervalo));
            }
        }

        private class ViewHolderChild {
            /**
             * posicao is the child index and posicaoPai the group index, both refreshed on each
             * bind; editando guards the quantity watcher.
             */
            int posicao;
            int posicaoPai;
            TextView txtCodigo;
            TextView txtDescricao;
            TextView txtEmbalagem;
            EditText etxtQuantidade;
            TextView txtEstDisp;
            TextView txtQtdTotal;
            TextView txtIntervaloQuantidadeChild;
            boolean editando;

            private ViewHolderChild(View view) {
                txtCodigo = view.findViewById(R.id.txtCodigoProdutoCampanha2);
                txtDescricao = view.findViewById(R.id.txtDescricaoProdutoCampanha2);
                txtEmbalagem = view.findViewById(R.id.txtEmbalagemProduto);
                etxtQuantidade = view.findViewById(R.id.txtQtd);
                txtEstDisp = view.findViewById(R.id.txtEstDisp);
                txtQtdTotal = view.findViewById(R.id.txtQtdTotal);
                txtIntervaloQuantidadeChild = view.findViewById(R.id.txtIntervaloQuantidadeChild);
            }
        }

        private class ViewHolder {

            AppCompatButton btn_intervalo;
            TextView txtCodigo;
            TextView txtDescricao;
            TextView txtEmbalagem;
            EditText txtQuantidade;
            TextView txtDivider;
            TextView txtEstDisp;
            EditText textDesc;
            LinearLayout LayoutEdit;
            /**
             * Group position this holder currently shows; the discount watcher and the focus and
             * click listeners read it instead of a captured position.
             */
            int posicao;
            TextView txtIntervaloQuantidade;
            boolean editando, alterouIntervalo;

            private ViewHolder(View view) {
                txtCodigo = view.findViewById(R.id.txtCodigoProdutoCampanha);
                txtDescricao = view.findViewById(R.id.txtDescricaoProdutoCampanha);
                txtEmbalagem = view.findViewById(R.id.txtEmbalagem);
                txtQuantidade = view.findViewById(R.id.txtQuantidadeCampanha);
                txtDivider = view.findViewById(R.id.textDivider);
                txtEstDisp = view.findViewById(R.id.txtEstDisp);
                textDesc = view.findViewById(R.id.eTxtDesc);
                LayoutEdit = view.findViewById(R.id.linearLayoutEdit);
                txtIntervaloQuantidade = view.findViewById(R.id.txtIntervaloQuantidade);
                // Starts true, so the first time a "MIQ" quantity field loses focus the discount
                // text is rewritten.
                alterouIntervalo = true;

                btn_intervalo = view.findViewById(R.id.btn_intervalo);
                // The interval button takes the same text colours as the stock label.
                btn_intervalo.setTextColor(txtEstDisp.getTextColors());
            }
         }

    }

    /**
     * Works as a toggle: when a message is open it is closed and nothing new is shown, so two taps
     * on the interval button open and then close the list. An empty message shows nothing.
     */
    private void showMessage(String titulo, String mensagem) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            return;
        }

        if (!mensagem.isEmpty()) {
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(titulo)
                    .setMessage(mensagem)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Copies quantities from the order lines onto the products with the same code. When the filial
     * sells by package, the line quantity is divided by its package factor, 1 when the factor is
     * 0, and rounded to the order's sale decimals. Example: 24 with factor 12 gives 2. When
     * several lines share a code, the last one wins.
     */
    private void defineQuantidade(){
        List<ProdutoBase> listProdutosPedido = App.getPedido().getListProdutoBase();
        for (long chaveProd: mapProdutos.keySet()){
            for (Produto prod: mapProdutos.get(chaveProd)) {
                for (ProdutoBase pedidoProduto : listProdutosPedido) {
                    if (pedidoProduto.getCodigo() == prod.getCodigo()) {
                        double factConversion = 1;
                        if (pedidoProduto.getFatorEmbalagem() != 0)
                            factConversion = pedidoProduto.getFatorEmbalagem();

                        if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())
                            prod.setQuantidade(Math.round((pedidoProduto.getQuantidade() / factConversion), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
                        else
                            prod.setQuantidade(pedidoProduto.getQuantidade());
                    }
                }
            }
        }
    }

    /**
     * Looks for the dismiss listener on the activity first, then on the target fragment, then on
     * the parent fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            if (context instanceof DialogItensCampanhaDesconto.DialogCampanhaDismiss) {
                dialogCampanhaDismiss = (DialogItensCampanhaDesconto.DialogCampanhaDismiss) context;
            } else if (getTargetFragment() instanceof DialogItensCampanhaDesconto.DialogCampanhaDismiss) {
                dialogCampanhaDismiss = (DialogItensCampanhaDesconto.DialogCampanhaDismiss) getTargetFragment();
            } else if (getParentFragment() instanceof DialogItensCampanhaDesconto.DialogCampanhaDismiss) {
                dialogCampanhaDismiss = (DialogItensCampanhaDesconto.DialogCampanhaDismiss) getParentFragment();
            }

        } catch (ClassCastException e) {
            android.util.Log.e(DialogItensCampanha.class.getName(), e.toString());
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // After the normal dismissal, the listener found in onAttach, if any, is told the dialog
        // closed.
        super.onDismiss(dialog);

        if (dialogCampanhaDismiss != null) {
            // notifica o fechamento do dialog através da interface de comunicação
            dialogCampanhaDismiss.callbackDialogCampanha();
        }
    }

}
