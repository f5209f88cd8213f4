/*
 * Sends one command to the MaxPromotor service through a Messenger and routes the reply, or a
 * timeout, to a listener. execute marks the executor as waiting, optionally schedules a timeout
 * task, and sends the message with replyTo set to its own messenger. onResposta decodes the reply
 * according to msg.what. The waitingResponse and timedout flags are guarded by the executor's
 * monitor, so at most one of the timeout, the error and the response callbacks reaches the
 * listener. Each timeout path, error path and reply path cancels the timer, and a cancelled Timer
 * rejects new tasks, so each instance serves a single command.
 */
package qualalor.br.maxpromotorintegador.lib.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import qualalor.br.maxpromotorintegador.lib.models.MaxPromotorListener;
import qualalor.br.maxpromotorintegador.lib.models.RespostaIntegrador;
import qualalor.br.maxpromotorintegador.lib.models.RespostaQuantidadeDePesquisas;

public class MaxPromotorComandoExecutor {

    public MaxPromotorListener listener;
    public Messenger service;
    /**
     * The Handler is created with no Looper argument, so the executor must be constructed on a
     * thread that has a Looper, and replies are handled on that thread.
     */
    public final Messenger messenger = new Messenger(new RespostaIntegradorHandler());
    public Timer timer;
    public int timeout;
    /**
     * This flag is set only by the timeout task; once it is true, later replies and errors are
     * dropped.
     */
    public boolean timedout = false;
    /**
     * This flag is true from the time the message is sent until a reply or a send error is
     * handled; the timeout task fires only while it is still true.
     */
    public boolean waitingResponse = false;

    public MaxPromotorComandoExecutor(Messenger service, MaxPromotorListener listener, int timeout) {
        this.service = service;
        this.listener = listener;

        // The timer thread is a daemon, so a pending timeout task does not keep the process alive.
        this.timer = new Timer(true);
        this.timeout = timeout;
    }

    public void execute(int arg1, Bundle bundle) {
        synchronized (this) {
            waitingResponse = true;
        }
        // A timeout of zero or less schedules no task; for example, the sync command passes -1, so
        // it waits indefinitely.
        if (timeout > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean disparar;
                    // The flags are read and set under the lock, and the callback runs outside it,
                    // so the callback cannot race a reply arriving in onResposta.
                    synchronized (MaxPromotorComandoExecutor.this) {
                        disparar = waitingResponse;
                        if (disparar) {
                            timedout = true;
                        }
                    }
                    timer.cancel();
                    if (disparar) {
                        listener.onCommandTimeout();
                    }
                }
            }, timeout);
        }

        try {
            doExecute(arg1, bundle);
        } catch (MaxPromotorIntegradorException e) {
            timer.cancel();
            // If the timeout has already been reported, the send error is not reported as well.
            synchronized (this) {
                if (timedout) {
                    return;
                }
                waitingResponse = false;
            }
            Log.e(MaxPromotorComandoHelper.TAG, "Erro ao executar comando do maxPromotor", e);
            listener.onCommunicationError(e);
        }
    }

    public final void doExecute(int arg1, Bundle bundle) throws MaxPromotorIntegradorException {
        try {
            Message msg = Message.obtain(null, arg1);

            // An empty or null bundle is not attached, so the message carries no data.
            if (bundle != null && !bundle.isEmpty()) {
                msg.setData(bundle);
            }

            // a resposta volta para este messenger
            msg.replyTo = messenger;
            service.send(msg);
        } catch (Exception e) {
            throw new MaxPromotorIntegradorException(e.getMessage(), e);
        }
    }

    // Recebe as respostas enviadas pelo MaxPromotor.
    public class RespostaIntegradorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The class loader lets the bundle unmarshal RespostaIntegrador parcelables; without
            // it, getParcelable cannot find the class.
            bundle.setClassLoader(RespostaIntegrador.class.getClassLoader());
            onResposta(msg);
        }
    }

    public final void onResposta(Message msg) {
        RespostaIntegrador resposta;
        Bundle data;

        // The timer is cancelled even when there is no listener, so the timeout task does not fire
        // after a reply has arrived.
        timer.cancel();

        if (listener == null) {
            return;
        }

        synchronized (this) {
            if (timedout) {
                // nao deixar enviar a listener depois que ja enviamos onCommandTimeout
                return;
            }

            waitingResponse = false;
        }

        data = msg.getData();

        if (data == null) {
            // inesperado
            return;
        }

        // Each handled code casts the listener to the matching sub-interface, so the listener
        // passed in must implement the interface for that code. An unlisted code produces no
        // callback.
        switch(msg.what) {
            case 7000:
                boolean cargaOk = data.getBoolean("cargaValidaKey");
                ((MaxPromotorListener.CargaVerificacaoListener)listener).onCargaVerificacaoResponse(cargaOk);
                break;
            case 6000:
                boolean isLogado = data.getBoolean("aplicacaoLogadoKey");
                ((MaxPromotorListener.LoginVerificacaoListener)listener).onLoginVerificacaoResponse(isLogado);
                break;
            case 5000:
                resposta = buildResposta(data);
                if (resposta == null) {
                    listener.onCommunicationError(new MaxPromotorIntegradorException("Não foi possível obter a resposta."));
                    return;
                }
                // When the reply reports failure, isRespostaValida has already notified the
                // listener, so the code here only skips the success callback.
                if (isRespostaValida(resposta)) {
                    RespostaQuantidadeDePesquisas respQuantidadePesquisas = resposta.getResposta(RespostaQuantidadeDePesquisas.class);
                    ((MaxPromotorListener.QuantidadePesquisasListener)listener).onQuantidadePesquisasResponse(respQuantidadePesquisas.getQtdPesquisas());
                }
                break;
            case 4000:
                resposta = buildResposta(data);
                if (resposta == null) {
                    listener.onCommunicationError(new MaxPromotorIntegradorException("Não foi possível obter a resposta."));
                    return;
                }
                if (isRespostaValida(resposta)) {
                    ((MaxPromotorListener.SincronizacaoListener)listener).onSincronizacaoResponse();
                }
                break;
            case 3000:
                // A login reply that fails still reaches onLoginAttemptResponse(false); only a
                // missing reply is treated as a communication error.
                resposta = (RespostaIntegrador) data.getParcelable("respostaIntegradorKey");

                if (resposta == null) {
                    listener.onCommunicationError(new MaxPromotorIntegradorException("Falha ao realizar login."));
                    return;
                }

                ((MaxPromotorListener.LoginAttemptListener)listener).onLoginAttemptResponse(resposta.isSucesso());
                break;
            case 1000:
                String versao = data.getString("versaoMaxPromotorKey");
                ((MaxPromotorListener.VersaoVerificacaoListener)listener).onVersaoVerificacaoResponse(versao);
                break;
        }
    }

    public final RespostaIntegrador buildResposta(Bundle data) {
        // The result is null when the key is absent, and callers check for that before using it.
        return (RespostaIntegrador) data.getParcelable("respostaIntegradorKey");
    }

    /**
     * Returns false after reporting the joined reply messages to the listener as a communication
     * error, so callers must not report the same failure again.
     */
    public boolean isRespostaValida(RespostaIntegrador resposta) {
        if (!resposta.isSucesso()) {
            listener.onCommunicationError(new MaxPromotorIntegradorException(resposta.getMensagemFormatada()));
            return false;
        }

        return true;
    }
}
