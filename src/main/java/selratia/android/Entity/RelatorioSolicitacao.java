package selratia.android.Entity;

import java.io.Serializable;
import java.util.List;

import norvavan.android.Util.ArrayList;

public class RelatorioSolicitacao implements Serializable {

    public int codigo;
    public List<RelatorioParamValor800> parametros;
    
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
    
    /**
     * Creates the list on first access using norvavan.android.Util.ArrayList, which is what
     * the import resolves to.
     */
    public List<RelatorioParamValor800> getParametros() {
    	if(parametros==null){
    		this.parametros=new ArrayList<RelatorioParamValor800>();
    	}
		return parametros;
	}

}
