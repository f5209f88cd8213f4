/*
 * Receives the survey-result broadcast from MaxPromotor and hands it to the listener set by
 * setListener. It unpacks the RespostaIntegrador under "respostaIntegradorKey": success calls
 * onAposTentativaResponder(true), while a missing reply or a failed reply calls
 * onCommunicationError.
 */
package qualalor.br.maxpromotorintegador.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qualalor.br.maxpromotorintegador.lib.models.MaxPromotorListener;
import qualalor.br.maxpromotorintegador.lib.models.RespostaIntegrador;

public class MaxPromotorBroadcastReceiver extends BroadcastReceiver {

    public MaxPromotorListener.ResponderPesquisasListener listener;

    public void setListener(MaxPromotorListener.ResponderPesquisasListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When no listener has been set, the broadcast is ignored without any error.
        if (listener != null) {
            RespostaIntegrador resposta = (RespostaIntegrador) intent.getExtras().getParcelable("respostaIntegradorKey");

            if (resposta == null) {
                listener.onCommunicationError(new MaxPromotorIntegradorException("Não foi possível interpretar a resposta do MaxPromotor."));
                return;
            } else if (resposta.isSucesso()) {
                listener.onAposTentativaResponder(true);
            } else {
                // The joined reply messages become the exception text, so the listener receives
                // the reasons MaxPromotor gave for the failure.
                listener.onCommunicationError(new MaxPromotorIntegradorException(resposta.getMensagemFormatada()));
                return;
            }
        }
    }
}
