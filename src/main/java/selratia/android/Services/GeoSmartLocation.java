/*
 * Runs as an IntentService: a start action loads GPS settings into static fields, then starts and
 * binds the library GPSService, and a stop action stops and unbinds it. The flags, time window,
 * interval and the bound handle mGpsService are static, so they persist across intents and are
 * shared with the static helpers. loadGPSConfigurationData must therefore run before anything
 * checks those flags. Once bound, mConnection chooses between continuous tracking inside the
 * configured time window, with a one-minute log alarm, and saving a single coordinate. The capture
 * helpers ask the bound service for a best location and store it as a Rastreamento row, plus a
 * GeoLocation when an order with a client is open.
 */
package selratia.android.Services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import qualalor.com.br.lib.arquitetura.Configuracao;
import qualalor.com.br.lib.arquitetura.MaxGPSLib;
import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.arquitetura.persistencia.PersistenciaSqlite;
import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;
import qualalor.com.br.lib.service.GPSService;

import norvavan.android.Util.Log;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.DAL.GeoLocations;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.GeoPedido;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.Receivers.RegistraLogReceiver;
import selratia.android.enums.GeoSmartLocationEnum;
import selratia.android.utilities.UtilitiesSincronizacao;

/**
 * Processa os comandos de início e parada do serviço de geolocalização
 */
public class GeoSmartLocation extends IntentService {

    /**
     * The name passed to IntentService names its worker thread; each intent is handled there, one
     * at a time.
     */
    public GeoSmartLocation() {
        super("GeoSmartLocation");
    }

    //Para uso do gps tracking
    public static Intent gpsServiceIntent;
    /**
     * Set only by mConnection when GPSService binds and cleared by finaliza; the static helpers do
     * nothing while it is null.
     */
    public static GPSService.IGPSService mGpsService;
    public static Boolean gpsTrackingRealTime = false;
    public static boolean gpsTrackingEnabled;
    /**
     * Holds milliseconds after loadGPSConfigurationData has run; the initial 1 is only a
     * placeholder until then.
     */
    public static long gpsTrackingInterval = 1;
    public static LocalTime gpsTrackingTimeStart;
    public static LocalTime gpsTrackingTimeStop;
    public Context context = null;
    public static LocalDateTime gpsLastEnviodDate;
    public static boolean gpsEnviaCoordenadas;
    /**
     * Starts as true and is refreshed only when a user is cached, so GPS stays blocked until a
     * user is known.
     */
    public static boolean bloqueiaUsoGPS = true;

    public static Boolean gpsEnviaPedidos = false;

    public Configuracao configuracao;

    @Override
    public void onHandleIntent(Intent intent) {
        // Stamped with the time of each handled intent, whatever its action.
        gpsLastEnviodDate = LocalDateTime.now();

        // Must come first: iniciarServicoGpsInicial and mConnection read the flags and time window
        // it fills.
        loadGPSConfigurationData();
        context = this;
       if ( App.getUsuarioSemBuscarBanco() != null) {
           bloqueiaUsoGPS = App.bloqueiaDadosGPS();
       }

        configuracao = MaxGPSLib.getConfiguracao();

        // Built once and kept static, so a later instance handling the stop action reuses the same
        // intent.
        if (gpsServiceIntent == null)
            gpsServiceIntent = new Intent(this, GPSService.class);

        if (intent != null){
            if (intent.getAction() != null) {
                // Intents without an action, or with any other action, do nothing beyond the
                // setting load above.
                if(intent.getAction().equals(GeoSmartLocationEnum.INICIAR_SERVICO_GPS.getValor())){
                    iniciarServicoGpsInicial();
                } else if(intent.getAction().equals(GeoSmartLocationEnum.PARAR_SERVICO_GPS.getValor())){
                    finaliza();
                }
            }
        }
    }

    public void iniciarServicoGpsInicial(){
        // Starting as well as binding keeps GPSService running after this service unbinds in
        // onDestroy; BIND_AUTO_CREATE then calls mConnection once the service is up.
        if (gpsTrackingEnabled || gpsEnviaCoordenadas) {
            startService(gpsServiceIntent);
            bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void finaliza() {
        try {
            this.stopService(gpsServiceIntent);
            if (mGpsService != null) {
                // Tracking is switched off before the static handle is cleared, so later calls to
                // the static helpers find no service.
                mGpsService.rastrearUsuario(false, null);
                mGpsService = null;
            }
            RegistraLogReceiver.gravarLogProvedor("I", "Rastreio GPS");
            try {
                this.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                // This instance holds no binding; an earlier instance's binding ended with it.
            }
        }catch (Exception ex){
            Log.e("GeoSmartLocation", "finaliza", ex);
        }
    }

    /**
     * The binding that this instance made ends with it: the service stops itself after each
     * intent.
     */
    @Override
    public void onDestroy() {
        try {
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            // This instance holds no binding: tracking was off, or finaliza ended it.
        }
        super.onDestroy();
    }

    /**
     * Every bind uses this one callback; the class-name check ignores connections to any other
     * component.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                if (GPSService.class.getName().equals(className.getClassName())) {
                    mGpsService = (GPSService.IGPSService) service;

                    // Continuous tracking is skipped if the user is inactive, the tracking setting
                    // (read fresh here) is not "S", or GPS use is blocked. In that case at most
                    // one coordinate is saved, and only when coordinate sending is on.
                    if(App.getUsuario().getStatus() == User.StatusUsuario.Inativo || (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S") || bloqueiaUsoGPS)) {
                        mGpsService = (GPSService.IGPSService) service;
                        salvarCoordenadaAtual();
                    } else {
                        // Both ends are strict. With 0800–1800, tracking starts at 08:00:01 but
                        // not at exactly 08:00:00.000, or from 18:00 on. With the default
                        // 0000–2359 it never starts during the day's last minute.
                        if (gpsTrackingTimeStart != null && gpsTrackingTimeStop != null)
                            if (gpsTrackingTimeStart.isBefore(LocalTime.now())
                                    && gpsTrackingTimeStop.isAfter(LocalTime.now())) {
                                mGpsService.rastrearUsuario(true, String.valueOf(App.getUsuario().getRcaId()));
                                //Log de raastreio
                                RegistraLogReceiver.gravarLogProvedor("A", "Rastreio GPS");

                                Calendar calendar = Calendar.getInstance();
                                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                if (alarm != null) {
                                    // Fires the package-limited "alarm.SALVALOG" broadcast every
                                    // 60000 ms (one minute) starting now. A later call with the
                                    // same request code and intent replaces this alarm instead of
                                    // adding another.
                                    alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60000, PendingIntent.getBroadcast(GeoSmartLocation.this, 0, new Intent("alarm.SALVALOG").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
                                }
                            }
                    }
                    enviaLogFirebase("Rastreio GPS", "A");

                }
            } catch (Exception ex) {
                Log.e("GeoSmartLocation", "Erro ao iniciar o rastreamento de usuários.", ex);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            //Log de raastreio
            RegistraLogReceiver.gravarLogProvedor("I", "Rastreio GPS");
            try {
                // This callback runs when the connection is lost, not on a normal unbind.
                // Listeners get SINAL_PARADA_SERVICO_GPS, and the service is then started and
                // bound again with this same callback.
                Intent broadCastIntent = new Intent("SINAL_PARADA_SERVICO_GPS").setPackage(getPackageName());
                sendBroadcast(broadCastIntent);
                if (GPSService.class.getName().equals(className.getClassName())) {
                    startService(gpsServiceIntent);
                    bindService(gpsServiceIntent, this, BIND_AUTO_CREATE);
                }
            } catch (Exception ex) {
                Log.e("GeoSmartLocation", "Erro ao iniciar o rastreamento de usuários.", ex);
            }
        }
    };

    public static void limpaInformacoesAdicionais() {
        // A no-op while no service is bound.
        if (mGpsService != null) mGpsService.setDadosAdicionaisRastreamento(null);
    }

    /**
     * Carrega configuracões do aplicativo
     */
    public static void loadGPSConfigurationData() {
        try {
            // Needs both the registry settings and the database. If either is missing, only
            // gpsTrackingEnabled is reset; the other flags keep whatever an earlier call left.
            if (Configuracoes.VerificaExistenciaConfiguracoesRegistro() && Configuracoes.VerificaExistenciaBancoDeDados()) {
                //Verifica se o rastreamento está habilitado
                gpsTrackingEnabled = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S");
                //Intervalo de gravação de coordenadas
                double interval = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_INTERVAL", 1);
                // The interval is in seconds with a floor of 60: the default 1 becomes 60, 30
                // becomes 60, and 90 stays 90.
                if (interval < 60) interval = 60;
                gpsEnviaPedidos = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_ENVIAPEDIDOS", "N").equals("S");
                //Envia em tempo real
                gpsTrackingRealTime = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_REAL_TIME", "N").equals("S");
                //Verifica se é para enviar coordenadas
                gpsEnviaCoordenadas = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_ENVIA_COORDENADAS", "N").equals("S");
                //Carrega informações sobre os checkins não finalizados
                GeoLocations geo = new GeoLocations();
                // True when at least one check-in has no checkout yet.
                App.setCheckinAndamento(geo.CarregarCheckinSemCheckout().size() > 0);
                geo.Dispose();
                try {
                    // Converted to milliseconds after truncating the seconds, so 60 gives 60000
                    // and 90.7 gives 90000.
                    gpsTrackingInterval = TimeUnit.SECONDS.toMillis((long) interval);
                } catch (Exception e) {
                    gpsTrackingInterval = 1000;
                }
            } else {
                gpsTrackingEnabled = false;
            }

            // The window is loaded only when a GPS feature is on. Otherwise both ends are cleared,
            // which makes mConnection skip continuous tracking.
            if (gpsTrackingEnabled || gpsEnviaCoordenadas) {
                String gpsTrackingTimeStartStr = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_STARTTIME", "0000");
                String gpsTrackingTimeStopStr = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_STOPTIME", "2359");

                try {
                    // Times are four-digit HHmm, so "0730" is 07:30; an unparsable start falls
                    // back to 00:00 and an unparsable stop to 23:59.
                    gpsTrackingTimeStart = LocalTime.parse(gpsTrackingTimeStartStr, DateTimeFormat.forPattern("HHmm"));
                } catch (Exception e) {
                    gpsTrackingTimeStart = LocalTime.parse("0000", DateTimeFormat.forPattern("HHmm"));
                }
                try {
                    gpsTrackingTimeStop = LocalTime.parse(gpsTrackingTimeStopStr, DateTimeFormat.forPattern("HHmm"));
                } catch (Exception e) {
                    gpsTrackingTimeStop = LocalTime.parse("2359", DateTimeFormat.forPattern("HHmm"));
                }
            } else {
                gpsTrackingTimeStop = null;
                gpsTrackingTimeStart = null;
            }

        } catch (Exception ex) {
            // Any failure is only logged, so the fields set before it keep their new values.
            Log.e("GeoSmartLocation", "loadGPSConfigurationData", ex);
        }
    }

    /**
     * Stores one tracking row from the bound service's best location. Does nothing unless
     * coordinate sending is on and a service is bound.
     */
    public static void salvarCoordenadaAtual() {
        if (gpsEnviaCoordenadas) {
            if (mGpsService != null) {
                mGpsService.solicitarLocalizacao(new GPSService.OnMelhorLocalizacaoCapturadaListener() {
                    @Override
                    public void onLocalizacaoCapturadaSucesso(Location melhorLocalizacao) {
                        GeoLocation geoLocation = new GeoLocation(App.getUsuario(), melhorLocalizacao);
                        // Checked again because the location arrives later, and finaliza may have
                        // cleared the handle by then.
                        if (mGpsService != null) {
                            Rastreamento rastreamento = new Rastreamento();

                            rastreamento.setLatitude(geoLocation.getLatitude());
                            rastreamento.setLongitude(geoLocation.getLongitude());
                            rastreamento.setVelocidade(geoLocation.getSpeed());
                            rastreamento.setCodigoUsuario(String.valueOf(App.getUsuario().getRcaId()));
                            // A random UUID gives each captured row its own hash.
                            rastreamento.setHash(UUID.randomUUID().toString());
                            rastreamento.setLatitude(geoLocation.getLatitude());
                            rastreamento.setLongitude(geoLocation.getLongitude());
                            // Going through the float's string keeps its short decimal form: 1.1f
                            // becomes 1.1 rather than 1.100000023841858 from plain widening.
                            rastreamento.setVelocidade(Double.parseDouble(Float.toString(geoLocation.getSpeed())));
                            rastreamento.setAcuracia(Double.parseDouble(Float.toString(geoLocation.getAccuracy())));
                            rastreamento.setDataHoraCaptura(new DateTime(geoLocation.getData()));
                            geoLocation.setRastreamento(null);
                            // The row is saved with no send time.
                            rastreamento.setDataHoraEnvio(null);

                            //Se tem um pedido aberto salva sempre alocalizaçaõ com o pedido.
                            if (App.getPedido() != null) {
                                // An open order with a client also gets its own GeoLocation record
                                // of type "Pedido".
                                if(App.getPedido().getCliente() != null) {
                                    selratia.android.BLL.GeoLocations geoLocations = new selratia.android.BLL.GeoLocations();
                                    geoLocation.setNumped(App.getPedido().getNumPedido());
                                    geoLocation.setCodcli(App.getPedido().getCliente().getCodigo());
                                    geoLocation.setTipo("Pedido");
                                    geoLocation.setVltotal(App.getPedido().getValorTotal());
                                    geoLocations.SalvarGeoLocalizacao(geoLocation);
                                }
                            }

                            PersistenciaSqlite<Rastreamento> persistenciaSqlite = new RastreamentoDaoSqlite();
                            try {
                                // An insert failure is only printed, and that capture is not
                                // stored.
                                persistenciaSqlite.incluir(rastreamento);
                            } catch (PersistenciaExcecao persistenciaExcecao) {
                                persistenciaExcecao.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLocalizacaoCaputaradaGeocoding(List<Address> addresses) {
                        Log.e("GeoSmartLocation", "não foi posível capturar a coordenada");
                    }
                });
            }
        }
    }

    public final void enviaLogFirebase(String acao, String status){
        if (App.getUsuario() != null) {
            App.getUsuario().getId();
            App.getUsuario().getRcaId();
            App.getUsuario().getCodigoEmpresa();
        }
    }
    /**
     * Verifica se o Aparelho está em Modo de economia de bateria
     * @param context
     * @return (Boolean)
     */
    public static boolean modoEconomiaDeBateria(Context context) throws Settings.SettingNotFoundException {
        // On API 21 and up, when a PowerManager exists, the system battery-saver flag decides.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //se for api 21 ou maior, faz a verificação
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager != null)
        {
            boolean power_save_mode = powerManager.isPowerSaveMode();
            return power_save_mode;
        }
        else{
            // Below that, a battery level of 15% or less counts as saving whatever the location
            // mode: "15%" gives true, "16%" gives false.
            Integer nivelBateria = Integer.parseInt(UtilitiesSincronizacao.nivelBateria(context).replace("%",""));
            switch (verificarPrecisaoGPS(context)) {
                case 3: {
                    //Verifica se o nivel de bateria ta menor ou igual a 15%, se tiver ta em modo de economia
                    return nivelBateria <= 15;
                }
                default: {
                    return nivelBateria <= 15;
                }
            }
        }
    }
    /**
     * Verifica a precição do GPS
     */
    public static int verificarPrecisaoGPS(Context context) {
        int LOCATION_MODE = 0;

        try {
            // A missing setting leaves 0, the same value the legend below gives for location off.
            LOCATION_MODE = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

         /*
         0 - Desligado
         1 - Sensores
         2 - Rede
         3 - Alta precisão
         */

        return LOCATION_MODE;
    }

    /**
     * Unlike salvarCoordenadaAtual, this ignores the coordinate-sending flag and runs whenever a
     * service is bound. It also records more order details.
     */
    public static void capturarLocalizacao() {
        if (mGpsService != null) {
            mGpsService.solicitarLocalizacao(new GPSService.OnMelhorLocalizacaoCapturadaListener() {
                @Override
                public void onLocalizacaoCapturadaSucesso(Location melhorLocalizacao) {

                    GeoLocation geoLocation = new GeoLocation(App.getUsuario(), melhorLocalizacao);


                    Rastreamento rastreamento = new Rastreamento();

                    rastreamento.setLatitude(geoLocation.getLatitude());
                    rastreamento.setLongitude(geoLocation.getLongitude());
                    rastreamento.setVelocidade(geoLocation.getSpeed());
                    rastreamento.setCodigoUsuario(String.valueOf(App.getUsuario().getRcaId()));
                    rastreamento.setHash(UUID.randomUUID().toString());
                    rastreamento.setLatitude(geoLocation.getLatitude());
                    rastreamento.setLongitude(geoLocation.getLongitude());
                    rastreamento.setVelocidade(Double.parseDouble(Float.toString(geoLocation.getSpeed())));
                    rastreamento.setAcuracia(Double.parseDouble(Float.toString(geoLocation.getAccuracy())));
                    rastreamento.setDataHoraCaptura(new DateTime(geoLocation.getData()));
                    geoLocation.setRastreamento(null);
                    rastreamento.setDataHoraEnvio(null);

                    //Se tem um pedido aberto salva sempre alocalizaçaõ com o pedido.
                    if (App.getPedido() != null && App.getPedido().getCliente() != null) {
                        selratia.android.BLL.GeoLocations geoLocations = new selratia.android.BLL.GeoLocations();
                        GeoPedido geopedido = new GeoPedido();
                        geopedido.setNumpedido(App.getPedido().getNumPedido());
                        geoLocation.setNumped(App.getPedido().getNumPedido());
                        geoLocation.setCodcli(App.getPedido().getCliente().getCodigo());
                        // The quote test comes first, so a quote whose sale type is a bonus is
                        // still labelled "Orçamento".
                        if (App.getPedido().isTipoPedidoOrcamento()) {
                            geoLocation.setTipo("Orçamento");
                        }
                        else if (App.getPedido().getTipoVenda().isBonificacao()) {
                            geoLocation.setTipo("Bonificação");
                        }
                        else{
                            geoLocation.setTipo("Pedido");
                        }
                        // Adds the representative code and the order opening date to the order
                        // fields used above.
                        geoLocation.setCodusur(App.getRepresentante().getCodigo());
                        geoLocation.setVltotal(App.getPedido().getValorTotal());
                        geoLocation.setDtaberturapedpalm(App.getPedido().getDataAberturaPedido());
                        geoLocations.SalvarGeoLocalizacao(geoLocation);
                    }

                    PersistenciaSqlite<Rastreamento> persistenciaSqlite = new RastreamentoDaoSqlite();
                    try {
                        persistenciaSqlite.incluir(rastreamento);
                    } catch (PersistenciaExcecao persistenciaExcecao) {
                        persistenciaExcecao.printStackTrace();
                    }


                }

                @Override
                public void onLocalizacaoCaputaradaGeocoding(List<Address> addresses) {
                    // The address list is wrapped in a one-element list before printing.
                    Log.d("GeoSmartLocation", Arrays.asList(addresses).toString());
                }

            });
        }
    }
}
