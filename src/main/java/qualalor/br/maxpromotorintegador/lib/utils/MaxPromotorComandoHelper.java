package qualalor.br.maxpromotorintegador.lib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import qualalor.br.maxpromotorintegador.lib.models.AuxiliarPesquisaIntegrador;
import qualalor.br.maxpromotorintegador.lib.models.MaxPromotorListener;
import qualalor.br.maxpromotorintegador.lib.models.UsuarioIntegrador;

public class MaxPromotorComandoHelper {

    public static final String TAG = MaxPromotorComandoHelper.class.getSimpleName();

    public Messenger service;
    public boolean isBound = false;
    private boolean bindRequested = false;
    public Activity activity;
    public IntentFilter broadcastFilter;
    public MaxPromotorBroadcastReceiver broadcastReceiver;

    public MaxPromotorComandoHelper(Activity activity){
        this.activity = activity;
        this.broadcastReceiver = new MaxPromotorBroadcastReceiver();

        this.broadcastFilter = new IntentFilter();
        this.broadcastFilter.addAction("qualalor.com.br.maxpromotor.Pesquisas");
    }

    // listener de ligacao ao service
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MaxPromotorComandoHelper.this.service = new Messenger(service);
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MaxPromotorComandoHelper.this.service = null;
            isBound = false;
        }
    };

    public void start() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("qualalor.com.br.maxpromotor", "qualalor.com.br.maxpromotor.componentes.services.IntegracaoService"));

        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
        activity.registerReceiver(broadcastReceiver, broadcastFilter);
    }

    public void stop() {
        if (isBound) {
            activity.unbindService(mConnection);
            bindRequested = false;
            isBound = false;
        }
    }

    public void destroy() {
        activity.unregisterReceiver(broadcastReceiver);
        if (bindRequested) {
            activity.unbindService(mConnection);
            bindRequested = false;
            isBound = false;
        }
    }

    /**
     * Solicita ao MaxPromotor um login com o usuario e senha informados.
     *
     * @param login Login da pessoa
     * @param senha Senha da pessoa
     * @param loginListener Ouvinte que receberá a resposta se a pessoa logou ou nao
     */
    public void logar(String login, String senha, MaxPromotorListener.LoginAttemptListener loginListener){
        UsuarioIntegrador usuario = new UsuarioIntegrador(login, senha);
        Bundle bundle = new Bundle();
        bundle.putParcelable("usuarioIntegradorKey", usuario);
        execute(3, loginListener, bundle);
    }

    /**
     * Solicita ao MaxPromotor uma sincronização, sem tempo limite de resposta.
     *
     * @param syncResponseListener callback de resposta
     */
    public void sincronizar(MaxPromotorListener.SincronizacaoListener syncResponseListener){
        execute(4, syncResponseListener, null, -1);
    }

    /**
     * Verifica a quantidade de pesquisas abertas para o PDV informado na data atual
     *
     * @param codigoPdv String contendo o código do PDV
     * @param numberSelectedListener Listener que receberá o número de pesquisas abertas
     */
    public void verificarQuantidadePesquisasAbertas(String codigoPdv, MaxPromotorListener.LoginVerificacaoListener numberSelectedListener){
        Bundle bundle = new Bundle();

        bundle.putString("codigoPdvMaxPromotorKey", codigoPdv);
        bundle.putSerializable("dataMaxPromotorKey", new Date());
        execute(5, numberSelectedListener, bundle);
    }

    /**
     * Verifica se há alguém logado
     *
     * @param loginSelectedListener Listener que responderá com o valor
     */
    public void verificarIsLogado(MaxPromotorListener.LoginVerificacaoListener loginSelectedListener){
        execute(6, loginSelectedListener);
    }

    /**
     * Verifica se a carga de dados do MaxPromotor é válida
     *
     * @param cargaVerificacaoListener Listener que receberá a resposta
     */
    public void verificarIsCargaValida(MaxPromotorListener.CargaVerificacaoListener cargaVerificacaoListener){
        execute(7, cargaVerificacaoListener);
    }

    /**
     * Abre o MaxPromotor para que o usuário responda as pesquisas.
     * @param login Login da pessoa
     * @param senha Senha da pessoa
     * @param latitudeCheckIn GPS do IN
     * @param longitudeCheckIn GPS do IN
     * @param codigoPdv Código do PDV para exibir as pesquisas
     * @param listener Ouvinte da resposta enviada por broadcast
     */
    public void responderPesquisas(String login, String senha, Double latitudeCheckIn, Double longitudeCheckIn, String codigoPdv, MaxPromotorListener.ResponderPesquisasListener listener){
        AuxiliarPesquisaIntegrador auxiliaresPesquisaIntegrador = new AuxiliarPesquisaIntegrador();
        if (!TextUtils.isEmpty(codigoPdv)) {
            auxiliaresPesquisaIntegrador.setCodigoPdv(codigoPdv);
        }

        auxiliaresPesquisaIntegrador.setDataPesquisa(new Date());
        auxiliaresPesquisaIntegrador.setLatitudeCheckIn(latitudeCheckIn);
        auxiliaresPesquisaIntegrador.setLongitudeCheckIn(longitudeCheckIn);
        auxiliaresPesquisaIntegrador.setLogin(login);
        auxiliaresPesquisaIntegrador.setSenha(senha);

        broadcastReceiver.setListener(listener);

        try {
            PackageManager pm = activity.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("qualalor.com.br.maxpromotor");
            // os mesmos parametros usados para iniciar o aplicativo
            launchIntent.setFlags(0);
            launchIntent.putExtra("auxiliarPesquisaIntegradorMaxPromotorKey", auxiliaresPesquisaIntegrador);
            activity.startActivity(launchIntent);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao redirecionar ao MaxPromotor", e);
            listener.onCommunicationError(new MaxPromotorIntegradorException(e.getMessage(), e));
        }
    }

    public final void execute(int arg1, MaxPromotorListener listener) {
        execute(arg1, listener, null);
    }

    public final void execute(int arg1, MaxPromotorListener listener, Bundle bundle) {
        execute(arg1, listener, bundle, 5000);
    }

    public final void execute(int arg1, MaxPromotorListener listener, Bundle bundle, int timeout) {
        if (!this.isBound) {
            listener.onCommunicationError(new MaxPromotorIntegradorException("Falha ao conectar ao MaxPromotor."));
            return;
        }

        MaxPromotorComandoExecutor executor = new MaxPromotorComandoExecutor(this.service, listener, timeout);
        executor.execute(arg1, bundle);
    }
}
