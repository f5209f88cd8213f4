package selratia.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;

/** A saved order is duplicated for its client from the order list's "Duplicar"; the copy opens in order entry. */
@RunWith(RobolectricTestRunner.class)
public class ActConsultaPedidoDuplicarTest {

    @Test
    public void duplicaPedidoEAbreACopia() throws Exception {
        ActPedido tela = ActPedidoTest.pedidoComItem();
        long numero = App.getPedido().getNumPedido();
        shadowOf(tela).clickMenuItem(R.id.action_salvar_pedido);
        ActPedidoTest.esperar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActPedidoTest.esperar();

        ActConsultaPedidoListagemTest.rotinas();
        App.setUsuario(null);
        ActConsultaPedidoListagem lista = ActConsultaPedidoListagemTest.listar(TipoPesquisaPedidoEnum.Pedidos);
        ActConsultaPedidoListagemTest.agir(lista, "Duplicar");
        Intent intent = shadowOf(lista).getNextStartedActivity();
        assertEquals(ActConsultaPedidoDuplicar.class.getName(), intent.getComponent().getClassName());
        ActConsultaPedidoDuplicar duplicar = Robolectric.buildActivity(ActConsultaPedidoDuplicar.class, intent).setup().get();
        ActPedidoTest.esperar();
        ((android.widget.CheckBox) duplicar.findViewById(R.id.checkBox_act_consulta_pedido_duplicar_manter_qtd)).setChecked(true);
        duplicar.findViewById(R.id.button_act_consulta_pedido_duplicar_confirmar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pedido = ActMenuTest.proximaTela(duplicar);
        assertNotNull(ActPedidoTest.mensagem(), pedido);
        assertEquals(ActPedido.class.getName(), pedido.getComponent().getClassName());
        assertNotEquals(numero, App.getPedido().getNumPedido());
        assertEquals(1, App.getPedido().getListProdutoBase().size());
        // "Manter quantidades" keeps the item's quantity and is remembered for the next duplication.
        assertEquals(3.0, App.getPedido().getListProdutoBase().get(0).getQuantidade(), 0);
        assertEquals(1, selratia.android.BLL.Configuracoes.ObterConfiguracaoRegistroInt("chkManterQuantidades", 0));
    }

    /** With GPS required and off, the duplication stops at the question to turn GPS on: no new order is started. */
    @Test
    public void gpsDesligadoNaoIniciaACopia() throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('GPS_IS_REQUIRED_CONFEC_PEDIDO', 'S')");
        new selratia.android.DAL.Pedidos().SalvarPedido(ActConsultaPedidoListagemTest.pedido(1001));
        ActConsultaPedidoListagem lista = ActConsultaPedidoListagemTest.listar(TipoPesquisaPedidoEnum.Pedidos);
        ActConsultaPedidoListagemTest.agir(lista, "Duplicar");
        ActConsultaPedidoDuplicar duplicar = Robolectric.buildActivity(ActConsultaPedidoDuplicar.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        ActPedidoTest.esperar();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String proximo = BaseDeTeste.consultar("SELECT PROXNUMPED FROM MXSCONFIGMOBILE");
        duplicar.findViewById(R.id.button_act_consulta_pedido_duplicar_confirmar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(ActInstalacaoTest.dialogo("O GPS deve estar habilitado"));
        assertEquals(proximo, BaseDeTeste.consultar("SELECT PROXNUMPED FROM MXSCONFIGMOBILE"));
    }
}
