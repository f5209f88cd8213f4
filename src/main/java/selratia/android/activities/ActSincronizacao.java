package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.Queue;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Criticas;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.Critica;
import selratia.android.Entity.User;
import selratia.android.Events.ProgressUpdateFinish;
import selratia.android.Events.ProgressUpdateFinishListener;
import selratia.android.Events.ProgressUpdateMessage;
import selratia.android.Events.ProgressUpdateMessageListener;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentListener;
import selratia.android.R;
import selratia.android.Sync.SocketEngineBase;
import selratia.android.Sync.SocketEngineCloud;
import selratia.android.Sync.SocketEngineDirect;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.Preferencias;

/**
 * Sync with the server: the cloud engine when the user is set to use the cloud server, the direct
 * engine otherwise. It starts on opening and shows the engine's messages and progress. Opened
 * from the login with UPDATE_USER_DATA (blocked or inactive user) or RECOVERY_PWD (forgotten
 * password, or from the menu for a blocked or inactive rep), only the user data is synced and
 * the screen goes back. A sync that leaves the user blocked or inactive sends the user to the
 * login; otherwise the critiques of the orders sent are shown and the screen goes back to the menu.
 */
public class ActSincronizacao extends MasterActivity implements View.OnClickListener {

    /**
     * Credentials of the enrichment service (Noov), read by ActClienteDetalhes and
     * AlarmReceiverEscolhaCerta.
     */
    public static final String APISECRET = "YOUR_NOOV_API_SECRET";
    public static final String APPNAME = "YOUR_NOOV_APP_NAME";
    public static final String EMAILDEV = "YOUR_NOOV_DEV_EMAIL";

    /**
     * The running engine and its log outlive the screen, so a screen recreated while the sync
     * runs (rotation) shows it and gets its end.
     */
    public static SocketEngineBase oSocketEngine;
    public static ActSincronizacao telaAtual;
    public static StringBuilder mensagens = new StringBuilder();
    public static int percentual = 0;
    public static String numerosPedidos = "";

    public boolean somenteDadosUsuario;
    public ProgressBar progressBar;
    public TextView txtMensagens;
    public ScrollView scrollMensagens;
    public Button btnSincronizar;
    public Button btnNovidades;
    public Button btnFechar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sincronizacao);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Sincronização");

        progressBar = findViewById(R.id.progressBarSincronizacao);
        txtMensagens = findViewById(R.id.txtMensagensSincronizacao);
        scrollMensagens = findViewById(R.id.scrollSincronizacao);
        btnSincronizar = findViewById(R.id.btnSincronizar);
        btnNovidades = findViewById(R.id.btnNovidades);
        btnFechar = findViewById(R.id.btnFechar);
        btnSincronizar.setOnClickListener(this);
        btnNovidades.setOnClickListener(this);
        btnFechar.setOnClickListener(this);

        somenteDadosUsuario = getIntent().getBooleanExtra("UPDATE_USER_DATA", false)
                || getIntent().getBooleanExtra("RECOVERY_PWD", false);

        telaAtual = this;
        if (oSocketEngine != null) {
            atualizarTela();
        } else if (savedInstanceState == null) {
            iniciarSincronizacao();
        } else {
            atualizarTela();
        }
    }

    @Override
    public void onDestroy() {
        if (telaAtual == this)
            telaAtual = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSincronizar)
            iniciarSincronizacao();
        else if (v == btnNovidades)
            startActivity(new Intent(this, ActNovidadesAposSincronizacao.class));
        else if (v == btnFechar)
            finish();
    }

    @Override
    public void onBackPressed() {
        // The connection cannot be interrupted half way.
        if (oSocketEngine != null)
            Toast.makeText(this, "Aguarde o término da sincronização.", Toast.LENGTH_SHORT).show();
        else
            super.onBackPressed();
    }

    public void iniciarSincronizacao() {
        mensagens.setLength(0);
        percentual = 0;
        btnNovidades.setVisibility(View.GONE);
        App.capturarCoordenadasGeoTecnomix("ENVIAR_DADOS");

        // The orders waiting to be sent; their critiques are shown once the sync ends.
        numerosPedidos = "";
        if (!somenteDadosUsuario) {
            Synchronization_Client syncBLL = new Synchronization_Client();
            Queue<Long> fila = syncBLL.carregarFilaPedidosAEnviar();
            syncBLL.Dispose();
            StringBuilder numeros = new StringBuilder();
            for (Long numPedido : fila)
                numeros.append(numeros.length() > 0 ? "," : "").append(numPedido);
            numerosPedidos = numeros.toString();
        }

        final SocketEngineBase engine = App.getUsuario().isUtilizaNuvem() ? new SocketEngineCloud() : new SocketEngineDirect();
        engine.setContext(this);
        engine.setSyncOnlyUserData(somenteDadosUsuario);
        engine.addProgressUpdateMessageListener(new ProgressUpdateMessageListener() {
            @Override
            public void ProgressUpdateMessageOccurred(ProgressUpdateMessage evt) {
                adicionarMensagem(evt.getArgs().getMessage());
            }
        });
        engine.addProgressUpdatePercentListener(new ProgressUpdatePercentListener() {
            @Override
            public void ProgressUpdatePercentOccurred(ProgressUpdatePercent evt) {
                percentual = evt.getArgs().getPercent();
                atualizarNaTela();
            }
        });
        engine.addProgressUpdateFinishListener(new ProgressUpdateFinishListener() {
            @Override
            public void ProgressUpdateFinishOccurred(final ProgressUpdateFinish evt) {
                engine.Dispose();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        oSocketEngine = null;
                        if (telaAtual != null)
                            telaAtual.finalizarSincronizacao(Boolean.TRUE.equals(evt.getArgs().getResult()), evt.getArgs().getMessage());
                    }
                });
            }
        });

        oSocketEngine = engine;
        atualizarTela();
        engine.StartCommunication(Configuracoes.ObterConfiguracoesRegistro());
    }

    public static void adicionarMensagem(String mensagem) {
        synchronized (mensagens) {
            mensagens.append(mensagem).append('\n');
        }
        atualizarNaTela();
    }

    public static void atualizarNaTela() {
        final ActSincronizacao tela = telaAtual;
        if (tela != null)
            tela.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tela.atualizarTela();
                }
            });
    }

    public void atualizarTela() {
        synchronized (mensagens) {
            txtMensagens.setText(mensagens.toString());
        }
        progressBar.setProgress(percentual);
        btnSincronizar.setEnabled(oSocketEngine == null);
        btnFechar.setEnabled(oSocketEngine == null);
        scrollMensagens.post(new Runnable() {
            @Override
            public void run() {
                scrollMensagens.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public void finalizarSincronizacao(boolean resultado, String mensagem) {
        atualizarTela();
        if (!resultado) {
            new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle("Erro")
                    .setMessage("Ocorreu algum problema durante o processo de sincronização.\n\n"
                            + (mensagem != null ? mensagem : "Tente novamente dentro de alguns instantes."))
                    .setNeutralButton("OK", null)
                    .create().show();
            return;
        }

        // The date of this sync, which the order's connection checks (BLK_CONN_*) compare with.
        Synchronization_Client sincronismo = new Synchronization_Client();
        sincronismo.setarUltimoSincronismo();
        sincronismo.Dispose();

        // The synced data replaces what was loaded: the user and its permissions, the order
        // settings, and the access status that the login checks.
        Autenticacao authBll = new Autenticacao();
        App.setUsuario(authBll.CarregarUsuario(true));
        authBll.Dispose();
        App.setConfiguracoesPedido(null);
        User usuario = App.getUsuario();
        Preferencias preferencias = new Preferencias(this, "STATUS_DE_ACESSO_DO_RCA" + usuario.getId());
        preferencias.add("ALTERAR_STATUS_ACESSO_RCA", usuario.getStatus() == User.StatusUsuario.Ativo ? "ATIVO"
                : usuario.getStatus() == User.StatusUsuario.Bloqueado ? "BLOQUEADO" : "INATIVO");
        preferencias.commit();

        if (somenteDadosUsuario && usuario.getStatus() == User.StatusUsuario.Ativo) {
            new AlertDialog.Builder(this)
                    .setTitle("Sincronização")
                    .setMessage("Dados do usuário atualizados. Informe a senha para entrar no sistema.")
                    .setCancelable(false)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create().show();
        } else if (usuario.getStatus() != User.StatusUsuario.Ativo) {
            new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle("Acesso")
                    .setMessage("O acesso ao sistema foi bloqueado/inativado pelo Administrador do Sistema.")
                    .setCancelable(false)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ActSincronizacao.this, ActLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            App.APP_ABERTO = false;
                            finish();
                        }
                    })
                    .create().show();
        } else {
            btnNovidades.setVisibility(View.VISIBLE);
            // A rep set to see the news gets them at once: the clients and products that came.
            if (usuario.showNewsPopup)
                startActivity(new Intent(this, ActNovidadesAposSincronizacao.class));
            if (!numerosPedidos.isEmpty()) {
                Criticas criticas = new Criticas();
                List<Critica> lista = criticas.carregarCriticasSincronismo(numerosPedidos);
                criticas.Dispose();
                if (lista != null && !lista.isEmpty())
                    startActivity(new Intent(this, ActCriticaSincronismo.class).putExtra("NUM_PEDIDOS", numerosPedidos));
            }
        }
    }
}
