/*
 * A plain, mutable data holder for one stock item. It has no logic: each getter returns exactly
 * what its setter stored, so any checks are left to callers.
 */
package selratia.android.Entity.ProntaEntrega;

public class ItemEstoque {
	/**
	 * Boxed, so it stays null until set, unlike codigoAuxiliar, which is a primitive long and
	 * defaults to 0.
	 */
	private Integer codigo;
	private long codigoAuxiliar;
	private String descricao;
	private String embalagem;
	/**
	 * Both stock quantities are boxed Double and are null until set, so unboxing an unset value
	 * into a double throws NullPointerException.
	 */
	private Double estoqueCarga;
	private Double estoqueDisponivel;
	
	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public Double getEstoqueCarga() {
		return estoqueCarga;
	}
	public void setEstoqueCarga(Double estoqueCarga) {
		this.estoqueCarga = estoqueCarga;
	}
	public Double getEstoqueDisponivel() {
		return estoqueDisponivel;
	}
	public void setEstoqueDisponivel(Double estoqueDisponivel) {
		this.estoqueDisponivel = estoqueDisponivel;
	}
	public void setCodigoAuxiliar(long codigoAuxiliar) {
		this.codigoAuxiliar = codigoAuxiliar;
	}
	public long getCodigoAuxiliar() {
		return codigoAuxiliar;
	}
	public void setEmbalagem(String embalagem) {
		this.embalagem = embalagem;
	}
	public String getEmbalagem() {
		return embalagem;
	}
}
