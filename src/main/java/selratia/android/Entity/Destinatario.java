/*
 * Serializable message recipient holding an identifier, a name, an email and a Setor.
 * getComparatorSetor gives an ordering that groups recipients by the sector's description and then
 * by the sector's code. toString returns just the name.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Comparator;

public class Destinatario implements Serializable {
    public int Matricula;
    public String Nome;
    public String email;
    public Setor setor;


    public int getMatricula() {
        return Matricula;
    }

    public void setMatricula(int matricula) {
        Matricula = matricula;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    @Override
    public String toString() {
        // Returns the name unchanged, so a recipient with no name converts to null, not to a
        // String.
        return Nome;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setSetor(Setor setor) {
        this.setor = setor;
    }

    public Setor getSetor() {
        return setor;
    }

    /**
     * Returns a new comparator on each call. It requires a non-null setor with a non-null
     * descricao on both sides, otherwise compare throws NullPointerException. It does not look at
     * the recipient's own name or identifier.
     */
    public static Comparator<Destinatario> getComparatorSetor(){
        return new Comparator<Destinatario>() {
            @Override
            public int compare(Destinatario lhs, Destinatario rhs) {

                // Primary key: String.compareTo on the sector descriptions, which is
                // case-sensitive and by character value.
                int rs = lhs.getSetor().getDescricao().compareTo(rhs.getSetor().getDescricao());

                if (rs == 0){
                    int s1 = lhs.getSetor().getCodigo();
                    int s2 = rhs.getSetor().getCodigo();
                    // Three-way numeric compare on the sector codes. For example, equal
                    // descriptions with codes 2 and 5 give -1, so the sector with code 2 sorts
                    // first.
                    if (s1 < s2) {
                        rs = -1;
                    } else if (s1 == s2) {
                        rs = 0;
                    } else {
                        rs = 1;
                    }
                }
                return rs;
            }
        };
    }

}
