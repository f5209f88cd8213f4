package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.asynctask.AsynkBtnSincronizacao;
import selratia.android.dialogs.DialogJornada;
import selratia.android.jobs.EnviarDadosGeoJob;
import selratia.android.jobs.EnviarPedidosJob;
import selratia.android.jobs.FotosProdutoJob;
import selratia.android.jobs.StatusUsuarioJob;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.Preferencias;
import selratia.android.utilities.UtilFuncoes;

/**
 * Main menu, opened by ActLogin. It starts the background jobs of the session (order sending, GPS
 * data, access status, product photos), the nearby-client and sales-suggestion checks and the GPS
 * service, opens the working-day dialog when the day has not started, and leads to the top-level
 * screens. Sync first asks the server for the rep's access status (AsynkBtnSincronizacao) and the
 * working day (Util.ValidaJornada).
 */
public class ActMenu extends MasterActivity implements View.OnClickListener, DialogJornada.OnDimissDialogJornada {

    /**
     * Told when AsynkBtnSincronizacao has stored the access status that the server reported.
     */
    public interface AsyncTaskListener {
        void onTaskCompleted();
    }

    /**
     * The working-day dialog on screen, shared by every screen that opens or closes it.
     */
    public static DialogJornada jornada;

    /**
     * True while the sync asked for waits for the working-day check.
     */
    public boolean sincronizacaoSolicitada = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.txtMenuUsuario)).setText(
                String.format("%d - %s", App.getUsuario().getRcaId(), App.getUsuario().getName()));

        for (int id : new int[]{R.id.btnMenuClientes, R.id.btnMenuPedidos, R.id.btnMenuProdutos, R.id.btnMenuConsultas,
                R.id.btnMenuRepresentante, R.id.btnMenuMensagens, R.id.btnMenuSincronizar, R.id.btnMenuFerramentas,
                R.id.btnMenuInformacoes})
            findViewById(id).setOnClickListener(this);
        // The order look-up lists only the types the user may see (orders, quotes, warranties); with none it cannot open.
        findViewById(R.id.btnMenuPedidos).setEnabled(App.getUsuario().CheckIfAccessIsGranted(400, 1) || App.getUsuario().CheckIfAccessIsGranted(300, 1)
                || "S".equalsIgnoreCase(Configuracoes.obterParametro("HABILITA_VENDA_GARANTIA", String.valueOf(App.getUsuario().getId()), "N", true)));

        if (savedInstanceState == null) {
            App.APP_ABERTO = true;
            App.capturarCoordenadasGeoTecnomix("ENTRAR_SISTEMA");

            EnviarPedidosJob.iniciarJob();
            EnviarDadosGeoJob.iniciarJob();
            StatusUsuarioJob.schedulePeriodicJob();
            FotosProdutoJob.schedulePeriodicJob();
            UtilFuncoes.iniciarVerificacaoDeClientesProximos(this);
            UtilFuncoes.iniciarVerificacaoDeSugestoesDeVendaMaxPromotor(this);
            UtilFuncoes.iniciarVerificacaoDeSugestoesDeVendaMaxCatalogo(this);
            if (!App.bloqueiaDadosGPS()) {
                App.abrirDialogGeo(this);
                avisarGps();
            }

            // A rep who uses the working day and has not started it gets the clock-in dialog.
            if (Util.getUsuarioJornada() != null && Util.isExibeJornada() && !Util.inJornada())
                abrirJornada(this);
        }
    }

    /**
     * With GPS tracking on, a GPS that is off is asked to be turned on, and the battery saver,
     * which hampers the GPS, is warned about once a day.
     */
    public void avisarGps() {
        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S"))
            return;
        if (!App.isGPSAvailable()) {
            startActivity(new Intent(this, ActDialogGps.class));
            return;
        }
        try {
            if (GeoSmartLocation.modoEconomiaDeBateria(this)
                    && !LocalDate.now().toString().equals(getSharedPreferences("PESalesPrefs", MODE_PRIVATE).getString("DataShowDialog", "")))
                startActivity(new Intent(this, ActDialogEconomiaBateria.class));
        } catch (Settings.SettingNotFoundException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.setActivity(this);
        Util.validarHorarioAuto(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnMenuClientes)
            startActivity(new Intent(this, ActClientes.class));
        else if (id == R.id.btnMenuPedidos)
            startActivity(new Intent(this, ActConsultaPedido.class));
        else if (id == R.id.btnMenuProdutos)
            startActivity(new Intent(this, ActProduto.class));
        else if (id == R.id.btnMenuConsultas)
            startActivity(new Intent(this, ActConsulta.class));
        else if (id == R.id.btnMenuRepresentante)
            startActivity(new Intent(this, ActRepresentantes.class));
        else if (id == R.id.btnMenuMensagens)
            startActivity(new Intent(this, ActMensagens.class));
        else if (id == R.id.btnMenuFerramentas)
            startActivityForResult(new Intent(this, ActFerramentas.class), 0);
        else if (id == R.id.btnMenuInformacoes)
            startActivity(new Intent(this, ActInformacoes.class));
        else if (id == R.id.btnMenuSincronizar) {
            sincronizacaoSolicitada = true;
            Util.ValidaJornada(getSupportFragmentManager(), this, this, false, true);
        }
    }

    /**
     * Opens the working-day dialog, closing the one left open by another screen first.
     */
    public void abrirJornada(DialogJornada.OnDimissDialogJornada listener) {
        if (jornada != null && jornada.isShow()) {
            jornada.setOnDismissDialogJornada(null);
            jornada.onDismiss(null);
            jornada.dismiss();
        }
        jornada = new DialogJornada();
        jornada.setOnDismissDialogJornada(listener);
        jornada.show(getSupportFragmentManager(), "Dialog_Legenda");
    }

    /**
     * The working day allows the sync: the server is asked for the rep's access status first.
     */
    public void liberarSincronizacao() {
        if (!sincronizacaoSolicitada)
            return;
        sincronizacaoSolicitada = false;
        App.ProgressDialogShow(this, "Verificando acesso do usuário.\nAguarde...");
        new AsynkBtnSincronizacao(this, new AsyncTaskListener() {
            @Override
            public void onTaskCompleted() {
                abrirSincronizacao();
            }
        }).execute();
    }

    /**
     * A blocked or inactive rep syncs only the user data, which brings the new permissions.
     */
    public void abrirSincronizacao() {
        App.ProgressDialogDismiss(this);
        String status = new Preferencias(this, "STATUS_DE_ACESSO_DO_RCA" + App.getUsuario().getId()).getString("ALTERAR_STATUS_ACESSO_RCA");
        Intent intent = new Intent(this, ActSincronizacao.class);
        if ("BLOQUEADO".equals(status) || "INATIVO".equals(status))
            intent.putExtra("UPDATE_USER_DATA", true);
        startActivity(intent);
    }

    @Override
    public void OnCalledDimissDialogJornada(DialogInterface dialogInterface, boolean chamou) {
        jornada = null;
    }

    @Override
    public void OnCalledCancelDialogJornada(DialogInterface dialogInterface, boolean chamou) {
        jornada = null;
        sincronizacaoSolicitada = false;
    }

    @Override
    public void foraDaJornada(boolean atualizar, boolean jornadaAuto, boolean foraJornada, boolean foraAlmoco) {
        if (sincronizacaoSolicitada && jornadaAuto && foraJornada)
            Toast.makeText(this, "A sincronização só é liberada dentro da jornada de trabalho.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void inJornada(boolean atualizar, boolean jornadaAuto, boolean inJornada) {
        if (atualizar && jornadaAuto && inJornada)
            liberarSincronizacao();
    }

    @Override
    public void isForcaJornada(boolean fjornada) {
        // Without a forced working day the sync goes on whatever the clock-in state.
        if (!fjornada)
            liberarSincronizacao();
    }

    @Override
    public void naoUtilizaJornada(boolean value) {
        if (value)
            liberarSincronizacao();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -10: the tools imported another database and ended the session; log in again on it.
        if (resultCode == -10) {
            startActivity(new Intent(this, ActLogin.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage("Você deseja sair do sistema?")
                .setCancelable(false)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.capturarCoordenadasGeoTecnomix("SAIR_SISTEMA");
                        App.APP_ABERTO = false;
                        App.cleanInstanceData();
                        finish();
                    }
                })
                .create().show();
    }
}
