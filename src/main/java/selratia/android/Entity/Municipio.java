/*
 * Wraps one public descricao string, exposed read-only through getDescricao.
 */
package selratia.android.Entity;

public class Municipio {
    public String descricao;

    public String getDescricao() {
        return descricao;
    }
}
