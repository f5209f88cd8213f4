package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.ServidorDeTeste;

/**
 * The rep shows the screen's password to the office and types the counter-password it gives
 * (or the server sends it), which lifts the block for the minutes it carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ActFerramentasDesbloqueioTest {

    /** A counter-password as the office gives it: base 36 of 1, today's ddMMyy, its minutes and two digits. */
    static String contrasenha(int minutos) {
        String data = new SimpleDateFormat("ddMMyy").format(new Date());
        return new BigInteger("1" + data + String.format("%04d", minutos) + "12").toString(36).toUpperCase();
    }

    static AlertDialog dialogo() {
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String mensagem(AlertDialog dialogo) {
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void contrasenhaLiberaOsPedidosBloqueadosPorFaltaDeConexao() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('BLK_CONN_INTERVALOCONEXAO', '0100')");
        BaseDeTeste.executar("UPDATE MXSCONFIGMOBILE SET DTULTCONEXAO = '2020-01-02 08:00:00'");
        assertNotNull(Validacoes.ValidarBloqueioInicioPedido(false));

        ActFerramentasDesbloqueio tela = Robolectric.buildActivity(ActFerramentasDesbloqueio.class).setup().get();
        String senha = ((TextView) tela.findViewById(R.id.txtSenhaDesbloqueio)).getText().toString();
        assertEquals(senha, BaseDeTeste.consultar("SELECT SENHA FROM MXSAUTORIZACAOSENHA WHERE TIPOOPERACAO = 1"));
        ((EditText) tela.findViewById(R.id.txtCodDesbloqueio)).setText(contrasenha(30));
        tela.findViewById(R.id.btnConfirmar).performClick();
        AlertDialog confirmacao = dialogo();
        assertEquals("Liberação de uso salva com sucesso!", mensagem(confirmacao));
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tela.isFinishing());
        assertEquals(contrasenha(30), BaseDeTeste.consultar("SELECT CONTRASENHA FROM MXSAUTORIZACAOSENHA WHERE PROCESSADO = 2 AND SENHA = ?", senha));
        assertNull(Validacoes.ValidarBloqueioInicioPedido(false));
    }

    @Test
    public void contrasenhaDeOutroDiaEhRecusada() {
        BaseDeTeste.instalar();
        ActFerramentasDesbloqueio tela = Robolectric.buildActivity(ActFerramentasDesbloqueio.class).setup().get();
        ((EditText) tela.findViewById(R.id.txtCodDesbloqueio)).setText(new BigInteger("1010101003012").toString(36).toUpperCase());
        tela.findViewById(R.id.btnConfirmar).performClick();
        assertEquals("Codigo de desbloqueio inválido. Senha expirada.", mensagem(dialogo()));
        assertEquals(null, BaseDeTeste.consultar("SELECT CONTRASENHA FROM MXSAUTORIZACAOSENHA"));
    }

    @Test
    public void liberacaoEletronicaPedeAoServidorERecebeAContrasenha() throws Exception {
        // The server numbers the request, and gives the counter-password when asked for it.
        BaseDeTeste.instalar(ServidorDeTeste.rest((caminho, corpo) -> caminho.endsWith("/SalveAutorizacaoSenha")
                ? corpo.replace("\"codLiberacao\":0", "\"codLiberacao\":5")
                : corpo.replace("\"senha\":", "\"contrasenha\":\"" + contrasenha(30) + "\",\"senha\":")) - 1);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('UTILIZA_LIBERACAO_MAXCOM', 'S')");

        ActFerramentasDesbloqueio tela = Robolectric.buildActivity(ActFerramentasDesbloqueio.class).setup().get();
        String senha = ((TextView) tela.findViewById(R.id.txtSenhaDesbloqueio)).getText().toString();
        assertEquals("Liberação de uso salva com sucesso!", mensagem(dialogo()));
        assertTrue(ServidorDeTeste.pedidosRest.get(0), ServidorDeTeste.pedidosRest.get(0).matches("/Integracao/SalveAutorizacaoSenha .*\"senha\":\"" + senha + "\".*"));
        assertEquals(contrasenha(30), ((EditText) tela.findViewById(R.id.txtCodDesbloqueio)).getText().toString());
        assertEquals("5", BaseDeTeste.consultar("SELECT CODLIBERACAO FROM MXSAUTORIZACAOSENHA WHERE SENHA = ?", senha));
        tela.findViewById(R.id.btnLiberacaoMaxCom).performClick();
        assertTrue(tela.isFinishing());
    }

    /** The server answers the poll with no authorization yet: the client's screen keeps waiting and nothing crashes. */
    @Test
    public void liberacaoEletronicaDoClienteAindaSemAutorizacaoSegueEsperando() throws Exception {
        Throwable[] erro = {null};
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((linha, e) -> erro[0] = e);
        try {
            BaseDeTeste.instalar(ServidorDeTeste.rest((caminho, corpo) -> caminho.endsWith("/SalveAutorizacaoSenha") ? corpo : "[]") - 1);
            BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('UTILIZA_LIBERACAO_MAXCOM', 'S')");
            Intent pedido = new Intent(RuntimeEnvironment.getApplication(), ActFerramentasDesbloqueioCliente.class).putExtra("TIPO", "0").putExtra("RECID", 123);
            ActFerramentasDesbloqueioCliente tela = Robolectric.buildActivity(ActFerramentasDesbloqueioCliente.class, pedido).setup().get();
            for (int i = 0; i < 100 && ServidorDeTeste.pedidosRest.size() < 2; i++)
                Thread.sleep(50);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ServidorDeTeste.pedidosRest.size());
            assertNull(erro[0]);
            assertEquals("", ((EditText) tela.findViewById(R.id.txtCodDesbloqueio)).getText().toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(anterior);
        }
    }

    @Test
    public void desbloqueioDoClienteDevolveORegistroLiberado() {
        BaseDeTeste.instalar();
        Intent pedido = new Intent(RuntimeEnvironment.getApplication(), ActFerramentasDesbloqueioCliente.class).putExtra("TIPO", "0").putExtra("RECID", 123).putExtra("MOTIVO_DESBLOQUEIO", "Cliente fora do roteiro");
        ActFerramentasDesbloqueioCliente tela = Robolectric.buildActivity(ActFerramentasDesbloqueioCliente.class, pedido).setup().get();
        assertEquals("Cliente fora do roteiro", ((TextView) tela.findViewById(R.id.txtMotivoDesbloqueio)).getText().toString());
        ((EditText) tela.findViewById(R.id.txtCodDesbloqueio)).setText(contrasenha(30));
        tela.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(123, shadowOf(tela).getResultIntent().getIntExtra("RECID", 0));
        assertEquals("2", BaseDeTeste.consultar("SELECT TIPOOPERACAO FROM MXSAUTORIZACAOSENHA WHERE CODCLI = 123 AND PROCESSADO = 2"));
    }
}
