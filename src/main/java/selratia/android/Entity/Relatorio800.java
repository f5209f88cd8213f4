/*
 * Holds a code, a name, a file code and three dates. Each Date is stored as the caller's own
 * object, not a copy.
 */
package selratia.android.Entity;

import java.util.Date;

public class Relatorio800 {

	public int codigo;
    public String nome;
    public long CodigoArquivo;
    
    public Date dataUltimaSolicitacao;
    public Date dataRelatorio;
    public Date dataLeitura;
    			
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	/**
	 * CodigoArquivo has no getter and is read through the public field.
	 */
	public void setCodigoArquivo(long codigoArquivo) {
		CodigoArquivo = codigoArquivo;
	}

	public Date getDataUltimaSolicitacao() {
		return dataUltimaSolicitacao;
	}
	public void setDataUltimaSolicitacao(Date dataUltimaSolicitacao) {
		this.dataUltimaSolicitacao = dataUltimaSolicitacao;
	}
	public Date getDataRelatorio() {
		return dataRelatorio;
	}
	public void setDataRelatorio(Date dataRelatorio) {
		this.dataRelatorio = dataRelatorio;
	}
	public Date getDataLeitura() {
		return dataLeitura;
	}
	public void setDataLeitura(Date dataLeitura) {
		this.dataLeitura = dataLeitura;
	}
	
}
