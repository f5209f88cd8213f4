/*
 * Drives the lunch-break side of workday tracking through background jobs of the Evernote
 * android-job library, which onRunJob dispatches by tag. scheduleJobAlmoco is the entry point: it
 * checks parameters and days off, may open the blocking dialog, then either queues a one-shot
 * "tag_jornada_almoco" job at the HorarioEntrada time or calls scheduleJobAlmocoInicio. That
 * method can start a 15-minute periodic "tag_jornada_almoco_inicio" job, which notifies the user
 * or records the lunch point. It then hands over to scheduleJobAlmocoFim, which re-arms
 * "tag_jornada_almoco" for the end of the lunch length. Whether to schedule is always checked
 * against what the shared JobManager still holds.
 */
package selratia.android.Jornada;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import selratia.android.App;
import selratia.android.R;
import selratia.android.activities.ActDialog;
import selratia.android.dialogs.DialogJornada;

public class JobJornadaSync extends Job {

    /**
     * Hold the ids returned by JobRequest.schedule() the last time this class scheduled each
     * request; being static, every job instance sees the same values.
     */
    public static int scheduleJobAlmocoInt, scheduleJobAlmocoInicioInt, scheduleJobAlmocoFimInt;

    @Override
    public Result onRunJob(Params params) {

        Periodos almocoHoje = Util.getAlmocoHoje(App.getAppContext());

        switch (params.getTag()) {
            case "tag_jornada_almoco":
                almoco();
                break;
            case "tag_jornada_almoco_inicio":
                inicioAlmoco(almocoHoje);
                break;
            case "tag_jornada_almoco_fim":
                fimAlmoco(almocoHoje);
                break;
            default:
                return null;
        }

        return Result.SUCCESS;
    }

    /**
     * Runs when the one-shot lunch job fires; calling scheduleJobAlmoco again re-evaluates the
     * current state and schedules the next step of the chain.
     */
    public void almoco() {
        scheduleJobAlmoco(getContext());
    }

    /**
     * Acts only while lunch is not finished today: if the last point on the device is not an
     * end-of-period point, or App.getPedido() is not null, it re-arms the end-of-lunch job so the
     * check repeats on the next run.
     */
    public void fimAlmoco(Periodos almocoHoje) {
        if (!Util.finalizouAlmocoHoje()) {
            RegistroPonto ultimoRP = new selratia.android.BLL.RegistroPonto().carregarUltimoDataAparelho();
            if (!Util.isFimPeriodo(ultimoRP) || App.getPedido() != null) {
                scheduleJobAlmocoFim(App.getAppContext());
            }
        }
    }

    /**
     * Called by the periodic start job; isForcaJornada picks the forced path, taken only when
     * lunch is not yet recorded and forcing is on, while otherwise the job notifies during the
     * lunch period or cancels itself.
     */
    public void inicioAlmoco(Periodos almocoHoje) {

        boolean isDiaFolga = Util.isForcaJornada(almocoHoje, false);
        boolean tirouAlmocoHoje = Util.tirouAlmocoHoje();

        // Se o horário de almoço do usuario nao tiver batido, teste como de costume
        if (tirouAlmocoHoje || !isDiaFolga) {
            if (almocoHoje != null) {
                // Cancelling once lunch is taken or the period is over stops the 15-minute
                // polling; in this class only scheduleJobAlmocoInicio starts it again.
                if (!tirouAlmocoHoje && Util.isPeriodo(almocoHoje)) {
                    // mostra notificação de qual periodo o usuario esta
                    Util.notificacaoEvento(almocoHoje);
                } else {
                    cancelJob("tag_jornada_almoco_inicio");
                }
            } else {
                cancelJob("tag_jornada_almoco_inicio");
            }
        } else {
            // Forced day with a check-in still open: the lunch point is not recorded yet, the user
            // is asked to check out, and the periodic job stays active so this repeats on its next
            // run.
            if (App.isCheckinAndamento() && isDiaFolga) {
                NotificationManager mNotifyMgr = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(App.getAppContext())
                                .setSmallIcon(R.drawable.icone)
                                .setContentTitle("Atenção")
                                .setContentText("Faça checkout para entrar em horário de almoço.");

                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setWhen(0);

                // Posting under Util.NOTIFY_ID replaces any earlier notification with that id
                // instead of adding a new one.
                if (null != mNotifyMgr)
                    mNotifyMgr.notify(Util.NOTIFY_ID, mBuilder.build());
            } else {
                if (isDiaFolga) {
                    // Counting today's type "2" points on the device keeps the automatic lunch
                    // point from being saved twice if the job runs again before it is cancelled.
                    if (new selratia.android.BLL.RegistroPonto().carregarQuantidadePontosDtAparelho("2", null) == 0) {
                        Util.salvarPonto(2, App.getAppContext().getString(R.string.jornada_str_28),true);
                    }
                    // Cancelling before scheduling the end job keeps the periodic start job from
                    // firing again and repeating this branch.
                    cancelJob("tag_jornada_almoco_inicio");
                    scheduleJobAlmocoFim(App.getAppContext());
                } else if (Util.isPeriodo(almocoHoje)) {
                    Util.notificacaoEvento(almocoHoje);
                }
            }
        }
    }

    // se esta no horario de almoço, chama o dialog para tirar almoço ou nao
    public static void scheduleJobAlmoco(Context context) {

        // se parametro autorizado para jornada
        DialogJornada.Parametros parametros = Util.getParametros(context);

        // When jornadaAuto is off or today is a day off, nothing is scheduled, so the job chain
        // ends here.
        if (!parametros.jornadaAuto)
            return;

        // se hoje e dia de folga, nao faz nada
        if (Util.isDiaFolga(context))
            return;

        Periodos almocoHoje = Util.getAlmocoHoje(context);

        // Verifica se o usuario marcou ponto hoje antes do almoço
        if (almocoHoje != null) {
            selratia.android.BLL.RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto();
            // HorarioSaida must be "HH:mm" with numeric parts, or split and parsing throw; for
            // "12:00" the calendar becomes today at 12:00:00, and without a point before that time
            // and outside lunch the method returns without dialog or scheduling.
            String[] horaminutoAlmoco = almocoHoje.HorarioSaida.split(":");
            Calendar calHorarioAlmoco = Calendar.getInstance();
            calHorarioAlmoco.set(Calendar.HOUR_OF_DAY, Integer.valueOf(horaminutoAlmoco[0]));
            calHorarioAlmoco.set(Calendar.MINUTE, Integer.valueOf(horaminutoAlmoco[1]));
            calHorarioAlmoco.set(Calendar.SECOND, 0);

            if (!registroPonto.marcouPontoHojeAntesAlmoco(calHorarioAlmoco) && !Util.inAlmoco()){
                // Dispose is called on both exits so the BLL object is released either way.
                registroPonto.Dispose();
                return;
            }

            registroPonto.Dispose();
        }

        // Se esta em horario de almoço, abre o dialog de bloqueio
        if (Util.inAlmoco()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(App.getAppContext(), ActDialog.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TP", ActDialog.BLOQUEIO);
            App.getAppContext().startActivity(intent);
        }

        if (almocoHoje != null) {
            String[] horaminuto = almocoHoje.HorarioEntrada.split(":");
            Calendar calHorario = Calendar.getInstance();
            calHorario.set(Calendar.HOUR_OF_DAY, Integer.valueOf(horaminuto[0]));
            calHorario.set(Calendar.MINUTE, Integer.valueOf(horaminuto[1]));
            calHorario.set(Calendar.SECOND, 0);

            Calendar calAgora = Calendar.getInstance();
            // The difference is in milliseconds: with HorarioEntrada "13:30" and now 12:10:00 it
            // is 4,800,000, giving a window 80 to 81 minutes ahead; a time already reached gives
            // zero or less and goes to scheduleJobAlmocoInicio.
            long tempoMinutos = (((calHorario.getTimeInMillis() - calAgora.getTimeInMillis())));
            if (tempoMinutos > 0) {
                // existeJobAgendada is true when no request with this tag is pending, so a new
                // one-shot job is added only when none is queued.
                if (existeJobAgendada("tag_jornada_almoco")) {
                    scheduleJobAlmocoInt = new JobRequest.Builder("tag_jornada_almoco")
                            .setExecutionWindow(tempoMinutos, tempoMinutos + (TimeUnit.MINUTES.toMillis(1)))
                            .build()
                            .schedule();
                }
            } else {
                // Calcula horario de inicio de almoco
                scheduleJobAlmocoInicio();
            }
        }
    }

    // Retorna true quando nao ha job agendado para a tag
    public static boolean existeJobAgendada(String TAG) {
        // An empty list from the JobManager means nothing with the tag is pending, which is when
        // callers go ahead and schedule.
        return (JobManager.instance().getAllJobRequestsForTag(TAG).size() == 0);
    }

    /**
     * Skips when parameters or the workday user are missing, the workday is not shown, or lunch is
     * already taken today; on a forced day it records the lunch point at once and goes to the
     * end-of-lunch job.
     */
    public static void scheduleJobAlmocoInicio() {
        DialogJornada.Parametros parametros = Util.getParametros(App.getAppContext());
        if (parametros == null || parametros.usuarioJornada == null || !parametros.exibeJornada || Util.tirouAlmocoHoje())
            return;

        // Se "Forçar Jornada de Trabalho" estiver ligado
        Periodos almocoHoje = Util.getAlmocoHoje(App.getAppContext());

        // Irá chamar o proximo job somente se essa variavel estiver falsa
        boolean isDiaFolga = Util.isForcaJornada(almocoHoje, false);

        if (isDiaFolga) {
            Util.salvarPonto(2, App.getAppContext().getString(R.string.jornada_str_28),true);
            scheduleJobAlmocoFim(App.getAppContext());
        } else {
            // The guard looks at the one-shot "tag_jornada_almoco" tag, so the periodic start job
            // begins only while no one-shot lunch job is pending; setUpdateCurrent replaces an
            // existing periodic request of the same tag.
            if (existeJobAgendada("tag_jornada_almoco")) {
                scheduleJobAlmocoInicioInt = new JobRequest.Builder("tag_jornada_almoco_inicio")
                        .setUpdateCurrent(true)
                        .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                        .build()
                        .schedule();
            }
        }
    }

    /**
     * Acts only when no "tag_jornada_almoco" request is pending and today has a lunch period.
     */
    public static void scheduleJobAlmocoFim(Context context) {
        if (existeJobAgendada("tag_jornada_almoco")) {
            Periodos almocoHoje = Util.getAlmocoHoje(context);

            if (almocoHoje != null) {

                RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto().carregarUltimoDataAparelho();

                Calendar calHorarioAlmocoSaida = Calendar.getInstance();
                calHorarioAlmocoSaida.add(Calendar.MINUTE, (int) almocoHoje.QuantidadeMinutos);

                Calendar calAgora = Calendar.getInstance();
                // The delay is the lunch length from now in milliseconds: QuantidadeMinutos 60
                // gives about 3,600,000, a few ms less since calAgora is read later, with a
                // one-minute window after it.
                long qtdeMinutos = (((calHorarioAlmocoSaida.getTimeInMillis() - calAgora.getTimeInMillis())));

                // se o ultimo ponto nao e de fim de periodo
                if (!Util.isFimPeriodo(registroPonto)) {
                    scheduleJobAlmocoFimInt = new JobRequest.Builder("tag_jornada_almoco")
                            .setExecutionWindow(qtdeMinutos, qtdeMinutos + (TimeUnit.MINUTES.toMillis(1)))
                            .build()
                            .schedule();
                } else {
                    if (Util.tirouAlmocoHoje()) {
                        // Informa que o evento foi registrado
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClass(App.getAppContext(), ActDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("evento_registrado", App.getAppContext().getString(R.string.jornada_str_29));
                        intent.putExtra("TP", ActDialog.EVENTO);
                        App.getAppContext().startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Cancela os jobs da tag
     *
     * @param jobTag jobTag
     */
    public final void cancelJob(String jobTag) {
        // Removes all requests with the tag from the shared JobManager, so existeJobAgendada for
        // that tag returns true again afterwards.
        JobManager.instance().cancelAllForTag(jobTag);
    }
}
