package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.fragments.FragPedidoTotal;

@RunWith(RobolectricTestRunner.class)
public class ActPedidoTest {

    public static final int CLIENTE = 501;
    static final int PRODUTO = 1001;
    /** The order screen that the last pedidoComItem opened, for a test that turns it. */
    static ActivityController<ActPedido> controle;

    public static void dadosDoPedido() {
        BaseDeTeste.executar("UPDATE MXSUSUARI SET BLOQUEIO = 'N', USADEBCREDRCA = 'N', VALIDARACRESCDESCPRECOFIXO = 'N', CODSUPERVISOR = 1, PERMAXVENDA = 100");
        BaseDeTeste.executar("UPDATE MXSFILIAL SET UF = 'SP', BROKER = 'N', UTILIZANFE = 'S', AUTOSERVICO = 'N', CALCULARIPIVENDA = 'N', TIPOFRETEAUTO = 'N', USAESTOQUEDEPFECHADO = 'N',"
                + " UTILIZAVENDAPOREMBALAGEM = 'N', BLOQUEARPEDIDOSABAIXOVLMINIMO = 'N', CONSIDERARCOMISSAOZERO = 'N', ALTERARCOBBKCHAUTOMATICO = 'N', USAWMS = 'N'");
        // The rep may sell with sale type 1, plan 1 and charge D.
        BaseDeTeste.executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, 3, '1'), (?, 1, '1'), (?, 2, 'D')",
                BaseDeTeste.USUARIO, BaseDeTeste.USUARIO, BaseDeTeste.USUARIO);
        // The branch parameters as the download leaves them (one row at least); the order's settings are read again.
        BaseDeTeste.executar("INSERT INTO MXSPARAMFILIAL (CODFILIAL, NOME, VALOR) VALUES ('99', 'CON_EXIBIRPVENDA', 'N')");
        App.setConfiguracoesPedido(null);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGERP (ACEITAPFCONTRIBUINTE, UTILIZAVENDAPOREMBALAGEM) VALUES ('N', 'N')");
        BaseDeTeste.executar("INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO, UF, NUMTABELA, CODFILIAL, REGIAOZFM) VALUES (1, 'REGIAO 1', 'SP', 1, ?, 'N')", BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSPRACA (CODPRACA, PRACA, NUMREGIAO) VALUES (1, 'PRACA 1', 1)");
        BaseDeTeste.executar("INSERT INTO MXSATIVI (CODATIV, RAMO, CALCULAST, PERCDESC) VALUES (1, 'VAREJO', 'N', 0)");
        BaseDeTeste.executar("INSERT INTO MXSCOB (CODCOB, COBRANCA, NIVELVENDA, CODFILIAL, BOLETO, CARTAO, COBSUPPLIERCARD, NAOVALIDAPRAZOMEDIO, PRAZOMAXIMOVENDA)"
                + " VALUES ('D', 'DINHEIRO', 1, ?, 'N', 'N', 'N', 'N', 999)", BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSPLPAG (CODPLPAG, DESCRICAO, NUMDIAS, PRAZO1, TIPOVENDA, TIPOPRAZO, NUMPR, CODFILIAL, VENDABK, USASUPPLICARD, USAMULTIFILIAL, NUMPARCELAS)"
                + " VALUES (1, 'A VISTA', 0, 0, 'VV', 'N', 1, ?, 'N', 'N', 'N', 1)", BaseDeTeste.FILIAL);
        StringBuilder flags = new StringBuilder();
        String[] colunasSN = {"ACEITAVENDAFRACAO", "ATUALIZASALDOCCDESCFIN", "BLOQUEIO", "BLOQUEIODEFINITIVO", "BLOQUEIOSEFAZ", "CALCULAST",
                "CLIENTEFONTEST", "CLIENTEMONITORADO", "CONSUMIDORFINAL", "COZINHAINDUSTRIAL", "FORCACLIPJ", "FORCECLIPF", "ISENTODIFALIQUOTAS",
                "ISENTOICMS", "ISENTOIPI", "ORGAOPUB", "ORGAOPUBFEDERAL", "PLPAGNEG", "POSSUIBENFFISCAL", "PREDIOPROPRIO", "REPASSE", "RIOLOG",
                "SIMPLESNACIONAL", "USACMVDIFERENCIADO", "USADEBCREDRCA", "USADESCONTOICMS", "USAIVAFONTEDIFERENCIADO", "UTILIZACALCULOSTMT",
                "UTILIZAIESIMPLIFICADA", "UTILIZAPEDCLINFE", "VALIDAMAXVENDAPF", "VALIDARCAMPANHABRINDE", "VALIDARLIMBONIFIC", "VALIDARMULTIPLOVENDA",
                "VIP", "ISENCAOSUFRAMA", "FRETEDESPACHO", "IVAFONTE"};
        for (String coluna : colunasSN)
            flags.append(", ").append(coluna);
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE, FANTASIA, CGCENT, IEENT, ESTENT, MUNICENT, CODCOB, CODPLPAG, CODATV1, CODPRACA, CODFILIALNF,"
                + " CODUSUR1, TIPOFJ, CONTRIBUINTE, CODCLIPRINC, PERDESC, CODFUNCULTALTER" + flags + ") VALUES (?, 'CLIENTE TESTE', 'FANTASIA TESTE', '11222333000181', 'ISENTO', 'SP',"
                + " 'SAO PAULO', 'D', 1, 1, 1, ?, ?, 'J', 'N', ?, 0, 1" + flags.toString().replaceAll(", [A-Z0-9]+", ", 'N'") + ")", CLIENTE, BaseDeTeste.FILIAL, BaseDeTeste.RCA, CLIENTE);
        // Product 1001 at 10.00 in region 1, 100 in stock, taxed by figure 1 (no ICMS, no ST).
        BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO, EMBALAGEM, UNIDADE, QTUNIT, MULTIPLO, CODFORNEC, CODEPTO, CODSEC, PESOBRUTO, PESOLIQ, ACEITAVENDAFRACAO, CALCULARIPI)"
                + " VALUES (?, 'PRODUTO TESTE', 'UN', 'UN', 1, '1', 1, 1, 1, 1, 1, 'N', 'N')", PRODUTO);
        BaseDeTeste.executar("INSERT INTO MXSTABPR (CODPROD, NUMREGIAO, CODST, PVENDA1, PVENDA2, PVENDA3, PVENDA4, PVENDA5, PVENDA6, PVENDA7, PRECOFIXO)"
                + " VALUES (?, 1, 1, 10, 10, 10, 10, 10, 10, 10, 'N')", PRODUTO);
        BaseDeTeste.executar("INSERT INTO MXSEST (CODPROD, CODFILIAL, QTESTGER, QTEST, QTRESERV, QTBLOQUEADA, QTPENDENTE, CUSTOFIN, CUSTOREAL, CUSTOREP) VALUES (?, ?, 100, 100, 0, 0, 0, 5, 5, 5)", PRODUTO, BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSTABTRIB (CODPROD, CODFILIALNF, UFDESTINO, CODST) VALUES (?, ?, 'SP', 1)", PRODUTO, BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSTRIBUT (CODST, ALIQICMS1, ALIQICMS2, CODICM, CODICMTAB, CODICMPF, CODICMTABPF, SITTRIBUT, PERCBASERED, PERCBASEREDST, CODFISCAL, CODFISCALINTER)"
                + " VALUES (1, 0, 0, 0, 0, 0, 0, '00', 0, 0, 5102, 6102)");
    }

    /** What the screen shows in its last dialog or toast, for a failing assertion's message. */
    static String mensagem() {
        android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String texto = "toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (dialogo instanceof androidx.appcompat.app.AlertDialog) {
            android.widget.TextView m = dialogo.findViewById(android.R.id.message);
            texto += " dialog=" + (m != null ? m.getText() : "?");
        } else if (dialogo != null)
            texto += " dialog=" + dialogo;
        android.app.AlertDialog a = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (a != null)
            texto += " alert=" + shadowOf(a).getMessage() + " / " + shadowOf(a).getTitle();
        return texto;
    }

    /** Up to the item: a new order from the client's screen, the product from the table, 3 units in the item dialog. */
    static ActPedido pedidoComItem() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        return pedidoComItem(30.0);
    }

    static ActPedido pedidoComItem(double total) throws Exception {
        ActClientes clientes = Robolectric.buildActivity(ActClientes.class).setup().get();
        while (shadowOf(clientes).getNextStartedActivity() != null) ;
        clientes.AbrirCliente(CLIENTE, true);
        Intent detalhes = ActMenuTest.proximaTela(clientes);
        assertNotNull(mensagem(), detalhes);
        assertEquals(ActClienteDetalhes.class.getName(), detalhes.getComponent().getClassName());
        ActClienteDetalhes telaCliente = Robolectric.buildActivity(ActClienteDetalhes.class, detalhes).setup().get();
        Intent pedido = ActMenuTest.proximaTela(telaCliente);
        assertNotNull(mensagem(), pedido);
        assertEquals(ActPedido.class.getName(), pedido.getComponent().getClassName());
        controle = Robolectric.buildActivity(ActPedido.class, pedido).setup();
        ActPedido tela = controle.get();
        esperar();
        assertEquals(mensagem(), 11, tela.listaDeAbas.size());
        // The header's conditional controls stand in the rows that the code shows, hidden for this order; the charge stays.
        View cabecalho = tela.listaDeAbas.get(0).getView();
        int[][] linhas = {{R.id.spinnerFilialRetira, R.id.linearLayoutFilialRetira}, {R.id.spinnerFilialNF, R.id.linearLayoutFilialNF},
                {R.id.spinnerClienteAutorizado, R.id.linearClienteAutorizado}, {R.id.spinnerTurnoEntrega, R.id.layoutTurnoEntrega},
                {R.id.checkBoxContaOrdem, R.id.linearTitleVendaOrdem}, {R.id.spinnerCobranca, R.id.linearCobranca}};
        for (int[] par : linhas) {
            assertEquals(cabecalho.findViewById(par[1]), cabecalho.findViewById(par[0]).getParent());
            assertEquals(par[1] == R.id.linearCobranca ? View.VISIBLE : View.GONE, cabecalho.findViewById(par[1]).getVisibility());
        }
        // A section's box folds the section.
        ((android.widget.CheckBox) cabecalho.findViewById(R.id.checkDadosPedido)).setChecked(false);
        assertEquals(View.GONE, cabecalho.findViewById(R.id.layoutDadosPedido).getVisibility());
        ((android.widget.CheckBox) cabecalho.findViewById(R.id.checkDadosPedido)).setChecked(true);

        tela.viewPager.setCurrentItem(1);
        tela.fragPedidoTabela.getView().findViewById(R.id.button_pesquisar_prod).performClick();
        esperar();
        ListView lista = tela.fragPedidoTabela.listView;
        assertEquals(mensagem(), 1, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(0, null, lista);
        // Stock and bar code are off by default: their labels and values hide with their rows.
        assertEquals(View.GONE, ((View) linha.findViewById(R.id.lblTextViewEst).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) linha.findViewById(R.id.txtCodBarras).getParent()).getVisibility());
        linha.performClick();
        esperar();
        Dialog item = ShadowDialog.getLatestDialog();
        // The commission suggestion is off by default: its button hides with its group. The value field sits in its row.
        assertEquals(View.GONE, ((View) item.findViewById(R.id.button_ie_comissao_dialog).getParent()).getVisibility());
        assertEquals(R.id.pedido_tabela_detalhe_ll_valor, ((View) item.findViewById(R.id.tabela_detalhe_etValor).getParent()).getId());
        EditText quantidade = item.findViewById(R.id.tabela_detalhe_etQuantidade);
        // Leaving the quantity recalculates the item, which shows the quantity it took.
        digitar(quantidade, "3", item.findViewById(R.id.tabela_detalhe_etDesconto));
        assertEquals("3.00", quantidade.getText().toString());
        item.findViewById(R.id.pedido_tabela_detalhe_btnAdicionarProduto).performClick();
        esperar();
        assertEquals(mensagem(), 1, App.getPedido().getListProdutoBase().size());
        assertEquals(total, App.getPedido().getValorTotal(), 0.001);
        // The footer follows the item at once; the Totais tab when it is selected.
        assertEquals(String.format("R$ %.2f Itens: 1", total), tela.txtRodapeValor.getText() + " " + tela.txtRodapeQuantidade.getText());
        int totais = tela.listaDeAbas.size() - 1;
        tela.tabLayout.getTabAt(totais).select();
        assertEquals(App.currencyFormatTotais.format(total), ((FragPedidoTotal) tela.listaDeAbas.get(totais)).txtValorTotal.getText().toString());
        tela.tabLayout.getTabAt(1).select();
        esperar();
        return tela;
    }

    @Test
    public void novoPedidoComItemSalvo() throws Exception {
        ActPedido tela = pedidoComItem();
        long numero = App.getPedido().getNumPedido();
        // The progressive commission item shows only where the setting asks for it.
        assertFalse(shadowOf(tela).getOptionsMenu().findItem(R.id.action_visualizar_comissao_progressiva).isVisible());
        // Each tab's menu holds only what that tab handles: the mix tab's toggle stays off the table, the table's
        // filters and save off the mix tab, the product list's own items off the Produtos tab.
        assertNull(shadowOf(tela).getOptionsMenu().findItem(R.id.exibir_inf_extras));
        tela.tabLayout.getTabAt(3).select();
        esperar();
        assertNull(shadowOf(tela).getOptionsMenu().findItem(R.id.action_filtros_e_legendas));
        tela.tabLayout.getTabAt(2).select();
        esperar();
        assertNull(shadowOf(tela).getOptionsMenu().findItem(R.id.strategies));
        tela.tabLayout.getTabAt(1).select();
        esperar();
        shadowOf(tela).clickMenuItem(R.id.action_salvar_pedido);
        esperar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        AlertDialog salvo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mensagem(), String.format("Pedido no. %,d salvo com sucesso!", numero), ((TextView) salvo.findViewById(android.R.id.message)).getText().toString());
        assertEquals("1 30.0", BaseDeTeste.consultar("SELECT COUNT(*) || ' ' || VLTOTAL FROM MXSPEDIDO WHERE NUMPED = ? AND CODCLI = ?", numero, CLIENTE));
        assertEquals("3", BaseDeTeste.consultar("SELECT QUANTIDADE FROM MXSITEMPEDIDO WHERE NUMPED = ? AND CODIGO = ?", numero, PRODUTO));
        salvo.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        esperar();
        assertTrue(tela.isFinishing());
        assertFalse(App.verificarExistenciaDoArquivoDePedidoSalvo());
    }

    /** An item reopened from the Produtos tab shows its quantity and keeps it; a discount above the maximum is refused with both figures in place. */
    @Test
    public void itemReabertoMantemQuantidade() throws Exception {
        ActPedido tela = pedidoComItem();
        // The discount simulator's button stays in its menu, which hides with no policy to simulate.
        assertEquals(View.GONE, ((View) tela.findViewById(R.id.fabBotaoSimuladorDesconto).getParent()).getVisibility());
        tela.tabLayout.getTabAt(2).select();
        esperar();
        ListView itens = ((androidx.fragment.app.ListFragment) tela.listaDeAbas.get(2)).getListView();
        itens.getAdapter().getView(0, null, itens).performClick();
        esperar();
        Dialog item = ShadowDialog.getLatestDialog();
        assertEquals("3.00", ((EditText) item.findViewById(R.id.tabela_detalhe_etQuantidade)).getText().toString());
        item.findViewById(R.id.pedido_tabela_detalhe_btnAdicionarProduto).performClick();
        esperar();
        assertEquals(30.0, App.getPedido().getValorTotal(), 0.001);
        itens.getAdapter().getView(0, null, itens).performClick();
        esperar();
        item = ShadowDialog.getLatestDialog();
        digitar(item.findViewById(R.id.tabela_detalhe_etDesconto), "10", item.findViewById(R.id.tabela_detalhe_etValor));
        item.findViewById(R.id.pedido_tabela_detalhe_btnAdicionarProduto).performClick();
        esperar();
        String recusa = "";
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog)
                recusa = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        assertTrue(recusa, recusa.startsWith("O desconto informado (10.0%) está acima do máximo permitido (0.0%)"));
        assertEquals(30.0, App.getPedido().getValorTotal(), 0.001);
    }

    /** A long press on an item of the Produtos tab only asks whether to remove it (the item dialog stays shut); yes empties the order. */
    @Test
    public void itemRemovidoPorToqueLongo() throws Exception {
        ActPedido tela = pedidoComItem();
        tela.tabLayout.getTabAt(2).select();
        esperar();
        int antes = ShadowDialog.getShownDialogs().size();
        toqueLongo(((androidx.fragment.app.ListFragment) tela.listaDeAbas.get(2)).getListView());
        assertEquals(antes + 1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        assertEquals(0, App.getPedido().getListProdutoBase().size());
        assertEquals("R$ 0.00 Itens: 0", tela.txtRodapeValor.getText() + " " + tela.txtRodapeQuantidade.getText());
    }

    /** An observation with no separators (an ERP order's, duplicated) is split by position on the Observações tab, none of it lost or repeated. */
    @Test
    public void observacaoSemSeparadorDivididaPorPosicao() throws Exception {
        ActPedido tela = pedidoComItem();
        String texto = "0123456789".repeat(22);
        App.getPedido().setObservacao(texto.substring(0, 120));
        App.getPedido().setObservacaoEntrega(texto);
        // The order opens again in order entry, as a duplicated order does.
        tela = Robolectric.buildActivity(ActPedido.class, tela.getIntent()).setup().get();
        esperar();
        View aba = null;
        for (androidx.fragment.app.Fragment f : tela.listaDeAbas)
            if (f instanceof selratia.android.fragments.FragPedidoObservacao)
                aba = f.getView();
        assertEquals(texto.substring(50, 100), ((TextView) aba.findViewById(R.id.pedido_observacao_editText_ObsMerc1)).getText().toString());
        assertEquals(texto.substring(100, 120), ((TextView) aba.findViewById(R.id.pedido_observacao_editText_ObsMerc2)).getText().toString());
        assertEquals(texto.substring(75, 150), ((TextView) aba.findViewById(R.id.pedido_observacao_editText_ObsEntrega2)).getText().toString());
        assertEquals(texto.substring(150), ((TextView) aba.findViewById(R.id.pedido_observacao_editText_ObsEntrega3)).getText().toString());
    }

    /** A supplier chosen on the Mix Fornec. tab lists the products of its minimum mix that the client bought this month. */
    @Test
    public void mixDoFornecedorEscolhidoListaSeusProdutos() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSFORNEC (CODFORNEC, FORNECEDOR, REVENDA) VALUES (1, 'FORNECEDOR A', 'S'), (2, 'FORNECEDOR B', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSMIXMINIMO (CODCLI, CODFORNEC, CODPROD) VALUES (?, 2, ?)", CLIENTE, PRODUTO);
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, CODCLI, DATA) VALUES (555, ?, date('now'))", CLIENTE);
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDI (NUMPED, CODPROD, QT, PVENDA) VALUES (555, ?, 4, 9.5)", PRODUTO);
        ActPedido tela = pedidoComItem(30.0);
        selratia.android.fragments.FragPedidoMixCliFornec mix = null;
        for (androidx.fragment.app.Fragment f : tela.listaDeAbas)
            if (f instanceof selratia.android.fragments.FragPedidoMixCliFornec)
                mix = (selratia.android.fragments.FragPedidoMixCliFornec) f;
        tela.tabLayout.getTabAt(tela.listaDeAbas.indexOf(mix)).select();
        esperar();
        mix.spinnerFornec.setSelection(1);
        esperar();
        assertEquals(mensagem(), 1, mix.adapterProduto.getCount());
        assertEquals(PRODUTO, mix.adapterProduto.getItem(0).getCodigo());
    }

    /** Back on the table after the header changed the sale type, with both load settings on, the search runs once (one alert for a Simples Entrega with no Entrega Futura order). */
    @Test
    public void tabelaPesquisaUmaVezAposMudarOTipoDeVenda() throws Exception {
        ActPedido tela = pedidoComItem();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('CARREGAR_PRODUTOS_ABERTURA_PEDIDO', 'S'), ('CARREGAR_PRODUTOS_CLICK_ABA', 'S')");
        App.setConfiguracoesPedido(null);
        tela.tabLayout.getTabAt(0).select();
        esperar();
        App.getPedido().getTipoVenda().setCodigo(8);
        tela.setReloadList(true);
        int antes = ShadowDialog.getShownDialogs().size();
        tela.tabLayout.getTabAt(1).select();
        esperar();
        assertEquals(1, ShadowDialog.getShownDialogs().size() - antes);
    }

    /** With the category filter alone, in multiple choice with "all" first, the table opens and its search adds the item. */
    @Test
    public void filtroDeCategoriaSemSecaoAbreATabela() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('SEARCH_PEDIDO_CATEGORIA', 'S'), ('SEARCH_PEDIDO_MULTI', 'S'), ('SEARCH_PEDIDO_FORCE_CHOOSE', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSCATEGORIA (CODCATEGORIA, CATEGORIA, CODSEC) VALUES (1, 'GERAL', 1)");
        BaseDeTeste.executar("UPDATE MXSPRODUT SET CODCATEGORIA = 1");
        pedidoComItem(30.0);
    }

    /** The pick-up branch dialog totals each branch's stock once, however often its list is redrawn. */
    @Test
    public void totalDasFiliaisRetiraNaoCresceAoRedesenhar() {
        FilialRetira[] filiais = {new FilialRetira(), new FilialRetira()};
        filiais[0].setCodigo("1");
        filiais[0].setEstoqueDisp(10);
        filiais[1].setCodigo("2");
        filiais[1].setEstoqueDisp(20);
        Produto produto = new Produto();
        produto.setFiliaisRetira(Arrays.asList(filiais));
        Bundle dados = new Bundle();
        dados.putSerializable("PRODUTO", produto);
        DialogFilialRetira dialogo = new DialogFilialRetira();
        dialogo.setArguments(dados);
        dialogo.show(Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager(), "FILIAL_RETIRA");
        shadowOf(Looper.getMainLooper()).idle();
        ((BaseAdapter) dialogo.list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.0", dialogo.txtTotal.getText().toString());
    }

    /** A commercial discount policy in force for the product applies itself: 3 units at 10.00 less 10% cost 27.00. */
    @Test
    public void politicaDeDescontoAutomaticaBaixaOPreco() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSDESCONTO (CODDESCONTO, CODPROD, PERCDESC, APLICADESCONTO, TIPO, QTMINESTOQUE, QTPRODUTOS, VLRMINIMO, VLRMAXIMO, DTINICIO, DTFIM)"
                + " VALUES (1, ?, 10, 'S', 'C', 0, 0, 0, 0, date('now', '-1 day'), date('now', '+1 day'))", PRODUTO);
        pedidoComItem(27.0);
    }

    /** A product the client bought before goes into the order with its last purchase (the item is copied with it). */
    @Test
    public void produtoJaCompradoEntraNoPedido() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, CODCLI, DATA) VALUES (555, ?, date('now', '-3 day'))", CLIENTE);
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDI (NUMPED, CODPROD, QT, PVENDA) VALUES (555, ?, 4, 9.5)", PRODUTO);
        pedidoComItem(30.0);
    }

    /** The app stops with the order open; the client's screen offers it again and reopens it with its item. */
    @Test
    public void pedidoInterrompidoReabreComSeusItens() throws Exception {
        pedidoComItem();
        long numero = App.getPedido().getNumPedido();
        assertTrue(App.verificarExistenciaDoArquivoDePedidoSalvo());
        App.setPedido(null);

        ActClienteDetalhes telaCliente = Robolectric.buildActivity(ActClienteDetalhes.class).setup().get();
        esperar();
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        Intent pedido = shadowOf(telaCliente).getNextStartedActivity();
        assertEquals(mensagem(), ActPedido.class.getName(), pedido.getComponent().getClassName());
        assertEquals(numero, App.getPedido().getNumPedido());
        assertEquals(1, App.getPedido().getListProdutoBase().size());
        assertEquals(30.0, App.getPedido().getValorTotal(), 0.001);
        assertFalse(App.verificarExistenciaDoArquivoDePedidoSalvo());
    }

    /** Back in the order: the products chosen on the client's suggestion screen go into the order in one batch, each checked for a reason to refuse it. */
    @Test
    public void produtosSugeridosEntramNoPedido() throws Exception {
        ActPedido tela = pedidoComItem();
        copiaDoProduto();
        selratia.android.Entity.ProdutoSugerido sugerido = new selratia.android.Entity.ProdutoSugerido();
        sugerido.setCodigoProduto(PRODUTO + 1);
        sugerido.setQuantidade(2);
        tela.listaDeAbas.get(0).onActivityResult(33, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                SugestaoDeVendaMaxPromotorActivity.Companion.getPRODUTOS_PARA_CADASTRO(), new java.util.ArrayList<>(java.util.Collections.singletonList(sugerido))));
        esperar();
        assertEquals(mensagem(), 2, App.getPedido().getListProdutoBase().size());
        assertEquals(50.0, App.getPedido().getValorTotal(), 0.001);
    }

    /** Product 1002: a copy of product 1001's rows. */
    static void copiaDoProduto() {
        copiaDoProduto(PRODUTO + 1);
    }

    static void copiaDoProduto(int codigo) {
        for (String tabela : new String[] {"MXSPRODUT", "MXSTABPR", "MXSEST", "MXSTABTRIB"}) {
            BaseDeTeste.executar("INSERT INTO " + tabela + " SELECT * FROM " + tabela + " WHERE CODPROD = ?", PRODUTO);
            BaseDeTeste.executar("UPDATE " + tabela + " SET CODPROD = ? WHERE ROWID = (SELECT MAX(ROWID) FROM " + tabela + ")", codigo);
        }
    }

    /** The scaled discount follows the group's volume: 3 + 3 units earn 10%; a third product's 3 units lift all three to 20%. */
    @Test
    public void descontoEscalonadoSegueOGrupo() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSPARAMFILIAL (CODFILIAL, NOME, VALOR) VALUES ('99', 'CON_USADESCPORQUANT', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('INSERIR_PROD_GRADE', 'S')");
        BaseDeTeste.executar("UPDATE MXSPRODUT SET CODPRODPRINC = CODPROD");
        BaseDeTeste.executar("INSERT INTO MXSDESCQUANT (CODDESCONTO, DTINICIO, DTFIM, INICIOINTERVALO, FIMINTERVALO, PERCDESC, CODESCALONAMENTO)"
                + " VALUES (1, date('now', '-1 day'), date('now', '+1 day'), 6, 8, -10, 1), (2, date('now', '-1 day'), date('now', '+1 day'), 9, 99, -20, 1)");
        ActPedido tela = pedidoComItem(30.0);
        copiaDoProduto();
        copiaDoProduto(PRODUTO + 2);
        for (int codigo = PRODUTO + 1; codigo <= PRODUTO + 2; codigo++) {
            incluirPelaPesquisa(tela, codigo, "3");
            tela.tabLayout.getTabAt(2).select();
            esperar();
            shadowOf(tela).clickMenuItem(R.id.menu_aplicar_escalonamento);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            esperar();
            assertEquals(mensagem(), codigo == PRODUTO + 1 ? 54.0 : 72.0, App.getPedido().getValorTotal(), 0.001);
            tela.tabLayout.getTabAt(1).select();
            esperar();
        }
    }

    /** Searches the Tabela tab, opens the product's row and adds the quantity from its item dialog. */
    static void incluirPelaPesquisa(ActPedido tela, int codigo, String quantidade) throws InterruptedException {
        abrirPelaPesquisa(tela, codigo);
        Dialog item = ShadowDialog.getLatestDialog();
        digitar(item.findViewById(R.id.tabela_detalhe_etQuantidade), quantidade, item.findViewById(R.id.tabela_detalhe_etDesconto));
        item.findViewById(R.id.pedido_tabela_detalhe_btnAdicionarProduto).performClick();
    }

    /** Searches the Tabela tab and taps the product's row. */
    static void abrirPelaPesquisa(ActPedido tela, int codigo) throws InterruptedException {
        tela.fragPedidoTabela.getView().findViewById(R.id.button_pesquisar_prod).performClick();
        esperar();
        ListView lista = tela.fragPedidoTabela.listView;
        int posicao = 0;
        while (((selratia.android.Entity.Produto) lista.getAdapter().getItem(posicao)).getCodigo() != codigo)
            posicao++;
        lista.getAdapter().getView(posicao, null, lista).performClick();
        esperar();
    }

    /** Through a turn: the phone turns to landscape after the first item; the same screen keeps its tabs, and the search adds a second item. */
    @Test
    public void pedidoSegueAposGirarATela() throws Exception {
        pedidoComItem();
        copiaDoProduto();
        android.content.res.Configuration paisagem = new android.content.res.Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        paisagem.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controle.configurationChange(paisagem);
        esperar();
        ActPedido tela = controle.get();
        incluirPelaPesquisa(tela, PRODUTO + 1, "2");
        esperar();
        assertEquals(mensagem(), 2, App.getPedido().getListProdutoBase().size());
        assertEquals("R$ 50.00 Itens: 2", tela.txtRodapeValor.getText() + " " + tela.txtRodapeQuantidade.getText());
    }

    /** The Mix and table tabs hear the order's items while their screen lives, and no more once the screen is gone (the order stays open). */
    @Test
    public void mixDoClienteDeixaDeOuvirOPedidoAoFechar() throws Exception {
        ActPedido tela = pedidoComItem();
        tela.tabLayout.getTabAt(3).select();
        esperar();
        assertEquals(1, ouvintesDe(selratia.android.fragments.FragPedidoMixCliente.class));
        assertEquals(1, ouvintesDe(selratia.android.fragments.FragPedidoTabela.class));
        controle.pause().stop().destroy();
        assertEquals(0, ouvintesDe(selratia.android.fragments.FragPedidoMixCliente.class));
        assertEquals(0, ouvintesDe(selratia.android.fragments.FragPedidoTabela.class));
    }

    /** The order's item listeners that belong to the given tab. */
    static long ouvintesDe(Class<?> aba) {
        return App.getPedido().oPedidoItemsChangedEventListenerList.stream()
                .filter(l -> l.getClass().getEnclosingClass() == aba).count();
    }

    /** A discount campaign chosen on the Campanhas tab: 4 units of its product at 5% off add 38.00. */
    @Test
    public void campanhaDeDescontoEntraComSeuPercentual() throws Exception {
        ActPedido tela = pedidoComItem();
        androidx.recyclerview.widget.RecyclerView campanhas = campanhasDeDesconto(tela);
        assertEquals(1, campanhas.getChildCount());
        campanhas.getChildAt(0).performClick();
        esperar();
        View itens = ((androidx.fragment.app.DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("DialogItensCampanha")).getDialog().getWindow().getDecorView();
        digitar(itens.findViewById(R.id.txtQuantidadeCampanha), "4", itens.findViewById(R.id.buttonAdicionar));
        itens.findViewById(R.id.buttonAdicionar).performClick();
        esperar();
        assertEquals(mensagem(), 2, App.getPedido().getListProdutoBase().size());
        assertEquals(68.0, App.getPedido().getValorTotal(), 0.001);
        // The table's list of campaign items: a long press there only asks to remove the campaign's items.
        shadowOf(tela).clickMenuItem(R.id.action_produtos_inseridos_em_campanha);
        ActProdutosInseridosCampanha inseridos = Robolectric.buildActivity(ActProdutosInseridosCampanha.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        esperar();
        int antes = ShadowDialog.getShownDialogs().size();
        toqueLongo(inseridos.getListView());
        assertEquals(antes + 1, ShadowDialog.getShownDialogs().size());
    }

    /** A bonus order (sale type 5) tied to sale order 901 opens the link dialog on 901, with its value. */
    @Test
    public void bonificacaoAbreNoPedidoDeVendaVinculado() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        for (int numero : new int[] {900, 901})
            BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, CODCLI, CONDVENDA, POSICAO, DATA, VLTOTAL) VALUES (?, ?, 1, 'L', date('now'), ?)", numero, CLIENTE, numero / 10.0);
        ActPedido tela = pedidoComItem(30.0);
        App.getPedido().getTipoVenda().setCodigo(5);
        App.getPedido().getFilial().setObrigatorioVincularTv5ComTv1(true);
        App.getPedido().setNumPedidoTV1(901L);
        shadowOf(tela).clickMenuItem(R.id.action_salvar_pedido);
        esperar();
        Dialog vinculo = ShadowDialog.getLatestDialog();
        assertEquals("901", ((android.widget.Spinner) vinculo.findViewById(R.id.spinnerNumPed)).getSelectedItem());
        assertEquals(App.currencyFormat.format(90.1), ((TextView) vinculo.findViewById(R.id.monTituloValor)).getText().toString());
    }

    /** The Totais tab's supplier filter sums this order's item only, not the item of another order still in the item table. */
    @Test
    public void totalDoFornecedorSoDoPedido() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('HABILITAR_FILTRO_FORNEC_TOTAIS', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSFORNEC (CODFORNEC, FORNECEDOR) VALUES (1, 'FORNECEDOR A')");
        ActPedido tela = pedidoComItem(30.0);
        BaseDeTeste.executar("INSERT INTO MXSITEMPEDIDO (NUMPED, CODIGO, QUANTIDADE, PRECOTABELA, PRECOVENDA, SUFRAMA, PIS, COFINS) VALUES (999, ?, 5, 10, 10, 0, 0, 0)", PRODUTO);
        int totais = tela.listaDeAbas.size() - 1;
        FragPedidoTotal aba = (FragPedidoTotal) tela.listaDeAbas.get(totais);
        tela.tabLayout.getTabAt(totais).select();
        esperar();
        aba.spinnerFiltroFornec.setSelection(1);
        esperar();
        assertEquals("1", aba.txtQtdeFornec.getText().toString());
        assertEquals(App.currencyFormat.format(30.0), aba.txtVlTotalFornec.getText().toString());
    }

    /** A product in a brindeex gift policy opens with one notice, whose Sim shows the policy's progress. */
    @Test
    public void produtoEmBrindeexMostraOProgresso() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('NOTIFICACAO_BRINDE', 'S')");
        ActPedido tela = pedidoComItem(30.0);
        copiaDoProduto();
        BaseDeTeste.executar("INSERT INTO MXSBRINDEEX (CODBREX, DESCRICAO, DTINICIO, DTFIM, VENDAFV, QTMAXBRINDES) VALUES (20, 'BRINDE TESTE', date('now', '-1 day'), date('now', '+1 day'), 'S', 10)");
        BaseDeTeste.executar("INSERT INTO MXSBRINDEEXVALIDACOES (CODBREX, TIPO, CODIGO, TIPOVALOR, VLMIN, VLMAX, CODAUXILIAR, GRUPOREGRA) VALUES (20, 'P', ?, 'QT', 5, 0, 0, 1)", PRODUTO + 1);
        BaseDeTeste.executar("INSERT INTO MXSBRINDEEXPREMIO (CODBREX, CODPROD, QT, CODAUXILIAR, GRUPOREGRA) VALUES (20, ?, 1, 0, 1)", PRODUTO + 1);
        abrirPelaPesquisa(tela, PRODUTO + 1);
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alerta_produto_em_campanha_de_brinde), ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        App.naoRecarregarDadosAoVoltar = false;
        Intent progresso = shadowOf(tela).getNextStartedActivity();
        assertEquals(CampanhaDeBrindeProgressoActivity.class.getName(), progresso.getComponent().getClassName());
        CampanhaDeBrindeProgressoActivity campanhas = Robolectric.buildActivity(CampanhaDeBrindeProgressoActivity.class, progresso).setup().get();
        esperar();
        androidx.recyclerview.widget.RecyclerView linhas = campanhas.findViewById(R.id.activity_campanha_de_brinde_progresso_rcy);
        linhas.measure(0, 0);
        linhas.layout(0, 0, 1000, 2000);
        assertTrue(selratia.android.Start.visibleTexts(linhas).contains("20 - BRINDE TESTE"));
    }

    /** A progressive campaign's families, opened as the campaign screen opens them; with none, the screen says so. */
    @Test
    public void familiasDaCampanhaProgressivaVazias() throws Exception {
        BaseDeTeste.instalar();
        Intent familias = new Intent(RuntimeEnvironment.getApplication(), ActDescontoProgressivoFamilias.class).putExtra("CODIGO_CAMPANHA", 5)
                .putExtra("CODIGO_CLIENTE", CLIENTE).putExtra("TIPO_CAMPANHA", selratia.android.Entity.TipoCampanha.PEDIDO);
        ActDescontoProgressivoFamilias tela = Robolectric.buildActivity(ActDescontoProgressivoFamilias.class, familias).setup().get();
        esperar();
        assertEquals(View.GONE, tela.findViewById(R.id.cardViewFamilias).getVisibility());
        assertTrue(tela.findViewById(R.id.textViewOnEmptyList).isShown());
        assertFalse(((TextView) tela.findViewById(R.id.textViewOnEmptyList)).getText().toString().isEmpty());
    }

    /** The product's value-range discount, opened from its tab on the policies screen, shows that discount's details. */
    @Test
    public void politicaPorValorMostraSeusDetalhes() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSDESCONTO (CODDESCONTO, PERCDESC, VLRMINIMO, VLRMAXIMO) VALUES (3, -5, 100, 500)");
        BaseDeTeste.executar("INSERT INTO MXSCONFIGFORM (FORMNAME, DESCRIPTION, FIELDNAME, REFNAME) VALUES ('PLDESCONTO', 'CODIGO', 'CODDESCONTO', '1;S;N')");
        selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial politica = new selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial();
        politica.setCodigoPolitica(3);
        politica.setVlrminimo(100.0);
        politica.setVlrmaximo(500.0);
        Produto produto = new Produto();
        produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(new java.util.ArrayList<>(Arrays.asList(politica)));
        App.setProduto(produto);
        ActPedidoTabelaPoliticasComerciaisVigentes tela = Robolectric.buildActivity(ActPedidoTabelaPoliticasComerciaisVigentes.class).setup().get();
        esperar();
        ListView lista = ((androidx.fragment.app.ListFragment) tela.listaDeAbas.get(0)).getListView();
        lista.getAdapter().getView(0, null, lista).performClick();
        Intent detalhes = shadowOf(tela).getNextStartedActivity();
        assertNotNull(mensagem(), detalhes);
        assertEquals(Arrays.asList("CODIGO;3"), detalhes.getStringArrayListExtra("DETALHES"));
    }

    /** The broker tab's price tables reloaded while its spinner shows them: the shown list changes only when the new one reaches the screen's thread. */
    @Test
    public void tabelasBrokerRecarregadasSoMudamNaTela() throws Exception {
        BaseDeTeste.instalar();
        String regiao = "INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO, CODFILIAL, CODESTABELECIMENTO, NUMTABELA, CODREPRESENTANTE) VALUES (?, 'TABELA BROKER', ?, 1, 3, 1)";
        BaseDeTeste.executar(regiao, 7, BaseDeTeste.FILIAL);
        selratia.android.Entity.Pedido pedido = new selratia.android.Entity.Pedido();
        pedido.setFilial(new selratia.android.Entity.Filial());
        pedido.getFilial().setCodigo(BaseDeTeste.FILIAL);
        App.setPedido(pedido);
        FragmentActivity tela = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        selratia.android.fragments.FragPedidoBrokerMabel aba = new selratia.android.fragments.FragPedidoBrokerMabel();
        tela.getSupportFragmentManager().beginTransaction().add(android.R.id.content, aba).commitNow();
        esperar();
        assertEquals(2, aba.spinnerTabelaPreco.getAdapter().getCount());
        BaseDeTeste.executar(regiao, 8, BaseDeTeste.FILIAL);
        // The reload's background step alone leaves the spinner's list as it was.
        aba.new ProcessoAtualizacaoTabelaPrecoSpinner().doInBackground();
        assertEquals(2, aba.spinnerTabelaPreco.getAdapter().getCount());
        aba.atualizarListaTabelas();
        esperar();
        assertEquals(3, aba.spinnerTabelaPreco.getAdapter().getCount());
    }

    /** The broker tab of an order with a product, on a branch with price tables 7 and 8. */
    static selratia.android.fragments.FragPedidoBrokerMabel abaBrokerComProduto(Integer tabela) throws Exception {
        BaseDeTeste.instalar();
        String regiao = "INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO, CODFILIAL, CODESTABELECIMENTO, NUMTABELA, CODREPRESENTANTE) VALUES (?, 'TABELA BROKER', ?, 1, 3, 1)";
        BaseDeTeste.executar(regiao, 7, BaseDeTeste.FILIAL);
        BaseDeTeste.executar(regiao, 8, BaseDeTeste.FILIAL);
        selratia.android.Entity.Pedido pedido = new selratia.android.Entity.Pedido();
        pedido.setFilial(new selratia.android.Entity.Filial());
        pedido.getFilial().setCodigo(BaseDeTeste.FILIAL);
        if (tabela != null) {
            selratia.android.Entity.Regiao regiaoDoPedido = new selratia.android.Entity.Regiao();
            regiaoDoPedido.setCodigo(tabela);
            pedido.definirRegiaoTabelaPrecoBroker(regiaoDoPedido);
        }
        pedido.getListProdutoBase().add(new selratia.android.Entity.produto.ProdutoBase());
        App.setPedido(pedido);
        FragmentActivity tela = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        selratia.android.fragments.FragPedidoBrokerMabel aba = new selratia.android.fragments.FragPedidoBrokerMabel();
        tela.getSupportFragmentManager().beginTransaction().add(android.R.id.content, aba).commitNow();
        esperar();
        return aba;
    }

    /** With a product in the order, a second try at another broker table is refused as the first: the spinner stays on the order's table. */
    @Test
    public void tabelaBrokerRecusadaDuasVezes() throws Exception {
        selratia.android.fragments.FragPedidoBrokerMabel aba = abaBrokerComProduto(7);
        assertEquals(7, ((selratia.android.Entity.Regiao) aba.spinnerTabelaPreco.getSelectedItem()).getCodigo());
        int antes = ShadowDialog.getShownDialogs().size();
        for (int tentativa = 1; tentativa <= 2; tentativa++) {
            // Table 8 picked: the spinner moves and tells its listener, as a tap on the list does.
            aba.spinnerTabelaPreco.setSelection(2, false);
            esperar();
            assertEquals(antes + tentativa, ShadowDialog.getShownDialogs().size());
            assertEquals(7, ((selratia.android.Entity.Regiao) aba.spinnerTabelaPreco.getSelectedItem()).getCodigo());
        }
        assertEquals(7, App.getPedido().getRegiaoTabelaPrecoBroker().getCodigo());
    }

    /** With a product in the order and no broker table (as a branch change leaves it), a table picked is refused: the spinner goes back to its first row. */
    @Test
    public void tabelaBrokerRecusadaSemTabelaNoPedido() throws Exception {
        selratia.android.fragments.FragPedidoBrokerMabel aba = abaBrokerComProduto(null);
        int antes = ShadowDialog.getShownDialogs().size();
        aba.spinnerTabelaPreco.setSelection(1, false);
        esperar();
        assertEquals(antes + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, aba.spinnerTabelaPreco.getSelectedItemPosition());
        assertNull(App.getPedido().getRegiaoTabelaPrecoBroker());
    }

    /** The order screen brought back while the skip-reload flag is down (as IntegracaoScd leaves it to show a product): the Mix and table tabs still hear the order's items once. */
    @Test
    public void mixDoClienteOuveOPedidoUmaVezAoVoltar() throws Exception {
        ActPedido tela = pedidoComItem();
        tela.tabLayout.getTabAt(3).select();
        esperar();
        controle.pause().stop();
        App.naoRecarregarDadosAoVoltar = false;
        controle.start().resume();
        esperar();
        assertEquals(1, ouvintesDe(selratia.android.fragments.FragPedidoMixCliente.class));
        assertEquals(1, ouvintesDe(selratia.android.fragments.FragPedidoTabela.class));
    }

    /** A grade product of 3 units split between its two children as 1,5 and 1,5 (decimal comma) goes into the order. */
    @Test
    public void filhosComVirgulaDecimalEntramNoPedido() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSPARAMFILIAL (CODFILIAL, NOME, VALOR) VALUES (?, 'VENDAPORGRADE', 'S')", BaseDeTeste.FILIAL);
        ActPedido tela = pedidoComItem(30.0);
        copiaDoProduto();
        copiaDoProduto(PRODUTO + 2);
        copiaDoProduto(PRODUTO + 3);
        BaseDeTeste.executar("UPDATE MXSPRODUT SET CODPRODPRINC = ? WHERE CODPROD > ?", PRODUTO + 1, PRODUTO);
        incluirPelaPesquisa(tela, PRODUTO + 1, "3");
        esperar();
        Dialog filhos = ShadowDialog.getLatestDialog();
        ListView lista = filhos.findViewById(R.id.listViewProdutosFilhos);
        assertEquals(mensagem(), 2, lista.getAdapter().getCount());
        for (int i = 0; i < 2; i++)
            ((EditText) lista.getAdapter().getView(i, null, lista).findViewById(R.id.editTextadaptprodqtRowID)).setText("1,5");
        filhos.findViewById(R.id.buttonOK).performClick();
        esperar();
        assertEquals(mensagem(), 2, App.getPedido().getListProdutoBase().size());
    }

    /** The pick-up branch screen made again after Android killed the app: it shows the product that the saved session brings back. */
    @Test
    public void filialRetiraRecriadaMostraOProdutoSalvo() throws Exception {
        BaseDeTeste.instalar();
        Produto produto = new Produto();
        produto.setCodigo(PRODUTO);
        produto.setDescricao("PRODUTO TESTE");
        produto.setFiliaisRetira(new java.util.ArrayList<>());
        App.setProduto(produto);
        org.robolectric.android.controller.ServiceController<selratia.android.Services.SaveInstanceStateService> sessao =
                Robolectric.buildService(selratia.android.Services.SaveInstanceStateService.class).create();
        sessao.get().SaveSessionData();
        sessao.destroy();
        // A new process: no product yet, and the session not restored.
        App.setProduto(null);
        selratia.android.Services.SaveInstanceStateService.sessionRestored = false;
        ActPedidoFilialRetira tela = Robolectric.buildActivity(ActPedidoFilialRetira.class).setup(new Bundle()).get();
        assertEquals(PRODUTO + " - PRODUTO TESTE", tela.txtProduto.getText().toString());
    }

    /** A 5% discount campaign on a copy of the product (QTD, 2 to 10 units), shown on the Campanhas tab: its list, laid out. */
    static androidx.recyclerview.widget.RecyclerView campanhasDeDesconto(ActPedido tela) throws Exception {
        copiaDoProduto();
        BaseDeTeste.executar("UPDATE MXSPRODUT SET CODAUXILIAR = 7891 WHERE CODPROD = ?", PRODUTO + 1);
        BaseDeTeste.executar("INSERT INTO MXSDESCONTOC (CODIGO, DESCRICAO, DTINICIO, DTFIM, TIPOCAMPANHA, TIPOPATROCINIO, UTILIZACODPRODPRINC, UTILIZACODCLIPRINC, TIPODESCONTO)"
                + " VALUES (10, 'CAMPANHA TESTE', date('now', '-1 day'), date('now', '+1 day'), 'QTD', 'N', 'N', 'N', 'A')");
        BaseDeTeste.executar("INSERT INTO MXSDESCONTOI (CODIGO, CODPROD, CODAUXILIAR, PERDESC, PERDESCMAX, QTMINIMA, QTMAXIMA, SEQUENCIA, TIPODESCONTO)"
                + " VALUES (10, ?, 7891, 5, 5, 2, 10, 1, 'A')", PRODUTO + 1);
        tela.tabLayout.getTabAt(tela.listaDeAbas.indexOf(tela.fragPedidoCampanhas)).select();
        esperar();
        androidx.recyclerview.widget.RecyclerView campanhas = tela.fragPedidoCampanhas.recyclerViewCampanhas;
        campanhas.measure(0, 0);
        campanhas.layout(0, 0, 1000, 2000);
        return campanhas;
    }

    /** A long press on the first row of a list, laid out, released after a second. */
    static void toqueLongo(ListView lista) throws InterruptedException {
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 2000);
        long t = android.os.SystemClock.uptimeMillis();
        lista.getChildAt(0).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lista.getChildAt(0).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        esperar();
    }

    /** Types into a field and leaves it for the next view, as a rep does, so its focus-loss handling runs. */
    static void digitar(EditText campo, String texto, View proximo) {
        campo.requestFocus();
        campo.setText(texto);
        proximo.requestFocus();
    }

    static void esperar() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The newer campaign dialog (NOVA_3306), open while the screen is recreated (a change of theme or font): it still lists the campaign's range with its product. */
    @Test
    public void campanhaDeDescontoSegueAposRecriarATela() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        DadosClientes.configurar("NOVA_3306", "S");
        ActPedido tela = pedidoComItem(30.0);
        campanhasDeDesconto(tela).getChildAt(0).performClick();
        esperar();
        assertNotNull(mensagem(), controle.get().getSupportFragmentManager().findFragmentByTag("DialogItensCampanha"));
        // Behind the dialog, the screen is back on its first tab.
        tela.viewPager.setCurrentItem(0);
        servicoDeSessao();
        controle.recreate();
        esperar();
        androidx.fragment.app.DialogFragment dialogo = (androidx.fragment.app.DialogFragment) controle.get().getSupportFragmentManager().findFragmentByTag("DialogItensCampanha");
        android.widget.ExpandableListView faixas = dialogo.getDialog().findViewById(R.id.expandableListView);
        assertEquals(1, faixas.getExpandableListAdapter().getGroupCount());
        assertEquals(1, faixas.getExpandableListAdapter().getChildrenCount(0));
    }

    /** The service that keeps the session through a recreation of the screen, bound as on the device. */
    static void servicoDeSessao() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(RuntimeEnvironment.getApplication(),
                selratia.android.Services.SaveInstanceStateService.class), Robolectric.setupService(selratia.android.Services.SaveInstanceStateService.class).onBind(null));
    }

    /** The Mix Ideal filter, open while the screen is recreated (a change of theme or font): it closes, as its list and listener stay with the tab, and the screen goes on. */
    @Test
    public void filtroDoMixIdealFechaAoRecriarATela() throws Exception {
        ActPedido tela = pedidoComItem();
        BaseDeTeste.executar("INSERT INTO MXSDEPTO (CODEPTO, DESCRICAO) VALUES (1, 'DEPARTAMENTO TESTE')");
        BaseDeTeste.executar("INSERT INTO MXSCATEGORIA (CODCATEGORIA, CODSEC, CATEGORIA) VALUES (1, 1, 'CATEGORIA TESTE')");
        BaseDeTeste.executar("UPDATE MXSPRODUT SET CODCATEGORIA = 1 WHERE CODPROD = ?", PRODUTO);
        BaseDeTeste.executar("INSERT INTO MXSMIXIDEALC (CODMIXIDEAL, CODATIV, NUMREGIAO) VALUES (1, 1, 1)");
        BaseDeTeste.executar("INSERT INTO MXSMIXIDEALI (CODMIXIDEAL, CODPROD) VALUES (1, ?)", PRODUTO);
        androidx.fragment.app.Fragment mix = tela.listaDeAbas.stream().filter(a -> a instanceof selratia.android.fragments.FragPedidoMixIdeal).findFirst().get();
        tela.tabLayout.getTabAt(tela.listaDeAbas.indexOf(mix)).select();
        esperar();
        mix.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_filtrar));
        esperar();
        assertNotNull(mensagem(), tela.getSupportFragmentManager().findFragmentByTag("DialogItensCampanha"));
        // Behind the dialog, the screen is back on its first tab.
        tela.viewPager.setCurrentItem(0);
        servicoDeSessao();
        controle.recreate();
        esperar();
        assertNull(controle.get().getSupportFragmentManager().findFragmentByTag("DialogItensCampanha"));
        assertFalse(controle.get().isFinishing());
    }

    /** The stock collection of a client-mix product, open while the screen is recreated: it closes, as its products stay with the menu that opened it, and the screen goes on. */
    @Test
    public void coletaDeEstoqueFechaAoRecriarATela() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        DadosClientes.configurar("PER_COLETA_EST_CLI", "S");
        ActPedido tela = pedidoComItem(30.0);
        // A long press on the product's row of the client's mix, then "Coletar Estoque" and "Sim".
        tela.oPedidoProdutosUtilities.ObterLongClickListenerProduto(tela, (Produto) tela.fragPedidoTabela.listView.getAdapter().getItem(0), false, new Bundle()).onLongClick(null);
        AlertDialog opcoes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lista = opcoes.getListView();
        int posicao = 0;
        while (!"Coletar Estoque".equals(lista.getAdapter().getItem(posicao)))
            posicao++;
        lista.performItemClick(null, posicao, posicao);
        esperar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        assertNotNull(mensagem(), tela.getSupportFragmentManager().findFragmentByTag("Dialog_escolha_certa"));
        servicoDeSessao();
        controle.recreate();
        esperar();
        assertNull(controle.get().getSupportFragmentManager().findFragmentByTag("Dialog_escolha_certa"));
        assertFalse(controle.get().isFinishing());
    }

    /** Two value campaigns with a required item: the first's target is above the order's 30.00, the second's below it; saving asks whether to request the gift. */
    @Test
    public void brindeDaCampanhaDeValorSeguinteEPerguntado() throws Exception {
        String pergunta = perguntaAoSalvarComCampanhas("VO", "", "", "PRODOBRIG", "'S'");
        assertTrue(pergunta, pergunta.startsWith("Foi verificado que existe uma possibilidade deste pedido gerar um ou mais brindes"));
    }

    /** Two value campaigns with restrictions: the first has a minimum value alone, the second's item a minimum quantity of 1; saving asks whether to request the gift. */
    @Test
    public void brindeDaCampanhaComRestricaoSeguinteEPerguntado() throws Exception {
        String pergunta = perguntaAoSalvarComCampanhas("VR", ", RESTRICAOVALORMIN", ", 10", "RESTRICAOQTMIN", "1");
        assertTrue(pergunta, pergunta.startsWith("Foi verificado que existe uma possibilidade deste pedido gerar um ou mais brindes"));
    }

    /**
     * The order of pedidoComItem saved with the gift checks on and two campaigns of the type, with targets of 100 and 20:
     * the first with the extra column's value, each with product 1001 and the item column's value. Gives the first question.
     */
    static String perguntaAoSalvarComCampanhas(String tipo, String coluna, String valor, String colunaItem, String valorItem) throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('VALIDAR_BRINDES_349', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSROTINASI (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO) VALUES ('R', 1, 200, 35)");
        BaseDeTeste.executar("INSERT INTO MXSACESSOROTINAS (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO, CODUSUARIO) VALUES ('R', 1, 200, 35, ?)", BaseDeTeste.USUARIO);
        String campanha = "INSERT INTO MXSPROMC (CODIGO, TIPOCAMPANHA, DTINICIO, DTFIM, VLTOTVENDA, QTBRINDE, MULTIPLO%s) VALUES (?, ?, date('now', '-1 day'), date('now', '+1 day'), ?, 1, 'N'%s)";
        BaseDeTeste.executar(String.format(campanha, coluna, valor), 1, tipo, 100);
        BaseDeTeste.executar(String.format(campanha, "", ""), 2, tipo, 20);
        BaseDeTeste.executar("INSERT INTO MXSPROMI (CODIGO, CODPROD, QT, " + colunaItem + ") VALUES (1, ?, 1, " + valorItem + "), (2, ?, 1, " + valorItem + ")", PRODUTO, PRODUTO);
        ActPedido tela = pedidoComItem(30.0);
        shadowOf(tela).clickMenuItem(R.id.action_salvar_pedido);
        esperar();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The open kit of the table's product, open while the screen is recreated: it closes, as its kit stays with the row that opened it, and the screen goes on. */
    @Test
    public void kitAbertoFechaAoRecriarATela() throws Exception {
        ActPedido tela = pedidoComItem();
        tela.fragPedidoTabela.adapterProduto.abrirKitAberto((Produto) tela.fragPedidoTabela.listView.getAdapter().getItem(0));
        esperar();
        assertNotNull(mensagem(), tela.fragPedidoTabela.getChildFragmentManager().findFragmentByTag("KITOPEN"));
        tela.viewPager.setCurrentItem(0);
        servicoDeSessao();
        controle.recreate();
        esperar();
        for (androidx.fragment.app.Fragment aba : controle.get().getSupportFragmentManager().getFragments())
            assertNull(aba.getChildFragmentManager().findFragmentByTag("KITOPEN"));
        assertFalse(controle.get().isFinishing());
    }

    /** The broker tab leaves its screen while its price tables still load: the load ends without a crash and leaves the old spinner as it was. */
    @Test
    public void abaBrokerSaiDaTelaDuranteACarga() throws Exception {
        BaseDeTeste.instalar();
        selratia.android.Entity.Pedido pedido = new selratia.android.Entity.Pedido();
        pedido.setFilial(new selratia.android.Entity.Filial());
        pedido.getFilial().setCodigo(BaseDeTeste.FILIAL);
        App.setPedido(pedido);
        FragmentActivity tela = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        selratia.android.fragments.FragPedidoBrokerMabel aba = new selratia.android.fragments.FragPedidoBrokerMabel();
        tela.getSupportFragmentManager().beginTransaction().add(android.R.id.content, aba).commitNow();
        // The tab is removed before the loaded tables reach the screen's thread.
        tela.getSupportFragmentManager().beginTransaction().remove(aba).commitNow();
        esperar();
        assertNull(aba.spinnerTabelaPreco.getAdapter());
    }

    /** A code longer than any product's, searched on the Tabela tab: nothing is found, the list is empty and the search ends. */
    @Test
    public void codigoGrandeDemaisNaoEncontraProduto() throws Exception {
        ActPedido tela = pedidoComItem();
        ((EditText) tela.fragPedidoTabela.getView().findViewById(R.id.txt_prod_codigo)).setText("12345678901234567890");
        tela.fragPedidoTabela.getView().findViewById(R.id.button_pesquisar_prod).performClick();
        esperar();
        assertEquals(mensagem(), 0, tela.fragPedidoTabela.listView.getAdapter().getCount());
        assertFalse(tela.fragPedidoTabela.mSwipeRefreshLayoutListView.isRefreshing());
    }

    /** A 3% discount typed on the row of a flexible campaign (4 units, one range from 2 units at 5%), the row then drawn again: the 3% stays. */
    @Test
    public void descontoDigitadoNaCampanhaFicaAoRedesenhar() throws Exception {
        ActPedido tela = pedidoComItem();
        androidx.recyclerview.widget.RecyclerView campanhas = campanhasDeDesconto(tela);
        // A flexible discount with no maximum quantity: the row gets one range, from 2 units at 5%.
        BaseDeTeste.executar("UPDATE MXSDESCONTOC SET TIPODESCONTO = 'F'");
        BaseDeTeste.executar("UPDATE MXSDESCONTOI SET TIPODESCONTO = 'F', QTMAXIMA = 0");
        campanhas.getChildAt(0).performClick();
        esperar();
        View itens = ((androidx.fragment.app.DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("DialogItensCampanha")).getDialog().getWindow().getDecorView();
        digitar(itens.findViewById(R.id.txtQuantidadeCampanha), "4", itens.findViewById(R.id.eTxtDesc));
        digitar(itens.findViewById(R.id.eTxtDesc), "3", itens.findViewById(R.id.buttonAdicionar));
        android.widget.ExpandableListView lista = itens.findViewById(R.id.expandableListViewItens);
        View linha = lista.getExpandableListAdapter().getGroupView(0, false, lista.getChildAt(0), lista);
        assertEquals("3.0", ((TextView) linha.findViewById(R.id.eTxtDesc)).getText().toString());
    }

    /** A Mix row of a sale whose payment plan is not on the device, reused for a sale with plan 1: the plan's label and value show again. */
    @Test
    public void planoDoMixVoltaAoReusarALinha() throws Exception {
        ActPedido tela = pedidoComItem();
        copiaDoProduto();
        BaseDeTeste.executar("INSERT INTO MXSMIXCLIENTES (CODCLI, CODPROD, CODFILIAL, CODPLPAG, CODCOB, DTSAIDA, QT, PUNIT)"
                + " VALUES (?, ?, ?, 99, 'D', date('now'), 2, 10), (?, ?, ?, 1, 'D', date('now', '-1 day'), 2, 10)", CLIENTE, PRODUTO + 1, BaseDeTeste.FILIAL, CLIENTE, PRODUTO, BaseDeTeste.FILIAL);
        tela.tabLayout.getTabAt(3).select();
        esperar();
        selratia.android.fragments.FragPedidoMixCliente mix = (selratia.android.fragments.FragPedidoMixCliente) tela.listaDeAbas.get(3);
        mix.pesquisar();
        esperar();
        assertEquals(mensagem(), 2, mix.oMixClienteAdapter.getCount());
        // The list's first row, laid out (the sale with no plan, its plan hidden when first drawn), drawn for the second sale.
        mix.listView.measure(0, 0);
        mix.listView.layout(0, 0, 1000, 2000);
        View linha = mix.oMixClienteAdapter.getView(1, mix.listView.getChildAt(0), mix.listView);
        assertEquals(View.VISIBLE, linha.findViewById(R.id.txtPlanoPagamento).getVisibility());
        assertEquals(View.VISIBLE, linha.findViewById(R.id.txtProdutoPlanoPagamento).getVisibility());
    }

    /** A code longer than any product's, searched on the Mix tab: nothing is found, the list is empty and the search ends. */
    @Test
    public void codigoGrandeDemaisNaoEncontraNoMix() throws Exception {
        ActPedido tela = pedidoComItem();
        tela.tabLayout.getTabAt(3).select();
        esperar();
        selratia.android.fragments.FragPedidoMixCliente mix = (selratia.android.fragments.FragPedidoMixCliente) tela.listaDeAbas.get(3);
        mix.txtProdutoCodigo.setText("12345678901234567890");
        mix.btnPesquisar.performClick();
        esperar();
        assertEquals(mensagem(), 0, mix.listView.getAdapter().getCount());
        assertEquals(View.GONE, mix.progressBar.getVisibility());
    }
}
