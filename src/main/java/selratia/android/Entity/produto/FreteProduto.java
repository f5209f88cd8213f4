/*
 * Serializable holder of a product's freight settings: a freight percentage, an FOB freight
 * discount percentage and two flags. The fields are public, so callers may use them directly; the
 * accessors only assign or return them.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;

public class FreteProduto implements Serializable {
	public double percFrete;
	public double percDescontoFreteFOB;
	public boolean freteEspecial;
	public boolean descontaFrete;

	public double getPercDescontoFreteFOB() {
		return percDescontoFreteFOB;
	}

	public boolean isFreteEspecial() {
		return freteEspecial;
	}

	public void setDescontaFrete(boolean descontaFrete) {
		this.descontaFrete = descontaFrete;
	}

	public void setFreteEspecial(boolean freteEspecial) {
		this.freteEspecial = freteEspecial;
	}

	public void setPercDescontoFreteFOB(double percDescontoFreteFOB) {
		this.percDescontoFreteFOB = percDescontoFreteFOB;
	}

	public void setPercFrete(double percFrete) {
		this.percFrete = percFrete;
	}
}
