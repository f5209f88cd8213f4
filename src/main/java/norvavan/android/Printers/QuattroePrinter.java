/*
 * Prints an order or a quote as plain text on a Bluetooth printer. The constructor turns Bluetooth
 * on and connects to the given device address straight away. imprimePedido and imprimeOrcamento
 * store the record, show a progress dialog that cannot be cancelled, and call print ten seconds
 * later. print reloads the record on a background thread, formats it with formatLayoutPedido and
 * writes the bytes to the socket held by bt, then closes the streams and the socket. The result
 * comes back to the UI as message 0 or 3 on mHandler, which closes the progress dialog and shows
 * an alert on failure.
 */
package norvavan.android.Printers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.OutputStream;
import java.text.DecimalFormat;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

public class QuattroePrinter implements IBluetoothPrinter {
	
    /**
     * Log tag used when print catches an exception.
     */
    protected static final String TAG = "BLUETOOTH";

    /**
     * Set by imprimePedido or imprimeOrcamento before print is scheduled, so it exists by the time
     * any handler message dismisses it.
     */
    private ProgressDialog printerProgressDialog;
    private BluetoothSocket bluetoothSocket;
    /**
     * The delayed runnables read this field when they fire, not when they are posted, so a second
     * call within the ten-second delay replaces the record that both runs will print.
     */
    private Pedido oPedido;
    
    /**
     * Bluetooth helper created in the constructor; print takes its socket for every write and
     * close.
     */
    Bluetooth bt;
	
	/*
	 * Handler que recebe o resultado da impressao
	 */
    private Handler mHandler = new Handler() {
        
    	@Override
        public void handleMessage(Message msg) {
            // print sends 0 when the write succeeds and 3 when any exception is thrown; every case
            // first dismisses the progress dialog, and cases 2 and 3 also show an alert.
            switch (msg.what) {

                case 0: // Impressao concluida
                	printerProgressDialog.dismiss();
                    break;
                    
                case 1:
                	printerProgressDialog.dismiss();
                    break;
                
                case 2: // Conexão finalizada
                	printerProgressDialog.dismiss();
                	// Uses the context stored by the constructor, because the anonymous handler
                	// has no Context of its own.
                	final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        			builder.setTitle("Atenção");
        			builder.setMessage("Conexão com a impressora foi finalizada. Certifique-se que " +
        					"a impressora esta ligada e o bluetooth esta ativado.");
        			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface arg0, int arg1) {
        					arg0.dismiss();
        				}
        			});
        			final AlertDialog alerta = builder.create();
        			alerta.show();
                    break;
                
                case 3: // Erro ao tentar imprimir
                	printerProgressDialog.dismiss();
                	final AlertDialog.Builder builderError = new AlertDialog.Builder(context);
                	builderError.setTitle("Atenção");
                	builderError.setMessage("Erro ao tentar imprimir.Certifique-se que a impressora está ligada e o bluetooth ativado.");
                	builderError.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface arg0, int arg1) {
    						arg0.dismiss();
    					}
    				});
                	final AlertDialog alertaError = builderError.create();
                	alertaError.show();
               	break;
            }
        }
    };	
	
	private Context context;
	
	public QuattroePrinter(String deviceAddress, Context c)
	{
		// Stored for the progress dialog and the alerts, which both need a Context.
		context = c;
		
		bt = new Bluetooth(c);
		
		//tentando conetar antes mesmo de intencionar a primeira impressao. Não podemos nos esquecer de desconetar
		bt.bluetoothEnable();
	    bt.bluetoothConnectRemoteDevice(deviceAddress);
		
	}	
	
	 /**
     * Método privado responsável por executar a rotina de impressão e
     * desconexão da impressora bluetooth.
     * 
     * @param oPedido
     *            Pedido ou orçamento a ser impresso.
     */
    private void print(final Pedido oPedido) {
        // The socket write blocks, so it runs on a new thread; results reach the UI only through
        // mHandler, which posts to the thread that built this printer.
        Thread t = new Thread() {
            public void run() {
                try {
                	Pedidos p = new Pedidos();
                	// A null getOrcamento marks a normal order, which is reloaded with
                	// CarregarPedido; otherwise the quote is reloaded with CarregarOrcamento using
                	// the same number.
                	if (oPedido.getOrcamento() == null)
                	{
                		Pedido pedido = p.CarregarPedido(oPedido.getNumPedido());
                		OutputStream os = bt.getBluetoothSocket().getOutputStream();
                        // String.getBytes uses the platform default charset, so accented letters
                        // are sent in that encoding.
                        os.write(formatLayoutPedido(pedido).getBytes());
                	}
                	else
                	{
                		Pedido orcamento = p.CarregarOrcamento(oPedido.getNumPedido(), false,null);
                		OutputStream os = bt.getBluetoothSocket().getOutputStream();
                        os.write(formatLayoutPedido(orcamento).getBytes());
                	}
                    
                    // Reached only if the reload and the write both finished without throwing.
                    mHandler.sendEmptyMessage(0);                   

                } catch (Exception e) {
                    // Any failure ends here, including a null socket or a failed reload, and is
                    // reported as message 3.
                    Log.e(TAG, "Exe ", e);
                    mHandler.sendEmptyMessage(3);                 
                } finally{
                	// The three closes share one try, so if the first one throws, the later ones
                	// are skipped and the error is discarded.
                	try {
                		bt.getBluetoothSocket().getInputStream().close();
                        bt.getBluetoothSocket().getOutputStream().close();
                        bt.getBluetoothSocket().close();
                	}catch (Exception e)
                	{
                		
                	}
                }
            }
        };
        t.start();
    }	
	
    /**
     * Builds the receipt text: a heading with the number, the client name, the date, a column
     * header, two lines per product, and the total.
     */
    private String formatLayoutPedido(Pedido pedido){
		final StringBuffer sb = new StringBuffer();
		
		// The heading depends on getOrcamento. The number is formatted with "0.##" and no
		// grouping, so 1234 prints as "1234" and a fraction keeps at most two decimals.
		if (pedido.getOrcamento() == null)
		{
			sb.append("PEDIDO - ");
			sb.append(new DecimalFormat("0.##").format(pedido.getNumPedido()));
			sb.append("\n");
		}
		else
		{
			sb.append("ORCAMENTO - ");
			sb.append(new DecimalFormat("0.##").format(pedido.getNumPedido()));
			sb.append("\n");
		}
		// Client name followed by the date, formatted with the shared App.dtFormatMediumNone.
		sb.append(pedido.getCliente().getNome());
		sb.append("\n");
		sb.append(App.dtFormatMediumNone.format(pedido.getData()));
		sb.append("\n");
		
		//HEADER DOS PRODUTOS
		sb.append("COD. DESC. QTD. VL. UNIT(R$) VL. ITEM(R$)\n");
		
				//DADOS DO PEDIDO
			    
				sb.append("-----------------------------------------------------------------");
				
				sb.append("\n");
				// Each product gives one line with its code and description, then one line with
				// quantity, " X ", unit price, tabs and the line total.
				for (int i = 0; i < pedido.getProdutos().size(); i++)
				{
					sb.append(((Produto) pedido.getProdutos().get(i)).getCodigo());
					sb.append(" ");
					sb.append(((Produto) pedido.getProdutos().get(i)).getDescricao());
					sb.append("\n");
					sb.append(((Produto) pedido.getProdutos().get(i)).getQuantidade());
					sb.append(" X ");
		    		sb.append(App.currencyFormat.format(((Produto) pedido.getProdutos().get(i)).getPrecoVenda()));
		    		sb.append("\t \t \t");
		    		// The line total is computed here as quantity times unit price. For example, 3
		    		// X 2.50 gives 7.50, formatted with App.currencyFormat.
		    		sb.append(App.currencyFormat.format(((Produto) pedido.getProdutos().get(i)).getQuantidade()*((Produto) pedido.getProdutos().get(i)).getPrecoVenda()));
		    		sb.append("\n");
			        
				}
				
				//VALOR TOTAL
				sb.append("-----------------------------------------------------------------\n");
				// The total comes from pedido.getValorTotal(); it is not summed from the lines
				// above.
				sb.append("\t \t \t \t \t TOTAL: ");
				sb.append(App.currencyFormat.format(pedido.getValorTotal()));
				sb.append("\n");
		
	    return sb.toString();
	}
    
    //Metodo da interface
	@Override
	public void imprimePedido(Pedido pedido) 
	{
		//Pegando informacoes do pedido a ser impresso
		oPedido = pedido;
		
		//Mostrando ProgressDialog
		printerProgressDialog = ProgressDialog.show(context, "Imprimindo...", bt.getBluetoothDevice().getName() + " : "
					+ bt.getBluetoothDevice().getAddress(), true, false);
		
		// This local Handler hides the mHandler field and posts to the calling thread. The
		// progress dialog stays up for the 10000 ms (10 second) delay before print starts.
		Handler mHandler = new Handler();

        // Tarefa a ser executada
        mHandler.postDelayed(new Runnable() {
              // print chooses the order or quote path from getOrcamento, not from which public
              // method was called.
              public void run() {

                  // Conectnando e imprimindo um objeto.
      			  print(oPedido);
              } 
        }, 10000);
		  
	}

	//Metodo da interface
	@Override
	public void imprimeOrcamento(Pedido orcamento) {
		
		//Pegando informacoes do pedido a ser impresso
		oPedido = orcamento;
		
		//Mostrando ProgressDialog
		printerProgressDialog = ProgressDialog.show(context, "Imprimindo...", bt.getBluetoothDevice().getName() + " : "
					+ bt.getBluetoothDevice().getAddress(), true, false);
		
		// Same flow as imprimePedido: a local handler, a ten-second delay, then print on the
		// stored record.
		Handler mHandler = new Handler();

        // Tarefa a ser executada
        mHandler.postDelayed(new Runnable() {
              // Reads the oPedido field when the delay ends, so it prints the last record that was
              // passed in.
              public void run() {

                  // Conectnando e imprimindo um objeto.
      			  print(oPedido);
              } 
        }, 10000);

		
	}	
	
	
}
