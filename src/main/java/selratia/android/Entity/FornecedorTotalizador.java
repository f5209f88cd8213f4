/*
 * Holds a code, a name, the vlTabela and vlTotal totals and an item count, and derives the
 * discount from the two totals. Equality and hashing use only codigo, so two instances with the
 * same code act as one key in hash-based collections, whatever their totals.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class FornecedorTotalizador implements Serializable
{
    public int codigo;
    public String nome;
    public double vlTabela;
    public double vlTotal;
    public int quantidadeItens;

    public void setCodigo(int codigo)
    {
        this.codigo = codigo;
    }

    public void setNome(String nome)
    {
        this.nome = nome;
    }

    public double getVlTabela()
    {
        return vlTabela;
    }

    public void setVlTabela(double vlTabela)
    {
        this.vlTabela = vlTabela;
    }

    public double getVlTotal()
    {
        return vlTotal;
    }

    public void setVlTotal(double vlTotal)
    {
        this.vlTotal = vlTotal;
    }

    public int getQuantidadeItens()
    {
        return quantidadeItens;
    }

    public void setQuantidadeItens(int quantidadeItens)
    {
        this.quantidadeItens = quantidadeItens;
    }

    public double getPercDesconto() {
        // Returns a fraction, not a percentage: vlTabela 200 and vlTotal 150 give 0.25. A zero
        // vlTabela makes the double division yield NaN or an infinity instead of throwing.
        return (vlTabela - vlTotal) / vlTabela;
    }

    public double getValorDesconto() {
        // The sign is total minus table, so the same 200 and 150 give -50. A total above the table
        // value gives a positive result.
        return vlTotal - vlTabela;
    }

    @Override
    public String toString()
    {
        return String.format("%d - %s", codigo, nome);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FornecedorTotalizador that = (FornecedorTotalizador) obj;

        if (codigo != that.codigo) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Returns codigo directly, which matches equals comparing only that field.
        return codigo;
    }
}
