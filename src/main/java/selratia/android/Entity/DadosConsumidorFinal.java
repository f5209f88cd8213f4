package selratia.android.Entity;

import java.io.Serializable;

/**
 * The final consumer (consumidor final) an order for a generic client is sold to: name,
 * CPF/CNPJ, address, city code and contact. The server answers /ConsumidorFinal/{cpfCnpj} with it.
 */
public class DadosConsumidorFinal implements Serializable {

	public String nomeCliente;
	public String cpfCnpj;
	public String inscricaoEstadual;
	public String endereco;
	public String numeroEndereco;
	public String nomeBairro;
	public long codigoCidade;
	public String cep;
	public String telefone;
	public String email;
	public String nomeContato;
	public String telefoneContato;
	public String obsContato;

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumeroEndereco() {
		return numeroEndereco;
	}

	public void setNumeroEndereco(String numeroEndereco) {
		this.numeroEndereco = numeroEndereco;
	}

	public String getNomeBairro() {
		return nomeBairro;
	}

	public void setNomeBairro(String nomeBairro) {
		this.nomeBairro = nomeBairro;
	}

	public long getCodigoCidade() {
		return codigoCidade;
	}

	public void setCodigoCidade(long codigoCidade) {
		this.codigoCidade = codigoCidade;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNomeContato() {
		return nomeContato;
	}

	public void setNomeContato(String nomeContato) {
		this.nomeContato = nomeContato;
	}

	public String getTelefoneContato() {
		return telefoneContato;
	}

	public void setTelefoneContato(String telefoneContato) {
		this.telefoneContato = telefoneContato;
	}

	public String getObsContato() {
		return obsContato;
	}

	public void setObsContato(String obsContato) {
		this.obsContato = obsContato;
	}
}
