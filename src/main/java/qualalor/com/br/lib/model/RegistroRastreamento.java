package qualalor.com.br.lib.model;

/**
 * A count of a user's unsent positions of one tipo ("Trajeto" for plain positions), as
 * RegistroRastreamentoDaoSqlite lists them from gps_rastreamento.
 */
public class RegistroRastreamento extends BaseModel {

    private String codigoUsuario;
    private String tipo;
    private int quantidade;

    @Override
    public String getNomeTabela() {
        return "gps_rastreamento";
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }
}
