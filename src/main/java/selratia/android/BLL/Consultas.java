/*
 * Business layer over one data-access object for fixed-price, quantity-discount and gift policies,
 * including the "Brindeex" policies, and for client birthday lookups. Most methods forward their
 * arguments and results unchanged. The gift-policy loaders add a second pass that fills each
 * returned policy with its prizes. The single-policy loader runs four fill calls in turn on the
 * same object. Dispose passes the release on to the shared data object.
 */
package selratia.android.BLL;

import java.util.Date;
import java.util.List;

import selratia.android.Entity.Cliente;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.Entity.Consultas.PoliticaDescontoQuantidade;
import selratia.android.Entity.Consultas.PoliticaPrecoFixo;
import selratia.android.Entity.GenericObjectBrindeex;
import selratia.android.Entity.Pedido;

public class Consultas {
    /**
     * Shared by every method and created with the instance, so the facade can be used right after
     * construction.
     */
    public selratia.android.DAL.Consultas oConsultasDAL = new selratia.android.DAL.Consultas();

    public void Dispose() {
        this.oConsultasDAL.Dispose();
    }

    public List<PoliticaPrecoFixo> listarPrecosFixos() {
        return this.oConsultasDAL.listaPoliticasPrecoFixo();
    }

    public List<PoliticaDescontoQuantidade> listarDescontoQuantidade() {
        return this.oConsultasDAL.listaPoliticasDescQuantidade();
    }

    public List<PoliticaBrinde> listarBrindes() {
        return this.oConsultasDAL.listaPoliticasBrindes();
    }

    /**
     * The header loads first. Items are fetched only when a header exists and carregarItens is
     * true, so an unknown code returns null and false leaves the items unset.
     */
    public PoliticaBrinde carregarPoliticaBrinde(long codigo, boolean carregarItens) {
        PoliticaBrinde resultado = this.oConsultasDAL.carregarPoliticaBrindeHeader(codigo);
        if (resultado != null && carregarItens) {
            resultado.setItens(this.oConsultasDAL.CarregarPoliticaBrindeItens(resultado));
        }

        return resultado;
    }

    public List<Cliente> carregarClientesAniversariantes(Date dataInicial, Date dataFinal, int ordenacao) {
        return this.oConsultasDAL.carregarClientesAniversariantes(dataInicial, dataFinal, ordenacao);
    }

    /**
     * Only the client's code reaches the data layer, so cliente must not be null.
     */
    public List<Cliente.ContatoCliente> carregarContatosAniversariantes(Cliente cliente) {
        return this.oConsultasDAL.carregarContatosAniversariantes(cliente.getCodigo());
    }

    public List<PoliticaBrindeex> listarPoliticasBrindeex() {
        List<PoliticaBrindeex> resultado = this.oConsultasDAL.listarPoliticasBrindeex();
        // A null or empty list is returned as it came. Otherwise each policy is filled in place
        // with its prizes, so the returned list holds the same objects, now populated.
        if (resultado != null && !resultado.isEmpty()) {
            for (PoliticaBrindeex politica : resultado)
                this.oConsultasDAL.carregarPremiosBrindeex(politica);
        }
        return resultado;
    }


    /**
     * The header is loaded, then prizes, validations, group items and restrictions are filled into
     * that same object in this order before it is returned.
     */
    public PoliticaBrindeex carregarPoliticaBrindeex(int Codigo) {
        PoliticaBrindeex resultado = this.oConsultasDAL.carregarPoliticaBrindeex(Codigo);
        this.oConsultasDAL.carregarPremiosBrindeex(resultado);
        this.oConsultasDAL.carregarValidacoessBrindeex(resultado);
        this.oConsultasDAL.carregarItensDoGrupo(resultado);
        this.oConsultasDAL.carregarRestricoesBrindeex(resultado);
        return resultado;
    }


    public GenericObjectBrindeex obterListaBrindeexPorProduto(Pedido pedido, int produto, boolean fSomenteBonificar) {
        return this.oConsultasDAL.obterListaBrindeexPorProduto(pedido, produto, fSomenteBonificar);
    }

    public List<PoliticaBrindeex> listarPoliticasBrindeexPorCodigo(GenericObjectBrindeex genericObject) {
        List<PoliticaBrindeex> resultado = this.oConsultasDAL.listarPoliticasBrindeexPorCodigo(genericObject);
        if (resultado != null && !resultado.isEmpty()) {
            // The loop walks an array copy of the list rather than the list itself while each
            // policy's prizes are loaded.
            PoliticaBrindeex arrayResult[] = resultado.toArray(new PoliticaBrindeex[resultado.size()]);
            for (PoliticaBrindeex politica : arrayResult)
                this.oConsultasDAL.carregarPremiosBrindeex(politica);

        }
        return resultado;

    }

    public boolean carregarPoliticaBrindeexValida(int numPedido) {
        return this.oConsultasDAL.carregarPoliticaBrindeexValida(numPedido);
    }

}
