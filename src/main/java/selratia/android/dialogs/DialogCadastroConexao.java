/*
 * Shows a dialog where the user types a server address and port, pre-filled from a ServerAddress
 * passed in the "CONEXAO" argument, and hands a new ServerAddress to a listener when the add
 * button is pressed. The listener is resolved in onAttach from the host activity or, failing that,
 * the target fragment. onCreateView binds the fields and the click handling, and onViewCreated
 * fills them afterwards, so the fields exist before pre-filling.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.R;

public class DialogCadastroConexao extends DialogFragment {

    /**
     * Receiver of the confirmed address; it stays null when neither the activity nor the target
     * fragment implements OnButtonClickListener, and only the log line records that case.
     */
    public OnButtonClickListener caller;
    public EditText txtServer;
    public EditText txtPorta;
    public Button btnAdicionar;
    public ServerAddress serverAddress;

    public interface OnButtonClickListener {
        void onButtonClick(ServerAddress switcher);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A ClassCastException here means the activity lacks the interface, which sends
            // control to the target-fragment check below.
            caller = (OnButtonClickListener) activity;
        } catch (ClassCastException e) {
            if (getTargetFragment() instanceof OnButtonClickListener) {
                caller = (OnButtonClickListener) getTargetFragment();
            } else {
                Log.e("CADASTRO_CONEXAO", "A Classe " + activity.getClass().getName() + " precisa implementar a interface " + OnButtonClickListener.class.getName());
            }
        } catch (Exception e) {
            Log.e("CADASTRO_CONEXAO", e.toString());
        }

        if (getArguments() != null) {
            this.serverAddress = (ServerAddress) getArguments().getSerializable("CONEXAO");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_cadastro_conexao, container, false);

        getDialog().setTitle("Dados do Servidor");

        this.txtServer = rootView.findViewById(R.id.txtServer);
        this.txtPorta = rootView.findViewById(R.id.txtHnitchPort);
        this.btnAdicionar = rootView.findViewById(R.id.btnAdicionar);
        btnAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty, and then the port must parse as an int, so "80a"
                // or "99999999999" shows the same toast and keeps the dialog open.
                if (validarCampos()) {
                    Integer porta;
                    try {
                        porta = Integer.valueOf(txtPorta.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Preencha os campos corretamente", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The listener receives a fresh ServerAddress, not the one from the arguments,
                    // and then the dialog closes.
                    caller.onButtonClick(new ServerAddress(txtServer.getText().toString(), porta));
                    getDialog().dismiss();
                } else {
                    Toast.makeText(getActivity(), "Preencha os campos corretamente", Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.serverAddress != null) {
            this.txtServer.setText(serverAddress.getAddress());
            // A stored port of 0 is shown as an empty field, so confirming again requires a port
            // to be typed.
            this.txtPorta.setText(serverAddress.getPort() == 0 ? "" : String.valueOf(serverAddress.getPort()));
        }
    }

    /**
     * The port's numeric check happens later, in the click handler.
     */
    public final boolean validarCampos() {
        return !Primitives.IsNullOrEmpty(txtServer.getText().toString()) && !Primitives.IsNullOrEmpty(txtPorta.getText().toString());
    }
}
