package selratia.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import java.io.PipedInputStream;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.Services.DocumentPrintService;
import selratia.android.Entity.*;
import selratia.android.Entity.pedido.*;
import selratia.android.enums.TipoPesquisaPedidoEnum;

/**
 * The order look-up lists the rep's orders and quotes; a tap opens one in its tabs, a long press acts on
 * it. Printing it with no printer chosen offers to try again, which prints on the printer then chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActConsultaPedidoListagemTest {

    /** An order of client 10 as order entry saves it, with the client as loaded for an order. */
    static Pedido pedido(long numero) throws Exception {
        Pedido pedido = new Pedido();
        pedido.setNumPedido(numero);
        pedido.setData(new Date());
        pedido.setCliente(new selratia.android.BLL.Clientes().CarregarCliente(10, false));
        Representante rca = new Representante(); rca.setCodigo(BaseDeTeste.RCA); pedido.setRepresentante(rca);
        PlanoPagamento plano = new PlanoPagamento(); plano.setCodigo(1); pedido.setPlanoPagamento(plano);
        Cobranca cobranca = new Cobranca(); cobranca.setCodigo("D"); pedido.setCobranca(cobranca);
        TipoVenda tipoVenda = new TipoVenda(); tipoVenda.setCodigo(1); pedido.setTipoVenda(tipoVenda);
        Filial filial = new Filial(); filial.setCodigo(BaseDeTeste.FILIAL); pedido.setFilial(filial);
        StatusEnvio status = new StatusEnvio(); status.setValor(StatusEnvioEnum.Pendente); pedido.setStatus(status);
        PosicaoPedido posicao = new PosicaoPedido(); posicao.setValor(PosicaoPedidoEnum.Desconhecido); pedido.setPosicao(posicao);
        pedido.setConfiguracoes(new ConfiguracoesPedido());
        pedido.setValorTotal(123.45);
        return pedido;
    }

    /** The installed state with client 10, its plan and billing, and the order screens' permissions. */
    static void instalar() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE, CODCOB, CODPLPAG, CODPRACA, CODATV1, TIPOFJ, BLOQUEIODEFINITIVO, COZINHAINDUSTRIAL, UTILIZACALCULOSTMT, VALIDARMULTIPLOVENDA)"
                + " VALUES (10, 'CLIENTE DEZ', 'D', 1, 1, 1, 'J', 'N', 'N', 'N', 'N')");
        BaseDeTeste.executar("INSERT INTO MXSCONFIGERP DEFAULT VALUES");
        BaseDeTeste.executar("INSERT INTO MXSPRACA (CODPRACA, PRACA, NUMREGIAO) VALUES (1, 'PRACA', 1)");
        BaseDeTeste.executar("INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO) VALUES (1, 'REGIAO')");
        BaseDeTeste.executar("INSERT INTO MXSATIVI (CODATIV, RAMO) VALUES (1, 'RAMO')");
        BaseDeTeste.executar("INSERT INTO MXSPLPAG (CODPLPAG, DESCRICAO, VENDABK, NUMDIAS, TIPOPRAZO) VALUES (1, 'A VISTA', 'N', 0, 'P')");
        BaseDeTeste.executar("INSERT INTO MXSCOB (CODCOB, COBRANCA, NIVELVENDA) VALUES ('D', 'DINHEIRO', 1)");
        for (String[] acesso : new String[][]{{"1", "1"}, {"2", "D"}, {"3", "1"}})
            BaseDeTeste.executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, ?, ?)", BaseDeTeste.USUARIO, acesso[0], acesso[1]);
        rotinas();
    }

    /** The order screens' permissions. */
    static void rotinas() {
        for (int[] rotina : new int[][]{{400, 1}, {300, 1}, {400, 6}, {400, 3}, {490, 1}, {390, 1}, {200, 39}}) {
            BaseDeTeste.executar("INSERT INTO MXSROTINASI (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO) VALUES ('R', 1, ?, ?)", rotina[0], rotina[1]);
            BaseDeTeste.executar("INSERT INTO MXSACESSOROTINAS (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO, CODUSUARIO) VALUES ('R', 1, ?, ?, ?)", rotina[0], rotina[1], BaseDeTeste.USUARIO);
        }
    }

    static void esperar(java.util.function.BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list screen as the look-up's search button opens it, once it shows its rows. */
    static ActConsultaPedidoListagem listar(TipoPesquisaPedidoEnum tipo) throws InterruptedException {
        ActConsultaPedido consulta = Robolectric.buildActivity(ActConsultaPedido.class).setup().get();
        consulta.findViewById(R.id.btnConsultar).performClick();
        Intent intent = shadowOf(consulta).getNextStartedActivity();
        intent.putExtra("TIPO_PESQUISA", tipo);
        ActConsultaPedidoListagem lista = Robolectric.buildActivity(ActConsultaPedidoListagem.class, intent).setup().get();
        ListView linhas = lista.findViewById(R.id.lsvHistorico);
        esperar(() -> linhas.getAdapter() != null && linhas.getAdapter().getCount() > 0);
        return lista;
    }

    static View linha(ActConsultaPedidoListagem lista) {
        ListView linhas = lista.findViewById(R.id.lsvHistorico);
        return linhas.getAdapter().getView(0, null, linhas);
    }

    /** Long-presses the first row and picks the action of that label. */
    static void agir(ActConsultaPedidoListagem lista, String acao) {
        linha(lista).performLongClick();
        ListView opcoes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < opcoes.getAdapter().getCount(); i++)
            if (acao.equals(opcoes.getAdapter().getItem(i)))
                opcoes.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaOrcamentos() throws Exception {
        instalar();
        Pedido orcamento = pedido(2001);
        orcamento.setOrcamento(new OrcamentoPedido());
        orcamento.getOrcamento().setValidade(new Date());
        App.setPedido(orcamento);
        new selratia.android.DAL.Pedidos().SalvarOrcamento(orcamento);
        ActConsultaPedidoListagem lista = listar(TipoPesquisaPedidoEnum.Orcamentos);
        assertEquals("10 - CLIENTE DEZ", ((TextView) linha(lista).findViewById(R.id.adapterNomeCliente)).getText().toString());
        // The quote prints as a quote on the orders' printer.
        PipedInputStream impressora = impressora(lista);
        agir(lista, "Imprimir");
        String impresso = impresso(impressora);
        assertTrue(impresso, impresso.contains("ORCAMENTO") && impresso.contains("CLIENTE DEZ"));
    }

    /** A warranty (sale type 150, offered by HABILITA_VENDA_GARANTIA) lists under Garantias and opens with its warranty details. */
    @Test
    public void listaGarantias() throws Exception {
        instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('HABILITA_VENDA_GARANTIA', 'S')");
        Pedido garantia = pedido(3001);
        garantia.getTipoVenda().setCodigo(150);
        new selratia.android.DAL.Pedidos().SalvarPedido(garantia);
        ActConsultaPedidoListagem lista = listar(TipoPesquisaPedidoEnum.Garantias);
        linha(lista).performClick();
        Intent[] aba = new Intent[1];
        esperar(() -> (aba[0] = shadowOf(lista).getNextStartedActivity()) != null);
        ActConsultaPedidoTab tab = Robolectric.buildActivity(ActConsultaPedidoTab.class, aba[0]).setup().get();
        tab.tabLayout.getTabAt(2).select(); // Críticas, E-mail, Detalhes
        shadowOf(Looper.getMainLooper()).idle();
        View detalhes = tab.listaDeAbas.get(2).getView();
        assertEquals("Cód. Garantia:", ((TextView) detalhes.findViewById(R.id.consulta_pedido_detalhe_numero_ped_rotulo)).getText().toString());
        // Not yet sent, it has no ERP number: its own number shows.
        assertEquals("3,001", ((TextView) detalhes.findViewById(R.id.txtNumPedido)).getText().toString());
    }

    @Test
    public void listaAbreEBloqueiaOPedido() throws Exception {
        instalar();
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido(1001));
        ActConsultaPedidoListagem lista = listar(TipoPesquisaPedidoEnum.Pedidos);
        View linha = linha(lista);
        assertEquals("10 - CLIENTE DEZ", ((TextView) linha.findViewById(R.id.adapterNomeCliente)).getText().toString());
        // Without the integrator only the RCA's number row shows; the ERP number row stays hidden.
        ListView linhas = lista.findViewById(R.id.lsvHistorico);
        esperar(() -> linhas.getChildCount() == 1);
        assertTrue(linhas.getChildAt(0).findViewById(R.id.adapterNumPedido).isShown());
        assertFalse(linhas.getChildAt(0).findViewById(R.id.adapterNumPedidoWinthor).isShown());
        linha.performClick();
        Intent[] aba = new Intent[1];
        esperar(() -> (aba[0] = shadowOf(lista).getNextStartedActivity()) != null);
        assertEquals(ActConsultaPedidoTab.class.getName(), aba[0].getComponent().getClassName());
        ActConsultaPedidoTab tab = Robolectric.buildActivity(ActConsultaPedidoTab.class, aba[0]).setup().get();
        assertEquals(1001, App.getPedidoDetalhes().getNumPedido());
        // A pending order, not yet sent, offers no cancellation in the ERP.
        assertEquals(R.id.mniCancelarERP, tab.mniCancelarERP.getItemId());
        assertFalse(tab.mniCancelarERP.isVisible());

        TextView quantidade = lista.findViewById(R.id.txtQuantidadePedidos);
        assertEquals("1", quantidade.getText().toString());
        // The sort dialog, shared with the history screens, shows only this screen's controls.
        lista.dialogOrdenacao();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmar).isShown());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btConfirmar).isShown());
        agir(lista, "Bloquear");
        esperar(() -> "1".equals(BaseDeTeste.consultar("SELECT STATUS FROM MXSPEDIDO WHERE NUMPED = 1001")));
        assertEquals("1", BaseDeTeste.consultar("SELECT STATUS FROM MXSPEDIDO WHERE NUMPED = 1001"));
        // The list of pending orders empties: its totals and the empty-list message follow.
        esperar(() -> linhas.getAdapter().getCount() == 0 && "0".equals(quantidade.getText().toString()));
        assertEquals("0", quantidade.getText().toString());
        assertTrue(lista.findViewById(R.id.txtMsgListaVazia).isShown());
    }

    /** An order saved in order entry opens from the list with its item's quantity in the items tab. */
    @Test
    public void pedidoDaEntradaMostraAQuantidadeDoItem() throws Exception {
        salvarDaEntrada(R.id.action_salvar_pedido);
        ActConsultaPedidoListagem lista = listar(TipoPesquisaPedidoEnum.Pedidos);
        linha(lista).performClick();
        Intent[] aba = new Intent[1];
        esperar(() -> (aba[0] = shadowOf(lista).getNextStartedActivity()) != null);
        ActConsultaPedidoTab tab = Robolectric.buildActivity(ActConsultaPedidoTab.class, aba[0]).setup().get();
        tab.tabLayout.getTabAt(3).select(); // Críticas, E-mail, Detalhes, Itens
        shadowOf(Looper.getMainLooper()).idle();
        TextView quantidade = ((ListFragment) tab.listaDeAbas.get(3)).getListView().getChildAt(0).findViewById(R.id.txtQuantidade);
        assertTrue(quantidade.isShown());
        assertEquals("3.0", quantidade.getText().toString());
    }

    /** A quote saved in order entry is imported from the quotes' list back into order entry, with its item. */
    @Test
    public void orcamentoDaEntradaEhImportado() throws Exception {
        long numero = salvarDaEntrada(R.id.action_salvar_orcamento);
        ActConsultaPedidoListagem lista = listar(TipoPesquisaPedidoEnum.Orcamentos);
        agir(lista, "Importar");
        Intent[] pedido = new Intent[1];
        esperar(() -> (pedido[0] = shadowOf(lista).getNextStartedActivity()) != null);
        assertNotNull(ActPedidoTest.mensagem(), pedido[0]);
        assertEquals(ActPedido.class.getName(), pedido[0].getComponent().getClassName());
        assertEquals(numero, App.getPedido().getNumPedido());
        assertEquals(1, App.getPedido().getListProdutoBase().size());
    }

    /** Order entry's order with one item, saved by that menu item (order or quote); gives its number. */
    static long salvarDaEntrada(int salvar) throws Exception {
        ActPedido tela = ActPedidoTest.pedidoComItem();
        long numero = App.getPedido().getNumPedido();
        shadowOf(tela).clickMenuItem(salvar);
        ActPedidoTest.esperar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActPedidoTest.esperar();
        rotinas();
        App.setUsuario(null);
        App.setPedido(null);
        return numero;
    }

    static String mensagem() {
        TextView texto = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return texto == null ? "" : texto.getText().toString();
    }

    @Test
    public void imprimirSemImpressoraPedeOutraTentativaQueImprimeNaEscolhida() throws Exception {
        instalar();
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido(1001));
        ActConsultaPedidoListagem lista = listar(TipoPesquisaPedidoEnum.Pedidos);
        agir(lista, "Imprimir");
        esperar(() -> mensagem().startsWith("A impressora"));
        assertTrue(mensagem(), mensagem().startsWith("A impressora solicitada não esta devidamente configurada"));

        // A paired Datecs is chosen for orders and the print is tried again: the order reaches its stream.
        PipedInputStream impressora = impressora(lista);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String impresso = impresso(impressora);
        assertTrue(impresso, impresso.contains("CLIENTE DEZ"));
    }

    /** The order printed again while the printer still connects: the screen goes on at once, and the printer gets the order. */
    @Test
    public void imprimirDeNovoDuranteAConexaoNaoPrendeATela() throws Exception {
        instalar();
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido(1001));
        ActConsultaPedidoListagem lista = listar(TipoPesquisaPedidoEnum.Pedidos);
        PipedInputStream impressora = impressora(lista);
        BluetoothSocket conexao = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(conexao).blockConnect();
        agir(lista, "Imprimir");
        esperar(conexao::isConnected);
        // The printer answers three seconds after the print began to connect.
        new Thread(() -> {
            try { Thread.sleep(3000); } catch (InterruptedException e) { }
            shadowOf(conexao).unblockConnect();
        }).start();
        assertTrue(conexao.isConnected());
        long inicio = System.currentTimeMillis();
        agir(lista, "Imprimir");
        long espera = System.currentTimeMillis() - inicio;
        java.io.ByteArrayOutputStream impresso = new java.io.ByteArrayOutputStream();
        esperar(() -> {
            try {
                byte[] bytes = new byte[impressora.available()];
                impresso.write(bytes, 0, impressora.read(bytes));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            return DocumentPrintService.printDocumentsTask == null;
        });
        assertTrue(impresso.toString("UTF-8"), impresso.toString("UTF-8").contains("CLIENTE DEZ"));
        assertTrue("a tela esperou " + espera + " ms", espera < 1500);
    }

    /** A paired Datecs chosen as the orders' printer, with the print service bound: the stream it receives. */
    static PipedInputStream impressora(ActConsultaPedidoListagem lista) throws Exception {
        String endereco = "00:11:22:33:44:55";
        PipedInputStream impressora = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(endereco)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        lista.getSharedPreferences("pesales", 0).edit().putString("PRN_CURRENT_ORDER_PRINTER_NAME", "DPP-250")
                .putString("PRN_CURRENT_ORDER_PRINTER_ADDR", endereco).putString("PRN_DPP-250_DRIVER", "Datecs DPP-250")
                .putString("PRN_DPP-250_DRIVERNAMESPACE", "norvavan.android.Printers.Drivers.DatecsPrinter").commit();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(lista, DocumentPrintService.class), Robolectric.setupService(DocumentPrintService.class).onBind(null));
        DocumentPrintService.mDocumentPrintServiceBound = false; // the service of an earlier test keeps its printers' connections
        return impressora;
    }

    /** What the printer received once the print queue is done. */
    static String impresso(PipedInputStream impressora) throws Exception {
        esperar(() -> DocumentPrintService.printDocumentsTask == null);
        byte[] impresso = new byte[impressora.available()];
        impressora.read(impresso);
        return new String(impresso, "UTF-8");
    }
}
