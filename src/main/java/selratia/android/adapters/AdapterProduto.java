/*
 * Shows a list of Produto records as rows of a BaseAdapter-backed list and handles what happens
 * when a row is tapped or long-pressed. The constructor reads every display setting once into
 * fields. getView then uses those fields on each bind to show or hide fields, format stock and
 * prices, colour the name, build a strip of legend icons, load a photo thumbnail with Glide, and
 * attach click handlers. Multi-selection is tracked in two maps keyed by barcode or product code.
 * A background task fills each row's monthly sales list, and the row's RecyclerView tag marks the
 * latest task so that late results are discarded.
 */
package selratia.android.adapters;

import static norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import norvavan.android.Data.Utilities.Math;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import selratia.android.App;
import selratia.android.R;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Integracoes;
import selratia.android.BLL.LinksAcessosExternos;
import selratia.android.DAL.Produtos;
import selratia.android.Entity.ComissaoDiferenciada;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.QuantidadeVendaMes;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.activities.ActPedidoTabelaImagens;
import selratia.android.activities.ActProdutoListagem;
import selratia.android.activities.ActProdutosGrade;
import selratia.android.dialogs.DialogKitOpen;
import selratia.android.enums.EnumProdutoListagemTipoOperacao;
import selratia.android.enums.LegendaProduto;
import selratia.android.enums.TamanhoFonte;
import selratia.android.fragments.FragPedidoTabela;
import selratia.android.interfaces.IInsertProdutosMultSelecao;
import selratia.android.interfaces.OpenKitAberto;
import selratia.android.utilities.CadastroLegenda;
import selratia.android.utilities.UtilImagemProduto;

/**
 * Also implements OpenKitAberto: abrir passes this adapter as the last argument to
 * abrirDialogAdicionarProduto, which lets those dialogs call back abrirKitAberto.
 */
public class AdapterProduto extends BaseAdapter implements OpenKitAberto {

    /**
     * When non-null, rows get the select-or-open click handler and the fragment's long-click
     * listener. When null, the Context type (ActProdutosGrade or ActProdutoListagem) picks the
     * handlers instead. abrir's last branch calls it without a null check, so it must be set
     * whenever abrir runs outside ActProdutosGrade.
     */
    public FragPedidoTabela fragPedidoTabela;
    /**
     * Used only by abrirKitAberto, as the manager that shows DialogKitOpen.
     */
    public FragmentManager childFragmentManager;
    public Context context;
    /**
     * Holds the caller's list by reference. addMaisProdutos appends to this same list, and
     * positions stored in listaDeIndexProdutosSelecionados index into it.
     */
    public List<Produto> listaProdutos;
    /**
     * Receives the selected-item count after each multi-select toggle and after
     * removerMarcacoesMultSelecao. It may be null, and every call site checks for that.
     */
    public IInsertProdutosMultSelecao telaTabelaMultSelecao;
    public boolean filtrandoPeloMenuProdutos;
    /**
     * Zero turns the cap off. When it is positive and a product's available stock is above it, the
     * stock cell shows the word "Normal" instead of the number.
     */
    public int quantidadeMaximaEstoque;
    /**
     * These four flags come from "S"/"N" string settings. Only an exact "S" turns one on, and any
     * other value or the "N" default leaves it off.
     */
    public Boolean vIsFieldVisible_PMC;
    public Boolean vIsFieldVisible_PF;
    public Boolean vIsFieldVisible_PercPF;
    public Boolean vIsUsaNomeEcommerce;

    //Inf Extras
    public SharedPreferences preferences;
    /**
     * Enables the per-row monthly sales panel and its background query, unless the list is
     * filtered from the products menu.
     */
    public boolean exibirQuantidadeVendaMes = false;
    public int tamanhoFonteDescricao;
    /**
     * When true, rows whose available stock is zero or below are drawn in red, except for brokers
     * and for products already in the order.
     */
    public boolean validaCorEstoqueDisp = false;
    public boolean validarLegendaPontos;
    /**
     * Gates validarLegendaPositivacao. When false, no positivation legend bits are ever set.
     */
    public boolean isNotifyPosProduct = false;
    public boolean mostarColunaPVendaNoPreco = false;
    public boolean mostarColunaPVendaSemImposto = false;
    public boolean validaForaLinhaFilial;
    public boolean ocultarPrecoVenda = false;
    public boolean ocultarEstoqueDisponivel = false;
    public boolean usaEstoquePrevisaoVendas;
    public boolean mostrarCasasDecimaisVendaListagem;
    /**
     * Decimal places used with Math.round(…, AWAY_FROM_ZERO) for prices, applied only when
     * mostrarCasasDecimaisVendaListagem is true. Defaults to 2 when the setting is absent.
     */
    public int numeroDeCasasDecimais;
    public boolean exibirEstoqueBloqueado;
    public boolean ocultarPrecoRevista;
    public boolean exibirDescricao2;
    public boolean abrirProdutoNaMultSelecao;
    public boolean ocultarEstoqueContabil;
    public boolean isBroker = false;
    public boolean exibirEmbalagemMaster = false;
    public Boolean exibirCodigoDeBarras;
    public boolean exibePrecoUnitarioListagem;
    public boolean exibeInformacoesTecnicas;
    public Boolean exibirMarca;
    public boolean ocultarEmbalagem;
    /**
     * Final, so it is fixed by the constructor for the adapter's lifetime. It controls only the
     * visibility of the unit label and text.
     */
    public final boolean exibirUnidadeDoProduto;
    public Boolean exibirCodigoDeFabirca;
    public boolean apresentarNumOriginal;

    /**
     * Passed to Produto.temComissaoDiferenciada for every bound row. It is replaced as a whole by
     * setComissoesDiferenciadas.
     */
    public List<ComissaoDiferenciada> arrayComissoesDiferenciadas = new ArrayList<>();
    /**
     * Per-row expand/collapse overrides for the extras panel, keyed by list position rather than
     * by product. A position keeps its state even if a different product later sits there.
     * limparConfiguracoes empties it.
     */
    public LinkedHashMap<Integer,Boolean> hashMapExibirInfExtras = new LinkedHashMap<>();
    /**
     * Shared Bundle handed to the long-click listener factories and to Integracoes.abrirUrl. The
     * ActProdutoListagem long-click menu overwrites its "codprod" and "codauxiliar" entries with
     * the pressed product's values.
     */
    public Bundle parametrosAdicionais;

    /**
     * Selected products keyed by barcode when it is positive, otherwise by product code. Two
     * products with the same key share one entry, and the later tap replaces the earlier one.
     */
    public Map<Long, Produto> listaProdutosSelecionados;
    /**
     * Same keys as listaProdutosSelecionados, mapped to the row position where each product was
     * selected. removerMarcacoesMultSelecao uses these positions to clear the checked flag.
     */
    public Map<Long, Integer> listaDeIndexProdutosSelecionados;
    /**
     * Layout resource inflated for new rows. It is fixed in the constructor from layoutSimplicado.
     */
    public int layoutProduto;
    public boolean inserirProdutoGrade;
    public boolean layoutSimplicado;

    /**
     * Reads all settings once. Settings changed later do not reach an existing adapter.
     * App.getConfiguracoesPedido() is dereferenced without a null check, while App.getPedido() may
     * be null and then leaves the campaign-points and broker flags false.
     */
    public AdapterProduto(Context context, List<Produto> arrayList, FragPedidoTabela fragment,
                          boolean filtrandoPeloMenuProdutos,
                          Bundle pDadosAdd,
                          IInsertProdutosMultSelecao telaTabelaMultSelecao,
                          FragmentManager childFragmentManager) {
        this.context = context;
        this.childFragmentManager = childFragmentManager;
        this.listaProdutos = arrayList;
        this.fragPedidoTabela = fragment;
        this.filtrandoPeloMenuProdutos = filtrandoPeloMenuProdutos;
        // Default shared preferences, read later by exibirInformacoesExtras. The font size on the
        // next line comes from a separate private preferences file named "PESalesPrefs", with the
        // Media size as its default.
        preferences =  PreferenceManager.getDefaultSharedPreferences(context);
        exibirQuantidadeVendaMes = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_VENDA_MES",false);
        int tamanhoFonte = context.getSharedPreferences("PESalesPrefs", context.MODE_PRIVATE).getInt("tamanhoFonteDescricaoProdutos", TamanhoFonte.Media.getTamanho());
        tamanhoFonteDescricao = tamanhoFonte;
        validaCorEstoqueDisp = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ATIVAR_COR_ESTOQUE_DISP_ZERADO",false);
        parametrosAdicionais = pDadosAdd;
        listaProdutosSelecionados = new HashMap<>();
        listaDeIndexProdutosSelecionados = new HashMap<>();
        // False when no order is loaded. Otherwise it takes the order's campaign-points setting.
        validarLegendaPontos = App.getPedido() != null
                ? App.getPedido().getConfiguracoes().isExibeCampanhaPontos()
                : false;
        this.telaTabelaMultSelecao = telaTabelaMultSelecao;
        quantidadeMaximaEstoque = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QUANTIDADE_MAXIMA_ESTOQUE",0);
        // Each string setting is compared with "S". A missing setting falls back to "N" and the
        // flag stays false.
        vIsUsaNomeEcommerce = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", "N").equals("S");
        vIsFieldVisible_PMC = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PMC", "N").equals("S");
        vIsFieldVisible_PF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PF", "N").equals("S");
        vIsFieldVisible_PercPF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PERC_PF", "N").equals("S");
        isNotifyPosProduct = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GERAR_DADOS_POS_PRODUTOS", "N").equals("S");
        mostarColunaPVendaNoPreco = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MOSTRAR_COLUNA_PVENDA_NA_LISTAGEM", "N").equals("S");
        mostarColunaPVendaSemImposto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MOSTRAR_COLUNA_PVENDASEMIMPOSTO_NA_LISTAGEM", "N").equals("S");
        validaForaLinhaFilial = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "VALIDAR_FORA_LINHA_FILIAL_VENDA", "N").equals("S");
        isBroker = App.getPedido() != null
                ? App.getPedido().isBroker()
                : false;
        usaEstoquePrevisaoVendas = App.getConfiguracoesPedido().isUsaMetaPrevisaoVendas();
        mostrarCasasDecimaisVendaListagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CASAS_DEC_VENDA_LISTAGEM",false);
        // Read from the ERP settings origin, unlike the others, which use SelraTia.
        numeroDeCasasDecimais = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.ERP,"CON_NUMCASASDECVENDA", 2);
        exibirEstoqueBloqueado = App.getConfiguracoesPedido().isExibirEstoqueBloqueado();
        ocultarPrecoRevista = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_PRECO_REVISTA",false);
        exibirDescricao2 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VISUALIZAR_DESCRICAO2_PRODUTOS",false);
        abrirProdutoNaMultSelecao= Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ABRIR_PRODUTO_NA_MULTSELECAO",false);
        ocultarEstoqueContabil= Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_ESTOQUE_CONTABIL_LIST",false);
        exibirEmbalagemMaster = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_PROD_EMB_MASTER", false);
        ocultarPrecoVenda = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_OCULTA_PVENDA","N").equals("S");
        exibirCodigoDeBarras = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S");
        exibePrecoUnitarioListagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_PRECO_UNIT_LISTAGEM", false);
        exibeInformacoesTecnicas = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_INFTECNICAS", false);
        exibirMarca = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"LIST_PROD_FIELD_MARCA", "N").equals("S");
        // Inverted: available stock stays hidden unless the setting is exactly "S".
        ocultarEstoqueDisponivel = !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"LIST_PROD_FIELD_ESTOQUE", "N").equals("S");
        apresentarNumOriginal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"APRESENTAR_NUM_ORIGINAL", false);
        // Defaults to true, so the factory code is shown unless the setting explicitly turns it
        // off.
        exibirCodigoDeFabirca = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", true);
        ocultarEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"OCULTAR_EMBALAGEM_LISTAGEM", false);
        exibirUnidadeDoProduto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"LIST_PROD_UND", true);
        this.inserirProdutoGrade = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"INSERIR_PROD_GRADE", false);

        layoutSimplicado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LAYOUT_TABELA_SIMPLIFICADO", false);
        // getView calls setLayoutManager on mRecyclerViewTotalMes and sets visibility on several
        // containers for either layout, so both layouts must contain those ids.
        layoutProduto = layoutSimplicado ? R.layout.adapter_pedido_tabela_simplificado : R.layout.adapter_pedido_tabela;
    }

    /**
     * Replaces the list reference without notifying the list. Rows pick up the new commissions
     * only when they are bound again.
     */
    public void setComissoesDiferenciadas(List<ComissaoDiferenciada> pComissoes) {
        arrayComissoesDiferenciadas = pComissoes;
    }

    /**
     * Appends to the shared list and notifies, so the list passed to the constructor must be
     * mutable.
     */
    public void addMaisProdutos(List<Produto> pProdutos) {
        this.listaProdutos.addAll(pProdutos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.listaProdutos.size();
    }

    /**
     * Drops every per-position expand override, so rows fall back to the preferences the next time
     * they bind. It does not notify the list by itself.
     */
    public void limparConfiguracoes() {
        hashMapExibirInfExtras.clear();
    }

    @Override
    public Object getItem(int position) {
        return this.listaProdutos.get(position);
    }

    /**
     * The id is simply the position, so ids change whenever items are inserted or removed before a
     * row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only forwards to the base class, which makes bound list views request their rows again.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Clears the checked flag on the product at each recorded position, then empties both maps and
     * reports zero selected. It relies on listaProdutos still holding each selected product at the
     * position recorded when it was tapped.
     */
    public void removerMarcacoesMultSelecao() {
        for (Long key : listaDeIndexProdutosSelecionados.keySet()) {
            int index = listaDeIndexProdutosSelecionados.get(key);
            listaProdutos.get(index).setCheckedParaMultSelecao(false);
        }
        listaDeIndexProdutosSelecionados.clear();
        listaProdutosSelecionados.clear();

        if (telaTabelaMultSelecao != null) {
            telaTabelaMultSelecao.setQuantidadeItensSelecionados(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns 0 when the map is null; otherwise it returns the number of distinct selection keys.
     */
    public int getQuantItensMultSelecao() {
        return listaProdutosSelecionados != null
                ? listaProdutosSelecionados.size()
                : 0;
    }

    /**
     * Builds a new list from the map values and skips null entries. HashMap gives no fixed
     * iteration order, so the result does not follow list order.
     */
    public List<Produto> getProdutosSelecionados() {
        List<Produto> produtos = new ArrayList<>();

        for (Long key : listaProdutosSelecionados.keySet()) {
            Produto produto = listaProdutosSelecionados.get(key);
            if (produto != null)
                produtos.add(produto);
        }

        return produtos;
    }

    /**
     * Rebinds a recycled or new row for the product at position. It covers the extras panel and
     * monthly sales, stock, second description, goals, name colour, prices, optional fields,
     * legends, selection background, click handlers, photo and long-click menu, in that order.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderItem viewHolderItem;

        // The holder is created only for newly inflated rows and kept as the row's tag, so later
        // binds skip the findViewById lookups. The cast requires context to be an Activity.
        if (rowView == null) {
            rowView = ((Activity) context).getLayoutInflater()
                    .inflate(layoutProduto, parent, false);

            viewHolderItem = new ViewHolderItem(rowView);
            rowView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) rowView.getTag();
        }

        final Produto oProduto = listaProdutos.get(position);

        // A new horizontal layout manager is attached on every bind, replacing the one from the
        // row's previous product.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolderItem.mRecyclerViewTotalMes.setLayoutManager(linearLayoutManager);

        // The simplified layout always hides the monthly panel, the general info block and the
        // expand icon. It skips the extras logic and the sales query.
        if (layoutSimplicado) {
            viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.GONE);
            viewHolderItem.layoutInfoGerais.setVisibility(View.GONE);
            viewHolderItem.appCompatImageViewExpand.setVisibility(View.GONE);
        } else {
            exibirInformacoesExtras(position, viewHolderItem);

            // The sales query runs only when the setting is on and the list is not filtered from
            // the products menu. Otherwise the name is made non-clickable and the panel hidden.
            if (exibirQuantidadeVendaMes && !filtrandoPeloMenuProdutos) {
                // Uses client code 0 when no client is selected.
                int codCliente = App.getCliente() != null ? App.getCliente().getCodigo() : 0;
                // A recycled row may still have a running task for its previous product.
                // cancel(false) lets the query finish, but AsyncTask then skips onPostExecute for
                // a cancelled task.
                Object taskAnterior = viewHolderItem.mRecyclerViewTotalMes.getTag();
                if (taskAnterior instanceof TaskCarregarVendaMes) {
                    ((TaskCarregarVendaMes) taskAnterior).cancel(false);
                }
                // The new task is stored as the tag before it starts, so its onPostExecute can
                // check that it is still the row's current task.
                TaskCarregarVendaMes taskVendaMes = new TaskCarregarVendaMes(viewHolderItem);
                viewHolderItem.mRecyclerViewTotalMes.setTag(taskVendaMes);
                // The thread-pool executor lets queries for several rows run in parallel. The
                // arguments are read in order, client code first and product code second, by
                // doInBackground.
                taskVendaMes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codCliente, oProduto.getCodigo());
                // Tapping the name area toggles the extras panel for the position captured at bind
                // time.
                viewHolderItem.linearLayoutNomeProduto.setOnClickListener(new ItemClick(position) {
                    @Override
                    public void onClick(int position, View view) {
                        super.onClick(position, view);
                        ocultarInformacoesExtra(position, viewHolderItem);
                    }
                });
            } else {
                viewHolderItem.linearLayoutNomeProduto.setClickable(false);
                viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.GONE);
                viewHolderItem.appCompatImageViewExpand.setVisibility(View.GONE);
            }

            // The master packaging row is hidden when disabled. When enabled, only its text is
            // set.
            if (exibirEmbalagemMaster) {
                viewHolderItem.txtEmbMaster.setText(oProduto.getEmbalagemMaster());
            } else {
                viewHolderItem.linearLayoutEmbMaster.setVisibility(View.GONE);
            }
        }

        // Brokers never see available stock, whatever the setting says.
        if (ocultarEstoqueDisponivel || isBroker) {
            viewHolderItem.linearEstoque.setVisibility(View.GONE);
        } else {
            viewHolderItem.linearEstoque.setVisibility(View.VISIBLE);
            // Example: with a cap of 100, a stock of 250 shows "Normal", while a stock of 80 shows
            // the formatted number.
            if (quantidadeMaximaEstoque > 0 && oProduto.getEstoqueDisponivel() > quantidadeMaximaEstoque) {
                viewHolderItem.txtestDisponivel.setText("Normal");
            } else {
                // The stock is rounded to 3 decimals away from zero and then formatted by
                // App.numFormat, for example 12.3456 becomes 12.346 before formatting. Values
                // above the limit for the current mask mode (9999999 with the mask off, 99999 with
                // it on) are replaced by a fixed string.
                viewHolderItem.txtestDisponivel.setText(
                        App.getConfiguracoesPedido().isNaoUtilizarMaskEstoque()
                                ? oProduto.getEstoqueDisponivel() > 9999999
                                    ? "99.99999"
                                    : String.valueOf(
                                            App.numFormat.format(
                                                    Math.round(oProduto.getEstoqueDisponivel(), 3, AWAY_FROM_ZERO)
                                            )
                                 )
                                : oProduto.getEstoqueDisponivel() > 99999
                                    ? "99.999"
                                    : String.valueOf(
                                        App.numFormat.format(
                                                Math.round(oProduto.getEstoqueDisponivel(), 3, AWAY_FROM_ZERO)
                                        )
                                )
                );
            }
        }

        // Blocked stock above 99999 shows "+99999". Otherwise DecimalFormat "#.##" keeps up to two
        // decimals, so 3.456 shows "3.46" and 2.0 shows "2".
        if (exibirEstoqueBloqueado) {
            viewHolderItem.txtEstoqueBloqueado.setText(oProduto.getEstoqueBloqueado() > 99999
                    ? "+99999"
                    : new DecimalFormat("#.##").format(oProduto.getEstoqueBloqueado()));

            viewHolderItem.linearEstoqueBloqueado.setVisibility(View.VISIBLE);
        }

        // Only sets the text and shows the container when the setting is on. The setting is read
        // once, so it is the same for every row.
        if (exibirDescricao2) {
            viewHolderItem.txtDescricao2.setText(oProduto.getDescricao2());
            viewHolderItem.linearLayoutDescricao2.setVisibility(View.VISIBLE);
        }

        //Configurar estoque contabil
        if (ocultarEstoqueContabil) {
            viewHolderItem.linearEstoqueContabil.setVisibility(View.GONE);
        } else {
            viewHolderItem.linearEstoqueContabil.setVisibility(View.VISIBLE);
            carregarEstoqueContabilLista(viewHolderItem, oProduto);
        }

        // Formats the product code as a plain integer using the default locale.
        if(viewHolderItem.txtCodigo != null)
            viewHolderItem.txtCodigo.setText(String.format("%d", oProduto.getCodigo()));

        // The goal block appears only when goal forecasting is enabled and the product has a
        // planned volume or an achieved quantity above zero.
        if ((oProduto.getVolumePrevistoMeta() > 0 || oProduto.getQuantidadeAtingidaMeta() > 0) && usaEstoquePrevisaoVendas) {
            viewHolderItem.linearLayoutMetas.setVisibility(View.VISIBLE);
            viewHolderItem.txtMetaPrevista.setText(String.valueOf(oProduto.getVolumePrevistoMeta()));
            viewHolderItem.txtMetaAtingida.setText(String.valueOf(oProduto.getQuantidadeAtingidaMeta()));
            // INVISIBLE rather than GONE keeps the percentage slot's space, so the goal columns
            // stay aligned when there is no planned volume.
            if (oProduto.getVolumePrevistoMeta() <= 0) {
                viewHolderItem.linearLayoutPercAting.setVisibility(View.INVISIBLE);
            } else {
                // No division is made when nothing was achieved; the text is simply the formatted
                // zero followed by "%".
                if (oProduto.getQuantidadeAtingidaMeta() == 0) {
                    viewHolderItem.linearLayoutPercAting.setVisibility(View.VISIBLE);
                    viewHolderItem.txtPercAtingido.setText(String.format("%s%%", App.numFormatDecimals.format(0)));
                } else {
                    viewHolderItem.linearLayoutPercAting.setVisibility(View.VISIBLE);
                    // Percentage is achieved divided by planned, times 100. With floating-point
                    // values, 30 achieved of 120 planned shows "25%" after App.numFormatDecimals.
                    viewHolderItem.txtPercAtingido.setText(String.format("%s%%", App.numFormatDecimals.format(oProduto.getQuantidadeAtingidaMeta() / oProduto.getVolumePrevistoMeta() * 100)));
                }
            }
        } else {
            viewHolderItem.linearLayoutMetas.setVisibility(View.GONE);
        }

        if (viewHolderItem.txtNome != null) {
            viewHolderItem.txtNome.setText(oProduto.getDescricao());

            // Seta visualmente Verde quando o produto já está inserido no pedido.
            if (App.getPedido() != null
                    && App.getPedido().getFilial() != null
                    && (!App.getPedido().getFilial().isUtilizaVendaPorEmbalagem() || !App.getFiltroProdutos().isListarProdPorEmbalagens())
                    && (this.fragPedidoTabela != null || context instanceof ActProdutosGrade)) {
                oProduto.setPreviamenteInseridoPedido(App.getPedido() != null && App.getPedido().isProdutoExistente(oProduto.getCodigo()));
            } else if (this.fragPedidoTabela != null || context instanceof ActProdutosGrade) {
                oProduto.setPreviamenteInseridoPedido(App.getPedido() != null && App.getPedido().isProdutoExistente(oProduto.getCodigo(),
                        oProduto.getCodigoBarras()));
            }

            // Colour precedence: green if already in the order, then red for non-positive stock
            // when enabled and not a broker, then the pre-order colour, the captain-item colour,
            // the family colour, and finally black. Colour strings of length 7 or 9 are accepted,
            // matching parseColor's #RRGGBB and #AARRGGBB forms.
            if (oProduto.isPreviamenteInseridoPedido()
                    && (this.fragPedidoTabela != null || context instanceof ActProdutosGrade)) {
                viewHolderItem.txtCodigo.setTextColor(context.getResources().getColor(R.color.verde));
                viewHolderItem.txtNome.setTextColor(context.getResources().getColor(R.color.verde));
            } else {
                if (oProduto.getEstoqueDisponivel() <= 0 && !isBroker && validaCorEstoqueDisp) {
                    viewHolderItem.txtCodigo.setTextColor(Color.RED);
                    viewHolderItem.txtNome.setTextColor(Color.RED);
                } else if (!"".equals(oProduto.getCorPrePedido())) {
                    viewHolderItem.txtNome.setTextColor(android.graphics.Color.parseColor(oProduto.getCorPrePedido()));
                    viewHolderItem.txtCodigo.setTextColor(android.graphics.Color.parseColor(oProduto.getCorPrePedido()));
                } else if (oProduto.getCorItemCapitao() != null
                        && (oProduto.getCorItemCapitao().length() == 7 || oProduto.getCorItemCapitao().length() == 9)) {
                    viewHolderItem.txtNome.setTextColor(android.graphics.Color.parseColor(oProduto.getCorItemCapitao()));
                    viewHolderItem.txtCodigo.setTextColor(android.graphics.Color.parseColor(oProduto.getCorItemCapitao()));
                } else if (oProduto.getCorFamiliaItens() != null
                        && (oProduto.getCorFamiliaItens().length() == 7 || oProduto.getCorFamiliaItens().length() == 9)) {
                    viewHolderItem.txtNome.setTextColor(android.graphics.Color.parseColor(oProduto.getCorFamiliaItens()));
                    viewHolderItem.txtCodigo.setTextColor(android.graphics.Color.parseColor(oProduto.getCorFamiliaItens()));
                } else {
                    viewHolderItem.txtNome.setTextColor(context.getResources().getColor(android.R.color.black));
                    viewHolderItem.txtCodigo.setTextColor(context.getResources().getColor(android.R.color.black));
                }
            }

            // Lets long e-commerce names wrap onto up to three lines instead of one.
            if (this.vIsUsaNomeEcommerce) {
                viewHolderItem.txtNome.setMaxLines(3);
                viewHolderItem.txtNome.setSingleLine(false);
            }
        }

        // When either the view is missing or the setting is off, the container is hidden.
        if (viewHolderItem.txtCodFabrica != null && this.exibirCodigoDeFabirca) {
            viewHolderItem.txtCodFabrica.setText(oProduto.getCodFabrica());
            viewHolderItem.lLayoutCodFabrica.setVisibility(View.VISIBLE);
        } else {
            viewHolderItem.lLayoutCodFabrica.setVisibility(View.GONE);
        }

        if(viewHolderItem.txtEmbalagem != null)
            viewHolderItem.txtEmbalagem.setText(oProduto.getEmbalagem());

        // Hides or shows both the packaging label and its value together.
        if (ocultarEmbalagem) {
            viewHolderItem.txtEmbalagem.setVisibility(View.GONE);
            viewHolderItem.lblEmbalagem.setVisibility(View.GONE);
        } else {
            viewHolderItem.txtEmbalagem.setVisibility(View.VISIBLE);
            viewHolderItem.lblEmbalagem.setVisibility(View.VISIBLE);
        }

        // Unit visibility is changed only when both the label and the value exist in the inflated
        // layout.
        if (viewHolderItem.txtUnidade != null && viewHolderItem.lblUnidade != null) {
            if (this.exibirUnidadeDoProduto) {
                viewHolderItem.txtUnidade.setVisibility(View.VISIBLE);
                viewHolderItem.lblUnidade.setVisibility(View.VISIBLE);
            } else {
                viewHolderItem.txtUnidade.setVisibility(View.GONE);
                viewHolderItem.lblUnidade.setVisibility(View.GONE);
            }
        }

        // setTextSize(float) uses scaled pixels. A stored size of 0 or below leaves the layout's
        // own size.
        if (tamanhoFonteDescricao > 0)    {
            viewHolderItem.txtCodigo.setTextSize(tamanhoFonteDescricao);
            viewHolderItem.txtNome.setTextSize(tamanhoFonteDescricao);
        }

        if (viewHolderItem.txtUnidade != null) {
            viewHolderItem.txtUnidade.setText(oProduto.getUnidade());
        }

        // Price source precedence: price without tax, then the sale column, then the table price.
        // Each of the first two is used only when its setting is on and the value is non-null and
        // above zero. The unit price divides by getQtUnit and treats 0 as 1, so 24.00 with qtUnit
        // 12 gives 2.00.
        if (ocultarPrecoVenda) {
            viewHolderItem.linearPrecoVenda.setVisibility(View.GONE);
        } else {
            viewHolderItem.linearPrecoVenda.setVisibility(View.VISIBLE);
            if (viewHolderItem.txtValor != null) {
                if (mostarColunaPVendaSemImposto
                        && oProduto.getPrecoColunaPVendaSemImposto() != null
                        && oProduto.getPrecoColunaPVendaSemImposto() > 0) {
                    // Builds "R$ " plus the rounded number as text and turns its decimal point
                    // into a comma. For example, 12.346 with 2 decimals becomes "R$ 12,35".
                    // Without this setting App.currencyFormat formats the value.
                    if (mostrarCasasDecimaisVendaListagem) {
                        viewHolderItem.txtValor.setText(("R$ " + Math.round(oProduto.getPrecoColunaPVendaSemImposto(), numeroDeCasasDecimais, AWAY_FROM_ZERO)).replace(".", ","));
                        viewHolderItem.txtValorUnit.setText(("R$ " + Math.round((oProduto.getPrecoColunaPVendaSemImposto() / ((oProduto.getQtUnit() != 0) ? oProduto.getQtUnit() : 1)), numeroDeCasasDecimais, AWAY_FROM_ZERO)).replace(".", ","));
                    } else {
                        viewHolderItem.txtValor.setText(String.valueOf(App.currencyFormat.format(oProduto.getPrecoColunaPVendaSemImposto())));
                        viewHolderItem.txtValorUnit.setText(App.currencyFormat.format(oProduto.getPrecoColunaPVendaSemImposto() / ((oProduto.getQtUnit() != 0) ? oProduto.getQtUnit() : 1)));
                    }
                } else if (mostarColunaPVendaNoPreco
                        && oProduto.getPrecoColunaPVenda() != null
                        && oProduto.getPrecoColunaPVenda() > 0) {
                    if (mostrarCasasDecimaisVendaListagem) {
                        viewHolderItem.txtValor.setText(("R$ " + Math.round(oProduto.getPrecoColunaPVenda(), numeroDeCasasDecimais, AWAY_FROM_ZERO)).replace(".", ","));
                        viewHolderItem.txtValorUnit.setText(("R$ " + Math.round((oProduto.getPrecoColunaPVenda() / ((oProduto.getQtUnit() != 0) ? oProduto.getQtUnit() : 1)), numeroDeCasasDecimais, AWAY_FROM_ZERO)).replace(".", ","));
                    } else {
                        viewHolderItem.txtValor.setText(String.valueOf(App.currencyFormat.format(oProduto.getPrecoColunaPVenda())));
                        viewHolderItem.txtValorUnit.setText(App.currencyFormat.format(oProduto.getPrecoColunaPVenda() / ((oProduto.getQtUnit() != 0) ? oProduto.getQtUnit() : 1)));
                    }
                }else {
                    if (mostrarCasasDecimaisVendaListagem) {
                        viewHolderItem.txtValor.setText(("R$ " + Math.round(oProduto.getPrecoTabela(), numeroDeCasasDecimais, AWAY_FROM_ZERO)).replace(".", ","));
                        viewHolderItem.txtValorUnit.setText(("R$ " + Math.round((oProduto.getPrecoTabela() / ((oProduto.getQtUnit() != 0) ? oProduto.getQtUnit() : 1)), numeroDeCasasDecimais, AWAY_FROM_ZERO)).replace(".", ","));
                    } else {
                        viewHolderItem.txtValor.setText(String.valueOf(App.currencyFormat.format(oProduto.getPrecoTabela())));
                        viewHolderItem.txtValorUnit.setText(App.currencyFormat.format(oProduto.getPrecoTabela() / ((oProduto.getQtUnit() != 0) ? oProduto.getQtUnit() : 1)));
                    }
                }
            }
        }

        if(viewHolderItem.txtNumeroOriginal != null)
            viewHolderItem.txtNumeroOriginal.setText(oProduto.getNumeroOriginal());

        // With the unit-price setting on, the unit row is shown with the price already set above.
        // Otherwise the same row is reused for the magazine price, with its label replaced, when
        // that price is positive and not hidden.
        if (viewHolderItem.linearLayoutPrecoUnit != null) {
            if (exibePrecoUnitarioListagem) {
                viewHolderItem.linearLayoutPrecoUnit.setVisibility(View.VISIBLE);
            } else {
                if (oProduto.getPrecoRevista() > 0) {
                    if (ocultarPrecoRevista) {
                        viewHolderItem.linearLayoutPrecoUnit.setVisibility(View.GONE);
                        viewHolderItem.txtValorUnit.setVisibility(View.GONE);
                    } else {
                        viewHolderItem.linearLayoutPrecoUnit.setVisibility(View.VISIBLE);
                        viewHolderItem.labelPrecoUnit.setText("Preço da Revista: ");
                        viewHolderItem.txtValorUnit.setText(App.currencyFormat.format(oProduto.getPrecoRevista()));
                    }
                } else {
                    viewHolderItem.linearLayoutPrecoUnit.setVisibility(View.GONE);
                }
            }
        }

        if (viewHolderItem.lLayoutMarca != null) {
            if (exibirMarca) {
                viewHolderItem.lLayoutMarca.setVisibility(View.VISIBLE);
                if(viewHolderItem.txtMarca != null)
                    viewHolderItem.txtMarca.setText(oProduto.getMarca());
            } else {
                viewHolderItem.lLayoutMarca.setVisibility(View.GONE);
            }
        }

        // PMC appears only when enabled, an order with a branch is loaded, that branch uses
        // medicine control, and the product has a PMC value.
        if (vIsFieldVisible_PMC
                && App.getPedido() != null
                && App.getPedido().getFilial() != null
                && App.getPedido().getFilial().isUtilizaControleMedicamentos()
                && oProduto.getPrecoMaximoConsumidor() != null) {

            viewHolderItem.lLayoutPMC.setVisibility(View.VISIBLE);
            if(viewHolderItem.txtPMC != null)
                viewHolderItem.txtPMC.setText(App.currencyFormat.format(oProduto.getPrecoMaximoConsumidor()));
        } else {
            viewHolderItem.lLayoutPMC.setVisibility(View.GONE);
        }

        // Same conditions as PMC, plus a factory price and a goods type of exactly "M" or "MA".
        if (vIsFieldVisible_PF
                && App.getPedido() != null
                && App.getPedido().getFilial() != null
                && App.getPedido().getFilial().isUtilizaControleMedicamentos()
                && oProduto.getPrecoFabrica() != null
                && (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"))) {

            viewHolderItem.lLayoutPF.setVisibility(View.VISIBLE);
            if(viewHolderItem.txtPF != null)
                viewHolderItem.txtPF.setText(App.currencyFormat.format(oProduto.getPrecoFabrica()));
        } else {
            viewHolderItem.lLayoutPF.setVisibility(View.GONE);
        }

        // Percentage is (factory price − table price) / factory price × 100. For example, 50 and
        // 40 give 20%. A zero factory price is excluded before the division.
        if (vIsFieldVisible_PercPF
                && App.getPedido() != null
                && App.getPedido().getFilial() != null
                && App.getPedido().getFilial().isUtilizaControleMedicamentos()
                && oProduto.getPrecoFabrica() != null
                && oProduto.getPrecoFabrica() != 0) {

            viewHolderItem.lLayoutPercPF.setVisibility(View.VISIBLE);
            if(viewHolderItem.txtPercPF != null)
                viewHolderItem.txtPercPF.setText(String.format("%s%%", App.numFormat.format(((oProduto.getPrecoFabrica() - oProduto.getPrecoTabela()) / (oProduto.getPrecoFabrica()))*100)));
        } else {
            viewHolderItem.lLayoutPercPF.setVisibility(View.GONE);
        }

        if (exibirCodigoDeBarras) {
            viewHolderItem.lLayoutCodBarras.setVisibility(View.VISIBLE);
            if(viewHolderItem.txtCodBarras != null)
                viewHolderItem.txtCodBarras.setText(String.valueOf(oProduto.getCodigoBarras()));
        } else {
            viewHolderItem.lLayoutCodBarras.setVisibility(View.GONE);
        }
        // Technical information shows an empty string when the product has none.
        if (exibeInformacoesTecnicas) {
            viewHolderItem.txtLabelInfTecnicas.setVisibility(View.VISIBLE);
            viewHolderItem.txtInfTecnicas.setVisibility(View.VISIBLE);
            if(viewHolderItem.txtInfTecnicas != null)
                viewHolderItem.txtInfTecnicas.setText((oProduto.getInformacoesTecnicas() != null) ? oProduto.getInformacoesTecnicas() : "");
        } else {
            viewHolderItem.txtLabelInfTecnicas.setVisibility(View.GONE);
            viewHolderItem.txtInfTecnicas.setVisibility(View.GONE);
        }

        // Rebuilds the legend icon strip from scratch for this product.
        configurarLegendas(viewHolderItem, oProduto);

        // The background is taken from the product's checked flag, so a recycled row shows the
        // selection state of its current product.
        if(oProduto.isCheckedParaMultSelecao())
            viewHolderItem.layoutGeral.setBackgroundColor(this.context.getResources().getColor(R.color.verde_mult_select));
        else
            viewHolderItem.layoutGeral.setBackgroundColor(this.context.getResources().getColor(R.color.transparente));

        // In multi-select mode, unless products are set to open during multi-select, a tap toggles
        // the selection; otherwise it hides the keyboard and opens the product. App.getPedido() is
        // dereferenced here without a null check.
        if (this.fragPedidoTabela != null) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (App.getPedido().isMultSelecao()
                            && !abrirProdutoNaMultSelecao) {
                        final LinearLayout layoutItem = (LinearLayout) view.findViewById(R.id.layoutGeral);

                        oProduto.setCheckedParaMultSelecao(!oProduto.isCheckedParaMultSelecao());
                        // Selection key: barcode when positive, otherwise product code. For
                        // example, code 1500 with barcode 0 gives key 1500. The same key is used
                        // for both maps.
                        long codProduto = oProduto.getCodigoBarras() > 0
                                ? oProduto.getCodigoBarras()
                                : oProduto.getCodigo();
                        if (oProduto.isCheckedParaMultSelecao()) {
                            layoutItem.setBackgroundColor(context.getResources().getColor(R.color.verde_mult_select));

                            listaProdutosSelecionados.put(codProduto, oProduto);
                            listaDeIndexProdutosSelecionados.put(codProduto, position);
                        } else {
                            layoutItem.setBackgroundColor(context.getResources().getColor(R.color.transparente));

                            listaProdutosSelecionados.remove(codProduto);
                            listaDeIndexProdutosSelecionados.remove(codProduto);
                        }
                        // Reports the map size, which counts distinct keys rather than taps.
                        if (telaTabelaMultSelecao != null) {
                            telaTabelaMultSelecao.setQuantidadeItensSelecionados(listaProdutosSelecionados.size());
                        }
                    } else {
                        App.HideSoftKeyboard(fragPedidoTabela.getView());
                        abrir(oProduto);
                    }
                }
            });
        } else if (context instanceof ActProdutosGrade) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrir(oProduto);
                }
            });
        }

        // The image paths are fetched from FotosProdutoManager on each bind, and only the first
        // path is used. An empty list makes get(0) throw, and the catch hides the indicator, as it
        // does for any other failure.
        if (viewHolderItem.imageViewMediaIndicator != null) {
            oProduto.setListaPathImagens(FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(oProduto.getCodigo()));
            try {
                File fileImagem = new File(oProduto.getListaPathImagens().get(0));

                if (oProduto.getListaPathImagens() != null
                        && oProduto.getListaPathImagens().size() > 0
                        && fileImagem.exists()) {

                    viewHolderItem.imageViewMediaIndicator.setVisibility(View.VISIBLE);

                    Uri fileImage = Uri.fromFile(fileImagem);

                    // Both the disk and the memory cache are skipped, so the file is decoded again
                    // on each bind and a replaced photo shows at once.
                    RequestOptions options = new RequestOptions()
                            .centerInside()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerInside()
                            .skipMemoryCache(true)
                            .priority(Priority.HIGH);
                    Glide
                            .with(viewHolderItem.imageViewMediaIndicator.getContext())
                            .load(fileImage)
                            .apply(options)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    viewHolderItem.layoutGeral.invalidate();
                                    return false;
                                }
                            })
                            .into(viewHolderItem.imageViewMediaIndicator);

                    //evento de tocar o icone para abrir imagem
                    viewHolderItem.imageViewMediaIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            abrirImagem(oProduto);
                        }
                    });

                    //evento de segurar o clique no icone para compartilhar imagem
                    viewHolderItem.imageViewMediaIndicator.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            compartilharImagem(oProduto);
                            return true;
                        }
                    });
                } else {
                    viewHolderItem.imageViewMediaIndicator.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                viewHolderItem.imageViewMediaIndicator.setVisibility(View.GONE);
            }
        }

        // The long-click handler comes from the fragment's utilities or the grid activity's
        // utilities. Only ActProdutoListagem builds its own menu here.
        if(fragPedidoTabela != null) {
            rowView.setOnLongClickListener(fragPedidoTabela.getPedidoProdutosUtilities().ObterLongClickListenerProduto(context, oProduto, true, parametrosAdicionais));
        } else if (context instanceof ActProdutosGrade) {
            rowView.setOnLongClickListener(((ActProdutosGrade)context).getUtilitiesPedidoProdutos().ObterLongClickListenerProduto(context, oProduto, true, parametrosAdicionais));
        } else if (context instanceof ActProdutoListagem) {
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // The menu text order must match EnumProdutoListagemTipoOperacao, because the
                    // chosen index is mapped through values()[which]. The third entry exists only
                    // when external links exist.
                    final List<String> listaOperacoes = new ArrayList<>();
                    listaOperacoes.add("Informações Adicionais");
                    listaOperacoes.add("Previsões de Recebimento");
                    final List<LinkAcessoExterno> listaMenu = new LinksAcessosExternos().listarLinks(LinkAcessoExterno.TipoContexto.Produto);

                    if (listaMenu.size() > 0) {
                        listaOperacoes.add("Integração Terceiro");

                        // Puts the pressed product's code and barcode into the shared Bundle,
                        // which abrirUrl receives later.
                        if (parametrosAdicionais.containsKey("codprod")) {
                            parametrosAdicionais.remove("codprod");
                        }

                        if (parametrosAdicionais.containsKey("codauxiliar")) {
                            parametrosAdicionais.remove("codauxiliar");
                        }

                        parametrosAdicionais.putInt("codprod", oProduto.getCodigo());
                        parametrosAdicionais.putLong("codauxiliar", oProduto.getCodigoBarras());
                    }

                    AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
                    alBuilder.setTitle("Selecione a ação a ser tomada:");
                    int qtItens = listaOperacoes.size();
                    alBuilder.setItems(listaOperacoes.toArray(new String[qtItens]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Maps the tapped menu index to an enum constant by ordinal.
                            EnumProdutoListagemTipoOperacao operacao = EnumProdutoListagemTipoOperacao.values()[which];
                            switch (operacao) {
                                case OPER_MAIS_INFO:
                                    ((ActProdutoListagem) context).abrirPopUpInfoAdicional(oProduto.getCodigo());
                                    break;
                                case OPER_PREV_RECEBIMENTO:
                                    ((ActProdutoListagem) context).abrirPopUpPrevisaoRecebimento(oProduto);
                                    break;
                                case OPER_INTEGRACAO:
                                    AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
                                    alBuilder.setTitle("Integração Terceiro");
                                    // Opens a second dialog listing link titles. Choosing one
                                    // opens that link's URL with the shared parameters.
                                    if (listaMenu.size() > 0) {
                                        final List<String> listaTitulos = new ArrayList<>();

                                        for (LinkAcessoExterno linkAcessoExterno : listaMenu) {
                                            listaTitulos.add(linkAcessoExterno.getTitulo());
                                        }

                                        int final_qtItens = listaTitulos.size();
                                        alBuilder.setItems(listaTitulos.toArray(new String[final_qtItens]), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                LinkAcessoExterno linkAcessoExterno = listaMenu.get(which);
                                                Integracoes.abrirUrl(context, linkAcessoExterno.getUrl(), parametrosAdicionais);
                                            }
                                        });
                                        alBuilder.show();
                                    }
                                    break;
                            }


                        }
                    });
                    alBuilder.show();

                    // Returns false, so the long press is reported as not consumed.
                    return false;
                }
            });
        }
        return rowView;
    }

    /**
     * Accounting stock above 99999 shows a fixed string. Otherwise it is rounded to one decimal
     * away from zero, so 7.25 becomes 7.3, and then formatted by App.numFormat.
     */
    public final void carregarEstoqueContabilLista(ViewHolderItem viewHolderItem, final Produto oProduto) {
        viewHolderItem.txtestcontabilDisponivel.setText(oProduto.getEstoqueContabilDisponivel() > 99999
                ? "99.999"
                : String.valueOf(App.numFormat.format(Math.round(oProduto.getEstoqueContabilDisponivel(), 1, AWAY_FROM_ZERO))));
    }

    /**
     * Inner AsyncTask tied to one row holder. It loads the monthly sold quantities for a client
     * and product pair off the main thread.
     */
    public class TaskCarregarVendaMes extends AsyncTask<Integer, Void, ArrayList<QuantidadeVendaMes>> {

        public ViewHolderItem viewHolderItem;

        public TaskCarregarVendaMes(ViewHolderItem pViewHolderItem) {
            viewHolderItem = pViewHolderItem;

        }

        /**
         * Runs on the main thread before the query: it hides the empty-history text and shows the
         * spinner.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            viewHolderItem.txtHistorico.setVisibility(View.GONE);
            viewHolderItem.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Expects two arguments, the client code then the product code. Any exception yields an
         * empty list, so onPostExecute shows the empty-history text instead of failing.
         */
        @Override
        public ArrayList<QuantidadeVendaMes> doInBackground(Integer... integers) {
            ArrayList<QuantidadeVendaMes> arrayListQuantidadesMes;
            try {
                Produtos dbProdutos = new Produtos();
                arrayListQuantidadesMes = dbProdutos.carregarQuantidadeVendidaMes(integers[0], integers[1]);
            } catch (Exception e) {
                return new ArrayList<>();
            }
            return arrayListQuantidadesMes;
        }

        @Override
        public void onPostExecute(ArrayList<QuantidadeVendaMes> arrayListQuantidadesMes) {
            super.onPostExecute(arrayListQuantidadesMes);
            // If the row was rebound since this task started, its tag points to a newer task. This
            // result is then dropped so it cannot fill another product's row.
            if (viewHolderItem.mRecyclerViewTotalMes.getTag() != this) {
                return;
            }
            viewHolderItem.progressBar.setVisibility(View.GONE);
            // The empty-history text is shown only when the query returned no months.
            if(arrayListQuantidadesMes.size() == 0){
                viewHolderItem.txtHistorico.setVisibility(View.VISIBLE);
            } else {
                viewHolderItem.txtHistorico.setVisibility(View.GONE);
            }
            // A fresh adapter is attached each time, replacing any list the row showed before.
            AdapterQuantidadeVendasProduto adapterQuantidadeVendasProduto = new AdapterQuantidadeVendasProduto(arrayListQuantidadesMes);
            viewHolderItem.mRecyclerViewTotalMes.setAdapter(adapterQuantidadeVendasProduto);
        }
    };

    /**
     * Accumulates legend flags as bits with OR, so the order of these calls does not change the
     * result. The on-screen order is fixed by definirLegendas.
     */
    public final void configurarLegendas(ViewHolderItem viewHolderItem, Produto oProduto) {
        int legendas = validarLegendaForaDeLinha(oProduto, 0);
        legendas = validarLegendaComDesconto(oProduto, legendas);
        legendas = validarLegendaCampanha(oProduto, legendas);
        legendas = validarLegendaPositivacao(oProduto, legendas);
        legendas = validarLegendaCampanhaDescontoProgressivo(oProduto, legendas);
        legendas = validarLegendaProdutoLancamento(oProduto, legendas);
        legendas = validarLegendaMultiplaEmbalagem(oProduto, legendas);
        definirLegendas(viewHolderItem, legendas, oProduto);
    }

    /**
     * Sets the out-of-line bit when the product flag is set or obs2 is exactly "FL". getObs2 is
     * dereferenced directly.
     */
    public final int validarLegendaForaDeLinha(Produto produto, int legendas) {
        if (produto.isForaDeLinha() || produto.getObs2().equals("FL")){
            legendas |= LegendaProduto.FORA_DE_LINHA.getValor();
        }

        return legendas;
    }

    /**
     * Sets a bit from isCampanhaDescontoProgressivo. definirLegendas decides the
     * progressive-discount icon from a different getter, isComCampanhaDescontoProgressivo.
     */
    public final int validarLegendaCampanhaDescontoProgressivo(Produto produto, int legendas) {
        if (produto.isCampanhaDescontoProgressivo()) {
            legendas |= LegendaProduto.COM_CAMPANHA_DESCONTO_PROGRESSIVO.getValor();
        }

        return legendas;
    }

    /**
     * An obs of exactly "PR" sets the same discount bit that policy-mask bit 2 sets in
     * validarLegendaCampanha.
     */
    public final int validarLegendaComDesconto(Produto produto, int legendas) {
        if (produto.getObs().equals("PR")) {
            legendas |= LegendaProduto.COM_DESCONTO.getValor();
        }
        return legendas;
    }

    /**
     * Needs more than one available package; a single package adds nothing.
     */
    public final int validarLegendaMultiplaEmbalagem(Produto produto, int legendas) {
        if (produto.getTotalEmbalagensDisponiveis() > 1) {
            legendas |= LegendaProduto.COM_MULTIPLA_EMBALAGEM.getValor();
        }

        return legendas;
    }

    public final int validarLegendaProdutoLancamento(Produto produto, int legendas) {
        if (produto.isLancamento()) {
            legendas |= LegendaProduto.RECEM_CADASTRADO.getValor();
        }

        return legendas;
    }

    /**
     * Copies individual policy-mask bits (1, 2, 4, 0x20, 0x40, 0x1000) into legend bits. For
     * example, a mask of 0x21 sets quantity discount and campaign. A mask of 0 is skipped
     * entirely.
     */
    public final int validarLegendaCampanha(Produto produto, int legendas) {
        // bits da máscara de políticas comerciais do produto
        int mskPoliticasComerciais = produto.getMskPoliticasComm();
        if (mskPoliticasComerciais != 0) {
            if ((mskPoliticasComerciais & 1) != 0) {
                legendas |= LegendaProduto.DESCONTO_POR_QUANTIDADE.getValor();
            }

            if ((mskPoliticasComerciais & 2) != 0) {
                legendas |= LegendaProduto.COM_DESCONTO .getValor();
            }

            if ((mskPoliticasComerciais & 4) != 0)
            {
                legendas |=  LegendaProduto.COM_BRINDE.getValor();
            }

            if ((mskPoliticasComerciais & 0x20) != 0) {
                legendas |= LegendaProduto.COM_CAMPANHA.getValor();
            }

            if ((mskPoliticasComerciais & 0x40) != 0) {
                legendas |= LegendaProduto.CAMPANHA_POR_PONTUACAO.getValor();
            }

            if ((mskPoliticasComerciais & 0x1000) != 0) {
                legendas |= LegendaProduto.POSSUI_SIMILARES.getValor();
            }
        }

        return legendas;
    }

    /**
     * Positivation codes 1, 2 and 0 each map to one bit, and any other value adds nothing. All of
     * this applies only when positivation data is enabled.
     */
    public final int validarLegendaPositivacao(Produto produto, int legendas) {
        if (this.isNotifyPosProduct) {
            if (produto.getPositivacao() == 1) {
                legendas |= LegendaProduto.POSITIVADO_NO_DIA.getValor();
            }
            if (produto.getPositivacao() == 2) {
                legendas |= LegendaProduto.POSITIVADO_NO_PERIODO.getValor();
            }
            if (produto.getPositivacao() == 0) {
                legendas |= LegendaProduto.NAO_POSITIVADO_NO_PERIODO.getValor();
            }
        }

        return legendas;
    }

    /**
     * Clears the strip first so a recycled row keeps no icons from its previous product. The first
     * block of icons is drawn only when the bits are positive and below the bound in the code, in
     * the fixed order below. The icon for each index comes from CadastroLegenda.
     */
    public final void definirLegendas(ViewHolderItem viewHolderItem, int legendas, Produto produto) {
        viewHolderItem.linearLayoutLegendas.removeAllViews();

        if (legendas > 0 && legendas < 4194304) {

            //fora de linha
            if ((legendas & LegendaProduto.FORA_DE_LINHA.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(5)));
            }

            //desconto por quantidade
            if ((legendas & LegendaProduto.DESCONTO_POR_QUANTIDADE.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(1))); //desconto com quantidade
            }

            //com desconto
            if ((legendas & LegendaProduto.COM_DESCONTO.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(2))); //com desconto
            }

            //com brinde
            if ((legendas & LegendaProduto.COM_BRINDE.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(3))); //com brinde
            }

            //com campanha
            if ((legendas & LegendaProduto.COM_CAMPANHA.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(9))); //com campanha
            }

            //positivado no dia
            if ((legendas & LegendaProduto.POSITIVADO_NO_DIA.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(6)));
            }

            //positivado no periodo
            if ((legendas & LegendaProduto.POSITIVADO_NO_PERIODO.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(7)));
            }
            //Recem cadastrado
            if ((legendas & LegendaProduto.RECEM_CADASTRADO.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(8)));
            }

            //múltiplas embalagens
            if ((legendas & LegendaProduto.COM_MULTIPLA_EMBALAGEM.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(10)));
            }

            //Possui similares
            if ((legendas & LegendaProduto.POSSUI_SIMILARES.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(11)));
            }

            //Campanha por Pontuação
            if ((legendas & LegendaProduto.CAMPANHA_POR_PONTUACAO.getValor()) != 0) {
                viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(12)));
            }
        }


        // These remaining icons do not depend on the bounded check above. Each is added whenever
        // its own condition holds.
        if (produto.isComCampanhaDescontoProgressivo()) {
            viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(18)));
        }

        if (produto.temComissaoDiferenciada(arrayComissoesDiferenciadas)) {
            viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(13)));
        }

        //EM ESTOQUE
        if (produto.getEstoqueDisponivel() > 0) {
            viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(14)));
        }

        //PRODUTO DO ITEM CAPITÃO
        if (produto.getCorItemCapitao() != null &&
                (produto.getCorItemCapitao().length() == 7 || produto.getCorItemCapitao().length() == 9)
        ) {
            viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(15)));
        }

        // The comparison ignores case, unlike the "PR" and "FL" checks.
        if(produto.getObs().equalsIgnoreCase("OF")){
            viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(16)));
        }

        // Tested outside the bounded block, so this icon appears whenever its bit is set.
        if ((legendas & LegendaProduto.NAO_POSITIVADO_NO_PERIODO.getValor()) != 0) {
            viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(17)));
        }

        // Added for goods type exactly "M" or a strategic supplier.
        if (produto.getTipoMercadoria().equals("M") || produto.isFornecedorEstrategico()) {
            viewHolderItem.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(4)));
        }
    }

    /**
     * Builds a new ImageView for each icon. setAdjustViewBounds(true) is needed for the 15-pixel
     * maximum width and height to take effect, and padding of 5 surrounds the image on each side.
     */
    public final ImageView novaLegenda(int icone) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(icone);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(15);
        imageView.setMaxHeight(15);
        imageView.setPadding(5, 5, 5, 5);
        return imageView;
    }

    /**
     * Looks up every id once per inflated row. Ids missing from the chosen layout leave their
     * field null, which is why getView checks some of these fields for null before using them.
     */
    public static class ViewHolderItem {
        public LinearLayout layoutGeral;
        public LinearLayout linearLayoutLegendas;
        public TextView txtCodigo, txtNome, lblEmbalagem, txtEmbalagem, lblUnidade, txtUnidade, txtValor,
                lblValor, txtMarca, txtPMC, txtPF, txtPercPF, txtCodFabrica, txtCodBarras, txtestDisponivel,
                txtEstoqueBloqueado, txtestcontabilDisponivel, txtInfTecnicas, txtValorUnit, labelPrecoUnit, txtMetaPrevista,
                txtMetaAtingida, txtPercAtingido, txtEmbMaster, txtDescricao2, txtNumeroOriginal;

        public LinearLayout lLayoutMarca, lLayoutPMC, lLayoutPF, lLayoutPercPF, lLayoutCodFabrica, lLayoutCodBarras,
                linearPrecoVenda, linearEstoque,  linearEstoqueContabil;
        public TextView txtLabelInfTecnicas;
        public LinearLayout linearLayoutNomeProduto;
        public LinearLayout linearLayoutPrecoUnit;
        public LinearLayout linearEstoqueBloqueado;
        public LinearLayout linearLayoutEmbMaster;
        public LinearLayout linearLayoutNumeroOriginal;
        public ImageView imageViewMediaIndicator;
        public AppCompatImageView appCompatImageViewExpand;
        public RecyclerView mRecyclerViewTotalMes;
        public LinearLayout mLinearLayoutTotalMes;
        public TextView txtHistorico;
        public MaterialProgressBar progressBar;
        public LinearLayout linearLayoutMetas;
        public LinearLayout linearLayoutPercAting;
        public LinearLayout linearLayoutDescricao2;
        public LinearLayout layoutInfoGerais;




        public ViewHolderItem(View view) {
            layoutGeral = view.findViewById(R.id.layoutGeral);
            linearLayoutLegendas = view.findViewById(R.id.linearLayoutLegendas);
            txtCodigo = view.findViewById(R.id.txtCodigo);
            txtNome = view.findViewById(R.id.txtNome);
            lblEmbalagem = view.findViewById(R.id.lblEmbalagem);
            txtEmbalagem = view.findViewById(R.id.txtEmbalagem);
            lblUnidade = view.findViewById(R.id.lblUnidade);
            txtUnidade = view.findViewById(R.id.txtUnidade);
            txtValor = view.findViewById(R.id.txtValor);
            lblValor = view.findViewById(R.id.lblValor);
            txtMarca = view.findViewById(R.id.txtMarca);
            txtPMC = view.findViewById(R.id.txtPMC);
            txtPF = view.findViewById(R.id.txtPF);
            txtPercPF = view.findViewById(R.id.txtPercPF);
            txtCodFabrica = view.findViewById(R.id.txtCodFabrica);
            txtCodBarras = view.findViewById(R.id.txtCodBarras);
            txtestDisponivel = view.findViewById(R.id.txtestDisponivel);
            txtEstoqueBloqueado = view.findViewById(R.id.txtEstoqueBloqueado);
            txtestcontabilDisponivel = view.findViewById(R.id.txtestcontabilDisponivel);
            txtInfTecnicas = view.findViewById(R.id.txtInfTecnicas);
            txtValorUnit = view.findViewById(R.id.txtValorUnit);
            labelPrecoUnit = view.findViewById(R.id.labelPrecoUnit);
            txtMetaPrevista = view.findViewById(R.id.txtMetaPrevista);
            txtMetaAtingida = view.findViewById(R.id.txtMetaAtingida);
            txtPercAtingido = view.findViewById(R.id.txtPercAtingido);
            txtEmbMaster = view.findViewById(R.id.txtEmbMaster);
            txtDescricao2 = view.findViewById(R.id.txtDescricao2);
            txtNumeroOriginal = view.findViewById(R.id.txtNumeroOriginal);

            lLayoutMarca = view.findViewById(R.id.lLayoutMarca);
            lLayoutPMC = view.findViewById(R.id.lLayoutPMC);
            lLayoutPF  = view.findViewById(R.id.lLayoutPF);
            lLayoutPercPF = view.findViewById(R.id.lLayoutPercPF);
            lLayoutCodFabrica = view.findViewById(R.id.lLayoutCodFabrica);
            lLayoutCodBarras = view.findViewById(R.id.lLayoutCodBarras);
            linearPrecoVenda = view.findViewById(R.id.linearPrecoVenda);
            linearEstoque = view.findViewById(R.id.linearEstoque);
            linearEstoqueContabil = view.findViewById(R.id.linearEstoqueContabil);
            txtLabelInfTecnicas = view.findViewById(R.id.txtLabelInfTecnicas);
            linearLayoutNomeProduto = view.findViewById(R.id.linearLayoutNomeProduto);
            linearLayoutPrecoUnit = view.findViewById(R.id.linearLayoutPrecoUnit);
            linearEstoqueBloqueado = view.findViewById(R.id.linearEstoqueBloqueado);
            linearLayoutEmbMaster = view.findViewById(R.id.linearLayoutEmbMaster);
            linearLayoutNumeroOriginal = view.findViewById(R.id.linearLayoutNumeroOriginal);
            imageViewMediaIndicator = view.findViewById(R.id.imageViewMediaIndicator);
            appCompatImageViewExpand = view.findViewById(R.id.appCompatImageViewExpand);
            mRecyclerViewTotalMes = view.findViewById(R.id.mRecyclerViewTotalMes);
            mLinearLayoutTotalMes = view.findViewById(R.id.mLinearLayoutTotalMes);
            txtHistorico = view.findViewById(R.id.txtHistorico);
            progressBar = view.findViewById(R.id.progressBar);
            linearLayoutMetas = view.findViewById(R.id.linearLayoutMetas);
            linearLayoutPercAting = view.findViewById(R.id.linearLayoutPercAting);
            linearLayoutDescricao2 = view.findViewById(R.id.linearLayoutDescricao2);
            layoutInfoGerais = view.findViewById(R.id.layoutInfoGerais);
        }
    }

    /**
     * Captures the row position when the listener is created. The final one-argument onClick
     * forwards to the two-argument overload, which subclasses override and which does nothing
     * here.
     */
    public class ItemClick implements View.OnClickListener {
        public int position;

        public ItemClick(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            onClick(position, view);
        }

        public void onClick(int position, View view) {}
    }

    /**
     * Called back by the add-product dialogs that receive this adapter, and shows the kit dialog
     * on the child fragment manager.
     */
    @Override
    public void abrirKitAberto(Produto pProdutoKitAberto) {
        DialogKitOpen dialogKitOpen = new DialogKitOpen();
        dialogKitOpen.open(childFragmentManager, pProdutoKitAberto);
    }

    /**
     * Sets the original-number row from its setting, then picks the panel state. With monthly
     * sales on and the hide preference false, the panel is always expanded. Otherwise a stored
     * per-position override wins, and failing that the preference, which defaults to true. It
     * returns whether the panel is expanded, and the caller in getView discards that result.
     */
    public final boolean exibirInformacoesExtras(int position, ViewHolderItem viewHolderItem) {
        final boolean ocultarInfExtras = preferences.getBoolean(context.getString(R.string.ocultar_inf_extras), true);
        //exibe número original
        if (apresentarNumOriginal) {
            viewHolderItem.linearLayoutNumeroOriginal.setVisibility(View.VISIBLE);
        } else {
            viewHolderItem.linearLayoutNumeroOriginal.setVisibility(View.GONE);
        }

        if (exibirQuantidadeVendaMes && !ocultarInfExtras) {
            viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
            viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            return true;
        }

        // Boolean unboxing: a stored true expands and a stored false collapses. Positions never
        // toggled have no entry and fall through to the preference.
        if(hashMapExibirInfExtras.get(position) != null) {
            if(hashMapExibirInfExtras.get(position)) {
                viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                return true;
            } else {
                viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.GONE);
                viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                return false;
            }
        } else {
            boolean exibirInformacoesExtras = preferences.getBoolean(context.getString(R.string.pref_exibir_inf_extras), true);
            if (exibirInformacoesExtras) {
                viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                return true;
            }else {
                viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.GONE);
                viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                return false;
            }
        }
    }

    /**
     * With monthly sales on, it keeps the panel expanded and records nothing. Otherwise it flips
     * the panel's current visibility and stores the new state for the position, so later binds of
     * that position keep it.
     */
    public final void ocultarInformacoesExtra(int position, ViewHolderItem viewHolderItem) {
        if (exibirQuantidadeVendaMes) {
            viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
            viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            return;
        }
        if (viewHolderItem.mLinearLayoutTotalMes.getVisibility() == View.VISIBLE) {
            viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.GONE);
            viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
            hashMapExibirInfExtras.put(position, false);
        } else {
            viewHolderItem.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
            viewHolderItem.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            hashMapExibirInfExtras.put(position, true);

        }
    }

    /**
     * Queries the product's images again instead of using the list set in getView. When there are
     * none it shows an alert; otherwise it shares only the first file.
     */
    public final void compartilharImagem(Produto pProdutoCompartilhar) {
        List<String> imagens = FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(pProdutoCompartilhar.getCodigo());
        if (imagens.isEmpty()) {
            AlertDialog.Builder builderDialogNaoExistemImagens = new AlertDialog.Builder(context)
                    .setTitle("Compartilhar Imagem")
                    .setMessage("Nenhuma foto encontrada no aparelho")
                    .setIcon(R.drawable.ic_alerta);
            builderDialogNaoExistemImagens.show();
        } else {
            File fileImagemCompartilhar = new File(imagens.get(0));

            UtilImagemProduto.Companion.compartilharImagem(fileImagemCompartilhar, context);
        }
    }

    /**
     * Passes the product code as "PRODUTO_KEY" and then sets App.naoRecarregarDadosAoVoltar to
     * true for when the user returns.
     */
    public final void abrirImagem(Produto oProduto) {
        Intent myIntent = new Intent(context, ActPedidoTabelaImagens.class);
        myIntent.putExtra("PRODUTO_KEY", oProduto.getCodigo());
        context.startActivity(myIntent);
        App.naoRecarregarDadosAoVoltar = true;
    }

    /**
     * Wraps the product in a ProdutoBase with barcode validation ignored before indexOf, so that
     * flag takes part in whatever equality ProdutoBase uses to find an existing order item.
     * App.getPedido() must be non-null.
     */
    public final void abrir(final Produto oProduto) {
        ProdutoBase produtoBase = new ProdutoBase(oProduto);
        produtoBase.setIgnoraValidacaoCodBarras(true);
        int index = App.getPedido().getListProdutoBase().indexOf(produtoBase);
        // Grid products open ActProdutosGrade with "codprod" only when grid insertion is enabled.
        // Otherwise the add dialog opens through the grid activity's or the fragment's utilities.
        if(new Produtos().verificaProdutoGrade(oProduto.getCodigo()) && this.inserirProdutoGrade){
            Intent myIntent = new Intent(this.context, ActProdutosGrade.class);
            Bundle bun = new Bundle();
            bun.putLong("codprod", oProduto.getCodigo());
            myIntent.putExtras(bun);
            this.context.startActivity(myIntent);
        } else {
            if (this.context instanceof ActProdutosGrade) {
                // For an item already in the order, the dialog gets that item's code, barcode and
                // sequence, with both flags true. A new item passes its own values, its
                // previously-inserted flag and false, and no multi-select screen.
                if (index >= 0) {
                    ProdutoBase produto = App.getPedido().getListProdutoBase().get(index);
                    ((ActProdutosGrade) this.context).getUtilitiesPedidoProdutos().abrirDialogAdicionarProduto(produto.getCodigo(),
                            produto.getCodigoBarras(),
                            produto.getSequencia(),
                            true,
                            true,
                            null,
                            null,
                            this);
                } else {
                    ((ActProdutosGrade) this.context).getUtilitiesPedidoProdutos().abrirDialogAdicionarProduto(oProduto.getCodigo(),
                            oProduto.getCodigoBarras(),
                            oProduto.getSequencia(),
                            oProduto.isPreviamenteInseridoPedido(),
                            false,
                            null,
                            null,
                            this);
                }
            } else {
                // Same split as the grid branch, but the fragment's utilities receive
                // telaTabelaMultSelecao, and a new item passes true as the fifth argument.
                if (index >= 0) {
                    ProdutoBase produto = App.getPedido().getListProdutoBase().get(index);
                    fragPedidoTabela.getPedidoProdutosUtilities().abrirDialogAdicionarProduto(produto.getCodigo(),
                            produto.getCodigoBarras(),
                            produto.getSequencia(),
                            true,
                            true,
                            null,
                            telaTabelaMultSelecao,
                            this);
                } else {
                    fragPedidoTabela.getPedidoProdutosUtilities().abrirDialogAdicionarProduto(oProduto.getCodigo(),
                            oProduto.getCodigoBarras(),
                            oProduto.getSequencia(),
                            oProduto.isPreviamenteInseridoPedido(),
                            true,
                            null,
                            telaTabelaMultSelecao,
                            this);
                }
            }
        }
    }
}
