/*
 * Holds a code, a description, freight percentages and per-kilogram values, branch, establishment
 * and representative codes, a table number, a state code, two minimum invoice values and a
 * ZonaFranca flag. Most fields have a getter and setter, and the string form is the description.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class Regiao implements Serializable  {

	public int codigo;
	public String descricao;
	public double percFrete;
	public double percFreteEspecial;
	public double percFreteTerceiros;
	public double valorFreteKgVenda;
	public boolean ZonaFranca;
	public String codigoFilial;
	/**
	 * valorFreteKg and valorFreteKgVenda are separate fields, each with its own accessors. Unset
	 * doubles read as 0.
	 */
	public double valorFreteKg;
	public String numeroTabela;
	public String codigoRepresentante;
	public String uf;
	
	public String codigoEstabelecimento;

	/**
	 * codigoFilial has a setter but no getter, so readers use the public field.
	 */
	public void setCodigoFilial(String value){
		this.codigoFilial = value;
	}

	public  String getCodigoEstabelecimento(){return this.codigoEstabelecimento;}
	public  void setCodigoEstabelecimento(String value){this.codigoEstabelecimento=value;}
	
	public int getCodigo() {
		return codigo;
	}

	public double getPercFrete() {
		return percFrete;
	}
	
	public double getPercFreteEspecial() {
		return percFreteEspecial;
	}

	public double getPercFreteTerceiros() {
		return percFreteTerceiros;
	}

	public double getValorFreteKgVenda() {
		return valorFreteKgVenda;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	
	/**
	 * descricao has no getter; toString returns it.
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	
	public void setPercFrete(double percFrete) {
		this.percFrete = percFrete;
	}

	
	public void setPercFreteEspecial(double percFreteEspecial) {
		this.percFreteEspecial = percFreteEspecial;
	}

	
	public void setPercFreteTerceiros(double percFreteTerceiros) {
		this.percFreteTerceiros = percFreteTerceiros;
	}

	
	public void setValorFreteKgVenda(double valorFreteKgVenda) {
		this.valorFreteKgVenda = valorFreteKgVenda;
	}
	
	
	/**
	 * Returns the description alone, so the result is null when descricao was never set.
	 */
	@Override
	public String toString(){
		return this.descricao;
	}

	/**
	 * ZonaFranca has no getter and is read through the public field.
	 */
	public void setZonaFranca(boolean ZonaFranca) {
		this.ZonaFranca = ZonaFranca;
	}

	public double getValorFreteKg() {
		return valorFreteKg;
	}

	public void setValorFreteKg(double valorFreteKg) {
		this.valorFreteKg = valorFreteKg;
	}

	public String getNumeroTabela() {
		return numeroTabela;
	}

	public void setNumeroTabela(String numeroTabela) {
		this.numeroTabela = numeroTabela;
	}
	
	public String getCodigoRepresentante() {
		return codigoRepresentante;
	}

	public void setCodigoRepresentante(String codigoRepresentante) {
		this.codigoRepresentante = codigoRepresentante;
	}

	public double valorMinimoFaturaBk;
	public double valorMinimoFaturaCh;
	
	public double getValorMinimoFaturaBk() {
		return valorMinimoFaturaBk;
	}

	public void setValorMinimoFaturaBk(double valorMinimoFaturaBk) {
		this.valorMinimoFaturaBk = valorMinimoFaturaBk;
	}
	
	public double getValorMinimoFaturaCh() {
		return valorMinimoFaturaCh;
	}

	public void setValorMinimoFaturaCh(double valorMinimoFaturaCh) {
		this.valorMinimoFaturaCh = valorMinimoFaturaCh;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}
	
}
