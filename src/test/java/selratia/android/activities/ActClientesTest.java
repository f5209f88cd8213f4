package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.Start;

/**
 * With a visit's justification and a walk-in visit from the list: the rep's clients,
 * searched, filtered and summed up; a client opened and a new order started from it; check-in,
 * check-out and the client's coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ActClientesTest {

    @Before
    public void instalar() {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        DadosClientes.cliente(11, "PADARIA BETA");
    }

    static ActClientes abrir() throws Exception {
        ActClientes tela = Robolectric.buildActivity(ActClientes.class).setup().get();
        DadosClientes.esperar();
        return tela;
    }

    static String textos(android.app.Activity tela) {
        return Start.visibleTexts(tela.getWindow().getDecorView()).toString();
    }

    @Test
    public void listaBuscaLegendaEResumoDaCarteira() throws Exception {
        DadosClientes.compromisso(1, 10, 0);
        DadosClientes.configurar("OPCOESPESQUISACLIENTE", "123"); // 01111011: no code field
        ActClientes tela = abrir();
        assertEquals(View.GONE, tela.findViewById(R.id.inputLayout_Cliente_Codigo).getVisibility());
        assertTrue(textos(tela), textos(tela).contains("Total de clientes: 1"));
        shadowOf(tela).clickMenuItem(R.id.mi_atualizarCliente);
        DadosClientes.esperar();
        assertTrue(textos(tela), textos(tela).contains("Total de clientes: 2"));
        RecyclerView lista = tela.findViewById(R.id.fast_scroller_recycler);
        assertTrue(lista.getChildCount() == 2 && lista.getChildAt(1).getBottom() <= lista.getHeight());
        assertTrue(lista.getChildAt(0).findViewById(R.id.imageViewLetter).getHeight() > 1); // the client's letter badge shows
        ((TextView) tela.findViewById(R.id.Cliente_EditCliente)).setText("padaria");
        tela.findViewById(R.id.Cliente_Pesquisar).performClick();
        DadosClientes.esperar();
        assertTrue(textos(tela), textos(tela).contains("11 - PADARIA BETA") && textos(tela).contains("Total de clientes: 1"));

        BaseDeTeste.executar("INSERT INTO MXSCLIENTPOS (CODCLI, DTPOSITIVACAO) VALUES (10, datetime('now', 'localtime'))");
        shadowOf(tela).clickMenuItem(R.id.mi_clientesnaopositivados);
        DadosClientes.esperar();
        assertTrue(textos(tela), textos(tela).contains("11 - PADARIA BETA") && textos(tela).contains("Total de clientes: 1"));

        shadowOf(tela).clickMenuItem(R.id.mi_clientes_legenda);
        DadosClientes.esperar();
        DialogFragment legenda = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("Dialog_Legenda");
        assertTrue(Start.visibleTexts(legenda.getDialog().getWindow().getDecorView()).contains("Cliente positivado"));
        // The blocked client's swatch shows, in the grey of a blocked row.
        ImageView bloqueado = ((RecyclerView) legenda.getDialog().findViewById(R.id.recycler_view_legenda)).getChildAt(3).findViewById(R.id.legenda_icone);
        assertTrue(bloqueado.getWidth() > 1 && ((ColorDrawable) bloqueado.getDrawable()).getColor() == tela.getColor(R.color.cinzaClaro));

        shadowOf(tela).clickMenuItem(R.id.mi_clientes_resumo);
        ActClientesResumo resumo = Robolectric.buildActivity(ActClientesResumo.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        DadosClientes.esperar();
        assertEquals("2", ((TextView) resumo.findViewById(R.id.txtNroClientes)).getText().toString());
        assertEquals("1", ((TextView) resumo.findViewById(R.id.txtCliRotAtual)).getText().toString());
        assertEquals("1", ((TextView) resumo.findViewById(R.id.txtCliNjustificados)).getText().toString());
    }

    @Test
    public void abreOClienteEIniciaUmPedido() throws Exception {
        DadosClientes.venda();
        DadosClientes.configurar("HABILITA_ALERTA_CLIENTE_OBS", "S");
        DadosClientes.configurar("HABILITA_ALERTA_CLIENTE_OBS2", "S");
        BaseDeTeste.executar("UPDATE MXSCLIENT SET OBS = 'LIGAR ANTES', OBS2 = 'ENTREGA A TARDE' WHERE CODCLI = 10");
        BaseDeTeste.executar("INSERT INTO MXSTITULOSABERTOS (CODCLI, CODCOB, DTEMISSAO, DTVENC, DUPLIC, PREST, VALOR, VENCIDO, INADIMPLENCIA) VALUES (10, 'D', date('now'), date('now'), 1, '1', 100, 'N', 'N')");
        ActClientes tela = abrir();
        ((RecyclerView) tela.findViewById(R.id.fast_scroller_recycler)).getChildAt(0).performClick();
        DadosClientes.esperar();
        ActClienteDetalhes detalhes = Robolectric.buildActivity(ActClienteDetalhes.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        DadosClientes.esperar();
        assertTrue(textos(detalhes), textos(detalhes).contains("MERCADO ALFA"));
        // Each observation on its own line, in the alert and in the first tab.
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().contains("LIGAR ANTES\r\nENTREGA A TARDE\r\n"));
        assertEquals("LIGAR ANTES\r\nENTREGA A TARDE\r\n", ((TextView) detalhes.findViewById(R.id.txt_observacao)).getText().toString());
        // A tap on a title's row shows its details.
        detalhes.getViewPager().setCurrentItem(detalhes.listaDeAbas.size() - 1);
        DadosClientes.esperar();
        View titulo = ((ListView) detalhes.findViewById(R.id.listView_clientes_detalhes_tit_pendentes)).getChildAt(0);
        assertFalse(titulo.findViewById(R.id.txtViewTaxaJuros).isShown());
        titulo.performClick();
        assertTrue(titulo.findViewById(R.id.txtViewTaxaJuros).isShown());

        DadosClientes.opcao(tela, 11, ActClientes.OpcoesEnum.NOVO_PEDIDO);
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("NOVO_PEDIDO", false));
        detalhes = Robolectric.buildActivity(ActClienteDetalhes.class, intent).setup().get();
        DadosClientes.esperar();
        Intent pedido = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(DadosClientes.dialogo() + " " + ShadowToast.getTextOfLatestToast(), ActPedido.class.getName(), pedido == null ? null : pedido.getComponent().getClassName());
    }

    @Test
    public void linhaDigitavelNaoECopiadaDeOutroTitulo() throws Exception {
        DadosClientes.configurar("EXIBE_LINHA_DIGITAVEL", "S");
        BaseDeTeste.executar("INSERT INTO MXSTITULOSABERTOS (CODCLI, CODCOB, DTEMISSAO, DTVENC, DUPLIC, PREST, VALOR, VENCIDO, INADIMPLENCIA, LINHADIG) VALUES"
                + " (10, 'D', date('now'), date('now'), 1, '1', 100, 'N', 'N', '34191790010104351004791020150008291070026000'),"
                + " (10, 'D', date('now'), date('now', '+1 day'), 2, '1', 50, 'N', 'N', NULL)");
        ActClientes tela = abrir();
        ((RecyclerView) tela.findViewById(R.id.fast_scroller_recycler)).getChildAt(0).performClick();
        DadosClientes.esperar();
        ActClienteDetalhes detalhes = Robolectric.buildActivity(ActClienteDetalhes.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        DadosClientes.esperar();
        detalhes.getViewPager().setCurrentItem(detalhes.listaDeAbas.size() - 1);
        DadosClientes.esperar();
        ListView lista = detalhes.findViewById(R.id.listView_clientes_detalhes_tit_pendentes);
        TextView linhaDigitavel = lista.getChildAt(0).findViewById(R.id.txtViewLinhaDigitavel);
        assertEquals("34191790010104351004791020150008291070026000", linhaDigitavel.getText().toString());

        // Scrolled, the list shows the second title in the first title's row.
        lista.getAdapter().getView(1, lista.getChildAt(0), lista);
        assertEquals("Não informado", linhaDigitavel.getText().toString());
        linhaDigitavel.performClick();
        assertFalse(detalhes.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }

    @Test
    public void pedidoSemCheckinPedeOCheckinAntes() throws Exception {
        DadosClientes.venda();
        DadosClientes.configurar("UTILIZA_CHECKIN_CHECKOUT", "S");
        comGps(-16.68, -49.25);
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.NOVO_PEDIDO);
        ActClienteDetalhes detalhes = Robolectric.buildActivity(ActClienteDetalhes.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        DadosClientes.esperar();
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().toString().contains("Deseja efetuar Checkin agora?"));
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Checkin", BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION WHERE CODCLI = 10"));
        Intent pedido = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(DadosClientes.dialogo().toString(), ActPedido.class.getName(), pedido == null ? null : pedido.getComponent().getClassName());
    }

    @Test
    public void horarioComercialDeUmSoPeriodoIniciaOPedido() throws Exception {
        DadosClientes.venda();
        // Sales only in business hours, one range for the whole day: no morning end nor afternoon start.
        DadosClientes.configurar("BLOQ_VENDA_FORA_HORARIO_COM", "S");
        DadosClientes.configurar("BLOQ_VENDA_FORA_HORARIO_COM_IM", "00:00");
        DadosClientes.configurar("BLOQ_VENDA_FORA_HORARIO_COM_TM", "0");
        DadosClientes.configurar("BLOQ_VENDA_FORA_HORARIO_COM_IT", "0");
        DadosClientes.configurar("BLOQ_VENDA_FORA_HORARIO_COM_TT", "24:00");
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.NOVO_PEDIDO);
        ActClienteDetalhes detalhes = Robolectric.buildActivity(ActClienteDetalhes.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        DadosClientes.esperar();
        Intent pedido = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(DadosClientes.dialogo().toString(), ActPedido.class.getName(), pedido == null ? null : pedido.getComponent().getClassName());
    }

    static void comGps(double latitude, double longitude) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DadosClientes.posicao(latitude, longitude);
    }

    @Test
    public void checkinECheckoutNoCliente() throws Exception {
        DadosClientes.configurar("UTILIZA_CHECKIN_CHECKOUT", "S");
        comGps(-16.68, -49.25);
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.EFETUAR_CHECKIN_CHECKOUT);
        assertEquals("Checkin", BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION WHERE CODCLI = 10"));

        DadosClientes.opcao(tela, 11, ActClientes.OpcoesEnum.EFETUAR_CHECKIN_CHECKOUT);
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().contains("Realizar checkout no cliente anterior antes de fazer novo checkin."));

        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.EFETUAR_CHECKIN_CHECKOUT);
        assertEquals("Checkout", BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION WHERE CODCLI = 10 ORDER BY ID DESC"));
    }

    @Test
    public void checkinForaDoRaioDoClienteERecusado() throws Exception {
        DadosClientes.configurar("UTILIZA_CHECKIN_CHECKOUT", "S");
        DadosClientes.configurar("LIMITE_RAIO_CHECK_IN_OUT", "100");
        BaseDeTeste.executar("UPDATE MXSCLIENT SET LATITUDE = '-16.68', LONGITUDE = '-49.25' WHERE CODCLI = 10");
        DadosClientes.permitir(200, 36);
        comGps(-16.69, -49.25);
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.EFETUAR_CHECKIN_CHECKOUT);
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().toString().contains("Não é permitido fazer Checkin/Checkout fora do raio do cliente"));
        assertEquals(null, BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION"));

        // The company's counter-password lets the check-in through.
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        Intent desbloqueio = shadowOf(tela).getNextStartedActivity();
        assertEquals(ActFerramentasDesbloqueioCliente.class.getName(), desbloqueio.getComponent().getClassName());
        assertEquals("1", desbloqueio.getStringExtra("TIPO"));
        shadowOf(tela).receiveResult(desbloqueio, Activity.RESULT_OK, new Intent().putExtra("RECID", 10));
        DadosClientes.esperar();
        assertEquals("Checkin", BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION WHERE CODCLI = 10"));
    }

    /** With the radius on and no position captured yet, the check-in asks for one instead of failing. */
    @Test
    public void checkinSemPosicaoPedeAsCoordenadas() throws Exception {
        DadosClientes.configurar("UTILIZA_CHECKIN_CHECKOUT", "S");
        DadosClientes.configurar("LIMITE_RAIO_CHECK_IN_OUT", "100");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.EFETUAR_CHECKIN_CHECKOUT);
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().toString().contains("Não foi possivel coletar as suas coordenadas atuais"));
        assertEquals(null, BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION"));
    }

    @Test
    public void justificaAVisitaSoComCheckinEGeraUmaVisitaAvulsa() throws Exception {
        DadosClientes.configurar("UTILIZA_CHECKIN_CHECKOUT", "S");
        DadosClientes.permitir(202, 6);
        comGps(-16.68, -49.25);
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.JUSTIFICAR_VISITA);
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().toString().contains("Não foi efetuado checkin para este cliente."));
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.EFETUAR_CHECKIN_CHECKOUT);
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.JUSTIFICAR_VISITA);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        Intent justificativa = shadowOf(tela).getNextStartedActivity();
        assertEquals(ActClientesJustificaNaoCompra.class.getName(), justificativa.getComponent().getClassName());
        assertEquals(10, justificativa.getIntExtra("CODCLI", 0));

        DadosClientes.opcao(tela, 11, ActClientes.OpcoesEnum.GERAR_VISITA_AVULSA);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DadosClientes.dialogo().contains("Visita avulsa gerada com sucesso para este cliente!"));
        assertEquals("1", BaseDeTeste.consultar("SELECT GERADO_AVULSO FROM MXSCOMPROMISSOS WHERE CODCLI = 11 AND date(DTINICIO) = date('now', 'localtime')"));
    }

    /** An edited client sent back to justify its visit has the justification opened for it. */
    @Test
    public void edicaoQueVoltaParaJustificarAbreAJustificativaDoCliente() throws Exception {
        DadosClientes.permitir(201, 3);
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.EDITAR_CLIENTE);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), -10, null);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, shadowOf(tela).getNextStartedActivity().getIntExtra("CODCLI", 0));
    }

    @Test
    public void atualizaAsCoordenadasDoCliente() throws Exception {
        DadosClientes.configurar("GPS_TRACKING_ENABLED", "S");
        DadosClientes.configurar("REGISTRAR_COORD_CLI_SEM_SENHA", "S");
        DadosClientes.permitir(200, 38);
        comGps(-16.68, -49.25);
        ActClientes tela = abrir();
        DadosClientes.opcao(tela, 10, ActClientes.OpcoesEnum.ATUALIZAR_COORDENADAS);
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().contains("Localização registrada com sucesso."));
        assertEquals("-16.68 -49.25", BaseDeTeste.consultar("SELECT LATITUDE || ' ' || LONGITUDE FROM MXSCLIENT WHERE CODCLI = 10"));
    }

    /** The assortment-range filter's dialog, open while the phone turns: it still lists the range, and a tap on it filters the turned screen. */
    @Test
    public void faixaDeSortimentoSegueAposGirarATela() throws Exception {
        DadosClientes.configurar("EXIBIR_FILTRO_FAIXASORT", "S");
        BaseDeTeste.executar("INSERT INTO MXSFAIXASORT (CODFAIXA, COR) VALUES (3, '#FF0000')");
        BaseDeTeste.executar("INSERT INTO MXSFAIXASORTCLI (CODCLI, CODFAIXA) VALUES (10, 3)");
        org.robolectric.android.controller.ActivityController<ActClientes> controle = Robolectric.buildActivity(ActClientes.class).setup();
        DadosClientes.esperar();
        shadowOf(controle.get()).clickMenuItem(R.id.menu_item_sort_faixa);
        DadosClientes.esperar();
        // The service that keeps the session through the turn, bound as on the device.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(RuntimeEnvironment.getApplication(),
                selratia.android.Services.SaveInstanceStateService.class), Robolectric.setupService(selratia.android.Services.SaveInstanceStateService.class).onBind(null));
        controle.recreate();
        DadosClientes.esperar();
        ActClientes tela = controle.get();
        DialogFragment faixas = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("Dialog_Sortimento");
        RecyclerView lista = faixas.getDialog().findViewById(R.id.recyclerViewSortimentos);
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 2000);
        assertTrue(Start.visibleTexts(lista).contains("Faixa de Sortimento 3"));
        lista.getChildAt(0).findViewById(R.id.textViewNomeSortimento).performClick();
        DadosClientes.esperar();
        assertEquals(3, tela.codigoFaixaSort);
    }
}
