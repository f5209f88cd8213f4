package saf.tecnomix.negocio;

/**
 * Classe de regras de negócio para a entidade COORDENADA
 */
public class NegocioCoordenada {

	/**
	 * Retorna uma coordenada válida, caso essa coordenada tenha sido gerada há menos de 10 minutos;
	 * caso contrário retorna 0
	 */
	public double getCoordenadaValida(double coordenada, long dataCoordenada) {
		// The age limit is 10 * 60 * 1000 = 600000 ms. A reading exactly 600000 ms old is still
		// accepted. A date of 0 always yields 0.
		double coordenadaValida = coordenada;
		if (System.currentTimeMillis() - dataCoordenada > 10 * 60 * 1000)
			coordenadaValida = 0;
		return coordenadaValida;
	}
}
