package qualalor.com.br.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import qualalor.com.br.lib.arquitetura.Configuracao;
import qualalor.com.br.lib.arquitetura.MaxGPSLib;
import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

/**
 * Captures the device's position through the platform's GPS and network providers. Bound, it
 * gives an IGPSService: a single best position on request, and continuous tracking of a user,
 * which stores each position (every INTERVALO_RASTREAMENTO ms at most) in gps_rastreamento
 * with the additional data last set. Tracking runs as a foreground service, and it resumes when
 * the system restarts the service.
 */
public class GPSService extends Service implements LocationListener {

    private static final String TAG = "GPSService";
    private static final long INTERVALO_RASTREAMENTO = 60000;
    private static final long TEMPO_MAXIMO_CAPTURA = 30000;
    private static final float PRECISAO_SUFICIENTE = 30f;
    private static final int NOTIFICACAO = 0x6750;
    private static final String CANAL = "MaxGPSLib";

    public interface IGPSService {
        void rastrearUsuario(boolean rastrear, String codigoUsuario);

        void solicitarLocalizacao(OnMelhorLocalizacaoCapturadaListener listener);

        void setDadosAdicionaisRastreamento(String dadosAdicionais);
    }

    /**
     * onLocalizacaoCapturadaSucesso gets the most accurate position found. When none could be
     * captured (no provider on, no permission, or no fix in time), onLocalizacaoCaputaradaGeocoding
     * is called with no addresses instead.
     */
    public interface OnMelhorLocalizacaoCapturadaListener {
        void onLocalizacaoCapturadaSucesso(Location melhorLocalizacao);

        void onLocalizacaoCaputaradaGeocoding(List<Address> addresses);
    }

    private final IBinder binder = new GPSBinder();
    private LocationManager locationManager;
    private Handler handler;
    private String codigoUsuario;
    private String dadosAdicionais;
    private boolean rastreando;

    public class GPSBinder extends Binder implements IGPSService {
        @Override
        public void rastrearUsuario(boolean rastrear, String codigoUsuario) {
            configuracao().setRastreamento(rastrear, codigoUsuario);
            if (rastrear)
                iniciarRastreamento(codigoUsuario);
            else
                pararRastreamento();
        }

        @Override
        public void solicitarLocalizacao(OnMelhorLocalizacaoCapturadaListener listener) {
            capturarMelhorLocalizacao(listener);
        }

        @Override
        public void setDadosAdicionaisRastreamento(String dadosAdicionais) {
            GPSService.this.dadosAdicionais = dadosAdicionais;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!rastreando && configuracao().isRastrearUsuario())
            iniciarRastreamento(configuracao().getCodigoUsuario());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (rastreando)
            locationManager.removeUpdates(this);
        rastreando = false;
        super.onDestroy();
    }

    private Configuracao configuracao() {
        return MaxGPSLib.getConfiguracao() != null ? MaxGPSLib.getConfiguracao() : new Configuracao(this);
    }

    private List<String> provedoresAtivos() {
        List<String> provedores = new ArrayList<>();
        for (String provedor : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (locationManager.isProviderEnabled(provedor))
                provedores.add(provedor);
        }
        return provedores;
    }

    private void iniciarRastreamento(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
        if (rastreando)
            return;
        try {
            List<String> provedores = provedoresAtivos();
            if (provedores.isEmpty()) {
                Log.w(TAG, "Nenhum provedor de localização ativo");
                return;
            }
            for (String provedor : provedores)
                locationManager.requestLocationUpdates(provedor, INTERVALO_RASTREAMENTO, 0, this, Looper.getMainLooper());
            rastreando = true;
            startForeground(NOTIFICACAO, notificacao());
        } catch (SecurityException e) {
            Log.e(TAG, "Sem permissão de localização", e);
        }
    }

    private void pararRastreamento() {
        if (rastreando)
            locationManager.removeUpdates(this);
        rastreando = false;
        stopForeground(true);
    }

    private Notification notificacao() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CANAL, "Rastreamento GPS", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CANAL);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle("Rastreamento GPS ativo")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setOngoing(true)
                .build();
    }

    /**
     * Each tracked position is stored at once as an unsent record of the user.
     */
    @Override
    public void onLocationChanged(Location location) {
        Rastreamento rastreamento = new Rastreamento();
        rastreamento.setCodigoUsuario(codigoUsuario);
        rastreamento.setHash(UUID.randomUUID().toString());
        rastreamento.setLatitude(location.getLatitude());
        rastreamento.setLongitude(location.getLongitude());
        rastreamento.setVelocidade(location.getSpeed());
        rastreamento.setAcuracia(location.getAccuracy());
        rastreamento.setDataHoraCaptura(new DateTime(location.getTime()));
        rastreamento.setInformacoesAdicionais(dadosAdicionais);
        rastreamento.setMock(location.isFromMockProvider() ? "S" : "N");
        try {
            new RastreamentoDaoSqlite().incluir(rastreamento);
        } catch (PersistenciaExcecao e) {
            Log.e(TAG, "Erro ao gravar a posição", e);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Listens to every active provider for up to TEMPO_MAXIMO_CAPTURA ms, or until a fix is
     * accurate to PRECISAO_SUFICIENTE meters, and answers with the most accurate fix, falling back
     * to the providers' last known position.
     */
    private void capturarMelhorLocalizacao(final OnMelhorLocalizacaoCapturadaListener listener) {
        // melhor[0] is the most accurate live fix, melhor[1] the newest last known position.
        final Location[] melhor = new Location[2];
        final boolean[] respondido = new boolean[1];
        final LocationListener captura = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (melhor[0] == null || location.getAccuracy() < melhor[0].getAccuracy())
                    melhor[0] = location;
                if (location.getAccuracy() <= PRECISAO_SUFICIENTE)
                    responder(this, listener, melhor, respondido);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provedor : provedoresAtivos()) {
                Location ultima = locationManager.getLastKnownLocation(provedor);
                if (ultima != null && (melhor[1] == null || ultima.getTime() > melhor[1].getTime()))
                    melhor[1] = ultima;
                locationManager.requestLocationUpdates(provedor, 0, 0, captura, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Sem permissão de localização", e);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                responder(captura, listener, melhor, respondido);
            }
        }, TEMPO_MAXIMO_CAPTURA);
    }

    private void responder(LocationListener captura, OnMelhorLocalizacaoCapturadaListener listener, Location[] melhor, boolean[] respondido) {
        if (respondido[0])
            return;
        respondido[0] = true;
        locationManager.removeUpdates(captura);
        if (melhor[0] != null || melhor[1] != null)
            listener.onLocalizacaoCapturadaSucesso(melhor[0] != null ? melhor[0] : melhor[1]);
        else
            listener.onLocalizacaoCaputaradaGeocoding(new ArrayList<Address>());
    }
}
