/*
 * Lists product departments for filtering and sets or clears their filter flags through one
 * data-access object. The order-aware list narrows the departments when the branch's
 * VALIDA_RESTRICAO_PRODUTO_POR_TIPO_VENDA setting is on and the data layer reports a restriction
 * for the order's sale type. Both list methods can prepend a synthetic "all departments" entry
 * with code 0.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.Pedido;
import selratia.android.R;

public class DepartamentosProduto {
    public selratia.android.DAL.DepartamentosProduto oDepartamentosProdutoDAL = new selratia.android.DAL.DepartamentosProduto();

    public void AtualizarFlagFiltro(int codigo, Boolean filtrar) {
        this.oDepartamentosProdutoDAL.AtualizarFlagFiltro(codigo, filtrar);
    }

    public void LimpaFlagFiltro() {
        this.oDepartamentosProdutoDAL.LimpaFlagFiltro();
    }

    public void Dispose() {
        if (this.oDepartamentosProdutoDAL != null)
            this.oDepartamentosProdutoDAL.Dispose();
    }

    public List<DepartamentoProduto> ListarDepartamentos(Boolean incluirTodos) {
        List<DepartamentoProduto> result = this.oDepartamentosProdutoDAL.ListarDepartamentos();
        // The "all" entry is added only when the list has items, so an empty result stays empty. A
        // non-null, mutable list is assumed.
        if (incluirTodos)
            if (result.size() > 0) {
                DepartamentoProduto todos = new DepartamentoProduto();
                todos.setCodigo(0);
                todos.setNome(App.getAppContext().getString(R.string.BLL_TODOS_DEPTOS));
                // Index 0 places the entry first, and code 0 tells it apart from real departments.
                result.add(0, todos);
            }

        return result;
    }

    /**
     * Requires the order's branch, and its sale type whenever the setting is on.
     */
    public List<DepartamentoProduto> ListarDepartamentos(Boolean incluirTodos, Pedido pedido) {

        List<DepartamentoProduto> result = null;

        // Reads the branch setting with default false. When it is off, or no restriction exists
        // for the branch and sale type, the full department list is used.
        if (Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "VALIDA_RESTRICAO_PRODUTO_POR_TIPO_VENDA", false, false)) {
            if (this.oDepartamentosProdutoDAL.verificaExistenciaRestricao(pedido.getFilial().getCodigo(), pedido.getTipoVenda().getCodigo()))
                result = this.oDepartamentosProdutoDAL.listarDepartamentosVendaBonificada(pedido.getFilial().getCodigo(), pedido.getTipoVenda().getCodigo());
            else
                result = this.oDepartamentosProdutoDAL.ListarDepartamentos();
        } else {
            result = this.oDepartamentosProdutoDAL.ListarDepartamentos();
        }

        // Same rule as the single-argument overload: no "all" entry is added to an empty list.
        if (incluirTodos)
            if (result.size() > 0) {
                DepartamentoProduto todos = new DepartamentoProduto();
                todos.setCodigo(0);
                todos.setNome(App.getAppContext().getString(R.string.BLL_TODOS_DEPTOS));
                result.add(0, todos);
            }

        return result;
    }
}
