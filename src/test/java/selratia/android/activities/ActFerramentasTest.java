package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import norvavan.android.Data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * The tools export the database to the backup folder and import it back from there, export the
 * orders with their critiques, delete the database, and lead to the programs outside the app (remote
 * support, terms of use, LiveUpdate).
 */
@RunWith(RobolectricTestRunner.class)
public class ActFerramentasTest {

    /** Taps the row as a user does, scrolled to: it must show with its label inside the window. */
    static void tocar(ActFerramentas tela, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View linha = tela.findViewById(id);
        linha.requestRectangleOnScreen(new android.graphics.Rect(0, 0, linha.getWidth(), linha.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] onde = new int[2];
        linha.getLocationInWindow(onde);
        assertTrue(linha.isShown() && linha.getHeight() >= 48 && onde[1] + linha.getHeight() <= linha.getRootView().getHeight());
        linha.performClick();
    }

    static void confirmar() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportaABaseEAImportaDeVolta() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('MARCA', 'EXPORTADA')");
        ActFerramentas tela = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        tocar(tela, R.id.exportarDados);
        assertNotNull(ActInstalacaoTest.dialogo("Este dispositivo não possui pedidos para exportar."));
        tocar(tela, R.id.exportarBase);
        assertNotNull(ActInstalacaoTest.dialogo("Base de dados exportada com sucesso"));
        BaseDeTeste.executar("UPDATE MXSCONFIGDATA SET VALOR = 'ALTERADA' WHERE NOME = 'MARCA'");
        BaseDeTeste.executar("UPDATE MXSUSUARIOS SET NOME = 'OUTRO'");
        App.setUsuario(null);
        assertEquals("OUTRO", App.getUsuario().getName());

        tocar(tela, R.id.importarBase);
        confirmar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertNotNull(ActInstalacaoTest.dialogo(tela.getString(R.string.msg_base_dados_sucesso)));
        assertEquals("EXPORTADA", BaseDeTeste.consultar("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = 'MARCA'"));
        // The login that follows asks for the password of the imported database's user.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USUARIO TESTE", App.getUsuario().getName());
    }

    @Test
    public void exportaOsPedidosComAsCriticas() throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new selratia.android.DAL.Pedidos().SalvarPedido(ActConsultaPedidoListagemTest.pedido(1001));
        BaseDeTeste.executar("INSERT INTO MXSCRITICAPEDIDO (NUMCRITICA, DATA, TIPOCRITICA, NUMPED, CODUSUARIO) VALUES (77, '2024-01-02 10:00:00', 1, 1001, 7)");
        ActFerramentas tela = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        tocar(tela, R.id.exportarDados);
        assertNotNull(ActInstalacaoTest.dialogo("Foram exportados 1 pedido(s)"));
        // Beside the orders' folder, where the import of data (DAL.Importacoes) reads them.
        File pedidos = new File(selratia.android.DAL.Pedidos.PASTA_BACKUP_PEDIDOS);
        assertTrue(new File(pedidos, "Pedido1001.dat").isFile() && new File(pedidos.getParent(), "Criticas/Criticas.dat").isFile());
    }

    @Test
    public void excluiABaseEVoltaAoInicio() throws Exception {
        BaseDeTeste.instalar();
        ActFerramentas tela = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        tocar(tela, R.id.excluirBase);
        confirmar();
        assertNotNull(ActInstalacaoTest.dialogo("Base de dados excluída com sucesso"));
        assertFalse(new File(DataManager.getDBFilePath()).exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActSplashScreen.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levaAoSuporteRemotoAosTermosEAoLiveUpdate() throws Exception {
        BaseDeTeste.instalar();
        ActFerramentas tela = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        assertFalse(tela.findViewById(R.id.btDownloadLiveUpdate).isShown());
        assertFalse(tela.findViewById(R.id.btSupervisor).isShown());
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('HABILITAR_LIVE_UPDATE', 'S')");
        BaseDeTeste.executar("UPDATE MXSUSUARIOS SET SUPERVISOR = 'S'");
        tela = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        assertTrue(tela.findViewById(R.id.btDownloadLiveUpdate).isShown() && tela.findViewById(R.id.btSupervisor).isShown());
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        tela.findViewById(R.id.btSupervisor).performClick();
        assertEquals(ActSupervisorRCA.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        tela.findViewById(R.id.btAbrirTeamViewer).performClick();
        Intent loja = shadowOf(tela).getNextStartedActivity();
        assertEquals("market://details?id=com.teamviewer.quicksupport.market", loja.getDataString());
        tocar(tela, R.id.alterarConfig);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(ActInstalacao.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        tocar(tela, R.id.linearLayoutVerTermoUso);
        assertEquals("Termos de uso", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tela.findViewById(R.id.btDownloadLiveUpdate).performClick();
        assertNotNull(ActInstalacaoTest.dialogo("Portal Executivo Live Update não instalado"));
    }
}
