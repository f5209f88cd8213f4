package selratia.android.Entity;

/**
 * The performance scale of the representative's evaluation gauge: the green, yellow and red bands
 * (minimum and maximum of each) and the range of the indicator. Values stay null when the scale
 * is not configured.
 */
public class AvaliacaoEscala {

	public Integer codAvaliacao;
	public Integer minimoVerde;
	public Integer maximoVerde;
	public Integer minimoAmarelo;
	public Integer maximoAmarelo;
	public Integer minimoVermelho;
	public Integer maximoVermelho;
	public Integer minFaixaIndicador;
	public Integer maxFaixaIndicador;

	public Integer getCodAvaliacao() {
		return codAvaliacao;
	}

	public void setCodAvaliacao(Integer codAvaliacao) {
		this.codAvaliacao = codAvaliacao;
	}

	public Integer getMinimoVerde() {
		return minimoVerde;
	}

	public void setMinimoVerde(Integer minimoVerde) {
		this.minimoVerde = minimoVerde;
	}

	public Integer getMaximoVerde() {
		return maximoVerde;
	}

	public void setMaximoVerde(Integer maximoVerde) {
		this.maximoVerde = maximoVerde;
	}

	public Integer getMinimoAmarelo() {
		return minimoAmarelo;
	}

	public void setMinimoAmarelo(Integer minimoAmarelo) {
		this.minimoAmarelo = minimoAmarelo;
	}

	public Integer getMaximoAmarelo() {
		return maximoAmarelo;
	}

	public void setMaximoAmarelo(Integer maximoAmarelo) {
		this.maximoAmarelo = maximoAmarelo;
	}

	public Integer getMinimoVermelho() {
		return minimoVermelho;
	}

	public void setMinimoVermelho(Integer minimoVermelho) {
		this.minimoVermelho = minimoVermelho;
	}

	public Integer getMaximoVermelho() {
		return maximoVermelho;
	}

	public void setMaximoVermelho(Integer maximoVermelho) {
		this.maximoVermelho = maximoVermelho;
	}

	public Integer getMinFaixaIndicador() {
		return minFaixaIndicador;
	}

	public void setMinFaixaIndicador(Integer minFaixaIndicador) {
		this.minFaixaIndicador = minFaixaIndicador;
	}

	public Integer getMaxFaixaIndicador() {
		return maxFaixaIndicador;
	}

	public void setMaxFaixaIndicador(Integer maxFaixaIndicador) {
		this.maxFaixaIndicador = maxFaixaIndicador;
	}
}
