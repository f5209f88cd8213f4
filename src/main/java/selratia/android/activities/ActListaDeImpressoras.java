/*
 * Lists Bluetooth devices and lets the user give one bonded device a printer driver and the roles
 * of printing orders ("Pedidos"), "Notas Fiscais" and "Boletos", storing the choices in the
 * "pesales" SharedPreferences. onCreate caches the current role assignments in currentConfig,
 * fills DevicesAdapter with the bonded devices and registers mReceiver for discovery broadcasts.
 * Tapping a bonded row opens configureDevice, whose confirmed save writes the preferences, reloads
 * currentConfig and redraws the rows. The refresh button opens the system Bluetooth settings, and
 * returning from there with request code 1 reloads the bonded list.
 */
package selratia.android.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvavan.android.Printers.PrinterDriver;
import norvavan.android.Printers.Utils;

import org.apache.commons.lang3.StringUtils;

import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

@SuppressWarnings("deprecation")
public class ActListaDeImpressoras extends MasterListActivity {


    /**
     * Default adapter. It supplies the bonded set and cancels discovery in onDestroy and on row
     * taps.
     */
    public BluetoothAdapter mBluetoothAdapter;

    /**
     * Backing list for the rows, filled by refreshPairedDevices and extended by mReceiver.
     */
    public DevicesAdapter oDeviceAdapter;

    public ImageView imgSearchTitle;
    public TextView txtSearchTitle;
    public LinearLayout linearProgress;

    /**
     * Maps the six PRN_CURRENT_* keys to the stored name or address, with "" when unset. getView
     * matches each row's address against it, so it must be reloaded after every save.
     */
    public Map<String, String> currentConfig = new HashMap<String, String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_ferramentas_configurar_impressora);
        // Nothing in this class sets another result, so the caller always sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout btnAtualizar = (LinearLayout) findViewById(R.id.btnAtualizar);
        imgSearchTitle = (ImageView) findViewById(R.id.imgSearchTitle);
        txtSearchTitle = (TextView) findViewById(R.id.txtSearchTitle);
        linearProgress = (LinearLayout) findViewById(R.id.LinearProgress);
        // Starts hidden; the DISCOVERY_FINISHED branch hides it again.
        linearProgress.setVisibility(View.GONE);

        // Fills currentConfig before any row is drawn, so the role labels are right on first
        // display.
        loadCurrentPrinterConfig();
		
		/* inicializa o adaptador com um vetor vazio */
        oDeviceAdapter = new DevicesAdapter(this, R.layout.adapter_ferramentas_configurar_impressora, new ArrayList<BluetoothDevice>());
        setListAdapter(oDeviceAdapter);

		/* registra o receiver para os eventos de descobrimento */
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered under two filters. The single unregisterReceiver in
        // onDestroy drops both registrations.
        this.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
		
		/* inicializa a API Bluetooth */
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Enabling is only requested when the adapter is off; the bonded list is read straight
        // after.
        if (!mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.enable();
        refreshPairedDevices();

        // The toast appears only when at least one bonded device was listed.
        if (oDeviceAdapter.getCount() > 0)
            Toast.makeText(this, oDeviceAdapter.getCount() + " dispositivo(s) pareado(s)", Toast.LENGTH_SHORT).show();

        btnAtualizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pairing goes through the system settings screen, and onActivityResult reloads
                // the list afterwards.
                pairDevice();
            }
        });

        return;
    }

    /**
     * Replaces the whole list with the current bonded set, so devices added from discovery
     * broadcasts are dropped. mBluetoothAdapter must already be set.
     */
    public final void refreshPairedDevices() {

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        oDeviceAdapter.clear();
        for (BluetoothDevice device : pairedDevices)
            oDeviceAdapter.add(device);
        oDeviceAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

		/* cancela o descovrimento se a activity tiver destruida */
        if (mBluetoothAdapter != null) {
            // Checked for null because onDestroy may run with no adapter assigned.
            mBluetoothAdapter.cancelDiscovery();
        }

		/* desregistra o receiver para os devidos eventos */
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 is the one pairDevice uses. resultCode is ignored, so the list reloads however
        // the settings screen was left.
        if (requestCode == 1) {
            refreshPairedDevices();
        }
    }

    public void pairDevice() {

        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds and shows the dialog for one device. It preselects the stored driver and checks each
     * role this device already holds, then on a confirmed save writes the driver and roles and
     * refreshes the list.
     */
    public void configureDevice(final BluetoothDevice device) {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("pesales", 0);

        // The driver key is built from the device name, not its address, so devices with the same
        // name share one driver entry.
        String deviceConfig = pref.getString(String.format("PRN_%s_DRIVER", device.getName()), null);


        // Unset roles default to "", which never equals a device address, so they count as not
        // held.
        Boolean isCurrentOrderPrinter = pref.getString("PRN_CURRENT_ORDER_PRINTER_ADDR", "").equals(device.getAddress());
        Boolean isCurrentNFPrinter = pref.getString("PRN_CURRENT_NF_PRINTER_ADDR", "").equals(device.getAddress());
        Boolean isCurrentBoletoPrinter = pref.getString("PRN_CURRENT_BOLETO_PRINTER_ADDR", "").equals(device.getAddress());

        final Dialog configDialog = new Dialog(ActListaDeImpressoras.this);
        configDialog.setTitle("Configurações");
        configDialog.setContentView(R.layout.dialog_ferramentas_configurar_impressora);

        final TextView txtPrinterName = (TextView) configDialog.findViewById(R.id.txtUsuario);
        final TextView txtPrinterMac = (TextView) configDialog.findViewById(R.id.txtPrinterMac);

        txtPrinterName.setText(device.getName());
        txtPrinterMac.setText(device.getAddress());

        final ToggleButton toggleButtonPedido = (ToggleButton) configDialog.findViewById(R.id.btnPedido);
        final ToggleButton toggleButtonNotasFiscais = (ToggleButton) configDialog.findViewById(R.id.btnNotaFiscal);
        final ToggleButton toggleButtonBoletos = (ToggleButton) configDialog.findViewById(R.id.btnBoleto);

        final Spinner spinnerDriver = (Spinner) configDialog.findViewById(R.id.spnDriver);
        final List<PrinterDriver> list = Utils.getDriversList();
        @SuppressWarnings({"unchecked", "rawtypes"}) final ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Choosing a driver enables only the role toggles that driver supports and unchecks the
        // rest, so a role the driver cannot print cannot be saved.
        spinnerDriver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrinterDriver selected = (PrinterDriver) spinnerDriver.getSelectedItem();
                updateTogglesButtons(toggleButtonPedido, selected.isImprimePedidos());
                updateTogglesButtons(toggleButtonNotasFiscais, selected.isImprimeNotasFiscais());
                updateTogglesButtons(toggleButtonBoletos, selected.isImprimeBoletos());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerDriver.setAdapter(dataAdapter);

        // Restores the stored driver by matching driver names. If several entries share the name,
        // the last match's position wins.
        if (deviceConfig != null) {
            for (PrinterDriver s:list) {
                if (deviceConfig.equals(s.getDriverName())) {
                    spinnerDriver.setSelection(list.indexOf(s));
                }
            }
        }

        // A role is pre-checked only when this device holds it and the toggle is enabled.
        if(isCurrentOrderPrinter) {
            if(toggleButtonPedido.isEnabled()) {
                toggleButtonPedido.setChecked(true);
            }
        }
        if(isCurrentNFPrinter) {
            if(toggleButtonNotasFiscais.isEnabled()) {
                toggleButtonNotasFiscais.setChecked(true);
            }
        }
        if(isCurrentBoletoPrinter) {
            if(toggleButtonBoletos.isEnabled()) {
                toggleButtonBoletos.setChecked(true);
            }
        }

        final Button btnSalvar = (Button) configDialog.findViewById(R.id.btnGravar);
        final Button btnCancelar = (Button) configDialog.findViewById(R.id.btnCancelar);

        // Cancel closes the dialog without writing anything.
        Button.OnClickListener configurarImpressoraListener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                configDialog.dismiss();
            }
        };
        btnCancelar.setOnClickListener(configurarImpressoraListener);

        // Saving asks for confirmation first. "Não" only closes the alert and leaves the config
        // dialog open.
        Button.OnClickListener salvarConfigImpressoraListener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Configuracao do dialog
                AlertDialog.Builder oDialog = new AlertDialog.Builder(ActListaDeImpressoras.this);
                oDialog.setMessage("Deseja salvar as configuracoes para a impressora selecionada?");
                oDialog.setIconAttribute(android.R.attr.alertDialogIcon);

                oDialog.setNegativeButton("Não", null);
                oDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences pref = getApplicationContext().getSharedPreferences("pesales", 0);
                        final SharedPreferences.Editor editor = pref.edit();

                        // Stores the selected driver's name and namespace under keys built from
                        // the device name.
                        editor.putString(String.format("PRN_%s_DRIVER", device.getName()), ((PrinterDriver) spinnerDriver.getSelectedItem()).getDriverName());
                        editor.putString(String.format("PRN_%s_DRIVERNAMESPACE", device.getName()), ((PrinterDriver) spinnerDriver.getSelectedItem()).getDriverNamespace());

                        // Each role follows the same rule. If checked, this device takes the role
                        // and replaces whichever device held it. If unchecked and this device held
                        // it, putString with null removes the key. If unchecked and another device
                        // holds it, that assignment is left alone.
                        if (toggleButtonPedido.isChecked()) {
                            editor.putString("PRN_CURRENT_ORDER_PRINTER_NAME", device.getName());
                            editor.putString("PRN_CURRENT_ORDER_PRINTER_ADDR", device.getAddress());
                        } else if (isCurrentOrderPrinter) {
                            editor.putString("PRN_CURRENT_ORDER_PRINTER_NAME", null);
                            editor.putString("PRN_CURRENT_ORDER_PRINTER_ADDR", null);
                        }

                        if (toggleButtonNotasFiscais.isChecked()) {
                            editor.putString("PRN_CURRENT_NF_PRINTER_NAME", device.getName());
                            editor.putString("PRN_CURRENT_NF_PRINTER_ADDR", device.getAddress());
                        } else if (isCurrentNFPrinter) {
                            editor.putString("PRN_CURRENT_NF_PRINTER_NAME", null);
                            editor.putString("PRN_CURRENT_NF_PRINTER_ADDR", null);
                        }

                        if (toggleButtonBoletos.isChecked()) {
                            editor.putString("PRN_CURRENT_BOLETO_PRINTER_NAME", device.getName());
                            editor.putString("PRN_CURRENT_BOLETO_PRINTER_ADDR", device.getAddress());
                        } else if (isCurrentBoletoPrinter) {
                            editor.putString("PRN_CURRENT_BOLETO_PRINTER_NAME", null);
                            editor.putString("PRN_CURRENT_BOLETO_PRINTER_ADDR", null);
                        }

                        // commit writes synchronously, so the reload on the next line already sees
                        // the new values.
                        editor.commit();

                        // Reloads the role cache so the rows show the new assignments after the
                        // redraw.
                        loadCurrentPrinterConfig();
                        oDeviceAdapter.notifyDataSetChanged();
                        configDialog.dismiss();
                    }
                });
                oDialog.create().show();
            }
        };
        btnSalvar.setOnClickListener(salvarConfigImpressoraListener);

        configDialog.show();
    }

    /**
     * Copies the six role keys from preferences into currentConfig, using "" for any missing key.
     */
    public final void loadCurrentPrinterConfig() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("pesales", 0);
        currentConfig.put("PRN_CURRENT_ORDER_PRINTER_NAME", pref.getString("PRN_CURRENT_ORDER_PRINTER_NAME", ""));
        currentConfig.put("PRN_CURRENT_ORDER_PRINTER_ADDR", pref.getString("PRN_CURRENT_ORDER_PRINTER_ADDR", ""));
        currentConfig.put("PRN_CURRENT_NF_PRINTER_NAME", pref.getString("PRN_CURRENT_NF_PRINTER_NAME", ""));
        currentConfig.put("PRN_CURRENT_NF_PRINTER_ADDR", pref.getString("PRN_CURRENT_NF_PRINTER_ADDR", ""));
        currentConfig.put("PRN_CURRENT_BOLETO_PRINTER_NAME", pref.getString("PRN_CURRENT_BOLETO_PRINTER_NAME", ""));
        currentConfig.put("PRN_CURRENT_BOLETO_PRINTER_ADDR", pref.getString("PRN_CURRENT_BOLETO_PRINTER_ADDR", ""));

    }

    /**
     * Disabling also unchecks, so a role hidden by the driver choice is never saved as checked.
     * Enabling leaves the checked state as it was.
     */
    public final void updateTogglesButtons(ToggleButton tb, Boolean isEnabled) {
        if (!isEnabled) {
            tb.setEnabled(false);
            tb.setChecked(false);
        } else {
            tb.setEnabled(true);
        }
    }

    /**
     * Draws one row per device with name, address, bond icon, held roles and stored driver.
     * Tapping a bonded row opens configureDevice.
     */
    public class DevicesAdapter extends ArrayAdapter<BluetoothDevice> {

        /**
         * Fetched once when the adapter is created and reused on every getView to look up the
         * row's driver.
         */
        public SharedPreferences pref = getApplicationContext().getSharedPreferences("pesales", 0);

        public DevicesAdapter(Context context, int resource, List<BluetoothDevice> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled view, so every field below is rewritten on
            // each bind.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.adapter_ferramentas_configurar_impressora, null);
            }

            final BluetoothDevice oDevice = this.getItem(position);
            final boolean isPaired = oDevice.getBondState() == BluetoothDevice.BOND_BONDED;

            final TextView txtPrinterName = (TextView) convertView.findViewById(R.id.txtUsuario);
            final TextView txtPrinterMac = (TextView) convertView.findViewById(R.id.txtPrinterMac);
            final TextView txtPrinterModel = (TextView) convertView.findViewById(R.id.txtPrinterModel);
            final TextView txtPrinterDriver = (TextView) convertView.findViewById(R.id.txtPrinterDriver);
            final ImageView imgPaired = (ImageView) convertView.findViewById(R.id.imgPaired);

            txtPrinterName.setText(oDevice.getName());
            txtPrinterMac.setText(oDevice.getAddress());
            imgPaired.setImageResource(isPaired ? R.drawable.bluetooth_paired : R.drawable.bluetooth);

            // Builds a comma list of the roles whose stored address equals this device's address.
            // For a device holding orders and boletos the text is "Pedidos, Boletos, "; removeEnd
            // trims it to "Pedidos, Boletos". With no roles the text is "Nenhum".
            String printerModel = "";
            if(oDevice.getAddress().equals(currentConfig.get("PRN_CURRENT_ORDER_PRINTER_ADDR")))
                printerModel += "Pedidos, ";
            if(oDevice.getAddress().equals(currentConfig.get("PRN_CURRENT_NF_PRINTER_ADDR")))
                printerModel += "Notas Fiscais, ";
            if(oDevice.getAddress().equals(currentConfig.get("PRN_CURRENT_BOLETO_PRINTER_ADDR")))
                printerModel += "Boletos, ";
            txtPrinterModel.setText(printerModel.length() == 0 ? "Nenhum" : StringUtils.removeEnd(printerModel, ", "));

            // Read on every bind, so a driver saved in the dialog shows as soon as
            // notifyDataSetChanged redraws the list.
            String printerDriver = pref.getString(String.format("PRN_%s_DRIVER", oDevice.getName()), null);

            if (printerDriver == null)
                txtPrinterDriver.setText("Não atribuido");
            else
                txtPrinterDriver.setText(printerDriver);

            // The listener is set again on every bind because the view may be recycled from
            // another device. Discovery is cancelled first, and only bonded devices open the
            // dialog.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mBluetoothAdapter.cancelDiscovery();
                    if (oDevice.getBondState() == BluetoothDevice.BOND_BONDED)
                        configureDevice(oDevice);
                }
            });

            return convertView;
        }
    }

    /**
     * Adds devices found by discovery and resets the search header when discovery ends.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Log.i("TAG", action);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean deviceFound = false;

                // Devices with no name are skipped. A named device is added only if no listed
                // device has the same address; a broadcast for an address already in the list is
                // ignored.
                if (device != null && device.getName() != null) {
                    deviceFound = true;
                    for (int i = 0; i < oDeviceAdapter.getCount(); i++) {
                        if (device.getAddress().equals(oDeviceAdapter.getItem(i).getAddress())) {
                            deviceFound = false;
                            break;
                        }
                    }
                }

                if (deviceFound) {
                    oDeviceAdapter.add(device);
                    oDeviceAdapter.notifyDataSetChanged();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Restores the search icon and text, hides the progress bar and reports the row
                // count, bonded devices included.
                imgSearchTitle.setImageResource(R.drawable.ic_lupa);
                if (txtSearchTitle != null)
                    txtSearchTitle.setText("Buscar");
                linearProgress.setVisibility(View.GONE);
                Toast.makeText(ActListaDeImpressoras.this, oDeviceAdapter.getCount() + " dispositivo(s) encontrado(s)", Toast.LENGTH_SHORT).show();

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // The remaining branches only log the action.
                Log.i("TAG", "ACTION_DISCOVERY_STARTED");

            } else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
                Log.i("TAG", "ACTION_LOCAL_NAME_CHANGED");

            } else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
                Log.i("TAG", "ACTION_REQUEST_DISCOVERABLE");

            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                Log.i("TAG", "ACTION_SCAN_MODE_CHANGED");

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Log.i("TAG", "ACTION_STATE_CHANGED");

            }
        }
    };
}
