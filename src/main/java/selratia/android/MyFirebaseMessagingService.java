/*
 * Handles Firebase messages: token refresh, per-user access-status changes, report requests and
 * remote requests to export the local database. onMessageReceived routes each message by its data
 * keys. It either stores a new access status and sends an open app back to login, or passes
 * reports to ReportProcessing and export codes to executaSolicitacao. Exports and token
 * registration run on worker threads and try each licensed server in turn.
 */
package selratia.android;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.facebook.common.internal.Files;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Services.Managers.ReportProcessing;
import selratia.android.activities.ActLogin;
import selratia.android.utilities.Preferencias;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Sends the value App returns after storing, not the raw parameter.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        App.setTokemfcm(s);
        enviaTokenWebservice(App.getTokenFirebase());
    }

    @Override
    public void onMessageSent(String s) {
        android.util.Log.e("MIS",s);
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        android.util.Log.e("MIS",s);
        super.onSendError(s, e);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent;

        String strStatusAcesso = remoteMessage.getData().get("ALTERAR_STATUS_ACESSO_RCA");
        String strCodUsuario = remoteMessage.getData().get("CODUSUARIO");

        // With no CODUSUARIO, the preference store name falls back to the bare prefix
        // STATUS_DE_ACESSO_DO_RCA.
        if (strCodUsuario == null) {
            strCodUsuario = "";
        }

        if (strStatusAcesso != null) {
            // parseInt throws on a non-numeric status and is not caught here. Login opens only for
            // a recognised status while App.APP_ABERTO is set, and clearing that flag stops later
            // messages from relaunching it.
            if (processarAcessoRca(Integer.parseInt(strStatusAcesso), strCodUsuario) && App.APP_ABERTO) {
                intent = new Intent(this, ActLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                App.APP_ABERTO = false;
            }
        } else {
            String flag = remoteMessage.getData().get("SOLICITAR_BASE");
            String type = remoteMessage.getData().get("type");
            // A REPORT message is processed and then still passed to executaSolicitacao, which
            // ignores it unless SOLICITAR_BASE is 10 or 11.
            if ("REPORT".equals(type)) {
                new ReportProcessing().execute(this, remoteMessage);
            }
            executaSolicitacao("SOLICITAR_BASE", remoteMessage);
        }
    }

    /**
     * Maps status 0, 1 and 2 to ATIVO, BLOQUEADO and INATIVO under one key in a per-user
     * preference store, and returns true. Any other status writes nothing and returns false. For
     * example, status 1 for user 42 stores BLOQUEADO in STATUS_DE_ACESSO_DO_RCA42.
     */
    public final boolean processarAcessoRca(int statusProcessamento, String codUsuario) {
        String CHAVE_PREFERENCIA = "STATUS_DE_ACESSO_DO_RCA" + codUsuario;
        Preferencias preferencias = new Preferencias(this, CHAVE_PREFERENCIA);

        switch (statusProcessamento) {
            case 0:

                preferencias.add("ALTERAR_STATUS_ACESSO_RCA", "ATIVO");
                preferencias.commit();
                return true;

            case 1:

                preferencias.add("ALTERAR_STATUS_ACESSO_RCA", "BLOQUEADO");
                preferencias.commit();
                return true;

            case 2:

                preferencias.add("ALTERAR_STATUS_ACESSO_RCA", "INATIVO");
                preferencias.commit();
                return true;

            default:
                return false;
        }

    }

    /**
     * Code 10 starts an export with no message, and code 11 starts an export carrying the message.
     * Any other value or flag does nothing.
     */
    public static void executaSolicitacao(String flag, RemoteMessage remoteMessage) {
        if ("SOLICITAR_BASE".equals(flag)) {
            if ("10".equals(remoteMessage.getData().get("SOLICITAR_BASE"))) {
                exportarBaseDados();
            } else if ("11".equals(remoteMessage.getData().get("SOLICITAR_BASE"))) {
                exportarBaseDados(remoteMessage);
            }
        }
    }

    /**
     * The lock covers only creating and starting the thread, not the export it runs.
     */
    public static synchronized void exportarBaseDados(final RemoteMessage remoteMessage) {
        new Thread() {
            public void run() {
                try {
                    if (Configuracoes.ExportarBaseDados()) {

                        DateFormat ft = new SimpleDateFormat("dd-MM-yyyy");


                        // The file name is the rca id, app version and date (dd-MM-yyyy) joined by
                        // underscores, plus .zip. The API 33 path puts it under the app's external
                        // documents directory; otherwise it goes under shared external storage.
                        String fileName = App.getUsuario().getRcaId() + "_" +App.getAppVersion() +"_"+ ft.format(new Date()) + ".zip";
                        String pathBanco = App.isApi33()
                                ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/Bkp_banco/" + fileName
                                : Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/Bkp_banco/" + fileName;
                        File file = new File(pathBanco);

                        // Code 10 reads the whole zip into memory and uploads the bytes. Code 11
                        // uploads the File together with the message's client code and
                        // installation key.
                        if (remoteMessage == null) {


                            byte[] data = Files.toByteArray(file);

                            Configuracoes.uploadFile(data);
                        } else {
                            Configuracoes.uploadFile(file,
                                    remoteMessage.getData().get("CODIGO_CLIENTE"),
                                    remoteMessage.getData().get("CHAVE_INSTALACAO"));
                        }
                    } else if (remoteMessage != null) {
                        EnviarDadosWebServiceBase(String.valueOf(App.getUsuario().getId()), false);
                    }
                } catch (Exception ex) {
                    // Any failure sends the same report for message-driven exports. The report
                    // goes out from this worker thread, so the network call stays off the caller's
                    // thread.
                    if (remoteMessage != null) {
                        EnviarDadosWebServiceBase(String.valueOf(App.getUsuario().getId()), false);
                    }
                    Log.e("MyFirebaseMessagingServ", ex.getMessage() != null ? ex.getMessage() : "exportarBaseDados");
                }
            }
        }.start();
    }

    public static synchronized void exportarBaseDados() {
        exportarBaseDados(null);
    }

    /**
     * Tries each licensed server in order and returns true at the first call that completes. It
     * returns false when every address fails or none is configured. A GPS_PORT of 0 means each
     * server's own port plus two; any other value is used for all servers.
     */
    public static boolean EnviarDadosWebServiceBase(String mensagem, boolean sucesso) {
        LicenseConfig licenca = Configuracoes.ObterConfiguracoesRegistro().getLicenca();
        Integer porta = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_PORT", 0);
        for (ServerAddress serverAddress : licenca.getServerAddresses()) {
            final int portaServidor = porta.equals(0) ? serverAddress.getPort() + 2 : porta;
            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "AtualizaInformacoesSolicitacaoBase";
            final String SOAPACTION = "http://tempuri.org/ISalesOperationsApk/AtualizaInformacoesSolicitacaoBase";
            final String URL = String.format("http://%s:%s/SalesOperationsApk", serverAddress.getAddress().trim(), portaServidor);

            try {
                // Sets a process-wide system property, disabling HTTP keep-alive for every later
                // connection, not only this one.
                System.setProperty("http.keepAlive", "false");

                SoapObject soapObjectRequest = new SoapObject(NAMESPACE, METHOD_NAME);
                soapObjectRequest.addProperty("pSucesso", sucesso);
                soapObjectRequest.addProperty("pMensagem", mensagem);
                final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObjectRequest);
                // Times out after 15000 milliseconds, so an unreachable server throws and the loop
                // moves on to the next address.
                final HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 15000);


                androidHttpTransport.call(SOAPACTION, envelope);
                // A reply that is not a SoapPrimitive throws ClassCastException, which the empty
                // catch treats as failure for this address.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                return true;
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Registers the token off the calling thread, trying server addresses at port plus two until
     * one succeeds. A failure reading configuration or the user is logged and ends the attempt.
     */
    public static void enviaTokenWebservice(final String token) {
        new Thread() {
            public void run() {
                try {
                    for (ServerAddress serverAddress : Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses()) {
                        if (MyFirebaseMessagingService.enviaTokenFirebase(token, App.getUsuario().getId(), String.format("http://%s:%d/Reports", serverAddress.getAddress(), serverAddress.getPort() + 2)))
                            break;
                    }
                } catch (Exception ex) {
                    norvavan.android.Util.Log.e("MyFirebaseMessagingServ", ex.getMessage() != null ? ex.getMessage() : "enviaTokenWebservice");
                }
            }
        }.start();
    }

    /**
     * No timeout is given to this transport, unlike in EnviarDadosWebServiceBase. Success means
     * only that the call returned without throwing.
     */
    public static boolean enviaTokenFirebase(String token, int codUsuario, String url) {
        final String NAMESPACE = "http://tempuri.org/";
        final String METHOD_NAME = "AtualizarToken";
        final String SOAPACTION = "http://tempuri.org/IReports/AtualizarToken";
        try {
            SoapObject soapObjectRequest = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo paramData = new PropertyInfo();
            paramData.type = PropertyInfo.STRING_CLASS;
            soapObjectRequest.addProperty("pToken", token);
            soapObjectRequest.addProperty("pCodUsuario", codUsuario);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(soapObjectRequest);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(SOAPACTION, envelope);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
