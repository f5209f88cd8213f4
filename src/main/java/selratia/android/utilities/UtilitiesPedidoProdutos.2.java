package selratia.android.utilities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Holds the display, permission and format flags for entering products into the current order,
 * read once at construction. It also owns the debounced text watchers that trigger price
 * recalculation.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener,View.OnClickListener,
        DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    public Activity oCurrentActivity;
    public DecimalFormat oDecimalFormat;

    public DecimalFormat oDecimalFormatDesc;

    public int vNumCasasDecimaisVenda;

    public boolean vHabilitaFocusQtdProduto = false;
    public boolean vCalculaDescontoSobrePF = false;
    public boolean vListMarcaField = false;
    public boolean exibirEstoqueBloqueado = false;
    public int mSenderID = 0;

    public boolean mDescontoAtivoQtdEmbalagem = false;
    public boolean habilitarQtTemporeal;
    public boolean ExibirEstoqueContabil;
    public boolean exibirQuantidadeFormatoInteiro;
    public boolean mostrarMensagemFECP = false;
    public boolean finalizouRecalculo = true;

    public String vLastFilialPedido = ""; // Ultima filial de retira do pedido

    public boolean vIgnorarUltimaFilialRetira;
    public boolean ExibirEstoque = true;
    public boolean validarEstoqueBloqueado = false;
    public boolean permiteAdicionarSemEstoquePedidoTV7 = false;
    public boolean ExibirFilialRetira = true;
    public boolean exibirClasseComissao = false;
    public boolean AlterarFilialRetira = true;
    public boolean ExibirValorTotal = true;
    public boolean ExibirPrecoDescMinMax = false;
    public boolean vDesabilitaToastProduto = false;
    public boolean utilizaFilialRetiraCabecalho;
    public Boolean isModoEdit = Boolean.FALSE;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and this initializer runs before the constructor body.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the object must
     * be built on a thread that has one. The debounced recalculations run on that thread.
     */
    public Handler handler = new Handler();
    public Runnable contador;
    public Runnable desconto;
    public Runnable contadorValor;

    public TextWatcher quantidadeWatcher;
    public TextWatcher descontoWatcher;
    public TextWatcher valorWatcher;

    /**
     * Must be set before any of the three debounce runnables runs, since they dereference it
     * without a null check.
     */
    public Date offSetPesquisa;
    public int tempoPesquisa = 1000;
    public int tempoPesquisavalor = 500;
    /**
     * One flag is shared by all three watchers. While any debounce chain is pending, edits to the
     * other fields start no chain of their own.
     */
    public boolean rodandoBusca = false;
    public int vQuantidadeMaximaEstoque;
    public boolean vAbaterImpostosComissao;
    public boolean vDesabilitaAlertaEstoque = false;
    public boolean vSempreExibirVlUnit;
    public boolean vExibirPrecoUnitInformacoesExtra;

    public boolean vBloqueiaAlteracaoPedBonific;
    public boolean BloquearAlteracoesComerciaisProduto;
    public boolean usaMultiploQtde;
    public boolean exibePrecoKg;
    public boolean exibeCodBarras;
    public boolean considerarAdicaoDeQuantidadeMultipla;
    public boolean notificarProdutoCampanha3306;
    public boolean ExibirDebCredRCA;
    public boolean ABRIR_PRODUTO_NA_MULTSELECAO;
    public boolean ExibirInforLucratividadeProduto;
    public boolean ExibirComissao;
    public boolean exibirSugestaoPrecoComissao;
    public boolean exibirPrecoOriginal;
    public boolean exibirPrecoBaseCC;
    public boolean exibirValorCC;
    public boolean exibirBNFVenda;
    public boolean exibirDescCaixaNaVenda;
    public boolean exibirCaixaFechada;
    public boolean exibirUltimaCompra;
    public boolean exibirProdImportado;
    public boolean notificacaoBrinde;
    public boolean exibirMargem;

    /**
     * Reads App.getPedido() and App.getUsuario() directly, so a current order and user must exist
     * when this is called.
     */
    public UtilitiesPedidoProdutos(Activity oCurrentActivity){

        habilitarQtTemporeal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_QT_TEMPOREAL", Boolean.FALSE);
        ExibirEstoqueContabil = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ESTOQUE_CONTABIL", Boolean.TRUE);
        exibirQuantidadeFormatoInteiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORMATAR_QTD_INTEIRO", Boolean.FALSE);

        // Aguarda o fim da digitação da quantidade antes de recalcular o preço
        contador = new Runnable() {
            @Override
            public void run() {
                Calendar agora = Calendar.getInstance();
                // Set before the time check so that edits arriving while this chain is waiting do
                // not start a second chain.
                rodandoBusca = true;
                // Fires only once tempoPesquisa ms have passed since offSetPesquisa. For example,
                // with the offset at 10000 ms and a 1000 ms window, a run at 10400 reposts and a
                // run at 11400 recalculates.
                if (offSetPesquisa.getTime() + tempoPesquisa < agora.getTimeInMillis()) {
                    handler.removeCallbacks(contador);
                    UtilitiesPedidoProdutos._$$Nest$mrecalcularPrecoProduto(UtilitiesPedidoProdutos.this, 0, false);
                    rodandoBusca = false;
                } else {
                    // The chain keeps reposting itself until the window has elapsed. rodandoBusca
                    // stays true the whole time.
                    handler.postDelayed(this, tempoPesquisa);
                }
            }
        };

        // Aguarda o fim da digitação do desconto antes de recalcular o preço
        desconto = new Runnable() {
            @Override
            public void run() {
                Calendar agora = Calendar.getInstance();
                rodandoBusca = true;
                if (offSetPesquisa.getTime() + tempoPesquisa < agora.getTimeInMillis()) {
                    handler.removeCallbacks(contador);
                    // Uses the sender id and packaging-discount flag current at firing time, not
                    // at typing time, so both must be set before the window ends.
                    UtilitiesPedidoProdutos._$$Nest$mrecalcularPrecoProduto(UtilitiesPedidoProdutos.this, mSenderID, mDescontoAtivoQtdEmbalagem);
                    rodandoBusca = false;
                } else {
                    handler.postDelayed(this, tempoPesquisa);
                }
            }
        };

        // Aguarda o fim da digitação do valor antes de recalcular o preço
        contadorValor = new Runnable() {
            @Override
            public void run() {
                Calendar agora = Calendar.getInstance();
                rodandoBusca = true;
                // Uses a shorter window than quantity and discount (500 ms by default) and
                // recalculates with sender 2.
                if (offSetPesquisa.getTime() + tempoPesquisavalor < agora.getTimeInMillis()) {
                    handler.removeCallbacks(contadorValor);
                    UtilitiesPedidoProdutos._$$Nest$mrecalcularPrecoProduto(UtilitiesPedidoProdutos.this, 2, false);
                    rodandoBusca = false;
                } else {
                    handler.postDelayed(this, tempoPesquisavalor);
                }
            }
        };

        quantidadeWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    TempoParaPesquisa();
                } catch (Exception e) {
                    // getMessage() may be null, so a fixed text is logged instead. A failure here
                    // does not stop the debounce from starting.
                    Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "afterTextChanged");
                }
                // Only the first edit starts the chain. Later edits just reach TempoParaPesquisa
                // while the chain is pending.
                if (!rodandoBusca) {
                    contador.run();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };

        descontoWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    TempoParaPesquisa();
                } catch (Exception e) {
                    Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "afterTextChanged");
                }
                if (!rodandoBusca) {
                    desconto.run();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };

        valorWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    TempoParaPesquisa();
                } catch (Exception e) {
                    Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "afterTextChanged");
                }
                if (!rodandoBusca) {
                    contadorValor.run();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };

        this.oCurrentActivity = oCurrentActivity;
        // A nonzero display precision takes priority over the sale precision. Zero means it is not
        // set.
        if(App.getPedido().getConfiguracoes().getNumCasasDecimaisExibicao() != 0){
            vNumCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisExibicao();
        }
        else{
            vNumCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
        }
        // Discount values keep at least 4 fraction digits even when the sale precision is lower.
        int valorCasaDecimalDesc = Math.max(4, vNumCasasDecimaisVenda);
        // Builds "0." followed by N zeros from N NUL chars, so N=2 gives "0.00" and 3.5 formats as
        // "3.50". Locale.ENGLISH keeps '.' as the separator whatever the device locale.
        oDecimalFormat = new DecimalFormat("0." + new String(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
        oDecimalFormat.setMaximumFractionDigits(vNumCasasDecimaisVenda);

        oDecimalFormatDesc = new DecimalFormat("0." + new String(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
        // Minimum digits follow the sale precision, maximum follows the discount precision. With
        // N=2, 12.5 gives "12.50" and 12.345678 gives "12.3457".
        oDecimalFormatDesc.setMaximumFractionDigits(valorCasaDecimalDesc);

        // Only the exact string "S" enables these flags. Any other value, including lowercase,
        // leaves them off.
        vDesabilitaToastProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "DESABILITA_TOAST_PRODUTO", "N").equals("S");
        vCalculaDescontoSobrePF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CALCULAR_DESCONTO_SOBRE_PR_FAB", "N").equals("S");
        vIgnorarUltimaFilialRetira = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORAR_ULTIMA_FILIAL_RETIRA_SELECIONADA", Boolean.FALSE);

        utilizaFilialRetiraCabecalho = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_FILIAL_RETIRA_CABECALHO", Boolean.FALSE);

        // Configurações
        vQuantidadeMaximaEstoque = App.getPedido().getConfiguracoes().getQuantidaMaximaEstoque();
        // Starts as the order's own branch code.
        vLastFilialPedido = App.getPedido().getFilial().getCodigo();
        vAbaterImpostosComissao = App.getPedido().getConfiguracoes().isAbaterImpostoComissaoRCA();
        vSempreExibirVlUnit = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "EXIBIR_VALOR_UNITARIO", "N").equals("S");
        vExibirPrecoUnitInformacoesExtra = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNITARIO_INF_EXTRA", Boolean.TRUE);
        vBloqueiaAlteracaoPedBonific = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_ALTERACAO_PED_BONIFIC","N").equals("S");
        usaMultiploQtde = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_MULTIPLO_QTDE", Boolean.FALSE);
        exibePrecoKg = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "EXIBE_PRECO_KG", Boolean.TRUE);
        considerarAdicaoDeQuantidadeMultipla = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CONSIDERAR_ADICAO_DE_QUANTIDADE_MULTIPLA", Boolean.TRUE);

        // Called here, after the other settings, and it overwrites the permission-driven flags
        // each time it runs.
        checarPermissoes();

        notificarProdutoCampanha3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NOTIFICAR_PRODUTO_CAMPANHA_3306", Boolean.FALSE);
        ABRIR_PRODUTO_NA_MULTSELECAO = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ABRIR_PRODUTO_NA_MULTSELECAO", Boolean.FALSE);
        vHabilitaFocusQtdProduto = this.settings.getBoolean("habilitarFocoQuantidade", false);

        notificacaoBrinde = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NOTIFICACAO_BRINDE", Boolean.FALSE);
        exibirMargem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MOSTRAR_MARGEM_VLCUSTO", Boolean.FALSE);
    }

    public final void checarPermissoes() {
        User user = App.getUsuario();
        // This path can only turn stock display off. A later call never turns it back on once it
        // is false.
        if(!user.CheckIfAccessIsGranted(200, 2)){
            ExibirEstoque = false;
        }
        exibirClasseComissao = user.CheckIfAccessIsGranted(200, 44);
        exibirEstoqueBloqueado = App.getConfiguracoesPedido().isExibirEstoqueBloqueado();
        // Blocked stock is validated only when it is also displayed.
        validarEstoqueBloqueado = App.getConfiguracoesPedido().isValidarEstoqueBloqueado() && exibirEstoqueBloqueado;
        permiteAdicionarSemEstoquePedidoTV7 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"NAO_BLOQ_ESTOQUE_TV7",Boolean.FALSE);
        // Granting these accesses hides the item, so the flag is the negation of the check.
        ExibirFilialRetira = !user.CheckIfAccessIsGranted(200, 5);
        AlterarFilialRetira = user.CheckIfAccessIsGranted(200, 11);
        ExibirValorTotal = user.CheckIfAccessIsGranted(200, 17);
        ExibirDebCredRCA = !user.CheckIfAccessIsGranted(200, 19);
        ExibirInforLucratividadeProduto = user.CheckIfAccessIsGranted(200, 43);
        ExibirComissao = user.CheckIfAccessIsGranted(200, 8);
        exibirSugestaoPrecoComissao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "EXIBIR_SUGESTAO_PRECO_COMISSAO", Boolean.FALSE);
        BloquearAlteracoesComerciaisProduto = user.CheckIfAccessIsGranted(200, 23);
        ExibirPrecoDescMinMax = !App.getUsuario().CheckIfAccessIsGranted(200, 24);
        vListMarcaField = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", Boolean.FALSE);
        vDesabilitaAlertaEstoque = App.getConfiguracoesPedido().isDesabilitaAlertaEstoque();
        exibeCodBarras = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", Boolean.FALSE);

        exibirPrecoOriginal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_ORIGINAL_NA_VENDA", Boolean.TRUE);
        exibirPrecoBaseCC = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_BASE_NA_VENDA", Boolean.TRUE);
        exibirValorCC = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_VALOR_CC_NA_VENDA", Boolean.TRUE);
        exibirBNFVenda = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_BNF_NA_VENDA", Boolean.TRUE);

        exibirDescCaixaNaVenda = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_DESC_CAIXA_NA_VENDA", Boolean.TRUE);
        exibirCaixaFechada = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_CAIXA_FECHADA", Boolean.FALSE);

        exibirUltimaCompra = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ULTIMA_COMPRA", Boolean.TRUE);
        exibirProdImportado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_INFO_PROD_IMPORTADO", Boolean.FALSE);
    }


}
