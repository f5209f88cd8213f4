/*
 * Response wrapper for DadosAplicativo; the single Aplicativo is read from the
 * DadosAplicativoResult field.
 */
package norvavan.atualizadorapk.middleware;

import norvavan.atualizadorapk.entities.Aplicativo;

public class DadosAplicativoResultado {

    public Aplicativo DadosAplicativoResult;

    public Aplicativo getDadosAplicativosResult() {
        return DadosAplicativoResult;
    }
}
