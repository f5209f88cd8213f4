/*
 * Lists client/product/supplier records through the data-access object. When the filter asks for
 * route clients only, it first resolves the client codes scheduled in the route for the filter's
 * date range. It writes them into the filter as a comma-separated string, so the filter object is
 * modified before the DAL reads it.
 */
package selratia.android.BLL;

import java.util.List;

import org.joda.time.LocalDate;

import selratia.android.Entity.ClientesProdutosFornecedor;

public class ClientesProdutosFornecedores {
	
	public selratia.android.DAL.ClientesProdutosFornecedores oClientesProdutosFornecedoresDAL = new selratia.android.DAL.ClientesProdutosFornecedores(); 
	
	public ClientesProdutosFornecedores(){
		
	}

	public List<ClientesProdutosFornecedor> ListarClientesProdutosFornecedores(ClientesProdutosFornecedor oClientesProdutosFornecedor){
		List<Integer> listaClientes;
		
		// Only the route-restricted case touches the filter; otherwise it is passed to the DAL as
		// received.
		if(oClientesProdutosFornecedor.isApenasClientesRota()) {
			// Wrapping in Joda LocalDate and converting back drops the time of day, so both bounds
			// become midnight of their dates.
			listaClientes = new Clientes().ListarCodigoClientesPeriodoRoteiro(new LocalDate(oClientesProdutosFornecedor.getDataInicial()).toDate(), new LocalDate(oClientesProdutosFornecedor.getDataFinal()).toDate());
			if(listaClientes.size() > 0){
				// List.toString gives "[3, 15]"; stripping the brackets leaves "3, 15".
				oClientesProdutosFornecedor.setFiltroCodigoClientes(listaClientes.toString().replace("[","").replace("]",""));
			}else{
				// No route clients yields "-1" instead of an empty string.
				oClientesProdutosFornecedor.setFiltroCodigoClientes("-1");
			}
			
		}
		return oClientesProdutosFornecedoresDAL.ListarClientesProdutosFornecedores(oClientesProdutosFornecedor);
	}
	
	public List<ClientesProdutosFornecedor> ListarProdutosFornecedores(String codFornecedor, String codProduto){
		return oClientesProdutosFornecedoresDAL.ListarProdutosFornecedores(codFornecedor, codProduto);
	}
	
	public List<ClientesProdutosFornecedor> listarLinhaProdutos(String codigoCliente, String codigoFornecedor)
	{
		return oClientesProdutosFornecedoresDAL.listarLinhaProdutos(codigoCliente, codigoFornecedor);
	}
	

	public void Dispose() {
		if(oClientesProdutosFornecedoresDAL != null)
			oClientesProdutosFornecedoresDAL.Dispose();
	}
}
