/*
 * Shows a dialog fragment that lists the products of one discount campaign as expandable groups,
 * lets the user enter quantities and discount percentages, and inserts the chosen items into the
 * current order. onViewCreated loads a map of product lists keyed by code, optionally pre-fills
 * quantities from the order, and hands that map to the inner adapter, which edits the same Produto
 * objects in place. The add button first validates the last edited group and the campaign against
 * the order. adicionarItens then checks each group's quantity range, duplicate codes and the
 * branch item limit before starting AsyncTaskInserirProdutos with the collected products. Child
 * quantity edits push a new group total and discount back into the group row, and dismissing the
 * dialog notifies the host resolved in onAttach.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.CampanhasDesconto;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.R;
import selratia.android.asynctask.AsyncTaskInserirProdutos;
import selratia.android.utilities.UtilFuncoes;

/**
 * Dialog fragment whose fields are read both by the outer methods and by the inner adapter, which
 * reaches them through DialogItensCampanhaSaborelle.this.
 */
public class DialogItensCampanhaSaborelle extends AppCompatDialogFragment {

    /**
     * Message last opened by showMessage, kept so that the next call can close it instead of
     * stacking a second one.
     */
    public AlertDialog alertDialog;
    /**
     * When true, adding a campaign that is already in the order removes its old items and inserts
     * the edited ones instead of refusing.
     */
    public boolean permiteEditarCampanhas;
    public ExpandableAdapterItensCampanha adapterItem;
    public Button buttonAdicionar;
    public ExpandableListView listViewItens;
    /**
     * Product lists keyed by code; the first product of each list stands for its group and carries
     * the campaign policy the group is validated against. onViewCreated replaces this map with the
     * list loaded for campanhaDesconto, so a map given to newInstance is not the one the adapter
     * shows.
     */
    public Map<Long, List<Produto>> mapProdutos;
    /**
     * Campaign read from the fragment arguments; its isUtilizaCodProdPrincipal flag decides
     * whether group quantities are typed directly or summed from the child rows.
     */
    public CampanhaDesconto campanhaDesconto;
    /**
     * True when the dialog opens for a campaign already being edited, so quantities are pre-filled
     * by defineQuantidade before the rows are built.
     */
    public boolean editando;
    /**
     * Set by getGroupView when a group total cannot be computed; onDestroy then reports the codes
     * gathered in listaProdCodigoPrincIncorreto.
     */
    public boolean produtoCodigoPrincIncorreto = false;
    public String listaProdCodigoPrincIncorreto = "";
    /**
     * Host callback resolved in onAttach and called from onDismiss; stays null when no host
     * implements it.
     */
    public DialogItensCampanhaDesconto.DialogCampanhaDismiss dialogCampanhaDismiss;
    /**
     * Controls whether child quantities are shown through UtilFuncoes.formataQuantidadeParaInteiro
     * or as plain decimals.
     */
    public boolean exibirQuantidadeFormatoInteiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORMATAR_QTD_INTEIRO", false);
    public boolean isembcodprodprinc = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "USA_EMB_PROD_FILHO", false);
    /**
     * These settings are read when the instance is created, so App.getPedido() and its filial must
     * already be set before the constructor runs.
     */
    public boolean isWinthor27 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_EMBALAGEM_CAMPANHA_3306", false);
    /**
     * Together with isWinthor27, makes getQuantidadeItensFilhos divide each quantity by the
     * selected package factor.
     */
    public boolean isVendaEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(),"FIL_UTILIZAVENDAPOREMBALAGEM", false);
    public int heightPadraoDialog = 0;

    /**
     * Public no-argument constructor, which the fragment framework needs when it recreates the
     * fragment.
     */
    public DialogItensCampanhaSaborelle() {
        super();
    }

    /**
     * Configures this same instance and returns it rather than creating a new one. The bundle must
     * hold the campaign under "CampanhaDesconto" and may hold "Editando".
     */
    public DialogItensCampanhaSaborelle newInstance(Bundle args, Map<Long, List<Produto>> mapProdutos) {
        this.setArguments(args);
        this.mapProdutos = mapProdutos;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MyAlertDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_itens_campanha_saborelle, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog() is non-null here because the fragment is shown as a dialog.
        getDialog().setTitle("Itens Campanha");

        this.listViewItens = view.findViewById(R.id.expListView);
        this.buttonAdicionar = view.findViewById(R.id.button1);

        // Requires arguments set through newInstance; the campaign is deserialized from the bundle
        // on every view creation.
        this.campanhaDesconto = (CampanhaDesconto) getArguments().getSerializable("CampanhaDesconto");
        this.editando = getArguments().getBoolean("Editando", false);

        // Read again on each view creation, so a changed setting applies the next time the dialog
        // opens.
        this.permiteEditarCampanhas = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_EDITAR_CAMPANHAS", false);

        this.mapProdutos = new HashMap<>();

        Produtos produtoBll = new Produtos();

        try {

            // If loading throws CarregarCampanhaException, the rest of this block is skipped: no
            // adapter is set and the add button gets no listener, and the exception is only
            // logged.
            this.mapProdutos = produtoBll.listarProdutosCampanhaDescontoSaborelle(this.campanhaDesconto);

            // Quantities must be filled in before the adapter is built so the first rows render
            // them.
            if(this.editando) {
                defineQuantidade();
            }

            // Only the BLL is released; the map it returned stays in use by the adapter.
            produtoBll.Dispose();

            this.adapterItem = new ExpandableAdapterItensCampanha(this.mapProdutos, getActivity());
            this.listViewItens.setAdapter(adapterItem);
            this.buttonAdicionar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shared listener for the error alerts below; its Ok button only closes the
                    // alert.
                    final DialogInterface.OnClickListener clickListenerDefault = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };

                    // Removing focus from the list makes the focused quantity field fire its
                    // focus-lost validation and discount refresh before the values are read below.
                    listViewItens.clearFocus();

                    try {
                        // currentGroup is the group whose quantity was last typed, or 0 before any
                        // edit. validarAlteracaoItem already shows its own alert when the item is
                        // invalid, so a non-null result only stops here.
                        String msgValidacaoCampanha = validarAlteracaoItem(adapterItem.getGroupList(), adapterItem.getCurrentGroup());

                        if (msgValidacaoCampanha != null) {
                            return;
                        }

                        CampanhasDesconto campanhaBLL = new CampanhasDesconto();
                        try {
                            // Campaign-level check against the whole order; a non-null result is a
                            // message explaining why the campaign cannot be added.
                            msgValidacaoCampanha = campanhaBLL.validarAdicaoCampanhaDesconto(App.getPedido(), campanhaDesconto);
                        } finally {
                            campanhaBLL.Dispose();
                        }

                        // Replacement is only offered for this exact message text, so any change
                        // to the message in CampanhasDesconto disables this path.
                        if (permiteEditarCampanhas && msgValidacaoCampanha != null
                                && msgValidacaoCampanha.equals("Campanha já adicionada ao pedido, impossível adiciona-la novamente.")) {
                            // With invalid items adicionarItens only shows why, so the order
                            // keeps the campaign's current items.
                            if (!itensCampanhaValidos()) {
                                adicionarItens();
                                return;
                            }
                            // Reached only after itensCampanhaValidos passed, so the old items are
                            // removed from the order just before the edited ones are inserted.
                            Pedidos pedidoBLL = new Pedidos();
                            pedidoBLL.removerItensCampanha(App.getPedido(), campanhaDesconto.getCodigo());

                            // Remover todos e Adicionar novamente.
                            pedidoBLL.Dispose();
                            adicionarItens();

                        } else if (msgValidacaoCampanha != null) {

                            // Any other refusal is shown to the user and nothing is inserted.
                            gerarAlertDialog("Campanha Inválida!", msgValidacaoCampanha, android.R.attr.alertDialogIcon, "Ok.", clickListenerDefault);

                        } else {

                            // On success the keyboard is hidden unless the "exibirTecladoCodigo"
                            // preference is true; this runs even when adicionarItens stops with
                            // its own alert.
                            adicionarItens();

                            SharedPreferences preferences = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);

                            boolean exibirTeclado = preferences.getBoolean("exibirTecladoCodigo", false);

                            if (!exibirTeclado) {
                                InputMethodManager imm = ((InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }


                        }
                    } catch (IndexOutOfBoundsException eIOOBE) {
                        gerarAlertDialog("Campanha Inválida!", "Não foi encontrado itens para essa campanha.", android.R.attr.alertDialogIcon, "Ok.", clickListenerDefault);
                    } catch (Exception e) {
                        gerarAlertDialog("Campanha Inválida!", "Aconteceu um erro ao adicionar a campanha.", android.R.attr.alertDialogIcon, "Ok.", clickListenerDefault);
                        return;
                    }
                }
            });
        } catch (CarregarCampanhaException ex) {
            Log.e("DialogItensCampanha", ex.getMessage() != null ? ex.getMessage() : "onViewCreated");
        }

    }


    /**
     * Neutral-button alert that cannot be cancelled with the back button or an outside tap.
     */
    public final void gerarAlertDialog(String title, String message, int icone, String textoNeutro, DialogInterface.OnClickListener clickListenerNeutro) {
        gerarAlertDialog(title, message, icone, textoNeutro, clickListenerNeutro, null, null, false);
    }

    /**
     * Same as the neutral-button form but lets the caller choose whether the alert is cancelable.
     */
    public final void gerarAlertDialog(String title, String message, int icone, String textoNeutro, DialogInterface.OnClickListener clickListenerNeutro, boolean cancelable) {
        gerarAlertDialog(title, message, icone, textoNeutro, clickListenerNeutro, null, null, cancelable);
    }

    /**
     * The icon is a theme attribute id and is skipped when it is 0 or less. Buttons are added only
     * when their text is non-null, so a call with both texts null, as adicionarItens makes, shows
     * an alert with no buttons that can only be closed when cancelable is true.
     */
    public final void gerarAlertDialog(String title, String message, int icone, String textoNeutro, DialogInterface.OnClickListener clickListenerNeutro, String textoPositivo, DialogInterface.OnClickListener clickListenerPositivo, boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);

        if (icone > 0)
            alertDialogBuilder.setIconAttribute(icone);

        if (textoNeutro != null)
            alertDialogBuilder.setNeutralButton(textoNeutro, clickListenerNeutro);

        if (textoPositivo != null)
            alertDialogBuilder.setPositiveButton(textoPositivo, clickListenerPositivo);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.create().show();
    }

    /**
     * Validates every group and, only when all pass, starts one background insertion with all
     * products that have a quantity. Any failure shows an alert and returns before the task
     * starts, so nothing is inserted, although products already visited keep the policy and
     * discount values set on them.
     */
    public final void adicionarItens() {
        Set<Long> keys = null;
        // The keys are copied to a list so the loop can walk them by index; the order follows the
        // map's key set.
        keys = mapProdutos.keySet();
        ArrayList<Long> groupList = new ArrayList<>(keys);

        // Collects the products to insert, keyed by package barcode or product code, and holds one
        // product per key across all groups.
        LongSparseArray<Produto> arrayProdutos = new LongSparseArray<>();

        double totalItens = 0;

        CampanhasDesconto campanhaBll = new CampanhasDesconto();

        Long key;
        for (int i = 0; i < groupList.size(); i++) {
            // The policy of the first product of each group is the one the whole group is checked
            // against.
            key =  groupList.get(i);

            // Validando quantidade minima/maxima
            CampanhaDesconto tmpCampanha = mapProdutos.get(key).get(0).getPoliticasComerciais().getPoliticaCampanhaDesconto();

            // Stays empty unless a duplicate code is found; it is checked only after the whole
            // group has been walked, and a later duplicate replaces the message of an earlier one.
            String msgErro = new String();

            // Sum of the group's package quantities, as computed by getQuantidadeItensFilhos with
            // the package-factor settings.
            totalItens = getQuantidadeItensFilhos(key);

            if (validarQuantidade(totalItens, tmpCampanha)) {

                for (Produto produto : mapProdutos.get(key)) {

                    // Products with zero quantity are neither changed nor inserted.
                    if (produto.getQuantidade() > 0) {

                        // Gives every product of the group the first product's campaign policy
                        // before its discount is derived from it.
                        produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(tmpCampanha);

                        double percDesconto = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();

                        // Starts from the campaign percentage; the combo percentage below replaces
                        // it when a combo exists.
                        produto.setPercDescontoCalculado(percDesconto);

                        // Recarregando TerceiroCombo
                        produto.getPoliticasComerciais().setComboContinuo(campanhaBll.carregarTerceiroCombo(App.getPedido().getFilial().getCodigo(), produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo()));
                        // When no discount has been applied yet, the campaign's own range becomes
                        // an interval and the first interval's percentage is applied as a
                        // fraction. Example: percDesconto 5 in the first interval gives
                        // percDescontoAplicado 0.05.
                        if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() == 0 && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() == null) {
                            double min = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();
                            double max = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima();
                            double perc = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                            produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().adicionarIntervalo(min, max, perc);
                            produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(0).getPercDesconto() / 100);

                        }
                        // A continuous combo, when found for the campaign, overrides the
                        // percentage set above.
                        if (produto.getPoliticasComerciais().getComboContinuo() != null) {
                            percDesconto = produto.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                            produto.setPercDescontoCalculado(percDesconto);
                        }

                        // Inserindo as informações do fornecedor nos produtos.
                        Fornecedores fornecedoresBuss = new Fornecedores();
                        // A supplier BLL is opened and released for each product, so the lookup
                        // cost grows with the number of items.
                        produto.setFornecedor(fornecedoresBuss.ObterFornecedorDoProduto(produto.getCodigo()));
                        fornecedoresBuss.Dispose();

                        long codigoProduto;
                        // A package barcode above zero is preferred as the key; a product whose
                        // barcode is 0 is keyed by its own code.
                        if (produto.getCodigoBarrasEmbalagem() > 0){
                            codigoProduto = produto.getCodigoBarrasEmbalagem();
                        }
                        else{
                            codigoProduto = produto.getCodigo();
                        }

                        // The first product seen for a key is kept; a second one with the same key
                        // is not added and produces the duplicate message instead.
                        if (arrayProdutos.get(codigoProduto) == null) {
                            arrayProdutos.put(codigoProduto, produto);
                        }
                        else{

                            String messagem = "A campanha apresenta produtos com código de barras idênticos: \n" +
                                    produto.getCodigo() + "," + arrayProdutos.get(codigoProduto).getCodigo() +
                                    "\nVerifique o cadastro dos mesmos!";

                            msgErro = String.format(messagem);
                        }

                    }
                }

                // A duplicate stops the whole insertion after the group's loop has finished.
                if (!msgErro.isEmpty()) {
                    gerarAlertDialog("A campanha não pôde ser inserida!", msgErro, android.R.attr.alertDialogIcon, null, null, true);
                    campanhaBll.Dispose();
                    return;

                }
            } else {
                String adicional = "";
                String titulo;

                // Campaigns that use the principal product code label the group's key as the
                // principal product in the message.
                if (tmpCampanha.isUtilizaCodProdPrincipal()){
                    adicional = " Principal";
                }

                // A maximum of 0 means no upper bound, so only the minimum is shown. Example:
                // minimum 12 and 10 typed shows both numbers with two decimals.
                if (tmpCampanha.getQtMaxima() == 0)
                {
                    titulo = String.format("Informe uma quantidade válida\nProduto" + adicional + ": %d - %s.\nQuantidade Mínima: %.2f\nQuantidade Informada: %.2f",
                            key,
                            mapProdutos.get(key).get(0).getDescricao(),
                            tmpCampanha.getQtMinima(),
                            totalItens);
                }
                else {
                    titulo = String.format("Informe uma quantidade válida\nProduto" + adicional + ": %d - %s.\nQuantidade Mínima: %.2f\nQuantidade Máxima: %.2f\nQuantidade Informada: %.2f",
                            key,
                            mapProdutos.get(key).get(0).getDescricao(),
                            tmpCampanha.getQtMinima(),
                            tmpCampanha.getQtMaxima(),
                            totalItens);
                }

                gerarAlertDialog("Quantidade Inválida!", titulo, android.R.attr.alertDialogIcon, null, null, true);
                // The campaign BLL is opened before the loop, so each early return releases it
                // itself.
                campanhaBll.Dispose();
                return;
            }
        }

        campanhaBll.Dispose();

        Produtos prodArrayBLL = new Produtos();

        //Validando numero maximo de itens do pedido
        if(App.getPedido().getFilial().getNumeroMaximoItensNF() > 0)
        {
            if((prodArrayBLL.getNumItensProdutosNoPedido(App.getPedido().getNumRegiao()) + arrayProdutos.size()) > App.getPedido().getFilial().getNumeroMaximoItensNF())
            {
                gerarAlertDialog("Atenção", String.format(App.getAppContext().getString(R.string.BLL_ErrQtdeMaximaItensPedido) , App.getPedido().getFilial().getNumeroMaximoItensNF()), 0, null, null, "OK", null, true);
                prodArrayBLL.Dispose();
                return;
            }
        }

        // Options passed by name to AsyncTaskInserirProdutos along with the products.
        HashMap<String, Boolean> configuracoes = new HashMap<>();
        configuracoes.put("INSERIR_VIA_CAMPANHA_DESCONTO", true);
        configuracoes.put("MANTER_QUANTIDADE", true);
        configuracoes.put("INSERIR_PARCIAL", true);

        // The task receives this dialog and the product array. executeOnExecutor with
        // THREAD_POOL_EXECUTOR runs it in parallel with other AsyncTasks instead of on the default
        // serial queue.
        AsyncTaskInserirProdutos asyncTaskInserirProdutos = new AsyncTaskInserirProdutos(getActivity(), App.getPedido(), arrayProdutos, getDialog(), configuracoes);
        asyncTaskInserirProdutos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        prodArrayBLL.Dispose();
    }

    /**
     * Both bounds are inclusive and a maximum of 0 means no upper bound. Examples: minimum 10,
     * maximum 0 and total 50 passes; minimum 10, maximum 40 and total 50 fails; a total of exactly
     * 10 passes.
     */
    public final boolean validarQuantidade(double totalItens, CampanhaDesconto tmpCampanha) {
        Produto produto = new Produto();

        if ((totalItens > tmpCampanha.getQtMaxima() && tmpCampanha.getQtMaxima() != 0) || totalItens < tmpCampanha.getQtMinima()) {
            return false;
        }

        return true;
    }

    /**
     * Repeats the quantity-range and duplicate-code checks of adicionarItens without changing any
     * product or showing any message, so the caller can decide before removing the campaign's
     * items from the order. It returns false at the first failure and does not include the branch
     * item-limit check.
     */
    private boolean itensCampanhaValidos() {
        LongSparseArray<Produto> codigos = new LongSparseArray<>();
        for (Long key : mapProdutos.keySet()) {
            CampanhaDesconto tmpCampanha = mapProdutos.get(key).get(0).getPoliticasComerciais().getPoliticaCampanhaDesconto();
            if (!validarQuantidade(getQuantidadeItensFilhos(key), tmpCampanha)) {
                return false;
            }
            for (Produto produto : mapProdutos.get(key)) {
                if (produto.getQuantidade() > 0) {
                    // Same key rule as adicionarItens: package barcode when above zero, otherwise
                    // the product code, shared across all groups.
                    long codigo = produto.getCodigoBarrasEmbalagem() > 0 ? produto.getCodigoBarrasEmbalagem() : produto.getCodigo();
                    if (codigos.get(codigo) != null) {
                        return false;
                    }
                    codigos.put(codigo, produto);
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Codes collected in getGroupView while rows were bound are reported only once the
        // fragment is destroyed.
        if (this.produtoCodigoPrincIncorreto) {
            String mensagem = "Não foi possível carregar Campanhas de Desconto:\nProduto(s) com codigo principal incorreto \n" + listaProdCodigoPrincIncorreto;
            gerarAlertDialog("Aviso", mensagem, 0, "OK", null);
        }
    }

    /**
     * Sums getQuantidadeEmbalagem over the list stored under the given key. With both package
     * settings on, each quantity is divided by the selected package factor. Example: 24 with
     * factor 12 contributes 2. A key with no list makes the loop throw, which getGroupView
     * catches.
     */
    public final double getQuantidadeItensFilhos(Long codigoPrincipal) {
        double total = 0;
        List<Produto> produtosFilhos = this.mapProdutos.get(codigoPrincipal);

        for (Produto produto : produtosFilhos) {
            if (isWinthor27 && isVendaEmbalagem) {
                total = (total+(produto.getQuantidadeEmbalagem() / produto.getEmbalagemSelecionada().getFator()));
            } else {
                total = (total+produto.getQuantidadeEmbalagem());
            }
        }
        return total;
    }

    /**
     * Returns null when the item is valid; otherwise shows the message and returns it. The alert's
     * Ok button redraws the list from the model before closing, and the title depends on whether
     * the item's campaign is proportional.
     */
    public final String validarAlteracaoItem(List<Produto> produtos, Produto produto) {
        CampanhasDesconto campanhaDescontoBLL = new CampanhasDesconto();

        String msgValidacaoCampanha = campanhaDescontoBLL.validarAlteracaoItemCampanha(produtos, produto);

        if (msgValidacaoCampanha != null) {
            final DialogInterface.OnClickListener clickListenerDefault = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adapterItem.notifyDataSetChanged();
                    dialog.dismiss();
                }
            };
            String descricao;

            if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isProporcionalidade()) {
                descricao = "Campanha por Proporção!";
            } else {
                descricao = "Campanha Inválida!";
            }

            gerarAlertDialog(descricao, msgValidacaoCampanha, android.R.attr.alertDialogIcon, "Ok.", clickListenerDefault);
        }

        campanhaDescontoBLL.Dispose();
        return msgValidacaoCampanha;
    }

    /**
     * Works as a toggle: if the previous message is still showing, this call only closes it and
     * its own message is dropped. An empty message shows nothing, which the discount watcher
     * relies on when no warning was collected.
     */
    public final void showMessage(String titulo, String msg) {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {

            if (!msg.isEmpty()) {
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(titulo)
                        .setMessage(msg).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Pre-fills quantities for an edited campaign. When the order has no item list, quantities
     * come from the order's base products; otherwise they come from the order items, which also
     * lend their campaign policy. Each quantity is divided by its package factor, with 0 treated
     * as 1, and rounded away from zero to the order's sale decimals. Example: 24 with factor 12
     * gives 2. When several entries share a code, the last match wins.
     */
    public final void defineQuantidade() {

        Pedidos pedidosBLL = new Pedidos();
        ArrayList<Produto> listaProdutos = pedidosBLL.getListaProdutoPedido(App.getPedido());
        pedidosBLL.Dispose();

        for (Long key : this.mapProdutos.keySet()) {
            long p = key;

            for (Produto produto : this.mapProdutos.get(p)) {

                if (listaProdutos == null || listaProdutos.isEmpty()) {
                    //Carregar Quantidades produtos base.
                    for (ProdutoBase produtoBase : App.getPedido().getListProdutoBase()) {
                        if (produtoBase.getCodigo() == produto.getCodigo()) {
                            double fatorEmbProdutoBase = produtoBase.getFatorEmbalagem() == 0 ? 1 : produtoBase.getFatorEmbalagem();
                            produto.setQuantidade(Math.round(produtoBase.getQuantidade() / fatorEmbProdutoBase, App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO));
                        }
                    }
                } else {
                    // Quantidades produtos iniciais.
                    for (Produto produtoPedido : listaProdutos) {
                        if (produtoPedido.getCodigo() == produto.getCodigo()) {
                            double fatorEmbProduto = produtoPedido.getFatorEmabalagem() == 0 ? 1 : produtoPedido.getFatorEmabalagem();
                            produto.setQuantidade(Math.round(produtoPedido.getQuantidade() / fatorEmbProduto, App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO));
                            produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(produtoPedido.getPoliticasComerciais().getPoliticaCampanhaDesconto());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {

            // Host lookup order is the activity, then the target fragment, then the parent
            // fragment; when none implements the callback the field stays null.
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
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // The host is told about every dismissal, whether or not anything was inserted.
        if (dialogCampanhaDismiss != null)
            this.dialogCampanhaDismiss.callbackDialogCampanha();
    }

    /**
     * Adapter over the same lists as mapProdutos. The group list holds the first product of each
     * entry in key-set order, and its index is the group position used by currentGroup, listHolder
     * and the holders' posicao.
     */
    public class ExpandableAdapterItensCampanha extends BaseExpandableListAdapter implements View.OnTouchListener {

        public List<Produto> produtos = new ArrayList<>();
        public Context context;
        public Map<Long, List<Produto>> produtosFilhos;
        /**
         * Group position last written by the quantity watcher; 0 until any quantity is typed.
         */
        public int currentGroup = 0;

        /**
         * Last holder bound for each group position, used by onQuantidadeItensChange to update the
         * group row from a child edit. A position whose row was never bound has no entry.
         */
        public Map<Integer, ViewHolder> listHolder = new HashMap<>();

        /**
         * Tag put on each child quantity field so onQuantidadeItensChange can find the group key
         * and the group position from the view alone.
         */
        public class AuxCodProdPrinc {
            public int codProdPrinc;
            public int groupPosition;
        }

        public ExpandableAdapterItensCampanha(Map<Long, List<Produto>> produtosFilhos, Context context) {

            // Each list must hold at least one product, because get(0) on an empty list throws
            // here.
            for (Long key : produtosFilhos.keySet()) {
                this.produtos.add(produtosFilhos.get(key).get(0));
            }

            this.produtosFilhos = produtosFilhos;
            this.context = context;

            listHolder = new HashMap<>();

        }

        @Override
        public int getGroupCount() {
            return this.produtos.size();

        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // A product that is its own principal uses its own code as the key. Otherwise the
            // principal code is tried first, and when no list is stored under it the null result
            // throws and the lookup falls back to the product's own code. Example: code 100 with
            // principal 90 and no entry 90 uses the list under 100.
            if (this.produtos.get(groupPosition).getCodigo() == this.produtos.get(groupPosition).getCodigoPrincipal()) {
                return produtosFilhos.get(Long.valueOf(this.produtos.get(groupPosition).getCodigo())).size();
            }else {
                try {
                    return produtosFilhos.get(Long.valueOf(this.produtos.get(groupPosition).getCodigoPrincipal())).size();
                }
                catch (NullPointerException ex){
                    return produtosFilhos.get(Long.valueOf(this.produtos.get(groupPosition).getCodigo())).size();
                }
            }
        }

        @Override
        public Produto getGroup(int groupPosition) {
            return this.produtos.get(groupPosition);
        }

        public Produto getCurrentGroup() {
            return this.produtos.get(currentGroup);
        }

        public List<Produto> getGroupList() {
            return this.produtos;
        }

        @Override
        public Produto getChild(int groupPosition, int childPosition) {
            // Same key choice as getChildrenCount but without the fallback to the product's own
            // code.
            if (this.produtos.get(groupPosition).getCodigo() == this.produtos.get(groupPosition).getCodigoPrincipal()) {
                return this.produtosFilhos.get(Long.valueOf(this.produtos.get(groupPosition).getCodigo())).get(childPosition);
            }
            return this.produtosFilhos.get(Long.valueOf(this.produtos.get(groupPosition).getCodigoPrincipal())).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are product codes, and hasStableIds returns false, so the list does not rely on
            // them across data changes.
            return this.produtos.get(groupPosition).getCodigo();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            if (this.produtos.get(groupPosition).getCodigo() == this.produtos.get(groupPosition).getCodigoPrincipal()) {
                return this.produtosFilhos.get(Long.valueOf(this.produtos.get(groupPosition).getCodigo())).get(childPosition).getCodigo();
            }
            return this.produtosFilhos.get(Long.valueOf(this.produtos.get(groupPosition).getCodigoPrincipal())).get(childPosition).getCodigo();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Returns null for a group position whose row has not been bound yet.
         */
        public ViewHolder getViewHolder(int position){
            return listHolder.get(position);
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            Produto prod = getGroup(groupPosition);
            final ViewHolder holder;
            // True only when a row is inflated; the listeners below are attached just once per
            // row, and because rows are recycled they read holder.posicao at event time instead of
            // capturing groupPosition.
            final boolean novaLinha = convertView == null;

            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.dialog_itenscampanha_row_saborelle, null);
                holder = new ViewHolder(convertView);

                // When the product's own policy uses the principal code, the row's text fields
                // cannot take focus and the stock label is hidden.
                if (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().isUtilizaCodProdPrincipal()) {
                    holder.txtCodigo.setFocusable(false);
                    holder.txtDescricao.setFocusable(false);
                    holder.txtQuantidade.setFocusable(false);

                    holder.txtEstDisp.setVisibility(View.GONE);
                }

                // Applies above API 25. A group with a single child lets the list's descendants
                // take focus and puts focus on its quantity field; tapping the field selects its
                // text so typing replaces it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    if (getChildrenCount(groupPosition) == 1) {
                        listViewItens.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        listViewItens.clearFocus();
                        listViewItens.setFocusable(false);
                        holder.txtQuantidade.requestFocus();
                    }

                    holder.txtQuantidade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText view = (EditText) v;
                            view.selectAll();
                        }
                    });
                }

                // Only campaigns that do not use the principal code get an editable group quantity
                // with these listeners; otherwise the group total is summed from the children.
                if (!DialogItensCampanhaSaborelle.this.campanhaDesconto.isUtilizaCodProdPrincipal()) {
                    holder.txtEstDisp.setText("Est: " + App.numFormat.format(Math.round(prod.getEstoqueDisponivel(), 1, Math.MidpointRounding.AWAY_FROM_ZERO)));

                    holder.txtQuantidade.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                            // Runs before the editando check, so text set while binding also moves
                            // currentGroup.
                            currentGroup = holder.posicao;

                            // editando is false while the row is being bound, so text set by the
                            // code does not write back into the product.
                            if (holder.editando) {

                                double quantidade = 0;
                                // An empty field counts as 0; text that is not a number is logged
                                // and the product keeps its old quantity.
                                String field = editable.toString().equals("") ? "0" : editable.toString();

                                try {
                                    quantidade = Double.valueOf(field);

                                    Produto prod = getGroup(holder.posicao);

                                    // The typed quantity is written both to the policy's ordered
                                    // quantity and to the product itself.
                                    prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setQtPedido(quantidade);
                                    prod.setQuantidade(quantidade);

                                } catch (Exception ex) {

                                    Log.e("DialogItensCampanha", ex.toString());
                                }
                            }
                        }
                    });

                    holder.txtQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Leaving the field validates the changed item. For "MIQ" campaigns it
                            // also resets the discount field to the campaign percentage and
                            // refreshes the interval text.
                            if (!hasFocus) {
                                validarAlteracaoItem(produtos, getGroup(holder.posicao));

                                if ("MIQ".equals(getGroup(holder.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha())) {

                                    holder.textDesc.setText(String.valueOf(getGroup(holder.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto()));
                                    setarIntervalor(holder, getGroup(holder.posicao));

                                }
                            }
                        }
                    });

                    holder.textDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                        }
                    });

                    holder.txtQuantidade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The Done key clears focus, which runs the focus-lost validation
                            // above.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                holder.txtQuantidade.clearFocus();
                                return true;
                            }
                            return false;
                        }
                    });

                }

                // onTouch makes the discount field focusable when it is touched and takes focus
                // away from it when the row itself is touched.
                holder.textDesc.setOnTouchListener(this);
                convertView.setOnTouchListener(this);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CampanhaDesconto campanhaDesconto = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto();

            // A campaign with no maximum and no intervals gets one open interval from its own
            // range, so the interval loops below have an entry in that case.
            if (campanhaDesconto.getQtMaxima() == 0 && campanhaDesconto.getIntervalos().size() == 0) {

                double min = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();
                double max = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima();
                double perc = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().adicionarIntervalo(min, max, perc);
            }

            // Set on every bind, which replaces the previous listener. It lists every interval,
            // showing only the minimum when an interval's maximum is 0.
            holder.btn_intervalo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String msgIntervalo = "";
                    Produto prod = getGroup(holder.posicao);
                    for (int i = 0; i < prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); i++) {

                        if (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMaxima() == 0) {
                            msgIntervalo += String.format("Qtd. Min (%.2f) Perc Desc: (%.2f)\n", prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMinima(), prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto());
                        } else {
                            msgIntervalo += String.format("Qtd. Min: (%.2f) Max: (%.2f) Perc Desc: (%.2f)\n", prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMinima(), prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMaxima(), prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto());
                        }
                    }

                    showMessage("Intervalo por Quantidade", msgIntervalo);
                }
            });

            // The discount watcher is attached once per inflated row, like the other listeners.
            if (novaLinha) {
            holder.textDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Skipped while binding; only user edits are checked against the allowed
                    // discount.
                    if (holder.editando) {

                        double perc = 0;
                        String field = editable.toString().equals("") ? "0" : editable.toString();
                        String msg = "";

                        try {
                            perc = Double.valueOf(field);

                            Produto prod = getGroup(holder.posicao);

                            // For "MIQ" campaigns, the interval whose inclusive range contains the
                            // group's typed quantity is the only one checked.
                            if ("MIQ".equals(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha())) {

                                for (int i = 0; i < prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); i++) {

                                    //escolhe o intervalo.
                                    if (Double.valueOf(holder.txtQuantidade.getText().toString()) >= prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMinima()
                                            && Double.valueOf(holder.txtQuantidade.getText().toString()) <= prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMaxima()) {

                                        Double descIntervalo = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto();
                                        // The limit is the larger of the interval percentage and
                                        // the product's flexible discount times 100. Example:
                                        // interval 5 and flexible 0.08 give a limit of 8, so
                                        // typing 7 applies 0.07.
                                        Double descFlexivel = descIntervalo > (prod.getPercDescontoFlexivel() * 100) ? descIntervalo : (prod.getPercDescontoFlexivel() * 100);

                                        // Compara o desconto informado com o maior entre o do intervalo e o flexivel.
                                        if (perc <= descFlexivel) {

                                            // With principal-code campaigns the value goes to
                                            // every product stored under the group's principal
                                            // code. For discount type "F" the raw percentage is
                                            // also kept as the interval discount that getGroupView
                                            // shows.
                                            if (DialogItensCampanhaSaborelle.this.campanhaDesconto.isUtilizaCodProdPrincipal()) {
                                                for (Produto produto : mapProdutos.get((long) prod.getCodigoPrincipal())) {

                                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                                    if ("F".equals(produto.getTipoDesconto())) {
                                                        produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicadoIntervalo(perc);
                                                    }
                                                }
                                            } else {
                                                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                                if ("F".equals(prod.getTipoDesconto())) {
                                                    prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicadoIntervalo(perc);
                                                }

                                            }
                                        } else {
                                            // Over the limit the field is reset to the interval
                                            // percentage, which runs this watcher again with an
                                            // allowed value, and the interval percentage is
                                            // applied. Example: typing 10 against a limit of 8
                                            // resets the field to 5 and applies 0.05.
                                            holder.textDesc.setText(String.valueOf(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto()));
                                            prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto() / 100);

                                            msg += String.format("O valor do desconto informado (%.2f) é maior que o permitido: %.2f para esse intervalo", perc, descFlexivel);
                                        }

                                    }

                                }

                            } else {

                                // Other campaign types check the typed value against every
                                // interval in turn, so the last interval decides what is applied,
                                // and the message gains one sentence for each interval that is
                                // exceeded.
                                for (int i = 0; i < prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); i++) {

                                    Double descIntervalo = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto();
                                    Double descFlexivel = descIntervalo > (prod.getPercDescontoFlexivel() * 100) ? descIntervalo : (prod.getPercDescontoFlexivel() * 100);

                                    // Compara o desconto informado com o maior entre o do intervalo e o flexivel.
                                    if (perc <= descFlexivel) {

                                        if (DialogItensCampanhaSaborelle.this.campanhaDesconto.isUtilizaCodProdPrincipal()) {
                                            for (Produto produto : mapProdutos.get((long) prod.getCodigoPrincipal())) {
                                                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                            }
                                        } else {
                                            prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                        }
                                    } else {
                                        holder.textDesc.setText(String.valueOf(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto()));
                                        prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto() / 100);

                                        msg += String.format("O valor do desconto informado (%.2f) é maior que o permitido: %.2f", perc, descFlexivel);
                                    }
                                }
                            }

                            // Collected warnings are shown together; an empty message shows
                            // nothing.
                            showMessage("Aviso", msg);

                        } catch (Exception ex) {

                            Log.e("DialogItensCampanha", ex.toString());
                        }
                    }
                }

            });
            }

            // Cleared during binding so the setText calls below do not trigger the watchers'
            // write-back; set again once binding ends.
            holder.editando = false;

            for (int i = 0; i < prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); i++) {
                // With nothing applied yet, the first interval's percentage is applied as a
                // fraction and shown. Otherwise the stored interval value is shown when present,
                // or else the applied fraction times 100. Example: applied 0.05 with no interval
                // value shows 5.0.
                if (i == 0 && prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() == 0 && prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() == null) {
                    holder.posicao = groupPosition;
                    prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto() / 100);
                    holder.textDesc.setText(String.valueOf(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto()));
                } else if (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() != 0 || prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() != null) {
                    Double descAplicado = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo();
                    double somenteDescApl = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado();
                    String escolha = descAplicado != null ? String.valueOf(descAplicado) : String.valueOf(somenteDescApl * 100);
                    holder.textDesc.setText(escolha);
                }
            }

            // Stock is rounded away from zero to one decimal before formatting.
            holder.txtEstDisp.setText("Est: " + App.numFormat.format(Math.round(prod.getEstoqueDisponivel(), 1, Math.MidpointRounding.AWAY_FROM_ZERO)));
            holder.txtCodigo.setText(String.valueOf(prod.getCodigo()));
            holder.txtDescricao.setText(prod.getDescricao());
            holder.txtEmbalagem.setText(prod.getEmbalagem());
            // Shows the campaign's own range, not the interval list, under the row.
            setarIntervalor(holder, prod);
            holder.txtDescricao.setText(prod.getDescricao());

            // For principal-code campaigns the group quantity is the read-only sum of its
            // children, shown in bold. When the sum fails the dialog is closed and the code is
            // recorded for the notice shown in onDestroy.
            if (DialogItensCampanhaSaborelle.this.campanhaDesconto.isUtilizaCodProdPrincipal()) {

                try {
                    double quantidade = getQuantidadeItensFilhos(Long.valueOf(prod.getCodigoPrincipal()));

                    holder.txtQuantidade.setText(String.valueOf(quantidade));
                    holder.txtQuantidade.setEnabled(false);
                    holder.txtQuantidade.setTypeface(holder.txtQuantidade.getTypeface(), Typeface.BOLD);
                    holder.txtCodigo.setTypeface(holder.txtCodigo.getTypeface(), Typeface.BOLD);
                    holder.txtDescricao.setTypeface(holder.txtDescricao.getTypeface(), Typeface.BOLD);
                    holder.txtEmbalagem.setText(prod.getEmbalagem());

                } catch (Exception e) {

                    DialogItensCampanhaSaborelle.this.getDialog().dismiss();

                    produtoCodigoPrincIncorreto = true;
                    listaProdCodigoPrincIncorreto += "\n" + prod.getCodigo();
                }


            } else {
                holder.txtQuantidade.setText(String.valueOf(prod.getQuantidade()));
                holder.txtQuantidade.setEnabled(true);
                holder.txtQuantidade.setTypeface(holder.txtQuantidade.getTypeface(), Typeface.NORMAL);

                // Removes the expand arrow from the list for campaigns whose groups are edited
                // directly.
                listViewItens.setGroupIndicator(null);
            }

            // The discount field is editable only for discount type "F".
            if (prod.getTipoDesconto().equals("F")) {
                holder.textDesc.setEnabled(true);
            } else {
                holder.textDesc.setEnabled(false);
            }

            // Set last so that listeners act on this position from now on and user edits write
            // back into the product.
            holder.posicao = groupPosition;
            holder.editando = true;
            // Registers the holder for onQuantidadeItensChange; a recycled row registers under its
            // new position.
            listHolder.put(groupPosition, holder);
            convertView.setTag(holder);

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Produto produtoFilho = getChild(groupPosition, childPosition);

            ViewHolderChild holder;

            if (convertView == null) {
                // The adapter's context is the activity passed in onViewCreated, which this cast
                // requires.
                convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.dialog_itenscampanha_child_row_saborelle, parent, false);
                holder = new ViewHolderChild(convertView);

                holder.etxtQuantidade.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty text is ignored, so the focus listener clearing a zero value does
                        // not change the product.
                        if (holder.editando && editable.toString() != null && !editable.toString().isEmpty()) {

                            try {
                                Produto prod = getChild(holder.posicaoPai, holder.posicao);
                                double qtPedidoOriginal = prod.getQuantidade();
                                // The typed value replaces the product quantity, and the total
                                // label shows the resulting package quantity rounded to a whole
                                // number.
                                prod.setQuantidade(Double.parseDouble(editable.toString()));
                                double qtPedidoAtual = prod.getQuantidadeEmbalagem();

                                String complemento = String.valueOf(App.numFormat.format(Math.round(qtPedidoAtual, 0, Math.MidpointRounding.AWAY_FROM_ZERO)));

                                holder.txtQtdTotal.setText("Qt. Total: " + (exibirQuantidadeFormatoInteiro ? UtilFuncoes.formataQuantidadeParaInteiro(complemento) : complemento));

                                // The group row is recalculated only when the old quantity differs
                                // from the new package quantity.
                                if (qtPedidoOriginal != qtPedidoAtual) {
                                    onQuantidadeItensChange(holder.etxtQuantidade, holder.etxtQuantidade.hasFocus(), childPosition);
                                }
                            } catch (Exception ex) {

                                Log.e("DialogItensCampanha", ex.toString());
                            }
                        }
                    }
                });

                holder.etxtQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Gaining focus clears a zero value so typing starts fresh; losing focus
                        // puts a zero back as "0" or "0.0", depending on the integer-format
                        // setting.
                        double quantidade = UtilFuncoes.toDouble(holder.etxtQuantidade.getText().toString());
                        if (!hasFocus) {
                            if (quantidade == 0 || quantidade == 0.0) {
                                if (exibirQuantidadeFormatoInteiro) {
                                    holder.etxtQuantidade.setText("0");
                                } else {
                                    holder.etxtQuantidade.setText("0.0");
                                }
                            }
                        } else {
                            if (quantidade == 0 || quantidade == 0.0) {
                                holder.etxtQuantidade.setText("");
                            }
                        }
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderChild) convertView.getTag();
            }

            int codProdPrinc = produtoFilho.getCodigoPrincipal();

            // A new tag is built on each bind because a recycled row may now belong to another
            // group.
            AuxCodProdPrinc auxCodProdPrinc = new AuxCodProdPrinc();
            auxCodProdPrinc.codProdPrinc = codProdPrinc;
            auxCodProdPrinc.groupPosition = groupPosition;
            holder.etxtQuantidade.setTag(auxCodProdPrinc);

            // Cleared while binding so the setText below does not run the quantity watcher's
            // write-back.
            holder.editando = false;

            holder.txtCodigo.setText(String.valueOf(produtoFilho.getCodigo()));
            holder.txtDescricao.setText(produtoFilho.getDescricao());
            holder.txtDescricao.setText(produtoFilho.getDescricao());
            holder.txtEmbalagem.setText(produtoFilho.getEmbalagem());

            String quantidade = exibirQuantidadeFormatoInteiro ? UtilFuncoes.formataQuantidadeParaInteiro(produtoFilho.getQuantidade()) : produtoFilho.getQuantidade() + "";
            holder.etxtQuantidade.setText(quantidade);

            // Stored for the watcher, which looks the product up again through getChild at event
            // time.
            holder.posicao = childPosition;
            holder.posicaoPai = groupPosition;
            holder.txtEstDisp.setText("Est: " + App.numFormat.format(Math.round(produtoFilho.getEstoqueDisponivel(), 1, Math.MidpointRounding.AWAY_FROM_ZERO)));
            holder.txtQtdTotal.setText("Qt. Total: " + App.numFormat.format(Math.round(produtoFilho.getQuantidadeEmbalagem(), 0, Math.MidpointRounding.AWAY_FROM_ZERO)));
            holder.editando = true;

            return convertView;
        }

        /**
         * Recomputes the group total after a child edit and writes it into the group row, which
         * must already be bound, since a missing holder throws and is only logged. For "MIQ"
         * campaigns the interval holding the new total sets the ordered quantity and the displayed
         * and applied discount; other types compare the typed discount with each interval, as the
         * discount watcher does.
         */
        public void onQuantidadeItensChange(View v, boolean hasFocus, int childPosition) {
            try {
                AuxCodProdPrinc tag = (AuxCodProdPrinc) v.getTag();
                Produto prod = getChild(tag.groupPosition, childPosition);
                ViewHolder holderGroup = getViewHolder(tag.groupPosition);

                double quantidade = DialogItensCampanhaSaborelle.this.getQuantidadeItensFilhos(Long.valueOf(tag.codProdPrinc));

                holderGroup.txtQuantidade.setText(String.valueOf(quantidade));

                // The discount field is set to the interval percentage just before it is read
                // back, so the typed discount is replaced by that interval's value here.
                if ("MIQ".equals(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha())) {

                    double min = getGroup(holderGroup.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();

                    for (int i = 0; i < getGroup(holderGroup.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); i++) {

                        if (Double.valueOf(holderGroup.txtQuantidade.getText().toString()) >= getGroup(holderGroup.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMinima()
                                && Double.valueOf(holderGroup.txtQuantidade.getText().toString()) <= getGroup(holderGroup.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getQtMaxima()) {

                            double quantPediddo = Double.valueOf(holderGroup.txtQuantidade.getText().toString());
                            getGroup(holderGroup.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().setQtPedido(quantPediddo);

                            holderGroup.textDesc.setText(String.valueOf(getGroup(holderGroup.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto()));
                            setarIntervalor(holderGroup, getGroup(holderGroup.posicao));
                            Double perc = Double.valueOf(holderGroup.textDesc.getText().toString());
                            Double descIntervalo = getGroup(holderGroup.posicao).getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto();

                            if (perc <= descIntervalo) {

                                if (DialogItensCampanhaSaborelle.this.campanhaDesconto.isUtilizaCodProdPrincipal()) {
                                    for (Produto produto : mapProdutos.get((long) prod.getCodigoPrincipal())) {
                                        produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                    }
                                } else {
                                    prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                }
                            } else {
                                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto() / 100);
                            }
                        }
                    }
                } else {
                    // Reads the group's discount field for each interval; the last interval
                    // decides the applied value, as in the discount watcher.
                    for (int i = 0; i < prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().size(); i++) {

                        Double perc = Double.valueOf(holderGroup.textDesc.getText().toString());
                        Double descIntervalo = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto();

                        if (perc <= descIntervalo) {

                            if (DialogItensCampanhaSaborelle.this.campanhaDesconto.isUtilizaCodProdPrincipal()) {
                                for (Produto produto : mapProdutos.get((long) prod.getCodigoPrincipal())) {

                                    produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                    if ("F".equals(produto.getTipoDesconto())) {
                                        produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicadoIntervalo(perc);
                                    }
                                }
                            } else {
                                prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(perc / 100);
                                if ("F".equals(prod.getTipoDesconto())) {
                                    prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicadoIntervalo(perc);
                                }

                            }
                        } else {
                            prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getIntervalos().get(i).getPercDesconto() / 100);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("Deu zika ao recalcular o total itens inseridos.", e.toString() + " Linha 968 - DialogItensCampanha.java");
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (view instanceof EditText) {
                    EditText editText = ((EditText) view);

                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                } else {
                    // Touches on the row itself arrive here; its tag is the group ViewHolder set
                    // in getGroupView.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.textDesc.setFocusable(false);
                    holder.textDesc.setFocusableInTouchMode(false);
                }
            } catch (Exception ex) {
                Log.e("ERROR_CAMPANHAS_DESCONTO", ex.toString());
            }
            return false;
        }

        /**
         * Shows the campaign-level range, not an interval. A maximum of 0 shows only the minimum,
         * and values are printed with two decimals.
         */
        public void setarIntervalor(ViewHolder holder, Produto prod) {
            double min = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMinima();
            double max = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getQtMaxima();
            double perc = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();

            if (max == 0) {
                holder.txtIntervaloQuantidade.setText(String.format("Qtd. Min (%.2f) Perc Desc: (%.2f)\n", min, perc));
            } else {
                holder.txtIntervaloQuantidade.setText(String.format("Qtd. Min: (%.2f) Max: (%.2f) Perc Desc: (%.2f)\n", min, max, perc));
            }
        }

        /**
         * Views of one child row plus the positions and editing flag that its listeners read at
         * event time.
         */
        public class ViewHolderChild {
            public TextView txtCodigo, txtDescricao, txtEmbalagem, txtEstDisp, txtQtdTotal;
            public EditText etxtQuantidade;
            public int posicao;
            public int posicaoPai;
            public boolean editando;

            public ViewHolderChild(View convertView) {
                this.txtCodigo = convertView.findViewById(R.id.txtCodigoProd);
                this.txtDescricao = convertView.findViewById(R.id.txtDescricao);
                this.txtEmbalagem = convertView.findViewById(R.id.txtEmb);
                this.etxtQuantidade = convertView.findViewById(R.id.etxtQuantidade);
                this.txtEstDisp = convertView.findViewById(R.id.txtEstDisp);
                this.txtQtdTotal = convertView.findViewById(R.id.txtQtTotal);
            }
        }

        /**
         * Views of one group row plus its current position and the flag that stops binding from
         * writing back into the product.
         */
        public class ViewHolder {
            public TextView txtCodigo, txtDescricao, txtEmbalagem, txtDivider, txtEstDisp, txtIntervaloQuantidade;
            public EditText txtQuantidade, textDesc;
            public LinearLayout LayoutEdit;
            public AppCompatButton btn_intervalo;
            public int posicao;
            public boolean editando;

            public ViewHolder(View convertView) {
                this.txtCodigo = convertView.findViewById(R.id.txtCodigoProd);
                this.txtDescricao = convertView.findViewById(R.id.txtDescricao);
                this.txtEmbalagem = convertView.findViewById(R.id.txtEmb);
                this.txtQuantidade = convertView.findViewById(R.id.txtquantidade);
                this.txtDivider = convertView.findViewById(R.id.div_dialogitenscampanha_row);
                this.txtEstDisp = convertView.findViewById(R.id.txtEstDisp);
                this.textDesc = convertView.findViewById(R.id.EdtText_PercDesc);
                this.LayoutEdit = convertView.findViewById(R.id.Layout_Edit);
                this.btn_intervalo = convertView.findViewById(R.id.btn_intervalo);
                // The interval button takes the stock label's text colors so it matches the row
                // text.
                this.btn_intervalo.setTextColor(this.txtEstDisp.getTextColors());
                this.txtIntervaloQuantidade = convertView.findViewById(R.id.txtIntervaloQuantidade);
            }
        }

    }

}
