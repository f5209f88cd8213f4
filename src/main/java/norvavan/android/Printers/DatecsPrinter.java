/*
 * Prints an order or quote on a Bluetooth receipt printer through the Datecs printer API, using
 * Bluetooth for the connection. The constructor enables Bluetooth and starts the asynchronous
 * connect. imprimePedido or imprimeOrcamento then shows a progress dialog and, after a fixed delay
 * on the caller's Handler, wraps the socket streams in a Printer and hands the order to print.
 * print runs on its own thread, reloads the full order or quote, sends the tagged-text layout
 * built by formatLayoutPedido, and reports success or failure to mHandler, which dismisses the
 * progress dialog. The fields datecsPrinter, oPedido and printerProgressDialog are shared by these
 * steps and overwritten on each call.
 */
package norvavan.android.Printers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;

public class DatecsPrinter implements IBluetoothPrinter{
	private Printer datecsPrinter;
	private Context context;
	protected static final String TAG = "BLUETOOTH";
	private ProgressDialog printerProgressDialog;
	private BluetoothDevice printerBluetoothDevice;
	private BluetoothSocket bluetoothSocket;
	private Bluetooth bt;
	private Pedido oPedido;
	/**
	 * Only starts the connection; the socket is not ready when the constructor returns, which is
	 * why the print methods wait before using it.
	 */
	public DatecsPrinter(String deviceAddress, Context c) {
		 bt = new Bluetooth(c);
		 bt.bluetoothEnable();
		 bt.bluetoothConnectRemoteDevice(deviceAddress);
		 this.context = c;
		
	}
	/**
	 * Every handler code this thread sends dismisses printerProgressDialog, so the dialog must
	 * already be showing, as the imprime methods ensure.
	 */
	private void print (final Pedido oPedido){
		Thread t = new Thread() {
		      public void run() {
		    	  try {
		            Pedidos p = new Pedidos();
		            // If getPrinter failed, datecsPrinter is still unset here, the call throws,
		            // and the catch turns it into message 3.
		            datecsPrinter.reset();
		    	    // A null getOrcamento marks a plain order, loaded by number; otherwise the
		    	    // quote with the same number is loaded instead.
		    	    if(oPedido.getOrcamento() == null) {
			        	Pedido pedido = p.CarregarPedido(oPedido.getNumPedido());
			            datecsPrinter.printTaggedText(formatLayoutPedido(pedido), "UTF-8");
			            
		    	    }else {
		    	    	Pedido orcamento = p.CarregarOrcamento(oPedido.getNumPedido(), false, null);
		    	    	datecsPrinter.printTaggedText(formatLayoutPedido(orcamento), "UTF-8");
		    	    }
		            
		            datecsPrinter.feedPaper(110);
		            // flush pushes the buffered commands to the printer before success is
		            // reported.
		            datecsPrinter.flush();
		            mHandler.sendEmptyMessage(0);

		        } catch (Exception e) {
		            mHandler.sendEmptyMessage(3);
		        }finally{
		        	try{
		              // The socket is closed after every attempt, success or not, so the same
		              // DatecsPrinter cannot print again over this connection; close errors are
		              // ignored.
		              bt.getBluetoothSocket().getInputStream().close();
		              bt.getBluetoothSocket().getOutputStream().close();
		              bt.getBluetoothSocket().close();
		            }catch(Exception e){}
		        }
		      }
		};

		 t.start();
		
	}
	/**
	 * Builds the printer's tagged-text markup, in which each {reset} starts a fresh style for the
	 * line that follows and {br} ends the line.
	 */
	private String formatLayoutPedido(Pedido pedido){
		StringBuilder sb = new StringBuilder();
		if(pedido.getOrcamento() == null) {
			sb.append("{reset}{center}{b}{w}PEDIDO{br}");
		}else{
			sb.append("{reset}{center}{b}{w}ORCAMENTO{br}");
		}
		// %,d groups digits by the default locale, e.g. 12345 becomes "12,345" or "12.345"
		// depending on the locale.
		sb.append("{reset}{center}{b}{w}" +String.format("%,d", (pedido.getNumPedido())) + "{br}");
		sb.append("{reset}{center}{b}" + pedido.getCliente().getNome());
		sb.append("{br}");
		sb.append("{reset}{right}{s}"+App.dtFormatMediumNone.format(pedido.getData()));
		sb.append("{br}");
		sb.append("{s}==========================================" + "{br}");
		// "0.#" prints whole quantities without decimals (2.0 gives "2", 2.5 gives "2.5"), while
		// "0.00" always shows two decimals (3.5 gives "3.50").
		DecimalFormat dfQuantidade = new DecimalFormat("0.#");
		DecimalFormat dfValor = new DecimalFormat("0.00");
		for(int i = 0; i < pedido.getProdutos().size(); i++){
			sb.append("{reset}{s}");
			sb.append(pedido.getProdutos().get(i).getCodigo());
			sb.append(" ");
			sb.append(pedido.getProdutos().get(i).getDescricao());
			sb.append("{br}");
			sb.append("{reset}{right}{s}");
			// The line total is computed here as quantity times unit price, e.g. 2.5 × 4.0 prints
			// "VL: 10.00"; it is not read from the product.
			sb.append("Qt: " +dfQuantidade.format(pedido.getProdutos().get(i).getQuantidade())+
					"\t" + "UN." + dfValor.format(pedido.getProdutos().get(i).getPrecoVenda())+
					"\t" + "VL: " + dfValor.format(pedido.getProdutos().get(i).getQuantidade() * 
					pedido.getProdutos().get(i).getPrecoVenda()));
			sb.append("{br}");
			sb.append("{s}------------------------------------------{br}");
		}
		sb.append("{br}");
		// The grand total comes from getValorTotal, not from summing the line totals printed
		// above.
		sb.append("{reset}{right}{w}TOTAL:{/w} " + App.currencyFormat.format(pedido.getValorTotal()) + "{br}");

		return sb.toString();
	}
	/**
	 * If the printer answers with the ProtocolAdapter protocol, data goes through channel 1 of
	 * that protocol; otherwise the raw socket streams are used directly.
	 */
	private Printer getPrinter(InputStream in, OutputStream out) throws IOException {
		Printer printer = null;
        ProtocolAdapter adapter = new ProtocolAdapter(in, out);
        if (adapter.isProtocolEnabled()) {
            ProtocolAdapter.Channel channel = adapter.getChannel(1);
            InputStream newIn = channel.getInputStream();
            OutputStream newOut = channel.getOutputStream();
            printer = new Printer(newIn, newOut);
        } else {
            printer = new Printer(in, out);
        }

        return printer;
    }
	@Override
	public void imprimePedido(Pedido pedido) {
		
		oPedido = pedido;
        // Needs the device set by the constructor's connect call; showing the dialog also requires
        // the context to be an Activity on the UI thread.
        printerProgressDialog = ProgressDialog.show(context, "Imprimindo...", bt.getBluetoothDevice().getName() + " : "
            + bt.getBluetoothDevice().getAddress(), true, false);

        final Handler handler = new Handler();
        // Waits 20 seconds before touching the socket, giving the background connect started in
        // the constructor time to finish.
        final int delay = 20000; //milliseconds
        handler.postDelayed(new Runnable(){
            public void run(){
		    	 try{
		    		 // A failure to get the streams is swallowed here; print still runs and
		    		 // reports message 3.
		    		 datecsPrinter = getPrinter(bt.getBluetoothSocket().getInputStream(),bt.getBluetoothSocket().getOutputStream());
		    	 }catch(IOException e){
		    			
		    	}
		    	print(oPedido);
            }
        }, delay);
        
		
	}
	@Override
	public void imprimeOrcamento(Pedido orcamento) {
		 oPedido = orcamento;
	     printerProgressDialog = ProgressDialog.show(context, "Imprimindo...", bt.getBluetoothDevice().getName() + " : "
	            + bt.getBluetoothDevice().getAddress(), true, false);

	     final Handler handler = new Handler();
	     // Same flow as imprimePedido, but with a 10-second wait.
	     final int delay = 10000; //milliseconds

	     handler.postDelayed(new Runnable(){
	            public void run(){
			    	 try{
			    		 datecsPrinter = getPrinter(bt.getBluetoothSocket().getInputStream(),bt.getBluetoothSocket().getOutputStream());
			    	 }catch(IOException e){
			    			
			    	}
			    	print(oPedido);
	            	
	            
	            }
	     }, delay);

		
	
	}
	/**
	 * Created with the constructing thread's Looper, so the dialogs appear on that thread even
	 * though print posts from a worker thread.
	 */
	private Handler mHandler = new Handler(){
		@Override 

	    public void handleMessage(Message msg){
			AlertDialog alerta, alertaError, alertaErrorSocket;
			switch(msg.what){
			case 0:
				printerProgressDialog.dismiss();
				
				break;
			case 1:
				printerProgressDialog.dismiss();
				AlertDialog.Builder builderErrorSocket = new AlertDialog.Builder(context);
				 builderErrorSocket.setTitle("Atenção");
				 builderErrorSocket.setMessage("Não foi possível conectar no socket");	
				 builderErrorSocket.setPositiveButton("OK",
					 new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface arg0,int arg1) {
						  arg0.dismiss();
					  }
				  }
				 ); 
				  alertaErrorSocket = builderErrorSocket.create();
				  alertaErrorSocket.show();
				 break;
			case 2:
				printerProgressDialog.dismiss();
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
				printerProgressDialog.dismiss();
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
