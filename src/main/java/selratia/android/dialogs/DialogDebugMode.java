/*
 * Shows a settings dialog with three switches bound to the stored boolean settings desabilitarGPS,
 * desabilitarSenha and desabilitarJornada. Each switch starts at its stored value, and toggling it
 * changes only a field of the fragment. Save writes all three values and closes, Back closes
 * without writing, and the parameters button opens ActParametros and closes.
 */
package selratia.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SwitchCompat;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.R;
import selratia.android.activities.ActParametros;

public class DialogDebugMode extends AppCompatDialogFragment{

    public SwitchCompat swtDesabilitarGPS;
    public SwitchCompat swtDesabilitarSenha;

    public SwitchCompat swtDesabilitarJornada;

    public Button btnSalvarDados;
    public Button btnVoltar;

    public Button btnParametros;

    /**
     * Pending values: they follow the switches and reach storage only when Save is pressed.
     */
    public boolean desabilitarGPS;
    public boolean desabilitarSenha;

    public boolean desabilitarJornada;

    public DialogDebugMode(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle("Configurações");
        View view = inflater.inflate(R.layout.dialog_debug_mode, container, false);

        swtDesabilitarGPS = view.findViewById(R.id.swt_desabilitargps);
        swtDesabilitarSenha = view.findViewById(R.id.swt_desabilitarsenha);
        swtDesabilitarJornada = view.findViewById(R.id.swt_desabilitarjornada);

        btnVoltar = view.findViewById(R.id.btnCancelarSalvarConfig);
        btnSalvarDados = view.findViewById(R.id.btnSalvarConfiguracoesDebug);

        btnParametros = view.findViewById(R.id.btnParametros);

        // Missing settings read as false, so each switch starts unchecked.
        desabilitarGPS = Configuracoes.ObterConfiguracaoRegistroBoolean("desabilitarGPS", false);
        swtDesabilitarGPS.setChecked(desabilitarGPS);
        swtDesabilitarGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the field changes here; nothing is written until Save.
                desabilitarGPS = b;
            }
        });

        desabilitarSenha = Configuracoes.ObterConfiguracaoRegistroBoolean("desabilitarSenha", false);
        swtDesabilitarSenha.setChecked(desabilitarSenha);
        swtDesabilitarSenha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                desabilitarSenha = b;
            }
        });

        desabilitarJornada = Configuracoes.ObterConfiguracaoRegistroBoolean("desabilitarJornada", false);
        swtDesabilitarJornada.setChecked(desabilitarJornada);
        swtDesabilitarJornada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                desabilitarJornada = b;
            }
        });

        btnSalvarDados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three keys are written on every save, even those left unchanged.
                Configuracoes.SalvarConfiguracaoRegistroBoolean("desabilitarGPS", desabilitarGPS);
                Configuracoes.SalvarConfiguracaoRegistroBoolean("desabilitarSenha", desabilitarSenha);
                Configuracoes.SalvarConfiguracaoRegistroBoolean("desabilitarJornada", desabilitarJornada);
                makeLongToast("Configurações salvas com sucesso");
                dismiss();
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending switch changes are discarded, since they never left the fields.
                makeLongToast("Operação cancelada");
                dismiss();
            }
        });

        btnParametros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started before dismiss(), while the fragment's context is still
                // available.
                startActivity(new Intent(getContext(), ActParametros.class));
                dismiss();
            }
        });

        return view;
    }

    public final void makeLongToast(String message){
        // Uses the application context, so the toast does not depend on the fragment that is
        // dismissed right after the call.
        Toast.makeText(App.getAppContext().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
