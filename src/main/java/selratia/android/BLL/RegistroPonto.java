/*
 * Wraps a data-layer RegistroPonto held in oPontoDAL, and all methods except hashCode forward to
 * it. Only carregarUltimo and carregar catch exceptions. They log the error and return a fallback
 * value. Every other method lets data-layer exceptions reach the caller. Call Dispose when the
 * object is no longer needed so the data layer is released.
 */
package selratia.android.BLL;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.Exceptions.JornadaException;

public class RegistroPonto {

	/**
	 * Public and created once in the constructor. Dispose releases the data layer but keeps this
	 * reference, so calls made after Dispose still reach the released object.
	 */
	public selratia.android.DAL.RegistroPonto oPontoDAL;

	public RegistroPonto() {
		oPontoDAL = new selratia.android.DAL.RegistroPonto();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public void Dispose() {
		if (oPontoDAL != null) {
			oPontoDAL.Dispose();
		}
	}

	public selratia.android.Jornada.RegistroPonto carregarUltimo() {
		selratia.android.Jornada.RegistroPonto oRegistro = null;
		// On any exception the method returns null, which is the same value a caller gets when
		// there is no record.
		try {
			oRegistro = oPontoDAL.carregarUltimo();
		} catch (Exception e) {
			// Some exceptions carry no message, so the method name is logged instead to keep the
			// log line non-empty.
			Log.e("RegistroPonto.BLL", e.getMessage() != null ? e.getMessage() : "carregarUltimo");
		}
		return oRegistro;
	}

	/**
	 * Only this list overload declares JornadaException; the single-record overload below declares
	 * no checked exception.
	 */
	public void salvar(List<selratia.android.Jornada.RegistroPonto> marcacoes, long codusur) throws JornadaException {
		oPontoDAL.salvar(marcacoes, codusur);
	}

	public void salvar(selratia.android.Jornada.RegistroPonto oRegistro, long codusur) {
		oPontoDAL.salvar(oRegistro, codusur);
	}

	public ArrayList<selratia.android.Jornada.RegistroPonto> carregar() {
		// Starts as an empty list so a failing data-layer call returns an empty list instead of
		// null. If Carregar itself returns null, null is passed on.
		ArrayList<selratia.android.Jornada.RegistroPonto> registros = new ArrayList<selratia.android.Jornada.RegistroPonto>();
		try {
			registros = oPontoDAL.Carregar();
		} catch (Exception e) {
			Log.e("RegistroPonto.BLL", e.getMessage() != null ? e.getMessage() : "carregar");
		}
		return registros;
	}

	public void updateRegistroPonto(selratia.android.Jornada.RegistroPonto Registroponto) {
		oPontoDAL.updateRegistroPonto(Registroponto);
	}

	public int carregarQuantidadePontos(String dt, String acao){
		return oPontoDAL.carregarQuantidadePontos(dt, acao);
	}

	public int carregarQuantidadePontosDtAparelho(String dt, String acao){
		return oPontoDAL.carregarQuantidadePontosDtAparelho(dt, acao);
	}

	public selratia.android.Jornada.RegistroPonto carregarUltimoData() {
		return oPontoDAL.carregarUltimoData();
	}

	public selratia.android.Jornada.RegistroPonto carregarUltimoDataAparelho() {
		return oPontoDAL.carregarUltimoDataAparelho();
	}

	public boolean marcouPontoHojeAntesAlmoco(Calendar calendar){
		return oPontoDAL.marcouPontoHojeAntesAlmoco(calendar);
	}
}
