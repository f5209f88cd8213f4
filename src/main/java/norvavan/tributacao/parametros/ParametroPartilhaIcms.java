/*
 * Carries the inputs for an ICMS partilha calculation as public fields with plain getters and
 * setters. Nothing is computed or validated here, so whatever a caller stores, including negative
 * or NaN values, is read back unchanged.
 */
package norvavan.tributacao.parametros;

public class ParametroPartilhaIcms {
	
	/**
	 * All numeric fields start at 0.0 and the flag starts at false until set. Every field is
	 * public, so code can assign them directly without going through the accessors.
	 */
	public double precoSemImpostos;
	public double aliquotaOrigem;
	public double aliquotaDestino;
	public double aliquotaParametro;
	public double poercentagemParticipacao;
	public double porcentagemAcrescimoFUNCEP;
	public double porcentagemBaseReducao;
	public boolean agregaPartilhaPrecoBase;
	public boolean isAgregaPartilhaPrecoBase() {
		return agregaPartilhaPrecoBase;
	}
	public void setAgregaPartilhaPrecoBase(boolean agregaPartilhaPrecoBase) {
		this.agregaPartilhaPrecoBase = agregaPartilhaPrecoBase;
	}
	public double getPrecoSemImpostos() {
		return precoSemImpostos;
	}
	public void setPrecoSemImpostos(double precoSemImpostos) {
		this.precoSemImpostos = precoSemImpostos;
	}
	public double getPorcentagemBaseReducao() {
		return porcentagemBaseReducao;
	}
	public void setPorcentagemBaseReducao(double porcentagemBaseReducao) {
		this.porcentagemBaseReducao = porcentagemBaseReducao;
	}
	public double getAliquotaOrigem() {
		return aliquotaOrigem;
	}
	public void setAliquotaOrigem(double aliquotaOrigem) {
		this.aliquotaOrigem = aliquotaOrigem;
	}
	public double getAliquotaDestino() {
		return aliquotaDestino;
	}
	public void setAliquotaDestino(double aliquotaDestino) {
		this.aliquotaDestino = aliquotaDestino;
	}
	public double getAliquotaParametro() {
		return aliquotaParametro;
	}
	public void setAliquotaParametro(double aliquotaParametro) {
		this.aliquotaParametro = aliquotaParametro;
	}
	public double getPoercentagemParticipacao() {
		return poercentagemParticipacao;
	}
	/**
	 * The accessor names repeat the field's spelling, so a caller or bean mapper must use
	 * getPoercentagemParticipacao and setPoercentagemParticipacao exactly.
	 */
	public void setPoercentagemParticipacao(double poercentagemParticipacao) {
		this.poercentagemParticipacao = poercentagemParticipacao;
	}
	public double getPorcentagemAcrescimoFUNCEP() {
		return porcentagemAcrescimoFUNCEP;
	}
	public void setPorcentagemAcrescimoFUNCEP(double porcentagemAcrescimoFUNCEP) {
		this.porcentagemAcrescimoFUNCEP = porcentagemAcrescimoFUNCEP;
	}
	
	

}
