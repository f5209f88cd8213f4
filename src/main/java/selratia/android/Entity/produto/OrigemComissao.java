/*
 * Serializable snapshot of the inputs behind a commission for one order line. Its single
 * constructor copies identifiers and settings out of a Pedido, a Produto, the logged-in user from
 * App and its three commission arguments. It also converts the discount and commission fractions
 * to percentages. After construction the object holds only plain public fields, with no link back
 * to its sources.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;

import norvavan.android.Data.Utilities.Math;
import selratia.android.App;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

public class OrigemComissao implements Serializable {
    public long numPed;
    public int numSeq;
    public int codProd;
    public String origemPed;
    public long codAuxiliar;
    public String codFilial;
    public int numRegiao;
    public double perDesc;
    public int codUsur;
    public int codCli;
    public String codCob;
    public int codPlPag;
    public String tipoVend;
    public String tipoVenda;
    public int tipoAvaliacaoComissao;
    public int ordemAvaliacaoComissaoRca;
    public boolean usaComissaoPorRca;
    public boolean usaComissaoPorCliente;
    public boolean usaComissaoPorLinhaProd;
    public boolean comissaoRcaTipoVenda;
    public boolean considerarComissaoZero;
    public String codRotinaComis;
    public int codComis;
    public double perCom;
    public String tipoComissao;

    /**
     * Every object reached through pedido (filial, cliente, cobranca, planoPagamento,
     * representante, configuracoes) and App.getUsuario() must be non-null, or the constructor
     * throws NullPointerException. Only the selected packaging is null-checked.
     */
    public OrigemComissao(Pedido pedido, Produto produto, String codRotinaComis, int codComis, String tipoComissao) {
        this.numPed = pedido.getNumPedido();
        this.numSeq = produto.getSequencia();
        this.codProd = produto.getCodigo();
        this.origemPed = "F";
        // Takes the selected packaging's barcode when one is chosen, and the product's own barcode
        // otherwise.
        this.codAuxiliar = produto.getEmbalagemSelecionada() != null ? produto.getEmbalagemSelecionada().getCodBarras() : produto.getCodigoBarras();
        this.codFilial = pedido.getFilial().getCodigo();
        this.numRegiao = pedido.getNumRegiao();
        // Rounds the discount fraction to the order's sale decimal places, with midpoints rounded
        // away from zero, then scales it to a percentage. For example, 0.1234 with 2 places gives
        // 0.12, stored as 12.0.
        this.perDesc = Math.round(produto.getPercDesconto(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO) * 100.0;
        this.codUsur = App.getUsuario().getRcaId();
        this.codCli = pedido.getCliente().getCodigo();
        this.codCob = pedido.getCobranca().getCodigo();
        this.codPlPag = pedido.getPlanoPagamento().getCodigo();
        this.tipoVend = pedido.getRepresentante().getTipoVendedor();
        // VP when isVendaPrazo() is true, VV otherwise.
        this.tipoVenda = pedido.getPlanoPagamento().isVendaPrazo() ? "VP" : "VV";
        this.tipoAvaliacaoComissao = pedido.getFilial().getTipoAvalicacaoComissao();
        this.ordemAvaliacaoComissaoRca = pedido.getConfiguracoes().getOrdemAvaliacaoComissaoRCA();
        this.usaComissaoPorRca = pedido.getConfiguracoes().isUsarComissaoPorRCA();
        this.usaComissaoPorCliente = pedido.getConfiguracoes().isUsarComissaoPorCliente();
        this.usaComissaoPorLinhaProd = pedido.getConfiguracoes().isUsarComissaoPorLinhaDeProdutos();
        this.comissaoRcaTipoVenda = pedido.getConfiguracoes().isControlarComissaoTipoVenda();
        this.considerarComissaoZero = pedido.getFilial().isConsiderarComissaoZerada();
        this.codRotinaComis = codRotinaComis;
        this.codComis = codComis;
        // Scaled without rounding, unlike perDesc: 0.025 becomes 2.5.
        this.perCom = produto.getPercComissao() * 100.0;
        this.tipoComissao = tipoComissao;
    }

    public String getCodRotinaComis() {
        return codRotinaComis;
    }
}
