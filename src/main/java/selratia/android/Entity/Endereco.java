package selratia.android.Entity;

import java.io.Serializable;

/**
 * A postal address: a client's delivery, business or billing address, or a branch's. praca holds
 * the IBGE city code of the address; municipio is filled only by the CNPJ lookup answer.
 */
public class Endereco implements Serializable {

	public String logradouro;
	public String numero;
	public String bairro;
	public String cidade;
	public String uf;
	public String complemento;
	public String cep;
	public String pais;
	public String cnpjEntrega;
	public Praca praca;
	public Integer codPais;
	public Municipio municipio;

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getCnpjEntrega() {
		return cnpjEntrega;
	}

	public void setCnpjEntrega(String cnpjEntrega) {
		this.cnpjEntrega = cnpjEntrega;
	}

	public Praca getPraca() {
		return praca;
	}

	public void setPraca(Praca praca) {
		this.praca = praca;
	}

	public Integer getCodPais() {
		return codPais;
	}

	public void setCodPais(Integer codPais) {
		this.codPais = codPais;
	}

	public Municipio getMunicipio() {
		return municipio;
	}
}
