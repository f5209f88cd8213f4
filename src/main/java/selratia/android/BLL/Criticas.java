/*
 * Business layer for order critiques over one data-access object: loading, listing and saving them
 * for orders and quotes, and importing them. Most calls forward unchanged. importarCritica fills
 * defaults first, and carregarCriticasSincronismo turns any failure into a logged null result.
 */
package selratia.android.BLL;

import java.io.IOException;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.Entity.Critica;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;

public class Criticas {
    public selratia.android.DAL.Criticas oCriticasDAL = new selratia.android.DAL.Criticas();

    public Critica CarregarCriticaPedido(long numPedido, String tipoOperacao) throws IOException {
        return this.oCriticasDAL.CarregarCriticaPedido(numPedido, tipoOperacao);
    }

    public void Dispose() {
        // Null-checked because the public field can be reassigned after construction.
        if (this.oCriticasDAL != null)
            this.oCriticasDAL.Dispose();
    }

    public List<Critica> ListarCriticas() {
        return this.oCriticasDAL.ListarCriticas();
    }

    public List<Critica> ListarCriticasPedido(long numPedido, int filtro, String tipoOperacao) {
        return this.oCriticasDAL.ListarCriticasPedido(numPedido, filtro, tipoOperacao);
    }

    public void SalvarCriticaPedido(Critica critica, byte[] dadosCritica) {
        this.oCriticasDAL.SalvarCriticaPedido(critica, dadosCritica);
    }

    public void SalvarErroCriticaPedido(String idCritica) {
        this.oCriticasDAL.SalvarErroCriticaPedido(idCritica);
    }

    public void SalvarCriticaOrcamento(Critica critica, byte[] dadosCritica) {
        this.oCriticasDAL.SalvarCriticaOrcamento(critica, dadosCritica);
    }

    public void importarCritica(Critica critica) {
        // A critique with no ERP position is stored as Desconhecido with ERP order number 0, so
        // the saved record never carries a null position.
        if (critica.getPosicaoPedidoERP() == null) {
            critica.setPosicaoPedidoERP(PosicaoPedidoEnum.Desconhecido);
            critica.setNumPedidoERP(0L);
        }

        this.oCriticasDAL.SalvarCriticaImportada(critica);
    }

    public List<Critica> carregarCriticasSincronismo(String numPedido) {
        try {
            return this.oCriticasDAL.carregarCriticasSincronismo(numPedido);
        } catch (Exception ex) {
            // Falls back to the method name as the log text when the exception has no message.
            // Callers must handle the null return.
            String message = ex.getMessage() != null ? ex.getMessage() : "carregarCriticasSincronismo";
            Log.e("Criticas.BLL", message);
            return null;
        }
    }
}
