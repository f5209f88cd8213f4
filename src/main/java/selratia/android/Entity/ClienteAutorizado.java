/*
 * Serializable pairing of a client code with an invoice-client code and its name. Equality,
 * hashing and the label depend only on codCliNF and the name.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class ClienteAutorizado implements Serializable {

    public int codCli;
    public Integer codCliNF;
    public String razaoSocialCliNF;

    public void setCodCli(int codCli) {
        this.codCli = codCli;
    }

    public Integer getCodCliNF() {
        return codCliNF;
    }

    public void setCodCliNF(Integer codCliNF) {
        this.codCliNF = codCliNF;
    }

    public void setRazaoSocialCliNF(String razaoSocialCliNF) {
        this.razaoSocialCliNF = razaoSocialCliNF;
    }

    @Override
    public String toString() {
        // With no codCliNF the label is just the name. Otherwise 12 and "Loja" give "12 - Loja".
        if (codCliNF == null) {
            return razaoSocialCliNF;
        }
        return codCliNF + " - " + razaoSocialCliNF;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClienteAutorizado that = (ClienteAutorizado) o;

        // Only codCliNF is compared. Two entries with different codCli but the same codCliNF are
        // equal, and so are two with null codCliNF. hashCode uses 0 for null to stay consistent
        // with this.
        return codCliNF != null ? codCliNF.equals(that.codCliNF) : that.codCliNF == null;
    }

    @Override
    public int hashCode() {
        return codCliNF != null ? codCliNF.hashCode() : 0;
    }
}
