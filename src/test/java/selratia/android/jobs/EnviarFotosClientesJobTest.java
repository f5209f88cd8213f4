package selratia.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.activities.ActSplashScreen;

/**
 * The photos of registered clients go to S3 in the background, once the registration itself was sent;
 * over mobile data only where the rep allowed it in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class EnviarFotosClientesJobTest {

    static EnviarFotosClientesJob trabalho(int tipoDeRede) throws Exception {
        BaseDeTeste.instalar();
        shadowOf(App.getAppContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipoDeRede, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        for (String cnpj : new String[]{"11222333000181", "44555666000172"}) {
            File pasta = new File(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Maxima Sistemas/fachada/clientes/cliente/" + cnpj);
            pasta.mkdirs();
            Files.write(new File(pasta, "FOTO_FACHADA.jpg").toPath(), new byte[]{1, 2, 3});
        }
        BaseDeTeste.executar("INSERT INTO MXSCADCLIENTES (CODIGO, CGCENT, STATUS) VALUES (1, '11.222.333/0001-81', 2), (2, '44.555.666/0001-72', 0)");
        return new EnviarFotosClientesJob(App.getAppContext(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));
    }

    @Test
    public void fotoDeClienteJaEnviadoSobeParaOS3() throws Exception {
        EnviarFotosClientesJob trabalho = trabalho(ConnectivityManager.TYPE_WIFI);

        assertEquals(ListenableWorker.Result.success(), trabalho.doWork());

        assertEquals(1, trabalho.transferObservers.size());
        TransferObserver envio = trabalho.transferObservers.values().iterator().next();
        assertEquals("your-s3-bucket-name", envio.getBucket());
        assertEquals("clientes/codigo_1/cnpj_11222333000181/FOTO_FACHADA.jpg", envio.getKey());
        assertTrue(envio.getAbsoluteFilePath().endsWith("/cliente/11222333000181/FOTO_FACHADA.jpg"));
    }

    @Test
    public void semOCodigoDaEmpresaNenhumDocumentoSobe() throws Exception {
        EnviarFotosClientesJob trabalho = trabalho(ConnectivityManager.TYPE_WIFI);
        BaseDeTeste.executar("UPDATE MXSCONFIG SET CODIGOCLIENTE = 0");
        BaseDeTeste.executar("UPDATE MXSCADCLIENTES SET STATUS = 2");
        BaseDeTeste.executar("INSERT INTO MXSCONFIGFORM (FORMNAME, FIELDNAME, HIDEFIELD) VALUES ('FOTO', 'FOTO_CNH', 'N')");
        for (String cnpj : new String[]{"11222333000181", "44555666000172"}) {
            File pasta = new File(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Maxima Sistemas/fachada/clientes/cliente/" + cnpj + "/FOTO_CNH");
            pasta.mkdirs();
            Files.write(new File(pasta, "FOTO_CNH.jpg").toPath(), new byte[]{1, 2, 3});
        }

        assertEquals(ListenableWorker.Result.retry(), trabalho.doWork());
        assertEquals(0, trabalho.transferObservers.size());
    }

    @Test
    public void emRedeMovelSoEnviaSeOUsuarioPermitiu() throws Exception {
        EnviarFotosClientesJob trabalho = trabalho(ConnectivityManager.TYPE_MOBILE);
        assertEquals(ListenableWorker.Result.retry(), trabalho.doWork());
        assertEquals(0, trabalho.transferObservers.size());

        App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit().putBoolean("enviarFotosRedeMovel", true).commit();
        assertEquals(ListenableWorker.Result.success(), trabalho.doWork());
        assertEquals(1, trabalho.transferObservers.size());
    }

    @Test
    public void oInicioAgendaOEnvioTambemParaARedeMovel() throws Exception {
        BaseDeTeste.instalar();
        Robolectric.buildActivity(ActSplashScreen.class).setup();
        WorkSpecDao trabalhos = WorkManagerImpl.getInstance(App.getAppContext()).getWorkDatabase().workSpecDao();
        NetworkType[] rede = new NetworkType[1];
        for (int i = 0; i < 50 && rede[0] == null; i++) {
            // The work's database refuses the main thread.
            Thread leitura = new Thread(() -> trabalhos.getWorkSpecIdAndStatesForName("EnviarFotosClientesJob")
                    .forEach(envio -> rede[0] = trabalhos.getWorkSpec(envio.id).constraints.getRequiredNetworkType()));
            leitura.start();
            leitura.join();
            Thread.sleep(100);
        }
        assertEquals(NetworkType.CONNECTED, rede[0]);
    }
}
