package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BLL.Clientes;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.ServidorDeTeste;
import selratia.android.fragments.FragTabDadosCadastrais;

/**
 * J17: a new client registered in the device's portfolio, its CNPJ checked with the server first.
 * Retrofit delivers its answers on OkHttp's thread under Robolectric (on the main thread on a
 * device), so the server's "already registered" notice, a dialog, cannot be shown here.
 */
@RunWith(RobolectricTestRunner.class)
public class ActClientesCarteiraCadastroTest {

    static ActClientesCarteiraCadastro novoCliente(String clienteNoServidor, String cnpj) throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.rest(pedido -> clienteNoServidor) - 1);
        BaseDeTeste.executar("INSERT INTO MXSROTINASI (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO) VALUES ('R', 1, 201, 2)");
        BaseDeTeste.executar("INSERT INTO MXSACESSOROTINAS (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO, CODUSUARIO) VALUES ('R', 1, 201, 2, ?)", BaseDeTeste.USUARIO);
        ActClientesCarteira carteira = Robolectric.buildActivity(ActClientesCarteira.class).setup().get();
        shadowOf(carteira).clickMenuItem(R.id.miNovoCliente);
        Intent cadastro = shadowOf(carteira).getNextStartedActivity();
        assertEquals(ActClientesCarteiraCadastro.class.getName(), cadastro.getComponent().getClassName());
        ActClientesCarteiraCadastro tela = Robolectric.buildActivity(ActClientesCarteiraCadastro.class, cadastro).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FragTabDadosCadastrais dados = tela.fragmentDadosCadastrais;
        dados.txtCGCENT.setText(cnpj);
        dados.txtCGCENT.getOnFocusChangeListener().onFocusChange(dados.txtCGCENT, false);
        for (int i = 0; i < 100 && ServidorDeTeste.pedidosRest.isEmpty(); i++) Thread.sleep(100);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    @Test
    public void clienteNovoFicaNaFilaDeEnvio() throws Exception {
        ActClientesCarteiraCadastro tela = novoCliente("false", "11222333000181");
        assertEquals("/Integracao/VerifiqueClienteCadastradoPorCNPJ \"11.222.333/0001-81\"", ServidorDeTeste.pedidosRest.get(0));
        tela.fragmentDadosCadastrais.txtCLIENTE.setText("MERCADO NOVO LTDA");
        tela.fragmentDadosCadastrais.txtFANTASIA.setText("MERCADO NOVO");

        shadowOf(tela).clickMenuItem(R.id.menuSalvar);
        AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja salvar esse cliente?", shadowOf(confirmacao).getMessage().toString());
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !"Cliente Salvo".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("Cliente salvo com sucesso!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("MERCADO NOVO LTDA|0", BaseDeTeste.consultar("SELECT CLIENTE || '|' || STATUS FROM MXSCADCLIENTES WHERE CGCENT = '11.222.333/0001-81'"));
        Cliente salvo = new Clientes().CarregarClienteCadastro("11.222.333/0001-81", false);
        assertEquals("MERCADO NOVO", salvo.getFantasia());
        assertEquals(Integer.valueOf(BaseDeTeste.RCA), salvo.getCodigoRCA());
    }

    @Test
    public void cnpjInvalidoNaoSalva() throws Exception {
        ActClientesCarteiraCadastro tela = novoCliente("false", "11222333000182");
        tela.fragmentDadosCadastrais.txtCLIENTE.setText("MERCADO NOVO LTDA");

        shadowOf(tela).clickMenuItem(R.id.menuSalvar);

        TextView mensagem = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("CNPJ/CPF inválido", mensagem.getText().toString());
        assertEquals("0", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSCADCLIENTES"));
    }
}
