package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.R;
import selratia.android.ServidorDeTeste;
import selratia.android.dialogs.DialogCadastroConexao;

/**
 * A new device is installed against the server typed in, up to where the server
 * decides on the install key; or a database backup is restored from a .zip.
 */
@RunWith(RobolectricTestRunner.class)
public class ActInstalacaoTest {

    /** The message of the dialog showing once the looper has run for up to 15 s, when it starts with inicio. */
    public static String dialogo(String inicio) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialogo = ShadowDialog.getLatestDialog();
            TextView mensagem = dialogo == null ? null : dialogo.findViewById(android.R.id.message);
            if (dialogo != null && dialogo.isShowing() && mensagem != null && mensagem.getText().toString().startsWith(inicio))
                return mensagem.getText().toString();
        }
        return null;
    }

    static ActInstalacao preencher(int porta, String... chave) {
        ActInstalacao tela = Robolectric.buildActivity(ActInstalacao.class).setup().get();
        tela.posicaoSelecionada = 0;
        tela.onButtonClick(new ServerAddress("127.0.0.1", porta));
        int[] campos = {R.id.txtChave1, R.id.txtChave2, R.id.txtChave3, R.id.txtChave4};
        for (int i = 0; i < chave.length; i++)
            ((EditText) tela.findViewById(campos[i])).setText(chave[i]);
        tela.findViewById(R.id.btnOk).performClick();
        return tela;
    }

    @Test
    public void aChaveVaiAoServidorQueDecideEARecusaAparece() throws Exception {
        preencher(ServidorDeTeste.sincronizacaoQueRecusa("Chave não cadastrada"), "abcd", "EFGH", "IJKL", "MNOP");
        String erro = dialogo("Ocorreu algum problema");
        assertTrue(erro, erro.endsWith("Chave não cadastrada"));
        String[] autenticacao = ServidorDeTeste.recebidos.get(1);
        assertEquals("013", autenticacao[0]);
        assertEquals("ABCD-EFGH-IJKL-MNOP", autenticacao[2]);
        assertFalse(App.isBanco());
    }

    @Test
    public void chaveIncompletaOuServidorForaDoArNaoInstalam() throws Exception {
        // Turning the device recreates the screen, which looks for a download left running.
        Robolectric.buildActivity(ActInstalacao.class).setup().recreate();
        preencher(BaseDeTeste.PORTA, "ABCD", "EFGH", "IJK");
        assertEquals("Preencha todas as informações antes de continuar.", dialogo("Preencha"));
        preencher(BaseDeTeste.PORTA, "ABCD", "EFGH", "IJKL", "MNOP");
        assertTrue(dialogo("Ocorreu algum problema").endsWith("Não foi possível estabelecer conexão com o servidor."));
    }

    @Test
    public void portaGrandeDemaisNaoEntraNaListaDeServidores() {
        ActInstalacao tela = Robolectric.buildActivity(ActInstalacao.class).setup().get();
        int servidores = tela.listaConexoes.size();
        tela.posicaoSelecionada = -1;
        DialogCadastroConexao dialogo = new DialogCadastroConexao();
        dialogo.show(tela.getSupportFragmentManager(), "CADASTRO_CONEXAO");
        shadowOf(Looper.getMainLooper()).idle();
        dialogo.txtServer.setText("servidor");
        dialogo.txtPorta.setText("99999999999");
        dialogo.btnAdicionar.performClick();
        assertEquals("Preencha os campos corretamente", ShadowToast.getTextOfLatestToast());
        assertEquals(servidores, tela.listaConexoes.size());
    }

    @Test
    public void restauraUmBackupZipComSeuRegistro() throws Exception {
        BaseDeTeste.instalar();
        assertTrue(Configuracoes.ExportarBaseDados());
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.zip");
        Files.move(new File(Configuracoes.obterPastaBackup(), Configuracoes.obterNomeArquivoBackup()).toPath(), backup.toPath());
        RuntimeEnvironment.getApplication().deleteDatabase(new File(norvavan.android.Data.DataManager.getDBFilePath()).getName());
        Configuracoes.obterRegistro().edit().clear().commit();
        App.setUsuario(null);
        assertFalse(App.isBanco());

        ActInstalacao tela = Robolectric.buildActivity(ActInstalacao.class).setup().get();
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restaurar_bd));
        Intent escolha = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, escolha.getAction());
        shadowOf(tela).receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(dialogo("Base de dados importada com sucesso") != null);

        assertTrue(App.isBanco());
        Autenticacao autenticacao = new Autenticacao();
        assertEquals("USUARIO TESTE", autenticacao.CarregarUsuario(false).getName());
        autenticacao.Dispose();
    }
}
