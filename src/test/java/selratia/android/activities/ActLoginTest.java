package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.utilities.Preferencias;

/**
 * The rep logs in with the password or the fingerprint and lands on the menu; a wrong
 * password, a blocked rep and a forgotten password each take their own way.
 */
@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {

    ActLogin login;

    @Before
    public void instalar() {
        BaseDeTeste.instalar();
    }

    Intent entrar(String senha) {
        login = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.txtPwd)).setText(senha);
        login.findViewById(R.id.btnOk).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void entraComASenhaEChegaAoMenu() {
        Intent menu = entrar(BaseDeTeste.SENHA);
        assertTrue(((EditText) login.findViewById(R.id.txtPwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(ActMenu.class.getName(), menu.getComponent().getClassName());
        assertTrue(login.isFinishing());
        ActMenu tela = Robolectric.buildActivity(ActMenu.class, menu).setup().get();
        assertEquals(BaseDeTeste.RCA + " - USUARIO TESTE", ((TextView) tela.findViewById(R.id.txtMenuUsuario)).getText().toString());
    }

    @Test
    public void senhaErradaMarcaOCampoEAQuintaOfereceRecuperarPorSincronizacao() {
        assertEquals(null, entrar("errada"));
        assertEquals("Senha Inválida", ((EditText) login.findViewById(R.id.txtPwd)).getError().toString());
        for (int i = 0; i < 4; i++)
            login.findViewById(R.id.btnOk).performClick();
        AlertDialog recuperar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recuperação de senha", shadowOf(recuperar).getTitle().toString());
        recuperar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sincronizacao = shadowOf(login).getNextStartedActivity();
        assertEquals(ActSincronizacao.class.getName(), sincronizacao.getComponent().getClassName());
        assertTrue(sincronizacao.getBooleanExtra("RECOVERY_PWD", false));
    }

    @Test
    public void repBloqueadoPeloServidorSincronizaSoOsDadosDoUsuario() {
        Preferencias status = new Preferencias(RuntimeEnvironment.getApplication(), "STATUS_DE_ACESSO_DO_RCA" + BaseDeTeste.USUARIO);
        status.add("ALTERAR_STATUS_ACESSO_RCA", "BLOQUEADO");
        status.commit();
        assertEquals(null, entrar(BaseDeTeste.SENHA));
        AlertDialog bloqueio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Usuário Bloqueado", shadowOf(bloqueio).getTitle().toString());
        bloqueio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sincronizacao = shadowOf(login).getNextStartedActivity();
        assertTrue(sincronizacao.getBooleanExtra("UPDATE_USER_DATA", false));
    }

    @Test
    public void digitalReconhecidaEntraSemSenha() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PESalesPrefs", 0).edit().putBoolean("UsaBiometria", true).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager digital = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        digital.setIsHardwareDetected(true);
        digital.setDefaultFingerprints(1);
        login = Robolectric.buildActivity(ActLogin.class).setup().get();
        digital.authenticationSucceeds();
        assertEquals(ActMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no fingerprint enrolled the security settings open once; coming back leaves the password login. */
    @Test
    public void semDigitalCadastradaAbreAsConfiguracoesUmaVez() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PESalesPrefs", 0).edit().putBoolean("UsaBiometria", true).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager digital = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        digital.setIsHardwareDetected(true);
        ActivityController<ActLogin> tela = Robolectric.buildActivity(ActLogin.class).setup();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(tela.get()).getNextStartedActivity().getAction());
        tela.pause().resume();
        assertNull(shadowOf(tela.get()).getNextStartedActivity());
    }
}
