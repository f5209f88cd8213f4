/*
 * Drives a Datecs Bluetooth printer. It opens an RFCOMM socket to the stored device address, wraps
 * the socket streams in a ProtocolAdapter and a Printer, and prints an order (Pedido) rendered as
 * tagged text. imprimePedido and imprimeOrcamento each build a PrintTask. The task connects when
 * mPrinter is null, formats the order with formatLayoutPedido and sends it, retrying once after a
 * reconnect. Callers learn of progress, printer status and failures only through the
 * PrinterDriverBase listener events, because print errors are not thrown. The connection stays
 * open in the instance fields between jobs until close or closeConnection releases it.
 */
package norvavan.android.Printers.Drivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.text.TextUtils;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.UUID;

import norvavan.android.Printers.Events.PrintProgressArgs;
import norvavan.android.Printers.Exceptions.PrinterException;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.BLLEmpresa;
import selratia.android.Entity.Endereco;
import selratia.android.Entity.Pedido;

public class DatecsPrinter extends PrinterDriverBase {

	public final String deviceAddress;
	/**
	 * Null while disconnected. print() treats mPrinter == null as the signal to connect, and
	 * closeConnection resets this field together with the adapter and socket.
	 */
	public Printer mPrinter;
	public ProtocolAdapter mProtocolAdapter;
	public BluetoothSocket mBluetoothSocket;
	/**
	 * Set at construction, so getLastTimePrint reports that moment until the first print
	 * completes. Only a completed print updates it.
	 */
	public long lastTimePrint = System.currentTimeMillis();
	public String mNotImplemented = "Método não implementado";

	public DatecsPrinter(String deviceAddress){
		this.deviceAddress = deviceAddress;
	}

	/**
	 * Static, so it is shared by all instances. Looper.prepare runs at most once, on whichever
	 * thread first asks for the adapter, and later calls from any thread skip it.
	 */
	public static boolean m_calledLooperAlready = false;
	
	public BluetoothAdapter getDefaultBluetoothAdapter(){
      
        if (!m_calledLooperAlready){
            // Prepare a Looper only once; it fails if the thread already has one
            try {
                 Looper.prepare();
            } catch (RuntimeException e) {
                 Log.e("DatecsPrinter", (e.getMessage()!=null? e.getMessage(): "DatecsPrinter"));
            }

            m_calledLooperAlready = true;
        }
        
        return BluetoothAdapter.getDefaultAdapter();
	}

	public final void estabilishBluetoothConnection() throws PrinterException {
		BluetoothAdapter mBluetoothAdapter = getDefaultBluetoothAdapter();
		BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		// Fixed service UUID that the RFCOMM socket requests from the remote device.
		UUID mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 

		// Discovery is cancelled before connecting because an active discovery scan slows down the
		// RFCOMM connect.
		mBluetoothAdapter.cancelDiscovery();

		InputStream inputStream = null;
		OutputStream outputStream = null;

		//open a bluetooth connection
		try {
			// Blocking connect. An IOException from the connect or from fetching either stream
			// releases whatever was opened and surfaces as a PrinterException with a message for
			// the user.
			mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(mUUID);
			mBluetoothSocket.connect();

			inputStream = mBluetoothSocket.getInputStream();
			outputStream = mBluetoothSocket.getOutputStream();
		}
		catch (IOException e) {
			closeConnection();
			throw new PrinterException("Não foi possivel iniciar a conexão bluetooth. Verifique se o adaptador está ligado e tente novamente"); 
		}

		//initialize printer
		try{
			// If this fails, the socket and adapter are released through closeConnection
			// before the exception is thrown.
			initPrinter(inputStream, outputStream);
		} catch (IOException e) {
			closeConnection();
			throw new PrinterException("Não foi possivel conectar-se à impressora. Verifique se o dispositivo está ligado/pareado e tente novamente");
		}
	}

	/**
	 * With protocol mode on, printing goes through channel 1 and mChannelListener receives the
	 * printer's battery, temperature and paper events. Otherwise the Printer uses the raw streams
	 * and the listener is never attached.
	 */
	public void initPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {
		mProtocolAdapter = new ProtocolAdapter(inputStream, outputStream);

		if (mProtocolAdapter.isProtocolEnabled()) {
			// Protocol mode is enabled
			ProtocolAdapter.Channel mPrinterChannel = mProtocolAdapter.getChannel(1);

			mPrinterChannel.setListener(mChannelListener);

			// Create new Printer object to print various type of documents
			mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());
		} else {
			// Protocol is not enabled: use the raw communication streams
			mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
		}
	}

	/**
	 * Releases in reverse order of creation: printer, then adapter, then socket. Each field is
	 * nulled, so this can run any number of times and the next print() reconnects. An IOException
	 * while closing the socket is ignored.
	 */
	public final void closeConnection() {
		if (mPrinter != null) {
			mPrinter.release();
			mPrinter = null;
		}

		if (mProtocolAdapter != null) {
			mProtocolAdapter.release();
			mProtocolAdapter = null;
		}

		if (mBluetoothSocket != null) {
			try {
				mBluetoothSocket.close();
			}
			catch (IOException e) {
			}
			finally {
				mBluetoothSocket = null;
			}
		}
	}

	/**
	 * Builds the whole ticket as markup for Printer.printTaggedText; the brace tags such as
	 * {reset} and {br} are layout commands, not printed text. The title is ORCAMENTO whenever
	 * pedido.getOrcamento() is non-null, whichever method started the print.
	 */
	public final String formatLayoutPedido (Pedido pedido){

		StringBuilder sb = new StringBuilder();
		// nf drops a zero fraction and keeps at most one decimal (3.0 gives "3", 1.5 gives "1.5").
		// nf2 always keeps two decimals (2.5 gives "2.50"). Both use the default locale's decimal
		// separator.
		NumberFormat nf = new DecimalFormat("0.#");
		NumberFormat nf2 = new DecimalFormat("0.00");

		if (pedido.getOrcamento() == null){
			sb.append("{reset}{center}{b}{w}" + "PEDIDO" + "{br}");
		} else {
			sb.append("{reset}{center}{b}{w}" + "ORCAMENTO" + "{br}");
		}
		// %,d groups digits with the default locale's separator, so 12345 prints as 12,345 or
		// 12.345.
		sb.append("{reset}{center}{b}{w}" + String.format("%,d", pedido.getNumPedido()) + "{br}");
		sb.append("{reset}{center}{b}" + pedido.getCliente().getNome());
		sb.append("{br}");
		sb.append("{reset}{center}" + pedido.getCliente().getFantasia());
		sb.append("{br}");
		sb.append("{reset}{center}{s}{b}" + getEndereco(pedido.getCliente().getEndereco()));
		sb.append("{br}");
		sb.append("{br}");
		// Only the company name and the product descriptions pass through removeAcentos; all other
		// text is sent unchanged.
		sb.append("{reset}{right}" + removeAcentos(new BLLEmpresa().getNomeDaEmpresa()));		
		sb.append("{br}");
		sb.append("{reset}{right}{s}{b}" + App.dtFormatMediumNone.format(pedido.getData()));
		sb.append("{br}");
		sb.append("{s}==========================================");
		sb.append("{br}");

		for (int i = 0; i < pedido.getListProdutoBase().size(); i++){
			sb.append("{reset}");
			sb.append (pedido.getListProdutoBase().get(i).getCodigo());
			sb.append (" ");
			sb.append (removeAcentos(pedido.getListProdutoBase().get(i).getDescricao()));
			sb.append("{br}");
			sb.append("{reset}{right}");
			// The line total is computed here rather than read from the item. For example,
			// quantity 3 at price 2.5 prints "Qt: 3", "UN.2.50" and "VL: 7.50", separated by tabs.
			sb.append("Qt: " + nf.format(pedido.getListProdutoBase().get(i).getQuantidade())+
					"\tUN." + nf2.format(pedido.getListProdutoBase().get(i).getPrecoVenda()) +
					"\tVL: " + nf2.format((pedido.getListProdutoBase().get(i).getQuantidade() * pedido.getListProdutoBase().get(i).getPrecoVenda())));
			sb.append("{br}");
			sb.append("{s}------------------------------------------{br}");
		}

		sb.append("{br}");
		// The total comes from getValorTotal and is not summed from the item lines above.
		sb.append("{reset}{right}{w}TOTAL:{/w} " + App.currencyFormat.format(pedido.getValorTotal()) + "{br}");
		sb.append("{br}");
		sb.append("{reset}{right}{b}" + pedido.getPlanoPagamento().getDescricao() + "-"+pedido.getCobranca().getDescricao());
		sb.append("{br}");
		sb.append("{br}");
		sb.append("{br}");
		sb.append("{br}");
		sb.append("{br}");
		sb.append("{reset}{center}___________________________________________{br}");
		sb.append("{reset}{center}Assinatura do cliente{br}");

		return sb.toString ();
	}

	/**
	 * Joins the address parts with ", ", skipping number and district when they are null or empty.
	 * For example, "Rua A, N. 10, Centro, Cidade-UF" becomes "Rua A, Cidade-UF" without them.
	 * Street, city and state are always appended, and a null one appears as the text "null".
	 */
	public final String getEndereco(Endereco endereco){
		StringBuilder sb = new StringBuilder();

		sb.append(endereco.getLogradouro());
		sb.append(", ");

		if (!TextUtils.isEmpty(endereco.getNumero())){
			sb.append("N. " + endereco.getNumero());
			sb.append(", ");
		}

		if (!TextUtils.isEmpty(endereco.getBairro())){
			sb.append(endereco.getBairro());
			sb.append(", ");
		}

		sb.append(endereco.getCidade());
		sb.append("-");
		sb.append(endereco.getUf());

		return sb.toString();
	}

	/**
	 * NFD splits each accented letter into a base letter plus a combining mark, and the regex then
	 * deletes every non-ASCII character. So "Ação" becomes "Acao", and symbols with no ASCII base
	 * disappear entirely. Null is returned as null.
	 */
	public static String removeAcentos(String str) {
		return str != null
		?  Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
		: str;
	}

	/**
	 * The barcode and card callbacks throw UnsupportedOperationException. The status callbacks
	 * fire a status event only on the problem side of each flag: low battery or overheating
	 * switched on, or paper-ready switched off. The sender passed to listeners is this listener
	 * object.
	 */
	public final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {

		@Override
		public void onReadBarcode() {
			throw new UnsupportedOperationException(mNotImplemented);
		}

		@Override
		public void onReadCard() {
			throw new UnsupportedOperationException(mNotImplemented);
		}

		@Override
		public void onReadEncryptedCard() {
			throw new UnsupportedOperationException(mNotImplemented);
		}

		@Override
		public void onLowBattery(boolean enable) {
			if (enable) {
				firePrintProgressStatusEvent(this, new PrintProgressArgs("Impressora com bateria baixa"));
			}
		}

		@Override
		public void onOverHeated(boolean enable) {
			if (enable) {
				firePrintProgressStatusEvent(this, new PrintProgressArgs("Impressora com superaquecimento"));
			}
		}

		@Override
		public void onPaperReady(boolean enable) {
			if (!enable) {
				firePrintProgressStatusEvent(this, new PrintProgressArgs("Impressora sem papel. Verifique"));
			}
		}
	};

	public class PrintTask{

		public Pedido pedido;
		public String tipoDocumento;

		public final void setPedido(Pedido pedido) {
			this.pedido = pedido;
		}

		public final void setTipoDocumento(String tipoDocumento) {
			this.tipoDocumento = tipoDocumento;
		}

		/**
		 * Runs on the calling thread and blocks on Bluetooth I/O. An open connection is reused;
		 * otherwise one is opened first.
		 */
		public void print() {
			try{
				Boolean reconectando = false;

				firePrintProgressStartEvent(this, new PrintProgressArgs("Efetuando conexão com a impressora..."));

				if (mPrinter == null)
					estabilishBluetoothConnection();

				firePrintProgressStatusEvent(this, new PrintProgressArgs("Formatando dados..."));

				String text = formatLayoutPedido(pedido);

				firePrintProgressStatusEvent(this, new PrintProgressArgs("Imprimindo..."));

				// Prints one copy. If it throws, the connection is rebuilt and copias is
				// decremented so the same copy runs again. reconectando makes a second failure
				// rethrow to the outer catch, which reports only the error event.
				for (int copias = 0; copias < 1; copias ++){
					try {
						// Print buffered data
						mPrinter.reset();
						mPrinter.printTaggedText(text, "UTF-8");
						mPrinter.feedPaper(110);
						mPrinter.flush();
					} catch (Exception excecao) {
						// Reconnect and retry the copy only once
						if (reconectando)
							throw excecao;

						closeConnection();

						estabilishBluetoothConnection();

						copias--;
						reconectando = true;
					}
				}

				lastTimePrint = System.currentTimeMillis();

				firePrintProgressFinishEvent(this, new PrintProgressArgs("Trabalho de impressão concluído com sucesso"));
			}
			catch (Exception excecao) {
				firePrintProgressErrorEvent(this, new PrintProgressArgs("Ocorreu erro durante a comunicação com a impressora. Tente novamente mais tarde."));
			}
		}
	}

	/**
	 * Both entry points run the same PrintTask. The document type string is stored on the task,
	 * but the printed title comes from the order itself.
	 */
	@Override
	public void imprimePedido(Pedido pedido) {
		PrintTask printTask = new PrintTask();
		printTask.setTipoDocumento("pedido");
		printTask.setPedido(pedido);
		printTask.print();
	}

	@Override
	public void imprimeOrcamento(Pedido pedido) {
		PrintTask printTask = new PrintTask();
		printTask.setTipoDocumento("orçamento");
		printTask.setPedido(pedido);
		printTask.print();
	}

	@Override
	public Long getLastTimePrint() {
		return lastTimePrint;
	}

	@Override
	public String getDeviceAddress() {
		return this.deviceAddress;
	}

	@Override
	public void close() {
		closeConnection();
	}

}
