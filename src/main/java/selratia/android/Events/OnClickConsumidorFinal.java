package selratia.android.Events;

/**
 * Interface que gerencia eventos de click referentes ao layout de Consumidor Final
 */

public interface OnClickConsumidorFinal {
    /**
     * Neither method has a default, so each implementer must handle both save and cancel.
     */
    void onClickSalvarConsumidorFinal();

    void onClickCancelarConsumidorFinal();
}
