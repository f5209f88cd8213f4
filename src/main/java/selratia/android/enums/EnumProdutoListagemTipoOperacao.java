/*
 * Declares three plain constants with no attached values or behaviour.
 */
package selratia.android.enums;

public enum EnumProdutoListagemTipoOperacao {
	OPER_MAIS_INFO,
	OPER_PREV_RECEBIMENTO,
	OPER_INTEGRACAO
}
