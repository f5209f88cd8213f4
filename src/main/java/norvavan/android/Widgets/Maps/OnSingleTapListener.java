package norvavan.android.Widgets.Maps;

import android.view.MotionEvent;

/**
 * Returning true stops any further handling of the tap event.
 */
public interface OnSingleTapListener {
    /**
     * Faz o tratamento de um clique em um objeto do mapa
     *
     * @param evento Dados do evento de clique
     * @return true para indicar que o evento não deve ser mais manipulado
     */
    public boolean onSingleTap(MotionEvent evento);
}
