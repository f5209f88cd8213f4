/*
 * Describes one table column by name, type text and a nullable allows-null flag, all read through
 * getters.
 */
package selratia.android.Entity.sqlite;

public class Coluna {
    public String nome;
    public String tipo;
    public Boolean permiteNulo;

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public Boolean getPermiteNulo() {
        return permiteNulo;
    }
}
