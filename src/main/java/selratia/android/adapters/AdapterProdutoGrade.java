/*
 * Renders each Produto of listaProdutos as one row of a product table, with the visible fields,
 * colours and icons decided by settings that the constructor reads once from Configuracoes, the
 * shared preferences and App's current order. onBindViewHolder fills in prices, stock, targets and
 * codes. It builds a legend bitmask through the validarLegenda* chain, which definirLegendas turns
 * into icon views. It then wires click and long-click actions according to the host:
 * FragPedidoTabela, ActProdutosGrade or ActProdutoListagem. A click either toggles
 * multi-selection, mirrored in two maps keyed by barcode or code, or opens the add-to-order flow
 * through abrir. When monthly sales are enabled, each bind starts a TaskCarregarVendaMes whose
 * result is dropped if the row has been rebound, and the expand state of each row's extra-info
 * panel is kept per position in hashMapExibirInfExtras.
 */
package selratia.android.adapters;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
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
import norvavan.android.Data.Utilities.Math.MidpointRounding;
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
import selratia.android.enums.EnumProdutoListagemTipoOperacao;
import selratia.android.enums.LegendaProduto;
import selratia.android.enums.TamanhoFonte;
import selratia.android.fragments.FragPedidoTabela;
import selratia.android.interfaces.IInsertProdutosMultSelecao;
import selratia.android.utilities.CadastroLegenda;
import selratia.android.utilities.UtilImagemProduto;

public class AdapterProdutoGrade extends RecyclerView.Adapter<AdapterProdutoGrade.ViewHolderItem>{

    /**
     * Backing list read by position in onBindViewHolder and sized by getItemCount. The adapter
     * keeps the caller's reference, so changes made to it appear only after the caller notifies
     * the adapter.
     */
    public List<Produto> listaProdutos;
    public Context context;
    public FragPedidoTabela fragPedidoTabela;
    /**
     * Text size applied to the code and name in onBindViewHolder; a value of zero or below leaves
     * the size from the layout in place.
     */
    public int tamanhoFonteDescricao;
    public Boolean vIsFieldVisible_PF;
    public Boolean vIsFieldVisible_PercPF;
    public Boolean vIsFieldVisible_PMC;
    public Boolean vIsUsaNomeEcommerce;
    /**
     * Stock ceiling from QUANTIDADE_MAXIMA_ESTOQUE. When it is positive, any available stock above
     * it is shown as the word Normal instead of a number; the default of 0 turns this off.
     */
    public int quantidadeMaximaEstoque;
    public SharedPreferences preferences;
    /**
     * Set from ATIVAR_COR_ESTOQUE_DISP_ZERADO. It turns on the red name and code for stock at or
     * below zero, which a broker order does not get.
     */
    public boolean validaCorEstoqueDisp;
    public boolean validaForaLinhaFilial;
    public boolean exibirQuantidadeVendaMes;
    /**
     * Set by the caller. When it is true, no monthly-sales task starts and the name area is made
     * non-clickable.
     */
    public boolean filtrandoPeloMenuProdutos;

    /**
     * Extras handed to the long-click handlers. In the ActProdutoListagem menu its codprod and
     * codauxiliar keys are overwritten with the pressed product, so the bundle carries the last
     * product that opened that menu.
     */
    public Bundle parametrosAdicionais;

    public boolean abrirProdutoNaMultSelecao;
    public boolean validarLegendaPontos;
    public boolean usaEstoquePrevisaoVendas;
    /**
     * The defaults written here are replaced in the constructor from LIST_PROD_OCULTA_PVENDA and
     * LIST_PROD_FIELD_ESTOQUE.
     */
    public boolean ocultarPrecoVenda = false;
    public boolean ocultarEstoqueDisponivel = false;
    public boolean ocultarEstoqueContabil;

    public boolean exibirEstoqueBloqueado;
    public boolean exibirDescricao2;
    public boolean inserirProdutoGrade;
    public boolean layoutSimplicado;
    public int layoutProduto;
    /**
     * Set from GERAR_DADOS_POS_PRODUTOS; it gates the three positivação flags in
     * validarLegendaPositivacao.
     */
    public boolean isNotifyPosProduct = false;
    public boolean mostarColunaPVendaNoPreco = false;
    public boolean mostarColunaPVendaSemImposto = false;
    public boolean ocultarPrecoRevista;

    /**
     * Multi-selection state: the selected products, and the adapter position each had when
     * selected. Both maps are keyed by the barcode when it is positive and by the product code
     * otherwise. The row click listener adds and removes entries in both maps together, so they
     * hold the same keys.
     */
    public Map<Long, Produto> listaProdutosSelecionados;
    public Map<Long, Integer> listaDeIndexProdutosSelecionados;
    /**
     * Host screen that is told the selection count after every toggle and is passed on to the
     * add-product dialog from the fragment path. It may be null, which the click listener tests.
     */
    public IInsertProdutosMultSelecao telaTabelaMultSelecao;

    /**
     * Expand state of the extra-info panel for each adapter position. ocultarInformacoesExtra
     * writes it and exibirInformacoesExtras reads it; a missing key falls back to the
     * pref_exibir_inf_extras preference.
     */
    public LinkedHashMap<Integer, Boolean> hashMapExibirInfExtras = new LinkedHashMap<>();

    public Boolean exibirCodigoDeBarras;
    public Boolean exibirMarca;

    public Boolean exibirCodigoDeFabirca;
    /**
     * Number of fraction digits for prices when mostrarCasasDecimaisVendaListagem is on. It is
     * read from the ERP origin, with 2 as the default.
     */
    public int numeroDeCasasDecimais;

    public boolean ocultarEmbalagem;
    public boolean exibePrecoUnitarioListagem;
    public boolean exibeInformacoesTecnicas;
    public boolean exibirEmbalagemMaster = false;
    public boolean apresentarNumOriginal;

    /**
     * True only when a current order exists and is marked as broker. It hides available stock and
     * suppresses the red zero-stock colour.
     */
    public boolean isBroker = false;
    public boolean mostrarCasasDecimaisVendaListagem;
    /**
     * Final, so it is fixed at construction; it controls whether the unit label and value are
     * shown.
     */
    public final boolean exibirUnidadeDoProduto;
    /**
     * Starts empty and is public so the caller can fill it; definirLegendas passes it to
     * temComissaoDiferenciada for each row.
     */
    public List<ComissaoDiferenciada> arrayComissoesDiferenciadas = new ArrayList<>();


    /**
     * Click listener that keeps the row position given at construction and forwards it to the
     * onClick(int, View) overload, which subclasses override. The position is the one from the
     * bind that created the listener, not one looked up at click time.
     */
    public class ItemClick implements View.OnClickListener {
        public int position;

        public ItemClick(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            onClick(this.position, v);
        }

        /**
         * Empty by default, so an ItemClick created without overriding this method ignores clicks.
         */
        public void onClick(int position, View v) {};
    }


    /**
     * Holds the views looked up once per inflated row. The same holder serves both the full and
     * the simplified layout, and findViewById returns null for an id the inflated layout lacks.
     * That is why onBindViewHolder tests several of these fields for null before using them.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        public LinearLayout layoutGeral;
        public LinearLayout linearLayoutLegendas;
        public TextView txtCodigo;
        public TextView txtNome;
        public TextView lblEmbalagem;
        public TextView txtEmbalagem;
        public TextView lblUnidade;
        public TextView txtUnidade;
        public TextView txtValor;
        public TextView lblValor;
        public TextView txtMarca;
        public TextView txtPMC;
        public TextView txtPF;
        public TextView txtPercPF;
        public TextView txtCodFabrica;
        public TextView txtCodBarras;
        public TextView txtestDisponivel;
        public TextView txtEstoqueBloqueado;
        public TextView txtestcontabilDisponivel;
        public TextView txtInfTecnicas;
        public TextView txtValorUnit;
        public TextView labelPrecoUnit;
        public TextView txtMetaPrevista;
        public TextView txtMetaAtingida;
        public TextView txtPercAtingido;
        public TextView txtEmbMaster;
        public TextView txtDescricao2;
        public TextView txtNumeroOriginal;

        public LinearLayout lLayoutMarca;
        public LinearLayout lLayoutPMC;
        public LinearLayout lLayoutPF;
        public LinearLayout lLayoutPercPF;
        public LinearLayout lLayoutCodFabrica;
        public LinearLayout lLayoutCodBarras;
        public LinearLayout linearPrecoVenda;
        public LinearLayout linearEstoque;
        public LinearLayout linearEstoqueContabil;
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

        public ViewHolderItem(@NonNull View itemView) {
            super(itemView);

            layoutGeral = (LinearLayout) itemView.findViewById(R.id.layout_pedido_tabela_item_geral);
            linearLayoutLegendas = (LinearLayout) itemView.findViewById(R.id.linearlayout_legendas_produtos);
            txtCodigo = (TextView) itemView.findViewById(R.id.txtview_pedido_tabela_item_codigo);
            txtNome = (TextView) itemView.findViewById(R.id.txtview_pedido_tabela_item_nome);
            lblEmbalagem = (TextView) itemView.findViewById(R.id.lbl_embalagem);
            txtEmbalagem = (TextView) itemView.findViewById(R.id.txt_embalagem);
            lblUnidade = (TextView) itemView.findViewById(R.id.lbl_und);
            txtUnidade = (TextView) itemView.findViewById(R.id.txt_und);
            txtValor = (TextView) itemView.findViewById(R.id.txtview_pedido_tabela_item_valor);
            lblValor = (TextView) itemView.findViewById(R.id.lbl_pvenda);
            txtMarca = (TextView) itemView.findViewById(R.id.txt_marca);
            txtPMC = (TextView) itemView.findViewById(R.id.txt_PMC);
            txtPF = (TextView) itemView.findViewById(R.id.txt_PF);
            txtPercPF = (TextView) itemView.findViewById(R.id.txt_PercPF);
            txtCodFabrica = (TextView) itemView.findViewById(R.id.txt_Cod_Fabrica);
            txtCodBarras = (TextView) itemView.findViewById(R.id.txt_codbarras);
            txtestDisponivel = (TextView) itemView.findViewById(R.id.txtview_pedido_tabela_item_estoque_disponivel);
            txtEstoqueBloqueado = (TextView) itemView.findViewById(R.id.txtview_pedido_tabela_item_estoque_bloqueado);
            txtestcontabilDisponivel = (TextView) itemView.findViewById(R.id.txtview_pedido_tabela_item_estoque_contabil_disponivel);
            txtInfTecnicas = (TextView) itemView.findViewById(R.id.txt_inf_tecnicas);
            txtValorUnit = (TextView) itemView.findViewById(R.id.txt_valorunit);
            labelPrecoUnit = (TextView) itemView.findViewById(R.id.lbl_preco_unit);
            txtMetaPrevista = (TextView) itemView.findViewById(R.id.txt_meta_prevista);
            txtMetaAtingida = (TextView) itemView.findViewById(R.id.txt_meta_atingida);
            txtPercAtingido = (TextView) itemView.findViewById(R.id.txt_perc_atingido);
            txtEmbMaster = (TextView) itemView.findViewById(R.id.txt_emb_master);
            txtDescricao2 = (TextView) itemView.findViewById(R.id.txt_descricao2);
            txtNumeroOriginal = (TextView) itemView.findViewById(R.id.txt_numero_original);

            lLayoutMarca = (LinearLayout) itemView.findViewById(R.id.lLayout_marca);
            lLayoutPMC = (LinearLayout) itemView.findViewById(R.id.lLayout_PMC);
            lLayoutPF = (LinearLayout) itemView.findViewById(R.id.linearlayout_preco_fabrica);
            lLayoutPercPF = (LinearLayout) itemView.findViewById(R.id.linearlayout_percentual_preco_fabrica);
            lLayoutCodFabrica = (LinearLayout) itemView.findViewById(R.id.lLayout_CodFabrica);
            lLayoutCodBarras = (LinearLayout) itemView.findViewById(R.id.lLayout_CodBarras);
            linearPrecoVenda = (LinearLayout) itemView.findViewById(R.id.linearlayout_preco_venda);
            linearEstoque = (LinearLayout) itemView.findViewById(R.id.linearlayout_estoque_disponivel);
            linearEstoqueContabil = (LinearLayout) itemView.findViewById(R.id.linearlayout_estoque_contabil);
            txtLabelInfTecnicas = (TextView) itemView.findViewById(R.id.txtview_infTecnicas_label);
            linearLayoutNomeProduto = (LinearLayout) itemView.findViewById(R.id.linearlayout_nome_produto);
            linearLayoutPrecoUnit = (LinearLayout) itemView.findViewById(R.id.view_valor_unit);
            linearEstoqueBloqueado = (LinearLayout) itemView.findViewById(R.id.linearlayout_estoque_bloqueado);
            linearLayoutEmbMaster = (LinearLayout) itemView.findViewById(R.id.linearLayoutEmbMaster);
            linearLayoutNumeroOriginal = (LinearLayout) itemView.findViewById(R.id.lLayout_numero_original);
            imageViewMediaIndicator = (ImageView) itemView.findViewById(R.id.img_media_indicator);
            appCompatImageViewExpand = (AppCompatImageView) itemView.findViewById(R.id.img_expand_inf);
            mRecyclerViewTotalMes = (RecyclerView) itemView.findViewById(R.id.rv_total_mes);
            mLinearLayoutTotalMes = (LinearLayout) itemView.findViewById(R.id.layout_total_mes);
            txtHistorico = (TextView) itemView.findViewById(R.id.txt_historico);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.pbar);
            linearLayoutMetas = (LinearLayout) itemView.findViewById(R.id.linearlayout_metas);
            linearLayoutPercAting = (LinearLayout) itemView.findViewById(R.id.linearlayout_perc_atingido);
            linearLayoutDescricao2 = (LinearLayout) itemView.findViewById(R.id.linearlayout_descricao2);

            layoutInfoGerais = (LinearLayout) itemView.findViewById(R.id.layout_info_gerais);

        }
    }

    /**
     * Reads every display flag once, so a setting changed later takes effect only in a new
     * adapter. String settings count as on only when they equal S; any other value, including the
     * N default, means off. Both selection maps start empty.
     */
    public AdapterProdutoGrade(Context context , List<Produto> listaProdutos,
                               FragPedidoTabela fragPedidoTabela, boolean filtrandoPeloMenuProdutos,
                               Bundle parametrosAdicionais, IInsertProdutosMultSelecao telaTabelaMultSelecao){

        this.context = context;
        this.listaProdutos = listaProdutos;
        this.fragPedidoTabela = fragPedidoTabela;
        this.filtrandoPeloMenuProdutos = filtrandoPeloMenuProdutos;

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // EXIBIR_VENDA_MES drives the monthly-sales panel, its background task, and the
        // forced-visible rule in both exibirInformacoesExtras and ocultarInformacoesExtra.
        this.exibirQuantidadeVendaMes = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_VENDA_MES", false);

        // The font size comes from the PESalesPrefs file, not from the default preferences held in
        // preferences; its fallback is the Media size of TamanhoFonte.
        SharedPreferences sharedPreferences = context.getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        tamanhoFonteDescricao = sharedPreferences.getInt("tamanhoFonteDescricaoProdutos", TamanhoFonte.Media.getTamanho());
        this.validaCorEstoqueDisp = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ATIVAR_COR_ESTOQUE_DISP_ZERADO", false);

        this.parametrosAdicionais = parametrosAdicionais;
        this.listaProdutosSelecionados = new HashMap<>();
        this.listaDeIndexProdutosSelecionados = new HashMap<>();

        // With no current order, both campaign-point validation and broker mode default to false.
        this.validarLegendaPontos = App.getPedido() != null ? App.getPedido().getConfiguracoes().isExibeCampanhaPontos() : false;
        this.telaTabelaMultSelecao = telaTabelaMultSelecao;

        quantidadeMaximaEstoque = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QUANTIDADE_MAXIMA_ESTOQUE", 0);
        vIsUsaNomeEcommerce = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", "N").equals("S");
        vIsFieldVisible_PMC = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PMC", "N").equals("S");
        vIsFieldVisible_PF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PF", "N").equals("S");
        vIsFieldVisible_PercPF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PERC_PF", "N").equals("S");
        isNotifyPosProduct = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GERAR_DADOS_POS_PRODUTOS", "N").equals("S");
        mostarColunaPVendaNoPreco = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MOSTRAR_COLUNA_PVENDA_NA_LISTAGEM", "N").equals("S");
        mostarColunaPVendaSemImposto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MOSTRAR_COLUNA_PVENDASEMIMPOSTO_NA_LISTAGEM", "N").equals("S");
        validaForaLinhaFilial = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "VALIDAR_FORA_LINHA_FILIAL_VENDA", "N").equals("S");
        isBroker = App.getPedido() != null ? App.getPedido().isBroker() : false;
        usaEstoquePrevisaoVendas = App.getConfiguracoesPedido().isUsaMetaPrevisaoVendas();
        mostrarCasasDecimaisVendaListagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CASAS_DEC_VENDA_LISTAGEM", false);

        numeroDeCasasDecimais = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.ERP, "CON_NUMCASASDECVENDA", 2);
        exibirEstoqueBloqueado = App.getConfiguracoesPedido().isExibirEstoqueBloqueado();
        ocultarPrecoRevista = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_PRECO_REVISTA", false);
        exibirDescricao2 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VISUALIZAR_DESCRICAO2_PRODUTOS", false);
        abrirProdutoNaMultSelecao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ABRIR_PRODUTO_NA_MULTSELECAO", false);
        ocultarEstoqueContabil = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_ESTOQUE_CONTABIL_LIST", false);
        exibirEmbalagemMaster = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_PROD_EMB_MASTER", false);

        ocultarPrecoVenda = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_OCULTA_PVENDA", "N").equals("S");
        exibirCodigoDeBarras = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S");
        exibePrecoUnitarioListagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_PRECO_UNIT_LISTAGEM", false);
        exibeInformacoesTecnicas = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_INFTECNICAS", false);
        exibirMarca = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA","N").equals("S");
        // Inverted flag: stock is hidden unless LIST_PROD_FIELD_ESTOQUE is S, so the N default
        // hides it.
        ocultarEstoqueDisponivel = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_ESTOQUE", "N").equals("S") ? false : true;
        apresentarNumOriginal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APRESENTAR_NUM_ORIGINAL", false);
        exibirCodigoDeFabirca = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", true);
        ocultarEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_EMBALAGEM_LISTAGEM", false);
        exibirUnidadeDoProduto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_UND", true);
        inserirProdutoGrade = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "INSERIR_PROD_GRADE",false);
        this.layoutSimplicado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LAYOUT_TABELA_SIMPLIFICADO", false);
        // Picks the row layout inflated in onCreateViewHolder. The simplified layout is also the
        // case in which onBindViewHolder hides the extra-info panel, the general-info block and
        // the expand icon.
        this.layoutProduto = this.layoutSimplicado ? R.layout.adapter_pedido_tabela_simplificado : R.layout.adapter_pedido_tabela;
    }



    @NonNull
    @Override
    public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates without a parent, so the LayoutParams declared on the layout's root are not
        // applied and the RecyclerView supplies its default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutProduto,null);
        return new ViewHolderItem(view);
    }

    /**
     * Sets the original-number row and the extra-info panel for one row, and returns whether the
     * panel ends up visible. After the early exit below, the saved state for this position wins;
     * only when there is none does the pref_exibir_inf_extras preference decide, defaulting to
     * shown. A visible panel gets the expand-more icon and a hidden one the expand-less icon.
     * Example: position 4 saved as false with the preference at true leaves the panel hidden and
     * returns false.
     */
    public final boolean exibirInformacoesExtras(int position, AdapterProdutoGrade.ViewHolderItem viewHolder) {
        // Defaults to true, so the early return below happens only when this preference is
        // explicitly false.
        boolean ocultar = preferences.getBoolean(context.getString(R.string.ocultar_inf_extras), true);
        if (this.apresentarNumOriginal){
            viewHolder.linearLayoutNumeroOriginal.setVisibility(View.VISIBLE);
        }else{
            viewHolder.linearLayoutNumeroOriginal.setVisibility(View.GONE);
        }
        // With monthly sales enabled and the "ocultar" preference off, the panel is always shown.
        // The method returns before the per-position toggles are applied.
        if (this.exibirQuantidadeVendaMes && !ocultar){
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
            viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            return true;
        }
        // The stored value is tested for null first because unboxing a missing entry would throw.
        if (hashMapExibirInfExtras.get(position) != null ){
            if (hashMapExibirInfExtras.get(position)){
                viewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                return true;
            }
            else {
                viewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
                viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                return false;
            }
        }

        else if (preferences.getBoolean(context.getString(R.string.pref_exibir_inf_extras), true)){
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
            viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            return true;
        }
        else{
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
            viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
            return false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderItem viewHolder, int position){

        // Binds one row. Many toggles set both the shown and the hidden state so that a recycled
        // holder does not keep the look of the product bound to it before.
        final Produto oProduto = listaProdutos.get(position);
        // A fresh horizontal layout manager is attached to the monthly-sales list on each bind,
        // replacing the one set by this holder's previous bind.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.mRecyclerViewTotalMes.setLayoutManager(layoutManager);

        // The simplified layout drops the extra-info panel, the general info and the expand icon,
        // and no monthly-sales task is started for it.
        if(layoutSimplicado) {
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
            viewHolder.layoutInfoGerais.setVisibility(View.GONE);
            viewHolder.appCompatImageViewExpand.setVisibility(View.GONE);
        }else{
            exibirInformacoesExtras(position, viewHolder);
            // Monthly sales load only when the setting is on and the list is not the products-menu
            // filter. Otherwise the name area stops reacting to clicks and the panel and its icon
            // are hidden.
            if (this.exibirQuantidadeVendaMes && !this.filtrandoPeloMenuProdutos){
                // Without a current client, the query runs with client code 0.
                int codCliente = App.getCliente() != null ? App.getCliente().getCodigo() : 0;
                TaskCarregarVendaMes taskCarregarVendaMes = new TaskCarregarVendaMes(viewHolder);
                // The task is set as the nested list's tag before it runs. A later bind of this
                // holder replaces the tag, and TaskCarregarVendaMes.onPostExecute then discards
                // the earlier task's result.
                viewHolder.mRecyclerViewTotalMes.setTag(taskCarregarVendaMes);
                // Runs on the shared thread pool, so rows load in parallel instead of queueing on
                // AsyncTask's default serial executor.
                taskCarregarVendaMes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,codCliente,oProduto.getCodigo());
                // Tapping the product name toggles the extra-info panel for the position captured
                // in this bind.
                viewHolder.linearLayoutNomeProduto.setOnClickListener(new ItemClick(position) {
                    @Override
                    public void onClick(int position, View v) {
                        super.onClick(position, v);
                        ocultarInformacoesExtra(position, viewHolder);
                    }
                });

            }else{
                viewHolder.linearLayoutNomeProduto.setClickable(false);
                viewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
                viewHolder.appCompatImageViewExpand.setVisibility(View.GONE);
            }

            if (exibirEmbalagemMaster){
                viewHolder.txtEmbMaster.setText(oProduto.getEmbalagemMaster());
            }else{
                viewHolder.linearLayoutEmbMaster.setVisibility(View.GONE);
            }
        }


        // Available stock is hidden for broker orders as well as when the setting hides it.
        if (this.ocultarEstoqueDisponivel || this.isBroker) {

            viewHolder.linearEstoque.setVisibility(View.GONE);

        } else {

            viewHolder.linearEstoque.setVisibility(View.VISIBLE);

            // Example: with a ceiling of 100, a stock of 150 reads Normal; a ceiling of 0 skips
            // this branch.
            if (this.quantidadeMaximaEstoque > 0 && oProduto.getEstoqueDisponivel() > this.quantidadeMaximaEstoque) {
                viewHolder.txtestDisponivel.setText("Normal");
            } else if (App.getConfiguracoesPedido().isNaoUtilizarMaskEstoque()) {

                // Without the stock mask the cap is 9999999, and larger values show a fixed text.
                // Otherwise the stock is rounded to one decimal with midpoints away from zero and
                // then formatted by App.numFormat; for example, 12.25 becomes 12.3 before
                // formatting.
                if (oProduto.getEstoqueDisponivel() > 9999999) {
                    viewHolder.txtestDisponivel.setText("99.99999");
                } else {
                    String vQtEstoque = App.numFormat.format(Math.round(oProduto.getEstoqueDisponivel(), 1, MidpointRounding.AWAY_FROM_ZERO));
                    viewHolder.txtestDisponivel.setText(String.valueOf(vQtEstoque));
                }
            } else {

                // With the mask the cap is lower: anything above 99999 shows the fixed 99.999
                // text.
                if (oProduto.getEstoqueDisponivel() > 99999) {
                    viewHolder.txtestDisponivel.setText("99.999");
                } else {
                    String vQtEstoque = App.numFormat.format(Math.round(oProduto.getEstoqueDisponivel(), 1, MidpointRounding.AWAY_FROM_ZERO));
                    viewHolder.txtestDisponivel.setText(String.valueOf(vQtEstoque));
                }
            }
        }

        // Blocked stock uses DecimalFormat #.##, which gives at most two fraction digits and no
        // trailing zeros: 4.0 shows as 4 and 3.456 as 3.46, using the default locale's separator.
        // Values above 99999 read +99999.
        if (this.exibirEstoqueBloqueado) {
            double estoqueBloqueado = oProduto.getEstoqueBloqueado();
            if (estoqueBloqueado > 99999) {
                viewHolder.txtEstoqueBloqueado.setText("+99999");
            } else {
                DecimalFormat format = new DecimalFormat("#.##");
                String vQtEstoqueBloq = format.format(oProduto.getEstoqueBloqueado());
                viewHolder.txtEstoqueBloqueado.setText(vQtEstoqueBloq);
            }
            viewHolder.linearEstoqueBloqueado.setVisibility(View.VISIBLE);

        }

        // The second description is shown only when enabled; this branch only turns its container
        // on.
        if (this.exibirDescricao2) {
            viewHolder.txtDescricao2.setText(oProduto.getDescricao2());
            viewHolder.linearLayoutDescricao2.setVisibility(View.VISIBLE);
        }

        // Accounting stock is filled by carregarEstoqueContabilLista, which uses the same cap and
        // rounding as the masked available stock.
        if (this.ocultarEstoqueContabil) {
            viewHolder.linearEstoqueContabil.setVisibility(View.GONE);
        } else {
            viewHolder.linearEstoqueContabil.setVisibility(View.VISIBLE);
            carregarEstoqueContabilLista(viewHolder, oProduto);
        }

        // %d writes the product code as a plain integer, without grouping separators.
        if (viewHolder.txtCodigo != null)
            viewHolder.txtCodigo.setText(String.format("%d", oProduto.getCodigo()));

        // The target block appears only when forecast targets are in use and the product has a
        // forecast or an achieved quantity above zero.
        if((oProduto.getVolumePrevistoMeta() > 0 || oProduto.getQuantidadeAtingidaMeta() > 0) && this.usaEstoquePrevisaoVendas) {
            viewHolder.linearLayoutMetas.setVisibility(View.VISIBLE);
            viewHolder.txtMetaPrevista.setText(String.valueOf(oProduto.getVolumePrevistoMeta()));
            viewHolder.txtMetaAtingida.setText(String.valueOf(oProduto.getQuantidadeAtingidaMeta()));

            // INVISIBLE rather than GONE keeps the space of the percentage slot when there is no
            // forecast to divide by. An achieved quantity of zero shows 0% without dividing.
            if(oProduto.getVolumePrevistoMeta() <= 0) {
                viewHolder.linearLayoutPercAting.setVisibility(View.INVISIBLE);
            } else if(oProduto.getQuantidadeAtingidaMeta() == 0) {
                viewHolder.linearLayoutPercAting.setVisibility(View.VISIBLE);
                viewHolder.txtPercAtingido.setText(String.format("%s%%", App.numFormatDecimals.format(0)));
            } else {
                // Share of the forecast already achieved, formatted by App.numFormatDecimals and
                // followed by a percent sign.
                double percentual = (oProduto.getQuantidadeAtingidaMeta() / oProduto.getVolumePrevistoMeta()) * 100;
                viewHolder.linearLayoutPercAting.setVisibility(View.VISIBLE);
                viewHolder.txtPercAtingido.setText(String.format("%s%%", App.numFormatDecimals.format(percentual)));
            }

        } else {
            viewHolder.linearLayoutMetas.setVisibility(View.GONE);
        }

        if (viewHolder.txtNome != null) {
            viewHolder.txtNome.setText(oProduto.getDescricao());

            // Chooses how to test whether the product is already in the order. When the branch
            // does not sell by package, or sells by package but the filter is not listing
            // packages, the product code alone is checked; otherwise code and barcode are checked
            // together. With no order or no branch, the else-if path runs and its null test yields
            // false.
            if (App.getPedido() != null && App.getPedido().getFilial() != null
                    && ((App.getPedido().getFilial().isUtilizaVendaPorEmbalagem() && !App.getFiltroProdutos().isListarProdPorEmbalagens()) ||
                    (!App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()))) {

                // The flag is refreshed only when the host is the order-table fragment or
                // ActProdutosGrade; other hosts keep whatever value the product already holds.
                if (this.fragPedidoTabela != null || context instanceof ActProdutosGrade) {
                    oProduto.setPreviamenteInseridoPedido((App.getPedido() != null ? App.getPedido().isProdutoExistente(oProduto.getCodigo()) : false));
                }
            }
            else if (this.fragPedidoTabela != null || context instanceof ActProdutosGrade) {
                oProduto.setPreviamenteInseridoPedido((App.getPedido() != null ? App.getPedido().isProdutoExistente(oProduto.getCodigo(), oProduto.getCodigoBarras()) : false));
            }

            // The name and code colour follow a priority. Already in the order is green. Otherwise
            // stock at or below zero is red when that check is on and the order is not a broker's.
            // Otherwise a non-empty pre-order colour is used. Otherwise the captain colour is used
            // when its length is 7 or 9, the #RRGGBB and #AARRGGBB lengths that Color.parseColor
            // takes. Otherwise the text is black.
            if (oProduto.isPreviamenteInseridoPedido() && (this.fragPedidoTabela != null || context instanceof ActProdutosGrade)) {
                viewHolder.txtCodigo.setTextColor(context.getResources().getColor(R.color.verde));
                viewHolder.txtNome.setTextColor(context.getResources().getColor(R.color.verde));
            } else if(((oProduto.getEstoqueDisponivel() <= 0)&&(!this.isBroker) && this.validaCorEstoqueDisp)) {
                viewHolder.txtCodigo.setTextColor(Color.RED );
                viewHolder.txtNome.setTextColor(Color.RED );
            } else if (!"".equals(oProduto.getCorPrePedido())) {
                viewHolder.txtNome.setTextColor(Color.parseColor(oProduto.getCorPrePedido()));
                viewHolder.txtCodigo.setTextColor(Color.parseColor(oProduto.getCorPrePedido()));
            } else if (oProduto.getCorItemCapitao() != null &&
                    (oProduto.getCorItemCapitao().length() == 7 || oProduto.getCorItemCapitao().length() == 9)) {
                viewHolder.txtNome.setTextColor(Color.parseColor(oProduto.getCorItemCapitao()));
                viewHolder.txtCodigo.setTextColor(Color.parseColor(oProduto.getCorItemCapitao()));
            } else {
                viewHolder.txtNome.setTextColor(context.getResources().getColor(android.R.color.black));
                viewHolder.txtCodigo.setTextColor(context.getResources().getColor(android.R.color.black));
            }

            // E-commerce names can be long, so the name wraps to up to three lines instead of one.
            if (vIsUsaNomeEcommerce) {
                viewHolder.txtNome.setMaxLines(3);
                viewHolder.txtNome.setSingleLine(false);
            }
        }

        if (viewHolder.txtCodFabrica != null && this.exibirCodigoDeFabirca){
            viewHolder.txtCodFabrica.setText(oProduto.getCodFabrica());
            viewHolder.lLayoutCodFabrica.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lLayoutCodFabrica.setVisibility(View.GONE);
        }


        if (viewHolder.txtEmbalagem != null)
            viewHolder.txtEmbalagem.setText(oProduto.getEmbalagem());

        // Package visibility is set in both branches so that a recycled row does not keep the
        // previous setting.
        if (ocultarEmbalagem){
            viewHolder.txtEmbalagem.setVisibility(View.GONE);
            viewHolder.lblEmbalagem.setVisibility(View.GONE);
        }else{
            viewHolder.txtEmbalagem.setVisibility(View.VISIBLE);
            viewHolder.lblEmbalagem.setVisibility(View.VISIBLE);
        }

        if (viewHolder.txtUnidade != null && viewHolder.lblUnidade != null ){
            if(this.exibirUnidadeDoProduto){
                viewHolder.txtUnidade.setVisibility(View.VISIBLE);
                viewHolder.lblUnidade.setVisibility(View.VISIBLE);
            }else{
                viewHolder.txtUnidade.setVisibility(View.GONE);
                viewHolder.lblUnidade.setVisibility(View.GONE);
            }
        }

        // Only a positive size overrides the XML size; setTextSize(float) reads the value as
        // scaled pixels.
        if (tamanhoFonteDescricao > 0) {
            viewHolder.txtCodigo.setTextSize(tamanhoFonteDescricao);
            viewHolder.txtNome.setTextSize(tamanhoFonteDescricao);
        }
        if (viewHolder.txtUnidade != null)
            viewHolder.txtUnidade.setText(oProduto.getUnidade());


        // Price source, first match wins: the price-without-tax column when that setting is on and
        // its value is above zero, then the sale-price column under the same rule, then the table
        // price. The unit price beside it is that value divided by getQtUnit, with 0 treated as 1
        // so there is no division by zero. Example: a price of 12 with qtUnit 6 gives a unit price
        // of 2, and a qtUnit of 0 leaves it at 12.
        if (this.ocultarPrecoVenda){
            viewHolder.linearPrecoVenda.setVisibility(View.GONE);
        }
        else{
            viewHolder.linearPrecoVenda.setVisibility(View.VISIBLE);
            if (viewHolder.txtValor != null){
                if(this.mostarColunaPVendaSemImposto &&
                        (oProduto.getPrecoColunaPVendaSemImposto() != null && oProduto.getPrecoColunaPVendaSemImposto() > 0)){
                    // With the decimal-places setting, the text is built by hand: R$ followed by
                    // the value rounded to numeroDeCasasDecimais, with every dot replaced by a
                    // comma. Otherwise App.currencyFormat formats the value.
                    if (this.mostrarCasasDecimaisVendaListagem){
                        viewHolder.txtValor.setText(("R$ " + Math.round(oProduto.getPrecoColunaPVendaSemImposto(),this.numeroDeCasasDecimais,MidpointRounding.AWAY_FROM_ZERO)).replace(".", ","));
                        viewHolder.txtValorUnit.setText(("R$ " + Math.round(oProduto.getPrecoColunaPVendaSemImposto() / (oProduto.getQtUnit() != 0 ? oProduto.getQtUnit() : 1),this.numeroDeCasasDecimais,MidpointRounding.AWAY_FROM_ZERO)).replace(".", ","));
                    }else{
                        viewHolder.txtValor.setText(App.currencyFormat.format(oProduto.getPrecoColunaPVendaSemImposto()));
                        viewHolder.txtValorUnit.setText(App.currencyFormat.format((oProduto.getPrecoColunaPVendaSemImposto() / (oProduto.getQtUnit() != 0 ? oProduto.getQtUnit() : 1))));
                    }
                }else if(this.mostarColunaPVendaNoPreco &&
                        (oProduto.getPrecoColunaPVenda() != null && oProduto.getPrecoColunaPVenda() > 0)){
                    if (this.mostrarCasasDecimaisVendaListagem){
                        viewHolder.txtValor.setText(("R$ " + Math.round(oProduto.getPrecoColunaPVenda(),this.numeroDeCasasDecimais,MidpointRounding.AWAY_FROM_ZERO)).replace(".", ","));
                        viewHolder.txtValorUnit.setText(("R$ " + Math.round(oProduto.getPrecoColunaPVenda() / (oProduto.getQtUnit() != 0 ? oProduto.getQtUnit() : 1),this.numeroDeCasasDecimais,MidpointRounding.AWAY_FROM_ZERO)).replace(".", ","));
                    }else{
                        viewHolder.txtValor.setText(App.currencyFormat.format(oProduto.getPrecoColunaPVenda()));
                        viewHolder.txtValorUnit.setText(App.currencyFormat.format((oProduto.getPrecoColunaPVenda() / (oProduto.getQtUnit() != 0 ? oProduto.getQtUnit() : 1))));
                    }
                }else{
                    if (this.mostrarCasasDecimaisVendaListagem){
                        viewHolder.txtValor.setText(("R$ " + Math.round(oProduto.getPrecoTabela(),this.numeroDeCasasDecimais,MidpointRounding.AWAY_FROM_ZERO)).replace(".", ","));
                        viewHolder.txtValorUnit.setText(("R$ " + Math.round(oProduto.getPrecoTabela() / (oProduto.getQtUnit() != 0 ? oProduto.getQtUnit() : 1),this.numeroDeCasasDecimais,MidpointRounding.AWAY_FROM_ZERO)).replace(".", ","));
                    }else{
                        viewHolder.txtValor.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));
                        viewHolder.txtValorUnit.setText(App.currencyFormat.format((oProduto.getPrecoTabela() / (oProduto.getQtUnit() != 0 ? oProduto.getQtUnit() : 1))));
                    }
                }

            }
        }

        if (viewHolder.txtNumeroOriginal != null)
            viewHolder.txtNumeroOriginal.setText(oProduto.getNumeroOriginal());

        // When the unit-price setting is off, the same slot is reused for the magazine price: its
        // label is replaced and txtValorUnit is overwritten. With no magazine price, or when
        // OCULTAR_PRECO_REVISTA hides it, the slot is hidden.
        if (viewHolder.linearLayoutPrecoUnit != null){
            if(exibePrecoUnitarioListagem){
                viewHolder.linearLayoutPrecoUnit.setVisibility(View.VISIBLE);
            }else{
                if (oProduto.getPrecoRevista() > 0){
                    if (this.ocultarPrecoRevista){
                        viewHolder.linearLayoutPrecoUnit.setVisibility(View.GONE);
                        viewHolder.txtValorUnit.setVisibility(View.GONE);
                    }else{
                        viewHolder.linearLayoutPrecoUnit.setVisibility(View.VISIBLE);
                        viewHolder.labelPrecoUnit.setText("Preço da Revista: ");
                        viewHolder.txtValorUnit.setText(App.currencyFormat.format(oProduto.getPrecoRevista()));
                    }
                }else{
                    viewHolder.linearLayoutPrecoUnit.setVisibility(View.GONE);
                }
            }
        }

        if (viewHolder.lLayoutMarca != null) {
            if (this.exibirMarca){
                viewHolder.lLayoutMarca.setVisibility(View.VISIBLE);
                if (viewHolder.txtMarca != null)
                    viewHolder.txtMarca.setText(oProduto.getMarca());
            }else{
                viewHolder.lLayoutMarca.setVisibility(View.GONE);
            }
        }

        // PMC needs the setting, a current order whose branch uses medicine control, and a
        // non-null value on the product.
        if (this.vIsFieldVisible_PMC && (App.getPedido() != null && App.getPedido().getFilial() != null)
                && (App.getPedido().getFilial().isUtilizaControleMedicamentos()) && ((oProduto.getPrecoMaximoConsumidor() != null))) {
            viewHolder.lLayoutPMC.setVisibility(View.VISIBLE);
            if (viewHolder.txtPMC != null)
                viewHolder.txtPMC.setText(App.currencyFormat.format(oProduto.getPrecoMaximoConsumidor()));
        } else {
            viewHolder.lLayoutPMC.setVisibility(View.GONE);
        }
        // The factory price adds one more condition: the goods type must be M or MA.
        if (this.vIsFieldVisible_PF && (App.getPedido() != null && App.getPedido().getFilial() != null)
                && (App.getPedido().getFilial().isUtilizaControleMedicamentos()) && ((oProduto.getPrecoFabrica() != null))
                && (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"))) {
            viewHolder.lLayoutPF.setVisibility(View.VISIBLE);
            if (viewHolder.txtPF != null)
                viewHolder.txtPF.setText(App.currencyFormat.format(oProduto.getPrecoFabrica()));
        } else {
            viewHolder.lLayoutPF.setVisibility(View.GONE);
        }
        // Percentage by which the table price is below the factory price; a zero factory price is
        // excluded so there is no division by zero. Example: a factory price of 10.00 and a table
        // price of 8.00 give (10 - 8) / 10 * 100 = 20, formatted by App.numFormat and followed by
        // %. A table price above the factory price gives a negative figure.
        if (this.vIsFieldVisible_PercPF && (App.getPedido() != null && App.getPedido().getFilial() != null)
                && (App.getPedido().getFilial().isUtilizaControleMedicamentos()) && ((oProduto.getPrecoFabrica() != null))
                && oProduto.getPrecoFabrica() != 0) {
            viewHolder.lLayoutPercPF.setVisibility(View.VISIBLE);
            if (viewHolder.txtPercPF != null) {
                double percentual = ((oProduto.getPrecoFabrica() - oProduto.getPrecoTabela()) / oProduto.getPrecoFabrica()) * 100;
                viewHolder.txtPercPF.setText(String.format("%s%%", App.numFormat.format(percentual)));
            }

        } else {
            viewHolder.lLayoutPercPF.setVisibility(View.GONE);
        }

        if (this.exibirCodigoDeBarras){
            viewHolder.lLayoutCodBarras.setVisibility(View.VISIBLE);
            if (viewHolder.txtCodBarras != null)
                viewHolder.txtCodBarras.setText(String.valueOf(oProduto.getCodigoBarras()));
        }
        else{
            viewHolder.lLayoutCodBarras.setVisibility(View.GONE);
        }

        // A null technical description is shown as empty text.
        if (exibeInformacoesTecnicas) {
            viewHolder.txtLabelInfTecnicas.setVisibility(View.VISIBLE);
            viewHolder.txtInfTecnicas.setVisibility(View.VISIBLE);
            if (viewHolder.txtInfTecnicas != null)
                viewHolder.txtInfTecnicas.setText(oProduto.getInformacoesTecnicas() != null ? oProduto.getInformacoesTecnicas() : "");
        }
        else{
            viewHolder.txtLabelInfTecnicas.setVisibility(View.GONE);
            viewHolder.txtInfTecnicas.setVisibility(View.GONE);
        }


        //Definir legenda
        configurarLegendas(viewHolder, oProduto);


        // Validar se o produto esta selecionado
        if (oProduto.isCheckedParaMultSelecao()) {
            // The background comes from the product's own checked flag, so a selected product
            // stays highlighted when its row is recycled and rebound.
            viewHolder.layoutGeral.setBackgroundColor(context.getResources().getColor(R.color.verde_mult_select));
        } else {
            viewHolder.layoutGeral.setBackgroundColor(context.getResources().getColor(R.color.transparente));
        }


        // Click handling depends on the host. In the order-table fragment a click toggles
        // multi-selection or opens the product; in ActProdutosGrade it only opens the product;
        // other hosts get no click listener here.
        if (this.fragPedidoTabela != null){
            viewHolder.layoutGeral.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Multi-selection applies unless ABRIR_PRODUTO_NA_MULTSELECAO asks for the
                    // product to open even while selecting.
                    if (App.getPedido().isMultSelecao() && !abrirProdutoNaMultSelecao) {

                        // v is the clicked layoutGeral, and a view's findViewById returns the view
                        // itself when its own id matches.
                        LinearLayout layout = v.findViewById(R.id.layout_pedido_tabela_item_geral);

                        // The checked flag lives on the Produto so that it survives rebinding; the
                        // maps below mirror it.
                        oProduto.setCheckedParaMultSelecao(!oProduto.isCheckedParaMultSelecao());

                        // Caso o produto possua codigo de barras
                        long codigoProduto = oProduto.getCodigoBarras() > 0 ? oProduto.getCodigoBarras() : oProduto.getCodigo();


                        if (oProduto.isCheckedParaMultSelecao()) {
                            layout.setBackgroundColor(context.getResources().getColor(R.color.verde_mult_select));

                            listaProdutosSelecionados.put(codigoProduto, oProduto);
                            // getAdapterPosition is read at click time, so it reflects the row's
                            // current position rather than the position captured at bind; it can
                            // be NO_POSITION (-1) while the adapter is updating.
                            listaDeIndexProdutosSelecionados.put(codigoProduto, viewHolder.getAdapterPosition());
                        } else {
                            layout.setBackgroundColor(context.getResources().getColor(R.color.transparente));
                            listaProdutosSelecionados.remove(codigoProduto);
                            listaDeIndexProdutosSelecionados.remove(codigoProduto);
                        }

                        if (telaTabelaMultSelecao != null) {
                            // The host is told the new count after each toggle.
                            telaTabelaMultSelecao.setQuantidadeItensSelecionados(listaProdutosSelecionados.size());
                        }
                    }else{
                        // The soft keyboard is closed before the add-product flow opens.
                        App.HideSoftKeyboard(fragPedidoTabela.getView());
                        abrir(oProduto);
                    }
                }
            });
        }else if (context instanceof ActProdutosGrade) {
            viewHolder.layoutGeral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrir(oProduto);
                }
            });
        }

        if (viewHolder.imageViewMediaIndicator != null){
            // The image list is queried again on every bind and stored on the product, so pictures
            // added on disk appear the next time the row is bound.
            oProduto.setListaPathImagens(FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(oProduto.getCodigo()));
            try {
                // Only the first path is used. An empty list makes get(0) throw, and the catch
                // below then hides the indicator, as it does for any other failure in this block.
                File lFile = new File(oProduto.getListaPathImagens().get(0));
                if (oProduto.getListaPathImagens() != null && oProduto.getListaPathImagens().size() > 0 && lFile.exists()){
                    viewHolder.imageViewMediaIndicator.setVisibility(View.VISIBLE);
                    Uri uri = Uri.fromFile(lFile);
                    // Disk and memory caching are both off, so the thumbnail is decoded from the
                    // file on each load and a replaced file is picked up. Both listener callbacks
                    // return false, which leaves Glide to set the image or error state itself; the
                    // ready callback also redraws the row.
                    Glide
                            .with(viewHolder.imageViewMediaIndicator.getContext())
                            .load(uri)
                            .apply(new RequestOptions()
                                    .centerInside()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .centerInside()
                                    .skipMemoryCache(true)
                                    .priority(Priority.HIGH))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    viewHolder.layoutGeral.invalidate();
                                    return false;
                                }
                            })
                            .into(viewHolder.imageViewMediaIndicator);


                    // A tap opens the product's image screen. A long press shares the first image
                    // and returns true, so the press counts as consumed.
                    viewHolder.imageViewMediaIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            abrirImagem(oProduto);
                        }
                    });

                    viewHolder.imageViewMediaIndicator.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            compartilharImagem(oProduto);
                            return true;
                        }
                    });
                }else{
                    viewHolder.imageViewMediaIndicator.setVisibility(View.GONE);
                }
            }catch (Exception er){
                viewHolder.imageViewMediaIndicator.setVisibility(View.GONE);
            }

        }

        // Long-press behaviour also depends on the host. The fragment and ActProdutosGrade hand it
        // to their product utilities along with the extras bundle, and ActProdutoListagem builds
        // its own action menu.
        if (this.fragPedidoTabela != null) {
            viewHolder.layoutGeral.setOnLongClickListener(
                    this.fragPedidoTabela.getPedidoProdutosUtilities().ObterLongClickListenerProduto(
                            this.context,
                            oProduto,
                            true,
                            this.parametrosAdicionais));
        } else if (context instanceof ActProdutosGrade) {
            viewHolder.layoutGeral.setOnLongClickListener(
                    ((ActProdutosGrade) context).getUtilitiesPedidoProdutos().ObterLongClickListenerProduto(
                            this.context,
                            oProduto,
                            true,
                            this.parametrosAdicionais));
        } else if(context instanceof ActProdutoListagem){
            viewHolder.layoutGeral.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The menu position picks the operation through
                    // EnumProdutoListagemTipoOperacao.values()[index], so entries must be added in
                    // the enum's declaration order, with position 0 mapping to the first constant.
                    ArrayList<String> listaMenu = new ArrayList<>();

                    listaMenu.add("Informações Adicionais");
                    listaMenu.add("Previsões de Recebimento");

                    LinksAcessosExternos linksAcessosExternos = new LinksAcessosExternos();
                    final List<LinkAcessoExterno> listaLinksExternos = linksAcessosExternos.listarLinks(LinkAcessoExterno.TipoContexto.Produto);

                    // The integration entry appears only when product links exist, and only then
                    // are codprod and codauxiliar placed in the extras for Integracoes.abrirUrl.
                    if(listaLinksExternos.size() > 0) {
                        listaMenu.add("Integração Terceiro");

                        if (parametrosAdicionais.containsKey("codprod"))
                            parametrosAdicionais.remove("codprod");

                        if (parametrosAdicionais.containsKey("codauxiliar"))
                            parametrosAdicionais.remove("codauxiliar");

                        parametrosAdicionais.putInt("codprod", oProduto.getCodigo());
                        parametrosAdicionais.putLong("codauxiliar", oProduto.getCodigoBarras());
                    }


                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setTitle("Selecione a ação a ser tomada:");
                    build.setItems(listaMenu.toArray(new String[listaMenu.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {

                            EnumProdutoListagemTipoOperacao tipoOperacao = EnumProdutoListagemTipoOperacao.values()[index];
                            switch (tipoOperacao) {
                                case OPER_MAIS_INFO:
                                    ((ActProdutoListagem)context).abrirPopUpInfoAdicional(oProduto.getCodigo());
                                    break;
                                case OPER_PREV_RECEBIMENTO:
                                    ((ActProdutoListagem)context).abrirPopUpPrevisaoRecebimento(oProduto);
                                    break;
                                case OPER_INTEGRACAO:
                                    // Opens a second dialog that lists the link titles. The chosen
                                    // index maps back to the same captured list, and that link's
                                    // URL is opened with the extras that now hold this product's
                                    // codes.
                                    AlertDialog.Builder buildos = new AlertDialog.Builder(context);
                                    buildos.setTitle("Integração Terceiro");

                                    if(listaLinksExternos.size() > 0) {
                                        List<String> listaServicos = new ArrayList<>();

                                        for (LinkAcessoExterno servico : listaLinksExternos) {
                                            listaServicos.add(servico.getTitulo());
                                        }

                                        buildos.setItems(listaServicos.toArray(new String[listaServicos.size()]), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int index) {

                                                LinkAcessoExterno link = listaLinksExternos.get(index);
                                                Integracoes.abrirUrl(context, link.getUrl(), parametrosAdicionais);
                                            }
                                        });

                                        buildos.show();
                                    }
                                    break;
                            }
                        }
                    });

                    build.show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }


    /**
     * Carrega os dados do estoque contabil disponivel no produto
     * @param produto
     */
    public final void carregarEstoqueContabilLista(ViewHolderItem viewHolder, Produto produto) {


        // Above 99999 the display shows the fixed 99.999 text. Smaller values are rounded to one
        // decimal with midpoints away from zero and formatted by App.numFormat.
        if(produto.getEstoqueContabilDisponivel() > 99999) {
            viewHolder.txtestcontabilDisponivel.setText("99.999");
        } else {
            String vQtEstoqueContabil = App.numFormat.format(Math.round(produto.getEstoqueContabilDisponivel(), 1, MidpointRounding.AWAY_FROM_ZERO));
            viewHolder.txtestcontabilDisponivel.setText(String.valueOf(vQtEstoqueContabil));
        }
    }

    /**
     * Rotina que valida se o produto possuiu algum tipo de campanhas
     * vinculada a ele
     * @param produto
     * @param viewHolder
     */
    public final void configurarLegendas(ViewHolderItem viewHolder, Produto produto) {

        // Each step ORs its flags into the running mask, so a flag set twice shows a single icon.
        // For example, COM_DESCONTO can come from OBS PR and also from campaign bit 2.
        int legendas = validarLegendaForaDeLinha(produto, 0);//inicializa como 0
        legendas = validarLegendaComDesconto(produto, legendas);
        legendas = validarLegendaCampanha(produto, legendas);
        legendas = validarLegendaPositivacao(produto, legendas);
        legendas = validarLegendaProdutoLancamento(produto, legendas);
        legendas = validarLegendaMultiplaEmbalagem(produto, legendas);

        definirLegendas(viewHolder, legendas, produto);
    }


    /**
     * Rotina que valida se o produto possui multiplas embalagens disponiveis
     * retorna a nova legenda do produto
     * @param produto
     * @param legendas
     * @see LegendaProduto
     */
    public final int validarLegendaMultiplaEmbalagem(Produto produto, int legendas) {

        // Only more than one available package counts; one or zero adds nothing.
        if(produto.getTotalEmbalagensDisponiveis() > 1) {
            legendas |= LegendaProduto.COM_MULTIPLA_EMBALAGEM.getValor();
        }

        return legendas;
    }

    /**
     * Rotina que valida se o produto foi recem cadastrado / recem
     * lançado
     * @param produto
     * @param legendas
     */
    public final int validarLegendaProdutoLancamento(Produto produto, int legendas) {

        if(produto.isLancamento()) {
            legendas |= LegendaProduto.RECEM_CADASTRADO.getValor();
        }

        return legendas;
    }

    /**
     * Rotina que valida se o produto esta fora de linha
     * (produto marcado como fora de linha ou campo OBS2 = FL)
     * @param produto
     * @param legendas
     */
    public final int validarLegendaForaDeLinha(Produto produto, int legendas) {

        // Either the product's own flag or an OBS2 equal to FL in exact case marks the product.
        if(produto.isForaDeLinha() || produto.getObs2().equals("FL")) {
            legendas |= LegendaProduto.FORA_DE_LINHA.getValor();
        }

        return legendas;
    }

    /**
     * Rotina que valida se o produto possui desconto na politica comercial
     * a validação ficará a cargo do campo OBS = 'PR'
     * @param produto
     * @param legendas
     */
    public final int validarLegendaComDesconto(Produto produto, int legendas) {

        // The comparison is case-sensitive, so pr does not count.
        if((produto.getObs().equals("PR"))) {
            legendas |= LegendaProduto.COM_DESCONTO.getValor();
        }

        return legendas;
    }

    /**
     * Rotina que obtem as legendas de campanhas atribuidas ao produto
     * @param produto
     * @param legendas
     */
    public final int validarLegendaCampanha(Produto produto, int legendas) {


        // Translates campaign mask bits into legend flags: 1 quantity discount, 2 discount, 4
        // gift, 32 campaign, 64 points campaign and 4096 similar products; other bits are ignored.
        // Example: a mask of 37 is 32 + 4 + 1, which gives campaign, gift and quantity discount.
        if(produto.getMskPoliticasComm() != 0) {
            int mask = produto.getMskPoliticasComm();
            if ((mask & 1) != 0) {
                legendas |= LegendaProduto.DESCONTO_POR_QUANTIDADE.getValor();
            }
            if ((mask & 2) != 0) {
                legendas |= LegendaProduto.COM_DESCONTO.getValor();
            }
            if ((mask & 4) != 0) {
                legendas |= LegendaProduto.COM_BRINDE.getValor();
            }
            if ((mask & 32) != 0) {
                legendas |= LegendaProduto.COM_CAMPANHA.getValor();
            }
            if ((mask & 64) != 0) {
                legendas |= LegendaProduto.CAMPANHA_POR_PONTUACAO.getValor();
            }
            if ((mask & 4096) != 0) {
                legendas |= LegendaProduto.POSSUI_SIMILARES.getValor();
            }
        }

        return legendas;
    }

    /**
     * Rotina que valida os campos de positivaçao do produto
     * @param produto
     * @param legendas
     */
    public final int validarLegendaPositivacao(Produto produto, int legendas) {

        // Positivação values 1, 2 and 0 map to the day, period and not-positivated flags; any
        // other value adds nothing. The whole check is skipped unless GERAR_DADOS_POS_PRODUTOS is
        // S.
        if(isNotifyPosProduct) {
            if (produto.getPositivacao() == 1) {
                legendas |= LegendaProduto.POSITIVADO_NO_DIA.getValor();
            }

            if (produto.getPositivacao() == 2) {
                legendas |= LegendaProduto.POSITIVADO_NO_PERIODO.getValor();
            }

            if(produto.getPositivacao() == 0) {
                legendas |= LegendaProduto.NAO_POSITIVADO_NO_PERIODO.getValor();
            }
        }

        return legendas;
    }

    /**
     * Rotina que irá compartilhar uma imagem aderida ao produto
     * @param oProduto
     */
    public final void compartilharImagem(Produto oProduto) {
        // Looks up the images again instead of using the list stored on the product at bind, and
        // shares the first one. With no images, an alert is shown and nothing is shared.
        List<String> listaPahtImages = FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(oProduto.getCodigo());
        if(listaPahtImages.isEmpty()) {
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setTitle("Compartilhar Imagem")
                    .setMessage("Nenhuma foto encontrada no aparelho")
                    .setIcon(R.drawable.ic_alerta).show();
            return;
        }
        final File imagem = new File(listaPahtImages.get(0));
        UtilImagemProduto.Companion.compartilharImagem(imagem, context);
    }

    /**
     * Rotina que irá abrir a tela de imagens do produto
     * @param oProduto
     */
    public final void abrirImagem(Produto oProduto) {

        // The product code goes in PRODUTO_KEY, and App.naoRecarregarDadosAoVoltar is set to true
        // after the activity is started.
        Intent intent = new Intent(this.context,ActPedidoTabelaImagens.class);
        intent.putExtra("PRODUTO_KEY",oProduto.getCodigo());
        this.context.startActivity(intent);
        App.naoRecarregarDadosAoVoltar = true;
    }

    /**
     * Rotina que abre o pedido de produto selecionado (abrir a janela de qtd, preço etc)
     * @param oProduto
     */
    public final void abrir(Produto oProduto) {

        // The order is searched first against its ProdutoBase list, using a probe with the barcode
        // check switched off; a non-negative index means a matching line already exists.
        ProdutoBase prod = new ProdutoBase(oProduto);
        prod.setIgnoraValidacaoCodBarras(true);
        int indexDuplicado = App.getPedido().getListProdutoBase().indexOf(prod);

        // Grid products go to ActProdutosGrade with codprod as a long, but only when
        // INSERIR_PROD_GRADE is on; in that case no dialog opens here.
        if(new Produtos().verificaProdutoGrade(oProduto.getCodigo()) && inserirProdutoGrade) {
            Intent intent = new Intent(context, ActProdutosGrade.class);
            Bundle bundle = new Bundle();
            bundle.putLong("codprod", oProduto.getCodigo());

            intent.putExtras(bundle);
            context.startActivity(intent);
            return;
        }

        if(context instanceof ActProdutosGrade) {

            // An existing line is opened with that line's code, barcode and sequence and with both
            // flags true. A new item passes the product's already-inserted flag followed by false.
            if(indexDuplicado >= 0) {

                ProdutoBase base = App.getPedido().getListProdutoBase().get(indexDuplicado);
                ((ActProdutosGrade)this.context).getUtilitiesPedidoProdutos().abrirDialogAdicionarProduto(
                        base.getCodigo(),
                        base.getCodigoBarras(),
                        base.getSequencia(),
                        true,
                        true,
                        null, null ,null);

            } else {
                ((ActProdutosGrade)context).getUtilitiesPedidoProdutos().abrirDialogAdicionarProduto(
                        oProduto.getCodigo(), oProduto.getCodigoBarras(), oProduto.getSequencia(),
                        oProduto.isPreviamenteInseridoPedido(), false, null, null ,null);
            }

        } else {

            // The fragment path relies on fragPedidoTabela being set, which holds for calls from
            // the fragment's click listener. It also passes telaTabelaMultSelecao, and for a new
            // item it sends true where the ActProdutosGrade path sends false.
            if(indexDuplicado >= 0) {
                ProdutoBase base = App.getPedido().getListProdutoBase().get(indexDuplicado);
                fragPedidoTabela.getPedidoProdutosUtilities().abrirDialogAdicionarProduto(
                        base.getCodigo(),
                        base.getCodigoBarras(),
                        base.getSequencia(),
                        true,
                        true,
                        null, this.telaTabelaMultSelecao ,null);
            } else {
                fragPedidoTabela.getPedidoProdutosUtilities().abrirDialogAdicionarProduto(
                        oProduto.getCodigo(), oProduto.getCodigoBarras(), oProduto.getSequencia(),
                        oProduto.isPreviamenteInseridoPedido(), true, null, this.telaTabelaMultSelecao ,null);
            }
        }
    }
    /**
     * Toggles the extra-info panel for one row and records the result by position so that
     * exibirInformacoesExtras can reapply it on rebind. With monthly sales enabled, the panel is
     * forced visible and nothing is recorded. Example: with the panel visible at position 3, a tap
     * hides it and stores false for 3.
     */
    public final void ocultarInformacoesExtra(int position, ViewHolderItem viewHolder) {
        if(exibirQuantidadeVendaMes){
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
            viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            return;
        }
        if (viewHolder.mLinearLayoutTotalMes.getVisibility() == View.VISIBLE) {
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
            viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
            hashMapExibirInfExtras.put(position,false);
        } else {
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
            viewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            hashMapExibirInfExtras.put(position,true);
        }
    }

    /**
     * Loads the monthly sold quantities for one row off the main thread; the execute parameters
     * are the client code followed by the product code.
     */
    public class TaskCarregarVendaMes extends AsyncTask<Integer, Void, ArrayList<QuantidadeVendaMes>> {
        public ViewHolderItem viewHolderItem;

        public TaskCarregarVendaMes(ViewHolderItem viewHolderItem) {
            this.viewHolderItem = viewHolderItem;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The empty-history text is hidden and the progress bar shown until the results
            // arrive.
            viewHolderItem.txtHistorico.setVisibility(View.GONE);
            viewHolderItem.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public ArrayList<QuantidadeVendaMes> doInBackground(Integer... params) {
            try {
                // Any exception becomes an empty list, which onPostExecute shows as the
                // empty-history text.
                ArrayList<QuantidadeVendaMes> quantidadeVendaMes = new Produtos().carregarQuantidadeVendidaMes(params[0], params[1]);

                return quantidadeVendaMes;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(ArrayList<QuantidadeVendaMes> quantidadeVendaMes) {
            super.onPostExecute(quantidadeVendaMes);
            // If the holder has been rebound, its tag is a newer task. This result is then
            // dropped, and the newer task handles the progress bar and the list.
            if (viewHolderItem.mRecyclerViewTotalMes.getTag() != this) {
                return;
            }
            viewHolderItem.progressBar.setVisibility(View.GONE);

            if(quantidadeVendaMes.size() == 0) {
                viewHolderItem.txtHistorico.setVisibility(View.VISIBLE);
            }else {
                viewHolderItem.txtHistorico.setVisibility(View.GONE);
            }

            // A new adapter replaces the previous list, even when the result is empty.
            AdapterQuantidadeVendasProduto quantidadeVendasMesAdapter = new AdapterQuantidadeVendasProduto(quantidadeVendaMes);
            viewHolderItem.mRecyclerViewTotalMes.setAdapter(quantidadeVendasMesAdapter);
        }
    }

    /**
     * The row count follows the current size of the backing list.
     */
    @Override
    public int getItemCount() {
        return listaProdutos.size();
    }

    /**
     * Rebuilds the icon strip. Views are removed first because a recycled holder still carries the
     * previous product's icons. Flag icons are added only for a mask from 1 to 4194303, in the
     * fixed order below, which is also their display order. The icons after that block come from
     * product fields and are added whatever the mask holds.
     */
    public final void definirLegendas(ViewHolderItem viewHolder, int legendas, Produto produto) {

        viewHolder.linearLayoutLegendas.removeAllViews();

        if(legendas > 0 && legendas < 4194304) {

            if((LegendaProduto.FORA_DE_LINHA.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(5)));
            }
            if((LegendaProduto.DESCONTO_POR_QUANTIDADE.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(1)));
            }
            if((LegendaProduto.COM_DESCONTO.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(2)));
            }
            if((LegendaProduto.COM_BRINDE.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(3)));
            }
            if((LegendaProduto.COM_CAMPANHA.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(9)));
            }

            if((LegendaProduto.POSITIVADO_NO_DIA.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(6)));
            }
            if((LegendaProduto.POSITIVADO_NO_PERIODO.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(7)));
            }

            if((LegendaProduto.RECEM_CADASTRADO.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(8)));
            }

            if((LegendaProduto.COM_MULTIPLA_EMBALAGEM.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(10)));
            }

            if((LegendaProduto.POSSUI_SIMILARES.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(11)));
            }

            if((LegendaProduto.CAMPANHA_POR_PONTUACAO.getValor() & legendas) != 0) {
                viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(12)));
            }
        }

        // The commission list checked here is the public arrayComissoesDiferenciadas field.
        if(produto.temComissaoDiferenciada(this.arrayComissoesDiferenciadas)){
            viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(13)));
        }

        // Positive available stock adds an icon regardless of the stock display settings.
        if(produto.getEstoqueDisponivel() > 0){
            viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(14)));
        }

        if (produto.getCorItemCapitao() != null &&
                (produto.getCorItemCapitao().length() == 7 || produto.getCorItemCapitao().length() == 9)){
            viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(15)));
        }

        // OBS OF matches in any letter case, unlike the PR test in validarLegendaComDesconto.
        if (produto.getObs().equalsIgnoreCase("OF")){
            viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(16)));
        }

        // Checked outside the range test, so this icon can appear even when the mask is outside
        // that range.
        if(( legendas & LegendaProduto.NAO_POSITIVADO_NO_PERIODO.getValor()) != 0){
            viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(17)));
        }

        // A goods type of M or a strategic supplier adds this icon.
        if (produto.getTipoMercadoria().equals("M") || produto.isFornecedorEstrategico()){
            viewHolder.linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(4)));
        }

    }

    /**
     * Builds one small legend icon. setMaxWidth and setMaxHeight take pixels and limit the size
     * because adjustViewBounds is on, which caps the icon at 15 pixels each way with 5 pixels of
     * padding on every side.
     */
    public final ImageView novaLegenda(final int idIcone) {

        ImageView imgView = new ImageView(this.context);

        imgView.setImageResource(idIcone);
        imgView.setAdjustViewBounds(true);
        imgView.setMaxWidth(15);
        imgView.setMaxHeight(15);
        imgView.setPadding(5,5,5,5);

        return imgView;
    }
}
