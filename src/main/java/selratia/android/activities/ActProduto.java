/*
 * Builds a product search from the choices on one screen and opens the product list with it. The
 * screen covers branch, payment plan, region or price table, an optional advanced block (supplier,
 * a department → section → category → subcategory cascade, an exclusive-filter checkbox), legend
 * flags and a search-mode bitmask. onCreate binds views first, then fills spinners, applies
 * configuration, restores the saved search mode and applies the legends held by App. All choices
 * accumulate in the shared oSearchObj, and spinner listeners and the legend dialog mutate it over
 * time. pesquisar validates the required spinners, completes oSearchObj from branch, plan,
 * representative and configuration, stores it and a new Pedido in App, and starts
 * ActProdutoListagem.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.MultiSelectSpinnerFilter;

import selratia.android.App;
import selratia.android.BLL.CategoriasProdutos;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.PlanosPagamento;
import selratia.android.BLL.Regioes;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.SecoesProduto;
import selratia.android.BLL.SubcategoriasProduto;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Regiao;
import selratia.android.Entity.SecaoProduto;
import selratia.android.Entity.SubcategoriaProduto;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.Search;
import selratia.android.R;
import selratia.android.dialogs.FiltroDeProdutosDialogFragment;
import selratia.android.dialogs.OnClickOpcaoFiltroDeProdutos;
import selratia.android.fragments.ModoPesquisaSelecionado;
import selratia.android.model.Legenda;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.Preferencias;

/**
 * Every method here is public final except isBrokerTabelaPreco, so all the fields below are shared
 * state that any caller can read or change between steps.
 */
public class ActProduto extends MasterActivity implements View.OnClickListener {

    /**
     * Created once in iniciarVariaveis and reused for every search from this screen. Legend flags
     * and filter IDs set on it stay until something overwrites them. The helper methods in
     * pesquisar return the same instance they receive.
     */
    public Search oSearchObj;

    public Spinner spinnerFilial;
    public Spinner spinnerPlanoPagto;
    public Spinner spinnerRegiao;
    public Spinner spinnerFornecedor;
    public Spinner spinnerTabelaPreco;

    /**
     * Set in carregarPermissoes from a configuration string that counts as enabled only when it
     * equals "S".
     */
    public boolean vListarProdutosPorEmbalagem;
    public boolean vSomenteEstoqueProdutosAcimaGiro;

    public View separatorDadosAvancados;

    /**
     * Flipped by the options-menu item. Together with vExibirFiltros, it decides whether pesquisar
     * copies the advanced filters into the search.
     */
    public boolean filtroAvancado = false;
    /**
     * Guards carregarFiltroAvancado so the supplier spinner and cascade load at most once per
     * activity instance, even if the menu item is toggled repeatedly.
     */
    public boolean carregouFiltro = false;
    /**
     * When true, the advanced block is loaded at creation and onCreateOptionsMenu shows no menu,
     * so filtroAvancado is never toggled.
     */
    public boolean vExibirFiltros = false;

    public Spinner oSpinnerDepto;
    public Spinner oSpinnerSecao;
    public Spinner oSpinnerSubcategoria;
    public Spinner oSpinnerCategoria;

    public MultiSelectSpinnerFilter oSpinnerDeptoMulti;
    public MultiSelectSpinnerFilter oSpinnerSecaoMulti;
    public MultiSelectSpinnerFilter oSpinnerSubcategoriaMulti;
    public MultiSelectSpinnerFilter oSpinnerCategoriaMulti;

    /**
     * Each list stays null until its level is first loaded by updateSpinnersFilter. pesquisar uses
     * null to skip that level entirely, and getFilterIDsForSpinner indexes into these lists by
     * spinner position.
     */
    public List<DepartamentoProduto> oListDeptosFilter = null;
    public List<SecaoProduto> oListSecoesFilter = null;
    public List<CategoriaProduto> oListCategoriasFilter = null;
    public List<SubcategoriaProduto> oListSubcategoriasFilter = null;

    /**
     * Last handled position per single-select spinner. A callback with the same position is
     * ignored, which stops setSelection(0) after a reload from re-running the cascade.
     */
    public int vLastPosSpinnerDepto = 0;
    public int vLastPosSpinnerSecao = 0;
    public int vLastPosSpinnerCategorias = 0;
    public int vLastPosSpinnerSubcategorias = 0;

    /**
     * One-shot switch read by level 4 of updateSpinnersFilter. When true, subcategories are listed
     * by section IDs instead of category IDs, and the flag is cleared as soon as it is used.
     */
    public boolean vLoadSubcategoriaParaSecao;
    public boolean vFilterDeptoEnabled, vFilterSecaoEnabled, vFilterCategoriaEnabled, vFilterSubcategoriaEnabled;

    /**
     * Bitmask sent as the search mode. Each search mode sets a single bit, bit 1 adds any-part
     * matching, and the default 2 is the description mode.
     */
    public int modoPesquisaParaFiltro = 2;
    public EditText txtCodOrDescProduto;
    public TextInputLayout txtInputLayoutCodOrDescProduto;

    public CheckBox checkBoxFiltroExclusivo;

    public LinearLayout linearLayoutFiltro;
    public LinearLayout linearLayoutTabelaPreco;
    public LinearLayout linearLayoutRegiao;

    /**
     * Last legend list applied, from App at creation or from the dialog. pesquisar applies it
     * again at the end, so it can override flags set earlier in that method.
     */
    public List<? extends Legenda> legendasSelected;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores App's saved data before any view or BLL call below reads App state.
        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.produto);

        // Must run before the loaders below, because they use the spinners and layouts it binds;
        // on a null view they would fail.
        iniciarVariaveis();
        configurarFiltroDePesquisa();

        // Setting the branch adapter leads to a branch selection callback, and that callback loads
        // either the region spinner or the price-table spinner.
        carregarFiliais();
        carregarPlanoDePagamento();

        // Runs before carregarPermissoes and the filter restore. When advanced filters are enabled
        // by configuration, the cascade is built here at startup.
        validarExibicaoDeFiltroAvancao();
        carregarPermissoes();

        // Restores only the search mode and hint. Legend flags come from the next call.
        carregarFiltroAnterior();

        configurarFiltroDePesquisaPor(App.getLegendas());

        // Resets "abaproduto" to false on each creation. The long-press handler sets it to true
        // right before opening the legend dialog.
        SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences("PESalesPrefs", 0).edit();
        editor.putBoolean("abaproduto", false);
        editor.apply();

    }

    /**
     * Reads the stored mode with 2 (description) as the fallback when nothing is saved, then sets
     * the hint for it.
     */
    public final void carregarFiltroAnterior() {
        Preferencias preferencias = new Preferencias(this, "PESalesPrefs");
        modoPesquisaParaFiltro = preferencias.getInt("MODO_PESQUISA", 2);
        carregarFiltroSalvoAnterior();
    }

    public final void configurarFiltroDePesquisa() {
        // A long press on the search field opens the legend dialog. Returning false leaves the
        // long press unconsumed, so the field's own long-press handling still runs.
        txtCodOrDescProduto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                SharedPreferences sp = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("abaproduto", true);
                editor.apply();
                abrirFiltroDeLegendaAvancado();
                return false;
            }
        });
    }

    /**
     * Opens the filter dialog on tab index 1 with its advanced button hidden. Both the legends and
     * the search mode are taken from the OK callback.
     */
    public final void abrirFiltroDeLegendaAvancado() {
        FiltroDeProdutosDialogFragment filtroDeProdutosDialogFragment = new FiltroDeProdutosDialogFragment();
        filtroDeProdutosDialogFragment.setIndiceDaAbaInicial(1);
        filtroDeProdutosDialogFragment.setOcultarBotaoAvancado(true);
        filtroDeProdutosDialogFragment.setOpcoesSelecionadasInterface(new OnClickOpcaoFiltroDeProdutos() {
            @Override
            public void onClicouOk(List<? extends Legenda> legendas, ModoPesquisaSelecionado modoPesquisaSelecionado) {
                // Clearing first is required because the legend method below only sets flags to
                // true. Without it, legends deselected in the dialog would stay active.
                zerarFiltroPorLegendas();
                configurarFiltroDePesquisaPor(legendas);
                configurarFiltroDePesquisaPor(modoPesquisaSelecionado);
            }
        });

        filtroDeProdutosDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Sets every flag the legend switch can set back to false. It also clears the factory-code and
     * original-number search flags, which that switch never sets.
     */
    public final void zerarFiltroPorLegendas() {
        oSearchObj.setSomenteProdDescQtde(false);
        oSearchObj.setSomenteProdPromocao(false);
        oSearchObj.setSomenteProdBrinde(false);
        oSearchObj.setSomenteProdMonitorados(false);
        oSearchObj.setSomenteProdForaLinha(false);

        oSearchObj.setPositivadoNoDia(false);
        oSearchObj.setPositivadoNoPeriodo(false);
        oSearchObj.setRecemCadastrado(false);
        oSearchObj.setComCampanha(false);

        oSearchObj.setComCampanhaDescontoProgressivo(false);
        oSearchObj.setPossuiSimilares(false);
        oSearchObj.setCampanhaPorPontuacao(false);
        oSearchObj.setComissaoDiferenciada(false);

        oSearchObj.setSomenteProdComEstoque(false);
        oSearchObj.setSomenteProdItensCapitaes(false);
        oSearchObj.setListarProdPorEmbalagens(false);
        oSearchObj.setComOferta(false);

        oSearchObj.setPesquisarPorCodigoDeFabrica(false);
        oSearchObj.setPesquisarPorNumeroOriginal(false);

        oSearchObj.setNaoPositivadoNoPeriodo(false);
    }

    public final void configurarFiltroDePesquisaPor(List<? extends Legenda> legendas) {
        // Stored before the null check, so a null list also clears legendasSelected and nothing is
        // reapplied in pesquisar.
        legendasSelected = legendas;

        if (legendas == null) return;

        // Only ever turns flags on, so applying the same list twice or containing a duplicate
        // legend has no further effect. Legend values without a case are ignored.
        for (int i = 0; i < legendas.size(); i++) {
            Legenda legenda = legendas.get(i);
            switch (legenda.getLegendaEnum()) {
                case DESCONTO_POR_QUANTIDADE:
                    oSearchObj.setSomenteProdDescQtde(true);
                    break;
                case COM_DESCONTO:
                    oSearchObj.setSomenteProdPromocao(true);
                    break;
                case COM_BRINDE:
                    oSearchObj.setSomenteProdBrinde(true);
                    break;
                case MONITORADO:
                    oSearchObj.setSomenteProdMonitorados(true);
                    break;

                case FORA_DE_LINHA:
                    oSearchObj.setSomenteProdForaLinha(true);
                    break;
                case POSITIVADO_NO_DIA:
                    oSearchObj.setPositivadoNoDia(true);
                    break;
                case POSITIVADO_NO_PERIODO:
                    oSearchObj.setPositivadoNoPeriodo(true);
                    break;
                case RECEM_CADASTRADO:
                    oSearchObj.setRecemCadastrado(true);
                    break;

                case COM_CAMPANHA:
                    oSearchObj.setComCampanha(true);
                    break;
                case COM_CAMPANHA_DESCONTO_PROGRESSIVO:
                    oSearchObj.setComCampanhaDescontoProgressivo(true);
                    break;
                case COM_MULTIPLA_EMBALAGEM:
                    oSearchObj.setListarProdPorEmbalagens(true);
                    break;
                case POSSUI_SIMILARES:
                    oSearchObj.setPossuiSimilares(true);
                    break;

                case CAMPANHA_POR_PONTUACAO:
                    oSearchObj.setCampanhaPorPontuacao(true);
                    break;
                case COMISSAO_DIFERENCIADA:
                    oSearchObj.setComissaoDiferenciada(true);
                    break;
                case COM_ESTOQUE:
                    oSearchObj.setSomenteProdComEstoque(true);
                    break;
                case ITENS_CAPITAES:
                    oSearchObj.setSomenteProdItensCapitaes(true);
                    break;

                case COM_OFERTA:
                    oSearchObj.setComOferta(true);
                    break;
                case NAO_POSITIVADO_NO_PERIODO:
                    oSearchObj.setNaoPositivadoNoPeriodo(true);
                    break;
            }

        }
    }

    /**
     * Replaces the mask with the single bit for the chosen mode and updates the hint. A null
     * argument leaves both untouched. Example: SECAO with any-part matching gives 16 | 1 = 17.
     */
    public final void configurarFiltroDePesquisaPor(ModoPesquisaSelecionado modoPesquisaSelecionado) {
        if (modoPesquisaSelecionado == null) return;

        // A mode with no case keeps the previous mask value, though bit 1 may still be added to it
        // below.
        switch (modoPesquisaSelecionado.getModoPesquisa()) {
            case DESCRICAO:
                modoPesquisaParaFiltro = 2;
                definirHintCampoDeBusca("Descrição");
                break;
            case DESCRICAO_E_INF_TECNICAS:
                modoPesquisaParaFiltro = 256;
                definirHintCampoDeBusca("Informações Técnicas");
                break;
            case PRINCIPIO_ATIVO:
                modoPesquisaParaFiltro = 64;
                definirHintCampoDeBusca("Princípio Ativo");
                break;
            case FORNECEDOR:
                modoPesquisaParaFiltro = 4;
                definirHintCampoDeBusca("Fornecedor");
                break;
            case CODIGO_FORNECEDOR:
                modoPesquisaParaFiltro = 4096;
                definirHintCampoDeBusca("Código Fornecedor");
                break;
            case DEPARTAMENTO:
                modoPesquisaParaFiltro = 8;
                definirHintCampoDeBusca("Departamento");
                break;
            case SECAO:
                modoPesquisaParaFiltro = 16;
                definirHintCampoDeBusca("Seção");
                break;
            case CODIGO_DE_BARRAS:
                modoPesquisaParaFiltro = 32;
                definirHintCampoDeBusca("Código de Barras");
                break;
            case CODIGO_DE_FABRICA:
                modoPesquisaParaFiltro = 512;
                definirHintCampoDeBusca("Código de Fábrica");
                break;
            case MARCA:
                modoPesquisaParaFiltro = 128;
                definirHintCampoDeBusca("Marca");
                break;
            case NUMERO_ORIGINAL:
                modoPesquisaParaFiltro = 1024;
                definirHintCampoDeBusca("Número Original");
                break;
            case CODIGO_PRODUTO_PRINCIPAL:
                modoPesquisaParaFiltro = 2048;
                definirHintCampoDeBusca("Código Principal");
                break;
            case DESCRICAO_E_MARCA:
                modoPesquisaParaFiltro = 8192;
                definirHintCampoDeBusca("Descrição e Marca");
                break;
            case LINHA_DE_PRODUTO:
                modoPesquisaParaFiltro = 16384;
                definirHintCampoDeBusca("Linha de Produto");
                break;
        }

        // Bit 1: pesquisa em qualquer parte do campo
        if (modoPesquisaSelecionado.getQualquerParteDoCampo()) {
            modoPesquisaParaFiltro = modoPesquisaParaFiltro | 1;
        }

    }


    public final void definirHintCampoDeBusca(String nomeCampo) {
        txtInputLayoutCodOrDescProduto.setHint(nomeCampo);
    }

    /**
     * Picks the hint from the first set bit in a fixed order (2, 4, 4096, 8, 16, 32, 512, 64,
     * ...), ignoring bit 1. Example: 17 fails the 2, 4, 4096 and 8 tests and matches 16, giving
     * "Seção". A mask of 0 or 1 falls to "Descrição". Some labels differ from those set by
     * configurarFiltroDePesquisaPor for the same bit.
     */
    public final void carregarFiltroSalvoAnterior() {

        if ((modoPesquisaParaFiltro & 2) == 2) {
            definirHintCampoDeBusca("Descrição");
        } else if ((modoPesquisaParaFiltro & 4) == 4) {
            definirHintCampoDeBusca("Fornecedor + Fantasia Fornec.");
        } else if ((modoPesquisaParaFiltro & 4096) == 4096) {
            definirHintCampoDeBusca("Cód. do Fornecedor");
        } else if ((modoPesquisaParaFiltro & 8) == 8) {
            definirHintCampoDeBusca("Departamento");
        } else if ((modoPesquisaParaFiltro & 16) == 16) {
            definirHintCampoDeBusca("Seção");
        } else if ((modoPesquisaParaFiltro & 32) == 32) {
            definirHintCampoDeBusca("Código de Barras");
        } else if ((modoPesquisaParaFiltro & 512) == 512) {
            definirHintCampoDeBusca("Código de Fábrica");
        } else if ((modoPesquisaParaFiltro & 64) == 64) {
            definirHintCampoDeBusca("Princípio Ativo");
        } else if ((modoPesquisaParaFiltro & 128) == 128) {
            definirHintCampoDeBusca("Marca");
        } else if ((modoPesquisaParaFiltro & 256) == 256) {
            definirHintCampoDeBusca("Prod. + Inf. Técnicas");
        } else if ((modoPesquisaParaFiltro & 1024) == 1024) {
            definirHintCampoDeBusca("Num. Original");
        } else if ((modoPesquisaParaFiltro & 2048) == 2048) {
            definirHintCampoDeBusca("Cód. Prod. Principal");
        } else if ((modoPesquisaParaFiltro & 8192) == 8192) {
            definirHintCampoDeBusca("Descrição + Marca");
        } else if ((modoPesquisaParaFiltro & 16384) == 16384) {
            definirHintCampoDeBusca("Linha de Produto");
        } else {
            definirHintCampoDeBusca("Descrição");
        }


    }

    /**
     * Both values are read from the application's configuration origin. Any stored value other
     * than "S", including the default "N", yields false.
     */
    public final void carregarPermissoes() {
        vListarProdutosPorEmbalagem =
                Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S");

        vSomenteEstoqueProdutosAcimaGiro =
                Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S");
    }

    public final void validarExibicaoDeFiltroAvancao() {

        // Defaults to false when the key is absent.
        vExibirFiltros = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_FILTROS_AVANCADOS", false);

        if (vExibirFiltros) {
            carregarFiltroAvancado();
        }

    }

    /**
     * The plan list is fetched before Dispose, so the adapter keeps its items after the BLL object
     * is released.
     */
    public final void carregarPlanoDePagamento() {
        PlanosPagamento oPlPagBLL = new PlanosPagamento();
        ArrayAdapter<PlanoPagamento> oAdapterPlPag = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, oPlPagBLL.ListarPlanosPagamentoProd());
        oAdapterPlPag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlanoPagto.setPrompt("Selecione uma Plano de Pagamento");
        spinnerPlanoPagto.setAdapter(oAdapterPlPag);
        oPlPagBLL.Dispose();
    }

    public final void carregarFiliais() {
        Filiais oFiliaisBLL = new Filiais();
        // Branches are listed for the logged-in user's id, with the other four arguments passed as
        // null.
        final ArrayAdapter<Filial> oAdapterFilial = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, oFiliaisBLL.ObterFiliais(App.getUsuario().getId(), null, null, null, null));
        oAdapterFilial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilial.setPrompt("Selecione uma Filial");


        // The listener is attached before setAdapter, so the spinner's first reported selection
        // also loads regions or the price table for the default branch.
        spinnerFilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {


                atualizarRegiaoDaFilialSelecionada();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerFilial.setAdapter(oAdapterFilial);
        oFiliaisBLL.Dispose();

    }

    public final void iniciarVariaveis() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Gives initial focus to this layout instead of the search field.
        LinearLayout focusLayout = (LinearLayout) findViewById(R.id.linearLayoutFocus);
        focusLayout.requestFocus();

        // The single Search instance used by every later search from this screen.
        oSearchObj = new Search();
        spinnerFilial = (Spinner) findViewById(R.id.spinnerFilial);
        spinnerPlanoPagto = (Spinner) findViewById(R.id.spinnerPlpag);
        spinnerRegiao = (Spinner) findViewById(R.id.spinnerRegiao);
        spinnerFornecedor = (Spinner) findViewById(R.id.spinnerFornecModoPesquisa);
        spinnerTabelaPreco = (Spinner) findViewById(R.id.spinnerTabPreco);

        separatorDadosAvancados = findViewById(R.id.separatorDadosAvancados);
        linearLayoutFiltro = (LinearLayout) findViewById(R.id.linearLayoutFiltro);

        linearLayoutTabelaPreco = (LinearLayout) findViewById(R.id.linearEstrutTabela);
        linearLayoutRegiao = (LinearLayout) findViewById(R.id.linearLayoutRegiao);

        txtCodOrDescProduto = (TextInputEditText) findViewById(R.id.editTextCodOuDescProduto);
        txtInputLayoutCodOrDescProduto = (TextInputLayout) findViewById(R.id.txtInputLayoutCodOrDescProduto);

        checkBoxFiltroExclusivo = (CheckBox) findViewById(R.id.checkBoxFiltroExclusivo);
        // INVISIBLE keeps the checkbox's space in the layout. It is shown once advanced filters
        // are displayed.
        checkBoxFiltroExclusivo.setVisibility(View.INVISIBLE);

        Button button = (Button) findViewById(R.id.btnPesquisar);
        button.setOnClickListener(this);

    }

    /**
     * Broker branches of type "MAB" get the price-table spinner, and every other branch gets the
     * region spinner. Each branch change rebuilds the chosen spinner from that branch's code. The
     * same test appears in isBrokerTabelaPreco and validarVendaEstoquePendente, so all three must
     * change together.
     */
    public final void atualizarRegiaoDaFilialSelecionada() {
        Filial filialSelecionada = (Filial) spinnerFilial.getSelectedItem();

        if (filialSelecionada.isBroker() && filialSelecionada.getTipoBroker().equals("MAB")) {
            carregarTabelaPreco(filialSelecionada);
        } else {
            carregarRegiao(filialSelecionada);
        }
    }

    /**
     * Shows the region row, hides the price-table row and lists regions for the branch code. The
     * regions are read before Dispose is called.
     */
    public final void carregarRegiao(Filial filialSelecionada) {
        linearLayoutRegiao.setVisibility(View.VISIBLE);
        linearLayoutTabelaPreco.setVisibility(View.GONE);

        Regioes oRegiaoVendaBLL = new Regioes();
        ArrayAdapter<Regiao> oAdapterRegiao = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, oRegiaoVendaBLL.ListarRegioes(filialSelecionada.getCodigo()));
        oRegiaoVendaBLL.Dispose();
        oAdapterRegiao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRegiao.setPrompt("Selecione uma Região");
        spinnerRegiao.setAdapter(oAdapterRegiao);
    }

    /**
     * Shows the price-table row instead. It loads through listarRegioes (lower-case) and displays
     * items with RegiaoAdapter, which also shows each table number.
     */
    public final void carregarTabelaPreco(Filial filialSelecionada) {
        linearLayoutRegiao.setVisibility(View.GONE);
        linearLayoutTabelaPreco.setVisibility(View.VISIBLE);

        Regioes oRegiaoVendaBLL = new Regioes();
        RegiaoAdapter oAdapterRegiao =
                new RegiaoAdapter(this, android.R.layout.simple_spinner_item, oRegiaoVendaBLL.listarRegioes(filialSelecionada.getCodigo()));
        oRegiaoVendaBLL.Dispose();

        spinnerTabelaPreco.setAdapter(oAdapterRegiao);

    }

    public LinearLayout oLinearDepto;
    public LinearLayout oLinearSecao;
    public LinearLayout oLinearSubcategoria;
    public LinearLayout oLinearCategoria;

    /**
     * Builds the product-hierarchy filters from configuration. Each level is shown only if its
     * flag is on, and one mode flag picks multi-select or single-select spinners for all levels.
     * Only the topmost enabled level is initialised, because updateSpinnersFilter cascades down to
     * the lower levels on its own.
     */
    public final void loadFilters() {

        oLinearDepto = (LinearLayout) findViewById(R.id.linearLayoutDepto);
        oLinearSecao = (LinearLayout) findViewById(R.id.linearLayoutSecao);
        oLinearCategoria = (LinearLayout) findViewById(R.id.linearLayoutCategoria);
        oLinearSubcategoria = (LinearLayout) findViewById(R.id.linearLayoutSubcategoria);

        // Passed on to the BLL list calls and to loadDataSpinner, where it configures the
        // multi-select behaviour.
        boolean vForceChoose = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_FORCE_CHOOSE", false);
        final boolean vMultiSelection = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_MULTI", false);

        vFilterDeptoEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_DEPTO", false);
        vFilterSecaoEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SEC", false);
        vFilterCategoriaEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_CATEGORIA", false);
        vFilterSubcategoriaEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SUBCATEGORIA", false);

        // One listener serves every multi-select spinner and identifies the source by view id. It
        // then reloads from the level below, using the IDs checked in the changed level.
        // Identifier 5 matches no level, so finishing a subcategory selection reloads nothing.
        MultiSelectSpinnerFilter.OnCheckItemsFinishListener oMultiSelection = new MultiSelectSpinnerFilter.OnCheckItemsFinishListener() {
            @Override
            public void OnCheckItemsFinish(int spinnerIdentify, List<Integer> selectedPositions) {
                if (oSpinnerDeptoMulti != null && spinnerIdentify == oSpinnerDeptoMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 2, false, getFilterIDsForSpinner(vMultiSelection, 1));
                } else if (oSpinnerSecaoMulti != null && spinnerIdentify == oSpinnerSecaoMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 3, false, getFilterIDsForSpinner(vMultiSelection, 2));
                } else if (oSpinnerCategoriaMulti != null && spinnerIdentify == oSpinnerCategoriaMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 4, false, getFilterIDsForSpinner(vMultiSelection, 3));
                } else if (spinnerIdentify == oSpinnerSubcategoriaMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 5, false, getFilterIDsForSpinner(vMultiSelection, 4));
                }
            }
        };

        // Counts initialised levels so only the first enabled one in the order depto, secao,
        // categoria, subcategoria starts the cascade.
        int vCountFilterFirtLoad = 0;

        if (vFilterDeptoEnabled) {
            oSpinnerDeptoMulti = (MultiSelectSpinnerFilter) findViewById(R.id.spinner_filter_depto);
            oSpinnerDeptoMulti.setOnCheckItemsFinishListener(oMultiSelection);
            oSpinnerDepto = (Spinner) findViewById(R.id.spinnerDepto);
        }

        if (vFilterSecaoEnabled) {
            oSpinnerSecaoMulti = (MultiSelectSpinnerFilter) findViewById(R.id.spinner_filter_secao);
            oSpinnerSecaoMulti.setOnCheckItemsFinishListener(oMultiSelection);
            oSpinnerSecao = (Spinner) findViewById(R.id.spinnerSecao);
        }

        if (vFilterCategoriaEnabled) {
            oSpinnerCategoriaMulti = (MultiSelectSpinnerFilter) findViewById(R.id.spinner_filter_categoria);
            oSpinnerCategoriaMulti.setOnCheckItemsFinishListener(oMultiSelection);
            oSpinnerCategoria = (Spinner) findViewById(R.id.spinnerCategoria);
        }

        if (vFilterSubcategoriaEnabled) {
            oSpinnerSubcategoriaMulti = (MultiSelectSpinnerFilter) findViewById(R.id.spinner_filter_subcategoria);
            oSpinnerSubcategoriaMulti.setOnCheckItemsFinishListener(oMultiSelection);
            oSpinnerSubcategoria = (Spinner) findViewById(R.id.spinnerSubcategoria);
        }

        if (vFilterDeptoEnabled) {

            initFilters(vMultiSelection, vForceChoose, 1);

            if (vMultiSelection) {
                oSpinnerDepto.setVisibility(View.GONE);
                oSpinnerDeptoMulti.setVisibility(View.VISIBLE);
            } else {
                oSpinnerDepto.setVisibility(View.VISIBLE);
                oSpinnerDeptoMulti.setVisibility(View.GONE);
                oSpinnerDepto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Skips repeated callbacks for the same position, including the one caused
                        // by setSelection(0) after a reload that reset vLastPosSpinnerDepto to 0.
                        if (vLastPosSpinnerDepto != i) {
                            vLastPosSpinnerDepto = i;
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 2, false, getFilterIDsForSpinner(vMultiSelection, 1));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            vCountFilterFirtLoad++;
        } else {
            // A disabled level hides its whole row. Its spinner fields stay null, and its filter
            // list stays null unless a cascade loads it.
            oLinearDepto.setVisibility(View.GONE);
        }

        if (vFilterSecaoEnabled) {

            if (vCountFilterFirtLoad == 0) {
                if (vCountFilterFirtLoad == 0) {
                    initFilters(vMultiSelection, vForceChoose, 2);
                    vCountFilterFirtLoad++;
                }
            }

            if (vMultiSelection) {
                oSpinnerSecao.setVisibility(View.GONE);
                oSpinnerSecaoMulti.setVisibility(View.VISIBLE);
            } else {
                oSpinnerSecao.setVisibility(View.VISIBLE);
                oSpinnerSecaoMulti.setVisibility(View.GONE);
                oSpinnerSecao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (vLastPosSpinnerSecao != i) {
                            vLastPosSpinnerSecao = i;
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 3, false, getFilterIDsForSpinner(vMultiSelection, 2));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        } else {
            oLinearSecao.setVisibility(View.GONE);
        }

        if (vFilterCategoriaEnabled) {

            if (vCountFilterFirtLoad == 0) {
                if (vCountFilterFirtLoad == 0) {
                    initFilters(vMultiSelection, vForceChoose, 3);
                    vCountFilterFirtLoad++;
                }
            }

            if (vMultiSelection) {
                oSpinnerCategoria.setVisibility(View.GONE);
                oSpinnerCategoriaMulti.setVisibility(View.VISIBLE);
            } else {
                oSpinnerCategoria.setVisibility(View.VISIBLE);
                oSpinnerCategoriaMulti.setVisibility(View.GONE);
                oSpinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (vLastPosSpinnerCategorias != i) {
                            // Here the reload runs before the position is recorded, unlike the
                            // department and section listeners. Any nested callback during the
                            // reload still compares against the old position.
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 4, false, getFilterIDsForSpinner(vMultiSelection, 3));
                            vLastPosSpinnerCategorias = i;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

        } else {
            oLinearCategoria.setVisibility(View.GONE);
        }

        if (vFilterSubcategoriaEnabled) {
            if (vCountFilterFirtLoad == 0) {
                // The counter is not incremented here because no level follows subcategories.
                initFilters(vMultiSelection, vForceChoose, 4);
            }

            if (vMultiSelection) {
                oSpinnerSubcategoria.setVisibility(View.GONE);
                oSpinnerSubcategoriaMulti.setVisibility(View.VISIBLE);
            } else {
                oSpinnerSubcategoria.setVisibility(View.VISIBLE);
                oSpinnerSubcategoriaMulti.setVisibility(View.GONE);
                oSpinnerSubcategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (vLastPosSpinnerSubcategorias != i) {
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 5, false, getFilterIDsForSpinner(vMultiSelection, 4));
                            vLastPosSpinnerSubcategorias = i;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

        } else {
            oLinearSubcategoria.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the cascade at the given level with null parent IDs, behind a progress dialog that is
     * dismissed when the cascade returns.
     */
    public final void initFilters(final boolean pMultiSelection, final boolean pForceChoose, final int spinnerIdentify) {
        App.ProgressDialogShow(this, "Aguarde...\nCarregando dados...");

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateSpinnersFilter(pMultiSelection, pForceChoose, spinnerIdentify, false, null);
                App.ProgressDialogDismiss(ActProduto.this);
            }
        });

    }

    // Identificadores: 1 = departamento, 2 = seção, 3 = categoria, 4 = subcategoria
    public final List<Integer> getFilterIDsForSpinner(boolean pMultiSelection, int pSpinnerIdentify) {
        // An empty list is returned when nothing is selected, when the list or selection is empty,
        // or when the selection starts at an item with code 0.
        List<Integer> vListIds = new ArrayList<>();

        switch (pSpinnerIdentify) {

            case 4:

                if (pMultiSelection) {
                    List<Integer> oSpinnerSubcategoriaMultiPositions = oSpinnerSubcategoriaMulti.getSelectedPositions();
                    if (oListSubcategoriasFilter.size() > 0 && oSpinnerSubcategoriaMultiPositions.size() > 0) {
                        // Only the first selected position is checked for code 0. Example: codes
                        // [0,5,7] with positions [0,2] give an empty list, and positions [1,2]
                        // give [5,7].
                        if (oListSubcategoriasFilter.get(oSpinnerSubcategoriaMultiPositions.get(0)).getCodigo() != 0) {
                            for (Integer index : oSpinnerSubcategoriaMultiPositions) {
                                vListIds.add(oListSubcategoriasFilter.get(index).getCodigo());
                            }
                        }
                    }
                } else {
                    // In single mode, a missing selection or code 0 adds nothing.
                    SubcategoriaProduto oObjSubcategoria = (SubcategoriaProduto) oSpinnerSubcategoria.getSelectedItem();
                    if (oObjSubcategoria != null && oObjSubcategoria.getCodigo() != 0) {
                        vListIds.add(oObjSubcategoria.getCodigo());
                    }
                }
                break;

            case 3:

                if (pMultiSelection) {
                    List<Integer> oSpinneCategoriaMultiPositions = oSpinnerCategoriaMulti.getSelectedPositions();
                    if (oListCategoriasFilter.size() > 0 && oSpinneCategoriaMultiPositions.size() > 0) {
                        if (oListCategoriasFilter.get(oSpinneCategoriaMultiPositions.get(0)).getCodigo() != 0) {
                            for (Integer index : oSpinneCategoriaMultiPositions) {
                                vListIds.add(oListCategoriasFilter.get(index).getCodigo());
                            }
                        }
                    }
                } else {
                    CategoriaProduto oObjCategoria = (CategoriaProduto) oSpinnerCategoria.getSelectedItem();
                    if (oObjCategoria != null && oObjCategoria.getCodigo() != 0) {
                        vListIds.add(oObjCategoria.getCodigo());
                    }
                }

                break;

            case 2:

                if (pMultiSelection) {
                    List<Integer> oSpinnerSecaoMultiVal = oSpinnerSecaoMulti.getSelectedPositions();
                    if (oListSecoesFilter.size() > 0 && oSpinnerSecaoMultiVal.size() > 0) {
                        if (oListSecoesFilter.get(oSpinnerSecaoMultiVal.get(0)).getCodigo() != 0) {
                            for (Integer index : oSpinnerSecaoMultiVal) {
                                vListIds.add(oListSecoesFilter.get(index).getCodigo());
                            }
                        }
                    }
                } else {
                    SecaoProduto oObjSecao = (SecaoProduto) oSpinnerSecao.getSelectedItem();
                    if (oObjSecao != null && oObjSecao.getCodigo() != 0) {
                        vListIds.add(oObjSecao.getCodigo());
                    }
                }

                break;

            case 1:

                if (pMultiSelection) {
                    List<Integer> oSpinnerDeptoMultiVal = oSpinnerDeptoMulti.getSelectedPositions();
                    if (oListDeptosFilter.size() > 0 && oSpinnerDeptoMultiVal.size() > 0) {
                        if (oListDeptosFilter.get(oSpinnerDeptoMultiVal.get(0)).getCodigo() != 0) {
                            for (Integer index : oSpinnerDeptoMultiVal) {
                                vListIds.add(oListDeptosFilter.get(index).getCodigo());
                            }
                        }
                    }
                } else {
                    DepartamentoProduto oObjDepto = (DepartamentoProduto) oSpinnerDepto.getSelectedItem();
                    if (oObjDepto != null && oObjDepto.getCodigo() != 0) {
                        vListIds.add(oObjDepto.getCodigo());
                    }
                }

                break;
        }

        return vListIds;

    }

    // Identificadores: 1 = departamento, 2 = seção, 3 = categoria, 4 = subcategoria, 5 = nenhum
    public final void updateSpinnersFilter(boolean pMultiSelection, boolean pForceChoose, int pSpinnerIdentify, boolean pForceFilter, List<Integer> pSelectedIDs) {
        // pSpinnerIdentify names the first level to reload, not the level that changed, so callers
        // pass the changed level plus one. The first switch picks the nearest enabled level at or
        // below it. The second switch loads that level and recurses with the next identifier and
        // the IDs just selected, rebuilding the whole chain below. Example: only section and
        // subcategory enabled, start at 1: sections load, then step 3 sets the section flag, then
        // subcategories load by section IDs. Identifier 5 leaves pNextFilter at -1 and ends the
        // recursion.
        List<Integer> pChildSelectedIDs = new ArrayList<>();

        int pNextFilter = -1;

        switch (pSpinnerIdentify) {

            case 1:
                if (vFilterDeptoEnabled) {
                    pNextFilter = 1;
                } else if (vFilterSecaoEnabled) pNextFilter = 2;
                else if (vFilterCategoriaEnabled) pNextFilter = 3;
                else if (vFilterSubcategoriaEnabled)
                    pNextFilter = 4;

                break;

            case 2:
                if (vFilterSecaoEnabled) pNextFilter = 2;
                else if (vFilterCategoriaEnabled) pNextFilter = 3;
                else if (vFilterSubcategoriaEnabled)
                    pNextFilter = 4;

                break;

            case 3:
                // Whenever step 3 is requested, this records whether the category level is
                // disabled, so a subcategory load reached by skipping categories lists by section
                // IDs.
                vLoadSubcategoriaParaSecao = !vFilterCategoriaEnabled;
                if (vFilterCategoriaEnabled) pNextFilter = 3;
                else if (vFilterSubcategoriaEnabled)
                    pNextFilter = 4;

                break;

            case 4:
                if (vFilterSubcategoriaEnabled)
                    pNextFilter = 4;
                break;
        }

        switch (pNextFilter) {

            case 1:

                DepartamentosProduto oDepBLL = new DepartamentosProduto();
                // Departments take no parent IDs. This is the top of the chain.
                oListDeptosFilter = oDepBLL.ListarDepartamentos(pForceChoose);
                oDepBLL.Dispose();

                // Resetting to 0 before loadDataSpinner selects position 0 makes the listener
                // ignore that programmatic selection.
                vLastPosSpinnerDepto = 0;
                loadDataSpinner(oListDeptosFilter, oSpinnerDeptoMulti, oSpinnerDepto, pMultiSelection, pForceChoose, oLinearDepto);

                pChildSelectedIDs = getFilterIDsForSpinner(pMultiSelection, 1);
                updateSpinnersFilter(pMultiSelection, pForceChoose, 2, pForceFilter, pChildSelectedIDs);

                break;

            case 2:
                SecoesProduto oSecBLL = new SecoesProduto();

                // pSelectedIDs here are department IDs, or null when the cascade starts at this
                // level.
                oListSecoesFilter = oSecBLL.ListarSecoesDeptos(pForceChoose, pSelectedIDs);
                oSecBLL.Dispose();

                vLastPosSpinnerSecao = 0;
                loadDataSpinner(oListSecoesFilter, oSpinnerSecaoMulti, oSpinnerSecao, pMultiSelection, pForceChoose, oLinearSecao);

                pChildSelectedIDs = getFilterIDsForSpinner(pMultiSelection, 2);
                updateSpinnersFilter(pMultiSelection, pForceChoose, 3, pForceFilter, pChildSelectedIDs);

                break;

            case 3:
                CategoriasProdutos oCatBLL = new CategoriasProdutos();
                // pSelectedIDs are the IDs of the nearest enabled level above, either sections or
                // departments.
                oListCategoriasFilter = oCatBLL.Listar(pSelectedIDs, pForceChoose);
                oCatBLL.Dispose();

                vLastPosSpinnerCategorias = 0;
                loadDataSpinner(oListCategoriasFilter, oSpinnerCategoriaMulti, oSpinnerCategoria, pMultiSelection, pForceChoose, oLinearCategoria);

                pChildSelectedIDs = getFilterIDsForSpinner(pMultiSelection, 3);
                // Sem categoria selecionada, as subcategorias são filtradas pelas seções
                if (pChildSelectedIDs.size() == 0 && vFilterSecaoEnabled) {
                    // With no category chosen, the IDs come from the section spinner instead, and
                    // the flag makes step 4 list subcategories by section.
                    pChildSelectedIDs = getFilterIDsForSpinner(pMultiSelection, 2);
                    vLoadSubcategoriaParaSecao = true;
                }

                updateSpinnersFilter(pMultiSelection, pForceChoose, 4, pForceFilter, pChildSelectedIDs);

                break;

            case 4:

                SubcategoriasProduto oSubBLL = new SubcategoriasProduto();
                // The flag is consumed and cleared here, so the next subcategory load defaults to
                // listing by category again.
                if (!vLoadSubcategoriaParaSecao) {
                    oListSubcategoriasFilter = oSubBLL.ListarSubcategoriaParaCategorias(pSelectedIDs, pForceChoose);
                } else {
                    vLoadSubcategoriaParaSecao = false;
                    oListSubcategoriasFilter = oSubBLL.ListarSubcategoriaParaSecoes(pSelectedIDs, pForceChoose);
                }
                oSubBLL.Dispose();

                vLastPosSpinnerSubcategorias = 0;

                loadDataSpinner(
                        oListSubcategoriasFilter,
                        oSpinnerSubcategoriaMulti,
                        oSpinnerSubcategoria,
                        pMultiSelection,
                        pForceChoose,
                        oLinearSubcategoria);

                // Step 5 matches no level, so this call only ends the chain.
                updateSpinnersFilter(pMultiSelection, pForceChoose, 5, pForceFilter, getFilterIDsForSpinner(pMultiSelection, 4));

                break;
        }
    }

    /**
     * Shows the row only when the list has items and hides it when the list is empty, fading the
     * spinner in or out. In multi mode, pForceChoose goes to setFirtsItemIsAll, its negation goes
     * to setAtLeastOneChecked, and position 0 is pre-checked. In single mode, a new adapter is set
     * and position 0 is selected.
     */
    public final void loadDataSpinner(List<?> pSpinnerList, MultiSelectSpinnerFilter oSpinnerMulti,
                                 Spinner oSpinner, boolean pMultiSelection, boolean pForceChoose, LinearLayout oLayout) {

        if (pMultiSelection) {

            if (pSpinnerList.size() > 0) {
                oLayout.setVisibility(View.VISIBLE);
                oSpinnerMulti.setFirtsItemIsAll(pForceChoose);
                oSpinnerMulti.setAtLeastOneChecked(!pForceChoose);
                oSpinnerMulti.setItems(pSpinnerList, new int[]{0});
                App.animate(oSpinnerMulti, android.R.anim.fade_in);
            } else {
                oLayout.setVisibility(View.GONE);
                App.animate(oSpinnerMulti, android.R.anim.fade_out);
            }

        } else {

            ArrayAdapter<?> oAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pSpinnerList);
            oAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (oAdapter.getCount() > 0) {
                oLayout.setVisibility(View.VISIBLE);
                oSpinner.setAdapter(oAdapter);
                oSpinner.setSelection(0);
                App.animate(oSpinner, android.R.anim.fade_in);
            } else {
                oLayout.setVisibility(View.GONE);
                App.animate(oSpinner, android.R.anim.fade_out);
            }

        }

    }

    public final void carregarFiltroAvancado() {
        // Set first so the menu toggle never reloads this block, even if loading below fails
        // partway.
        carregouFiltro = true;
        Fornecedores oFornecedoresBLL = new Fornecedores();
        ArrayAdapter<Fornecedor> oAdapterFornecedores = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, oFornecedoresBLL.ListarFornecedores(true));
        oAdapterFornecedores.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFornecedor.setPrompt("Selecione um Fornecedor");
        spinnerFornecedor.setAdapter(oAdapterFornecedores);
        oFornecedoresBLL.Dispose();

        loadFilters();

        linearLayoutFiltro.setVisibility(View.VISIBLE);
        separatorDadosAvancados.setVisibility(View.VISIBLE);
        checkBoxFiltroExclusivo.setVisibility(View.VISIBLE);
    }

    /**
     * Same broker test as atualizarRegiaoDaFilialSelecionada. It decides which spinner supplies
     * the region for validation, the Pedido and the search.
     */
    private boolean isBrokerTabelaPreco(Filial filial) {
        return filial.isBroker() && filial.getTipoBroker().equals("MAB");
    }

    public final void pesquisar() {

        // Requires a plan, a branch, and a selection in whichever spinner matches the branch type.
        // Otherwise an alert is shown and nothing is searched.
        if (spinnerPlanoPagto.getSelectedItem() == null || spinnerFilial.getSelectedItem() == null ||
                (isBrokerTabelaPreco((Filial) spinnerFilial.getSelectedItem()) ? spinnerTabelaPreco : spinnerRegiao).getSelectedItem() == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
            alertDialog.setTitle("Alerta");
            alertDialog.setMessage("Região de Venda, Filial e Plano de Pagamento são parametros obrigatórios.");
            alertDialog.setNeutralButton("OK", null);
            alertDialog.create().show();
            return;
        }

        // Set before isFiltroPorCodigoOuDescricao, which sets it back to false when the text
        // parses as a numeric product code.
        oSearchObj.setMenuProdutos(true);

        boolean utilizaFiltroPorCodigoOuDescricao = isFiltroPorCodigoOuDescricao();

        // Clears code and description when the field is blank. isFiltroPorCodigoOuDescricao has
        // already cleared both on every call, so this only repeats that.
        if (!utilizaFiltroPorCodigoOuDescricao) {
            oSearchObj.setCodigo(null);
            oSearchObj.setDescricao(null);
        }

        User userLogged = App.getUsuario();
        oSearchObj.setPesquisaMenuProdutos(true);

        Filial selectedFilial = (Filial) spinnerFilial.getSelectedItem();
        PlanoPagamento planoPagamentoSelecionado = (PlanoPagamento) spinnerPlanoPagto.getSelectedItem();

        oSearchObj.setFilial(selectedFilial.getCodigo());
        // Wholesale pricing is used only when the branch pricing type is exactly "A".
        oSearchObj.setUsaPrecoAtacado(selectedFilial.getTipoPrecificacao().equals("A"));
        // Plan index and RCA id are narrowed to short, so values outside -32768..32767 would wrap.
        oSearchObj.setIndicePreco((short) planoPagamentoSelecionado.getIndicePrazo());

        oSearchObj.setRca((short) userLogged.getRcaId());

        oSearchObj = carregarPercentualPoliticasComerciais(oSearchObj, selectedFilial, planoPagamentoSelecionado);

        // Carrega o representante caso ainda não esteja em memória
        if (App.getRepresentante() == null) {
            Representantes oRepresentantesBLL = new Representantes();
            App.setRepresentante(oRepresentantesBLL.ObterRepresentante((short) userLogged.getRcaId()));
            oRepresentantesBLL.Dispose();
        }

        // Uses the representative cached in App, which may have been loaded by the block above.
        oSearchObj.setRestringirFornecedores(App.getRepresentante().isReStringeFornecedores());

        // Also sets the region code and broker flag, which the intent extras below read back from
        // oSearchObj.
        oSearchObj = validarVendaEstoquePendente(oSearchObj, selectedFilial);


        if (App.getRepresentante() == null) {
            App.setRepresentante(new Representantes().ObterRepresentante((short) userLogged.getRcaId()));
        }

        oSearchObj.setCodigoDistribuicao(App.getRepresentante().getCodigoDistribuicao());

        oSearchObj.setListarProdPorEmbalagens(vListarProdutosPorEmbalagem);
        // Cleared on every search, so a supplier chosen earlier applies only while the advanced
        // block is in use.
        oSearchObj.setFornecedor(null);
        if (vExibirFiltros || filtroAvancado) {

            oSearchObj.setSomenteProdAcimaGiroMedio(vSomenteEstoqueProdutosAcimaGiro);
            oSearchObj.setFiltroExclusivo(checkBoxFiltroExclusivo.isChecked());
            oSearchObj.setTipoVenda(1);

            Fornecedor fornecSelecionado = (Fornecedor) spinnerFornecedor.getSelectedItem();
            // Code 0 means no supplier filter, so the supplier stays null.
            if (fornecSelecionado.getCodigo() != 0)
                oSearchObj.setFornecedor((long) fornecSelecionado.getCodigo());

            if (oListDeptosFilter != null) {
                // Whether the multi-select spinner is visible decides which widget
                // getFilterIDsForSpinner reads, matching the mode loadFilters chose.
                oSearchObj.setDepartamentoProdutoListIDs(
                        getFilterIDsForSpinner(oSpinnerDeptoMulti.getVisibility() == View.VISIBLE, 1));
            }

            if (oListSecoesFilter != null) {
                oSearchObj.setSecaoProdutoListIDs(
                        getFilterIDsForSpinner(oSpinnerSecaoMulti.getVisibility() == View.VISIBLE, 2));
            }

            if (oListCategoriasFilter != null) {
                oSearchObj.setCategoriaProdutoListIDs(
                        getFilterIDsForSpinner(oSpinnerCategoriaMulti.getVisibility() == View.VISIBLE, 3));
            }

            if (oListSubcategoriasFilter != null) {
                oSearchObj.setSubcategoriaProdutoListIDs(
                        getFilterIDsForSpinner(oSpinnerSubcategoriaMulti.getVisibility() == View.VISIBLE, 4));
            }
        }


        boolean utilizaVendaPorEmbalagem = isUtilizaVendaPorEmbalagem(oSearchObj);

        // When a code or description was typed, the flag for hiding products without packaging is
        // left as it was.
        if (!utilizaFiltroPorCodigoOuDescricao) {
            oSearchObj.setOcultarProdutosSemEmbalagem(utilizaVendaPorEmbalagem);
        }

        oSearchObj = validarUtilizacaoDeRestricaoPorDepartamento(oSearchObj);
        App.setFiltroProdutos(oSearchObj);
        // The saved legends and the stock-only access are applied first, then the legend flags
        // chosen here, after the setters above. A selected COM_MULTIPLA_EMBALAGEM legend therefore
        // sets listarProdPorEmbalagens back to true even when the configuration value was false.
        App.zerarFiltroProdutos();
        configurarFiltroDePesquisaPor(legendasSelected);


        // The order handed to the listing screen carries only the region, taken from the same
        // spinner that supplied the search's region code.
        final Pedido vPedido = new Pedido();
        vPedido.setRegiao((Regiao) (isBrokerTabelaPreco(selectedFilial) ? spinnerTabelaPreco : spinnerRegiao).getSelectedItem());
        App.setPedido(vPedido);

        Intent intent = new Intent(this, ActProdutoListagem.class);
        // The listing screen receives the packaging check flag together with branch, plan and
        // region codes.
        intent.putExtra("verificarSePossuiProdutoSemEmbalagemAposCarregamento", utilizaVendaPorEmbalagem);
        intent.putExtra("codfilial", oSearchObj.getFilial());
        intent.putExtra("codplpag", planoPagamentoSelecionado.getCodigo());
        // The region code comes from oSearchObj, so for a "MAB" broker it is the price-table
        // spinner's region.
        intent.putExtra("codregiao", oSearchObj.getRegiao());
        intent.putExtra("verificarSePossuiProdutoSemEmbalagemAposCarregamento", utilizaVendaPorEmbalagem);
        startActivity(intent);
    }

    /**
     * Asks the order BLL whether department/section restriction is in use and stores the answer on
     * the search. The object passed in is returned.
     */
    public final Search validarUtilizacaoDeRestricaoPorDepartamento(Search oSearchObj) {
        Pedidos pedidosBLL = new Pedidos();

        oSearchObj.setUtilizaRestricaoDeptoSecao(pedidosBLL.UtilizaRestricaoDeptoSecao());
        pedidosBLL.Dispose();

        return oSearchObj;
    }

    /**
     * A per-branch lookup, keyed by the branch code already set on oSearchObj.
     */
    public final boolean isUtilizaVendaPorEmbalagem(Search oSearchObj) {
        Pedidos pedidosBLL = new Pedidos();

        boolean utilizaVendaPorEmbalagem = pedidosBLL.isFilialUtilizaVendaPorEmbalagem(oSearchObj.getFilial());
        pedidosBLL.Dispose();

        return utilizaVendaPorEmbalagem;
    }

    /**
     * Reloads the plan by branch code and plan code (second argument false). The global
     * commercial-policy percent becomes the negated financial rate; for example, a rate of 2.5
     * sets it to -2.5. If the lookup returns null, the percent keeps whatever value the reused
     * search object already had.
     */
    public final Search carregarPercentualPoliticasComerciais(Search oSearchObj, Filial selectedFilial, PlanoPagamento planoPagamentoSelecionado) {
        PlanosPagamento planosPagamentoBLL = new PlanosPagamento();
        PlanoPagamento planoPgtoSelecionado = planosPagamentoBLL.ObterPlanoPagamento(selectedFilial.getCodigo(), false, planoPagamentoSelecionado.getCodigo());
        planosPagamentoBLL.Dispose();

        if (planoPgtoSelecionado != null) oSearchObj.setPercPoliticaComercialGlobal(-planoPgtoSelecionado.getPercTaxaFinanceira());

        return oSearchObj;
    }

    public final Search validarVendaEstoquePendente(Search oSearchObj, Filial selectedFilial) {

        // The branch's closed-deposit stock flag decides whether the branch-pickup option is used.
        oSearchObj.setUtilizaFilialRetira(selectedFilial.isUtilizaEstoqueDepositoFechado());
        // Pending stock is considered if either the branch-level setting or the ERP-level setting
        // is on.
        boolean vConBloqueiaVendaEstoquePendente =
                Configuracoes.ObterConfiguracaoFilialBoolean(selectedFilial.getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) ||
                        Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_BLOQUEIAVENDAESTPENDENTE", false);
        oSearchObj.setConsideraEstoquePendente(vConBloqueiaVendaEstoquePendente);

        // For a broker branch with type "MAB", the region code is taken from the price-table
        // spinner; otherwise it is taken from the region spinner. Either spinner must have a
        // selected item here.
        if (selectedFilial.isBroker() && selectedFilial.getTipoBroker().equals("MAB")) {
            oSearchObj.setBroker(true);
            oSearchObj.setRegiao(((Regiao) spinnerTabelaPreco.getSelectedItem()).getCodigo());
        } else {
            oSearchObj.setRegiao(((Regiao) spinnerRegiao.getSelectedItem()).getCodigo());
            oSearchObj.setBroker(false);
        }


        return oSearchObj;
    }

    /**
     * Clears code and description, then returns true only when the field has non-blank text,
     * setting the search mode only in that case. For modes with bit 512, 1024 or 32, the text is
     * always sent upper-cased as a description, even when numeric. Otherwise, text that parses as
     * a long becomes the product code and turns off the product-menu flag. Anything else,
     * including " 12" with spaces since the parse is not trimmed, falls into the catch and becomes
     * an upper-cased description.
     */
    public final boolean isFiltroPorCodigoOuDescricao() {
        oSearchObj.setDescricao(null);
        oSearchObj.setCodigo(null);

        boolean result = false;
        if (txtCodOrDescProduto.getText().toString().trim().length() > 0) {

            try {
                if ((modoPesquisaParaFiltro & 512) == 512 ||
                        (modoPesquisaParaFiltro & 1024) == 1024 ||
                        (modoPesquisaParaFiltro & 32) == 32
                ) {
                    oSearchObj.setDescricao(txtCodOrDescProduto.getText().toString().toUpperCase());
                } else {
                    oSearchObj.setCodigo(Long.parseLong(txtCodOrDescProduto.getText().toString()));
                    oSearchObj.setMenuProdutos(false);
                }
            } catch (Exception e) {
                oSearchObj.setDescricao(txtCodOrDescProduto.getText().toString().toUpperCase());
            }
            oSearchObj.setModoPesquisa(modoPesquisaParaFiltro);
            result = true;
        }
        return result;
    }

    /**
     * Only the search button is routed here, because iniciarVariaveis registers this activity only
     * on that button.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btnPesquisar) {
            pesquisar();
        }
    }

    /**
     * Returning false when filters are always shown means no options menu appears, so the advanced
     * toggle is unavailable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!vExibirFiltros) {
            getMenuInflater().inflate(R.menu.produto_filtro, menu);
            return true;
        }
        return false;
    }

    /**
     * The menu item switches the advanced block on and off. The first time it is switched on,
     * carregarFiltroAvancado loads it. Later toggles only change visibility and the title, and
     * keep the already loaded selections. The method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.itemDadosAvançados) {

            if (filtroAvancado) {
                item.setTitle("Habilitar opções avançadas");
                linearLayoutFiltro.setVisibility(View.GONE);
                separatorDadosAvancados.setVisibility(View.GONE);
                checkBoxFiltroExclusivo.setVisibility(View.INVISIBLE);
            } else {
                if (!carregouFiltro)
                    carregarFiltroAvancado();
                item.setTitle("Desabilitar opções avançadas");
                linearLayoutFiltro.setVisibility(View.VISIBLE);
                separatorDadosAvancados.setVisibility(View.VISIBLE);
                checkBoxFiltroExclusivo.setVisibility(View.VISIBLE);
            }

            // Flipped after the UI change, so the branch taken above reflects the state before
            // this click.
            filtroAvancado = !filtroAvancado;

        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // App's data is written into the bundle before the superclass saves view state, and
        // onCreate reads it back with restoreInstanceData.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Price-table spinner adapter that shows each region as code, name and table number. Only
     * getView is overridden.
     */
    public class RegiaoAdapter extends ArrayAdapterMaxima<Regiao> {

        public RegiaoAdapter(Context context, int textViewResourceId, List<Regiao> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and a row is inflated only when none is supplied.
            if (null == convertView) {
                LayoutInflater inflater =
                        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
            }

            TextView txtCodigo = (TextView) convertView.findViewById(android.R.id.text1);

            final Regiao regiao = this.getItem(position);

            String codigoRegiao;
            // A region with code 0 shows as an empty row. Otherwise, code 12, name "Sul" and table
            // 3 display as "12-Sul - 3", using the region's toString for the name.
            if (regiao.getCodigo() == 0){
                codigoRegiao = "";
            } else {
                codigoRegiao = regiao.getCodigo() + "-" + regiao.toString() + " - " + regiao.getNumeroTabela();
            }

            txtCodigo.setText(codigoRegiao);
            return convertView;
        }

    }
}
