/*
 * Converts a domain product into the remote-services catalog product, filling prices, tax values,
 * stock and packaging, then applies display settings read through Configuracoes. Some settings
 * come from the branch and decimal places of the current order, so conversion needs
 * App.getPedido() to return an order. criaEmbalagem builds the packaging passed to the
 * constructor, and each other helper reads one setting.
 */
package selratia.android.utilities

import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.Entity.OrigemConfiguracoes
import selratia.remoteservices.Entity.Embalagem

class UtilCatalogo {

    /**
     * One price field is the price without taxes plus IPI and ST; e.g. 100 + 5 + 10 gives 115.
     */
    fun converteProduto(produto: selratia.android.Entity.Produto): selratia.remoteservices.Entity.Produto {

        // Converte produto de domínio para produto de catalogo

        return selratia.remoteservices.Entity.Produto(
            produto.codigo.toString(),
            produto.descricao,
            criaEmbalagem(produto),
            0.0,
            produto.precoVenda,
            produto.precoTabela,
            produto.precoSemImpostos,
            produto.precoSemImpostos + produto.impostos.valorIPI + produto.impostos.valorST,
            produto.impostos.valorST,
            produto.impostos.valorIPI,
            produto.estoqueDisponivel,
            produto.informacoesTecnicas,
            "",
            produto.marca,
            produto.qtUnit,
            produto.qtUnitCX,
            produto.obs
        ).also {
            it.percDescontoInformado = produto.percDescontoInformado
            it.isInseridoPedido = produto.isPreviamenteInseridoPedido
            it.setVendaPorEmbalagem(isVendaEmbalagem())
            it.isUsarQtUnitEmbalagem = usaQtdUnitProduto()
            // Uses the selected packaging's factor when the sale price includes packaging,
            // otherwise the product's unit quantity.
            it.fatorUnit = if (produto.isPrecoVendaComEmbalagem) produto.embalagemSelecionada.fator else produto.qtUnit
            // A nonzero NUMCASASDECIMAIS_EXIBICAO overrides the decimal places; its default 0
            // falls back to the order's numCasasDecimaisVenda. For example, a setting of 3 gives
            // 3, and no setting gives the order's value.
            it.setNumCasasDecimaisVenda(
                if (getNumCasasDecimaisExibicao() != 0) getNumCasasDecimaisExibicao()
                else App.getPedido().configuracoes.numCasasDecimaisVenda
            )
        }
    }
    fun getNumCasasDecimaisExibicao(): Int {

        return Configuracoes.ObterConfiguracaoInteger(
            OrigemConfiguracoes.SelraTia,
            "NUMCASASDECIMAIS_EXIBICAO",
            0
        ) as Int
    }

    fun usaQtdUnitProduto(): Boolean {

        return Configuracoes.ObterConfiguracaoBoolean(
            OrigemConfiguracoes.SelraTia,
            "USAR_QT_UNIT_PROD_EXIBICAO",
            false
        )
    }

    fun isVendaEmbalagem(): Boolean {
        // Reads the packaging-sale flag of the current order's branch, defaulting to false.
        return Configuracoes.ObterConfiguracaoFilialBoolean(
            App.getPedido().filial.codigo,
            "FIL_UTILIZAVENDAPOREMBALAGEM",
            false
        )
    }

    fun criaEmbalagem(produto: selratia.android.Entity.Produto): Embalagem {

        // The multiple is sent only when the product uses quantity multiples; otherwise it is 0.0.
        return Embalagem(
            produto.codigoBarras,
            produto.embalagem,
            if (produto.isUsaMultiploQtde) produto.multiplo else 0.0
        )
    }

}
