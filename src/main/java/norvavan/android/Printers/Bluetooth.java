/*
 * Prepares the phone's Bluetooth adapter and opens an RFCOMM client socket to a remote device
 * given by its address, with the blocking connect done on a worker thread. Callers must call
 * bluetoothEnable first, because it is the only place in this class that sets the adapter field.
 * They then call bluetoothConnectRemoteDevice, which resolves the device and starts run on a new
 * Thread. The getters return the adapter, device and socket that these steps fill in. The socket
 * stays null until run has created it, so a caller reading it right after connecting may get null
 * or a socket that is not yet connected.
 */
package norvavan.android.Printers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

/**
 * Runnable so that run, the blocking connect, can be handed to a plain Thread by
 * bluetoothConnectRemoteDevice.
 */
public class Bluetooth implements Runnable {
	private Context context;
	BluetoothDevice mxMaBluetoothDevice;
	private ProgressDialog mBluetoothConnectProgressDialog;
	/**
	 * Service record UUID passed to createRfcommSocketToServiceRecord in run.
	 */
	private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
	protected static final String TAG = "BLUETOOTH";
	/**
	 * Written only by run on the worker thread and read by other objects through
	 * getBluetoothSocket, so its value depends on how far the connect thread has got.
	 */
	private BluetoothSocket mxMaBluetoothSocket;
	BluetoothAdapter mxMaBluetoothAdapter;

	public Bluetooth(Context c) {
		context = c;
	}

	/*
	 * Metodo para ativar o bluetooth
	 */
	public boolean bluetoothEnable() {
		boolean bRetorno = true;
		if (!(this.haveBluetooth())) {
			// SE NAO TIVER BLUETOOTH DISPARA UMA MENSAGEM NA TELA PROCLAMANDO
			// TAL COISA
			Toast.makeText(this.context,
					"Este dispositivo não tem adptador bluetooth",
					Toast.LENGTH_LONG).show();
			// With no adapter the field mxMaBluetoothAdapter stays unset, and a later
			// bluetoothConnectRemoteDevice would dereference null.
			bRetorno = false;
		} else {
			mxMaBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// SE O ADAPTADOR ESTIVER DESABILITADO HABILITA
			if (!mxMaBluetoothAdapter.isEnabled()) {
				// enable() only starts switching the radio on and returns before the adapter is
				// on, so the adapter may still be off when the caller moves on.
				mxMaBluetoothAdapter.enable();
			}
		}
		return bRetorno;
	}

	public void bluetoothConnectRemoteDevice(String deviceAddress) {
		Log.i("BLUETOOTH", "DEVICE ADDRESS: " + deviceAddress);
		// getRemoteDevice throws IllegalArgumentException for an address that is not a valid
		// colon-separated hardware address.
		mxMaBluetoothDevice = mxMaBluetoothAdapter.getRemoteDevice(deviceAddress);
		// The connect runs off the calling thread, so this method returns at once and the result
		// is known only through the socket field or mHandler.
		Thread mBlutoothConnectThread = new Thread(Bluetooth.this);
        mBlutoothConnectThread.start();
	}
	public String getManufacturerDevice(){
		// Keeps the first three octets of the address, e.g. "00:11:22:AA:BB:CC" gives "00:11:22";
		// throws if the device was never set.
		return mxMaBluetoothDevice.getAddress().substring(0, 8);
	}
	public BluetoothAdapter getBluetoothAdapter() {
		return mxMaBluetoothAdapter;
	}
	public BluetoothSocket getBluetoothSocket() {
		return mxMaBluetoothSocket;
	}
	public String getBluetoothRemoteAddress() {
		return mxMaBluetoothDevice.getAddress();
	}
	public BluetoothDevice getBluetoothDevice(){
		return mxMaBluetoothDevice;
	}
	/*
	 * Metodo para verificar se possul bluetooth
	 */
	private boolean haveBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// A null default adapter means the hardware has no Bluetooth support.
		if (bluetoothAdapter == null) {
			return false;
		} else {
			return true;
		}
	}
	private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d(TAG, "Socket fechado");
        } catch (IOException ex) {
            Log.d(TAG, "Não foi possivel fechar o socket");
        }
    }

	@Override
	public void run() {
        try {
        	mxMaBluetoothSocket = mxMaBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
        	// Discovery is cancelled before connect because an ongoing device scan slows down or
        	// disturbs RFCOMM connections.
        	mxMaBluetoothAdapter.cancelDiscovery();
        	// Blocks until connected or throws IOException; on success, message 0 is posted, which
        	// the handler treats as a no-op.
        	mxMaBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);

        } catch (IOException eConnectException) {
            // The socket may be null when createRfcommSocketToServiceRecord itself threw, so
            // closing is skipped then.
            if (mxMaBluetoothSocket != null) {
                Bluetooth.this.closeSocket(mxMaBluetoothSocket);
            }
        }
		
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so a
	 * Bluetooth must be created on a looper thread such as the UI thread; dialogs are then shown
	 * there.
	 */
	private Handler mHandler = new Handler(){
		@Override 

	    public void handleMessage(Message msg){
			AlertDialog alerta;
		AlertDialog alertaSocket;
			switch(msg.what){
			case 0:
				break;
			case 1:
				 AlertDialog.Builder builderSoket = new AlertDialog.Builder(context);
				 builderSoket.setTitle("Atenção");
				 builderSoket.setMessage("Não foi possivel conectar com a impressora. " +
				 "Certifique-se que a impressora esta ligada e o bluetooth esta ativado.");	
				 builderSoket.setPositiveButton("OK",
					 new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface arg0,int arg1) {
						  arg0.dismiss();
					  }
				  }
				 ); 
				  alertaSocket = builderSoket.create();
				  alertaSocket.show();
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
				 builderError.setMessage("Erro ao tentar imprimir. " +
				 "Certifique-se que a impressora esta ligada e o bluetooth esta ativado.");	
				 builderError.setPositiveButton("OK",
					 new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface arg0,int arg1) {
						  arg0.dismiss();
					  }
				  }
				 ); 
				  AlertDialog alertaError = builderError.create();
				  alertaError.show();
				 break;
				}    
			}
	 };
}
