/*
 * Imports orders, quotes and critiques from files through the import DAL, handing loaded orders
 * and quotes to Pedidos and each critique to Criticas. Order and quote imports return 1 on success
 * and 0 when the file cannot be read. They throw when the file is read but yields nothing.
 */
package selratia.android.BLL;

import java.io.IOException;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.Entity.Critica;
import selratia.android.Entity.Pedido;
import selratia.android.Exceptions.BLLGeneralException;

public class Importacoes {
	public selratia.android.DAL.Importacoes importDAL; 
	
	public Importacoes() {
		importDAL = new selratia.android.DAL.Importacoes();
	}
	
	public List<String> getPedidosAImportar() {
		return importDAL.listarArquivosPedidos();
	}
	
	public List<String> getOrcamentosAImportar() {
		return importDAL.listarArquivosOrcamentos();
	}

	/**
	 * An IOException is only logged and gives 0; a null order from a readable file throws
	 * BLLGeneralException, and other exceptions from importarPedido propagate.
	 */
	public int importarPedidoSD(String filename) throws BLLGeneralException {
		try {
			Pedido pedidoAImportar = importDAL.carregarPedidoSD(filename);
			if(pedidoAImportar != null) {
				Pedidos oPedidos = new Pedidos();
				oPedidos.importarPedido(pedidoAImportar);
				return 1;
			} else {
				throw new BLLGeneralException("Ocorreu um erro ao carregar o conteúdo do arquivo de Pedido");
			}
		} catch (IOException e) {
			Log.e("Import",  "Falha ao abrir arquivo de Pedido");
		}

        // O Pedido não foi importado devido a erro.
        return 0;
	}

    /**
     * Same outcomes as importarPedidoSD, for quote files passed to importarOrcamento.
     */
    public int importarOrcamentoSD(String filename) throws BLLGeneralException{
        try {
            Pedido pedidoAImportar = importDAL.carregarOrcamentoSD(filename);
            if(pedidoAImportar != null) {
                Pedidos oPedidos = new Pedidos();
                oPedidos.importarOrcamento(pedidoAImportar);
                return 1;
            } else {
                throw new BLLGeneralException("Ocorreu um erro ao carregar o conteúdo do arquivo de Orçamento");
            }
        } catch (IOException e) {
            Log.e("Import",  "Falha ao abrir arquivo de orçamento");
        }

        // O orçamento não foi importado devido a erro.
        return 0;
    }
	
	/**
	 * Never returns null: a read failure or a null result becomes an empty array, so callers can
	 * loop over it without a check.
	 */
	public Critica[] getCriticasAImportar() {
		Critica[] criticas;
		
		try {
			criticas = importDAL.carregarCriticasSD();
		} catch (IOException e) {
			Log.i("Import",  "Não existem criticas a serem importadas");
			criticas = null;
		}
		
		if (criticas == null) {
			return new Critica[0];
		} else {			
			return criticas;
		}
	}
	
	public void importarCriticaSD(Critica critica) {
		Criticas oCriticas = new Criticas();
		oCriticas.importarCritica(critica);
	}
}
