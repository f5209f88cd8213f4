/*
 * Lets the user pick a Bluetooth printer and returns its address and name to the caller. On start,
 * paired devices whose name is in App.SUPPORTED_PRINTERS are listed. The scan button toggles
 * discovery: starting a scan clears the list, and the broadcast receiver then adds each found
 * device whose major class is IMAGING or UNCATEGORIZED. Names sit in the adapter and addresses in
 * arrayDevices at the same index. A tap on a row reads the address by that index and finishes with
 * RESULT_OK.
 */
package selratia.android;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

/**
 * Lists the supported paired printers and the devices found by discovery.
 * When a device is chosen by the user, its address and name are sent back
 * to the parent Activity in the result Intent.
 */

public class ActImpressoraList extends ListActivity {

	private LinearLayout buttonScan;
	private LinearLayout linearProgress;
	private TextView txtSearchTitle;
	private ImageView imgSearchTitle;
    protected static final String TAG = "TAG";

	private BluetoothAdapter mBluetoothAdapter;

	private DevicesAdapter oDeviceAdapter;
	
	/**
	 * Parallel to the adapter's names. Every add to the adapter is paired with an add here, and
	 * both are cleared together, so index i holds the address of the name at row i.
	 */
	List<String> arrayDevices = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		
		// Set first, so leaving with Back gives the caller RESULT_CANCELED with no extras.
		setResult(Activity.RESULT_CANCELED);
		
		// Keeps the screen on while discovery runs, which can take a while.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		buttonScan = (LinearLayout) findViewById(R.id.btnScan);
		imgSearchTitle = (ImageView) findViewById(R.id.imgSearchTitle);
		txtSearchTitle = (TextView) findViewById(R.id.txtSearchTitle);
		linearProgress = (LinearLayout) findViewById(R.id.linearProgress);

		linearProgress.setVisibility(View.GONE);
		  		
		oDeviceAdapter = new DevicesAdapter(this, R.layout.device_name, new ArrayList<String>());
		
		setListAdapter(oDeviceAdapter);
		
		// The receiver gets only device-found and discovery-finished broadcasts; it is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
						
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
		
		if (mPairedDevices.size() > 0) {			
			
			for (BluetoothDevice mDevice : mPairedDevices) {
				
				// Paired devices are filtered by name against the supported list. Discovered
				// devices are filtered by Bluetooth class instead (see onReceive).
				if(App.SUPPORTED_PRINTERS.contains(mDevice.getName())){
					oDeviceAdapter.add(mDevice.getName());
					oDeviceAdapter.notifyDataSetChanged();
					arrayDevices.add(mDevice.getAddress());
				}
			}
		}
		
		if (oDeviceAdapter.getCount() > 0){
			Toast.makeText(ActImpressoraList.this, oDeviceAdapter.getCount() + " dispositivo(s) pareado(s)", Toast.LENGTH_SHORT).show();
		}

		buttonScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                // A tap toggles the scan. While discovering, it cancels and restores the search
                // icon and label. Otherwise it switches to the cancel look, shows the progress bar
                // and starts a new scan.
                if (mBluetoothAdapter.isDiscovering()) {
                	mBluetoothAdapter.cancelDiscovery();
            		imgSearchTitle.setImageResource(R.drawable.ic_lupa);
                	
                	if (txtSearchTitle != null){
                		txtSearchTitle.setText("Buscar Impressoras");
                	}
            		linearProgress.setVisibility(View.GONE);
				} else {
					imgSearchTitle.setImageResource(R.drawable.ic_cancel);

					if (txtSearchTitle != null){
						txtSearchTitle.setText("Cancelar");
					}
					linearProgress.setVisibility(View.VISIBLE);
					
					if (! mBluetoothAdapter.isEnabled()){
						mBluetoothAdapter.enable();
					}
					
					// Clearing both lists together keeps names and addresses aligned. This also
					// drops the paired printers listed at start.
					oDeviceAdapter.clear();
					oDeviceAdapter.notifyDataSetChanged();
					arrayDevices.clear();
					mBluetoothAdapter.startDiscovery();
				}				
            }
		});
		
		buttonScan.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// A long press names what a tap would do right now, based on whether discovery is
				// running.
				String vDescription = mBluetoothAdapter.isDiscovering() ? "Cancelar" : "Buscar Impressoras";
				
				Toast.makeText(ActImpressoraList.this, vDescription, Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press, so releasing it does not run the
				// click listener.
				return true;
			}
		});

        
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Discovery is stopped when the screen goes away, so it does not keep running after the
		// user leaves.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            
			Log.i(TAG, action);
			
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                boolean blnAdd = true;
                
                // Devices without a name are skipped. A name already in the list is skipped too,
                // so two printers with the same name show once, with the address of the first.
                if (device != null && device.getName() != null){
	                // Skip devices that are already listed
	                for(int i = 0; i < oDeviceAdapter.getCount(); i++){
	                	if (device.getName().equals(oDeviceAdapter.getItem(i))){
	                		blnAdd = false;
	                	}
	                }
                }
                else
                {
                	blnAdd = false;
                }

                if (blnAdd) {
                	
                    BluetoothClass mBtClass = device.getBluetoothClass();
                    // Only IMAGING and UNCATEGORIZED devices join the list; all other classes are
                    // only logged.
                    switch (mBtClass.getMajorDeviceClass()) {

	                    case BluetoothClass.Device.Major.COMPUTER:
	                		Log.i(TAG, "COMPUTER: " + device.getName());
	                        break;
	
	                    case BluetoothClass.Device.Major.PHONE:
	                		Log.i(TAG, "PHONE: " + device.getName());
	                        break;
	
	                    case BluetoothClass.Device.Major.NETWORKING:
	                		Log.i(TAG, "NETWORKING: " + device.getName());
	                        break;
	
	                    case BluetoothClass.Device.Major.AUDIO_VIDEO:
	                		Log.i(TAG, "AUDIO_VIDEO: " + device.getName());
	                        break;
	
	                    case BluetoothClass.Device.Major.PERIPHERAL:
	                		Log.i(TAG, "PERIPHERAL: " + device.getName());
	                        break;
	
	                    case BluetoothClass.Device.Major.IMAGING:
	                		Log.i(TAG, "IMAGING: " + device.getName());

	                		// Name and address are added in the same step to keep the two lists
	                		// aligned.
	                		oDeviceAdapter.add(device.getName());
	                		oDeviceAdapter.notifyDataSetChanged();
	                		arrayDevices.add(device.getAddress());
	                        break;
	
	                    case BluetoothClass.Device.Major.WEARABLE:
	                		Log.i(TAG, "WEARABLE: " + device.getName());
                			break;
	
	                    case BluetoothClass.Device.Major.TOY:
	                		Log.i(TAG, "TOY: " + device.getName());
                			break;
	
	                    case BluetoothClass.Device.Major.MISC:
	                		Log.i(TAG, "MISC: " + device.getName());
	                        break;
                        
                        

	                    case BluetoothClass.Device.Major.UNCATEGORIZED:
	                		Log.i(TAG, "UNCATEGORIZED: " + device.getName());
	
	                		oDeviceAdapter.add(device.getName());
	                		oDeviceAdapter.notifyDataSetChanged();
	                		arrayDevices.add(device.getAddress());
	                        break;
                        
                    }
                    
				}               
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
				// Discovery ended by itself: this reports how many rows the list now holds and
				// restores the search icon, label and hidden progress bar.
				Toast.makeText(ActImpressoraList.this, oDeviceAdapter.getCount() + " dispositivo(s) encontrado(s)", Toast.LENGTH_SHORT).show();

                imgSearchTitle.setImageResource(R.drawable.ic_lupa);
            	
            	if (txtSearchTitle != null){
            		txtSearchTitle.setText("Buscar");
            	}
    			
    			linearProgress.setVisibility(View.GONE);

                
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.i(TAG, "ACTION_DISCOVERY_STARTED");
            }
            else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
                Log.i(TAG, "ACTION_LOCAL_NAME_CHANGED");
            }
            else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
                Log.i(TAG, "ACTION_REQUEST_DISCOVERABLE");
            }
            else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                Log.i(TAG, "ACTION_SCAN_MODE_CHANGED");
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Log.i(TAG, "ACTION_STATE_CHANGED");
            }
			

		}
	};

	/**
	 * Draws each row from the inherited items list and gives every row a click handler that
	 * returns the chosen device.
	 */
	private class DevicesAdapter extends ArrayAdapterMaxima<String> {

		public DevicesAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// An existing row view is reused; a new one is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.device_name, null);
			}
            
			final String vDeviceName = items.get(position);
			TextView txtDeviceName = (TextView) v.findViewById(R.id.txtNameDevice);
			txtDeviceName.setText(vDeviceName);
			// The handler is set again on each getView, so a reused view always reads the address
			// for its current position.
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Discovery is cancelled before returning so it does not keep running after
					// the choice.
					mBluetoothAdapter.cancelDiscovery();
					
					String mDeviceAddress = arrayDevices.get(position);
					Log.v(TAG, "Device_Address " + mDeviceAddress);
						                                        
                    
                    Bundle mBundle = new Bundle();
                    
                    // The result carries the extras "DeviceAddress" and "DeviceName".
                    mBundle.putString("DeviceAddress", mDeviceAddress);
                    mBundle.putString("DeviceName", vDeviceName);
                    
                    Intent mBackIntent = new Intent();
                    
                    mBackIntent.putExtras(mBundle);
                    
                    setResult(Activity.RESULT_OK, mBackIntent);
                    finish();
				}
			});
			
			return v;
		}
	}
}
