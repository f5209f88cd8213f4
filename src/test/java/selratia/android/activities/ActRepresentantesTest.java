package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.ServidorDeTeste;
import selratia.android.fragments.FragRepresentanteObjetivo;
import selratia.android.fragments.FragRepresentanteObjetivoFDS;
import selratia.android.fragments.FragRepresentanteObjetivoRequisicao;
import selratia.android.fragments.FragRepresentanteResumo;
import selratia.android.fragments.FragRepresentanteResumoRequisicao;

/**
 * The rep's summary of the month, net of returns when the setting says so; a supplier's goal
 * opens its monthly report; online, the summary of the chosen period is asked of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActRepresentantesTest {

    @Test
    public void resumoDoMesMostraAVendaLiquidaDasDevolucoes() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('CRITERIOVENDAFDEDUZIRDEV', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('RV_VALOR_DEVOLUCAO', 'N')");
        BaseDeTeste.executar("INSERT INTO MXSRESUMOVENDAS (CODUSUARIO, TIPO, VLVENDATRANSMITIDA, VLVENDAFATURADA, VLDEVOL) VALUES (?, '1', 1500, 1000, 100)", BaseDeTeste.USUARIO);
        BaseDeTeste.executar("INSERT INTO MXSRESUMOVENDAS (CODUSUARIO, TIPO, VLVENDATRANSMITIDA, VLVENDAFATURADA, VLDEVOL, PESOGERAL) VALUES (?, '2', 700, 700, 0, 500)", BaseDeTeste.USUARIO);
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragRepresentanteResumo resumo = (FragRepresentanteResumo) representantes.listaDeAbas.get(0);
        assertEquals(App.currencyFormat.format(1500), ((TextView) resumo.getView().findViewById(R.id.textViewVendaTransmitida)).getText().toString());
        assertEquals(App.currencyFormat.format(900), ((TextView) resumo.getView().findViewById(R.id.textViewVendaLiquida)).getText().toString());
        assertTrue(resumo.getView().findViewById(R.id.textViewVendaLiquida).isShown());
        assertFalse(resumo.getView().findViewById(R.id.textViewDevolucao).isShown());
        // Last month weighed 500: its weight shows, though this month's, of no weight, was hidden.
        resumo.spinnerPeriodo.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resumo.getView().findViewById(R.id.textViewPesoGeral).isShown());
    }

    @Test
    public void mixDaUltimaSemanaContaOsProdutosPositivadosNela() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSPRODUTPOS (CODCLI, CODPROD, DTPOSITIVACAO) VALUES (1, 10, datetime('now', 'localtime', '-2 days'))");
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragRepresentanteResumo resumo = (FragRepresentanteResumo) representantes.listaDeAbas.get(0);
        resumo.spinnerPeriodo.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", resumo.txtmixpos.getText().toString());
    }

    @Test
    public void metaDoFornecedorAbreORelatorioMensal() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('META_FOR', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSFORNEC (CODFORNEC, FORNECEDOR) VALUES (4, 'TORREFACAO SUL')");
        BaseDeTeste.executar("INSERT INTO MXSMETA (CODUSUARIO, TIPO, TIPOMETA, CODIGO, VLVENDAPREV) VALUES (?, 1, 'F', 4, 1000)", BaseDeTeste.USUARIO);
        BaseDeTeste.executar("INSERT INTO MXSVENDA (CODUSUARIO, TIPO, TIPOVENDA, CODIGO, VLVENDA) VALUES (?, 1, 'F', 4, 400)", BaseDeTeste.USUARIO);
        // Three working days, none of them gone yet (counted as one): the month's trend is 400 / 1 * 3.
        for (int i = 0; i < 3; i++)
            BaseDeTeste.executar("INSERT INTO MXSCHARTMETAS (CODUSUARIO, TIPO, DATA, DIAUTIL) VALUES (?, 1, datetime('now', 'start of month', '+1 month', '-1 day'), 'S')", BaseDeTeste.USUARIO);
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        representantes.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        FragRepresentanteObjetivoFDS fornecedores = (FragRepresentanteObjetivoFDS) representantes.listaDeAbas.get(2);
        for (int i = 0; i < 100 && fornecedores.adapterObjVenda == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView lista = fornecedores.getListView();
        lista.performItemClick(null, 0, 0);
        ActRepresentanteRelatorioMensal mensal = Robolectric.buildActivity(ActRepresentanteRelatorioMensal.class,
                shadowOf(representantes).getNextStartedActivity()).setup().get();
        assertEquals("TORREFACAO SUL", ((TextView) mensal.findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_nome)).getText().toString());
        assertEquals(App.numFormat.format(1000), ((TextView) mensal.findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_prev_venda)).getText().toString());
        assertEquals(String.valueOf(1200.0), ((TextView) mensal.findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_tend_venda)).getText().toString());
    }

    @Test
    public void periodoEscolhidoNosFornecedoresVoltaComOsDadosDele() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('META_FOR', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSFORNEC (CODFORNEC, FORNECEDOR) VALUES (4, 'TORREFACAO SUL')");
        BaseDeTeste.executar("INSERT INTO MXSMETA (CODUSUARIO, TIPO, TIPOMETA, CODIGO, VLVENDAPREV) VALUES (?, 1, 'F', 4, 1000), (?, 2, 'F', 4, 500)", BaseDeTeste.USUARIO, BaseDeTeste.USUARIO);
        // The previous month is chosen on the suppliers' tab; the screen is left and opened again.
        for (int vez = 0; vez < 2; vez++) {
            ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
            representantes.viewPager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            FragRepresentanteObjetivoFDS fornecedores = (FragRepresentanteObjetivoFDS) representantes.listaDeAbas.get(2);
            if (vez == 0)
                fornecedores.spinnerPeriodo.setSelection(1);
            ActConsultaPedidoListagemTest.esperar(() -> fornecedores.adapterObjVenda != null && fornecedores.adapterObjVenda.getItem(0).getVlVendaPrev() == 500);
            assertEquals(1, fornecedores.spinnerPeriodo.getSelectedItemPosition());
            assertEquals(500, fornecedores.adapterObjVenda.getItem(0).getVlVendaPrev(), 0.001);
            representantes.finish();
        }
    }

    @Test
    public void mixOnlineAtingeOsProdutosNovos() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("[{\"metaProdutoItens\":10,\"mixMetaItens\":10,\"mixQuantidadeNovosProdutos\":4}]") - 2);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('UTILIZA_RESUMO_METAS_REQUISICAO', 'S'), ('META_GERAL_MIX', 'S')");
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        representantes.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        FragRepresentanteObjetivoRequisicao mix = (FragRepresentanteObjetivoRequisicao) representantes.listaDeAbas.get(2);
        mix.getView().findViewById(R.id.floatingActionButton).performClick();
        ActMensagensTest.responder(DialogInterface.BUTTON_POSITIVE);
        ActConsultaPedidoListagemTest.esperar(() -> "10 produtos".equals(mix.txtObjetivo.getText().toString()));
        // A target of 10 products, 4 of them new: 4 are achieved.
        assertEquals("10 produtos", mix.txtObjetivo.getText().toString());
        assertEquals("4 produtos", mix.txtAtingido.getText().toString());
    }

    @Test
    public void vendaAcumuladaSegueNoDiaSemVenda() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('META_GERAL_VLVENDA', 'S')");
        for (int dia = 0; dia < 2; dia++)
            BaseDeTeste.executar("INSERT INTO MXSCHARTMETAS (CODUSUARIO, TIPO, DATA, DIAUTIL, VENDA) VALUES (?, 1, datetime('now', 'start of month', '+' || ? || ' days'), 'S', 500)", BaseDeTeste.USUARIO, dia);
        // Sold 300 on the first day only: the second day still shows 300 sold so far.
        BaseDeTeste.executar("INSERT INTO MXSCHARTVENDAS (CODUSUARIO, TIPO, DATA, VALOR) VALUES (?, '1', datetime('now', 'start of month'), 300)", BaseDeTeste.USUARIO);
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        representantes.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        FragRepresentanteObjetivo objetivo = (FragRepresentanteObjetivo) representantes.listaDeAbas.get(2);
        ActConsultaPedidoListagemTest.esperar(() -> objetivo.oListaObjetivos.size() >= 2);
        ListView lista = objetivo.getListView();
        TextView acumulado = lista.getAdapter().getView(1, null, lista).findViewById(R.id.txtVendaAcum);
        assertEquals(App.currencyFormat.format(300), acumulado.getText().toString());
    }

    @Test
    public void resumoOnlinePedidoAoServidorPeloFiltro() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("{\"valorVendaTranmitida\":1500,\"quantidadeClientesPositivados\":12}") - 2);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('UTILIZA_RESUMO_METAS_REQUISICAO', 'S'), ('META_GERAL_VLVENDA', 'S')");
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        FragRepresentanteResumoRequisicao resumo = (FragRepresentanteResumoRequisicao) representantes.listaDeAbas.get(0);
        resumo.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        resumo.getView().findViewById(R.id.fab).performClick();
        ActMensagensTest.responder(DialogInterface.BUTTON_POSITIVE);
        TextView clientes = resumo.getView().findViewById(R.id.textCliPos);
        for (int i = 0; i < 100 && !"12".equals(clientes.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("12", clientes.getText().toString());
        assertEquals(App.currencyFormat.format(1500), ((TextView) resumo.getView().findViewById(R.id.text_venda_transmitida)).getText().toString());
        assertTrue(ServidorDeTeste.pedidosSoap.get(0).startsWith("/Reports "));
        // The online sales goal tab (after the evaluation) opens with its list.
        representantes.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Valor de Venda", ((TextView) representantes.listaDeAbas.get(2).getView().findViewById(R.id.txtTitulo)).getText().toString());
    }
}
