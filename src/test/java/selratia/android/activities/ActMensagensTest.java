package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import selratia.android.BaseDeTeste;
import selratia.android.Entity.Mensagem;
import selratia.android.R;
import selratia.android.fragments.FragMensagensInbox;
import selratia.android.fragments.FragMensagensOutbox;

/** The inbox shows the messages the sync delivered; a note written to a sector's people, and an e-mail, go to the outbox. */
@RunWith(RobolectricTestRunner.class)
public class ActMensagensTest {

    static void esperar(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 100 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(pronto.getAsBoolean());
    }

    static void responder(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void instalar() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSMENSAGENS (CODMENSAGEM, DATA, MENSAGEM, STATUS) VALUES (1, '2026-12-01', 'Reuniao na segunda', '0')");
        BaseDeTeste.executar("INSERT INTO MXSMENSAGENS (CODMENSAGEM, DATA, MENSAGEM, STATUS) VALUES (2, '2026-12-02', 'Excluida', '3')");
    }

    @Test
    public void caixaDeEntradaListaAsMensagensQueLidasEExcluidasSaem() throws Exception {
        ActMensagens mensagens = Robolectric.buildActivity(ActMensagens.class).setup().get();
        FragMensagensInbox entrada = (FragMensagensInbox) mensagens.listaDeAbas.get(0);
        esperar(() -> entrada.PRIMEIRO_CARREGAMENTO);
        assertEquals(1, entrada.listViewMsgInbox.getAdapter().getCount());
        assertEquals("Reuniao na segunda", ((Mensagem) entrada.listViewMsgInbox.getAdapter().getItem(0)).getAssunto());
        entrada.adapterMensagem.getView(0, null, entrada.listViewMsgInbox).findViewById(R.id.checkMsg).performClick();
        entrada.onOptionsItemSelected(new RoboMenuItem(R.id.menu_marcar_lida));
        esperar(() -> entrada.adapterMensagem.getItem(0).getStatus().equals("2"));
        entrada.onOptionsItemSelected(new RoboMenuItem(R.id.menu_excluir_msg));
        esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("xclu"));
        assertEquals("2", BaseDeTeste.consultar("SELECT STATUS FROM MXSMENSAGENS WHERE CODMENSAGEM = 1"));
        for (int resultado : new int[]{Activity.RESULT_CANCELED, 1}) {
            entrada.adapterMensagem.getView(0, null, entrada.listViewMsgInbox).findViewById(R.id.txtAssuntoMsg).performClick();
            Intent leitura = shadowOf(mensagens).getNextStartedActivity();
            ActMensagensDetalhes detalhes = Robolectric.buildActivity(ActMensagensDetalhes.class, leitura).setup().get();
            if (resultado == 1) {
                detalhes.btnExcluir.performClick();
                responder(DialogInterface.BUTTON_POSITIVE);
            } else
                detalhes.onBackPressed();
            shadowOf(mensagens).receiveResult(leitura, shadowOf(detalhes).getResultCode(), shadowOf(detalhes).getResultIntent());
            assertEquals(resultado == 1 ? "4" : "2", BaseDeTeste.consultar("SELECT STATUS FROM MXSMENSAGENS WHERE CODMENSAGEM = 1"));
        }
        assertEquals(0, entrada.adapterMensagem.getCount());
    }

    @Test
    public void mensagemLidaEnquantoATelaEraRecriadaFicaLida() throws Exception {
        ActivityController<ActMensagens> tela = Robolectric.buildActivity(ActMensagens.class).setup();
        FragMensagensInbox entrada = (FragMensagensInbox) tela.get().listaDeAbas.get(0);
        esperar(() -> entrada.PRIMEIRO_CARREGAMENTO);
        entrada.adapterMensagem.getView(0, null, entrada.listViewMsgInbox).findViewById(R.id.txtAssuntoMsg).performClick();
        Intent leitura = shadowOf(tela.get()).getNextStartedActivity();
        ActMensagensDetalhes detalhes = Robolectric.buildActivity(ActMensagensDetalhes.class, leitura).setup().get();
        detalhes.onBackPressed();
        // A turn of the device recreates the inbox behind the message: the read comes back before its list is loaded again.
        List<Runnable> cargas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(cargas::add);
        tela.recreate();
        shadowOf(tela.get()).receiveResult(leitura, shadowOf(detalhes).getResultCode(), shadowOf(detalhes).getResultIntent());
        for (int i = 0; i < cargas.size(); i++)
            cargas.get(i).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", BaseDeTeste.consultar("SELECT STATUS FROM MXSMENSAGENS WHERE CODMENSAGEM = 1"));
    }

    @Test
    public void caixaVaziaMostraAMensagemQueChegaDepois() throws Exception {
        BaseDeTeste.executar("DELETE FROM MXSMENSAGENS");
        ActMensagens mensagens = Robolectric.buildActivity(ActMensagens.class).setup().get();
        FragMensagensInbox entrada = (FragMensagensInbox) mensagens.listaDeAbas.get(0);
        esperar(() -> entrada.PRIMEIRO_CARREGAMENTO);
        BaseDeTeste.executar("INSERT INTO MXSMENSAGENS (CODMENSAGEM, DATA, MENSAGEM, STATUS) VALUES (3, '2026-12-03', 'Nova tabela', '0')");
        entrada.onOptionsItemSelected(new RoboMenuItem(R.id.menu_marcar_lida));
        esperar(() -> entrada.adapterMensagem.getCount() == 1);
        assertTrue(entrada.listViewMsgInbox.isShown());
    }

    @Test
    public void recadoAosDestinatariosDoSetorFicaNaSaida() throws Exception {
        DadosClientes.permitir(700, 2);
        BaseDeTeste.executar("UPDATE MXSCONFIGMOBILE SET PROXNUMRECADO = 50");
        BaseDeTeste.executar("INSERT INTO MXSSETOR (CODSETOR, DESCRICAO) VALUES (3, 'COMERCIAL')");
        BaseDeTeste.executar("INSERT INTO MXSEMPR (MATRICULA, NOME, CODSETOR, ENVIAFV) VALUES (31, 'ANA', 3, 'S'), (32, 'BRUNO', 3, 'S')");
        ActMensagens mensagens = Robolectric.buildActivity(ActMensagens.class).setup().get();
        FragMensagensOutbox saida = (FragMensagensOutbox) mensagens.listaDeAbas.get(1);
        saida.onOptionsItemSelected(new RoboMenuItem(R.id.intent_action_new_recado));
        Intent novo = shadowOf(mensagens).getNextStartedActivity();
        ActMensagensNovoRecado recado = Robolectric.buildActivity(ActMensagensNovoRecado.class, novo).setup().get();
        esperar(() -> recado.spinnerSetor.getCount() == 2);
        assertFalse(recado.findViewById(R.id.btnEnviar).isShown());
        recado.spinnerSetor.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        recado.btnDestinatarios.performClick();
        Intent escolha = shadowOf(recado).getNextStartedActivity();
        ActMensagensSelecionarDestinatariosRecado destinatarios = Robolectric.buildActivity(ActMensagensSelecionarDestinatariosRecado.class, escolha).setup().get();
        esperar(() -> destinatarios.vAdapterDest != null);
        destinatarios.txtNome.setText("an");
        destinatarios.BtnPesquisar.performClick();
        esperar(() -> destinatarios.vAdapterDest.getCount() == 1);
        destinatarios.vAdapterDest.getView(0, null, destinatarios.getListView()).performClick();
        destinatarios.btnOK_OnClick(null);
        shadowOf(recado).receiveResult(escolha, Activity.RESULT_OK, null);
        assertEquals("ANA", recado.btnDestinatarios.getText().toString());
        ((EditText) recado.findViewById(R.id.txtAssunto)).setText("Visita");
        ((EditText) recado.findViewById(R.id.txtRecado)).setText("Cliente pediu retorno");
        recado.btnSalvar.performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
        responder(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(recado.isFinishing());
        assertEquals("31", BaseDeTeste.consultar("SELECT DESTINATARIOS FROM MXSRECADOS WHERE NUMRECADO = 50 AND ASSUNTO = 'Visita' AND STATUS = '0'"));
        shadowOf(mensagens).receiveResult(novo, Activity.RESULT_OK, null);
        esperar(() -> saida.adapterRecado.getCount() == 1);
    }

    @Test
    public void emailAoPrimeiroDestinatarioDoSetorFicaNaSaida() throws Exception {
        DadosClientes.permitir(700, 3);
        BaseDeTeste.executar("UPDATE MXSCONFIGMOBILE SET PROXNUMRECADO = 60");
        BaseDeTeste.executar("INSERT INTO MXSSETOR (CODSETOR, DESCRICAO) VALUES (3, 'COMERCIAL')");
        BaseDeTeste.executar("INSERT INTO MXSEMPR (MATRICULA, NOME, CODSETOR, ENVIAFV, EMAIL) VALUES (31, 'ANA', 3, 'S', 'ana@x.com')");
        BaseDeTeste.executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, 7, '31')", BaseDeTeste.USUARIO);
        ActMensagens mensagens = Robolectric.buildActivity(ActMensagens.class).setup().get();
        ((FragMensagensOutbox) mensagens.listaDeAbas.get(1)).onOptionsItemSelected(new RoboMenuItem(R.id.intent_action_new_email));
        ActMensagensNovoEmail email = Robolectric.buildActivity(ActMensagensNovoEmail.class, shadowOf(mensagens).getNextStartedActivity()).setup().get();
        email.btnDestinatarios.performClick();
        Intent escolha = shadowOf(email).getNextStartedActivity();
        ActMensagensSelecionarDestinatarios destinatarios = Robolectric.buildActivity(ActMensagensSelecionarDestinatarios.class, escolha).setup().get();
        esperar(() -> destinatarios.adapter != null);
        destinatarios.adapter.getView(0, null, destinatarios.oGrpListView).performClick();
        destinatarios.btnOK_OnClick(null);
        shadowOf(email).receiveResult(escolha, Activity.RESULT_OK, null);
        email.btnDestinatarios.performClick();
        Robolectric.buildActivity(ActMensagensSelecionarDestinatarios.class, shadowOf(email).getNextStartedActivity()).setup().get().btnOK_OnClick(null);
        email.txtAssunto.setText("Tabela");
        email.txtRecado.setText("Segue a tabela");
        email.findViewById(R.id.btnEnviar).performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("31", BaseDeTeste.consultar("SELECT DESTINATARIOS FROM MXSRECADOS WHERE NUMRECADO = 60 AND ISEMAIL = 'S'"));
    }

    @Test
    public void sugestoesDeVendaNaoSeRepetemAoVoltarParaAAba() {
        DadosClientes.configurar("UTILIZA_SUGESTAO_MAXPROMOTOR", "S");
        BaseDeTeste.executar("INSERT INTO MXSSUGESTAOMAXPROMOTORMSG (CODIGO, TITULO, MENSAGEM, DATASUGESTAO) VALUES (1, 'Sugestão de Venda', 'Produtos sugeridos', '2026-12-01')");
        ActMensagens mensagens = Robolectric.buildActivity(ActMensagens.class).setup().get();
        for (int aba : new int[]{2, 0, 2}) {
            mensagens.getViewPager().setCurrentItem(aba);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ((RecyclerView) mensagens.findViewById(R.id.rycMensagensMaxPromotor)).getAdapter().getItemCount());
    }
}
