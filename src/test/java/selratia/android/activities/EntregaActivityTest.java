package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BLL.Entregas;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.Pedido;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;
import selratia.android.model.entregas.EntregasSync;

/**
 * The delivery screen of an order shows the timeline that the delivery service last gave for
 * it (kept on the device), with its times and the products that had an occurrence; the order's row
 * in the list shows the delivery's state.
 */
@RunWith(RobolectricTestRunner.class)
public class EntregaActivityTest {

    /** Cloud order 555 as the delivery service gives it: at the client, one product missing. */
    static EntregasSync entrega() {
        EntregasSync entrega = new EntregasSync();
        entrega.setIdPedido(555L);
        entrega.setStatus(2);
        entrega.setMotorista("JOSE");
        entrega.setDataSaida("2026-12-16 08:00");
        entrega.setTempoEsperaMinutos(125);
        EntregasSync.OcorrenciaEntrega falta = new EntregasSync.OcorrenciaEntrega();
        falta.setCodProd(77L);
        falta.setDescricaoProd("PRODUTO 77");
        falta.setQuantidadeFalta(2.0);
        entrega.setOcorrenciasEntrega(Collections.singletonList(falta));
        return entrega;
    }

    @Test
    public void mostraAEntregaGuardadaDoPedido() {
        BaseDeTeste.instalar();
        new Entregas().inserirEntregaPedido(entrega());

        // As the order list opens it: the order's number in the ERP is the delivery's cloud order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntregaActivity.class).putExtra("codigoNuvem", 555L);
        EntregaActivity tela = Robolectric.buildActivity(EntregaActivity.class, intent).setup().get();
        assertEquals("Chegou no cliente", ((TextView) tela.findViewById(R.id.textViewTimelineEntregaStatus)).getText().toString());
        assertEquals("2026-12-16 08:00", ((TextView) tela.findViewById(R.id.textViewEntregaHorarioSaidaDescricao)).getText().toString());
        assertEquals("2 horas e 5 minutos", ((TextView) tela.findViewById(R.id.textViewEntregaHorarioTempoEsperaDescricao)).getText().toString());
        assertEquals("JOSE", ((TextView) tela.findViewById(R.id.textViewEntregaMotoristaDescricao)).getText().toString());
        // Steps not yet reached (here the finished delivery) stay dimmer than those reached.
        assertTrue(tela.findViewById(R.id.imageViewEntregaCaminhaoTres).getAlpha() < tela.findViewById(R.id.imageViewEntregaCaminhaoDois).getAlpha());
        assertEquals(2, ((RecyclerView) tela.findViewById(R.id.recyclerViewEntrega)).getAdapter().getItemCount());
    }

    @Test
    public void linhaDoPedidoMostraOEstadoDaEntrega() throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        // The automatic status check cannot sign in to the delivery service here: the list loads all the same.
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('HABILITAR_DADOS_ENTREGA', 'S'), ('CONSULTA_AUTOMATICA_STATUS_ENTREGA', 'S')");
        Pedido pedido = ActConsultaPedidoListagemTest.pedido(5001);
        pedido.setNumPedidoERP(555);
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido);
        new Entregas().inserirEntregaPedido(entrega());
        View linha = ActConsultaPedidoListagemTest.linha(ActConsultaPedidoListagemTest.listar(TipoPesquisaPedidoEnum.Pedidos));
        assertEquals(View.VISIBLE, linha.findViewById(R.id.layout_px).getVisibility());
        ImageView icone = linha.findViewById(R.id.icone_entrega);
        assertEquals(1f, icone.getAlpha(), 0f);
        assertEquals(R.drawable.ic_maxima_entrega_2, shadowOf(icone.getDrawable()).getCreatedFromResId());
    }
}
