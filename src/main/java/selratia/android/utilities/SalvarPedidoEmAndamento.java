/*
 * Keeps a recovery copy of the order being edited. On construction it registers itself as an
 * observer of the order, first creating the order's Observable if there is none. On each
 * notification it serializes the order held by App into OrderRecoveryData.dat in the app's files
 * directory, overwriting the previous copy.
 */
package selratia.android.utilities;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;
import java.util.Observer;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.Pedido;

public class SalvarPedidoEmAndamento implements Observer {
	
	public String path;
	
	public SalvarPedidoEmAndamento(Pedido pedido)
	{
		//Caminho do arquivo de recuperação do pedido
		path = (App.getAppContext().getFilesDir().toString())+"/"+"OrderRecoveryData.dat";
		
		if(pedido.getObservable() == null){
			pedido.setObservable();
			pedido.getObservable().addObserver(this);
		}else{
			pedido.getObservable().addObserver(this);			
		}	
	}
	
	@Override
	public void update(Observable observable, Object data) { //Grava o pedido atual sempre que ele for alterado
		if(observable instanceof Observable){
			Pedido pedido = App.getPedido();
			// Writes App.getPedido(), not the observed object, while holding its lock so other
			// code synchronized on that order waits. Write errors are only logged.
			synchronized (pedido) {
				FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream(path);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(App.getPedido());
					oos.flush();
					oos.close();
				}
				catch (Exception e) {
					Log.e("SalvarPedidoEmAndamento", e.getMessage()!=null ? e.getMessage() : "update");
				}
				finally {
					if(fos != null){
						try { fos.close(); } catch (Exception e) { }
					}
				}
			}
		}
	}
}
