/*
 * Gson target for a count reply; the count stays null if the JSON lacks it.
 */
package qualalor.br.maxpromotorintegador.lib.models;

public class RespostaQuantidadeDePesquisas {
    /**
     * Quantidade de pesquisas abertas
     */
    public Integer qtdPesquisas;

    public Integer getQtdPesquisas() {
        return qtdPesquisas;
    }
}
