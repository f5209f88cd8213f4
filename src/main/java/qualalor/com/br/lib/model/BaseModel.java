package qualalor.com.br.lib.model;

/**
 * A record of one of the library's tables, identified by its id once it is stored (0 before).
 * Two stored records of the same class with the same id are equal.
 */
public abstract class BaseModel {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public abstract String getNomeTabela();

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass() || id == 0)
            return false;
        return id == ((BaseModel) o).id;
    }

    @Override
    public int hashCode() {
        return id != 0 ? id : System.identityHashCode(this);
    }
}
