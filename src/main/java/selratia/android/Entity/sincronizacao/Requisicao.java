/*
 * Declares an empty request type with no fields or methods.
 */
package selratia.android.Entity.sincronizacao;

public class Requisicao {
}
