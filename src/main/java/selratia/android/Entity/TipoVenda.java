/*
 * Describes a sale type by code, description and percentage, and classifies the code into
 * bonificacao and troca groups.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class TipoVenda implements Serializable {

    public int codigo;
    public String descricao;
    public double percVenda;

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Codes 5, 11 and 12 return true, so every troca code is also bonificacao. For code 11,
     * isBonificacao and isTroca are true and isOnlyBonificacao is false.
     */
    public boolean isBonificacao(){
        return (codigo == 5 || codigo == 11 || codigo == 12);
    }

    public boolean isOnlyBonificacao(){
        return (codigo == 5);
    }

    public boolean isTroca() {
        return (codigo == 11 || codigo == 12);
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setPercVenda(double percVenda) { this.percVenda = percVenda; }

    @Override
    public String toString() {
        // Returns descricao, which is null until setDescricao runs.
        return descricao;
    }
}
