package selratia.android.Entity;

/**
 * One band of the evaluation gauge: its limits and the color it is drawn in.
 */
public class AvaliacaoEscalaValores {

	/**
	 * The gauge colors; color is the color resource of each.
	 */
	public enum CoresAvaliacao {
		VERDE(android.R.color.holo_green_dark),
		LARANJA(android.R.color.holo_orange_dark),
		VERMELHO(android.R.color.holo_red_dark);

		private final int color;

		CoresAvaliacao(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	public Integer minimoValor;
	public Integer maximoValor;
	public CoresAvaliacao cor;

	public AvaliacaoEscalaValores(Integer minimoValor, Integer maximoValor, CoresAvaliacao cor) {
		this.minimoValor = minimoValor;
		this.maximoValor = maximoValor;
		this.cor = cor;
	}

	public Integer getMinimoValor() {
		return minimoValor;
	}

	public void setMinimoValor(Integer minimoValor) {
		this.minimoValor = minimoValor;
	}

	public Integer getMaximoValor() {
		return maximoValor;
	}

	public void setMaximoValor(Integer maximoValor) {
		this.maximoValor = maximoValor;
	}

	public CoresAvaliacao getCor() {
		return cor;
	}
}
