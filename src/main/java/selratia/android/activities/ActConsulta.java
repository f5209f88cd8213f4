/*
 * Presents a preference-based menu of query screens. onCreate loads the consultas XML, restores
 * App data and enables four entries according to the current user's access checks. A preference
 * click maps its key to an activity to start. The titles entry is gated by the EXIBIR_TITULOS
 * setting. The commercial policies entry instead opens a dialog with four buttons, and onClick
 * turns those buttons into activity launches carrying a BRINDE_3320 flag.
 */
package selratia.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.R;
import selratia.android.utilities.MasterPreferenceActivity;

public class ActConsulta extends MasterPreferenceActivity implements View.OnClickListener {

    /**
     * These keys must match the keys in R.xml.consultas, since onCreate passes them to
     * findPreference and uses the result directly.
     */
    public final String NOTIFICACAO_ESTOQUE = "notificacao_estoque";
    public final String POLITICAS_COMERCIAIS = "politicas_comerciais";
    public final String HISTORICO_PEDIDOS = "historico_pedidos";
    public final String CONSULTA_ANIVERSARIANTES = "consulta_aniversariantes";
    /**
     * Holds the policies dialog built in onPreferenceTreeClick, so onClick can dismiss it before
     * opening a screen.
     */
    public Dialog vDialogOptionos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_consultas);
        addPreferencesFromResource(R.xml.consultas);
        App.restoreInstanceData(savedInstanceState, this);
        setupActionBar();

        User pUsuario = App.getUsuario();

        // Each entry is enabled only when CheckIfAccessIsGranted passes for its code with 1 as the
        // second argument. Disabled entries cannot be clicked.
        findPreference(NOTIFICACAO_ESTOQUE).setEnabled(pUsuario.CheckIfAccessIsGranted(801, 1));
        findPreference(HISTORICO_PEDIDOS).setEnabled(pUsuario.CheckIfAccessIsGranted(802, 1));
        findPreference(POLITICAS_COMERCIAIS).setEnabled(pUsuario.CheckIfAccessIsGranted(803, 1));
        findPreference(CONSULTA_ANIVERSARIANTES).setEnabled(pUsuario.CheckIfAccessIsGranted(804, 1));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Class<?> clss = null;
        // Read on every click, so a changed setting applies without recreating the screen.
        boolean EXIBIR_TITULOS = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_TITULOS", true);
        if (preference.getKey().equals("positivacao_clientes")) {
            clss = ActPositivacaoClientesProdutos.class;
        }  else if (preference.getKey().equals("titulos_abertos")) {
            if (!EXIBIR_TITULOS)
            {
                // On refusal clss stays null, so only the toast appears.
                Toast.makeText(ActConsulta.this, "Você não tem permissão para acessar os Títulos ", Toast.LENGTH_LONG).show();
            }
            else
            {
                clss = ActConsultaTitAbertos.class;
            }
        } else if (preference.getKey().equals(NOTIFICACAO_ESTOQUE)) {
            clss = ActConsultaNotificacaoEstoque.class;
        } else if (preference.getKey().equals(POLITICAS_COMERCIAIS)) {
            // A new dialog is built on each click, and this activity handles clicks for all four
            // of its buttons.
            vDialogOptionos = new Dialog(ActConsulta.this);
            vDialogOptionos.setTitle("Políticas Comerciais");
            vDialogOptionos.setContentView(R.layout.consulta_politicascom);
            Button btnPrecoFixo = (Button) vDialogOptionos.findViewById(R.id.btnPrecoFixo);
            Button btnDescQuantidade = (Button) vDialogOptionos.findViewById(R.id.btnDescQuantidade);
            Button btnBrinde591 = (Button) vDialogOptionos.findViewById(R.id.btnBrinde591);
            Button btnBrinde592 = (Button) vDialogOptionos.findViewById(R.id.btnBrinde592);
            btnPrecoFixo.setOnClickListener(this);
            btnDescQuantidade.setOnClickListener(this);
            btnBrinde591.setOnClickListener(this);
            btnBrinde592.setOnClickListener(this);
            vDialogOptionos.show();
        } else if (preference.getKey().equals(HISTORICO_PEDIDOS)) {
            clss = ActConsultaHistoricoPedidos.class;
        } else if (preference.getKey().equals(CONSULTA_ANIVERSARIANTES)) {
            clss = ActConsultaAniversarios.class;
        }else if (preference.getKey().equals("relatorios")) {
            clss = ActReport.class;
        }else if (preference.getKey().equals("relatorios800")) {
            clss = ActReport800.class;
        }

        // clss stays null for unknown keys, for the policies dialog and for refused titles, so
        // nothing is started in those cases.
        if (clss != null) {
            startActivity(new Intent(ActConsulta.this, clss));
        }
        // Returning true marks every preference click as handled here.
        return true;
    }

    @Override
    public void onClick(View pView) {
        Class<?> clss = null;
        boolean pBrinde = false;
        // Ids other than the four buttons leave clss null, so nothing happens.
        switch (pView.getId()) {
            case R.id.btnPrecoFixo:
                clss = ActConsultaPoliticasComPrecoFixo.class;
                break;
            case R.id.btnDescQuantidade:
                clss = ActConsultaPoliticasComDescQuant.class;
                break;
            case R.id.btnBrinde591:
                // BRINDE_3320 is false for button 591 and true for 592. The price and quantity
                // screens also receive it as false.
                pBrinde = false;
                clss = ActConsultaPoliticasComBrindes.class;
                break;
            case R.id.btnBrinde592:
                pBrinde = true;
                clss = ActConsultaPoliticasComBrindes.class;
                break;
        }
        if (clss != null) {
            // Closes the policies dialog, if still showing, before leaving for the chosen screen.
            if (vDialogOptionos != null && vDialogOptionos.isShowing()) {
                vDialogOptionos.dismiss();
            }
            Intent intent = new Intent(ActConsulta.this, clss);
            intent.putExtra("BRINDE_3320", pBrinde);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to views
        // created in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public final void setupActionBar() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("Consultas");
        mToolBar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24px));
        // The navigation arrow acts like the system back button.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActConsulta.this.onBackPressed();
            }
        });
    }
}
