/*
 * Holds a single restriction record as standalone data, with the same five core fields as the
 * nested restriction row but without Serializable and without needing an enclosing instance.
 */
package selratia.android.Entity.Consultas;

public class RestricaoBrindeex {
	
	public int codBrex;
	public String validacao;
	public String tipo;
	public int codigo;
	public String codigoa;
	
	public int getCodBrex() {
		return codBrex;
	}
	public void setCodBrex(int codBrex) {
		this.codBrex = codBrex;
	}
	public String getValidacao() {
		return validacao;
	}
	public void setValidacao(String validacao) {
		this.validacao = validacao;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getCodigoa() {
		return codigoa;
	}
	public void setCodigoa(String codigoa) {
		this.codigoa = codigoa;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
