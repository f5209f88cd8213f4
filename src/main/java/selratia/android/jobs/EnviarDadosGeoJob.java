/*
 * Repeating android-job task that drives GPS tracking and uploads positions. On each run, if GPS
 * data is not blocked and the user is not inactive, it checks the configured daily tracking
 * window: inside it, it starts the GPS service by broadcast when needed and starts two background
 * senders; outside it, it stops the service. enviarDados reads unsent Rastreamento records from
 * SQLite and turns them into GeoLocation objects through getGeoLocation and distancia, which share
 * the static reference location and capture time. It posts them to each configured server's SOAP
 * Geo endpoint until one accepts, writes the batch back, and may chain another send. The static
 * enviando flag keeps one send cycle at a time.
 */
package selratia.android.jobs;

import android.content.Intent;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.gson.Gson;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import norvavan.android.Data.Utilities.JSONSerializationManager;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GeoEnviaPedidosBLL;
import selratia.android.BLL.GeoLocations;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.enums.GeoSmartLocationEnum;

public class EnviarDadosGeoJob extends Job {

    /**
     * Reference point for distance calculation. getGeoLocation seeds it from the last sent
     * position, and distancia replaces it with every record it converts. It is static, so every
     * send thread shares it.
     */
    public static Rastreamento oldLocationAtual = null;
    /**
     * Capture time of the last accepted record, used to throttle plain positions by
     * gpsTrackingInterval. When it is null, no sent position exists, so the first plain position
     * is always accepted.
     */
    public static DateTime dateTimeCaptura = null;
    /**
     * Refreshed from configuration on every run; when true, getGeoLocation drops records whose
     * additional info is null.
     */
    public static boolean gpsEnviaCoordenadas = false;

    @Override
    public Result onRunJob(Params params) {
        // The default is "N", so a missing setting makes the flag false.
        gpsEnviaCoordenadas = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_ENVIA_COORDENADAS", "N").equals("S");
        // Must run before the window checks below, which read the tracking start and stop times it
        // loads.
        GeoSmartLocation.loadGPSConfigurationData();

        // When the guard fails, nothing is sent and the GPS service is left as it is, but the job
        // is still rescheduled.
        if (!App.bloqueiaDadosGPS() && App.getUsuario().getStatus() != User.StatusUsuario.Inativo) {

            // The window is exclusive: a time exactly equal to start or stop counts as outside. If
            // either bound is null, the else branch runs and the service is stopped.
            if (GeoSmartLocation.gpsTrackingTimeStart != null && GeoSmartLocation.gpsTrackingTimeStop != null && LocalTime.now().isAfter(GeoSmartLocation.gpsTrackingTimeStart) && LocalTime.now().isBefore(GeoSmartLocation.gpsTrackingTimeStop)) {
                // Starts the service only when no instance exists; setPackage keeps the broadcast
                // inside this app.
                if (GeoSmartLocation.mGpsService == null) {
                    Intent intent = new Intent(GeoSmartLocationEnum.INICIAR_SERVICO_GPS.getValor()).setPackage(App.getAppContext().getPackageName());
                    App.getAppContext().sendBroadcast(intent);
                }
                // Both calls start their own threads, so onRunJob returns without waiting for the
                // uploads.
                enviarDadosExtras();
                // The 100 is not the batch size, which comes from GPS_QTD_MAX_ENVIO_SYNC. It caps
                // the follow-up query that decides whether to send again immediately.
                enviarDados(100);
            } else {
                // Stops the service only if it is running.
                if (GeoSmartLocation.mGpsService != null) {
                    Intent intent = new Intent(GeoSmartLocationEnum.PARAR_SERVICO_GPS.getValor()).setPackage(App.getAppContext().getPackageName());
                    App.getAppContext().sendBroadcast(intent);
                }
            }

        }

        // Returning RESCHEDULE on every path makes the library schedule this one-off request again
        // with its backoff criteria, which keeps the job repeating.
        return Result.RESCHEDULE;
    }

    /**
     * Schedules only when no request with this tag exists, so repeated calls never stack
     * duplicates. The tag must match the one used in the builder.
     */
    public static void iniciarJob() {
        JobManager jobManager = JobManager.instance();
        Set<JobRequest> allJobs = jobManager.getAllJobRequestsForTag("EnviarDadosGeoJob");
        if (allJobs.size() == 0) {
            EnviarDadosGeoJob.schedulePeriodicJob();
        }
    }

    public static void schedulePeriodicJob() {
        EnviarDadosGeoJob.scheduleAdvancedJob();
    }

    public static void scheduleAdvancedJob() {
        // One-off request that runs 30 to 40 seconds after scheduling and only with a network
        // connection, using linear backoff with a 5 000 ms base. setUpdateCurrent replaces any
        // pending request that has the same tag.
        new JobRequest.Builder("EnviarDadosGeoJob")
                .setExecutionWindow(30_000L, 40_000L).setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.LINEAR)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * Cancels every request for the given tag; pass "EnviarDadosGeoJob" to stop this job.
     */
    public static void cancelJob(String tag) {
        JobManager.instance().cancelAllForTag(tag);
    }

    /**
     * Set under the class lock in enviarDados and cleared by the worker thread in its finally
     * block, so a call made while a cycle runs returns at once.
     */
    public static boolean enviando;

    /**
     * Each call starts a new thread that sends the current location and visits through
     * GeoEnviaPedidosBLL, then disposes it.
     */
    public final void enviarDadosExtras() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeoEnviaPedidosBLL geoEnviaPedidosBLL = new GeoEnviaPedidosBLL();
                geoEnviaPedidosBLL.EnviarDados(App.getGeoLocalizacaoAtual());
                geoEnviaPedidosBLL.EnviaVisita();
                geoEnviaPedidosBLL.Dispose();
            }
        }).start();
    }

    /**
     * Because the method is synchronized, the check and set of enviando cannot interleave between
     * callers. The real work runs on a new thread, so the method returns at once.
     */
    public static synchronized void enviarDados(final int quantidadeLimiteParaRegistrosPendentes) {
        if (EnviarDadosGeoJob.enviando)
            return;

        EnviarDadosGeoJob.enviando = true;
        new Thread(new Runnable() {
            public void run() {
                boolean reenviar = false;
                try {
                    // Batch size per cycle, defaulting to 100. The combined list below can hold up
                    // to twice this number.
                    Integer quantidadeMax = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_QTD_MAX_ENVIO_SYNC", 100);
                    final List<Rastreamento> listCheck = new RastreamentoDaoSqlite().listarCheckInOutNaoEnviadosUsuario(String.valueOf(App.getUsuario().getRcaId()), quantidadeMax, 0);
                    final List<Rastreamento> listaParaEnviar = new RastreamentoDaoSqlite().listarNaoEnviadosUsuario(String.valueOf(App.getUsuario().getRcaId()), quantidadeMax, 0);
                    // Junta os check in/out aos demais registros, sem repetir
                    if (!listCheck.isEmpty()) {
                        // removeAll relies on Rastreamento.equals. For example, check-ins {A, B}
                        // and pending {B, C} give {B, C, A}.
                        listCheck.removeAll(listaParaEnviar);
                        listaParaEnviar.addAll(listCheck);
                    }
                    List<GeoLocation> locations = new ArrayList<>();
                    List<GeoLocation> listaEnvio = new ArrayList<>();

                    // With an empty batch nothing is posted, but the finally block still clears
                    // old records.
                    if (!listaParaEnviar.isEmpty()) {
                        locations = getGeoLocation(listaParaEnviar, true);

                        if (!locations.isEmpty()) {
                            for (GeoLocation location: locations) {
                                // Keeps only locations whose time of day lies strictly inside the
                                // tracking window; listaParaEnviar itself is not filtered.
                                if (GeoSmartLocation.gpsTrackingTimeStart != null &&
                                        GeoSmartLocation.gpsTrackingTimeStop != null &&
                                        LocalTime.fromDateFields(location.getData())
                                        .isAfter(GeoSmartLocation.gpsTrackingTimeStart) &&
                                        LocalTime.fromDateFields(location.getData())
                                        .isBefore(GeoSmartLocation.gpsTrackingTimeStop)){

                                    listaEnvio.add(location);
                                }
                            }
                            // A port of 0 means each server's own port plus 2 is used, so a server
                            // on 8080 is called on 8082.
                            Integer port = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_PORT", 0);
                            List<ServerAddress> serverAddressList = Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses();
                            // Servers are tried in list order; the first accepted post ends the
                            // loop. If every post fails, nothing is written back, so the records
                            // stay unsent for a later cycle.
                            for (ServerAddress svccfg : serverAddressList) {
                                int portaServidor = port.equals(0) ? svccfg.getPort() + 2 : port;

                                String server = String.format("http://%s:%s/Geo", svccfg.getAddress().trim(), portaServidor);
                                if (enviarDadosWebService(server, listaEnvio)) {
                                    // Writes back the whole batch, whose send time getGeoLocation
                                    // set on every record, including records that were skipped or
                                    // filtered out of listaEnvio.
                                    new RastreamentoDaoSqlite().alterar(listaParaEnviar);

                                    final List<Rastreamento> proximaListaParaEnvio = new RastreamentoDaoSqlite().listarNaoEnviadosUsuario(String.valueOf(App.getUsuario().getRcaId()), quantidadeLimiteParaRegistrosPendentes, 0);

                                    // Sends again when the first pending record is at least
                                    // gpsTrackingInterval old, or when real-time mode is on. For
                                    // example, with an interval of 60 000 ms and a record captured
                                    // 90 s ago, 90 000 >= 60 000, so reenviar is set.
                                    if (!proximaListaParaEnvio.isEmpty() && ((new DateTime().getMillis() -proximaListaParaEnvio.get(0).getDataHoraCaptura().getMillis()) >= GeoSmartLocation.gpsTrackingInterval || GeoSmartLocation.gpsTrackingRealTime)) {
                                        reenviar = true;
                                    }

                                    // Returning from the try still runs the finally block, which
                                    // performs the chained send.
                                    return;
                                }
                            }
                        } else {
                            // Writes back the batch even when getGeoLocation produced nothing, for
                            // example when gpsEnviaCoordenadas dropped every record.
                            new RastreamentoDaoSqlite().alterar(listaParaEnviar);
                        }
                    }
                } catch (Exception e) {
                    EnviarDadosGeoJob.enviando = false;
                    Log.e("ERROR_GeoLocations", e.toString());
                } finally {
                    try {
                        // Cutoff is six days before now for this user's sent records; a failure
                        // here is only printed.
                        new RastreamentoDaoSqlite().limparRastreamentosAntigosEnviados(String.valueOf(App.getUsuario().getRcaId()), new DateTime().minusDays(6));
                    } catch (PersistenciaExcecao persistenciaExcecao) {
                        persistenciaExcecao.printStackTrace();
                    }
                    // Cleared before the chained call, so the guard in the nested enviarDados does
                    // not reject it.
                    EnviarDadosGeoJob.enviando = false;
                    if (reenviar)
                        EnviarDadosGeoJob.enviarDados(quantidadeLimiteParaRegistrosPendentes);
                }
            }
        }).start();
    }

    /**
     * Converts one record into a GeoLocation. The distance is measured from the shared reference,
     * or 0 for the first record; the record then becomes the new reference and capture time. The
     * distance is rounded up to 8 decimals, so 0.123456789 becomes 0.12345679. The comma replace
     * is needed because DecimalFormat uses the default locale, which may print "0,12345679", and
     * Float.parseFloat rejects that.
     */
    public static GeoLocation distancia(Rastreamento localizacao, boolean enviar) {
        //Distancia
        if (oldLocationAtual != null) {
            localizacao.calculaDistancia(oldLocationAtual);
        } else {
            localizacao.setDistancia(0.0F);
        }

        oldLocationAtual = localizacao;
        dateTimeCaptura = localizacao.getDataHoraCaptura();
        DecimalFormat df = new DecimalFormat("#.########");
        df.setRoundingMode(RoundingMode.UP);
        localizacao.setDistancia(Float.parseFloat(df.format(localizacao.getDistancia()).replace(",", ".")));
        return new GeoLocation(App.getUsuario(), localizacao, enviar);
    }

    /**
     * Seeds the shared reference from the last sent position. If none exists, only dateTimeCaptura
     * is reset and oldLocationAtual keeps its previous value. Then it handles each record by its
     * additional info: "Ped" orders, JSON check-in/out records, records starting with "Status",
     * which are dropped, and plain positions, which are throttled.
     */
    public static List<GeoLocation> getGeoLocation(List<Rastreamento> locations, boolean enviar) {
        try {
            List<Rastreamento> list = new RastreamentoDaoSqlite().listarUltimasPosicoesEnviadas(String.valueOf(App.getUsuario().getRcaId()), 1);
            if (list != null && !list.isEmpty()) {
                oldLocationAtual = list.get(0);
                dateTimeCaptura = oldLocationAtual.getDataHoraCaptura();
            } else {
                dateTimeCaptura = null;
            }
        } catch (PersistenciaExcecao persistenciaExcecao) {
            persistenciaExcecao.printStackTrace();
        }
        List<GeoLocation> retorno = new ArrayList<>();
        Rastreamento oldLocation = null;
        DateTime horaEnvio = new DateTime();
        for (Rastreamento localizacao: locations) {
            // Set before any skip, so every record in the input carries this send time when it is
            // written back.
            localizacao.setDataHoraEnvio(horaEnvio);

            // An empty string passes this test and is then handled as a plain position.
            if (gpsEnviaCoordenadas && localizacao.getInformacoesAdicionais() == null) {
                continue;
            }

            try {
                if (localizacao.getInformacoesAdicionais() != null && !"".equals(localizacao.getInformacoesAdicionais())) {
                    // Se possui o campo extra: Pedido;
                    if (localizacao.getInformacoesAdicionais().startsWith("Ped")) {
                        GeoLocation geoLocation = distancia(localizacao, enviar);
                        // "Ped123;45" becomes "123;45", giving order 123 and client 45. A
                        // malformed value throws and the record is dropped by the catch below.
                        String[] splitPedido = localizacao.getInformacoesAdicionais().substring(3).split(";");
                        geoLocation.setNumped(Long.parseLong(splitPedido[0]));
                        geoLocation.setCodcli(Integer.parseInt(splitPedido[1]));
                        geoLocation.setRastreamento(null);
                        retorno.add(geoLocation);
                        // Senão verifica se foi check in/out
                    } else if (!localizacao.getInformacoesAdicionais().startsWith("Status")) {
                        GeoLocation geoLocation = distancia(localizacao, enviar);
                        GeoLocation geoLocationJson = new Gson().fromJson(localizacao.getInformacoesAdicionais(), GeoLocation.class);

                        // The first JSON record uses the distance from the shared reference; later
                        // ones use the distance from the previous record in this input list.
                        if (oldLocation == null) {
                            geoLocationJson.setDistancia(geoLocation.getDistancia());
                        } else {
                            geoLocationJson.setDistancia(GeoLocations.calcularDistancia(localizacao, oldLocation));
                        }

                        geoLocationJson.setRastreamento(null);
                        retorno.add(geoLocationJson);
                    }
                    // Senão envia apenas a posição;
                } else {
                    if (dateTimeCaptura != null) {
                        // The throttle is measured from the last accepted record, because
                        // distancia moves dateTimeCaptura forward. With a 30 000 ms interval and
                        // the last record at 10:00:00, a record at 10:00:20 is skipped, while one
                        // at 10:00:35 is accepted and becomes the new reference.
                        if ((localizacao.getDataHoraCaptura().getMillis() - dateTimeCaptura.getMillis()) >= GeoSmartLocation.gpsTrackingInterval || GeoSmartLocation.gpsTrackingRealTime) {
                            GeoLocation geoLocation = distancia(localizacao, enviar);
                            geoLocation.setRastreamento(null);
                            retorno.add(geoLocation);
                        }
                    } else {
                        GeoLocation geoLocation = distancia(localizacao, enviar);
                        geoLocation.setRastreamento(null);
                        retorno.add(geoLocation);
                    }
                }
            } catch (Exception exc) {
            }
            // Advances for every record not skipped at the gpsEnviaCoordenadas check, including
            // records dropped by the catch.
            oldLocation = localizacao;
        }
        return retorno;
    }

    /**
     * Makes a SOAP 1.1 call with .NET-style encoding and a 150 000 ms timeout, sending the list as
     * one JSON string. It returns the server's boolean reply, or false on any exception.
     */
    public static boolean enviarDadosWebService(String wsdlUrl, List<GeoLocation> dados) {
        String methodName = "SalvarGeoLocalizacoes";
        String namespace = "http://tempuri.org/";
        String soapAction = namespace + "IGeoLocation/" + methodName;

        try {
            // This sets a JVM-wide system property, not one limited to this call.
            System.setProperty("http.keepAlive", "true");

            SoapObject soapObject = new SoapObject(namespace, methodName);
            soapObject.addProperty("pGeoDados", JSONSerializationManager.SerializeObject(dados, null));
            soapObject.addProperty("isGeoPedido", false); // Informa ao webservice q não é o GeoPedido

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);

            HttpTransportSE transportSE = new HttpTransportSE(wsdlUrl, 150000);
            transportSE.call(soapAction, envelope);

            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            // parseBoolean yields true only for "true" in any letter case; any other reply counts
            // as a failure.
            return Boolean.parseBoolean(response.toString());
        } catch (Exception ex) {
            Log.w("PESALES_SRVC_GEO", "Problemas ao obter informacoes do WebService");
            Log.w("PESALES_SRVC_GEO", "1" + ex.getMessage());
        }

        return false;
    }
}
