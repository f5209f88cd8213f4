/*
 * A started, unbound Android service that writes the order held by App.getPedido() to a file at a
 * fixed interval. onCreate reads and clamps the interval and starts a worker thread. The worker
 * waits, then serializes the order under a lock shared with onDestroy. onDestroy clears the
 * running flag and deletes the file under that lock, so a write cannot land after the deletion.
 */
package selratia.android.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;

/**
 * Serviço responsavel por salvar um backup do pedido em andamento.
 *
 */
public class OrderRecoveryService extends Service implements Runnable
{
	private static final String CATEGORIA="PESALES_SRVC_ORD_RECOVERY";
	/**
	 * The worker thread reads this flag and onDestroy writes it on the main thread; volatile makes
	 * the cleared flag visible to the loop.
	 */
	private volatile boolean isRunning;
	/**
	 * Holds seconds during clamping, then milliseconds.
	 */
	private int threadSleepTime;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(CATEGORIA, "Inicializando servi\u00e7o ORDER_RECOVERY_SERVICE");
		isRunning = true;
		
		// Obtém o valor do intervalo
		if(Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "ORDER_RECOVERY_INTERVAL", 30) < 30)
		{
			// The setting is read up to three times and clamped to the range 30 to 120 seconds, so
			// 10 becomes 30 and 300 becomes 120.
			threadSleepTime = 30;
		}
		else if(Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "ORDER_RECOVERY_INTERVAL", 30) > 120)
		{
			threadSleepTime = 120;
		}
		
		else
		{
			threadSleepTime = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "ORDER_RECOVERY_INTERVAL", 30);
		}
			
		// Intervalo de espera da thread, em milissegundos
		threadSleepTime = threadSleepTime * 1000;
		
		// The setting is in seconds, so the wait spans 30000 to 120000 ms; a setting of 45 gives
		// 45000 ms.
		Thread thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void run() {
		try
		{
			// The first backup happens only after one full interval.
			Thread.sleep(threadSleepTime);
			
			while(isRunning)
			{	
				// When there is no order, stopSelf leads to onDestroy, which clears isRunning, so
				// the loop exits after its next sleep.
				if(App.getPedido() != null)
				{
					synchronized(this)
					{
						// The flag is checked again inside the lock because onDestroy may have run
						// while this thread waited for it.
						if(isRunning)
						{
							// Each pass overwrites the previous backup with the current order.
							FileOutputStream file = new FileOutputStream(getFilesDir() + "/OrderRecoveryData.dat");
							try
							{
								ObjectOutputStream output = new ObjectOutputStream(file);
								try
								{
									output.writeObject(App.getPedido());
								}
								finally
								{
									output.close();
								}
							}
							finally
							{
								file.close();
							}
						}
					}
				}
				
				else
				{
					stopSelf();
				}
				
				Thread.sleep(threadSleepTime);
			}
		}
		
		catch(Exception ex) 
		{
			// Any failure, including an interrupted sleep, ends the worker thread; only this log
			// records it, and the service itself keeps running.
			Log.e(CATEGORIA, ex.getMessage()+ ex.getStackTrace());
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(CATEGORIA, "Inicializando servi\u00e7o ORDER_RECOVERY_SERVICE");
	}

	@Override
	public void onDestroy() {	
		Log.i(CATEGORIA, "Finalizando servi\u00e7o ORDER_RECOVERY_SERVICE");
		synchronized(this)
		{
			// Clearing the flag and deleting the file share the worker's lock, so no write can
			// recreate the file afterward.
			isRunning = false;
			
			// Exclui o arquivo ao encerrar o serviço de forma normal
			File file = new File(getFilesDir() + "/OrderRecoveryData.dat");
			
			if(file.exists())
			{
				file.delete();
			}
		}
	}
}
