/*
 * Sends a fixed label layout to a printer over a Bluetooth socket that the caller has already
 * connected. print loads the order or quote on a background thread, turns it into bytes with
 * formatLayoutPedido and writes them to the socket's output stream. Any exception is logged and
 * posted to mHandler as code 3, which shows an error dialog on the thread that created this
 * object.
 */
package norvavan.android.Printers;

import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.OutputStream;

import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;

public class IntermecPrinter {
	private Context context;
	protected static final String TAG = "BLUETOOTH";
	private BluetoothSocket bluetoothSocket;

	/**
	 * The socket must already be connected; this class never opens or closes it.
	 */
	public IntermecPrinter(BluetoothSocket bluetoothSocket, Context c) {
		this.context = c;
		this.bluetoothSocket = bluetoothSocket;
	}
	public void print(final Pedido oPedido){
		Thread t = new Thread() {
		      public void run() {
		    	  try {
		            Pedidos p = new Pedidos();
		    	    
		    	    // A null getOrcamento selects loading by order number; otherwise the quote
		    	    // with that number is loaded.
		    	    if(oPedido.getOrcamento() == null) {
			        	Pedido pedido = p.CarregarPedido(oPedido.getNumPedido());
			        	OutputStream os = bluetoothSocket.getOutputStream();
			        	// The stream is not closed after writing, so the caller keeps ownership of
			        	// the socket for later prints.
			        	os.write(formatLayoutPedido(pedido));
		    	    }else {
		    	    	Pedido orcamento = p.CarregarOrcamento(oPedido.getNumPedido(), false, null);
		    	    	OutputStream os = bluetoothSocket.getOutputStream();
		    	    	os.write(formatLayoutPedido(orcamento));
		    	    }
		        } catch (Exception e) {
		        	Log.e(TAG, "Exe ", e);
		            mHandler.sendEmptyMessage(3);
		        }
		      }
		};
		t.start();
		}
		
	
	
	/**
	 * Returns the same ZPL text for every order; ^XA and ^XZ open and close the label format.
	 */
	private byte[] formatLayoutPedido(Pedido pedido){
		String zpl = "^XA" +
				"^MMT" +
				"^PW400" +
				"^LL0400" +
				"^LS0" +
				"^FT41,60^A0N,28,33^FH\\^FD{produto}^FS" +
				"^FT876,660^A0N,28,33^FH\\^FD{quantidade}^FS" +
				"^FT1348,660^A0N,28,33^FH\\^FD{precounitario}^FS" +
				"^FT959,101^A0N,28,33^FH\\^FD{fornecedor}^FS" +
				"^FT90,234^A0N,28,33^FH\\^FD{data}^FS" +
				"^PQ4,0,1,Y" +
				"^XZ";
		// getBytes uses the platform default charset.
		byte[] printData = zpl.getBytes();
		
		return printData;
		
	}
	
	/**
	 * Bound to the creating thread's Looper, so an IntermecPrinter must be built on a looper
	 * thread for the error dialog to show.
	 */
	private Handler mHandler = new Handler(){
		@Override 

	    public void handleMessage(Message msg){
			AlertDialog alerta, alertaError, alertaErrorSocket;
			switch(msg.what){
			case 0:
				
				break;
			case 1:
				break;
			case 2:
				 AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 builder.setTitle("Atenção");
				 builder.setMessage("Conexão com a impressora foi finalizada. " +
				 "Certifique-se que a impressora esta ligada e o bluetooth esta ativado.");	
				 builder.setPositiveButton("OK",
					 new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface arg0,int arg1) {
						  arg0.dismiss();
					  }
				  }
				 ); 
				  alerta = builder.create();
				  alerta.show();
				 break;
			case 3:
				AlertDialog.Builder builderError = new AlertDialog.Builder(context);
				 builderError.setTitle("Atenção");
				 builderError.setMessage("Erro ao tentar imprimir." +
				 				"Certifique-se que a impressora está ligada e o bluetooth ativado");	
				 builderError.setPositiveButton("OK",
					 new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface arg0,int arg1) {
						  arg0.dismiss();
					  }
				  }
				 ); 
				  alertaError = builderError.create();
				  alertaError.show();
				 break;
				}    
			}
	 };
}
