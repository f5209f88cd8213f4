package selratia.android.BLL;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import selratia.android.Entity.Destinatario;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Recado;
import selratia.android.Entity.Setor;
import selratia.android.Entity.User;

/**
 * Classe de regras de negócio para recados
 *
 */
public class Recados {
	
	/**
	 * Usuário solicitante
	 */
	public User oUsuario;
	/**
	 * Objeto de acesso a dados para recados
	 */
	public selratia.android.DAL.Recados oRecadosDAL;
	
	/**
	 * Cria uma instancia de Recados informando o usuário solicitante
	 * 
	 * @param oUsuario Usuário solicitante
	 */
	public Recados(User oUsuario){
		this.oUsuario = oUsuario;
		this.oRecadosDAL = new selratia.android.DAL.Recados();
	}
	/**
	 * Liberação de recursos
	 */
	public void Dispose(){
		this.oRecadosDAL.Dispose();
	}
	
	
	/**
	 * Lista os setores, incluindo o registro de seleção
	 * 
	 * @return Lista de setores
	 */
	public List<Setor> listarSetores(){
		// The DAL list must be mutable, because the placeholder is inserted at index 0.
		List<Setor> out = this.oRecadosDAL.listarSetores();
		
		//Inclui o registro de seleção
		Setor oSel = new Setor();
		// Code -1 marks the "select a sector" entry, which is not a real sector.
		oSel.setCodigo(-1);
		oSel.setDescricao("[Selecione um setor]");
		out.add(0, oSel);
		
		
		return out;
	}
	
	/**
	 * Novo recado
	 * 
	 * @return Recado a ser salvo
	 */
	public Recado NovoRecado(){
		Recado oRecado = new Recado();
		// The message number comes from the DAL before anything is saved.
		oRecado.setCodigo(this.oRecadosDAL.ObterNumeroRecado());
		oRecado.setCodUsuario(this.oUsuario.getId());
		oRecado.setCodRCA(this.oUsuario.getRcaId());
		oRecado.setData(new Date());
		// Every new message starts with status "0".
		oRecado.setStatus("0");
		
		return oRecado;
	}
	
	/**
	 * Salva o recado
	 * 
	 * @param oRecado Recado a ser salvo
	 */
	public void SalvarRecado(Recado oRecado){
		this.oRecadosDAL.SalvarRecado(oRecado);
	}
	
	/**
	 * Lista os recados
	 * 
	 * @return Lista de recados
	 */
	public List<Recado> ListarRecados() {
		// True only when the setting is exactly "N". The default "S" gives false.
		boolean bNotificacaoPosEnvio = Configuracoes.ObterConfiguracaoString(
				OrigemConfiguracoes.SelraTia,
				"APRESENTAR_MSG_POS_ENVIO",
				"S").equals("N");
		return this.oRecadosDAL.ListarRecados(bNotificacaoPosEnvio);
	}

	/**
	 * Exclui um recado
	 * 
	 * @param idRecado Código do recado
	 */
	public void ExcluirRecado(long idRecado) {
		this.oRecadosDAL.ExcluirRecado(idRecado);
	}

	/**
	 * Lista os destinatários possíveis para um recado
	 * 
	 * @param codSetor Setor informado
	 * @param nome Texto que o nome deve conter
	 * @return Lista de destinatários cadastrados
	 */
	public List<Destinatario> ListarDestinatarios(int codSetor, String nome) {
		return this.oRecadosDAL.ListarDestinatarios(codSetor, nome);
	}

	/**
	 * Lista os destinatários agrupados por setor
	 *
	 * @param codSetor Setor informado
	 * @param searchText Texto para busca
	 * @param ignoreProxy Ignorar os registros do cache da proxy
	 * @return Lista de destinatários cadastrados
	 */
	public List<Pair<Setor, List<Destinatario>>> ListarDestinatarios(int codSetor, String searchText, boolean ignoreProxy) {


		// The initial -1 means the first recipient starts a group. A sector with code -1 at the
		// head of the list opens no group.
		int idSetor = -1;
		Pair<Setor, List<Destinatario>> currentItem = null;

		//Ordena por setor para agrupar
		List<Destinatario> ListaDestinatarios = this.oRecadosDAL.ListarDestinatarios(-1, codSetor, searchText, ignoreProxy);
		// Grouping only splits when the sector code changes. Without this sort, one sector would
		// appear as several groups.
		Collections.sort(ListaDestinatarios, Destinatario.getComparatorSetor());

		List<Pair<Setor, List<Destinatario>>> groupedList = new ArrayList<>();
		for (Destinatario oDestinatario: ListaDestinatarios){
			//Inicia um novo grupo de destinatários se necessário
			if (idSetor != (oDestinatario.getSetor().getCodigo())){
				idSetor = oDestinatario.getSetor().getCodigo();
				if (currentItem != null)
					groupedList.add(currentItem);
				currentItem = new Pair<>(oDestinatario.getSetor(), new ArrayList<Destinatario>());
				// The sector is kept only in the pair. Returned recipients always have a null
				// setor, so read it from the pair's first element.
				oDestinatario.setSetor(null);
			}
			oDestinatario.setSetor(null);
			// The null check drops recipients that come before any group was opened.
			if (currentItem != null) currentItem.second.add(oDestinatario);
		}

		//adiciona o ultimo item
		if (currentItem != null) groupedList.add(currentItem);

		return groupedList;
	}

	/**
	 * Carrega um destinatário específico
	 * 
	 * @param codigoRemetente Código do remetente
	 * @param nomeRemetente Nome do remetente
	 * @return Destinatário carregado
	 */
	public Destinatario CarregarDestinatario(int codigoRemetente, String nomeRemetente) {
		return this.oRecadosDAL.CarregarDestinatario(codigoRemetente, nomeRemetente);
	}
	
	/**
	 * Salva o tempo de leitura da mensagem
	 * 
	 * @param idRecado
	 * @param tempoLeitura
	 */
	public void SalvarTempoLeitura(long idRecado, long tempoLeitura) {
		this.oRecadosDAL.SalvarTempoLeitura(idRecado, tempoLeitura);
	}

}
