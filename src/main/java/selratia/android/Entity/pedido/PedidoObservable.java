/*
 * Observable that marks itself changed, then notifies observers with null.
 */
package selratia.android.Entity.pedido;

import java.util.Observable;

public class PedidoObservable extends Observable{

	public void disparaNotificacaoDoObserver(){
		setChanged();		
		notifyObservers();
	}
}
