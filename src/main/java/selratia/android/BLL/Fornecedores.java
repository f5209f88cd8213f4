/*
 * Supplier queries for filter, positivation and campaign lists, forwarded to one data-access
 * object. The two list methods that take incluirTodos prepend a synthetic "all suppliers" entry
 * with code 0 and a localized name. The other methods pass their arguments and results through
 * unchanged. The flag methods set or clear the suppliers' filter state in the data layer.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.CabecalhoAgrupamentoFornecedor;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.produto.Search;
import selratia.android.R;

public class Fornecedores {
    public selratia.android.DAL.Fornecedores oFornecedoresDAL = new selratia.android.DAL.Fornecedores();

    public void Dispose() {
        if (this.oFornecedoresDAL != null)
            this.oFornecedoresDAL.Dispose();
    }

    public List<Fornecedor> ListarFornecedores(Boolean incluirTodos) {
        List<Fornecedor> result = this.oFornecedoresDAL.ListarFornecedores();
        // Unlike the department lists, the entry is added even to an empty list, so a caller may
        // receive only the "all" item. The returned list must be non-null and mutable for add at
        // index 0.
        if (incluirTodos) {
            Fornecedor todos = new Fornecedor();
            todos.setCodigo(0);
            todos.setNome(App.getAppContext().getString(R.string.BLL_TODOS_FORNECEDORES));
            result.add(0, todos);
        }

        return result;
    }

    public List<ClientesProdutosFornecedor> listarFornecedoresPositivacao(String codCliente) {
        return this.oFornecedoresDAL.getFornecedores(codCliente);
    }

    public List<ClientesProdutosFornecedor> listarFornecedoresPrincipais(String codCliente) {
        return this.oFornecedoresDAL.getFornecedoresPrincipais(codCliente);
    }

    /**
     * The order and search criteria go to the data layer together, so the result depends on both.
     */
    public List<Fornecedor> listarFornecedoresDisponiveisCliente(Pedido pedido, Search search) {
        return this.oFornecedoresDAL.listarFornecedoresDisponiveisCliente(pedido, search);
    }

    public CabecalhoAgrupamentoFornecedor obterCabecalhoFornecedor(Pedido pedido, int codigoFornecedor) {
        return this.oFornecedoresDAL.obterCabecalhoFornecedor(pedido, codigoFornecedor);
    }

    public void AtualizarFlagFiltro(int codigo, Boolean filtrar) {
        this.oFornecedoresDAL.AtualizarFlagFiltro(codigo, filtrar);
    }

    public void LimpaFlagFiltro() {
        this.oFornecedoresDAL.LimpaFlagFiltro();
    }

    /**
     * Same prepending rule as ListarFornecedores, applied to the campaign supplier list.
     */
    public List<Fornecedor> ListarFornecedorCampanhas(Boolean incluirTodos) {
        List<Fornecedor> result = this.oFornecedoresDAL.ListarFornecedorCampanhas();
        if (incluirTodos) {
            Fornecedor todos = new Fornecedor();
            todos.setCodigo(0);
            todos.setNome(App.getAppContext().getString(R.string.BLL_TODOS_FORNECEDORES));
            result.add(0, todos);
        }

        return result;
    }

    public Fornecedor ObterFornecedorDoProduto(int codProduto) {
        return this.oFornecedoresDAL.ObterFornecedorDoProduto(codProduto);
    }
}
