/*
 * Shows the user an unlock password for a client record and accepts the matching counter-password,
 * either typed in or fetched from a server, returning the record id with RESULT_OK once
 * Autenticacao accepts it. onCreate derives the password and unlock type from the intent's TIPO
 * code, or reuses an AutorizacaoSenha already stored for the same record and type, saving a new
 * one otherwise. When the MaxCom setting is on, one Timer posts the request every 10 s until the
 * server accepts it, then a second Timer polls every 15 s for the counter-password and confirms
 * automatically. The destruida flag, guarded by the activity's monitor, keeps the send task from
 * starting the poll after onDestroy has cancelled the timers.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.AutorizacaoSenha;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.R;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.interfaces.AutorizacaoSenhaInterface;
import selratia.android.rest.AutorizacaoSenhaClient;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.UtilAlertas;

import retrofit2.Call;
import retrofit2.Response;

public class ActFerramentasDesbloqueioCliente extends MasterActivity implements View.OnClickListener
{
    /**
     * Client record id the password is tied to; sent back as the RECID result extra and kept
     * across recreation.
     */
    public int vRecordID;
    /**
     * Password shown to the user, either generated in onCreate or taken from a stored
     * AutorizacaoSenha, and compared against the typed code in ValidarDesbloqueio.
     */
    public String vSenhaDesbloqueio;
    public EditText txtCodDesbloqueio;
    public Button btnConfirmar;
    public TextView txtMotivoDesbloqueio;
    /**
     * Numeric code from the TIPO extra; it picks the unlock type in onCreate and is passed to
     * ValidarCodigoDesbloqueio. It is not saved in the instance state, so it is reread from the
     * intent.
     */
    public String tipo = "";
    /**
     * When true, no location is required or attached to a newly created authorization.
     */
    public boolean gerandoVisitaAvulsa = false;
    public TextView txtAguarde;
    public TextView txtLiberacaoSucesso;
    public Autenticacao.TipoDesbloqueio tipoDesbloqueio;

    /**
     * Poll for the counter-password every 15 s, started by iniciarTaskAtualizarAutorizacao and
     * cancelled once a value arrives or in onDestroy.
     */
    public Timer timer;
    public TimerTask timerTask;

    /**
     * Send of the authorization request, retried every 10 s; its own task cancels and nulls it
     * after the first successful response.
     */
    public Timer timerInserir;
    public TimerTask timerTaskInserir;
    public AutorizacaoSenhaInterface clienteRetrofit;
    /**
     * Set in onDestroy and read by the send task, both only while holding this activity's monitor,
     * so no new poll can start after teardown.
     */
    private boolean destruida = false;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.act_ferramentas_desbloqueio_cliente);
        Bundle extras = getIntent().getExtras();
        Autenticacao obj = new Autenticacao();

        // On recreation the password shown and the unlock type come from the saved state, tipo and
        // gerandoVisitaAvulsa from the launching intent again.
        if (savedInstanceState != null)
        {
            this.vSenhaDesbloqueio = savedInstanceState.getString("CODDESBLOQUEIO");
            this.vRecordID = savedInstanceState.getInt("RECID");
            this.tipoDesbloqueio = (Autenticacao.TipoDesbloqueio) savedInstanceState.getSerializable("TIPODESBLOQUEIO");
            this.tipo = extras.getString("TIPO", "");
            this.gerandoVisitaAvulsa = extras.getBoolean("GERANDO_VISITA_AVULSA", false);

        }
        else
        {
            if (extras != null)
            {
                this.vRecordID = extras.getInt("RECID");
                this.tipo = extras.getString("TIPO", "");
                this.gerandoVisitaAvulsa = extras.getBoolean("GERANDO_VISITA_AVULSA", false);

            }

            // Only codes 0, 1, 2, 4, 5 and 8 are matched; each asks Autenticacao for a password
            // bound to the user, the type and the record id, and remembers the type for the
            // lookups below.
            switch (this.tipo)
            {
                case "0":
                {
                    this.vSenhaDesbloqueio = obj.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.ROTEIRIZACAO, this.vRecordID);
                    this.tipoDesbloqueio = Autenticacao.TipoDesbloqueio.ROTEIRIZACAO;
                    break;
                }
                case "1":
                {
                    this.vSenhaDesbloqueio = obj.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.CHECKIN, this.vRecordID);
                    this.tipoDesbloqueio = Autenticacao.TipoDesbloqueio.CHECKIN;
                    break;
                }
                case "2":
                {
                    this.vSenhaDesbloqueio = obj.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.CHECKOUT, this.vRecordID);
                    this.tipoDesbloqueio = Autenticacao.TipoDesbloqueio.CHECKOUT;
                    break;
                }
                case "4":
                {
                    this.vSenhaDesbloqueio = obj.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.HORARIOALMOCO, this.vRecordID);
                    this.tipoDesbloqueio = Autenticacao.TipoDesbloqueio.HORARIOALMOCO;
                    break;
                }
                case "5":
                {
                    this.vSenhaDesbloqueio = obj.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.ACESSOSYS, this.vRecordID);
                    this.tipoDesbloqueio = Autenticacao.TipoDesbloqueio.ACESSOSYS;
                    break;
                }
                case "8":
                {
                    this.vSenhaDesbloqueio = obj.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.CHECKINCOMAJUSTE, this.vRecordID);
                    this.tipoDesbloqueio = Autenticacao.TipoDesbloqueio.CHECKINCOMAJUSTE;
                    break;
                }
            }

        }

        TextView txtSenha = findViewById(R.id.txtSenha);
        this.txtCodDesbloqueio = findViewById(R.id.txtCodDesbloqueio);
        this.txtMotivoDesbloqueio = findViewById(R.id.txtMotivoDesbloqueio);
        txtAguarde = findViewById(R.id.txtAguarde);
        txtLiberacaoSucesso = findViewById(R.id.txtLiberacaoSucesso);

        // The reason text is shown only when the layout has that view and the MOTIVO_DESBLOQUEIO
        // extra is non-empty; otherwise the view is hidden so it takes no space.
        if (this.txtMotivoDesbloqueio != null)
        {
            String motivo = "";

            if (extras != null)
            {
                motivo = extras.getString("MOTIVO_DESBLOQUEIO", "");
            }

            if (Primitives.IsNullOrEmpty(motivo))
            {
                this.txtMotivoDesbloqueio.setVisibility(View.GONE);
            }
            else
            {
                this.txtMotivoDesbloqueio.setVisibility(View.VISIBLE);
                this.txtMotivoDesbloqueio.setText(motivo);
            }
        }


        this.btnConfirmar = findViewById(R.id.btnConfirmar);
        Button btnCancelar = findViewById(R.id.btnCancelar);
        Button btnMaxCom = findViewById(R.id.btnMaxCom);

        btnCancelar.setOnClickListener(this);
        btnConfirmar.setOnClickListener(this);
        btnMaxCom.setOnClickListener(this);

        // Read once here; it hides the MaxCom button and decides whether the send or poll timers
        // are started below.
        boolean utilizaLiberacaoMaxCom = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "UTILIZA_LIBERACAO_MAXCOM",
                false);

        if (!utilizaLiberacaoMaxCom)
            btnMaxCom.setVisibility(View.GONE);

        // The lookup key is the record id plus the integer code from getTipoDesbloqueio, e.g.
        // CHECKIN gives 4, so reopening the screen for the same record and type reuses the earlier
        // password instead of creating another.
        AutorizacaoSenha autorizacaoSenha = obj.getAutorizacaoSenha(vRecordID, getTipoDesbloqueio(tipoDesbloqueio));
        if (autorizacaoSenha == null) {
            AutorizacaoSenha auth = new AutorizacaoSenha();
            auth.setCodRCA(App.getUsuario().getId());
            auth.setCodUsur(App.getUsuario().getRcaId());
            auth.setSenha(vSenhaDesbloqueio);
            auth.setTipoLiberacao(getTipoDesbloqueio(tipoDesbloqueio));
            auth.setToken(App.getTokenFirebase());
            auth.setData(DateUtils.getDateString("dd/MM/yyyy"));
            auth.setCodCliente(vRecordID);

            // Tipos de desbloqueio que exigem a localização atual (o de ordinal 1 só com rastreamento GPS ativo)
            boolean geoRequerida = (tipoDesbloqueio.ordinal() == 1 && GeoSmartLocation.gpsTrackingEnabled)
                    || tipoDesbloqueio.ordinal() == 2
                    || tipoDesbloqueio.ordinal() == 3
                    || tipoDesbloqueio.ordinal() == 6;

            // Without a current location the alert's button finishes the screen and the method
            // returns before anything is saved or sent; obj is disposed on this path because the
            // final Dispose is skipped.
            if (geoRequerida && !gerandoVisitaAvulsa) {
                if (App.getGeoLocalizacaoAtual() == null) {
                    UtilAlertas.alertaBasicoUiThread(
                            this,
                            "Falha",
                            "Não foi possível obter localização atual. Verifique sua conexão e tente novamente.",
                            R.drawable.ic_alerta,
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            },
                            null,
                            null,
                            true
                    );
                    obj.Dispose();
                    return;
                }

                // Coordinates are stored as strings, e.g. a latitude of -23.5 becomes "-23.5".
                auth.setLatitude(String.valueOf(App.getGeoLocalizacaoAtual().getLatitude()));
                auth.setLongitude(String.valueOf(App.getGeoLocalizacaoAtual().getLongitude()));
            }

            // Saved locally before any server request, so a later onCreate for the same record and
            // type finds it through getAutorizacaoSenha.
            obj.salvarAutorizacaoSenha(auth);

            if (utilizaLiberacaoMaxCom) {
                enviarSolicitacaoAutorizacaoMaxCom(auth);
            }

            txtSenha.setText(this.vSenhaDesbloqueio);
        } else {
            this.vSenhaDesbloqueio = autorizacaoSenha.getSenha();

            txtSenha.setText(this.vSenhaDesbloqueio);

            // A stored counter-password means the unlock was already answered: it is placed in the
            // field and confirmation runs at once, which validates it and finishes the screen on
            // success. Otherwise, with MaxCom on, polling resumes for the stored authorization.
            if (autorizacaoSenha.getContrasenha() != null && !autorizacaoSenha.getContrasenha().equals("")) {
                this.txtCodDesbloqueio.setText(autorizacaoSenha.getContrasenha());
                btnConfirmar.performClick();
            }  else if (utilizaLiberacaoMaxCom) {
                iniciarTaskAtualizarAutorizacao(autorizacaoSenha);
            }
        }

        obj.Dispose();
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Only the password, record id and unlock type are saved; tipo and gerandoVisitaAvulsa
        // come back from the intent in onCreate.
        App.saveInstanceData(savedInstanceState);
        savedInstanceState.putString("CODDESBLOQUEIO",  this.vSenhaDesbloqueio);
        savedInstanceState.putInt("RECID", this.vRecordID);
        savedInstanceState.putSerializable("TIPODESBLOQUEIO", this.tipoDesbloqueio);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Returns null when Autenticacao accepts the typed code for the current password and tipo,
     * otherwise the message to show.
     */
    public final String ValidarDesbloqueio()
    {
        // FUNCTION TO VALIDATE DATA ENTERED BY USER


        String vCodDesbloqueio = this.txtCodDesbloqueio.getText().toString();

        Autenticacao objAutenticacao = new Autenticacao();

        String vResult = objAutenticacao.ValidarCodigoDesbloqueio(this.vSenhaDesbloqueio, vCodDesbloqueio, this.tipo);

        objAutenticacao.Dispose();

        return vResult;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {
            case (R.id.btnCancelar):
                finish();
                break;
            // On success the caller gets RESULT_OK with RECID; for tipo 4 the journey handler in
            // ActMenu also receives a message whose obj is -1, when that handler exists. The typed
            // counter-password is then saved against the password before the screen closes.
            case (R.id.btnConfirmar): {
                String msgErro = ValidarDesbloqueio();
                if (msgErro == null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("RECID", this.vRecordID);

                    setResult(Activity.RESULT_OK, returnIntent);
                    if (tipo.equals("4")) {
                        if (ActMenu.jornada != null && ActMenu.jornada.handler != null) {
                            Message message = ActMenu.jornada.handler.obtainMessage();
                            message.obj = -1;
                            ActMenu.jornada.handler.sendMessage(message);
                        }
                    }

                    Autenticacao objAutenticacao = new Autenticacao();
                    objAutenticacao.salvarContraSenha(2, txtCodDesbloqueio.getText().toString(), vSenhaDesbloqueio);
                    objAutenticacao.Dispose();

                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(this.getString(R.string.atencao));
                    builder.setMessage(msgErro);
                    builder.setNeutralButton("Ok", null);
                    builder.show();
                    // On failure the typed code is selected so the next entry replaces it.
                    this.txtCodDesbloqueio.selectAll();
                }
                break;
            }
            // Closes without setting a result here, unlike the confirm path.
            case R.id.btnMaxCom:
                this.finish();
                break;

        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Holds the same monitor as the send task's block, so once destruida is set that task
        // cannot start a poll timer; cancelling each Timer stops its future runs.
        synchronized (this) {
            destruida = true;
            if (timer != null) {
                timer.cancel();
                timerTask.cancel();
            }
            if (timerInserir != null) {
                timerInserir.cancel();
                timerTaskInserir.cancel();
            }
        }
    }

    /**
     * The task runs at once and then every 10 000 ms on the Timer's background thread, so
     * execute() blocks only that thread. Each run rebuilds the Retrofit client against the
     * licence's last server address with the port plus one, e.g. port 8080 becomes "8081". An
     * unsuccessful response or an IOException leaves the timer running, so the request is repeated
     * 10 s later.
     */
    public void enviarSolicitacaoAutorizacaoMaxCom(AutorizacaoSenha autorizacaoSenha) {
        // One-element array so the anonymous task can set a flag that the UI Runnable of the same
        // run reads.
        final Boolean[] requisicaoSucesso = {false};
        timerInserir = new Timer();
        timerTaskInserir = new TimerTask() {
            @Override
            public void run() {
                LicenseConfig lConf = Configuracoes.ObterConfiguracoesRegistro().getLicenca();
                clienteRetrofit = AutorizacaoSenhaClient.getRetrofit(lConf.getLastServer1Address(), String.valueOf(lConf.getLastServer1Port() + 1)).create(AutorizacaoSenhaInterface.class);

                Call<AutorizacaoSenha> requisicao = clienteRetrofit.solicitarAutorizacao(autorizacaoSenha);
                Response<AutorizacaoSenha> response;
                try {
                    response = requisicao.execute();
                    if (response.isSuccessful()) {
                        Autenticacao obj = new Autenticacao();
                        // The server's codLiberacao and password are written to the stored
                        // authorization before polling starts with the server's copy of it.
                        obj.alterarStatuCodLiberacao(response.body().getCodLiberacao(), response.body().getSenha());
                        obj.Dispose();

                        synchronized (ActFerramentasDesbloqueioCliente.this) {
                            if (!destruida) {
                                iniciarTaskAtualizarAutorizacao(response.body());
                            }

                            if (timerInserir != null) {
                                timerInserir.cancel();
                                timerTaskInserir.cancel();

                                timerInserir = null;
                                timerTaskInserir = null;
                            }
                        }

                        requisicaoSucesso[0] = true;
                    }
                } catch (IOException e) {
                    Log.e("ActFerramentasDesbloqueio", e.toString());
                }

                // Runs on every attempt but only reveals the waiting text after a successful send.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requisicaoSucesso[0]) {
                            txtAguarde.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };

        timerInserir.schedule(timerTaskInserir, 0, 10000);
    }

    /**
     * Sends the authorization as a one-element list every 15 000 ms, starting immediately, and
     * takes the first returned item's counter-password when it is non-empty. The UI Runnable then
     * fills the field, clicks confirm to validate it, and cancels this timer so no further poll
     * happens. An empty or failed response leaves contraSenha empty, so the next run simply tries
     * again.
     */
    public void iniciarTaskAtualizarAutorizacao(AutorizacaoSenha autorizacaoSenha) {

        final String[] contraSenha = {""};
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LicenseConfig lConf = Configuracoes.ObterConfiguracoesRegistro().getLicenca();
                clienteRetrofit = AutorizacaoSenhaClient.getRetrofit(lConf.getLastServer1Address(), String.valueOf(lConf.getLastServer1Port() + 1)).create(AutorizacaoSenhaInterface.class);

                List<AutorizacaoSenha> lista = new ArrayList<>();
                lista.add(autorizacaoSenha);

                Call<List<AutorizacaoSenha>> requisicao = clienteRetrofit.getAutorizacoes(lista);
                Response<List<AutorizacaoSenha>> response;
                try {
                    response = requisicao.execute();

                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        if (response.body().get(0).getContrasenha() != null && !response.body().get(0).getContrasenha().equals("")) {
                            contraSenha[0] = response.body().get(0).getContrasenha();
                        }
                    }
                } catch (IOException e) {
                    Log.e("ActFerramentasDesbloqueio", e.toString());
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!contraSenha[0].equals("")) {
                            txtCodDesbloqueio.setText(contraSenha[0]);
                            btnConfirmar.performClick();
                            if (timer != null) {
                                timer.cancel();
                                timerTask.cancel();
                            }
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, 0, 15000);

    }

    /**
     * Maps the enum to the integer code stored as tipoLiberacao and used to look up an existing
     * authorization, e.g. HORARIOALMOCO gives 6; any other value gives 0.
     */
    public int getTipoDesbloqueio(Autenticacao.TipoDesbloqueio tipoDesbloqueio) {
        switch (tipoDesbloqueio) {
            case CONEXAO:
                return 1;
            case ROTEIRIZACAO:
                return 2;
            case CHECKOUT:
                return 3;
            case CHECKIN:
                return 4;
            case HORARIOALMOCO:
                return 6;
            case ACESSOSYS:
                return 7;
            case CHECKINCOMAJUSTE:
                return 8;
            default:
                return 0;
        }
    }
}
