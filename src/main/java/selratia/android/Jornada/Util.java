/*
 * Static helpers for the working-day time clock: capturing receipts from views into image files,
 * turning settings into a DialogJornada.Parametros, testing today's schedule periods against the
 * clock, checking device time against server time, and recording time marks. A mark is stored
 * through BLL.RegistroPonto and, when it still has to be sent, appended to a JSON queue in the
 * "Jornada" SharedPreferences. enviaRegistro() drains that queue on a background thread one minute
 * later and removes each record whose two writes both succeed. The static fields parametros and
 * envioRodando are shared by every caller. Server time is taken from the HTTP Date header of the
 * getData call.
 */
package selratia.android.Jornada;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import norvavan.android.Util.Log;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

import selratia.android.App;
import selratia.android.R;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.activities.ActDialog;
import selratia.android.activities.ActMenu;
import selratia.android.dialogs.DialogJornada;
import selratia.android.interfaces.getDataFirebase;
import selratia.android.utilities.GenericComparator;
import selratia.android.utilities.UtilFuncoes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.UtilsFoto;

public class Util {

    /**
     * Holds the Parametros built by the most recent getParametros call. carregaParametrosUsuario
     * and salvarPonto read it, so it stays null until getParametros has run once.
     */
    public static DialogJornada.Parametros parametros;
    /**
     * Set when a drain is scheduled and cleared when the drain thread ends. While it is true,
     * enviaRegistro() does nothing, so calls made in the meantime add no extra drain.
     */
    public static boolean envioRodando = false;

    /**
     * jornada: a working-day mark's receipt (folder Jornada); otherwise another receipt, such as
     * the card payment's (folder Comprovantes).
     */
    public static void compartilhar(View view, final FragmentActivity context, boolean jornada) {
        // destroyDrawingCache drops any older capture, so the bitmap shows the view as it is now.
        // The light-gray background colour fills transparent pixels, because JPEG stores no alpha.
        view.setWillNotCacheDrawing(false);
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(0xfffafafa);
        // The cache bitmap is copied because disabling the cache on the next line releases it.
        final Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // The name is "comprovante" plus the current epoch milliseconds, so two saves made in
        // different milliseconds never overwrite each other.
        String filename = "comprovante" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
        String pasta = "/Empresa Exemplo/" + (jornada ? "Jornada" : "Comprovantes");
        // The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
        // below throws, and the catch logs the error and returns before any dialog appears.
        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + pasta);
        if (!sd.exists()) {
            sd.mkdirs();
        }
        final File dest = new File(sd, filename);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "compartilhar");
            // Returning here means the user is never offered a file that was not written. The
            // finally block still runs and closes the stream.
            return;
        } finally {
            // fechar closes the stream again when an exception skipped the close above. A second
            // close of a FileOutputStream has no effect.
            fechar(out);
        }

        Spanned text = Html.fromHtml("Seu comprovante foi salvo no seguinte local:<br><b>'" + pasta + "/" + filename + "'</b><br>Deseja compartilhar?");
        App.showAlert(context, context.getString(R.string.titulo_comprovante), text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This writes a separate 200x200 copy to internal storage, and its Uri is
                // discarded. The share intent below attaches the full-size file dest.
                getImageUri(context, b);
                Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
                // NEW_TASK together with MULTIPLE_TASK starts the chosen sender in a task of its
                // own rather than on top of the receipt screen.
                emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                emailIntent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
                emailIntent1.setType("image/jpeg");
                context.startActivity(emailIntent1);
            }
        }, "Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, context.getString(R.string.label_nao));
    }

    /**
     * Same capture as compartilhar, but the file is a PNG, no share dialog is shown and failures
     * are only logged. PNG is lossless, so the quality value 90 has no effect on the output.
     */
    public static void salvar(View view, boolean jornada) {

        // Saves a working-day receipt only when the marks display is enabled.
        if (!jornada || isExibirMacacoes()) {
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            view.setWillNotCacheDrawing(false);
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheBackgroundColor(0xfffafafa);
            // buildDrawingCache(true) builds the auto-scaled cache that getDrawingCache() returns
            // on the next line.
            view.buildDrawingCache(true);
            Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            String filename = "comprovante" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".png";
            File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Empresa Exemplo/" + (jornada ? "Jornada" : "Comprovantes"));
            if (!sd.exists()) {
                sd.mkdirs();
            }
            final File dest = new File(sd, filename);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dest);
                b.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "salvar");
            } finally {
                fechar(out);
            }
        }
    }

    /**
     * Returns null when bitmapToUriConverter fails.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        return bitmapToUriConverter(inImage, inContext);
    }

    /**
     * Ignores a null stream and swallows close errors, so it can run in a finally block after a
     * close that already happened.
     */
    private static void fechar(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Scales the bitmap to a fixed 200x200, ignoring its aspect ratio, and writes it as a JPEG
     * into the app's private files folder. Returns the file's Uri, or null if any step throws.
     */
    public static Uri bitmapToUriConverter(Bitmap mBitmap, Context context) {
        Uri uri = null;
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = UtilsFoto.calculateInSampleSize(options, 100, 100);
            options.inJustDecodeBounds = false;
            Bitmap newBitmap = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);
            // nextInt() can be negative, giving names such as "Image-42.jpeg". Only the name is
            // used: openFileOutput writes it inside getFilesDir(), so it lands at the same path
            // this File describes.
            File file = new File(context.getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            // Any exception thrown while opening or writing the file is caught below, and the
            // method then returns null.
            out = context.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // get absolute path
            String realPath = file.getAbsolutePath();
            File f = new File(realPath);
            uri = Uri.fromFile(f);

        } catch (Exception e) {
            Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "bitmapToUriConverter");
        } finally {
            fechar(out);
        }

        return uri;
    }

    /**
     * Picks a greeting by the hour of day: 0 to 11 gives "Bom dia", 12 to 17 gives "Boa tarde" and
     * 18 to 23 gives "Boa noite". At 17:59 the hour is 17, so the result is " Boa tarde, ". The
     * three ranges are disjoint and cover 0 to 23, so exactly one of them applies. The spaces
     * around the text let callers join it to a name.
     */
    public static String saudacao() {
        Calendar calendar = Calendar.getInstance();
        String time = " Bom dia, ";
        int hours = calendar.get(Calendar.HOUR_OF_DAY);

        if (hours >= 18 && hours < 24) {
            time = " Boa noite, ";
        }

        if (hours >= 12 && hours < 18) {
            time = " Boa tarde, ";
        }

        if (hours >= 0 && hours < 12) {
            time = " Bom dia, ";
        }

        return time;
    }

    /**
     * Non-zero results of isTimeAutomatic, where 0 means no problem was found. validarHorarioAuto
     * gives code 1 a message of its own and shares one generic message between codes 2 and 3.
     */
    public static int ERRO_FUSO_DIFERENTE_PARAMETRO = 1;
    public static int ERRO_HORARIO_AUTO = 2;
    public static int FERRO_TIME_ZOME = 3;

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread. The work moves to a plain Thread because
     * call.execute() blocks on the network.
     */
    public static void enviaRegistro() {
        if (!envioRodando) {
            envioRodando = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<RegistroPonto> registroPontos = Util.getRegistroEnvios();
                                ArrayList<RegistroPonto> registroEnviados = new ArrayList<>();
                                // Records are sent in the order GenericComparator gives on Codigo.
                                Collections.sort(registroPontos, new GenericComparator(true, "Codigo"));
                                Integer codUsuario = null;
                                // With no logged-in user, codUsuario stays null.
                                // Integer.toString(codUsuario) then throws inside the per-record
                                // try, so each record is logged and stays queued.
                                if (App.getUsuario() != null)
                                    codUsuario = App.getUsuario().getId();

                                for (RegistroPonto registroPonto : registroPontos) {
                                    // A fresh service and call are made for each record, because a
                                    // Retrofit Call can be executed only once.
                                    JornadaAndroidInterface service = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface.class);
                                    Call<String> call = service.getData();
                                    try {
                                        // This first request only fetches the server time. Records
                                        // are written only when it succeeds.
                                        retrofit2.Response<String> response = call.execute();

                                        if (response.isSuccessful()) {
                                            // The server's Date header is stored on the record as
                                            // its server-side time.
                                            registroPonto.DataFirebase = response.headers().get("Date");
                                            // Whole minutes from when the mark was taken to now.
                                            // For example, 150000 ms gives 150 s, and 150 / 60
                                            // gives 2 after integer division.
                                            registroPonto.TempoRegistroOn = ((Calendar.getInstance().getTimeInMillis() - registroPonto.DataExportacao) / 1000) / 60;

                                            // Each record is written twice, under
                                            // "RCA/<user>/<yyyyMMdd>" and under
                                            // "DATA/<yyyyMMdd>/<user>/", with key "Item<Codigo>".
                                            // The day comes from DataExportacao in the device's
                                            // default time zone, and the client code falls back to
                                            // "0".
                                            Response<RegistroPonto> response1 = service.salvarRegistroPonto(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0"), "RCA/" + Integer.toString(codUsuario) + "/" + new SimpleDateFormat("yyyyMMdd").format(registroPonto.DataExportacao), "Item" + String.valueOf(registroPonto.Codigo), registroPonto).execute();
                                            Response<RegistroPonto> response2 = service.salvarRegistroPonto(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0"), "DATA/" + new SimpleDateFormat("yyyyMMdd").format(registroPonto.DataExportacao) + "/" + Integer.toString(codUsuario) + "/", "Item" + String.valueOf(registroPonto.Codigo), registroPonto).execute();
                                            // A record counts as sent only when both writes
                                            // succeed. If only one succeeds, the record stays
                                            // queued and both writes are repeated on the next
                                            // drain.
                                            if (response1.isSuccessful() && response2.isSuccessful()) {
                                                registroEnviados.add(registroPonto);
                                            }
                                        }
                                    }  catch (UnknownHostException  e) {
                                        // Network failures are logged per record and the loop
                                        // moves on, so one failing record does not block the
                                        // records after it.
                                        Log.e("Util", e.toString());
                                    } catch (Exception e){
                                        Log.e("Util", e.toString());
                                    }
                                }
                                // This block locks Util.class, the same lock held by the
                                // synchronized enviaRegistro(RegistroPonto) and getRegistroEnvios.
                                // A record appended while the network calls ran is therefore not
                                // lost when the queue is rewritten.
                                synchronized (Util.class) {
                                // The queue is read again, not reused from above, so records added
                                // during the sends are kept.
                                ArrayList<RegistroPonto> registroPontos1 = Util.getRegistroEnvios();
                                for (RegistroPonto registroPonto : registroEnviados) {
                                    for (RegistroPonto p : registroPontos1) {
                                        // Each sent record is matched by Codigo, and only its
                                        // first match is removed. Breaking right after remove()
                                        // stops the loop before the changed list could throw
                                        // ConcurrentModificationException.
                                        if (p.Codigo == registroPonto.Codigo) {
                                            registroPontos1.remove(p);
                                            break;
                                        }
                                    }
                                }
                                // Writes back the records still unsent. The nested enviaRegistro()
                                // call returns at once because envioRodando is still true here. An
                                // empty list clears the stored queue.
                                Util.enviaRegistro(registroPontos1);
                                }

                            } catch (Exception e) {
                                Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "enviaRegistro");
                            }
                            // The outer catch runs before this line, so the flag is cleared even
                            // after an exception. Records left unsent wait for the next
                            // enviaRegistro() call made elsewhere.
                            envioRodando = false;
                        }
                    };
                    thread.start();
                }
            }, 60 * 1000);
        }
    }

    /**
     * True only when exactly one lunch mark (type "2") is counted. With 0 marks or 2 marks (lunch
     * started and ended), it is false.
     */
    public static boolean inAlmoco() {
        selratia.android.BLL.RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto();
        int almoco = registroPonto.carregarQuantidadePontos("2", null);
        registroPonto.Dispose();
        return (almoco == 1);
    }

    /**
     * An odd count of type "1" marks means an entry has no matching exit yet. For example, 3 marks
     * give true and 4 give false.
     */
    public static boolean inJornada() {
        selratia.android.BLL.RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto();
        int pontos = registroPonto.carregarQuantidadePontos("1", null);
        registroPonto.Dispose();
        return (pontos % 2 != 0);
    }

    /**
     * Every notification in this class uses this id, so each one replaces the one before.
     */
    public static final Integer NOTIFY_ID = 99998;

    /**
     * Reports the journey state through the callbacks, and always returns true. With no journey
     * user, or with the journey feature not accepted, only naoUtilizaJornada(true) is called. When
     * the journey is not forced, only isForcaJornada(false) is called. A forced journey that is
     * already open reports in-journey. Otherwise the user is told at once that they are out of the
     * journey, or is asked whether to open DialogJornada.
     */
    public static boolean ValidaJornada(final FragmentManager fragmentManager, final Context mContext, final DialogJornada.OnDimissDialogJornada onDimissDialogJornada, final boolean isFazerPedido, final boolean isSincronizacao) {
        if (!(Util.getUsuarioJornada() != null && isExibeJornada())) {
            onDimissDialogJornada.naoUtilizaJornada(true);
        } else if (isForcaJornada()) {
            final boolean inAlmoco = inAlmoco();
            onDimissDialogJornada.isForcaJornada(true);
            if (inJornada()) {
                onDimissDialogJornada.inJornada(true, true, true);
                onDimissDialogJornada.foraDaJornada(true, true, false, inAlmoco);
            } else {

                final boolean noAlmoco = inAlmoco();
                // Cases when not in a journey: with no order and no sync, the result is reported
                // directly. With a sync while at lunch, it is also reported directly. A sync
                // outside lunch, or any order, shows the dialog.
                if (!isFazerPedido && (!isSincronizacao || noAlmoco)) {
                    onDimissDialogJornada.inJornada(true, true, false);
                    onDimissDialogJornada.foraDaJornada(true, true, true, inAlmoco);
                } else {
                    // The message depends on whether the user is at lunch or simply outside the
                    // journey.
                    final String s = noAlmoco ? mContext.getString(R.string.jornada_msg_em_almoco) : mContext.getString(R.string.jornada_msg_fora_jornada);
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
                            .setTitle("Aviso")
                            .setMessage(s)
                            .setCancelable(false)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The shared ActMenu.jornada dialog, if showing, has its
                                    // listener removed before onDismiss and dismiss, so the old
                                    // listener receives no callback. It is then replaced by a new
                                    // dialog wired to this caller.
                                    if (ActMenu.jornada != null) {
                                        if (ActMenu.jornada.isShow()) {
                                            ActMenu.jornada.setOnDismissDialogJornada(null);
                                            ActMenu.jornada.onDismiss(null);
                                            ActMenu.jornada.dismiss();
                                        }
                                    }

                                    ActMenu.jornada = new DialogJornada();
                                    ActMenu.jornada.setOnDismissDialogJornada(onDimissDialogJornada);
                                    ActMenu.jornada.show(fragmentManager, "Dialog_Legenda");
                                }
                            })
                            .setNegativeButton(R.string.label_nao, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing no reports the same out-of-journey state as the
                                    // direct path above.
                                    onDimissDialogJornada.inJornada(true, true, false);
                                    onDimissDialogJornada.foraDaJornada(true, true, true, noAlmoco);
                                }
                            });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            }
        } else {
            onDimissDialogJornada.isForcaJornada(false);
        }

        return true;
    }

    //region Comuns

    public synchronized static void enviaRegistro(RegistroPonto registroPonto) {
        try {
            ArrayList<RegistroPonto> registroPontos = getRegistroEnvios();
            registroPontos.add(registroPonto);

            SharedPreferences settings = App.getAppContext().getSharedPreferences("Jornada", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("registrojornada", new Gson().toJson(registroPontos));

            editor.commit();
            enviaRegistro();
        } catch (Exception e) {
            Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "enviaRegistro");
        }
    }

    /**
     * Replaces the stored queue with the given list. An empty list is stored as "[]" and schedules
     * no drain. The drain thread calls this inside its synchronized block, which stands in for the
     * lock this method lacks.
     */
    public static void enviaRegistro(ArrayList<RegistroPonto> registroPonto) {
        try {
            SharedPreferences settings = App.getAppContext().getSharedPreferences("Jornada", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("registrojornada", new Gson().toJson(registroPonto));

            editor.commit();
            if (!registroPonto.isEmpty()) {
                enviaRegistro();
            }
        } catch (Exception e) {
            Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "enviaRegistro");
        }
    }

    /**
     * A missing key or "[]" gives a new empty list. Otherwise the JSON array is parsed and copied
     * into an ArrayList, because Arrays.asList is fixed-size and callers add to and remove from
     * the result.
     */
    public synchronized static ArrayList<RegistroPonto> getRegistroEnvios() {
        SharedPreferences pref = App.getAppContext().getSharedPreferences("Jornada", 0);
        String strUser = pref.getString("registrojornada", null);
        return (strUser != null && !strUser.equals("[]")) ? new ArrayList<>(Arrays.asList(new Gson().fromJson(strUser, RegistroPonto[].class))) : new ArrayList<RegistroPonto>();
    }

    /**
     * Returns null when no journey user was ever stored. Each call parses a new object, so changes
     * made to it are not saved.
     */
    public static UsuarioJornada getUsuarioJornada() {
        SharedPreferences pref = App.getAppContext().getSharedPreferences("Jornada", 0);
        String strUser = pref.getString("usuariojornada", null);
        UsuarioJornada usuarioJornada = (strUser != null) ? new Gson().fromJson(strUser, UsuarioJornada.class) : null;
        return usuarioJornada;
    }

    /**
     * Returns 0 when no unlock time has been stored.
     */
    public static long getDataDesbloqueio() {
        Long dt = App.getAppContext().getSharedPreferences("Jornada", 0).getLong("datadesbloqueio", 0);
        return  dt;
    }

    /**
     * Any failure is swallowed without logging.
     */
    public static void setDataDesbloqueio(long dt) {
        try {
            SharedPreferences settings = App.getAppContext().getSharedPreferences("Jornada", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("datadesbloqueio", dt);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Gson turns null into the JSON text null, which getUsuarioJornada reads back as null.
     */
    public static void setUsuarioJornada(UsuarioJornada usuarioJornada) {
        try {
            SharedPreferences settings = App.getAppContext().getSharedPreferences("Jornada", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("usuariojornada", new Gson().toJson(usuarioJornada));
            editor.commit();
        } catch (Exception e) {
            Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "setUsuarioJornada");
        }
    }

    /**
     * Stores the mark using its DataExportacao, then returns the record carregarUltimo reads back
     * rather than the argument. After that it schedules the lunch job.
     */
    public static RegistroPonto salvar(RegistroPonto registroPonto) {
        selratia.android.BLL.RegistroPonto registroSalvar = new selratia.android.BLL.RegistroPonto();
        registroSalvar.salvar(registroPonto, registroPonto.DataExportacao);
        RegistroPonto registro = registroSalvar.carregarUltimo();
        registroSalvar.Dispose();

        JobJornadaSync.scheduleJobAlmoco(App.getAppContext());

        return registro;
    }

    /**
     * Rereads every setting on each call and assigns the new object to the static parametros
     * before carregaParametrosUsuario runs, because that method fills the user fields on the
     * static field. Callers such as getAlmocoHoje and isDiaFolga rebuild it as a side effect.
     */
    public static DialogJornada.Parametros getParametros(Context context) {
        parametros = new DialogJornada.Parametros();
        parametros.ctx = context;
        parametros.forcaJornada = isForcaJornada();
        parametros.UsaGPS = isUtilizGPS();
        parametros.tempoMinimo = getTempoMinimoJornada();
        parametros.tempoMinimoAlmoco = getTempoMinimoAlmocoJornada();
        parametros.emitirComprovante = isEmitirComprovante();
        parametros.obrigaDadosMoveis = isObrigaDadosMoveis();
        parametros.exibirMarcacoes = isExibirMacacoes();
        parametros.impedirLocalRaio = getRaio();
        parametros.impedirLocal = getLatLng();
        parametros.diferencaMinutosHorario = getDiferencaMinutos();
        parametros.fusoHorario = getFusoHorario();
        parametros.exibeJornada = isExibeJornada();
        carregaParametrosUsuario(context);
        return parametros;
    }

    /**
     * Fills the user-dependent fields of the static parametros, so getParametros must have
     * assigned it first. jornadaAuto comes from today's BloqueiaHorarioAlmoco and bloqueiaInicio
     * from the journey's first-entry rule. Both are false when the data is missing.
     */
    public static void carregaParametrosUsuario(Context context) {
        parametros.usuarioJornada = getUsuarioJornada();

        ConfiguracaoJornada configuracaoJornada = getConfigJornadaHoje(context, parametros.usuarioJornada);

        if (configuracaoJornada != null) {
            parametros.jornadaAuto = configuracaoJornada.HorarioTrabalho.BloqueiaHorarioAlmoco;
        } else {
            parametros.jornadaAuto = false;
        }

        if (parametros.usuarioJornada != null && parametros.usuarioJornada.Jornada != null) {
            parametros.bloqueiaInicio = parametros.usuarioJornada.Jornada.ImpedirPrimeiraEntradaAntesDoHorario;
        } else {
            parametros.bloqueiaInicio = false;
        }

        parametros.impedirRegistroForaLimites = impedirRegistroForaLimites();

        if (parametros.usuarioJornada != null) {
            // Only this copy gets the logged-in user's name. The stored preference is not
            // rewritten.
            parametros.usuarioJornada.Nome = App.getUsuario().getName();
        }
    }

    /**
     * A per-user parameter, looked up with the logged-in user's id.
     */
    public static boolean impedirRegistroForaLimites() {
        return Configuracoes.obterParametro("ENTRADA_DIFERENTE_EMPRESA_E_CLI", String.valueOf(App.getUsuario().getId()), false, true);
    }

    /**
     * This getter and the ones below each read one setting, with its default used when the setting
     * is absent. For example, the GPS radius defaults to 500, the allowed time difference to 10
     * minutes and the time zone to America/Sao_Paulo.
     */
    public static boolean isExibeJornada() {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACEITO_TERMO_JORNADA_TRABALHO", false);
    }

    public static boolean isForcaJornada() {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORCAR_JORNADA", false);
    }

    public static boolean isUtilizGPS() {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_OBRIGATORIO_JORNADA", true);
    }

    public static int getTempoMinimoJornada() {
        return Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "TEMPO_MINIMO_MINUTOS_JORNADA", 0);
    }

    public static int getTempoMinimoAlmocoJornada() {
        return Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "TEMPO_MINIMO_ALMOCO_MINUTOS_JORNADA", 0);
    }

    public static boolean isEmitirComprovante() {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EMITIR_COMPROVANTE_JORNADA", true);
    }

    public static boolean isObrigaDadosMoveis() {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "DADOS_OBRIGATORIO_JORNADA", false);
    }

    public static boolean isExibirMacacoes() {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_MARCACOES_JORNADA", true);
    }

    /**
     * Becomes parametros.impedirLocalRaio. The setting key names it in metres, the unit
     * getDistance returns.
     */
    public static int getRaio() {
        return Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_TOLERANCIA_METROS_JORNADA", 500);
    }

    /**
     * Tolerance in minutes, applied in both directions by checkDataHoraDiferenteServidor.
     */
    public static int getDiferencaMinutos() {
        return Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "DIFERENCA_MINUTOS_JORNADA", 10);
    }

    /**
     * The ID is passed to TimeZone.getTimeZone, which returns GMT for an ID it does not know.
     */
    public static String getFusoHorario() {
        return Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "FUSO_HORARIO_JORNADA", "America/Sao_Paulo");
    }

    public static String getCodigoCliente() {
        return Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0");
    }

    /**
     * The logged-in user's stored coordinates, or null when no user is logged in.
     */
    public static LatLng getLatLng() {
        User user = App.getUsuario();
        LatLng latLng = null;
        if (user != null) {
            latLng = new LatLng(user.getLatitude(), user.getLongitude());
        }
        return latLng;
    }

    /**
     * Location.distanceTo returns metres as a float, widened here to double. The provider names
     * "A" and "B" are only labels.
     */
    public static double getDistance(LatLng LatLng1, LatLng LatLng2) {
        Location locationA = new Location("A");

        locationA.setLatitude(LatLng1.latitude);
        locationA.setLongitude(LatLng1.longitude);

        Location locationB = new Location("B");

        locationB.setLatitude(LatLng2.latitude);
        locationB.setLongitude(LatLng2.longitude);

        return locationA.distanceTo(locationB);
    }

    /**
     * Sends the late-entry justification in the background; the callback gets whether both
     * writes succeeded.
     */
    public static void enviarJustificativaAtraso(JustificativaAtraso justificativaAtraso, RegistroPonto registroPonto, ProgressDialog progress, EnviarJustificativaAtrasoCallback callback) {
        new AsyncTaskEnviarJustificativaAtraso(justificativaAtraso, registroPonto, progress, callback).execute();
    }

    /**
     * Text that is not a number gives 0.
     */
    public static int toInt(String valor) {
        return UtilFuncoes.toInt(valor);
    }

    /**
     * Passes null as the second argument of the controller's startSincronizacao.
     */
    public static void startSincronizacao(String codUsuario) {
        ControllerJornadaOnline controllerJornada = new ControllerJornadaOnline();
        controllerJornada.startSincronizacao(codUsuario, null);
    }

    /**
     * The activity, progress bar and screen callback may be null, as salvarPonto passes them. The
     * queue drain is triggered afterwards, so any older queued records follow.
     */
    public static void enviarFireBase(Activity mActivity, RegistroPonto mRegistroPonto, Integer codUsuario, String dataFireBase, ProgressDialog mProgressBar, AtualizarTelaDialogJornada atualizarTela) {
        ControllerJornadaOnline controllerJornada = new ControllerJornadaOnline(mActivity, mRegistroPonto, codUsuario, dataFireBase, mProgressBar, atualizarTela);
        controllerJornada.enviarFireBase();
        Util.enviaRegistro();
    }

    /**
     * Parses the HTTP Date header with an English locale, so day and month names parse whatever
     * the device language. It then shows that instant in the configured time zone and compares it
     * with the device's wall-clock text. Both are parsed by Joda in the same default zone, so only
     * the wall-clock difference counts. With tolerance 10 and device time 10:00:00, a server time
     * of 10:11:30 gives 11 minutes, which is over 10, so the result is true. A server time of
     * 10:10:59 gives 10, so the result is false.
     */
    public static boolean checkDataHoraDiferenteServidor(String dataAparelho, String dataFire) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            Date dataFireBase = format.parse(dataFire);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone(Util.getFusoHorario()));

            DateTime d = DateTime.parse(dataAparelho, DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));
            DateTime d1 = DateTime.parse(sdf.format(dataFireBase), DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));

            return Minutes.minutesBetween(d, d1).getMinutes() > Util.getDiferencaMinutos() || Minutes.minutesBetween(d, d1).getMinutes() < -Util.getDiferencaMinutos();
        } catch (Exception e) {
            // Any parse failure leads to false, so times that cannot be parsed are treated as
            // matching.
            Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "checkDataHoraDiferenteServidor");
        }
        return false;
    }

    /**
     * Returns the server time shown in the configured time zone using pattern formatoData. If
     * parsing fails, the header text is returned unchanged, which is null when dataFire was null.
     */
    public static String dataHoraCorretaFireBase(String formatoData, String dataFire) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            Date dataFireBase = format.parse(dataFire);

            SimpleDateFormat sdf = new SimpleDateFormat(formatoData);
            sdf.setTimeZone(TimeZone.getTimeZone(Util.getFusoHorario()));
            dataFire = sdf.format(dataFireBase);

        } catch (Exception e) {
            Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "dataHoraCorretaFireBase");
        }

        return dataFire;
    }

    /**
     * Says whether a mark of type tipoPerido may be taken next, given the counts for date
     * dateFireBase. With a complete lunch (even count above 0) and at least 2 entries, only type 1
     * is allowed. With exactly one lunch mark, only type 2 may close it. With entries under 2 or
     * odd, or any other lunch count, only type 1 is allowed. Any type is allowed only when entries
     * are even and at least 2 and there are no lunch marks. For example, 2 entries and 0 lunch
     * marks allow a lunch start, while 2 entries and 3 lunch marks allow only type 1.
     */
    public static boolean checkBatidaCorreta(int tipoPerido, String dateFireBase) {
        selratia.android.BLL.RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto();
        boolean result = true;


        int almoco = registroPonto.carregarQuantidadePontos("2", dateFireBase);
        int pontos = registroPonto.carregarQuantidadePontos("1", dateFireBase);

        registroPonto.Dispose();

        if (almoco > 0 && almoco % 2 == 0 && pontos >= 2) {
            if (tipoPerido != 1) {
                result = false;
            }
        } else {
            if (almoco == 1) {
                if (tipoPerido != 2) {
                    result = false;
                }
            } else {
                if (pontos < 2 || pontos % 2 != 0 || almoco != 0) {
                    if (tipoPerido != 1) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }
    //endregion

    //region Users

    public static Periodos getAlmocoHoje(Context context) {
        DialogJornada.Parametros param = Util.getParametros(context);
        UsuarioJornada usuarioJornada = null;

        if (param != null)
        {
            usuarioJornada = param.usuarioJornada;
        }

        if (usuarioJornada != null && usuarioJornada.Jornada != null) {
            for (ConfiguracaoJornada j : usuarioJornada.Jornada.ConfiguracoesJornada) {
                if (j.DiaSemana == (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)) {
                    for (Periodos periodos : j.HorarioTrabalho.Periodos) {
                        if (2 == periodos.TipoPeriodo) {
                            return periodos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the periods of the first configuration whose DiaSemana equals today's 0-based
     * weekday, or null when there is none.
     */
    public static List<Periodos> getListaJornadasDoDia(Context context) {
        DialogJornada.Parametros param = Util.getParametros(context);
        UsuarioJornada usuarioJornada = null;

        if (param != null)
        {
            usuarioJornada = param.usuarioJornada;
        }

        if (usuarioJornada != null && usuarioJornada.Jornada != null) {
            for (ConfiguracaoJornada j : usuarioJornada.Jornada.ConfiguracoesJornada) {
                if (j.DiaSemana == (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)) {
                    return j.HorarioTrabalho.Periodos;
                }
            }
        }
        return null;
    }

    /**
     * Finds the earliest HorarioEntrada among type-1 periods by turning "HH:mm" into a number, so
     * "08:30" becomes 830. Starting at 2400 lets any valid time win, and ties keep the first
     * period found. Returns null when there are no type-1 periods. Text that is not a number
     * throws NumberFormatException to the caller.
     */
    public static Periodos getPrimeiroEvento(Context context) {
        List<Periodos> periodos = getListaJornadasDoDia(context);
        Periodos retorno = null;

        if (periodos != null) {
            int entrada = 2400;
            for (Periodos p : periodos) {
                if (1 == p.TipoPeriodo) {
                    int periodoEntrada = Integer.valueOf(p.HorarioEntrada.replace(":", ""));
                    if (periodoEntrada < entrada) {
                        entrada = periodoEntrada;
                        retorno = p;
                    }
                }
            }
        } else {
            retorno = null;
        }

        return retorno;
    }

    /**
     * Mirrors getPrimeiroEvento for the latest HorarioSaida. "18:00" becomes 1800. Because the
     * start value is 0 and only a larger value wins, an exit at "00:00" is never picked.
     */
    public static Periodos getUltimoEvento(Context context) {
        List<Periodos> periodos = getListaJornadasDoDia(context);
        Periodos retorno = null;

        if (periodos != null) {
            int saida = 0;
            for (Periodos p : periodos) {
                if (1 == p.TipoPeriodo) {
                    int periodoSaida = Integer.valueOf(p.HorarioSaida.replace(":", ""));
                    if (periodoSaida > saida) {
                        saida = periodoSaida;
                        retorno = p;
                    }
                }
            }
        } else {
            retorno = null;
        }

        return retorno;
    }

    /**
     * Returns the first configuration for today's 0-based weekday, or null without a user or
     * journey.
     */
    public static ConfiguracaoJornada getConfigJornadaHoje(Context context, UsuarioJornada usuarioJornada) {

        if (usuarioJornada != null && usuarioJornada.Jornada != null) {

            for (ConfiguracaoJornada j : usuarioJornada.Jornada.ConfiguracoesJornada) {
                if (j.DiaSemana == (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)) {
                    return j;
                }
            }
        }
        return null;
    }

    /**
     * Counts lunch marks by device date. Any count other than 0 means lunch was taken today.
     */
    public static boolean tirouAlmocoHoje() {
        selratia.android.BLL.RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto();

        int quant = registroPonto.carregarQuantidadePontosDtAparelho("2", null);
        registroPonto.Dispose();

        if (quant == 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns false only while lunch is open (an odd count) and the last mark has not lasted the
     * configured lunch length. For example, with one lunch mark taken 40 minutes ago and
     * QuantidadeMinutos of 60, the result is false. After 60 minutes it becomes true.
     */
    public static boolean finalizouAlmocoHoje() {
        selratia.android.BLL.RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto();
        boolean result = true;

        int quant = registroPonto.carregarQuantidadePontosDtAparelho("2", null);

        if (quant % 2 != 0 && quant != 0) {

            RegistroPonto ultimo = registroPonto.carregarUltimoDataAparelho();
            if (!isFimPeriodo(ultimo)) {
                result = false;
            }
        }

        // Dispose runs after carregarUltimoDataAparelho has been used.
        registroPonto.Dispose();
        return result;
    }

    /**
     * True once now is strictly after today's HorarioEntrada, or when periodo is null. Only the
     * entry time affects the result.
     */
    public static boolean isPeriodo(Periodos periodo) {
        boolean result = true;

        if (periodo != null) {
            String[] hora = periodo.HorarioEntrada.split(":");
            Calendar datainicio = Calendar.getInstance();

            datainicio.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora[0]));
            datainicio.set(Calendar.MINUTE, Integer.valueOf(hora[1]));
            datainicio.set(Calendar.SECOND, 0);

            hora = periodo.HorarioSaida.split(":");
            Calendar datafim = Calendar.getInstance();

            datafim.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora[0]));
            datafim.set(Calendar.MINUTE, Integer.valueOf(hora[1]));
            datafim.set(Calendar.SECOND, 0);

            Calendar dataAtual = Calendar.getInstance();

            if (datainicio.getTimeInMillis() >= dataAtual.getTimeInMillis()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True while today's HorarioEntrada is still strictly ahead, or when periodo is null. With an
     * entry at 08:00, the result is true at 07:59 and false from 08:00.
     */
    public static boolean isAntesEntrada(Periodos periodo) {
        boolean result = true;

        if (periodo != null) {
            String[] hora = periodo.HorarioEntrada.split(":");
            Calendar datainicio = Calendar.getInstance();

            datainicio.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora[0]));
            datainicio.set(Calendar.MINUTE, Integer.valueOf(hora[1]));
            datainicio.set(Calendar.SECOND, 0);


            Calendar dataAtual = Calendar.getInstance();

            if (datainicio.getTimeInMillis() <= dataAtual.getTimeInMillis()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True once today's HorarioSaida is strictly past, or when periodo is null.
     */
    public static boolean isDepoisSaida(Periodos periodo) {
        boolean result = true;

        if (periodo != null) {

            String[] hora = periodo.HorarioSaida.split(":");
            Calendar datafim = Calendar.getInstance();

            datafim.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora[0]));
            datafim.set(Calendar.MINUTE, Integer.valueOf(hora[1]));
            datafim.set(Calendar.SECOND, 0);

            Calendar dataAtual = Calendar.getInstance();

            if (datafim.getTimeInMillis() >= dataAtual.getTimeInMillis()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True once now is strictly after today's ToleranciaEntrada ("HH:mm") of the period. Without a
     * tolerance, or without a period, no entry counts as late.
     */
    public static boolean isEntradaAposTolerancia(Periodos periodo) {
        if (periodo == null || periodo.ToleranciaEntrada == null || periodo.ToleranciaEntrada.trim().isEmpty())
            return false;

        // "08:15" splits into hours 8 and minutes 15. A value without ":" makes hora[1] throw to
        // the caller.
        String[] hora = periodo.ToleranciaEntrada.trim().split(":");
        Calendar tolerancia = Calendar.getInstance();

        tolerancia.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora[0]));
        tolerancia.set(Calendar.MINUTE, Integer.valueOf(hora[1]));
        tolerancia.set(Calendar.SECOND, 0);

        return tolerancia.getTimeInMillis() < Calendar.getInstance().getTimeInMillis();
    }

    /**
     * True only when today's end time has been reached (and, with validaInicio, the start too) and
     * no lunch mark exists today. For example, for a period of 12:00 to 13:00 at 13:05 with no
     * lunch taken, it returns true. periodo must not be null.
     */
    public static boolean isForcaJornada(Periodos periodo, boolean validaInicio) {
        String[] hora = periodo.HorarioEntrada.split(":");
        Calendar datainicio = Calendar.getInstance();

        datainicio.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora[0]));
        datainicio.set(Calendar.MINUTE, Integer.valueOf(hora[1]));
        datainicio.set(Calendar.SECOND, 0);

        hora = periodo.HorarioSaida.split(":");
        Calendar datafim = Calendar.getInstance();

        datafim.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora[0]));
        datafim.set(Calendar.MINUTE, Integer.valueOf(hora[1]));
        datafim.set(Calendar.SECOND, 0);

        Calendar dataAtual = Calendar.getInstance();

        if ((!validaInicio || datainicio.getTimeInMillis() <= dataAtual.getTimeInMillis()) && datafim.getTimeInMillis() <= dataAtual.getTimeInMillis()) {
            return !tirouAlmocoHoje();
        }

        return false;
    }

    /**
     * True when the time since the last mark's DataAparelho is at least today's lunch
     * QuantidadeMinutos, or when no lunch is configured. A null record gives false. DataAparelho
     * must be in dd/MM/yyyy HH:mm:ss, as salvarPonto writes it.
     */
    public static boolean isFimPeriodo(RegistroPonto ultimo) {
        boolean result = false;

        if (ultimo != null) {

            Calendar datainicio = Calendar.getInstance();

            Date date = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                date = format.parse(ultimo.DataAparelho);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            datainicio.setTimeInMillis(date.getTime());

            Calendar dataAtual = Calendar.getInstance();

            long timeMillis = dataAtual.getTimeInMillis() - datainicio.getTimeInMillis();
            // getAlmocoHoje rebuilds the static parametros as a side effect.
            Periodos almoco = getAlmocoHoje(App.getAppContext());

            if (almoco == null) {
                result = true;
            } else {
                if (timeMillis >= (TimeUnit.MINUTES.toMillis(almoco.QuantidadeMinutos))) {
                    result = true;
                }
            }
        }

        return result;
    }

    public static void notificacaoEvento(Periodos periodo) {

        // While an order is open, the user is only told to finish it. Otherwise the notification
        // also opens ActDialog to start lunch.
        if (App.getPedido() != null) {
            NotificationManager mNotificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(App.getAppContext())
                            .setSmallIcon(R.drawable.icone)
                            .setContentTitle("Atenção")
                            .setContentText("Finalize o pedido para entrar em horário de almoço.");
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setWhen(0);
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
        } else {
            NotificationManager mNotificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(App.getAppContext())
                            .setSmallIcon(R.drawable.icone)
                            .setContentTitle("Atenção")
                            .setContentText("Inicie o almoço no controle de jornada.");
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setWhen(0);
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

            Intent trIntent = new Intent(Intent.ACTION_VIEW);
            trIntent.setClass(App.getAppContext(), ActDialog.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            trIntent.putExtra("TP", ActDialog.INICIARALMOCO);
            App.getAppContext().startActivity(trIntent);
        }
    }
    //endregion

    //region Mensager
    public static String carregaOBS() {
        String obs = "";
        try {
            LocationManager locManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);

            boolean statusOfGPS = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean mobileDataEnabled = false;
            ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // Reads the platform's hidden getMobileDataEnabled by reflection. If that fails,
                // mobileDataEnabled stays false and mobile data is reported as off.
                Class<?> cmClass = Class.forName(cm.getClass().getName());
                Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                mobileDataEnabled = (Boolean) method.invoke(cm);
            } catch (Exception e) {
            }

            obs = "";
            WifiManager wifi = (WifiManager) App.getAppContext().getSystemService(Context.WIFI_SERVICE);

            if (!statusOfGPS) {
                obs += " GPS desativado ";
                if (!mobileDataEnabled) {
                    obs += App.getAppContext().getString(R.string.jornada_dados_moveis_desativ);
                }
                if (!wifi.isWifiEnabled()) {
                    obs += " WIFI desativado ";
                }
            } else {
                if (!mobileDataEnabled) {
                    obs += App.getAppContext().getString(R.string.jornada_dados_moveis_desativado);
                }
            }
        } catch (Exception e) {
        }
        return obs + " Iniciado automaticamente ";
    }

    /**
     * Builds an automatic mark stamped with the device time, then asks the server for its time. On
     * a response, the mark is saved and sent with the Date header. On failure, it is saved and
     * queued. The notification below is posted at once, before either callback runs.
     */
    public static RegistroPonto salvarPonto(int tipoPeriodo, final String descricaoPeriodo, final boolean abreJornada) {

        RegistroPonto registroPonto = new RegistroPonto();
        registroPonto.Justificativa = 4L;

        registroPonto.DataExportacao = Calendar.getInstance().getTimeInMillis();
        GeoLocation geoLocation = App.getGeoLocalizacaoAtual();
        if (geoLocation != null) {
            registroPonto.Latitude = geoLocation.getLatitude();
            registroPonto.Longitude = geoLocation.getLongitude();
        }

        // DataHora and DataAparelho get the same device time here. isFimPeriodo later parses
        // DataAparelho in this pattern.
        registroPonto.DataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(registroPonto.DataExportacao);
        registroPonto.DataAparelho = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(registroPonto.DataExportacao);
        registroPonto.Descricao = descricaoPeriodo;
        registroPonto.SerialAparelho = Settings.Secure.getString(App.getAppContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // getParametros assigns the static parametros, which the line after next reads, so this
        // call must stay ahead of it.
        registroPonto.CodigoUsuario = Util.getParametros(App.getAppContext()).usuarioJornada.Codigo;
        registroPonto.TipoPeriodo = tipoPeriodo;
        registroPonto.CodUsuarioERP = Util.parametros.usuarioJornada.CodUsuarioERP;
        registroPonto.Observacoes = carregaOBS();
        registroPonto.CodigoRCA = App.getUsuario().getId();

        final RegistroPonto finalRegistroPonto = registroPonto;

        JornadaAndroidInterface service = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface.class);
        Call<String> call = service.getData();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                RegistroPonto registro = Util.salvar(finalRegistroPonto);
                Util.enviarFireBase(null, registro, App.getUsuario().getId(), response.headers().get("Date"), null, null);

                if (abreJornada) {
                    Intent trIntent = new Intent(Intent.ACTION_VIEW);
                    trIntent.setClass(App.getAppContext(), ActDialog.class);
                    trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    trIntent.putExtra("evento_registrado", descricaoPeriodo);
                    trIntent.putExtra("TP", ActDialog.EVENTO);
                    App.getAppContext().startActivity(trIntent);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Justificativa is changed before salvar, so the stored and queued copies both
                // carry it.
                finalRegistroPonto.Justificativa = 3L;

                RegistroPonto registro = Util.salvar(finalRegistroPonto);
                Util.enviaRegistro(registro);

                if (abreJornada) {
                    Intent trIntent = new Intent(Intent.ACTION_VIEW);
                    trIntent.setClass(App.getAppContext(), ActDialog.class);
                    trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    trIntent.putExtra("evento_registrado", descricaoPeriodo);
                    trIntent.putExtra("TP", ActDialog.EVENTO);
                    App.getAppContext().startActivity(trIntent);
                }
            }
        });

        NotificationManager mNotificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(App.getAppContext())
                        .setSmallIcon(R.drawable.icone)
                        .setContentTitle("Atenção")
                        .setContentText("O registro de " + descricaoPeriodo.toLowerCase() + " foi executado automaticamente.");
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setWhen(0);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

        // Returned before either callback runs, so this is the object built here, not the copy
        // salvar reads back.
        return registroPonto;
    }
    //endregion

    //region Validar Horario

    /**
     * Asks the journey server for its time (the HTTP Date header of getData) and hands it to
     * callback on the main thread; callback gets null when the server cannot be reached or sends
     * no date. context may be null.
     */
    public static void obterDataRede(Context context, final getDataFirebase callback) {
        JornadaAndroidInterface service = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface.class);
        service.getData().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                DateTime data = null;
                // A non-2xx reply still reaches onResponse, and its Date header is used if one is
                // present.
                String dataServidor = response.headers().get("Date");
                try {
                    if (dataServidor != null)
                        data = new DateTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(dataServidor));
                } catch (ParseException e) {
                    Log.e("Util", (e.getMessage() != null) ? e.getMessage() : "obterDataRede");
                }
                callback.dataFirebase(data);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.dataFirebase(null);
            }
        });
    }

    /**
     * Returns 0 when the check is turned off, below API 17, when all is set correctly, or when any
     * exception occurs. With an unknown SIM state and automatic time zone off, only the configured
     * zone is compared with the device zone, and a mismatch gives 1. Otherwise, automatic time off
     * gives 2 and automatic time zone off gives 3. For example, with an unknown SIM, automatic
     * zone off, the setting "America/Sao_Paulo" and the device on another zone, the result is 1.
     */
    public static int isTimeAutomatic(Context c) {

        boolean booleanValue = Configuracoes.obterParametro("VALIDA_FUSO_DATA_AUTOMATICO", String.valueOf(App.getUsuario().getId()), false, true);
        try {

            if (booleanValue) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    TelephonyManager telephonyManager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

                    if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN &&
                            Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) != 1) {

                        // The default is null here, so a missing setting skips the zone
                        // comparison.
                        String timeZParam = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "FUSO_HORARIO_JORNADA", null);
                        TimeZone currentTimeZone = TimeZone.getDefault();

                        if (timeZParam != null && !timeZParam.equals(currentTimeZone.getID())) {

                            return ERRO_FUSO_DIFERENTE_PARAMETRO;
                        }

                    } else {

                        if (Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 1) {

                            return ERRO_HORARIO_AUTO;

                        } else if (Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) != 1) {

                            return FERRO_TIME_ZOME;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * The check runs against the application context, while the dialog uses the given context. The
     * dialog cannot be cancelled. Its one button opens the system date settings, and clicking it
     * closes the dialog.
     */
    public static void validarHorarioAuto(final Context activity) {
        int status = isTimeAutomatic(App.getAppContext());
        if (status != 0) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage((status == ERRO_FUSO_DIFERENTE_PARAMETRO) ? "Fuso horário do Pedido de Venda diferente das configurações do seu aparelho. Ajuste o fuso horário para " + Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "FUSO_HORARIO_JORNADA", "America/Sao_Paulo") : "Ajuste as configurações de data, hora e fuso horário para automático.")
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setNeutralButton("Ajustar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    })
                    .setTitle(activity.getString(R.string.atencao));
            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Counts the day as a day off when there is no user, no journey or no configuration for today.
     * Otherwise the day's DiaFolga is returned.
     */
    public static boolean isDiaFolga(Context context) {
        DialogJornada.Parametros param = Util.getParametros(context);
        if (param != null) {
            UsuarioJornada usuarioJornada = param.usuarioJornada;
            if (usuarioJornada != null && usuarioJornada.Jornada != null) {
                for (ConfiguracaoJornada j : usuarioJornada.Jornada.ConfiguracoesJornada) {
                    if (j.DiaSemana == (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)) {
                        return j.DiaFolga;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Like getAlmocoHoje, this rebuilds the static parametros.
     */
    public static boolean existeAlmoco(Context context) {
        return Util.getAlmocoHoje(context) != null;
    }

    /**
     * Today's date at the given time, with milliseconds cleared. For example, getCalendar(12, 30,
     * 0) gives today at 12:30:00.000. Calendar is lenient by default, so an hour of 25 rolls over
     * into the next day.
     */
    public static Calendar getCalendar(int hora, int minuto, int segundo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hora);
        calendar.set(Calendar.MINUTE, minuto);
        calendar.set(Calendar.SECOND, segundo);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    //endregion

}
