/*
 * Queues print jobs and prints them in order through Bluetooth printer drivers cached by a bound
 * Android service. addPrintJobToQueue adds a PrinterJob to the static queue and starts a
 * PrintDocumentsTask if none is running. The task loads each job's document, picks a PrinterConfig
 * and calls doPrintDocument, which starts and binds the service when needed, waits on oLockObject
 * for the binding, then runs doPrintDocumentJob. That method keeps up to three drivers in
 * driversMaps; a sweep thread closes idle ones and a Bluetooth receiver closes those whose device
 * goes away. Driver events fan out to the static listener list, which the task uses for its
 * progress dialog and retry prompt.
 */
package selratia.android.Services;

import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import norvavan.android.Printers.Drivers.DatecsPrinter;
import norvavan.android.Printers.Drivers.PrinterDriverBase;
import norvavan.android.Printers.Events.PrintProgressArgs;
import norvavan.android.Printers.Events.PrintProgressListener;
import norvavan.android.Printers.Exceptions.PrinterException;
import norvavan.android.Printers.IBluetoothPrinter;
import norvavan.android.Printers.PrinterConfig;
import norvavan.android.Printers.PrinterJob;
import norvavan.android.Printers.Utils;

import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.R;

/**
 * Service específico para impressão paralela de documentos (pedidos, notas fiscais, boletos, etc)
 */
public class DocumentPrintService extends Service implements Runnable {
    /**
     * Set true in onCreate and false in onDestroy; together with mDocumentPrintServiceBound it
     * decides whether doPrintDocument must start and bind the service first.
     */
    public static boolean started;
    /**
     * Shared monitor: guards driversMaps and the queue's peek and poll, and is the object
     * doPrintDocument waits on until onServiceConnected calls notifyAll.
     */
    public static Object oLockObject = new Object();

    /**
     * Set only by mConnection when binding completes, so it is non-null whenever
     * mDocumentPrintServiceBound has been set true.
     */
    public static DocumentPrintService mDocumentPrintService;        //Instância do singleton
    public static boolean mDocumentPrintServiceBound = false;

    // - Listener que poderá receber o progresso das tarefas executadas por esse serviço
    public static List<PrintProgressListener> printProgressEventListeners = new ArrayList<>();
    public final IBinder mBinder = new LocalBinder();  // - Binder usado para conexão
    /**
     * Closes and drops cached drivers when Bluetooth goes away: on an ACL disconnect only the
     * driver whose device address matches, on adapter STATE_OFF every driver. Registered in
     * onStartCommand and unregistered in onDestroy.
     */
    public BroadcastReceiver bluetoothEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) ) {
                BluetoothDevice descriptor = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                synchronized (oLockObject) {
                    String driverName = null;
                    // The loop stops at the first match, so one disconnect closes and removes at
                    // most one entry even if several keys share the address.
                    for(String key : driversMaps.keySet()) {
                        IBluetoothPrinter driver = driversMaps.get(key);
                        if (driver.getDeviceAddress().equals(descriptor.getAddress())) {
                            driver.close();
                            driverName = key;
                            break;
                        }
                    }
                    // When no driver matched, driverName is null, so this call affects only an
                    // entry stored under a null key, if there is one.
                    driversMaps.remove(driverName);
                    String.format("Removendo dispositivo %s devido à desconexão", driverName);
                }
            } else if ( intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) ) {
                // The -1 default never equals STATE_OFF, so a missing extra or any other state
                // leaves the drivers alone.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    synchronized (oLockObject) {
                        for(String key : driversMaps.keySet()) {
                            IBluetoothPrinter driver = driversMaps.get(key);
                            driver.close();
                        }
                        // Clearing after the loop avoids removing from the keySet while iterating
                        // it, which would throw ConcurrentModificationException.
                        driversMaps.clear();
                    }
                }
            }
        }
    };
    /**
     * Driver cache keyed by PrinterConfig.getDriverKey(); every read and change of it happens
     * inside a synchronized block on oLockObject.
     */
    public final Map<String, IBluetoothPrinter> driversMaps = new HashMap<String, IBluetoothPrinter>();
    /**
     * Runs this class's run() sweep loop from onCreate until onDestroy interrupts it.
     */
    private Thread sweepThread;

    public static boolean isStarted() {
        return started;
    }

    //region Public Static Falcitities
    public static Queue<PrinterJob> printerJobs = new LinkedList<>();
    /**
     * Non-null while a task is draining the queue or waiting on its retry prompt;
     * addPrintJobToQueue starts a task only when it is null, and doTaskResubmit replaces it or
     * sets it back to null.
     */
    public static PrintDocumentsTask printDocumentsTask = null;
    public static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (oLockObject) {
                mDocumentPrintService = ((LocalBinder) service).getService();
                mDocumentPrintServiceBound = true;
                // notifyAll is called under the lock right after the flag is set, so a thread
                // waiting in doPrintDocument rechecks and sees the new value.
                oLockObject.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // With the flag false, the next doPrintDocument call starts and binds the service
            // again before printing.
            mDocumentPrintServiceBound = false;
        }
    };

    /**
     * Adiciona uma nova impressão para a fila de tarefas
     * @param printerJob
     * @param context
     */
    public static void addPrintJobToQueue(PrinterJob printerJob, Context context) {
        synchronized (oLockObject) {
            printerJobs.add(printerJob);

            // Only one task drains the queue at a time; a job added while one runs is picked up by
            // its loop or by the task doTaskResubmit starts next.
            if(printDocumentsTask == null) {
                printDocumentsTask = new PrintDocumentsTask(context);
                // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind
                // other AsyncTasks on the default serial executor.
                printDocumentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Called from the task's background thread and must not run on the main thread, because
     * onServiceConnected is delivered there and the wait below would never end. Print failures are
     * not thrown to the caller but passed to doPrinterErrorHandling, whose error event makes the
     * task set vError and cancel. An interrupt during the wait returns without printing or
     * reporting.
     */
    public static void doPrintDocument(Context oActivity, PrinterConfig oDriverConfig, Object oDocumento) {
        if (( !isStarted()) || ( !mDocumentPrintServiceBound)) {
            //Força inicialização do serviço
            StartDocumentPrintService(oActivity);

            try {
                synchronized(oLockObject) {
                    while( !mDocumentPrintServiceBound)
                        oLockObject.wait();
                }

                // mDocumentPrintService is set here because the wait loop exits only after
                // onServiceConnected has run.
                mDocumentPrintService.doPrintDocumentJob(oActivity, oDriverConfig, oDocumento);
            } catch(InterruptedException oLockException) {
                //
            } catch(PrinterException printerEx) {
                mDocumentPrintService.doPrinterErrorHandling(oActivity, oDriverConfig, printerEx);
            }
        } else {
            try {
                mDocumentPrintService.doPrintDocumentJob(oActivity, oDriverConfig, oDocumento);
            } catch(PrinterException printerEx) {
                mDocumentPrintService.doPrinterErrorHandling(oActivity, oDriverConfig, printerEx);
            }
        }
    }

    /**
     * startService keeps the service alive beyond any binding, and bindService with
     * BIND_AUTO_CREATE delivers the binder to mConnection.
     */
    public static void StartDocumentPrintService(Context oActivity) {
        String SER_KEY = "DOCUMENTPRINT_SERVICE";
        Intent it = new Intent(SER_KEY).setClass(oActivity, DocumentPrintService.class);

        //Faz a inicialização do serviço, caso ele ja tenha sido iniciado, não vai ocorrer novamente a sua execução
        oActivity.startService(it);

        // Binding through the application context keeps the connection independent of the calling
        // Activity's lifetime.
        boolean bConexao = oActivity.getApplicationContext().bindService(it, mConnection, Context.BIND_AUTO_CREATE);
        String.format("bindService Result..................: %b", bConexao);
    }

    /**
     * Listeners receive every driver event and error from any job, not just from the job they care
     * about.
     */
    public static void addPrinterProgressListener(PrintProgressListener listener) {
        printProgressEventListeners.add(listener);
    }

    public static void removePrinterProgressListener(PrintProgressListener listener) {
        printProgressEventListeners.remove(listener);
    }
    //endregion

    //region Inherited Properties
    @Override
    public void onCreate() {
        Log.i("PESALES_SRVC_DOCUMENT_PRINT_SVC", "Inicializando Servico (onCreate)");
        sweepThread = new Thread(this);
        sweepThread.start();
        started = true;
    }

    @Override
    public void onDestroy() {
        Log.i("PESALES_SRVC_DOCUMENT_PRINT_SVC", "Finalizando o Servico");

        unregisterReceiver(bluetoothEventReceiver);

        sweepThread.interrupt();

        synchronized (oLockObject) {
            for(String key : driversMaps.keySet()) {
                IBluetoothPrinter driver = driversMaps.get(key);
                driver.close();
            }
        }

        started = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ACL_DISCONNECTED and ACTION_STATE_CHANGED are acted on by the receiver; the connect
        // and disconnect-request actions reach it but change nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothEventReceiver, intentFilter);

        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }
    //endregion

    //region Object Methods
    public class LocalBinder extends Binder {
        /**
         * The cast in mConnection works only for a bind within this process, where the IBinder
         * received is this same object.
         */
        public DocumentPrintService getService() {
            return DocumentPrintService.this;
        }
    }
    //endregion

    //region Private Methods
    public final void doPrinterErrorHandling(Context oActivity, PrinterConfig oDriverConfig, Exception printerEx) {
        synchronized (oLockObject) {
            /**
             * Realiza uma limpeza das conexões, para ficar pronto um próximo uso
             */
            IBluetoothPrinter oDriver = driversMaps.get(oDriverConfig.getDriverKey());
            if(oDriver != null)
                oDriver.close();

            /**
             * Dispara evento de erros, para que os listeners possam se registrar de algum modo à ocorrência
             */
            for(PrintProgressListener progressListener : DocumentPrintService.printProgressEventListeners) {
                PrintProgressArgs args = new PrintProgressArgs(printerEx.getMessage());
                progressListener.PrintProgressErrorOcurred(this, args);
            }
        }
    }

    /**
     * Builds and caches a driver the first time a driver key is seen, then prints outside the lock
     * with the cached driver. Throws PrinterException for any driver namespace other than the
     * Datecs one.
     */
    public final void doPrintDocumentJob(Context oActivity, PrinterConfig oDriverConfig, Object oDocumento) throws PrinterException {
        String key = String.format("Device: %s / %s", oDriverConfig.getPrinterAddress(), oDriverConfig.getPrinterName());
        IBluetoothPrinter oBTDriver;
        synchronized (oLockObject) {
            String.format("Iniciando trabalho de impressao - %s", key);

            // On a cache hit the existing driver is reused without any reconnect or check.
            if (!driversMaps.containsKey(oDriverConfig.getDriverKey()) )
            {
                PrinterDriverBase driver;
                String driverFullyQualifiedNamespace = oDriverConfig.getPrinterDriverNamespace();

                // Only the Datecs name builds a driver. The other listed names give no driver and,
                // like unknown names, throw "Impressora incompatível".
                switch(driverFullyQualifiedNamespace)  {
                    case "norvavan.android.Printers.Drivers.QuattroePrinter":
                        driver = null;
                        break;
                    case "norvavan.android.Printers.Drivers.IntermecPrinter":
                        driver = null;
                        break;
                    case "norvavan.android.Printers.Drivers.EpsonESCPPrinter":
                        driver = null;
                        break;
                    case "norvavan.android.Printers.Drivers.DatecsPrinter":
                        driver = new DatecsPrinter(oDriverConfig.getPrinterAddress());
                        break;
                    case "norvavan.android.Printers.Drivers.LeopardoA7":
                        driver = null;
                        break;
                    default:
                        throw new PrinterException("Impressora incompatível");
                }

                if (driver == null)
                    throw new PrinterException("Impressora incompatível");

                if (driver != null) {
                    /**
                     * Modifica os eventos do driver para rotear para seu domínio
                     */
                    PrintProgressListener progressListener = new PrintProgressListener() {
                        @Override
                        public void PrintProgressStartOccurred(Object __sender, PrintProgressArgs __event) {
                            for (PrintProgressListener progressListener : DocumentPrintService.printProgressEventListeners)
                                progressListener.PrintProgressStartOccurred(__sender, __event);
                        }

                        @Override
                        public void PrintProgressStatusOccurred(Object __sender, PrintProgressArgs __event) {
                            for (PrintProgressListener progressListener : DocumentPrintService.printProgressEventListeners)
                                progressListener.PrintProgressStatusOccurred(__sender, __event);
                        }

                        @Override
                        public void PrintProgressFinishOccurred(Object __sender, PrintProgressArgs __event) {
                            for (PrintProgressListener progressListener : DocumentPrintService.printProgressEventListeners)
                                progressListener.PrintProgressFinishOccurred(__sender, __event);
                        }

                        @Override
                        public void PrintProgressErrorOcurred(Object __sender, PrintProgressArgs __event) {
                            for (PrintProgressListener progressListener : DocumentPrintService.printProgressEventListeners)
                                progressListener.PrintProgressErrorOcurred(__sender, __event);
                        }
                    };
                    driver.addPrintProgressEventListener(progressListener);
                }

                /**
                 * Eliminar qualquer excedente de drivers para o vetor em cache
                 * Drivers devem seguir as seguintes regras:
                 *  - Máximo de 3 drivers
                 *  - Eliminar os drivers que não recebem impressões há maior tempo
                 *  - Desconectar o driver a ser removido antes de eliminá-lo do vetor
                 */
                if (driversMaps.size() >= 3) {
                    // The null start makes the first entry the initial candidate.
                    Long lastUsage = null;
                    String keyToRemove = null;
                    for(String keyDriver : driversMaps.keySet()) {
                        if ( (lastUsage == null) || (driversMaps.get(keyDriver).getLastTimePrint() < lastUsage)) {
                            lastUsage = driversMaps.get(keyDriver).getLastTimePrint();
                            keyToRemove = keyDriver;
                        }
                    }

                    if (keyToRemove != null) {
                        driversMaps.get(keyToRemove).close();
                        driversMaps.remove(keyToRemove);
                    }
                }

                // The driver is cached before printing, so if the print fails
                // doPrinterErrorHandling finds it under the same key and closes it.
                driversMaps.put(oDriverConfig.getDriverKey(), driver);
            }

            // The reference is taken while holding the lock; the print below keeps using it even
            // if the map changes afterwards.
            oBTDriver = driversMaps.get(oDriverConfig.getDriverKey());
        }

        // The print runs without the lock, so the main thread can queue a job or take a Bluetooth
        // event meanwhile. Only Pedido documents produce output. A Pedido with no orcamento
        // prints as an order, otherwise as a quote. Other document objects end without output or
        // error.
        if (oDocumento instanceof Pedido) {
            Pedido oPedido = (Pedido) oDocumento;
            if (oPedido.getOrcamento() == null)
                oBTDriver.imprimePedido(oPedido);
            else
                oBTDriver.imprimeOrcamento(oPedido);
        }
        String.format("Finalizando trabalho de impressao - %s", key);
    }

    //region Implemented Interface
    @Override
    public void run() {
        // Background priority keeps the five-second sweep from competing with UI work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {
            while(true) {
                synchronized (oLockObject) {
                    List<String> driversToDispose = new ArrayList<>();

                    for(String key: driversMaps.keySet()) {
                        IBluetoothPrinter driver = driversMaps.get(key);

                        // 300_000 ms is five minutes. Example: at now = 1,000,000 the cutoff is
                        // 700,000, so a driver last used at 650,000 is closed and one used at
                        // 750,000 stays.
                        if ( driver.getLastTimePrint() < (System.currentTimeMillis() - 300_000)) {
                            driversToDispose.add(key);
                        }
                    }

                    // Removal happens in a second loop because removing while iterating keySet
                    // would throw ConcurrentModificationException.
                    for(String key: driversToDispose) {
                        IBluetoothPrinter driver = driversMaps.get(key);
                        driver.close();
                        driversMaps.remove(key);
                        String.format("Remove driver from pool: %s", key);
                    }
                }

                // With a five-second sleep, an idle driver is closed between about 300 and 305
                // seconds after its last print, plus any time spent waiting for the lock.
                Thread.sleep(1000 * 5);
            }
        } catch(InterruptedException oException) {
            //
        }
    }
    //endregion
    //endregion

    //region AsyncTask Class
    public static class PrintDocumentsTask extends AsyncTask<Void, String, Void> {
        /**
         * Also read by onCancelled to name the printer in the retry prompt.
         */
        public PrinterConfig printerConfig = null;
        /**
         * Ends the drain loop; set by the error listener when printing fails or by the catch for
         * load and configuration errors.
         */
        public boolean vError = false;
        public ProgressDialog printerProgressDialog;
        public String errorMessage;
        public Context context;

        /**
         * The context is used for dialogs, so it must be able to show them, as an Activity can; it
         * is also passed to doPrintDocument to start and bind the service.
         */
        public PrintDocumentsTask(Context context) {
            this.context = context;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @Override
        public void onPreExecute() {
            /*
                Se não houver nada para a queue, então nem abrir o dialog
             */
            if( !DocumentPrintService.printerJobs.isEmpty()) {
                // Indeterminate and not cancelable, so the user cannot dismiss it; only
                // disposePrintDialog closes it.
                printerProgressDialog = ProgressDialog.show(context, "Impressão...", "Inicializando a fila de impressão. Aguarde...", true, false);
            }

        }

        @Override
        public Void doInBackground(Void... voids) {
            // Declared outside the try so the finally can unregister it and a later task does not
            // get this task's routing.
            PrintProgressListener progressListener = null;

            try {
                /**
                 * Adiciona um PrintProgressListener para rotear as mensagens para o dialog criado
                 */
                progressListener = new PrintProgressListener() {
                    @Override
                    public void PrintProgressStartOccurred(Object __sender, PrintProgressArgs __event) {
                        publishProgress(__event.getMessage());
                    }

                    @Override
                    public void PrintProgressStatusOccurred(Object __sender, PrintProgressArgs __event) {
                        publishProgress(__event.getMessage());
                    }

                    @Override
                    public void PrintProgressFinishOccurred(Object __sender, PrintProgressArgs __event) {
                        publishProgress(__event.getMessage());
                    }

                    @Override
                    public void PrintProgressErrorOcurred(Object __sender, PrintProgressArgs __event) {
                        // cancel(false) lets doInBackground finish; the loop sees vError and exits
                        // with the job still queued, and onCancelled then runs instead of
                        // onPostExecute.
                        vError = true;
                        setErrorMessage(__event.getMessage());
                        PrintDocumentsTask.this.cancel(false);
                    }
                };
                DocumentPrintService.addPrinterProgressListener(progressListener);

                while( ( ! DocumentPrintService.printerJobs.isEmpty()) && ( ! vError) ) {
                    // - Pega o job em foco, mas sem poll() ainda, porque se der erro, permanece na fila para nova tentativa
                    PrinterJob printerJob;
                    synchronized (oLockObject) {
                        printerJob = DocumentPrintService.printerJobs.peek();
                    }

                    // The loaded document is stored on the job, so a retry of the same job skips
                    // reloading it.
                    if (printerJob.getDocumento() == null) {
                        publishProgress("Carregando documento a ser impresso...");

                        // Only PEDIDO and ORCAMENTO jobs are loaded here. Other types must already
                        // carry their document or the job fails below.
                        if(printerJob.getTipoDocumento() == PrinterJob.TipoDocumento.PEDIDO || printerJob.getTipoDocumento() == PrinterJob.TipoDocumento.ORCAMENTO) {
                            Pedidos pedidosBLL = new Pedidos();
                            try {
                                printerJob.setDocumento(printerJob.getTipoDocumento() == PrinterJob.TipoDocumento.PEDIDO
                                        ? pedidosBLL.carregarPedido(printerJob.getNumeroDocumento(), false, 0L)
                                        : pedidosBLL.carregarOrcamento(printerJob.getNumeroDocumento(), false));
                            } finally {
                                // Dispose runs even when loading throws; the exception then
                                // reaches the outer catch and the job stays queued.
                                pedidosBLL.Dispose();
                            }
                        }
                    }

                    if (printerJob.getDocumento() == null)
                        throw new Exception("Não foi possivel carregar o documento solicitado");

                    // - Encapsular o processo de seleção do driver, tudo dentro do componente de impressão
                    publishProgress("Carregando drivers para impressão...");
                    // printerConfig is a field, so a type matching none of these keeps the
                    // previous value. Quotes print on the orders' printer.
                    if(printerJob.getTipoDocumento() == PrinterJob.TipoDocumento.PEDIDO || printerJob.getTipoDocumento() == PrinterJob.TipoDocumento.ORCAMENTO) {
                        printerConfig = Utils.obterPrinterConfig(context, Utils.PrinterType.PEDIDOS);
                    } else if(printerJob.getTipoDocumento() == PrinterJob.TipoDocumento.NOTA_FISCAL) {
                        printerConfig = Utils.obterPrinterConfig(context, Utils.PrinterType.NOTAFISCAL);
                    } else if(printerJob.getTipoDocumento() == PrinterJob.TipoDocumento.BOLETO) {
                        printerConfig = Utils.obterPrinterConfig(context, Utils.PrinterType.BOLETOS);
                    }

                    if(printerConfig == null)
                        throw new Exception("Não foi possivel carregar o driver para a impressora selecionada");

                    // Printing errors do not throw here; they come back through the listener,
                    // which sets vError before this call returns.
                    DocumentPrintService.doPrintDocument(context, printerConfig, printerJob.getDocumento());

                    // On error the job is not polled, so the retry prompt in onCancelled still
                    // applies to it.
                    if ( ! vError) {
                        synchronized (oLockObject) {
                            DocumentPrintService.printerJobs.poll();
                        }
                    }
                }
            } catch(Exception ex) {
                vError = true;
                setErrorMessage(ex.getMessage());
                PrintDocumentsTask.this.cancel(false);
            } finally {
                DocumentPrintService.removePrinterProgressListener(progressListener);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The dialog is null when the queue was empty at onPreExecute.
            if(printerProgressDialog != null)
                printerProgressDialog.setMessage(values[0]);
        }

        @Override
        public void onCancelled() {
            disposePrintDialog();

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(context.getString(R.string.atencao));

            // Example: message "Falha" and printer "P1" give the lines "Falha", blank,
            // "Impressora: P1", blank, "Deseja tentar novamente?"; without a config the printer
            // line and one blank line drop out.
            String impressora = (printerConfig != null) ? String.format("Impressora: %s%n%n", printerConfig.getPrinterName() ) : "";
            alert.setMessage(String.format("%s%n%n%sDeseja tentar novamente?", getErrorMessage(), impressora));

            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrintDocumentsTask.this.doTaskResubmit();
                }
            });

            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DocumentPrintService.printerJobs.poll();
                    PrintDocumentsTask.this.doTaskResubmit();
                }
            });

            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PrintDocumentsTask.this.doTaskResubmit();
                }
            });

            alert.create().show();

            super.onCancelled();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            disposePrintDialog();
            super.onPostExecute(aVoid);
            doTaskResubmit();
        }

        public final void disposePrintDialog() {
            if (printerProgressDialog != null) {
                printerProgressDialog.dismiss();
            }
            // Set to null after dismissing, so a second call does nothing.
            printerProgressDialog = null;
        }

        /**
         * Runs on the UI thread from onPostExecute or a prompt callback. With jobs left it starts
         * a fresh task, since an AsyncTask instance runs only once; otherwise it clears
         * printDocumentsTask so addPrintJobToQueue can start another, and sends every listener a
         * finish event with null args.
         */
        public final void doTaskResubmit() {
            synchronized (oLockObject) {
                if( ! DocumentPrintService.printerJobs.isEmpty()) {
                    DocumentPrintService.printDocumentsTask = new PrintDocumentsTask(context);
                    DocumentPrintService.printDocumentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    DocumentPrintService.printDocumentsTask = null;

                    for (PrintProgressListener progressListener : printProgressEventListeners)
                        progressListener.PrintProgressFinishOccurred(this, null);
                }
            }

        }
    }
    //endregion Async Task Class

}
