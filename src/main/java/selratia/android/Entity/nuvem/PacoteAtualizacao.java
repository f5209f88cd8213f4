/*
 * Serializable holder for the first and last IDs that bound an update package.
 */
package selratia.android.Entity.nuvem;

import java.io.Serializable;

public class PacoteAtualizacao implements Serializable {

	public long iDInicial;
	public long iDFinal;

	//    ***** Getters ****

	public long getiDInicial() {
		return iDInicial;
	}

	public long getiDFinal() {
		return iDFinal;
	}
}
