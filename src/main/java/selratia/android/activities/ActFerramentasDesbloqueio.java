/*
 * Shows the unlock screen for the connection unlock type. It generates or reuses a stored unlock
 * password, displays it, and accepts a counter-password that the user types or that a server
 * returns. onCreate calls gerarSenha, which either reuses the stored record or saves a new one.
 * When the configuration flag is on, a 10-second timer posts the request until it succeeds, and
 * then a 15-second timer polls for the counter-password. Any counter-password found is written
 * into the field and btnConfirmar is clicked in code, so it goes through ValidarDesbloqueio.
 * onDestroy sets destruida and cancels the timers while holding the activity's lock, which the
 * request task also takes before it starts polling.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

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
import selratia.android.interfaces.AutorizacaoSenhaInterface;
import selratia.android.rest.AutorizacaoSenhaClient;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.MasterActivity;

import retrofit2.Call;
import retrofit2.Response;

public class ActFerramentasDesbloqueio extends MasterActivity implements View.OnClickListener {

    public EditText txtCodDesbloqueio;
    /**
     * Password shown to the user. ValidarDesbloqueio compares the typed code against it, and
     * salvarContraSenha receives it. It is replaced by the stored password when a record already
     * exists.
     */
    public String vSenhaDesbloqueio;
    public Button btnConfirmar;
    public TextView txtMotivoDesbloqueio;
    public Timer timer;
    public TimerTask timerTask;
    public Timer timerInserir;
    public TimerTask timerTaskInserir;
    public TextView txtAguarde;
    public TextView txtLiberacaoSucesso;
    public AutorizacaoSenhaInterface clienteRetrofit;
    /**
     * Read and written only under synchronized(this). It stops the request task from starting the
     * polling timer once the activity is destroyed.
     */
    private boolean destruida = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // App data is restored before gerarSenha runs, because gerarSenha reads App.getUsuario().
        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.act_ferramentas_desbloqueio);

        TextView txtSenhaDesbloqueio = (TextView) findViewById(R.id.txtSenhaDesbloqueio);

        txtCodDesbloqueio = (EditText) findViewById(R.id.txtCodDesbloqueio);

        txtMotivoDesbloqueio = (TextView) findViewById(R.id.txtMotivoDesbloqueio);

        btnConfirmar = (Button) findViewById(R.id.btnConfirmar);

        Button btnVoltar = (Button) findViewById(R.id.btnVoltar);

        Bundle extras = getIntent().getExtras();

        if (txtMotivoDesbloqueio != null) {

            String motivo = "";

            if (extras != null)
                motivo = extras.getString("MOTIVO_DESBLOQUEIO", "");

            // A missing extra defaults to the empty string, so both the missing case and the empty
            // case hide the reason label.
            if (Primitives.IsNullOrEmpty(motivo))
                txtMotivoDesbloqueio.setVisibility(View.GONE);
            else {
                txtMotivoDesbloqueio.setVisibility(View.VISIBLE);
                txtMotivoDesbloqueio.setText(motivo);
            }
        }

        btnVoltar.setOnClickListener(this);
        btnConfirmar.setOnClickListener(this);
        gerarSenha();
    }

    public void gerarSenha() {
        findViewById(R.id.llDialog).setVisibility(View.VISIBLE);
        TextView tv;
        tv = (TextView) findViewById(R.id.txtTitulo);
        tv.setText(getString(R.string.txtFerramentasDesbloqueio));

        Autenticacao autorizacaoBll = new Autenticacao();
        // A fresh password is always computed here, but it is only used when no stored
        // authorization exists.
        vSenhaDesbloqueio = autorizacaoBll.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.CONEXAO, 0);

        TextView txtSenhaDesbloqueio = (TextView) findViewById(R.id.txtSenhaDesbloqueio);
        txtAguarde = findViewById(R.id.txtAguarde);
        txtLiberacaoSucesso = findViewById(R.id.txtLiberacaoSucesso);
        Button btnLiberacaoMaxCom = (Button) findViewById(R.id.btnLiberacaoMaxCom);

        // Defaults to false. It controls three things: whether the electronic-release button is
        // visible, whether the request is sent, and whether polling starts.
        boolean gerarLiberacaoEletronicamente = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "UTILIZA_LIBERACAO_MAXCOM",
                false);

        // getTipoDesbloqueio(CONEXAO) yields 1, the same code that setTipoLiberacao(1) writes
        // below, so a record saved by an earlier visit is found here. The client code is 0.
        AutorizacaoSenha autorizacaoSenha = autorizacaoBll.getAutorizacaoSenha(0, getTipoDesbloqueio(Autenticacao.TipoDesbloqueio.CONEXAO));

        if (!gerarLiberacaoEletronicamente)
            btnLiberacaoMaxCom.setVisibility(View.GONE);
        // The listener is attached even when the button is hidden. onClick only finishes the
        // activity for it.
        btnLiberacaoMaxCom.setOnClickListener(this);

        // No stored record exists, so the new password is persisted before any request is made.
        // The request and polling then refer to this saved record.
        if (autorizacaoSenha == null) {

            AutorizacaoSenha autorizacaoSenhaTmp = new AutorizacaoSenha();
            autorizacaoSenhaTmp.setCodRCA(App.getUsuario().getId());
            autorizacaoSenhaTmp.setCodUsur(App.getUsuario().getRcaId());
            autorizacaoSenhaTmp.setSenha(vSenhaDesbloqueio);
            autorizacaoSenhaTmp.setTipoLiberacao(1);
            autorizacaoSenhaTmp.setToken(App.getTokenFirebase());
            autorizacaoSenhaTmp.setData(DateUtils.getDateString("dd/MM/yyyy"));
            autorizacaoSenhaTmp.setCodCliente(0);

            autorizacaoBll.salvarAutorizacaoSenha(autorizacaoSenhaTmp);

            if (gerarLiberacaoEletronicamente)
                enviarSolicitacaoAutorizacaoMaxCom(autorizacaoSenhaTmp);

            txtSenhaDesbloqueio.setText(vSenhaDesbloqueio);
        } else {

            vSenhaDesbloqueio = autorizacaoSenha.getSenha();
            txtSenhaDesbloqueio.setText(vSenhaDesbloqueio);

            // Without a counter-password, polling starts only if the flag is on. Otherwise the
            // user must type the code.
            if (autorizacaoSenha.getContrasenha() == null || autorizacaoSenha.getContrasenha().equals("")) {
                if (gerarLiberacaoEletronicamente)
                    iniciarTaskAtualizarAutorizacao(autorizacaoSenha);
            } else {
                txtCodDesbloqueio.setText(autorizacaoSenha.getContrasenha());
                // Clicking in code runs onClick with btnConfirmar's id, so a stored
                // counter-password is validated exactly as a typed one would be.
                btnConfirmar.performClick();
            }
        }

        // Dispose is called only after every call on this instance has finished.
        autorizacaoBll.Dispose();
    }

    //region [ValidarDesbloqueio]
    public final String ValidarDesbloqueio() {

        String codDesbloqueioInformado = txtCodDesbloqueio.getText().toString();

        Autenticacao autorizacaoBll = new Autenticacao();

        String mensagemRetorno = autorizacaoBll.ValidarCodigoDesbloqueio(vSenhaDesbloqueio, codDesbloqueioInformado, Autenticacao.TipoDesbloqueio.CONEXAO.toString());

        if (mensagemRetorno == null)
            autorizacaoBll.SalvarDataValidadeDesbloqueio(codDesbloqueioInformado);

        autorizacaoBll.Dispose();

        return mensagemRetorno;
    }
    //endregion

    //region [OnClick]
    @Override
    public void onClick(View view) {

        AlertDialog.Builder alerta;

        switch (view.getId()) {

            // Both buttons simply close the screen without validating.
            case R.id.btnLiberacaoMaxCom:
            case R.id.btnVoltar:

                finish();
                break;

            case R.id.btnConfirmar:

                String msgResult = ValidarDesbloqueio();

                // On failure, the error dialog is shown and the field's text is selected so the
                // next input replaces the rejected code.
                if (msgResult != null) {
                    AlertDialog.Builder alertaErro = new AlertDialog.Builder(ActFerramentasDesbloqueio.this);
                    alertaErro.setIconAttribute(android.R.attr.alertDialogIcon);
                    alertaErro.setTitle(getString(R.string.atencao));
                    alertaErro.setMessage(msgResult);
                    alertaErro.setNeutralButton("Ok", null);
                    alertaErro.show();

                    txtCodDesbloqueio.selectAll();
                } else {
                    // On success, the counter-password is saved with the value 2 and the activity
                    // closes only when Ok is tapped.
                    alerta = new AlertDialog.Builder(ActFerramentasDesbloqueio.this);
                    alerta.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
                    alerta.setTitle("Confirmação");
                    alerta.setMessage("Liberação de uso salva com sucesso!");
                    alerta.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int which) {

                                    Autenticacao autenticacaoBll = new Autenticacao();

                                    // The field is read again at tap time rather than reusing the
                                    // validated value.
                                    autenticacaoBll.salvarContraSenha(2, txtCodDesbloqueio.getText().toString(), vSenhaDesbloqueio);
                                    autenticacaoBll.Dispose();

                                    finish();
                                }
                            });
                    alerta.show();
                }

                break;
        }

    }
    //endregion

    //region [ACT Functions]
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with App.restoreInstanceData in onCreate.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Taking the same lock as the request task gives two outcomes. Either the task sees
        // destruida and never starts polling, or it has already assigned timer, which is then
        // cancelled here.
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

    public void enviarSolicitacaoAutorizacaoMaxCom(AutorizacaoSenha autorizacaoSenha) {
        // The value is held in a one-element array because the anonymous task can only capture
        // effectively final locals. The task writes to the array's slot instead.
        Boolean[] requisicaoSucesso = {false};

        timerInserir = new Timer();
        timerTaskInserir = new TimerTask() {
            public void run() {
                LicenseConfig licenseConfig = Configuracoes.ObterConfiguracoesRegistro().getLicenca();
                String IPAddress = licenseConfig.getLastServer1Address();
                // The service listens on the stored server port plus one. For example, a stored
                // port 8080 gives 8081.
                int IPPort = licenseConfig.getLastServer1Port() + 1;

                // The client is rebuilt on every run, so each attempt uses the license settings
                // current at that moment.
                clienteRetrofit = AutorizacaoSenhaClient.getRetrofit(IPAddress, String.valueOf(IPPort)).create(AutorizacaoSenhaInterface.class);
                Call<AutorizacaoSenha> autorizacoesRequest = clienteRetrofit.solicitarAutorizacao(autorizacaoSenha);

                try {
                    // execute() blocks. This is acceptable because it runs on the Timer's
                    // background thread, not the UI thread.
                    Response<AutorizacaoSenha> responseAutorizacao = autorizacoesRequest.execute();

                    if (responseAutorizacao.isSuccessful()) {
                        Autenticacao autorizacaoBll = new Autenticacao();

                        // The release code and password returned by the server are stored locally
                        // before polling begins.
                        autorizacaoBll.alterarStatuCodLiberacao(responseAutorizacao.body().getCodLiberacao(), responseAutorizacao.body().getSenha());
                        autorizacaoBll.Dispose();

                        synchronized (ActFerramentasDesbloqueio.this) {
                            if (!destruida) {
                                // Polling uses the server's response object, not the locally built
                                // record.
                                iniciarTaskAtualizarAutorizacao(responseAutorizacao.body());
                            }

                            // The timer cancels itself after the first success and nulls its
                            // fields, so onDestroy skips it.
                            if(timerInserir != null) {
                                timerInserir.cancel();
                                timerTaskInserir.cancel();
                                timerInserir = null;
                                timerTaskInserir = null;
                            }
                        }

                          // An IOException or an unsuccessful response leaves this false, so the
                          // request is retried on the next 10-second tick.
                          requisicaoSucesso[0] = true;
                    }
                } catch (IOException e) {
                    Log.e("ActFerramentasDesbloqueio", e.toString());
                }

                // Views may only be touched on the main thread. The waiting message appears only
                // after a successful request.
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

        // The first attempt runs immediately, and then the task repeats every 10000 ms.
        timerInserir.schedule(timerTaskInserir, 0, 10000);
    }

    public void iniciarTaskAtualizarAutorizacao(AutorizacaoSenha autorizacaoSenha) {
        // Uses a one-element array so the background task can pass its result to the UI Runnable.
        String[] contraSenha = {""};

        timer = new Timer();
        timerTask = new TimerTask() {

            public void run() {

                LicenseConfig licenseConfig = Configuracoes.ObterConfiguracoesRegistro().getLicenca();
                String IPAddress = licenseConfig.getLastServer1Address();
                int IPPort = licenseConfig.getLastServer1Port() + 1;
                clienteRetrofit = AutorizacaoSenhaClient.getRetrofit(IPAddress, String.valueOf(IPPort)).create(AutorizacaoSenhaInterface.class);

                // The record is sent as a one-element list, and only the first element of the
                // reply is examined.
                List<AutorizacaoSenha> autorizacoesList = new ArrayList<>();
                autorizacoesList.add(autorizacaoSenha);

                Call<List<AutorizacaoSenha>> requisicaoPegarLiberacao = clienteRetrofit.getAutorizacoes(autorizacoesList);

                try {
                    Response<List<AutorizacaoSenha>> responseListAutorizacao = requisicaoPegarLiberacao.execute();

                    if (responseListAutorizacao.isSuccessful() && responseListAutorizacao.body() != null && !responseListAutorizacao.body().isEmpty()) {
                        // A null or empty counter-password leaves contraSenha empty, so the UI
                        // step does nothing and polling continues.
                        if (responseListAutorizacao.body().get(0).getContrasenha() != null && !responseListAutorizacao.body().get(0).getContrasenha().equals("")) {
                            contraSenha[0] = responseListAutorizacao.body().get(0).getContrasenha();
                        }
                    }
                } catch (IOException e) {
                    Log.e("ActFerramentasDesbloqueio", e.toString());
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the field and confirms through onClick, then stops polling. This
                        // path is the same as the stored-counter-password path in gerarSenha.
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

        // The first poll runs immediately, and then polling repeats every 15000 ms.
        timer.schedule(timerTask, 0, 15000);
    }

    /**
     * Maps an unlock type to its numeric code. For example, CONEXAO gives 1 and CHECKINCOMAJUSTE
     * gives 8. Any value not listed returns 0.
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
