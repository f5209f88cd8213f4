/*
 * Handles the business rules for pronta entrega notes and stock by wrapping a data-access object
 * of the same name, which the constructor creates and Dispose releases. Most methods pass straight
 * through to it. Processing a note first checks that it exists and is still unprocessed. Then, in
 * one transaction, it zeroes stock if the load number changed, applies the note to stock, marks
 * the note processed and records the current load. DefinirDadosProntaEntrega gathers the next note
 * number, series and load number and attaches them to an order.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.Pedido;
import selratia.android.Entity.ProntaEntrega.ItemEstoque;
import selratia.android.Entity.ProntaEntrega.NotaFiscalTV13;
import selratia.android.Entity.ProntaEntrega.NotaFiscalTV14;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.GeneralValidationException;

public class ProntaEntregas implements IDisposable {
	selratia.android.DAL.ProntaEntregas oProntaEntregas;
	
	public ProntaEntregas(){
		super();
		oProntaEntregas = new selratia.android.DAL.ProntaEntregas(); 
	}
	
	@Override
	public void Dispose() {
		if (oProntaEntregas != null)
			oProntaEntregas.Dispose();		
	}
		
	public void ProcessarNotaProntaEntrega(Integer pNumCar, Integer pNumNota, String pSerieNota) throws Exception {
		NotaFiscalTV13 oNotaFiscalTV13ProntaEntrega = null;
		Integer vNumcarAtual;
		
		oNotaFiscalTV13ProntaEntrega = oProntaEntregas.CarregarNotaProntaEntrega(pNumCar, pNumNota, pSerieNota);
		if (oNotaFiscalTV13ProntaEntrega == null)
			throw new BLLGeneralException("Nota Fiscal de Pronta Entrega não encontrada. Verifique os dados e/ou sincronize o aparelho.");
		if (oNotaFiscalTV13ProntaEntrega.getStatus() > 0)
			throw new BLLGeneralException("A Nota Fiscal informada já foi processada pelo sistema.");
		
		try {
			// All four writes share one transaction, so a failure at any step rolls back stock,
			// note status and the current load together.
			oProntaEntregas.DBManager().TransactionBegin();
			
			// Zera Estoque caso for uma nova carga
			vNumcarAtual = oProntaEntregas.ObterNumCarregamentoAtual();
			// When no load is recorded yet (null), stock is kept. For example, if the current load
			// is 5 and the note is for load 7, stock is zeroed before processing.
			if ( vNumcarAtual != null && !vNumcarAtual.equals(pNumCar) ) 
				oProntaEntregas.ZerarEstoque();
			
			// Processa
			oProntaEntregas.ProcessarEstoque(pNumCar, pNumNota, pSerieNota);
			oProntaEntregas.AtualizarStatusNF(pNumCar, pNumNota, pSerieNota, 1); // Muda o status para processado
			// Saving the load after processing lets the next note from a different load trigger
			// the reset above.
			oProntaEntregas.AtualizarNumCarregamentoAtual(pNumCar);
			oProntaEntregas.DBManager().TransactionCommit();				
		}catch(Exception ex){
			oProntaEntregas.DBManager().TransactionRollback();
			// Rethrows the original exception after the rollback, so callers still see the real
			// cause.
			throw ex;
		}
	}
	
	public void DefinirDadosProntaEntrega(Pedido oPedido) throws GeneralValidationException {
		NotaFiscalTV14 oNotaFiscalTV14 = new NotaFiscalTV14();
		Integer oProxNumNota;
		String oSerieNF;
		Integer oNumcar;
		
		// Each of the three lookups must succeed before the order is changed; any null throws and
		// leaves the order untouched.
		oProxNumNota = oProntaEntregas.ObterProxNumNotaFiscal();
		if (oProxNumNota == null)
			throw new GeneralValidationException("Não foi possivel obter o proximo número de Nota Fiscal disponivel para venda. Verifique o cadastro e tente novamente.");
		
		oSerieNF = oProntaEntregas.ObterSerieNotaFiscal();
		if (oSerieNF == null)
			throw new GeneralValidationException("Não foi possivel obter a Serie da Nota Fiscal de Pronta Entrega. Verifique o cadastro e tente novamente.");
		
		oNumcar = oProntaEntregas.ObterNumCarregamentoAtribuido();
		if (oNumcar == null)
			throw new GeneralValidationException("Não foi possivel obter o número do carregamento de Pronta Entrega. Verifique o cadastro e tente novamente.");
		
		oNotaFiscalTV14.setNumNotaFisca(oProxNumNota);
		oNotaFiscalTV14.setSerieNotaFiscal(oSerieNF);
		oNotaFiscalTV14.setNumCarregamento(oNumcar);
		
		oPedido.setDadosProntaEntrega(oNotaFiscalTV14);
	}
	
	public Integer ObterNumCarregamentoAtribuido() {
		return oProntaEntregas.ObterNumCarregamentoAtribuido();
    }
		
	public List<ItemEstoque> ListarEstoqueProntaEntrega(Integer pNumCar) {
	    return oProntaEntregas.ListarEstoqueProntaEntrega(pNumCar);
    }
	
	public void LimparDadosEstoqueReservaPedido() {
		oProntaEntregas.LimparDadosEstoqueReservaPedido();
	}
	
	public void ProcessarQuantidadePedidoAtual(Pedido pPedido) {		
		oProntaEntregas.ProcessarQuantidadePedidoAtual(pPedido);
	}	
	
	public void CancelarQuantidadeReservadaPedido(Pedido pPedido) {
		oProntaEntregas.CancelarQuantidadeReservadaPedido(pPedido);
	}
		
}
