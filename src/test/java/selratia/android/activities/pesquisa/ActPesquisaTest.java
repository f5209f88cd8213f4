package selratia.android.activities.pesquisa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.activities.DadosClientes;

/** The field survey at a client, with its shelf mix, saved on the device for the next sync. */
@RunWith(RobolectricTestRunner.class)
public class ActPesquisaTest {

    static String alerta() {
        Dialog alerta = ShadowDialog.getLatestDialog();
        TextView mensagem = alerta.findViewById(android.R.id.message);
        return alerta.getClass().getSimpleName() + ": " + (mensagem == null ? "" : mensagem.getText());
    }

    static Dialog adicionar(ActPesquisa tela, int menu, String ean, String quantidade, String preco) {
        shadowOf(tela).clickMenuItem(menu);
        return preencher(ShadowDialog.getLatestDialog(), ean, quantidade, preco);
    }

    static Dialog preencher(Dialog dialogo, String ean, String quantidade, String preco) {
        ((EditText) dialogo.findViewById(R.id.txtCodigoEAN)).setText(ean);
        ((EditText) dialogo.findViewById(R.id.txtQuantidade)).setText(quantidade);
        ((EditText) dialogo.findViewById(R.id.txtPreco)).setText(preco);
        dialogo.findViewById(R.id.btnAdicionarProduto).performClick();
        return dialogo;
    }

    @Test
    public void pesquisaComMixNaGondolaEhGravada() {
        DadosClientes.instalar();
        DadosClientes.cliente(11, "MERCADO BOM PRECO");
        DadosClientes.compromisso(1, 11, 0);
        Intent intent = new Intent(App.getAppContext(), ActPesquisa.class).putExtra("codigoCliente", 11);
        ActPesquisa tela = Robolectric.buildActivity(ActPesquisa.class, intent).setup().get();
        // The tabs' activities, which Robolectric's TabHost does not start, as TabHost starts them.
        ActPesquisaPrincipal principal = Robolectric.buildActivity(ActPesquisaPrincipal.class).setup().get();
        Robolectric.buildActivity(ActMixNaGondola.class).setup();
        assertEquals("11", ((TextView) principal.findViewById(R.id.txt_pesquisaPrincipal_codigoCliente)).getText().toString());
        assertEquals("Sim", ((TextView) principal.findViewById(R.id.txt_pesquisaPrincipal_visitaPlanejada)).getText().toString());
        ((EditText) principal.findViewById(R.id.txt_pesquisaPrincipal_qtdExpositores)).setText("3");

        assertEquals(false, adicionar(tela, R.id.menu_add_mix_gondola, "7891234567895", "12", "4.5").isShowing());
        shadowOf(tela).clickMenuItem(R.id.menu_gravar_pesquisa);

        assertEquals("Pesquisa realizada com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("11|" + BaseDeTeste.RCA + "|3|0|1", BaseDeTeste.consultar("SELECT CODCLI || '|' || CODUSUARIO || '|' || QUANTIDADEEXPOSITORES || '|' || STATUS || '|' || CODROTA FROM MXSPESQUISA"));
        assertEquals("7891234567895|12|4.5", BaseDeTeste.consultar("SELECT CODEAN || '|' || QUANTIDADEEMEXIBICAO || '|' || PRECO FROM MXSMIXNAGONDOLA"
                + " WHERE CODPESQUISA = (SELECT CODPESQUISA FROM MXSPESQUISA)"));
    }

    @Test
    public void itemInvalidoOuRepetidoNaoEntra() {
        BaseDeTeste.instalar();
        ActPesquisa tela = Robolectric.buildActivity(ActPesquisa.class, new Intent(App.getAppContext(), ActPesquisa.class)
                .putExtra("codigoCliente", 11)).setup().get();
        Dialog concorrencia = adicionar(tela, R.id.menu_add_produto_concorrencia, "123", "1", "2");
        assertEquals("AlertDialog: Código de barras lido não é válido!", alerta());
        assertEquals(true, concorrencia.isShowing());
        shadowOf(tela).clickMenuItem(R.id.menu_add_mix_checkout);
        Dialog checkout = ShadowDialog.getLatestDialog();
        assertEquals("Número do checkout", ((TextView) ((android.view.ViewGroup) checkout.findViewById(R.id.trNumCheckout01)).getChildAt(0)).getText().toString());
        ((EditText) checkout.findViewById(R.id.txtNumeroCheckout)).setText("");
        preencher(checkout, "78912345", "1", "2");
        assertEquals("AlertDialog: Número do checkout não foi informado!", alerta());
        ((EditText) checkout.findViewById(R.id.txtNumeroCheckout)).setText("4");
        checkout.findViewById(R.id.btnAdicionarProduto).performClick();
        assertEquals(false, checkout.isShowing());
        assertEquals(true, adicionar(tela, R.id.menu_add_mix_checkout, "78912345", "2", "3").isShowing());
        assertEquals("AlertDialog: Um produto com este código de barras já foi inserido no Mix Prioritário do Checkout!", alerta());
        assertEquals(1, ActPesquisa.getObjetoPesquisa().getMixNosCheckOuts().size());
        assertEquals(false, adicionar(tela, R.id.menu_add_mix_gondola, "78912345", "12345678901", "2").isShowing());
        tela.onBackPressed();
        assertEquals("AlertDialog: Você deseja abandonar esta pesquisa?", alerta());
    }

    @Test
    public void girarATelaMantemOsItensDaPesquisa() {
        BaseDeTeste.instalar();
        Intent intent = new Intent(App.getAppContext(), ActPesquisa.class).putExtra("codigoCliente", 11);
        adicionar(Robolectric.buildActivity(ActPesquisa.class, intent).setup().get(), R.id.menu_add_mix_gondola, "78912345", "1", "2");
        // Turning the device creates the screen again, with the state it saved.
        Robolectric.buildActivity(ActPesquisa.class, intent).setup(new Bundle());
        assertEquals(1, ActPesquisa.getObjetoPesquisa().getMixNasGondolas().size());
    }

    @Test
    public void precoSoComOSeparadorEhRecusado() {
        BaseDeTeste.instalar();
        ActPesquisa tela = Robolectric.buildActivity(ActPesquisa.class, new Intent(App.getAppContext(), ActPesquisa.class)
                .putExtra("codigoCliente", 11)).setup().get();
        assertEquals(true, adicionar(tela, R.id.menu_add_mix_gondola, "78912345", "1", ".").isShowing());
        assertEquals("AlertDialog: Preço do produto inválido!", alerta());
    }
}
