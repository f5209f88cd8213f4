/*
 * Plain Serializable record of an order's movement history. For each stage it keeps when the stage
 * happened and which employee did it, as one date or a start and end date, plus an employee code
 * and name. Every field is public and also has a plain getter and setter, and nothing is validated
 * or derived. Boxed Integer fields start null, which lets a caller tell an unset code from zero.
 */
package selratia.android.Entity.pedido;

import java.io.Serializable;
import java.util.Date;

public class Movimentacao implements Serializable {
	/**
	 * Date fields are mutable java.util.Date objects, stored and returned by reference, so
	 * changing a returned Date changes this record.
	 */
	public Date dtEntrega;
	/**
	 * Faturamento stage: the employee code and name are here, and the stage's date is in
	 * dataFaturamento below.
	 */
	public Integer codFuncFaturamento;
	public String nomeFuncFaturamento;
	/**
	 * hora and minuto are separate boxed values; nothing here checks their range or combines them
	 * with a date.
	 */
	public Integer hora;
	public Integer minuto;	
	/**
	 * The Sep stage keeps both a start and an end date, unlike the single-date stages, plus the
	 * employee code and name.
	 */
	public Date dataInicialSep;
	public Date dataFinalSep;
	public Integer codFuncSep;
	public String nomeFuncSep;
	/**
	 * The Conf stage uses the same start, end, code and name layout as the Sep fields.
	 */
	public Date dataInicialConf;
	public Date dataFinalConf;
	public Integer codFuncConf;
	public String nomeFuncConf;
	public Date dataFaturamento;
	/**
	 * EmissaoMapaSep stage: one date with the employee's code and name.
	 */
	public Date dataEmissaoMapaSep;
	public Integer codFuncEmissaoMapaSep;
	public String nomeFuncEmissaoMapaSep;
	/**
	 * Free-text motivo; the class does not tie it to any one stage's fields.
	 */
	public String motivo;
	/**
	 * The Cancelamento and Liberacao stages each use one date plus an employee code and name.
	 */
	public Date dataCancelamento;
	public Integer codFuncCancelamento;
	public String nomeFuncCancelamento;
	public Date dataLiberacao;
	public Integer codFuncLiberacao;
	public String nomeFuncLiberacao;
	
	/**
	 * Accessors only copy fields. Setting a code does not set the matching name or date, so
	 * callers must fill in each group themselves.
	 */
	public Integer getCodFuncLiberacao() {
		return codFuncLiberacao;
	}
	public void setCodFuncLiberacao(Integer codFuncLiberacao) {
		this.codFuncLiberacao = codFuncLiberacao;
	}
	public String getNomeFuncLiberacao() {
		return nomeFuncLiberacao;
	}
	public void setNomeFuncLiberacao(String nomeFuncLiberacao) {
		this.nomeFuncLiberacao = nomeFuncLiberacao;
	}
	public Date getDataLiberacao() {
		return dataLiberacao;
	}
	public void setDataLiberacao(Date dataLiberacao) {
		this.dataLiberacao = dataLiberacao;
	}
	public Integer getCodFuncCancelamento() {
		return codFuncCancelamento;
	}
	public void setCodFuncCancelamento(Integer codFuncCancelamento) {
		this.codFuncCancelamento = codFuncCancelamento;
	}
	public String getNomeFuncCancelamento() {
		return nomeFuncCancelamento;
	}
	public void setNomeFuncCancelamento(String nomeFuncCancelamento) {
		this.nomeFuncCancelamento = nomeFuncCancelamento;
	}
	public Date getDataCancelamento() {
		return dataCancelamento;
	}
	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
	public String getMotivo() {
		return motivo;
	}
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
	public Date getDataEmissaoMapaSep() {
		return dataEmissaoMapaSep;
	}
	public void setDataEmissaoMapaSep(Date dataEmissaoMapaSep) {
		this.dataEmissaoMapaSep = dataEmissaoMapaSep;
	}
	public Integer getCodFuncEmissaoMapaSep() {
		return codFuncEmissaoMapaSep;
	}
	public void setCodFuncEmissaoMapaSep(Integer codFuncEmissaoMapaSep) {
		this.codFuncEmissaoMapaSep = codFuncEmissaoMapaSep;
	}
	public String getNomeFuncEmissaoMapaSep() {
		return nomeFuncEmissaoMapaSep;
	}
	public void setNomeFuncEmissaoMapaSep(String nomeFuncEmissaoMapaSep) {
		this.nomeFuncEmissaoMapaSep = nomeFuncEmissaoMapaSep;
	}
	public Date getDataInicialSep() {
		return dataInicialSep;
	}
	public void setDataInicialSep(Date dataInicialSep) {
		this.dataInicialSep = dataInicialSep;
	}
	public Date getDataFinalSep() {
		return dataFinalSep;
	}
	public void setDataFinalSep(Date dataFinalSep) {
		this.dataFinalSep = dataFinalSep;
	}
	public Integer getCodFuncSep() {
		return codFuncSep;
	}
	public void setCodFuncSep(Integer codFuncSep) {
		this.codFuncSep = codFuncSep;
	}
	public String getNomeFuncSep() {
		return nomeFuncSep;
	}
	public void setNomeFuncSep(String nomeFuncSep) {
		this.nomeFuncSep = nomeFuncSep;
	}
	public Date getDataInicialConf() {
		return dataInicialConf;
	}
	public void setDataInicialConf(Date dataInicialConf) {
		this.dataInicialConf = dataInicialConf;
	}
	public Date getDataFinalConf() {
		return dataFinalConf;
	}
	public void setDataFinalConf(Date dataFinalConf) {
		this.dataFinalConf = dataFinalConf;
	}
	public Integer getCodFuncConf() {
		return codFuncConf;
	}
	public void setCodFuncConf(Integer codFuncConf) {
		this.codFuncConf = codFuncConf;
	}
	public String getNomeFuncConf() {
		return nomeFuncConf;
	}
	public void setNomeFuncConf(String nomeFuncConf) {
		this.nomeFuncConf = nomeFuncConf;
	}
	public Date getDataFaturamento() {
		return dataFaturamento;
	}
	public void setDataFaturamento(Date dataFaturamento) {
		this.dataFaturamento = dataFaturamento;
	}
	public Integer getCodFuncFaturamento() {
		return codFuncFaturamento;
	}
	public void setCodFuncFaturamento(Integer codFuncFaturamento) {
		this.codFuncFaturamento = codFuncFaturamento;
	}
	public String getNomeFuncFaturamento() {
		return nomeFuncFaturamento;
	}
	public void setNomeFuncFaturamento(String nomeFuncFaturamento) {
		this.nomeFuncFaturamento = nomeFuncFaturamento;
	}
	public Integer getHora() {
		return hora;
	}
	public void setHora(Integer hora) {
		this.hora = hora;
	}
	public Integer getMinuto() {
		return minuto;
	}
	public void setMinuto(Integer minuto) {
		this.minuto = minuto;
	}
	
	public void setDtEntrega(Date dtEntrega) {
		this.dtEntrega = dtEntrega;
	}
	
	public Date getDtEntrega() {
		return dtEntrega;
	}
}
