/*
 * Keeps the session objects held in App's static state saved as JSON strings in the private
 * preferences file "PESALES_INSTANCESTATE", and reads them back. A worker thread started in
 * onCreate wakes every 5 seconds. When a bound client has called doSaveInstanceRequest, the thread
 * writes every object through SaveSessionData. The static doRestoreInstance loads each key back
 * into App, and when the Notifier app is installed it launches that app and registers a receiver
 * that answers its load-finished broadcast. Saving, restoring and cleanup all hold the shared
 * static oLockObject, so none of them runs while another is inside the lock. doInstanceCleanUp
 * empties the file and sets vStopRequired, which ends the loop and stops the service.
 */
package selratia.android.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.Mensagem;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Recado;
import selratia.android.Entity.Representante;
import selratia.android.Entity.User;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.produto.Search;

/*
SERVIÇO PARA FACILITAR A VIDA DO USUÁRIO...
- Salva a sessão do usuário nas preferências quando solicitado.
- Executa o cleanup da sessão quando sai.
 */
public class SaveInstanceStateService extends Service implements Runnable {
    /**
     * Set to true in onCreate right after the worker thread starts, and back to false in
     * onDestroy. It is static, so isStarted can be read without binding to the service.
     */
    public static boolean started = false;
    /**
     * Becomes true once doRestoreInstance has filled App, even if every key was absent. Nothing in
     * this class resets it to false.
     */
    public static boolean sessionRestored = false;
    /**
     * It is static so that the static doRestoreInstance and the instance methods lock the same
     * monitor.
     */
    public static Object oLockObject = new Object(); //Obejto de lock para as operações de salvar e restaurar a sessão
    /**
     * Set only when the Notifier is installed. Each restore replaces the reference with a newly
     * registered receiver.
     */
    public static BroadcastReceiver mReceiverSessionFinish;

    public static boolean isStarted(){ return started;}
    public static boolean isSessionRestored(){ return sessionRestored;}

    @Override
    public void onLowMemory() {
        // Saves at once on the calling thread instead of waiting for the worker loop's next
        // 5-second pass.
        SaveSessionData();
    }

    @Override
    public void onCreate(){
        Log.i("PESALES_SRVC_INSTANCE_STATE", "Inicializando Servico (onCreate)" );

        // The service is itself the Runnable, so run() executes on this new thread and not on the
        // thread that delivers lifecycle callbacks.
        Thread t = new Thread(this);
        t.start();
        started = true;
    }

    @Override
    public void onDestroy(){
        Log.i("PESALES_SRVC_INSTANCE_STATE", "Finalizando o Servico");
        // Only raises a flag. The loop sees it after its current sleep, which is at most about 5
        // seconds.
        vStopRequired = true;
        started = false;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate again, which starts a fresh worker thread.
        return START_STICKY;
    }

    /**
     * Declared volatile because onDestroy and doInstanceCleanUp write it from other threads while
     * the worker loop reads it.
     */
    public volatile boolean vStopRequired = false;
    /**
     * Set by doSaveInstanceRequest. The loop clears it only after a save attempt has finished.
     */
    public boolean vSaveInstanceRequested = false;

    //Processa a thread do serviço...
    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Fica dormindo por 5 segundos e executa o save instance quando
        // requisitado
        while (true) {

            //Salvar a instância de aplicativo para ser usada posteriormente

            try {
                synchronized (oLockObject) {
                    // The flag is tested inside the lock, so a save cannot follow a cleanup that
                    // has already emptied the file and set vStopRequired. In that case the pending
                    // request is skipped and the file stays empty.
                    if (vSaveInstanceRequested && !vStopRequired) {

                        boolean indicaSaveOK = false;
                        int nTentativasSave = 0;
                        // Each failed attempt adds one and then sleeps 500 ms. After 10 failures
                        // the count reaches 10 and the loop exits, so there are at most 10
                        // attempts and about 5 seconds spent holding the lock.
                        do {

                            try {
                                SaveSessionData();
                                indicaSaveOK = true;
                            } catch (Exception e) {
                                nTentativasSave += 1;
                                // This sleep keeps oLockObject held, so restore and cleanup wait
                                // until the retries are done.
                                Thread.sleep(500);
                            }

                        } while (!indicaSaveOK && nTentativasSave < 10);

                        // The flag is cleared even when all attempts failed, so nothing is saved
                        // again until a new request arrives.
                        vSaveInstanceRequested = false;
                    }
                }

                // The sleep sits outside the lock, so restore and cleanup are blocked only while a
                // save is actually running.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Interrompido: segue para a verificação de parada
            }

            // The loop ends after doInstanceCleanUp or onDestroy sets vStopRequired; the service
            // then stops itself.
            if (!vStopRequired) continue;
            else break;
        }


        // Runs on the worker thread after the loop exits. A cleanup therefore ends both the thread
        // and the service.
        stopSelf();
    }

    //Solicita que a instância da sessão atual seja preservada...
    public void doSaveInstanceRequest(){
        // Only marks the request. The write happens on the worker thread within about 5 seconds,
        // and several requests made in that window result in a single save.
        vSaveInstanceRequested = true;
    }

    /*
    Método para restaurar a instância de sessão e, com o Notifier instalado,
    aguardar o broadcast de finalização do carregamento
    */
    public void doRestoreInstance(){
        doRestoreInstance(this);
    }

    /**
     * Because it is static, it can restore from any Context without a running service. It reads
     * the same file name that SaveSessionData writes. The order is: launch the Notifier, read the
     * state, then register the receiver.
     */
    public static void doRestoreInstance(Context mContext){

        // The result decides both whether the Notifier is launched and whether the finish receiver
        // is registered.
        boolean isNotifierInstalled = App.isApplicationInstalled("selratia.android.Notifier");

        //Abre o Notifier, se instalado
        if(isNotifierInstalled) {

            Intent intent = new Intent("android.intent.action.MAIN");
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
            // EXCLUDE_FROM_RECENTS keeps the launched screen out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setClassName("selratia.android.Notifier",
                    "selratia.android.Notifier.MainActivity");

            mContext.startActivity(intent);
        }

        // Holding the lock means the reads cannot overlap a save's commit or a cleanup's clear.
        synchronized (oLockObject) {

            Gson gson = new Gson();

            //PESALES_INSTANCESTATE
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("PESALES_INSTANCESTATE", Context.MODE_PRIVATE);

            // A missing key gives null. On a first run, or after cleanup, every App field below is
            // set to null.
            App.setUsuario(getInstanceStateObject(gson, mSharedPreferences,User.class, "USUARIO_KEY"));
            App.setRepresentante(getInstanceStateObject(gson, mSharedPreferences,Representante.class, "REPRESENTANTE_KEY"));
            App.setCliente(getInstanceStateObject(gson, mSharedPreferences,Cliente.class, "CLIENTE_KEY"));
            App.setPedido(getInstanceStateObject(gson, mSharedPreferences,Pedido.class, "PEDIDO_KEY"));
            App.setProduto(getInstanceStateObject(gson, mSharedPreferences,Produto.class, "PRODUTO_KEY"));
            App.setCritica(getInstanceStateObject(gson, mSharedPreferences,Critica.class, "CRITICA_KEY"));
            App.setMensagem(getInstanceStateObject(gson, mSharedPreferences,Mensagem.class, "MENSAGEM_KEY"));
            App.setRecado(getInstanceStateObject(gson, mSharedPreferences,Recado.class, "RECADO_KEY"));
            // Saved as the JSON of a boolean, such as "true", and read back as a Boolean object.
            App.setPedidoConfigurado(getInstanceStateObject(gson, mSharedPreferences,Boolean.class, "PEDIDO_CONFIGURADO_KEY"));
            App.setFiltroClientes(getInstanceStateObject(gson, mSharedPreferences,Cliente.Search.class, "FILTRO_CLIENTE_KEY"));
            App.setFiltroProdutos(getInstanceStateObject(gson, mSharedPreferences,Search.class, "FILTRO_PRODUTO_KEY"));
            App.setIndenizacao(getInstanceStateObject(gson, mSharedPreferences,Indenizacao.class, "INDENIZACAO_KEY"));
            App.setPedidoDaIndenizacao(getInstanceStateObject(gson, mSharedPreferences,Pedido.class, "PEDIDO_INDENIZACAO_KEY"));
            App.setFiltroPedidos(getInstanceStateObject(gson, mSharedPreferences,PedidoFilter.class, "FILTRO_PEDIDO_KEY"));

            sessionRestored = true;
        }

        if(isNotifierInstalled) {

            IntentFilter mIntentFilterRestore = new IntentFilter();
            mIntentFilterRestore.addAction("selratia.InstanceStateLoadBroadcastFinish");

            // A new receiver instance is created on every restore that finds the Notifier
            // installed.
            mReceiverSessionFinish = new ReciverSessionFinish();
            mContext.registerReceiver(mReceiverSessionFinish, mIntentFilterRestore);

        }

    }

    /**
     * Relays the Notifier's finish event. When it receives INSTANCE_LOADED_FINISH, it broadcasts
     * the event INSTANCE_LOADED on the action "selratia.Notifier.InstanceStateLoadBroadcast".
     */
    public static class ReciverSessionFinish extends BroadcastReceiver {
        public ReciverSessionFinish() {
            Log.i("Broadcast: ", "Método não implementado");
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // getStringExtra returns null when the extra is absent. Calling equals on the literal
            // handles that, and any other value is ignored.
            String eventName = intent.getStringExtra("Event");

            if("INSTANCE_LOADED_FINISH".equals(eventName)){

                // Informa o Notifier que a sessão foi carregada
                Intent CorporateServiceIntent = new Intent();
                CorporateServiceIntent.setAction("selratia.Notifier.InstanceStateLoadBroadcast");
                CorporateServiceIntent.putExtra("Event", "INSTANCE_LOADED");
                context.sendBroadcast(CorporateServiceIntent);


            }
        }
    }

    /**
     * Returns null when the key is absent. Otherwise Gson parses the stored JSON into oClass. A
     * field saved while null was written as "null", which fromJson turns back into null. A stored
     * "true" read with Boolean.class yields Boolean.TRUE.
     */
    public static <T> T getInstanceStateObject(Gson g, SharedPreferences mPreference, Class<T> oClass, String strKey){
        //PROTEÇÃO DA PRIMEIRA VEZ QUE ACESSAR SE NÃO VAI NULLPOINTEREXCEPTION QUANDO USAR O GET
        String strValue = mPreference.getString(strKey, null);
        if(strValue != null){
            return g.fromJson(strValue, oClass);
        }
        return null;
    }

    /*
    Método para limpar a sessão salva e solicitar a parada do serviço.
     */
    public void doInstanceCleanUp(){

        // Locking here keeps the clear from interleaving with a save on the worker thread.
        synchronized (oLockObject) {
            SharedPreferences prefs = SaveInstanceStateService.this.getSharedPreferences("PESALES_INSTANCESTATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            // commit writes synchronously, so the file is already empty before the stop flag is
            // raised in the same critical section.
            editor.commit();
            //Sinaliza o serviço para finalização
            vStopRequired = true;
        }
    }

    /*
    Método para salvar o estado atual da sessão
     */
    public final void SaveSessionData(){

        // Called from the worker loop and from onLowMemory. The lock serializes the two, and also
        // orders them against restore and cleanup.
        synchronized (oLockObject) {

            Gson gson = new Gson();

            //PESALES_INSTANCESTATE
            SharedPreferences mSharedPreferences = SaveInstanceStateService.this.getSharedPreferences("PESALES_INSTANCESTATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            // Every key is written on each save. Gson writes a null App value as "null" instead of
            // leaving the key out.
            editor.putString("USUARIO_KEY", gson.toJson(App.getUsuario()));
            editor.putString("REPRESENTANTE_KEY", gson.toJson(App.getRepresentante()));
            editor.putString("CLIENTE_KEY", gson.toJson(App.getCliente()));
            editor.putString("PEDIDO_KEY", gson.toJson(App.getPedido()));
            editor.putString("PRODUTO_KEY", gson.toJson(App.getProduto()));
            editor.putString("CRITICA_KEY", gson.toJson(App.getCritica()));
            editor.putString("MENSAGEM_KEY", gson.toJson(App.getMensagem()));
            editor.putString("RECADO_KEY", gson.toJson(App.getRecado()));
            editor.putString("PEDIDO_CONFIGURADO_KEY", gson.toJson(App.isPedidoConfigurado()));
            editor.putString("FILTRO_PRODUTO_KEY", gson.toJson(App.getFiltroProdutos()));
            editor.putString("FILTRO_CLIENTE_KEY", gson.toJson(App.getFiltroClientes()));
            editor.putString("INDENIZACAO_KEY", gson.toJson(App.getIndenizacao()));
            editor.putString("PEDIDO_INDENIZACAO_KEY", gson.toJson(App.getPedidoDaIndenizacao()));
            editor.putString("FILTRO_PEDIDO_KEY", gson.toJson(App.getFiltroPedidos()));
            // commit writes synchronously. The worker loop's retry is triggered only by an
            // exception thrown in this method, not by commit's return value.
            editor.commit();
        }
    }


    //Trecho de código do Binder...
    // Binder given to clients
    public final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent arg0)
    {
        return mBinder;
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Works only for clients in the same process. It gives them direct access to
         * doSaveInstanceRequest, doInstanceCleanUp and SaveSessionData.
         */
        public SaveInstanceStateService getService() {
            // Return this instance of the service so clients can call public methods
            return SaveInstanceStateService.this;
        }
    }

}
