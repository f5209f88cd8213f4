package selratia.android.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import selratia.android.BaseDeTeste;
import selratia.android.Entity.ProdutoSugerido;
import selratia.android.R;
import selratia.android.activities.ActMensagens;
import selratia.android.activities.MensagemSugestaoVendaActivity;
import selratia.android.activities.SugestaoDeVendaMaxPromotorActivity;

/**
 * The suggestions that the catalogue's Firestore hands to the background check are stored,
 * told in a notification and a message, and offered for the client's order.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificarSugestaoDeVendaExternaServiceTest {

    /** A product of a suggested order, as the check builds it from the Firestore document. */
    static ProdutoSugerido sugestao(int cliente, String hash, int produto, double quantidade) {
        Map<String, Object> documento = new HashMap<>();
        documento.put("codigoPdv", cliente);
        documento.put("hash", hash);
        documento.put("dataHoraCriacao", new Date().toString());
        ProdutoSugerido sugerido = new ProdutoSugerido(documento);
        sugerido.setCodigoProduto(produto);
        sugerido.setDescricao("PRODUTO " + produto);
        sugerido.setQuantidade(quantidade);
        sugerido.setCodigoOrigemSugestao(1);
        return sugerido;
    }

    @Test
    public void sugestoesDoCatalogoNotificamEViramMensagemEItensDoPedido() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('UTILIZA_SUGESTAO_MAXCATALOGO', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO) VALUES (10, 'PRODUTO 10')");
        VerificarSugestaoDeVendaExternaService servico = Robolectric.setupService(VerificarSugestaoDeVendaExternaService.class);
        servico.setMTipoSugestao("MAX_CATALOGO");
        List<ProdutoSugerido> sugestoes = Arrays.asList(sugestao(501, "A", 10, 2), sugestao(501, "A", 20, 1), sugestao(502, "B", 10, 3));
        servico.OnResultadoSugestoes(sugestoes);

        Notification notificacao = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(35);
        assertEquals("Novas Sugestões de Venda", shadowOf(notificacao).getContentTitle().toString());
        assertEquals("501, 502", notificacao.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(notificacao.getChannelId()));
        assertTrue(shadowOf(notificacao.actions[0].actionIntent).isImmutable());
        assertEquals("3", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSSUGESTAOMAXPROMOTOR WHERE STATUS = 'A'"));
        assertEquals("2", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSSUGESTAOMAXPROMOTORMSG WHERE TITULO = 'Sugestão de Venda MaxCatálogo'"));

        // The same suggestions found again by the next check are neither stored nor told twice.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        servico.OnResultadoSugestoes(sugestoes);
        assertEquals("3", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSSUGESTAOMAXPROMOTOR"));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());

        // The messages screen has the suggestions' tab, whose messages open on a tap.
        ActMensagens mensagens = Robolectric.buildActivity(ActMensagens.class).setup().get();
        assertEquals(3, mensagens.listaDeAbas.size());
        mensagens.getViewPager().setCurrentItem(2);
        RecyclerView lista = mensagens.findViewById(R.id.rycMensagensMaxPromotor);
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        lista.getChildAt(0).performClick();
        Intent aberta = shadowOf(mensagens).getNextStartedActivity();
        MensagemSugestaoVendaActivity mensagem = Robolectric.buildActivity(MensagemSugestaoVendaActivity.class, aberta).setup().get();
        assertEquals("Produtos sugeridos: \nCliente: 501 | Produto: 10 -> PRODUTO 10 | Qt: 2.0 \nCliente: 501 | Produto: 20 -> PRODUTO 20 | Qt: 1.0 \n",
                ((TextView) mensagem.findViewById(R.id.txvMensagemMax)).getText().toString());

        // In the client's order, the day's suggestion lists its products, checked; one missing from
        // the base is shown so and cannot be changed (the order tells it apart), and the checked
        // ones go back to the order with their quantities.
        Intent abrir = new Intent(RuntimeEnvironment.getApplication(), SugestaoDeVendaMaxPromotorActivity.class)
                .putExtra("TIPO_SUGESTAO", 1)
                .putExtra("DATA_SUGESTAO", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .putExtra("CODIGO_CLIENTE", 501);
        ActivityController<SugestaoDeVendaMaxPromotorActivity> tela = Robolectric.buildActivity(SugestaoDeVendaMaxPromotorActivity.class, abrir).setup();
        RecyclerView itens = tela.get().findViewById(R.id.rv_itens_sugestao_maxpromotor);
        itens.measure(0, 0);
        itens.layout(0, 0, 480, 800);
        assertEquals(2, itens.getAdapter().getItemCount());
        assertFalse(itens.getChildAt(1).findViewById(R.id.chk_inserir).isEnabled());
        assertEquals(tela.get().getString(R.string.label_produto_nao_existe), ((TextView) itens.getChildAt(1).findViewById(R.id.txv_label_produto)).getText().toString());
        itens.getChildAt(0).findViewById(R.id.btn_adicionar_qnt).performClick();
        tela.get().findViewById(R.id.btn_finalizar_sugestao).performClick();
        assertTrue(tela.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela.get()).getResultCode());
        List<ProdutoSugerido> escolhidos = shadowOf(tela.get()).getResultIntent().getParcelableArrayListExtra(SugestaoDeVendaMaxPromotorActivity.Companion.getPRODUTOS_PARA_CADASTRO());
        assertEquals(2, escolhidos.size());
        assertEquals(10, escolhidos.get(0).getCodigoProduto());
        assertEquals(3.0, escolhidos.get(0).getQuantidade(), 0);
    }
}
