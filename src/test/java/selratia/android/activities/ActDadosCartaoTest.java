package selratia.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.DadosCartaoCredito;
import selratia.android.Entity.DadosCartaoPreAutorizacao;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.R;

/** The card data of an order paid by credit card, as the order header's card button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ActDadosCartaoTest {

    static void digitar(ActDadosCartao tela, int campo, String texto) {
        EditText texto_ = ((TextInputLayout) tela.findViewById(campo)).getEditText();
        texto_.setText(texto);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dadosDoCartaoFicamNoPedido() {
        BaseDeTeste.instalar();
        Pedido pedido = new Pedido();
        PlanoPagamento plano = new PlanoPagamento();
        plano.setNumeroParcelas(3);
        pedido.setPlanoPagamento(plano);
        App.setPedido(pedido);
        ActDadosCartao tela = Robolectric.buildActivity(ActDadosCartao.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextInputLayout) tela.findViewById(R.id.txtNumeroParcelas)).getEditText().getText().toString());
        digitar(tela, R.id.txtNumeroParcelas, "4");
        assertFalse(tela.findViewById(R.id.btnConfirmar).isEnabled());
        digitar(tela, R.id.txtNumeroParcelas, "2");
        digitar(tela, R.id.numeroCartao, "4111111111111111");
        digitar(tela, R.id.nomeTitular, "Fulano");
        digitar(tela, R.id.dataexpiracao, "0730");
        digitar(tela, R.id.cvv, "123");
        tela.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(tela.isFinishing());
        assertEquals("FULANO", pedido.getDadosCartaoCredito().getNomeProprietario());
        assertEquals(2, pedido.getDadosCartaoCredito().getNumeroParcelas());
    }

    /** The order's card receipt, as the order list opens it, is saved and offered for sharing. */
    @Test
    public void comprovanteDoCartaoEhCompartilhado() throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        BaseDeTeste.executar("INSERT INTO MXSFILIALCONFIG (NOME, CODFILIAL, VALOR) VALUES ('PERMITIR_VENDA_CARTAO_CREDITO', '99', 'S')");
        BaseDeTeste.executar("UPDATE MXSCOB SET CARTAO = 'S'");
        Pedido pedido = ActConsultaPedidoListagemTest.pedido(1001);
        pedido.setDadosCartaoCredito(new DadosCartaoCredito());
        pedido.getDadosCartaoCredito().setNumeroCartaoCredito("1111");
        pedido.setDadosCartaoPreAutorizacao(new DadosCartaoPreAutorizacao());
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido);
        // The order list opens it right after log-in, with no order (nor its rep) in progress.
        App.setRepresentante(null);
        Activity lista = Robolectric.setupActivity(Activity.class);
        App.exibirComprovanteCartaoCredito(lista, pedido);
        ActComprovanteCartao tela = Robolectric.buildActivity(ActComprovanteCartao.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        assertEquals("**** **** **** 1111", ((TextView) tela.findViewById(R.id.txtNumeroCartao)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.item_action_share_print));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
