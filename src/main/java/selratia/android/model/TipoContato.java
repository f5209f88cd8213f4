package selratia.android.model;

/**
 * A kind of client contact (buyer, manager, partner, ...): the one-letter code stored with the
 * contact and the description shown by the spinner.
 */
public class TipoContato {
    public String codigo;
    public String descricao;

    public TipoContato(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
