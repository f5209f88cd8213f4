/*
 * Holds the inputs of a partilha calculation: four boolean switches and an origin and destination
 * state code. Unlike AvaliaUF, nothing here compares the two codes or checks their values.
 */
package norvavan.tributacao.parametros;

public class ParametroCalcularPartilha {
    /**
     * Explicitly false, the same as the default, so a new object has the calculation switched off
     * until setCalcularPartilha(true).
     */
    public boolean calcularPartilha = false;
    public boolean consumidorFinal;
    public boolean contribuinte;
    /**
     * Both state codes are null until set and are stored as given, with no trimming or case
     * change.
     */
    public String ufOrigem;
    public String ufDestrino;
    public boolean agregaPartilhaPrecoBase;

    public boolean isCalcularPartilha() {
        return calcularPartilha;
    }

    public void setCalcularPartilha(boolean calcularPartilha) {
        this.calcularPartilha = calcularPartilha;
    }

    public boolean isConsumidorFinal() {
        return consumidorFinal;
    }

    public void setConsumidorFinal(boolean consumidorFinal) {
        this.consumidorFinal = consumidorFinal;
    }

    public boolean isContribuinte() {
        return contribuinte;
    }

    public void setContribuinte(boolean contribuinte) {
        this.contribuinte = contribuinte;
    }

   public String getUfOrigem() {
        return ufOrigem;
    }

    public void setUfOrigem(String ufOrigem) {
        this.ufOrigem = ufOrigem;
    }

    public String getUfDestrino() {
        return ufDestrino;
    }

    public void setUfDestrino(String ufDestrino) {
        this.ufDestrino = ufDestrino;
    }

    public boolean isAgregaPartilhaPrecoBase() {
        return agregaPartilhaPrecoBase;
    }

    public void setAgregaPartilhaPrecoBase(boolean agregaPartilhaPrecoBase) {
        this.agregaPartilhaPrecoBase = agregaPartilhaPrecoBase;
    }
}
