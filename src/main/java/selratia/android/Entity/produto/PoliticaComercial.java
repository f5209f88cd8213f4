/*
 * Four commercial-policy kinds; ordinal() and values() follow the declaration order.
 */
package selratia.android.Entity.produto;

public enum PoliticaComercial {
	DescAcrescQtde,
	DescAcrescComercial,
	PrecoFixo,
	AutzVenda
}
