/*
 * Visit-route logic over a data-layer RoteiroVisitas. It lists routes and visit reasons, loads or
 * creates a visit for a customer, and checks attendance rules that depend on configuration or
 * access rights. adiarVisita and AnteciparVisita each store a route alteration. adiarVisita also
 * saves a visit that records the postponement. Dispose should be the last call on an instance.
 */
package selratia.android.BLL;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.MotivoVisita;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.RoteiroVisita;
import selratia.android.Entity.RoteiroVisitaAlt;
import selratia.android.Entity.User;
import selratia.android.Entity.Visita;
import selratia.android.R;
import selratia.android.utilities.DateUtils;

public class RoteiroVisitas {

	public selratia.android.DAL.RoteiroVisitas oRoteiroVisitasDAL;

	public RoteiroVisitas() {
		oRoteiroVisitasDAL = new selratia.android.DAL.RoteiroVisitas();
	}

	public void Dispose() {
		// There is no null check here, so this must not be called after the field has been
		// cleared.
		oRoteiroVisitasDAL.Dispose();
	}

	public List<RoteiroVisita> ListarRoteiroVisitas(String pFilter) {
		return oRoteiroVisitasDAL.ListarRoteiroVisita(pFilter);
	}

	public List<RoteiroVisita> ListarRoteiroVisitas(Date pStartDate, Date pEndDate) {
		return oRoteiroVisitasDAL.ListarRoteiroVisita(pStartDate, pEndDate);
	}

	public List<MotivoVisita> ListarMotivosVisita() {
		List<MotivoVisita> motivos = oRoteiroVisitasDAL.ListarMotivosVisita();
		// Inserts a placeholder reason with code 0 at index 0, so the data layer must return a
		// list that can be changed. Screens can treat code 0 as "nothing chosen".
		MotivoVisita item = new MotivoVisita();
		item.setCodigo(0);
		item.setDescricao("[Selecione um motivo]");
		motivos.add(0, item);
		return motivos;
	}

	public Visita NovaVisita(int codigoCliente, User usuario) {

		// An existing visit is reused only if one is flagged and can be loaded; a flagged visit
		// that loads as null still leads to a new one.
		if (this.VerificarVisitaExistente(codigoCliente) == false)
			return this.oRoteiroVisitasDAL.NovaVisita(codigoCliente, usuario);
		else {
			Visita visita = this.oRoteiroVisitasDAL.CarregarVisita(codigoCliente, usuario);

			if (visita == null)
				return this.oRoteiroVisitasDAL.NovaVisita(codigoCliente, usuario);

			return visita;
		}
	}

	public boolean VerificarVisitaExistente(int codigoCliente) {
		return this.oRoteiroVisitasDAL.VerificarVisitaExistente(codigoCliente);
	}
	public int VerificarVisitaExistenteForaRota() {
		return this.oRoteiroVisitasDAL.VerificarVisitaExistenteForaRota();
	}

	public boolean verificaVistaAvulsa(int codigoCliente) {
		return this.oRoteiroVisitasDAL.verificaVistaAvulsa(codigoCliente);
	}

	public void SalvarVisita(Visita visita) {
		this.oRoteiroVisitasDAL.SalvarVisita(visita);
	}

	public boolean verificaRoteiroClientePendente() {
		return oRoteiroVisitasDAL.verificaRoteiroClientePendente();
	}

	public boolean VerificarAtendido(int codigoCliente) {
		return oRoteiroVisitasDAL.VerificarAtendido(codigoCliente);
	}

	public boolean verificaAtendimentoRotasAnteriores(int codigoCliente, int diasRota) {
		// With access right 202/9, the window is widened by the days from the first work day of
		// the week to now. For example, a window of 1 with 3 days elapsed becomes 4.
		if (App.getUsuario().CheckIfAccessIsGranted(202, 9)) {
			diasRota += (int) DateUtils.diasEntreDatas(DateUtils.getFirstWorkDayOfWeek().getTime(), new Date());
		}

		return oRoteiroVisitasDAL.verificaAtendimentoRotasAnteriores(codigoCliente, diasRota);
	}

	public boolean verificaAtendidoOuJustificadoHoje(int codcli) {
		// True only when the data layer finds an attendance or justification for today and
		// OBRIGA_CHECKIN_NO_MESMO_DIA is off. That setting is off by default.
		return oRoteiroVisitasDAL.verificaAtendidoOuJustificadoHoje(codcli) &&
				!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGA_CHECKIN_NO_MESMO_DIA", Boolean.FALSE);
	}

	/**
	 * The alteration is registered before the visit is built. Any exception is rethrown to the
	 * caller; the alteration can stay stored without a saved visit.
	 */
	public void adiarVisita(RoteiroVisitaAlt roteiroVisitaAlt, RoteiroVisita roteiroVisita) {
		try {
			this.oRoteiroVisitasDAL.registrarAlteracao(roteiroVisitaAlt);
			Visita visita = this.NovaVisita(roteiroVisita.getCodigoCliente(), App.getUsuario());

			// The reason code is fixed at 999, and start and end are both set to now, so the saved
			// visit has no duration.
			visita.setCodmotivo(999);
			visita.setDtInicio(new Date());
			visita.setDtTermino(new Date());
			visita.setRoteiroVisitaAl(roteiroVisitaAlt);
			visita.setAssunto(App.getAppContext().getString(R.string.BLL_MSG_ADIAMENTO_VISITA,
					roteiroVisita.getCodigo(), roteiroVisita.getDataInicio(),
					roteiroVisitaAlt.getDataInicio(), App.getUsuario().getRcaId()));
			visita.setGeolocalizacao(App.getGeoLocalizacaoAtual());
			this.SalvarVisita(visita);
		} catch (Exception e) {
			// Checked and unchecked failures are both wrapped, so callers only ever see a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public RoteiroVisitaAlt AnteciparVisita(RoteiroVisita roteiroVisita) {

		RoteiroVisitaAlt alteracao = new RoteiroVisitaAlt(roteiroVisita);
		alteracao.setDataInicio(new Date());
		// 900000 ms is 15 minutes, so the anticipated window runs from now to 15 minutes later.
		alteracao.setDataTermino(new Date(Calendar.getInstance().getTimeInMillis()+900000));
		alteracao.setDataAlteracao(new Date());

		// Type 2 marks this as an anticipation. The alteration is stored before it is returned,
		// and no visit is created here.
		alteracao.setTipo(2);

		oRoteiroVisitasDAL.registrarAlteracao(alteracao);

		return alteracao;

	}

	public int consultarQuantidadeJustificativasCliente(int codigo, String periodo) {
		try {
			return oRoteiroVisitasDAL.consultarQuantidadeJustificativasCliente(codigo, periodo);
		} catch (Exception ex) {
			// A failure is printed and 0 is returned, which looks the same as a customer with no
			// justifications.
			ex.printStackTrace();
		}
		return 0;
	}
}
