package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;

/**
 * An order of the list is e-mailed; the e-mail is queued on the device and goes out on the
 * next connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ActConsultaEmailTest {

    ActConsultaEmail email;

    void abrir() throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        BaseDeTeste.executar("UPDATE MXSCLIENT SET EMAIL = 'Compras@Cliente.com' WHERE CODCLI = 10");
        new selratia.android.DAL.Pedidos().SalvarPedido(ActConsultaPedidoListagemTest.pedido(2001));
        ActConsultaPedidoListagem lista = ActConsultaPedidoListagemTest.listar(TipoPesquisaPedidoEnum.Pedidos);
        ActConsultaPedidoListagemTest.agir(lista, "Enviar por E-mail");
        Intent intent = shadowOf(lista).getNextStartedActivity();
        assertEquals(ActConsultaEmail.class.getName(), intent.getComponent().getClassName());
        email = Robolectric.buildActivity(ActConsultaEmail.class, intent).setup().get();
    }

    AlertDialog enviar() {
        shadowOf(email).clickMenuItem(R.id.menuEnviarEmail);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void emailDoPedidoFicaNaFilaParaAProximaConexao() throws Exception {
        abrir();
        assertEquals("compras@cliente.com", ((EditText) email.findViewById(R.id.txtDestinatario)).getText().toString());
        assertEquals(1, ((androidx.appcompat.widget.Toolbar) email.findViewById(R.id.toolbar)).getMenu().size());
        ((EditText) email.findViewById(R.id.txtMensagem)).setText("Segue o pedido.");
        enviar().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActConsultaPedidoListagemTest.esperar(() -> BaseDeTeste.consultar("SELECT CODEMAIL FROM MXSEMAILQUEUE") != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("compras@cliente.com PD0 Segue o pedido. 0", BaseDeTeste.consultar(
                "SELECT DESTINATARIOS || ' ' || TIPODOCUMENTO || ' ' || MENSAGEM || ' ' || STATUS FROM MXSEMAILQUEUE WHERE NUMDOCUMENTO = 2001 AND NUMPEDRCA = 2001 AND CODCLI = 10"));
        AlertDialog confirmacao = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmacao.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActConsultaEmail.RESULT_OK, shadowOf(email).getResultCode());
    }

    @Test
    public void destinatarioInvalidoNaoEntraNaFila() throws Exception {
        abrir();
        ((EditText) email.findViewById(R.id.txtDestinatario)).setText("compras@cliente.com, compras");
        ((EditText) email.findViewById(R.id.txtMensagem)).setText("Segue o pedido.");
        assertEquals("Destinatários inválidos:\r\ncompras\r\n", ActFerramentasDesbloqueioTest.mensagem(enviar()));
        assertNull(BaseDeTeste.consultar("SELECT CODEMAIL FROM MXSEMAILQUEUE"));
    }
}
