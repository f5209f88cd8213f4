/*
 * Two constants whose carried strings equal their names, so getValor matches name() for each.
 */
package selratia.android.enums;

public enum GeoSmartLocationEnum {
	INICIAR_SERVICO_GPS("INICIAR_SERVICO_GPS"),
    PARAR_SERVICO_GPS("PARAR_SERVICO_GPS");

    public String valor;

    GeoSmartLocationEnum(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }

}
