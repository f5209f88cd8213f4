/*
 * Models one policy record, keyed by codBrex, with three child lists of validation, prize and
 * restriction rows, all kept as serializable data filled through setters or the public fields. The
 * row types are inner, non-static classes, so each one is created from an existing
 * PoliticaBrindeex (politica.new PoliticaBrindeexPremio()) and holds a hidden reference to it;
 * serializing a row therefore serializes its enclosing policy too. Apart from accessors, the code
 * does two things: descPremios turns the prize list into one line of text, and the validation row
 * creates its item list on first access.
 */
package selratia.android.Entity.Consultas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import selratia.android.Entity.ItemGrupoDeCampanha;

public class PoliticaBrindeex implements Serializable {
	
	/**
	 * Each row type keeps its own codBrex field; nothing here copies this value into them, so rows
	 * must be given it separately.
	 */
	public int codBrex;
	public String descricao;
	public Date dtInicio;
	public Date dtFim;
	public boolean movCCRca;
	public boolean acumulativa;
	public boolean usaAlienacao;
	public boolean abaterDevolucao;
	public double qtMaxBrindes;
	
	/**
	 * The three lists start as null and no code here creates them; listPremio in particular must
	 * be set before descPremios is called, since it is read without a null check.
	 */
	public List<PoliticaBrindeexValidacoes> listValidacoes;
	public List<PoliticaBrindeexPremio> listPremio;
	public List<PoliticaBrindeexRestricoes> listRestricoes;
	
	public int getCodBrex() {
		return codBrex;
	}

	public void setCodBrex(int codBrex) {
		this.codBrex = codBrex;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDtInicio() {
		return dtInicio;
	}

	public void setDtInicio(Date dtInicio) {
		this.dtInicio = dtInicio;
	}

	public Date getDtFim() {
		return dtFim;
	}

	public void setDtFim(Date dtFim) {
		this.dtFim = dtFim;
	}

	public void setMovCCRca(boolean movCCRca) {
		this.movCCRca = movCCRca;
	}

	public void setAcumulativa(boolean acumulativa) {
		this.acumulativa = acumulativa;
	}

	public void setQtMaxBrindes(double qtMaxBrindes) {
		this.qtMaxBrindes = qtMaxBrindes;
	}

	public void setUsaAlienacao(boolean usaAlienacao) {
		this.usaAlienacao = usaAlienacao;
	}

	public void setAbaterDevolucao(boolean abaterDevolucao) {
		this.abaterDevolucao = abaterDevolucao;
	}

	public List<PoliticaBrindeexValidacoes> getListValidacoes() {
		return listValidacoes;
	}

	public void setListValidacoes(List<PoliticaBrindeexValidacoes> listValidacoes) {
		this.listValidacoes = listValidacoes;
	}

	public List<PoliticaBrindeexPremio> getListPremio() {
		return listPremio;
	}

	public void setListPremio(List<PoliticaBrindeexPremio> listPremio) {
		this.listPremio = listPremio;
	}

	public List<PoliticaBrindeexRestricoes> getListRestricoes() {
		return listRestricoes;
	}

	public void setListRestricoes(List<PoliticaBrindeexRestricoes> listRestricoes) {
		this.listRestricoes = listRestricoes;
	}
	
	/**
	 * Joins one bracketed entry per prize, each followed by a space, then drops the last space:
	 * prizes 10 "A" and 20 "B" give "[10 - A] [20 - B]". An empty list returns a fixed message
	 * instead.
	 */
	public String descPremios() {
		
		// Returning early here also keeps the final substring from being called with an end index
		// of -1.
		if (listPremio.isEmpty()) return "Nenhum brinde cadastrado";
		
		StringBuilder builder = new StringBuilder();
		
		for (PoliticaBrindeexPremio premio : listPremio) {
			
			// A null product description is appended as the text "null".
			builder.append("[" + premio.codProd + " - " + premio.getDescricaoProd() + "] ");
		}
		
		// The list is non-empty at this point, so the builder ends with exactly one trailing space
		// that this cut removes.
		return builder.substring(0, builder.length() - 1);
		
	}

	/**
	 * One validation row: a tipo and codigo pair, a vlMin to vlMax range, grouping fields and a
	 * list of ItemGrupoDeCampanha.
	 */
	public class PoliticaBrindeexValidacoes implements Serializable {
		
		public int codBrex;
		public String tipo;
		public int codigo;
		public String tipoValor;
		public double vlMin;
		public double vlMax;
		public int grupoRegra;
		public int qtMinRegrasAtender;
		public boolean grpRegraCamp;
		public boolean produtoBrindeIsEmbalagem;
		public long codauxiliar;
		public List<ItemGrupoDeCampanha> itensGrupoDeCampanha;
		
		public long getCodauxiliar() {
			return codauxiliar;
		}
		public void setCodauxiliar(long codauxiliar) {
			this.codauxiliar = codauxiliar;
		}
		public void setCodBrex(int codBrex) {
			this.codBrex = codBrex;
		}
		public boolean getProdutoBrindeIsEmbalagem() {
			return produtoBrindeIsEmbalagem;
		}
		public void setProdutoBrindeIsEmbalagem(boolean produtoBrindeIsEmbalagem) {
			this.produtoBrindeIsEmbalagem = produtoBrindeIsEmbalagem;
		}
		public String getTipo() {
			return tipo;
		}
		public void setTipo(String tipo) {
			this.tipo = tipo;
		}
		public int getCodigo() {
			return codigo;
		}
		public void setCodigo(int codigo) {
			this.codigo = codigo;
		}
		public String getTipoValor() {
			return tipoValor;
		}
		public void setTipoValor(String tipoValor) {
			this.tipoValor = tipoValor;
		}
		public double getVlMin() {
			return vlMin;
		}
		public void setVlMin(double vlMin) {
			this.vlMin = vlMin;
		}
		public double getVlMax() {
			return vlMax;
		}
		public void setVlMax(double vlMax) {
			this.vlMax = vlMax;
		}
		public void setGrupoRegra(int grupoRegra) {
			this.grupoRegra = grupoRegra;
		}
		public void setQtMinRegrasAtender(int qtMinRegrasAtender) {
			this.qtMinRegrasAtender = qtMinRegrasAtender;
		}
		public void setGrpRegraCamp(boolean grpRegraCamp) {
			this.grpRegraCamp = grpRegraCamp;
		}
		public List<ItemGrupoDeCampanha> getItensGrupoDeCampanha() {
			// Creates and stores an empty ArrayList on the first call, so callers can add to the
			// returned list directly; later calls return that same stored list, so additions
			// persist.
			if (itensGrupoDeCampanha == null) itensGrupoDeCampanha = new ArrayList<ItemGrupoDeCampanha>();
			return itensGrupoDeCampanha;
		}
	}
	
	/**
	 * One restriction row, holding both a numeric codigo and a String codigoA; it has the same
	 * fields as RestricaoBrindeex plus grupoRegra and descricaoTipo, but needs an enclosing policy
	 * instance to be created.
	 */
	public class PoliticaBrindeexRestricoes implements Serializable {
		
		public int codBrex;
		public String validacao;
		public String tipo;
		public int codigo;
		public String codigoA;
		public int grupoRegra;
		public String descricaoTipo;
		
		public void setCodBrex(int codBrex) {
			this.codBrex = codBrex;
		}
		public String getValidacao() {
			return validacao;
		}
		public void setValidacao(String validacao) {
			this.validacao = validacao;
		}
		public String getTipo() {
			return tipo;
		}
		public void setTipo(String tipo) {
			this.tipo = tipo;
		}
		public int getCodigo() {
			return codigo;
		}
		public void setCodigo(int codigo) {
			this.codigo = codigo;
		}
		public String getCodigoA() {
			return codigoA;
		}
		public void setCodigoA(String codigoA) {
			this.codigoA = codigoA;
		}
		public void setGrupoRegra(int grupoRegra) {
			this.grupoRegra = grupoRegra;
		}
		public String getDescricaoTipo() {
			return descricaoTipo;
		}
		public void setDescricaoTipo(String descricaoTipo) {
			this.descricaoTipo = descricaoTipo;
		}
	}
	
	/**
	 * One prize row for the product codProd, with quantity, limit and availability fields, a date
	 * range and a vlmin to vlmax range. qtdConcedida is an Integer, so unlike the primitive fields
	 * it stays null until set.
	 */
	public class PoliticaBrindeexPremio implements Serializable {
		
		public int codBrex;
		public String brindeDescricao;
		public int codProd;
		public double qtunit;
		public double qt;
		public Date dataInicio;
		public Date dataFim;
		public int grupoRegra;
		/**
		 * The outer class also has a qtMaxBrindes; each is set through its own setter and nothing
		 * here relates the two.
		 */
		public double qtMaxBrindes;
		public double qtMaxBrindesCli;
		public double qtBrindesDisp;
		public boolean aceitaMultiplo;
		public int qtMaxMultiplo;
		public boolean substBrindePorSimilar;
		public String descricaoProd;
		public Integer qtdConcedida;
		public long codauxiliar;
		public double vlmin;
		public double vlmax;
		
		public double getQtunit() {
			return qtunit;
		}
		public void setQtunit(double qtunit) {
			this.qtunit = qtunit;
		}
		public double getVlmin() {
			return vlmin;
		}
		public void setVlmin(double vlmin) {
			this.vlmin = vlmin;
		}
		public double getVlmax() {
			return vlmax;
		}
		public void setVlmax(double vlmax) {
			this.vlmax = vlmax;
		}
		public Integer getQtdConcedida() {
			return qtdConcedida;
		}
		public void setQtdConcedida(Integer qtdConcedida) {
			this.qtdConcedida = qtdConcedida;
		}
		public String getBrindeDescricao() {
			return brindeDescricao;
		}
		public void setBrindeDescricao(String brindeDescricao) {
			this.brindeDescricao = brindeDescricao;
		}
		public Date getDataInicio() {
			return dataInicio;
		}
		public void setDataInicio(Date dataInicio) {
			this.dataInicio = dataInicio;
		}
		public Date getDataFim() {
			return dataFim;
		}
		public void setDataFim(Date dataFim) {
			this.dataFim = dataFim;
		}
		public int getCodBrex() {
			return codBrex;
		}
		public void setCodBrex(int codBrex) {
			this.codBrex = codBrex;
		}
		public int getCodProd() {
			return codProd;
		}
		public void setCodProd(int codProd) {
			this.codProd = codProd;
		}
		public double getQt() {
			return qt;
		}
		public void setQt(double qt) {
			this.qt = qt;
		}
		public void setGrupoRegra(int grupoRegra) {
			this.grupoRegra = grupoRegra;
		}
		public double getQtMaxBrindes() {
			return qtMaxBrindes;
		}
		public void setQtMaxBrindes(double qtMaxBrindes) {
			this.qtMaxBrindes = qtMaxBrindes;
		}
		public void setQtBrindesDisp(double qtBrindesDisp) {
			this.qtBrindesDisp = qtBrindesDisp;
		}
		public boolean isAceitaMultiplo() {
			return aceitaMultiplo;
		}
		public void setAceitaMultiplo(boolean aceitaMultiplo) {
			this.aceitaMultiplo = aceitaMultiplo;
		}
		public void setQtMaxMultiplo(int qtMaxMultiplo) {
			this.qtMaxMultiplo = qtMaxMultiplo;
		}
		public void setSubstBrindePorSimilar(boolean substBrindePorSimilar) {
			this.substBrindePorSimilar = substBrindePorSimilar;
		}
		public void setQtMaxBrindesCli(double qtMaxBrindesCli) {
			this.qtMaxBrindesCli = qtMaxBrindesCli;
		}
		public String getDescricaoProd() {
			return descricaoProd;
		}
		public void setDescricaoProd(String descricaoProd) {
			this.descricaoProd = descricaoProd;
		}
		
		/**
		 * Gives the same "codProd - descricaoProd" text that descPremios wraps in brackets, so
		 * product 10 named "A" prints as "10 - A".
		 */
		@Override
		public String toString() {
			return codProd + " - " + descricaoProd;
		}
		public long getCodauxiliar() {
			return codauxiliar;
		}
		public void setCodauxiliar(long codauxiliar) {
			this.codauxiliar = codauxiliar;
		}
	}
}
