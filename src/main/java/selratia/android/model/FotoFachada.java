package selratia.android.model;

/**
 * State of the client's front photo (foto da fachada) on the registration screen: whether a photo
 * existed when the screen loaded and whether the registration must be saved for a new one.
 */
public class FotoFachada {
    public boolean necessarioSalvarCadastro;
    public boolean existiaFotoCarregamentoInicial;

    public void setNecessarioSalvarCadastro(boolean necessarioSalvarCadastro) {
        this.necessarioSalvarCadastro = necessarioSalvarCadastro;
    }

    public void setExistiaFotoCarregamentoInicial(boolean existiaFotoCarregamentoInicial) {
        this.existiaFotoCarregamentoInicial = existiaFotoCarregamentoInicial;
    }
}
