package selratia.android.Entity;

import java.io.Serializable;

/**
 * Product brand (MXSMARCA), offered by the brand filter of the order's product table.
 */
public class MarcaProduto implements Serializable {

	public int codigoMarca;
	public String descricaoMarca;

	public int getCodigoMarca() {
		return codigoMarca;
	}

	public void setCodigoMarca(int codigoMarca) {
		this.codigoMarca = codigoMarca;
	}

	public void setDescricaoMarca(String descricaoMarca) {
		this.descricaoMarca = descricaoMarca;
	}

	/**
	 * Label shown by the brand spinner.
	 */
	@Override
	public String toString() {
		return descricaoMarca;
	}
}
