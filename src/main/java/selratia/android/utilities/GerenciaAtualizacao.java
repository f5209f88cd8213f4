/*
 * Checks whether a newer build of the app is available, prompts or informs the user, then
 * downloads and installs it. checkNovaVersao decides whether to prompt, using settings and the
 * date stored in the "atualizador" preferences. iniciarDownloadNovaVersao runs the asynchronous
 * check, the dialog, the download and the install through nested callbacks. The static flag
 * App.isVerificandoVersaoEmAndamento blocks a second run while one is pending. It is cleared when
 * no update is found, when the user declines, and when the download ends. When the prompt is
 * skipped or declined, the activity is closed with onBackPressed.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import norvavan.android.Util.Log;
import norvavan.atualizadorapk.GerenciadorAplicativo;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;

public class GerenciaAtualizacao {
    /**
     * With isForcar true, every setting and date test is skipped and any update found is offered
     * with no way to refuse. Otherwise the check runs at most once per calendar day, unless
     * SEMPRE_QUESTIONAR_ATUALIZACAO_APK is on. While FORCAR_VERIFICAR_NOVA_VERSAO is true, the
     * non-forced path only closes the activity. Exceptions from the settings lookups are only
     * logged.
     */
    public void checkNovaVersao(Activity activity, boolean isForcar) {
        try {
            boolean forcarVersao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORCAR_VERIFICAR_NOVA_VERSAO", false);
            boolean exibirMsg = Configuracoes.obterParametro("VERSAO_ATUAL_DIFERENTE_NOVA", String.valueOf(App.getUsuario().getId()), false, true);
            if (!isForcar) {
                // Three conditions must all hold: the force setting is off, the per-user parameter
                // read with the current user's id is true, and checkEqualsDate reports that
                // today's prompt is still due.
                if (!forcarVersao && exibirMsg && !checkEqualsDate()) {
                    iniciarDownloadNovaVersao(activity, false);
                    // Today's date is saved right after the asynchronous check starts, not after
                    // the user answers. A later call today therefore skips the prompt even if this
                    // one was declined. The dd-MM-yyyy pattern must match the one checkEqualsDate
                    // compares against.
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    SharedPreferences.Editor sharedPref =
                            activity.getSharedPreferences("atualizador", Context.MODE_PRIVATE).edit();
                    sharedPref.putString("data", df.format(new Date()));
                    sharedPref.commit();
                } else {
                    activity.onBackPressed();
                }
            } else {
                iniciarDownloadNovaVersao(activity, true);
            }
        } catch (Exception ex) {
            Log.e("GerenciaAtualizacao.checkNovaVersao", "Erro ao carregar informações da nova versão.\n" + ex.getMessage());
        }
    }

    /**
     * isforcar only changes the wording and whether a "Não" button exists. With it true, the user
     * can only accept.
     */
    public void iniciarDownloadNovaVersao(final Activity mContext, boolean isforcar) {
        String msg = "Uma nova versão do pedido de venda está disponível, o sistema irá iniciar o download desta nova versão.";
        String labelButton = "OK";

        if (!isforcar) {
            msg = "Uma nova versão do pedido de venda está disponível, Deseja realizar o download desta nova versão?";
            labelButton = "Sim";
        }

        final String lbt = labelButton;
        final String message = msg;

        // The flag is set before the asynchronous check and stays set through the dialog and the
        // download. Calls made in that time only show the waiting toast at the end.
        if (!App.isVerificandoVersaoEmAndamento) {
            App.isVerificandoVersaoEmAndamento = true;
            App.ProgressDialogShow(mContext, "Verificando se existe nova versão disponível...");
            GerenciadorAplicativo.getInstancia().precisaAtualizar(new GerenciadorAplicativo.AtualizacaoNecessaria() {
                @Override
                public void onResultado(boolean result) {
                    App.ProgressDialogDismiss(mContext);

                    if (result) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle("Nova Versão Disponível");
                        // Not cancelable, because a dismissal by back or an outside tap would run
                        // no listener and leave the flag set.
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton(lbt, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                App.ProgressDialogShow(mContext, "Aguarde o download da nova versão...");

                                // onConcluido receives a success flag and the path of the
                                // downloaded file. onStatus messages are only shown as toasts.
                                GerenciadorAplicativo.getInstancia().iniciarDownloadAplicativo(new GerenciadorAplicativo.RealizarDownloadAplicativo() {
                                    @Override
                                    public void onStatus(String mensagem) {
                                        Toast.makeText(mContext, mensagem, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onConcluido(boolean result, String path) {
                                        App.ProgressDialogDismiss(mContext);

                                        if (result) {
                                            // Verifica se o Android suporta o PackageInstaller
                                            if (Build.VERSION.SDK_INT >= 21){
                                                //Instalar sem precisar abrir o instalador
                                                PackageInstaller.Session session = null;
                                                try {
                                                    PackageInstaller packageInstaller = mContext.getPackageManager().getPackageInstaller();
                                                    // A full-install session replaces the installed
                                                    // package as a whole. The APK is then written into
                                                    // it as a single entry.
                                                    int sessionId = packageInstaller.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                                                    session = packageInstaller.openSession(sessionId);

                                                    // A length of -1 tells the session the size is
                                                    // unknown. The file is copied in 16384-byte chunks
                                                    // until read returns -1, and both streams are closed
                                                    // before commit.
                                                    try (OutputStream out = session.openWrite("package", 0, -1);
                                                         InputStream in = mContext.getContentResolver().openInputStream(Uri.fromFile(new File(path)))) {
                                                        byte[] buffer = new byte[16384];
                                                        int n;
                                                        while ((n = in.read(buffer)) >= 0) {
                                                            out.write(buffer, 0, n);
                                                        }
                                                    }

                                                    // The installer's result is delivered to this same
                                                    // activity class with action
                                                    // SESSION_API_PACKAGE_INSTALLED, which is where the
                                                    // outcome arrives.
                                                    Intent intent = new Intent(mContext, mContext.getClass());

                                                    intent.setAction("SESSION_API_PACKAGE_INSTALLED");
                                                    PendingIntent pendingIntent;

                                                    //Caso o android utilizado seja superior ou igual a 12 utilizar
                                                    //PendingIntent.FLAG_MUTABLE como argumento da função "PendingIntent.getActivity".
                                                    //Caso contrário não utilizar flags.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                        // The installer adds its status extras to this
                                                        // intent when it fires, which requires the
                                                        // PendingIntent to be mutable.
                                                        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
                                                    }else{
                                                        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                                                    }

                                                    session.commit(pendingIntent.getIntentSender());
                                                } catch (IOException e) {
                                                    // A failed write or commit abandons the session so
                                                    // its staged data is discarded. Execution then
                                                    // continues to the flag reset below.
                                                    if (session != null) {
                                                        session.abandon();
                                                    }
                                                    Log.e("GerenciaAtualizacao.iniciarDownloadNovaVersao", "Erro ao instalar a nova versão.\n" + e.getMessage());
                                                    Toast.makeText(mContext, "Ocorreu um erro ao instalar a nova versão do pedido de venda.", Toast.LENGTH_LONG).show();
                                                } catch (RuntimeException e) {
                                                    if (session != null) {
                                                        session.abandon();
                                                    }
                                                    // Other runtime errors also abandon the session but
                                                    // are rethrown, so the flag reset below does not run
                                                    // in that case.
                                                    throw e;
                                                }
                                            } else {
                                                // Dispara um intent para abrir o instalador, opção padrão caso Android seja inferior ao 5/LOLLIPOP
                                                Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)),
                                                        "application/vnd.android.package-archive");
                                                // Before API 21, the system installer screen opens
                                                // for the file and the user confirms the install
                                                // there.
                                                mContext.startActivity(promptInstall);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Ocorreu um erro realizar o download da nova versão do pedido de venda:(", Toast.LENGTH_LONG).show();
                                        }
                                        App.isVerificandoVersaoEmAndamento = false;
                                    }
                                });
                            }
                        });
                        // Declining clears the flag and leaves the activity, the same as the
                        // no-update branch.
                        if (!isforcar) {
                            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    App.isVerificandoVersaoEmAndamento = false;

                                    mContext.onBackPressed();
                                }
                            });
                        }
                        builder.show();
                    } else {
                        App.isVerificandoVersaoEmAndamento = false;

                        mContext.onBackPressed();
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "Aguarde até a conclusão do download da nova versão...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true when the stored date equals today's dd-MM-yyyy string and
     * SEMPRE_QUESTIONAR_ATUALIZACAO_APK is off, meaning today's prompt already ran. Because
     * formatted strings are compared, the first call on any later day gets false and prompts
     * again.
     */
    public boolean checkEqualsDate() {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("atualizador", Context.MODE_PRIVATE);

        boolean sempreQuestionarAtualizacao = false;
        try {
            // If the setting cannot be read, the default false is kept and the once-a-day limit
            // still applies.
            sempreQuestionarAtualizacao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEMPRE_QUESTIONAR_ATUALIZACAO_APK", false);
        } catch (Exception e) {
            Log.e("GerenciaAtualizacao", "Sem parametros disponiveis");
        }
        String data = sharedPref.getString("data","");

        return (data.equals(df.format(new Date())) && !sempreQuestionarAtualizacao);
    }
}
