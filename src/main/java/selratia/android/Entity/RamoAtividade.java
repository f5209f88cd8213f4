/*
 * Holds a code, a description, a discount percentage, a calculaST flag, a perCredAliqIpi rate and
 * a Cnae. Its string form is the description, and clone gives a copy.
 */
package selratia.android.Entity;

public class RamoAtividade implements java.io.Serializable, Cloneable {

	public String descricao;

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public double getPercDesconto() {
		return percDesconto;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setPercDesconto(double percDesconto) {
		this.percDesconto = percDesconto;
	}

	public double percDesconto;
	public int codigo;
	@Override
	public String toString(){
		return this.descricao;
	}
	public boolean calculaST;
	public boolean isCalculaST() {
		return calculaST;
	}
	public void setCalculaST(boolean calculaST) {
		this.calculaST = calculaST;
	}
	public Cnae cnae;
	/**
	 * @return the cnae
	 */
	public Cnae getCnae() {
		
		// Never returns null: on first read, a new Cnae is created and stored, so the field stays
		// set from then on.
		if (cnae==null){
			cnae =  new Cnae();
		}
				
		return cnae;
	}
	/**
	 * @param cnae the cnae to set
	 */
	public void setCnae(Cnae cnae) {
		this.cnae = cnae;
	}


	/**
	 * Object.clone makes a shallow copy, so the copy and the original share one Cnae object. If
	 * cloning is refused, the message is printed and this same instance is returned instead of a
	 * copy.
	 */
	@Override
	public RamoAtividade clone() {
		try {
			return (RamoAtividade) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("Cloning not allowed.");
			return this;
		}
	}
	public double perCredAliqIpi;
	public double getPerCredAliqIpi() {
		return perCredAliqIpi;
	}
	public void setPerCredAliqIpi(double v) {
		this.perCredAliqIpi=v;
	}
}
