/*
 * Four plain constants without attached strings, unlike the filter enums.
 */
package selratia.android.enums;

public enum TipoPesquisaCliente {
	GERAL,
	CLIENTE_POSITIVADO,
	CLIENTE_NAO_POSITIVADO,
	FAIXA_SORTIMENTO
}
