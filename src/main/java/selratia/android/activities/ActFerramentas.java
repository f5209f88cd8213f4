/*
 * Hosts a maintenance screen whose thirteen buttons and panels all go through one onClick switch.
 * The actions are: export and import the database archive, export and import order and quote data,
 * wipe the database, open a remote-support app, download and launch an updater APK, refresh or
 * clear product photos, and open server configuration or the terms screen. Long work runs on plain
 * threads or AsyncTasks and returns through Handler posts, runOnUiThread or AsyncTask callbacks,
 * which show AlertDialogs. One progress dialog field is shared by the database export,
 * ExportarDadosTask and the ImportarBaseAsync callbacks. Export-before-delete is chained through
 * the vExcluirBaseDados flag, which ExportarDadosTask reads when it finishes.
 */
package selratia.android.activities;

import android.Manifest;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.com.velvador.maxlgpd.lib.util.MaxLgpdLib;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataManager;
import norvavan.android.Util.Log;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import selratia.android.App;
import selratia.android.BLL.BLLEmpresa;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Criticas;
import selratia.android.BLL.Importacoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Supervisor;
import selratia.android.Entity.Critica;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.User;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.Services.GeoLocationService;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.asynctask.AsyncFotosProduto;
import selratia.android.interfaces.getDataFirebase;
import selratia.android.utilities.MasterActivity;

/**
 * Activity respons&aacute;vel pelo tratamento das configura&ccedil;&otilde;es respectivas &agrave; situa&ccedil;&atilde;o atual do aplicativo.
 *
 */
public class ActFerramentas extends MasterActivity implements View.OnClickListener, ImportarBaseAsync.InterfaceImportarBaseAsync {
    public Button configuracoes;
    public Button atualizarFotosProduto;
    public Button limparDadosFotos;
    public Button btAbrirTeamViewer,btDownloadLiveUpdate;
    public LinearLayout importarBase, exportarBase, importarDados, exportarDados, excluirBase, alterarconfig,verTermoUso;
    /**
     * Holds the result of Configuracoes.ExportarBaseDados for the posted runnable. True leads to
     * the success dialog and false to the error dialog, and an exception also sets it to false.
     */
    public boolean vErro = false;
    public Pedidos pedidosBll = new Pedidos();
    /**
     * Set to true only when the user agrees to export pending orders before deleting the database.
     * ExportarDadosTask.onPostExecute resets it and, if that export had no error, goes on to the
     * delete confirmation.
     */
    public boolean vExcluirBaseDados;
    /**
     * Shared by exportarBaseDados, ExportarDadosTask, mostrarCarregando and esconderCarregando,
     * and checked in onBackPressed. Each flow that shows it replaces the previous instance, so
     * only the latest dialog can be dismissed through this field.
     */
    public ProgressDialog importarExportarProgressDialog;
    /**
     * Set when the user agrees to download the updater and cleared in the task's onCancelled and
     * onPostExecute. onPause uses it to cancel a download that is still running.
     */
    public DownloadFilesTask liveUpdateInstallTask;
    /**
     * File name picked from the import list; it is joined to the backup directory to build the
     * archive path passed to ImportarBaseAsync.
     */
    public String arquivoDescompactar;
    public Button btSupervisor;
    public CardView cardViewUpdate;

    /**
     * Checked one by one in selfPermissionGranted during onCreate; every entry not yet granted is
     * requested together in a single prompt.
     */
    public String[] appPermissions =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_MEDIA_LOCATION

            };
    /*
     * Orquestracao do layout e das requisicoes de dados realizadas nesta tela
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ferramentas);

        // Must run after setContentView, because setupActionBar looks up the toolbar view inside
        // the inflated layout.
        setupActionBar();

        btDownloadLiveUpdate = (Button) findViewById(R.id.btDownloadLiveUpdate);
        btAbrirTeamViewer = (Button) findViewById(R.id.btAbrirTeamViewer);
        configuracoes 	= (Button) findViewById(R.id.configuracoes);
        excluirBase		= (LinearLayout) findViewById(R.id.excluirBase);
        exportarDados	= (LinearLayout) findViewById(R.id.exportarDados);
        importarDados   = (LinearLayout) findViewById(R.id.importarDados);
        exportarBase    = (LinearLayout) findViewById(R.id.exportarBase);
        importarBase    = (LinearLayout) findViewById(R.id.importarBase);
        alterarconfig   = (LinearLayout) findViewById(R.id.alterarConfig);
        verTermoUso     = findViewById(R.id.linearLayoutVerTermoUso);
        atualizarFotosProduto = (Button) findViewById(R.id.btExecutarJob);
        limparDadosFotos = (Button) findViewById(R.id.btLimparDadosFotos);
        btSupervisor    = findViewById(R.id.btSupervisor);
        cardViewUpdate = findViewById(R.id.cardViewUpdate);
        CardView cardView = findViewById(R.id.cardViewSupervisor);

        // The update card is shown only when HABILITAR_LIVE_UPDATE is true, and it defaults to
        // false when the setting is absent. Otherwise the card is removed from layout with GONE.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "HABILITAR_LIVE_UPDATE", false)) {
            cardViewUpdate.setVisibility(View.VISIBLE);
        } else {
            cardViewUpdate.setVisibility(View.GONE);
        }

        // The supervisor card is only ever made visible here; when checkSupervisor is false,
        // whatever visibility the layout declares stays in effect.
        Supervisor supervisorBLL = new Supervisor();
        if (supervisorBLL.checkSupervisor()) {
            cardView.setVisibility(View.VISIBLE);
        }
        // Dispose is called right after the single check, so the Supervisor object is not used
        // again.
        supervisorBLL.Dispose();

        // Unlike the update card, this setting defaults to true, so the server-configuration panel
        // shows unless the setting is explicitly false.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_ALT_DADOSSINC_FERRAMENTAS", true)){
            alterarconfig.setVisibility(View.VISIBLE);
        }
        else{
            alterarconfig.setVisibility(View.GONE);
        }
        // Every clickable view registers this activity as its listener, and onClick tells them
        // apart by view id.
        btAbrirTeamViewer.setOnClickListener(this);
        btDownloadLiveUpdate.setOnClickListener(this);
        configuracoes.setOnClickListener(this);
        excluirBase.setOnClickListener(this);
        exportarDados.setOnClickListener(this);
        importarDados.setOnClickListener(this);
        exportarBase.setOnClickListener(this);
        importarBase.setOnClickListener(this);
        alterarconfig.setOnClickListener(this);
        verTermoUso.setOnClickListener(this);
        atualizarFotosProduto.setOnClickListener(this);
        limparDadosFotos.setOnClickListener(this);
        btSupervisor.setOnClickListener(this);
        // Asks at startup for any permission in appPermissions not yet granted; the boolean result
        // is not used here.
        selfPermissionGranted();

    }
    @Override
    public void onPause() {
        super.onPause();

        // Cancels a running updater download when the screen loses focus. The task's onCancelled
        // then dismisses its dialog and clears the field.
        if (liveUpdateInstallTask != null) {
            liveUpdateInstallTask.cancel(true);
        }
    }

    /**
     * Procedimento de exporta&ccedil;&atilde;o e armazenamento do banco de dados
     */
    public final void exportarBaseDados() {
        importarExportarProgressDialog = new ProgressDialog(this);
        importarExportarProgressDialog.setCancelable(true);
        importarExportarProgressDialog.setMessage("Exportando Banco de dados e configura\u00e7\u00f5es aguarde...");
        // The later setCancelable(false) overrides the earlier true, so the back key cannot close
        // this dialog while the export runs.
        importarExportarProgressDialog.setCancelable(false);
        importarExportarProgressDialog.setCanceledOnTouchOutside(false);
        importarExportarProgressDialog.setProgress(0);
        importarExportarProgressDialog.setMax(100);
        importarExportarProgressDialog.show();

        // The export runs on a plain thread so file work does not block the UI; the result is then
        // handed back through mHandler.
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    vErro = Configuracoes.ExportarBaseDados();
                } catch (Exception e) {
                    // Any exception is treated as a failed export and leads to the error dialog.
                    vErro = false;
                    Log.e("PESALES", "Erro ao exportar banco");
                }

                // mHandler was created with the activity on the main thread, so the dialogs built
                // in this runnable are created on the UI thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(vErro){
                            AlertDialog.Builder alerta = new AlertDialog.Builder(ActFerramentas.this);
                            alerta.setIcon(ContextCompat.getDrawable(ActFerramentas.this, R.drawable.ic_circulo_certo));
                            alerta.setTitle("Sucesso");
                            alerta.setMessage("Base de dados exportada com sucesso");
                            // Pressing OK on the success dialog opens a second dialog offering to
                            // share the exported file.
                            alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog.Builder alerta =  new AlertDialog.Builder(ActFerramentas.this);
                                    alerta.setIcon(ContextCompat.getDrawable(ActFerramentas.this, R.drawable.ic_circulo_certo));
                                    alerta.setTitle("Compartilhamento");
                                    alerta.setMessage("Deseja compartilhar o arquivo exportado ?");
                                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try{
                                                // Sharing uses the application context; any
                                                // exception is shown to the user as an error dialog
                                                // carrying the exception message.
                                                Configuracoes.compartilharBase(ActFerramentas.this.getApplicationContext());
                                            } catch(Exception ex){
                                                new   AlertDialog.Builder(ActFerramentas.this)
                                                        .setCancelable(false)
                                                        .setIcon(ContextCompat.getDrawable(ActFerramentas.this, R.drawable.ic_circulo_info))
                                                        .setTitle("Erro")
                                                        .setMessage(ex.getMessage())
                                                        .setNeutralButton("OK", null)
                                                        .create()
                                                        .show();
                                            }
                                        }
                                    });
                                    alerta.setNegativeButton("N\u00e3o", null);
                                    alerta.create().show();
                                }
                            });
                            alerta.create().show();

                        }
                        else{
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActFerramentas.this);
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setTitle("Aten\u00e7\u00e3o");
                            builder.setMessage("Erro ao exportar base de dados");
                            builder.setNeutralButton("OK", null);
                            builder.create().show();
                        }

                    }
                });

                // Runs after the result runnable has been queued, so the progress dialog closes
                // around the time the result dialog appears.
                importarExportarProgressDialog.dismiss();

            }
        };
        t.start();
    }
    /**
     * Procedimento de importa&ccedil;&atilde;o de base de dados
     */
    public final void importarBaseDados(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ActFerramentas.this);
        builder.setTitle("Confirma\u00e7\u00e3o");
        builder.setMessage("Deseja importar o banco de dados?");
        builder.setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // Builds a String array from the candidate archive list because
                        // AlertDialog.setItems needs an array; for example, two listed zips become
                        // a two-row picker.
                        final ArrayList<String> lista = App.preenchelista();
                        final String[] arqs = new String[lista.size()];
                        for(int i = 0;i < lista.size();i++) {
                            arqs[i] = lista.get(i);
                        }
                        // With no candidate files, a centred long toast tells the user where to
                        // place the zip, and no picker is shown.
                        if(lista.size()==0){
                            Toast erro = Toast.makeText(ActFerramentas.this,"N\u00e3o existem arquivos a serem importados,coloque o arquivo .zip no diretorio /Maxima Sistemas/Bkp_banco",Toast.LENGTH_LONG);
                            erro.setGravity(Gravity.CENTER, 0, 0);
                            erro.show();
                        }else {
                            AlertDialog.Builder builderList = new AlertDialog.Builder(ActFerramentas.this);
                            builderList.setTitle("Selecione o arquivo a ser importado")
                                    .setItems(arqs, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            arquivoDescompactar = arqs[which];
                                            if(dialog != null)
                                            {
                                                dialog.dismiss();
                                            }
                                            try {
                                                // The database file name comes from the current
                                                // license in the registry configuration, so it
                                                // depends on which license is active.
                                                String dbName = Configuracoes.ObterConfiguracoesRegistro(App.getAppContext()).getLicenca().getNomeDb();
                                                // On API 33 and above the backup directory is inside
                                                // the app-specific Documents folder; below that it
                                                // is under the external storage root. The same
                                                // subfolder is appended in both cases.
                                                String pathDestino = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Maxima Sistemas/Bkp_banco";

                                                String pathDestinoDB = DataManager.getDBFilePath();
                                                String pathDBExistente = pathDestino + "/" + dbName;
                                                String appVersion = App.getAppVersion();
                                                File databaseExistente = new File(pathDBExistente);
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                                String pathArquivoDescompactar = pathDestino + "/" + arquivoDescompactar;
                                                File arquivoIntegridade = new File(pathArquivoDescompactar);
                                                // If either an existing database copy in the backup
                                                // directory or the chosen archive exists, the
                                                // current database is deleted before the import
                                                // begins. The picked archive normally exists because
                                                // it came from the listing.
                                                if (databaseExistente.exists() || arquivoIntegridade.exists()) {
                                                    Configuracoes.ExcluirBaseDados(ActFerramentas.this);
                                                }
                                                // This activity is passed both as the context and as
                                                // the callback interface. ImportarBaseAsync reports
                                                // back through mostrarCarregando,
                                                // esconderCarregando, mostrarAlertaDialogoResposta
                                                // and executarImportarSucesso.
                                                new ImportarBaseAsync(ActFerramentas.this, ActFerramentas.this, pathDestino, pathDestinoDB, arquivoDescompactar, appVersion, dbName, false).importarBase();
                                            }catch (Exception e) {
                                                exibirAlerta("Erro", "Ocorreu um erro ao importar a base de dados!", "OK", ContextCompat.getDrawable(ActFerramentas.this, R.drawable.ic_circulo_info), null);
                                            }
                                        }
                                    });

                            AlertDialog alert11 = builderList.create();

                            // The dialog must be created before its ListView can be reached to set
                            // a 2-pixel dark-gray divider.
                            final ListView list = alert11.getListView();
                            list.setDivider(new ColorDrawable(ContextCompat.getColor(ActFerramentas.this, R.color.dark_gray))); // set color
                            list.setDividerHeight(2); // set height

                            alert11.show();
                        }
                    }
                });
        builder.setNegativeButton("N\u00e3o",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                }).create().show();
    }
    /**
     * The returned listener sends result code -10 to the caller, clears the app's session data and
     * user, and closes this screen. After an imported base, the next screen therefore starts
     * without the old session.
     */
    public DialogInterface.OnClickListener getListenerImportacaoBaseSucesso() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(-10);
                App.cleanInstanceData();
                App.setUsuario(null);
                finish();
            }
        };
    }


    @Override
    public void executarImportarSucesso() {
        // Removes the stored representative preferences before the success alert, because the
        // imported database can belong to a different user.
        Configuracoes.ExcluirPreferenciasRepresenante(this);
        exibirAlerta(getString(R.string.sucesso), getString(R.string.msg_base_dados_sucesso), getString(R.string.ok), ContextCompat.getDrawable(this, R.drawable.ic_circulo_certo), getListenerImportacaoBaseSucesso());

    }

    public void exibirAlerta(final String titulo, final String msg, final String neutralButton, final Drawable icon, final DialogInterface.OnClickListener onClick){
        // Posts to the UI thread so that background import callbacks can call it. The dialog is
        // not cancelable, so only its single button closes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alerta = new AlertDialog.Builder(ActFerramentas.this)
                        .setCancelable(false)
                        .setIcon(icon)
                        .setTitle(titulo)
                        .setMessage(msg)
                        .setNeutralButton(neutralButton, onClick);
                alerta.create().show();
            }
        });

    }
    /**
     * Procedimento de exclus&atilde;o de base de dados
     */
    public final void excluirBaseDeDados() {

        // Deletion is refused outright while credit-card orders are still pending, and the user is
        // asked to send or delete them first.
        if(pedidosBll.existePedidosPendentesCartaoCredito()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Aten\u00e7\u00e3o");
            builder.setMessage("N\u00e3o \u00e9 possivel excluir base de dados!  \n" +
                    "Existem pedidos pendentes com venda de cart\u00e3o de credito! \n" +
                    "Favor enviar todos pedidos antes da exclus\u00e3o da base ou exclua os pedidos para cancelar pr\u00e9 autoriza\u00e7\u00e3o do cart\u00e3o!!!");
            builder.setNegativeButton("Ok", null);
            builder.show();
        }
        else{
            // Orders and quotes are summed; for example, 0 orders and 2 quotes gives 2, which is
            // more than 0, so the user is offered an export before deleting.
            if((pedidosBll.obterQuantidadeTotalPedidosBase() + pedidosBll.obterQuantidadeTotalOrcamentosBase()) > 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Aten\u00e7\u00e3o");
                builder.setCancelable(true);
                builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
                builder.setMessage("Existem pedidos/or\u00e7amentos de venda neste aparelho.\r\nDeseja realizar a exporta\u00e7\u00e3o destes pedidos?");

                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = null;
                        if(alert != null)
                        {
                            alert.dismiss();
                        }
                        // The flag must be set before ExportarDados starts so that the task's
                        // onPostExecute continues into iniciarExclusaoBaseDados after a successful
                        // export.
                        vExcluirBaseDados = true;
                        ExportarDados();
                    }
                });

                builder.setNegativeButton("N\u00e3o", new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing not to export goes straight to the final confirmation, and any
                        // unsent data is lost.
                        iniciarExclusaoBaseDados();
                    }
                });

                builder.create().show();
            }
            else{
                iniciarExclusaoBaseDados();
            }
        }
    }

    public void  iniciarExclusaoBaseDados(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirma\u00e7\u00e3o");
        builder.setMessage("Deseja excluir TODOS OS DADOS do sistema? Todos os pedidos, Or\u00e7amentos e Cadastros N\u00e3o transmitidos ser\u00e3o perdidos.\r\n\r\nDeseja continuar?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Created inside a click callback on the main thread, so runnables posted by the
                // worker thread run on the UI thread.
                final Handler handler = new Handler();

                App.ProgressDialogShow(ActFerramentas.this, "Excluindo base de dados...");

                // The MaxLgpdLib data clearing and the stopping of GeoLocationService happen on
                // the UI thread before the worker starts. They take place even if the database
                // deletion later fails.
                MaxLgpdLib maxLgpdLib = new MaxLgpdLib(getApplicationContext());
                maxLgpdLib.limparDados();

                ActFerramentas.this.stopService(new Intent(ActFerramentas.this,GeoLocationService.class));

                Thread t = new Thread() {
                    @Override
                    public void run() {
                        boolean vOk = true;
                        try {
                            // The restructure confirmation "S" is recorded before the database and
                            // representative preferences are deleted, in that order.
                            App.confirmaReestruturacaoBaseDados("S");
                            Configuracoes.ExcluirBaseDados(ActFerramentas.this);
                            Configuracoes.ExcluirPreferenciasRepresenante(ActFerramentas.this);
                        } catch (Exception e) {
                            // Any exception from the three steps marks the whole deletion as
                            // failed; steps already done are not undone.
                            vOk = false;
                        }
                        final boolean vSucesso = vOk;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog dlg;
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActFerramentas.this).setCancelable(false);
                                try {
                                    // Throwing here sends a failure into the catch branch, so the
                                    // success and error dialogs share one builder and one finally.
                                    if (!vSucesso)
                                        throw new Exception();

                                    dlg = builder.setIcon(ContextCompat.getDrawable(ActFerramentas.this, R.drawable.ic_circulo_info))
                                            .setTitle("Sucesso")
                                            .setMessage("Base de dados exclu\u00edda com sucesso. O sistema ser\u00e1 fechado nesse momento.")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // NEW_TASK together with CLEAR_TASK removes every
                                                    // activity in the task and restarts the app at the
                                                    // splash screen.
                                                    Intent intent = new Intent(ActFerramentas.this, ActSplashScreen.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                }
                                            }).create();
                                    dlg.show();
                                } catch (Exception ioException) {
                                    dlg = builder.setTitle("Erro")
                                            .setIconAttribute(android.R.attr.alertDialogIcon)
                                            .setNeutralButton("OK", null)
                                            .setMessage("Ocorreu um erro ao tentar excluir os dados do sistema. Contate o suporte t\u00e9cnico e informe este problema.").create();
                                    dlg.show();
                                } finally {
                                    // Runs whether the success or the error dialog was shown, so
                                    // the deletion progress dialog is always closed.
                                    App.ProgressDialogDismiss(ActFerramentas.this);
                                }
                            }
                        });
                    }

                };
                t.start();

            }
        });
        builder.setNegativeButton("N\u00e3o", null);
        builder.create().show();
    }

    public final void ExportarDados() {
        // Uses the thread-pool executor so the task runs in parallel with other AsyncTasks instead
        // of waiting on the default serial executor.
        new ExportarDadosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void ImportarDados() {
        // The three source lists are read on the UI thread before the dialog appears; their sizes
        // fix the progress bar's range.
        final Importacoes importBLL = new Importacoes();
        final List<String> listaPedidos = importBLL.getPedidosAImportar();
        final List<String> listaOrcamentos = importBLL.getOrcamentosAImportar();
        final Critica[] listaCriticas = importBLL.getCriticasAImportar();
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setCancelable(false);
        // One progress step per item across all three phases. For example, 3 critiques, 5 orders
        // and 2 quotes give a maximum of 10, and the bar reaches 3, then 8, then 10.
        dialog.setMax(listaOrcamentos.size() + listaPedidos.size() + listaCriticas.length);
        dialog.setProgress(0);
        dialog.setTitle("Importando Criticas...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();

        Thread threadImportacao = new Thread() {
            @Override
            public void run() {
                String mensagemErro = null;
                try{
                    // Items are imported in this order: critiques, then orders, then quotes. Each
                    // increment is posted to the UI thread because ProgressDialog must be updated
                    // there.
                    for (Critica critica : listaCriticas) {
                        importBLL.importarCriticaSD(critica);
                        ActFerramentas.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.incrementProgressBy(1);
                            }
                        });
                    }
                    ActFerramentas.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setIndeterminate(false);
                            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            dialog.setTitle("Importando Pedidos...");
                        }
                    });
                    for (String pedido : listaPedidos) {
                        importBLL.importarPedidoSD(pedido);
                        ActFerramentas.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.incrementProgressBy(1);
                            }
                        });
                    }
                    ActFerramentas.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setTitle("Importando Or\u00e7amentos...");
                        }
                    });
                    for (String orcamento : listaOrcamentos) {
                        importBLL.importarOrcamentoSD(orcamento);
                        ActFerramentas.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.incrementProgressBy(1);
                            }
                        });
                    }
                } catch (BLLGeneralException e) {
                    mensagemErro=("Erro importando dados:\n" + e.getMessage());
                }
                finally {
                    // The finally block always dismisses the dialog and then shows either the
                    // success message or the stored error.
                    ActFerramentas.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                    if(mensagemErro==null){
                        ActFerramentas.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.showAlertDialog(ActFerramentas.this, "Importar dados", "Dados importados com sucesso", null);
                            }
                        });
                    }
                    else {
                        final String mensagem = mensagemErro;
                        ActFerramentas.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.showAlertDialog(ActFerramentas.this, "Importar dados", mensagem, null);
                            }
                        });
                    }

                }
            }
        };
        threadImportacao.start();
    }

    /**
     * Procedimento respons&aacute;vel pela abertura do teamviewer
     */
    public final void AbrirTeamViewer() {
        // Checks the three package names in order and launches the first one installed.
        String[] packageNames = {"com.teamviewer.quicksupport.market", "com.teamviewer.quicksupport.samsung", "com.teamviewer.teamviewer.market.mobile"};
        String foundPackage = null;

        for (int i = 0; i < packageNames.length; i++) {
            final String name = packageNames[i];
            if (App.AplicativoInstalado(this, name)) {
                foundPackage = name;
                break;
            }
        }

        if (foundPackage != null)
            App.launchApplication(this, foundPackage);
        else {
            // When none is installed, it opens the store page for the first package through the
            // market: scheme. If no app handles that scheme, it opens the store's web page
            // instead.
            final String appPackageName = "com.teamviewer.quicksupport.market";

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    public final void DownloadLiveUpdate() {
        // launchLiveUpdate reports whether the updater app could be started. Only when it could
        // not is the user offered a download.
        boolean foiIniciado = App.launchLiveUpdate(this);

        if (!foiIniciado) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
            builder.setTitle("Confirma\u00e7\u00e3o");
            builder.setMessage("Portal Executivo Live Update n\u00e3o instalado. Deseja instal\u00e1-lo agora?");

            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keeps a reference to the new task so onPause can cancel it.
                    liveUpdateInstallTask = new DownloadFilesTask();
                    liveUpdateInstallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            builder.setNegativeButton("N\u00e3o", null);

            builder.show();
        }
    }

    /**
     * Exports pending orders and quotes to device storage. It reports progress as text messages,
     * and its result is the number of items found.
     */
    public class ExportarDadosTask extends AsyncTask<Void, String, Integer> {
        private String mensagemErro;

        @Override
        public void onPreExecute() {
            // A spinner style is used here because the total is not known until doInBackground has
            // queried the lists.
            importarExportarProgressDialog = new ProgressDialog(ActFerramentas.this);
            importarExportarProgressDialog.setCancelable(false);
            importarExportarProgressDialog.setMessage("Verificando pedidos/or\u00e7amentos dispon\u00edveis para exporta\u00e7\u00e3o...");
            importarExportarProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            importarExportarProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(Void... params) {
            int count = 0;

            try {
                final List<Pedido> listaPedidos = pedidosBll.listarPedidosExportacao();
                final List<Pedido> listaOrcamentos = pedidosBll.listarOrcamentosParaExportacao();
                // The count is the total found, and it is returned even if an exception stops the
                // export part way.
                count = listaPedidos.size() + listaOrcamentos.size();
                if (listaPedidos.size() == 0 && listaOrcamentos.size() == 0) {
                    // Cancelling when both lists are empty routes completion to onCancelled, which
                    // shows the nothing-to-export alert; onPostExecute then does not run.
                    cancel(true);
                } else {
                    publishProgress("Exportando Pedido/Or\u00e7amento 0 de " + count);
                    // Critiques are exported once before any order or quote.
                    final List<Critica> criticas = (new Criticas()).ListarCriticas();
                    pedidosBll.ExportarCriticas(criticas);
                    int iteracao = 0;

                    // The counter carries on from the orders into the quotes. With 2 orders and 1
                    // quote, the messages read 1 of 3, 2 of 3, then 3 of 3.
                    for (Pedido pedido : listaPedidos) {
                        iteracao++;
                        publishProgress("Exportando Pedido " + iteracao + " de " + count + "\n Pedido n\u00b0: " + pedido.getNumPedido());
                        pedidosBll.ExportarPedido(pedido);
                    }

                    for (Pedido orcamento : listaOrcamentos) {
                        iteracao++;
                        publishProgress("Exportando Or\u00e7amento " + iteracao + " de " + count + "\n Or\u00e7amento n\u00b0: " + orcamento.getNumPedido());
                        pedidosBll.ExportarOrcamento(orcamento);
                    }
                }
            } catch (BLLGeneralException vException) {
                // Only this exception type produces a user-visible error text; onPostExecute shows
                // it instead of the count message.
                mensagemErro = "Erro ao exportar pedidos/or\u00e7amentos:\n" + vException.getMessage();
            } catch (Exception e) {
                // Other exceptions are only logged, so mensagemErro stays null and onPostExecute
                // takes its no-error path.
                Log.e("PESALES", "Erro ao salvar arquivo de configuracoes no seu dispositivo");
            }

            return count;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // Each publishProgress call carries exactly one message, so only the first element is
            // read.
            importarExportarProgressDialog.setMessage(progress[0]);
            super.onProgressUpdate(progress);
        }

        @Override
        public void onCancelled() {
            importarExportarProgressDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(ActFerramentas.this);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(getString(R.string.atencao));
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setMessage("Este dispositivo n\u00e3o possui pedidos para exportar.");
            builder.setNeutralButton("OK", null);
            builder.create().show();

            super.onCancelled();
        }

        @Override
        public void onPostExecute(Integer pedidosExportados) {
            importarExportarProgressDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(ActFerramentas.this);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(getString(R.string.atencao));
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setMessage(mensagemErro != null ? mensagemErro : "Foram exportados " + pedidosExportados + " pedido(s)/or\u00e7amento(s) para o seu dispositivo.");
            builder.setNeutralButton("OK", null);
            builder.create().show();

            super.onPostExecute(pedidosExportados);

            // Runs after the result dialog has been queued. The delete confirmation is chained
            // only when the export had no BLL error, and the flag is cleared either way.
            if (vExcluirBaseDados) {
                vExcluirBaseDados = false;

                if (mensagemErro == null) {
                    iniciarExclusaoBaseDados();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Closes the shared progress dialog, if shown, before the activity goes back, so the
        // dialog does not stay attached to a finishing window.
        if(importarExportarProgressDialog!=null&&importarExportarProgressDialog.isShowing()){
            importarExportarProgressDialog.dismiss();
        }
        super.onBackPressed();
       }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is a printer picker returning DeviceAddress and DeviceName extras;
        // request code 2 is the APK installer started by DownloadFilesTask.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    String address = bundle.getString("DeviceAddress");

                    String deviceName = bundle.getString("DeviceName");

                    // Only device names listed in App.SUPPORTED_PRINTERS are saved. Others get an
                    // unsupported-printer alert, and nothing is stored.
                    if (App.SUPPORTED_PRINTERS.contains(deviceName)) {
                        SharedPreferences preferences = getApplicationContext().getSharedPreferences("pesales", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("PRINTER_BLUETOOTH_ADDRES_KEY", address);
                        editor.putString("PRINTER_MODEL_KEY", deviceName);

                        // commit writes the preferences synchronously, so the address and model
                        // are stored before the success message is sent.
                        editor.commit();

                        // Message 0 makes mHandler show the printer-configured dialog.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(getString(R.string.atencao));
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setMessage("Impressora N\u00e3o suportada.");
                        builder.setNeutralButton("OK", null);
                        builder.create().show();
                    }

                }
                break;
            case 2:
                // After the installer returns, whatever its result code, the app tries to launch
                // the updater; a long toast explains if that fails.
                boolean foiIniciado = App.launchLiveUpdate(this);

                if (!foiIniciado) {
                    Toast.makeText(this, "N\u00e3o foi poss\u00edvel inciar o Portal Executivo Live Update. Verifique se ele foi instalado e tente novamente.", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Procedimento respons&aacute;vel pelo tratamento da chamada das telas do sistema a partir
     * do layout atual. Os procedimentos dos eventos est&atilde;o concentrados em apenas um m&eacute;todo.
     * @param v view clicada
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btDownloadLiveUpdate:
                DownloadLiveUpdate();
                break;
            case R.id.btAbrirTeamViewer:
                AbrirTeamViewer();
                break;
            case R.id.configuracoes:
                Intent it = new Intent(this, ActFerramentasConfig.class);
                startActivity(it);
                break;
            case R.id.excluirBase:
                excluirBaseDeDados();
                break;
            case R.id.exportarDados:
                ExportarDados();
                break;
            case R.id.importarDados:
                ImportarDados();
                break;
            case R.id.exportarBase:
                exportarBaseDados();
                break;
            case R.id.importarBase:
                importarBaseDados();
                break;
            case R.id.alterarConfig:
                abrirConfiguracoesDeServidor();
                break;
            case R.id.linearLayoutVerTermoUso:
                exibirTermos();
                break;
            case R.id.btSupervisor:
                Intent it3 = new Intent(ActFerramentas.this, ActSupervisorRCA.class);
                startActivity(it3);
                break;
            case R.id.btExecutarJob:
                // Only one photo job may run at a time. The network time is fetched first, and the
                // decision is made in verificarExecucaoJobFotos when the callback arrives.
                if(!App.isJobPhotoRunning()) {
                    try {
                        Util.obterDataRede(ActFerramentas.this, new getDataFirebase() {
                            @Override
                            public void dataFirebase(DateTime targetDate) {
                                verificarExecucaoJobFotos(targetDate);
                            }
                        });
                    } catch (SecurityException e) {
                        // A SecurityException from the time lookup is handled by asking for coarse
                        // and fine location, using request code 128.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 128);
                    }
                }else {
                    App.showSimpleAlert(this, "Aten\u00e7\u00e3o", "O processamento de fotos j\u00e1 est\u00e1 em andamento");
                }
                break;
            case R.id.btLimparDadosFotos:
                limparDadosFotos();
        }
    }

    public final void verificarExecucaoJobFotos(DateTime targetDateTime){
        // A null time means the network time could not be obtained, so nothing is started.
        if(targetDateTime == null) {
            App.showSimpleAlert(this, "Erro", "N\u00e3o foi poss\u00edvel estabelecer conex\u00e3o com a internet");
        } else {
            DateTime dataReferencia;
            // With no earlier run recorded, the reference is one minute before the network time,
            // so the isAfter test passes and the job starts.
            if (FotosProdutoManager.obtenhaDataReferenciaAtualizacao() == null) {
                dataReferencia = targetDateTime.minusMinutes(1);
            } else {
                // Otherwise runs are spaced six hours apart. For example, a last run at 10:00 and
                // a network time of 13:15 give a reference of 16:00, so the job waits.
                dataReferencia = FotosProdutoManager.obtenhaDataReferenciaAtualizacao().plusHours(6);
            }

            if (targetDateTime.isAfter(dataReferencia)) {
                new AsyncFotosProduto(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // In that example there are 165 minutes between the times, so the message reads 2
                // horas e 45 minutos, using integer division and remainder by 60.
                Minutes minutos = Minutes.minutesBetween(targetDateTime, dataReferencia);
                App.showSimpleAlert(this, "Alerta", String.format("A atualiza\u00e7\u00e3o de fotos s\u00f3 poder\u00e1 ser feita em %d horas e %d minutos", minutos.getMinutes() / 60, minutos.getMinutes() % 60));
            }
        }
    }

    public final void exibirTermos() {
        // The logged-in user is read directly to fill the name, login and seller code for the
        // terms library.
        User usuario = App.getUsuario();
        BLLEmpresa bllEmpresa = new BLLEmpresa();
        String nomeEmpresa = bllEmpresa.getNomeDaEmpresa();
        String codigoCliente = String.valueOf(bllEmpresa.getCodigoCliente());
        MaxLgpdLib lib = new MaxLgpdLib(this);
        // The client code is passed as both the company code and the codigoMaxima value.
        // validarAceiteTermos is then called with a null argument.
        lib
                .modoProducao(true)
                .nomeUsuario(usuario.getName())
                .loginUsuario(usuario.getLogin())
                .codigoUsuario(String.valueOf(usuario.getCodVendedor()))
                .nomeEmpresa(nomeEmpresa)
                .codigoEmpresa(codigoCliente)
                .codigoMaxima(codigoCliente)
                .nomeProduto(getString(R.string.app_name))
                .validarAceiteTermos(null);
    }

    public final void abrirConfiguracoesDeServidor() {
        final DeviceConfig registro = Configuracoes.ObterConfiguracoesRegistro();
        final List<LicenseConfig> licensesList = registro.getLicencesList();
        String[] licencas = new String[registro.getLicenses().size()];
        for (int i = 0; i < licensesList.size(); i++) {
            // A license without an identification is labelled with its 1-based position; for
            // example, the third such entry reads Configuraçao 3.
            if (licensesList.get(i).getIdentificacao() == null) {
                licencas[i] = "Configura\u00e7ao " + (i + 1);
            } else {
                licencas[i] = licensesList.get(i).getIdentificacao();
            }
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Selecione a chave").setItems(licencas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen license ID is passed to ActInstalacao under the extra
                // codigoChaveInstalacao; the list index matches the label index built above.
                Intent intent = new Intent(ActFerramentas.this, ActInstalacao.class);
                intent.putExtra("codigoChaveInstalacao", licensesList.get(which).getLicenceID());
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    public final void limparDadosFotos() {
        try {
            // As with the photo job, the network time is fetched first and the confirmation is
            // built in executarLimpeza.
            Util.obterDataRede(ActFerramentas.this, new getDataFirebase() {
                @Override
                public void dataFirebase(DateTime targetDate) {
                    executarLimpeza(targetDate);
                }
            });
        } catch (SecurityException e) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 128);
        }
    }

    public final void executarLimpeza(DateTime targetDateTime) {
        String msgPeriodo;
        // Without a network time, an error alert is shown, but the confirmation still follows,
        // carrying a fixed six-hour notice.
        if(targetDateTime == null) {
            App.showSimpleAlert(this, "Erro", "N\u00e3o foi poss\u00edvel estabelecer conex\u00e3o com a internet");
            msgPeriodo = "As fotos s\u00f3 seram baixadas novamente no final do per\u00edodo de 6 horas depois da \u00faltima execu\u00e7\u00e3o";
        }else {

            DateTime dataReferencia;
            if (FotosProdutoManager.obtenhaDataReferenciaAtualizacao() == null) {
                // With no earlier run recorded, the device clock minus one minute is used as the
                // reference, so the message says photos download on the next update.
                dataReferencia = DateTime.now().minusMinutes(1);
            } else {
                dataReferencia = FotosProdutoManager.obtenhaDataReferenciaAtualizacao().plusHours(6);
            }
            if (targetDateTime.isAfter(dataReferencia)) {
                msgPeriodo = "As fotos ser\u00e3o baixadas na pr\u00f3xima atualiza\u00e7\u00e3o";
            } else {
                Minutes minutos = Minutes.minutesBetween(targetDateTime, dataReferencia);
                // Uses the same six-hour spacing and hours-and-minutes split as
                // verificarExecucaoJobFotos.
                msgPeriodo = String.format("A atualiza\u00e7\u00e3o de fotos s\u00f3 poder\u00e1 ser feita em %d horas e %d minutos", minutos.getMinutes() / 60, minutos.getMinutes() % 60);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Limpar dados de Fotos");
        builder.setMessage("Confirmar limpeza de dados das fotos?\n" + msgPeriodo);
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setCancelable(false);
        builder.setNegativeButton("N\u00e3o", null);
        // Only the Sim button runs the clearing; the dialog cannot be cancelled by back or outside
        // touch.
        builder.setPositiveButton("Sim", (di, i) -> executarLimpezaDadosFotos());
        builder.show();
    }

    public final void executarLimpezaDadosFotos() {
        try {
            FotosProdutoManager manager = new FotosProdutoManager(this);

            // The manager returns false on failure, and a ParseException from it is caught below;
            // both show the same short failure toast.
            if (manager.limparDadosFotos()) {
                Toast.makeText(this, "Processo de limpeza executado com sucesso. Execute a op\u00e7\u00e3o *Atualizar fotos*", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Falha. Tente novamente", Toast.LENGTH_SHORT).show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(this, "Falha. Tente novamente", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void mostrarCarregando() {
        // ImportarBaseAsync calls this before importing. It replaces the shared dialog that
        // esconderCarregando later closes.
        importarExportarProgressDialog = new ProgressDialog(this);
        importarExportarProgressDialog.setCancelable(false);
        importarExportarProgressDialog.setMessage("Importando Banco de dados e configura\u00e7\u00f5es aguarde...");
        importarExportarProgressDialog.setCancelable(false);
        importarExportarProgressDialog.setCanceledOnTouchOutside(false);
        importarExportarProgressDialog.setProgress(0);
        importarExportarProgressDialog.setMax(100);
        importarExportarProgressDialog.show();
    }

    @Override
    public void esconderCarregando() {
        // The showing check is done on the calling thread, and the dismiss is posted to the UI
        // thread.
        if(importarExportarProgressDialog!=null&&importarExportarProgressDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    importarExportarProgressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void mostrarAlertaDialogoResposta(final String title, final String mensagem,final String msgButton, final Drawable icon, final DialogInterface.OnClickListener onClick) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // exibirAlerta posts once more to the UI thread, so the alert appears after one
                // extra pass of the message queue.
                exibirAlerta(title,mensagem,msgButton,icon,onClick);
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread. In this class only message 0 is sent, from onActivityResult; message 1
     * shows a printer error.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActFerramentas.this);
                    builder.setTitle("Sucesso");
                    builder.setIcon(ContextCompat.getDrawable(ActFerramentas.this, R.drawable.ic_circulo_certo));
                    builder.setMessage("Impressora configurada com sucesso!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    builder.create().show();
                    break;
                case 1:
                    AlertDialog.Builder diag = new AlertDialog.Builder(ActFerramentas.this);
                    diag.setTitle(getString(R.string.atencao));
                    diag.setIconAttribute(android.R.attr.alertDialogIcon);
                    diag.setMessage("Erro ao configurar impressora. Certifique-se que a impressora esteja ligada e o bluetooth, ativado.");
                    diag.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            }
                    );
                    AlertDialog dialog = diag.create();
                    dialog.show();
                    break;
            }
        }
    };

    public final void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbarPadrao);
        toolbar.setTitle("Ferramentas");
        setSupportActionBar(toolbar);

        // The back arrow goes through onBackPressed, so the shared progress dialog is closed the
        // same way as with the system back key.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24px));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public boolean selfPermissionGranted() {

        List<String> permissionsList = new ArrayList<>();

        for (String permission : appPermissions) {
            // Each permission is checked on its own; only the ones not granted are collected.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }

        if (!permissionsList.isEmpty()) {
            // All missing permissions are requested together with request code 1, and the method
            // returns false whenever a request was made.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 1);
            return false;
        } else {
            return true;
        }
    }

    public class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
        public ProgressDialog progressDialog;
        /**
         * Computed when the task object is built. On API 33 and above the path is inside the
         * app-specific Documents folder; otherwise it is under the external storage root.
         */
        public final String SD_UPDATE_PATH = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath()) +  "/Empresa Exemplo/LiveUpdate";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ActFerramentas.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Instala\u00e7\u00e3o");
            // Cancelling the dialog calls cancel(true), which interrupts the worker and makes the
            // download loop's isCancelled check throw.
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Download do Live Update. Aguarde...");
            progressDialog.setIcon(ContextCompat.getDrawable(ActFerramentas.this, R.drawable.ic_circulo_info));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                        DownloadFilesTask.this.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Clearing the field stops onPause from cancelling a task that has already ended.
            liveUpdateInstallTask = null;
            progressDialog.dismiss();

            Toast.makeText(ActFerramentas.this, "O Download do LiveUpdate foi cancelado.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPostExecute(Boolean erro) {
            super.onPostExecute(erro);
            liveUpdateInstallTask = null;
            progressDialog.dismiss();

            // The argument is true on failure, so false means the download finished. The APK is
            // then offered to the package installer through a FileProvider URI, using the package
            // name plus .provider as authority and with read permission granted.
            if (!erro) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(ActFerramentas.this, getPackageName() + ".provider", new File(SD_UPDATE_PATH, String.format("%s.apk", "LiveUpdate.apk"))),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Request code 2 brings control back to onActivityResult, which tries to launch
                // the updater.
                startActivityForResult(intent, 2);
            } else {
                App.showSimpleAlert(ActFerramentas.this, getString(R.string.atencao), "Ocorreu um erro durante o download do LiveUpdate. Tente novamente dentro de alguns instantes");
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        /**
         * Retorna true quando o download falhou ou ficou incompleto.
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            OutputStream output = null;
            HttpURLConnection conn = null;
            boolean erroDownload = false;
            int fileSize = 0;

            try {
                File file = new File(SD_UPDATE_PATH);

                if (!file.exists()) {
                    file.mkdirs();
                }


                file = new File(SD_UPDATE_PATH, String.format("%s.apk", "LiveUpdate.apk"));

                String downloadUrl = String.format("https://liveupdate.example/files/LiveUpdate/%s", "selratia.android.LiveUpdate.apk");

                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                // A 10-second read timeout makes a stalled transfer fail with an exception, which
                // sets the error flag.
                conn.setReadTimeout(10000);
                // The content length is -1 when the server does not send one; progress is then not
                // published.
                fileSize = conn.getContentLength();


                // Opening with append set to false overwrites any APK left from an earlier
                // download.
                output = new FileOutputStream(file, false);

                conn.connect();

                InputStream input = conn.getInputStream();
                BufferedInputStream readerBuffer = new BufferedInputStream(input);

                long total = 0;
                int count;
                byte[] data = new byte[1024];

                // Reads 1024-byte chunks until end of stream, checking for cancellation before
                // each write.
                while ((count = readerBuffer.read(data)) != -1) {
                    if (isCancelled()) {
                        throw new OperationCanceledException();
                    }

                    total += count;

                    output.write(data, 0, count);

                    if (fileSize > 0) {
                        // The percentage comes from bytes so far over total. For example, 512000
                        // of 2048000 bytes gives 25.
                        int progress_temp = (int) ((double) total / fileSize * 100.0);
                        publishProgress(progress_temp);
                    }
                }

                // An unknown length counts as success; a known length must match the bytes
                // received exactly. For example, 2047000 of 2048000 is an error.
                if (fileSize < 0 || total == fileSize) {
                    erroDownload = false;
                } else {
                    erroDownload = true;
                }

            } catch (Exception e) {
                // Every exception, including the OperationCanceledException thrown on cancel,
                // marks the download as failed.
                erroDownload = true;
            } finally {
                // Closes the file stream and disconnects whether the download succeeded or not; an
                // IOException while closing is ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException ignored) {
                }
            }

            return erroDownload;
        }
    }
}
