package br.com.norvavan.maxmenu.lib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import br.com.norvavan.maxmenu.lib.login.modelo.ClienteVO;
import br.com.norvavan.maxmenu.lib.login.modelo.ContinuarComoVO;
import br.com.norvavan.maxmenu.lib.login.modelo.DadosComunicacaoVO;
import br.com.norvavan.maxmenu.lib.login.modelo.ResultadoComunicacaoVO;
import br.com.norvavan.maxmenu.lib.login.modelo.UsuarioVO;
import br.com.norvavan.maxmenu.lib.util.UtilLib;
import br.com.norvavan.mxsolucoes.R;

/**
 * The portal's sign-on offers "Continuar como" the user it knows; continuing keeps the login
 * in the calling app's file and hands it back, and another user goes to the portal's login.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuarComoActivityTest {

    static Intent abrir(String pacote) {
        UsuarioVO usuario = new UsuarioVO();
        usuario.setNome("Ana Souza");
        usuario.setEmail("ana@empresa");
        ClienteVO cliente = new ClienteVO();
        cliente.setNome("Distribuidora");
        DadosComunicacaoVO dados = new DadosComunicacaoVO();
        dados.setAccess_token("tk");
        dados.setUsuario(usuario);
        dados.setCliente(cliente);
        ResultadoComunicacaoVO resultado = new ResultadoComunicacaoVO();
        resultado.setData(dados);
        resultado.setSuccess(true);
        return new Intent(RuntimeEnvironment.getApplication(), ContinuarComoActivity.class)
                .putExtra("CONTINUAR_COMO", new ContinuarComoVO(resultado, new ArrayList<>()))
                .putExtra("br.com.norvavan.maxportal", pacote);
    }

    @Test
    public void continuarGuardaOLoginDoAppEODevolve() {
        ContinuarComoActivity tela = Robolectric.buildActivity(ContinuarComoActivity.class, abrir("selratia.android")).setup().get();
        assertEquals("Continuar como Ana Souza", ((TextView) tela.findViewById(R.id.activity_continuar_como_txv_texto)).getText().toString());
        assertEquals("Distribuidora", ((TextView) tela.findViewById(R.id.activity_continuar_como_nome_cliente)).getText().toString());

        tela.findViewById(R.id.activity_continuar_como_btn_continuar).performClick();
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("tk", ((ResultadoComunicacaoVO) shadowOf(tela).getResultIntent().getParcelableExtra("RESULTADO")).getData().getAccess_token());
        assertEquals("ana@empresa.mxs", UtilLib.Companion.getNomeArquivoLoginComPackageName(tela, "selratia.android"));
        assertEquals("tk", UtilLib.Companion.getResultadoArquivoLoginComPackageName(tela, "selratia.android").getData().getAccess_token());
    }

    @Test
    public void trocarUsuarioAbreOLoginDoPortalEDevolveOSeu() {
        ContinuarComoActivity tela = Robolectric.buildActivity(ContinuarComoActivity.class, abrir("selratia.android")).setup().get();
        tela.findViewById(R.id.activity_continuar_como_txv_trocar_usuario).performClick();
        ShadowActivity.IntentForResult login = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(9100, login.requestCode);

        ResultadoComunicacaoVO outro = new ResultadoComunicacaoVO();
        outro.getData().setAccess_token("outro");
        shadowOf(tela).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("RESULTADO", outro));
        assertTrue(tela.isFinishing());
        assertEquals("outro", ((ResultadoComunicacaoVO) shadowOf(tela).getResultIntent().getParcelableExtra("RESULTADO")).getData().getAccess_token());
    }
}
