package selratia.android.Entity.pesquisa;

/**
 * A competitor's product found in the survey, with its description. Adds descricao to the fields
 * shared in SubPesquisa.
 */
public class ProdutoConcorrencia extends SubPesquisa {
    public String descricao;

    public String getDescricao(){
        return descricao;
    }

    public void setDescricao(String descricao){
        this.descricao = descricao;
    }
}
