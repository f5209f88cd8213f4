/*
 * Forwards city lookups to the city data-access object: cities by state or for auto-complete, a
 * city's state, and the internal code for an IBGE code.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.Cidade;
import selratia.android.Entity.CidadeAutoCompleteView;

public class Cidades {
    public selratia.android.DAL.Cidades oCidadeDal = new selratia.android.DAL.Cidades();

    public Cidades() {
    }

    /**
     * Guarded because the public DAL field may have been set to null.
     */
    public void Dispose() {
        if (oCidadeDal != null) {
            oCidadeDal.Dispose();
        }
    }

    public List<Cidade> ListarCidades(String uf, boolean imprimirUnico) {
        return oCidadeDal.ListarCidades(uf, imprimirUnico);
    }

    public List<CidadeAutoCompleteView> ListarCidades(boolean imprimirUnico) {
        return oCidadeDal.ListarCidades(imprimirUnico);
    }
    
    public String listarCidadeUF(long codCidade) {
		return oCidadeDal.listarCidadeUF(codCidade);
	}

    public Long buscarCodigoCidadePorIbge(long codigoIbge){
        return oCidadeDal.buscarCodigoCidadePorIbge(codigoIbge);
    }
}
