package selratia.android.BLL;

import java.util.List;
import norvavan.tributacao.Tributar;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.CotaProduto;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Regiao;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;

public class Pedidos {

    /**
     * This must be assigned before any item is added, since every read and write of items goes
     * through it.
     */
    public selratia.android.DAL.Pedidos oPedidosDAL;
    /**
     * While this is true, every item added is kept as a separate line instead of merged.
     */
    public boolean removendoDescontoSimulador = false;

    public void adicionarItemPedido(Pedido oPedido, Produto oProdutoGravar, Boolean forcar_nova, Boolean trunca_item_pedido) {
        boolean boolMesclarItem;
        double dVlItemDebCred = 0;
        double dVlItem = 0;
        boolean naoDebitaCC = false;
        boolean creditaPolitica = false;
        ProdutoBase oProdutoBase;
        int Tipoinsercao = 0;

        boolean substituir_produto_edicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SUBSTITUI_PRODUTO_EDICAO", false);

        /*****VERIFICAÇÃO CENTRALIZADA SE A CONFIGURAÇÃO DE DEB/CRED. RCA ESTÁ ATIVA***************/
        boolean controlarSaldoRCA = false;

        if ((oPedido.getConfiguracoes().isControlarSaldoRCA()) && (oPedido.getCliente().isUsaDebCredRCA()) && (oPedido.getRepresentante().isUsaDebitoCreditoRCA())) {
            controlarSaldoRCA = true;
        } else {
            controlarSaldoRCA = false;
        }
        /*******FIM DA VERIFICAÇÃO CENTRALIZADA DA DEB/CRED.RCA*****/

        if (oPedido.getConfiguracoes() == null) {
            boolMesclarItem = false;
        } else {
            //Verifica se a forma de validar o item esta [incluir os itens todos e não mesclar] ou a utilização do modelo novo com Chave tripla/quantidade da venda
            boolMesclarItem = (!(oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && (!oPedido.getConfiguracoes().isTruncarItemPedido())
                    || ((oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProdutoGravar.getCodigo())) || substituir_produto_edicao) ? false : true;
            // Items priced with the simulator discount, or saved while that discount is being
            // removed, are never merged. Each such item stays on its own line.
            if (oProdutoGravar.isUtilizandoDescontoSimulador()) {
                boolMesclarItem = false;
            }
            if (removendoDescontoSimulador) {
                boolMesclarItem = false;
            }
        }

        //indica se o tipo de bonificação movimenta credito rca.
        boolean movimentaCCRCA = ((oPedido.getTipoBonificObjeto() != null) && (oPedido.getTipoBonificObjeto().getMovimentaCCRCA() != null) && !oPedido.getTipoBonificObjeto().getMovimentaCCRCA() ? false : true);

        if (oProdutoGravar.isCampanhaDescontoProgressivo()) { //informna se e uma campanha progressiva.
            naoDebitaCC = true;
        } else if (oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) { //caso não seja uma campanha, verifica informações.
            //carrega sobre a campanha que a politica faz parte
            CampanhasDesconto campanhas = new CampanhasDesconto();
            CampanhaDesconto camp = campanhas.obterCampanhaDescontoNaoDebita(oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo());
            campanhas.Dispose();
            naoDebitaCC = camp.isNaoDebitCCRCA(); //informa sobre a informação de debito RCA
            creditaPolitica = camp.isCreditaPolitica(); //informa sobre a informação de credito RCA
        }

        /*******GERENCIA QUANDO O PEDIDO DEVE/PRECISA TRAVAR O SALDO NA INSERÇÃO DOS ITENS**/

        //Significa que o Rep.Tca usa D/C, e que a campanha ligada ao produto não seja de desconto progressivo ou de honrar mínimo.
        if ((controlarSaldoRCA) && ((!naoDebitaCC) || (creditaPolitica))) {
            if ((oPedido.getTipoVenda().isBonificacao() || oProdutoGravar.isItemBonificado()) && (oPedido.getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca()) && (movimentaCCRCA)) { //caso o tipo de pedido seja de bonificação movimenta conta corrente NÃO altera o débito do pedido.
                if ((oPedido.getTipoVenda().isTroca()) && !oPedido.getConfiguracoes().isUsarDebCredRCAVendasTroca()) {
                    //Pedido é uma troca dessa forma deve verificar sobre as configurações de troca para indicar se utiliza no valor inicial como débito/credito a troca.
                    dVlItemDebCred = 0;
                } else {//pedido de bonificação ou troca que pode ser acumulado o debito.
                    if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                        // A bonus item debits its whole base price, because nothing is received
                        // for it. Example: base 10, quantity 3 gives -30.
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                    } else {
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                    }
                }//fim da ação para produto que não informa um tipo de pedido como bonificação.
            } else if (((oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade() >= 0) && (oPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VF"))) { //Se o preço de venda for acima ou igual e o tipo de movimentação esta ligado para usar o item através da diferença entre venda e base.
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItem = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else { //não utiliza a base do st.
                    dVlItem = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            } else {
                // A negative margin, or any mode other than "VF", goes to dVlItemDebCred. Example:
                // venda 9, base 10, quantity 3 gives -3 debited.
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            }
        } else {  //Não tem a Deb.Credito ativo/válido.
            dVlItemDebCred = 0; //Neste caso nenhum item projeta valor de deb/cred.
        }
        //Altera o tipo de preço conforme a necessidade do item, permitindo apresentar no pedido o valor que resultou do item.
        if (oProdutoGravar.isItemBonificado()) { //Valida se o item foi lançado como bonificação.
            // A bonus item records its calculated sale price as the bonus price. Any other item
            // resets the bonus price to 0.
            oProdutoGravar.setPrecoBonificado(oProdutoGravar.getPrecoVenda()); //Informa o valor de venda, que é o valor de preço calculado com os descontos e regras comerciais!
        } else {
            oProdutoGravar.setPrecoBonificado(0); //retorna o valor para "0"
        }

        int numCasasDecimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
        // Rounding uses round-half-to-even. With 0 decimals, 2.5 becomes 2 and 3.5 becomes 4.
        oProdutoGravar.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(oProdutoGravar.getPrecoTabela(), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.TO_EVEN));

        //CARREGA ITEM//**********************************************************************
        oProdutoBase = oPedidosDAL.obtemProdutoBaseExistente(oPedido.getNumPedido(), oProdutoGravar, boolMesclarItem, oPedido.getConfiguracoes().isSomaqtvenda(),false);

        //Verifica se o item pode ser inserido mais de uma vez na dupla do pedido!
        if (forcar_nova && trunca_item_pedido && boolMesclarItem) {
            oProdutoBase = null;
        }

        // An item already in the order is updated in place (type 2). It keeps the existing
        // sequence, and its list entry is replaced at the same position, so the order of the list
        // is kept.
        if ((oProdutoBase != null) && ((oProdutoGravar.isProdutoEmEdicao()) || !boolMesclarItem)) {
            //produto existe no pedido e deve ser atualizado.
            oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
            Tipoinsercao = 2;
            oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
            oPedido.getListProdutoBase().replace(oProdutoBase, oPedido.getListProdutoBase().indexOf(oProdutoBase), new ProdutoBase(oProdutoGravar));
        } else {
            //Insere novo!!!
            if (oProdutoGravar.getSequencia() == 0) {
                oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto()); //Caso não exista ela é criada!
            }

            if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                // Since the second clause repeats the simulator test negated, this holds only when
                // the item uses the simulator discount, no simulator removal is in progress, and
                // the item was already in the order. Only then is the existing line updated (type
                // 2); every other case inserts a new line.
                if ((oProdutoGravar.isUtilizandoDescontoSimulador()) && ((!oProdutoGravar.isUtilizandoDescontoSimulador()) || ((!removendoDescontoSimulador) && (oProdutoGravar.isPreviamenteInseridoPedido())))) {
                    if (oProdutoBase != null) {
                        oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
                    }
                    Tipoinsercao = 2;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    // A fresh sequence is taken here even when one was already set. The item
                    // therefore never overwrites an existing line.
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            } else {
                if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            }
            // New items go to the front of the order's list.
            oPedido.getListProdutoBase().add(0, new ProdutoBase(oProdutoGravar));
        }
        //registra a autorização de venda usada pelo item.
        if ((oProdutoGravar.getPoliticasComerciais() != null) && (oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)) {
            // The first item that uses an authorization keeps it in the map. Later items with the
            // same authorization number do not replace the product code stored there.
            if (oPedido.getMapAutorizacoesUsadas().get(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao()) == null) {
                oPedido.getMapAutorizacoesUsadas().put(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao(), oProdutoGravar.getCodigo());
            }
        }
        // The quota must be written before the totals are recalculated. Alerts are calculated
        // last, once the totals reflect this item.
        atualizaEstoqueProdutoCota(oProdutoGravar, oPedido.getCliente().getCodigo(), oPedido.getNumPedido());
        calcularTotalizadoresPedido(oPedido);

        calcularAlertasItem(oPedido, oProdutoGravar);
        CalcularAlertasPedido(oPedido);
    }

    /**
     * This does the same as adicionarItemPedido, with two differences. It never forces a new line,
     * and it does not recalculate the order-level alerts.
     */
    public void adicionarItemPedidoEdicao(Pedido oPedido, Produto oProdutoGravar) {
        boolean boolMesclarItem;
        double dVlItemDebCred = 0;
        double dVlItem = 0;
        boolean naoDebitaCC = false;
        boolean creditaPolitica = false;
        ProdutoBase oProdutoBase;
        int Tipoinsercao = 0;

        boolean substituir_produto_edicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SUBSTITUI_PRODUTO_EDICAO", false);

        /*****VERIFICAÇÃO CENTRALIZADA SE A CONFIGURAÇÃO DE DEB/CRED. RCA ESTÁ ATIVA***************/
        boolean controlarSaldoRCA = false;

        if ((oPedido.getConfiguracoes().isControlarSaldoRCA()) && (oPedido.getCliente().isUsaDebCredRCA()) && (oPedido.getRepresentante().isUsaDebitoCreditoRCA())) {
            controlarSaldoRCA = true;
        } else {
            controlarSaldoRCA = false;
        }
        /*******FIM DA VERIFICAÇÃO CENTRALIZADA DA DEB/CRED.RCA*****/

        if (oPedido.getConfiguracoes() == null) {
            boolMesclarItem = false;
        } else {
            //Verifica se a forma de validar o item esta [incluir os itens todos e não mesclar] ou a utilização do modelo novo com Chave tripla/quantidade da venda
            boolMesclarItem = (!(oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && (!oPedido.getConfiguracoes().isTruncarItemPedido())
                    || ((oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProdutoGravar.getCodigo())) || substituir_produto_edicao) ? false : true;
            if (oProdutoGravar.isUtilizandoDescontoSimulador()) {
                boolMesclarItem = false;
            }
            if (removendoDescontoSimulador) {
                boolMesclarItem = false;
            }
        }

        //indica se o tipo de bonificação movimenta credito rca.
        boolean movimentaCCRCA = ((oPedido.getTipoBonificObjeto() != null) && (oPedido.getTipoBonificObjeto().getMovimentaCCRCA() != null) && !oPedido.getTipoBonificObjeto().getMovimentaCCRCA() ? false : true);

        if (oProdutoGravar.isCampanhaDescontoProgressivo()) { //informna se e uma campanha progressiva.
            naoDebitaCC = true;
        } else if (oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) { //caso não seja uma campanha, verifica informações.
            //carrega sobre a campanha que a politica faz parte
            CampanhasDesconto campanhas = new CampanhasDesconto();
            CampanhaDesconto camp = campanhas.obterCampanhaDescontoNaoDebita(oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo());
            campanhas.Dispose();
            naoDebitaCC = camp.isNaoDebitCCRCA(); //informa sobre a informação de debito RCA
            creditaPolitica = camp.isCreditaPolitica(); //informa sobre a informação de credito RCA
        }
        /*******GERENCIA QUANDO O PEDIDO DEVE/PRECISA TRAVAR O SALDO NA INSERÇÃO DOS ITENS**/

        //Significa que o Rep.Tca usa D/C, e que a campanha ligada ao produto não seja de desconto progressivo ou de honrar mínimo.
        if ((controlarSaldoRCA) && ((!naoDebitaCC) || (creditaPolitica))) {
            if ((oPedido.getTipoVenda().isBonificacao() || oProdutoGravar.isItemBonificado()) && (oPedido.getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca()) && (movimentaCCRCA)) { //caso o tipo de pedido seja de bonificação movimenta conta corrente NÃO altera o débito do pedido.
                if ((oPedido.getTipoVenda().isTroca()) && !oPedido.getConfiguracoes().isUsarDebCredRCAVendasTroca()) {
                    //Pedido é uma troca dessa forma deve verificar sobre as configurações de troca para indicar se utiliza no valor inicial como débito/credito a troca.
                    dVlItemDebCred = 0;
                } else {//pedido de bonificação ou troca que pode ser acumulado o debito.
                    if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                    } else {
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                    }
                }//fim da ação para produto que não informa um tipo de pedido como bonificação.
            } else if (((oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade() >= 0) && (oPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VF"))) { //Se o preço de venda for acima ou igual e o tipo de movimentação esta ligado para usar o item através da diferença entre venda e base.
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItem = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else {
                    dVlItem = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            } else {
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            }
        } else {  //Não tem a Deb.Credito ativo/válido.
            dVlItemDebCred = 0; //Neste caso nenhum item projeta valor de deb/cred.
        }
        //Altera o tipo de preço conforme a necessidade do item, permitindo apresentar no pedido o valor que resultou do item.
        if (oProdutoGravar.isItemBonificado()) { //Valida se o item foi lançado como bonificação.
            oProdutoGravar.setPrecoBonificado(oProdutoGravar.getPrecoVenda()); //Informa o valor de venda, que é o valor de preço calculado com os descontos e regras comerciais!
        } else {
            oProdutoGravar.setPrecoBonificado(0); //retorna o valor para "0"
        }

        int numCasasDecimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
        oProdutoGravar.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(oProdutoGravar.getPrecoTabela(), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.TO_EVEN));
        //CARREGA ITEM//**********************************************************************
        oProdutoBase = oPedidosDAL.obtemProdutoBaseExistente(oPedido.getNumPedido(), oProdutoGravar, boolMesclarItem, oPedido.getConfiguracoes().isSomaqtvenda(),false);
        if ((oProdutoBase != null) && ((oProdutoGravar.isProdutoEmEdicao()) || !boolMesclarItem)) {
            //produto existe no pedido e deve ser atualizado.
            oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
            Tipoinsercao = 2;
            oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
            oPedido.getListProdutoBase().replace(oProdutoBase, oPedido.getListProdutoBase().indexOf(oProdutoBase), new ProdutoBase(oProdutoGravar));
        } else {
            //Insere novo!!!
            if (oProdutoGravar.getSequencia() == 0) {
                oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto()); //Caso não exista ela é criada!
            }

            if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                if ((oProdutoGravar.isUtilizandoDescontoSimulador()) && ((!oProdutoGravar.isUtilizandoDescontoSimulador()) || ((!removendoDescontoSimulador) && (oProdutoGravar.isPreviamenteInseridoPedido())))) {
                    if (oProdutoBase != null) {
                        oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
                    }
                    Tipoinsercao = 2;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            } else {
                if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            }
            oPedido.getListProdutoBase().add(0, new ProdutoBase(oProdutoGravar));
        }
        //registra a autorização de venda usada pelo item.
        if ((oProdutoGravar.getPoliticasComerciais() != null) && (oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)) {
            if (oPedido.getMapAutorizacoesUsadas().get(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao()) == null) {
                oPedido.getMapAutorizacoesUsadas().put(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao(), oProdutoGravar.getCodigo());
            }
        }

        atualizaEstoqueProdutoCota(oProdutoGravar, oPedido.getCliente().getCodigo(), oPedido.getNumPedido());
        calcularTotalizadoresPedido(oPedido);

        calcularAlertasItem(oPedido, oProdutoGravar);
    }

    /**
     * The quota is written for each quota entry that belongs to this client or to this product.
     * isUpdateOuInsert decides between updating the existing quantity and inserting a new one.
     * Each matching entry repeats the same write for this client, product and order.
     */
    public final void atualizaEstoqueProdutoCota(Produto oProdutoGravar, long codigo, long pNumPedido) {
        Produtos produtos = new Produtos();
        List<CotaProduto> listaCotaProdutos = produtos.obterListaCotaProduto(oProdutoGravar.getCodigo(), codigo);
        // An empty list means the product has no quota, so nothing is written.
        if (listaCotaProdutos.size() > 0) {
            for (CotaProduto cotaProduto : listaCotaProdutos) {
                if(codigo == cotaProduto.getCodCli()){
                    if(produtos.isUpdateOuInsert(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido)){
                        produtos.updateQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }else{
                        produtos.salvarQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }
                }else if(oProdutoGravar.getCodigo() == cotaProduto.getCodProd()){
                    if(produtos.isUpdateOuInsert(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido)){
                        produtos.updateQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }else{
                        produtos.salvarQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }
                }
            }
        }
        produtos.Dispose();
    }
    
    /**
     * If no available branch has this code, the branch stays as it was. The percentages, region,
     * ICMS split and settings are still recalculated.
     */
    public void AlterarFilialPedido(Pedido oPedido, String sCodigoFilial) {
        //Altera a filial
        for (Filial filial : oPedido.getFiliaisDisponiveis()) {
            if (filial.getCodigo().equals(sCodigoFilial)) {
                oPedido.setFilial(filial);
                break;
            }
        }

        DefinePercentualPoliticaComercial(oPedido);

        //Caso exista uma configuração se deve replicar a alteração da filial para o NF.
        String ConfiguracaoCopiarFilial = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGUALAR_FILIALNF_AO_ALTERAR_FILIAL", "N");
        // Only the exact value "S" copies the branch to the invoice branch. That call also
        // recalculates the region.
        if (ConfiguracaoCopiarFilial.equals("S")) {
            AlterarFilialNFPedido(oPedido, sCodigoFilial);
        }

        // The region is recalculated here only when there is no invoice branch. Otherwise the
        // region already follows the invoice branch.
        if ((oPedido.getFilialNF() == null) || (oPedido.getFilialNF().getCodigo() == null)) {
            //Define a região do pedido
            DefineRegiaoPedido(oPedido);
        }

        // The ICMS split is recalculated after the branch and region change, because its
        // parameters are built from the order.
        oPedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(oPedido)));
        recarregarConfiguracoesFiliais(oPedido);
    }

    /**
     * Unlike AlterarFilialPedido, this always recalculates the region. It does not reload the
     * branch settings.
     */
    public void AlterarFilialNFPedido(Pedido oPedido, String sCodigoFilial) {
        //Altera a filial
        for (Filial filial : oPedido.getFiliaisDisponiveis()) {
            if (filial.getCodigo().equals(sCodigoFilial)) {
                oPedido.setFilialNF(filial);
                break;
            }
        }

        DefinePercentualPoliticaComercial(oPedido);
        //Define a região do pedido
        DefineRegiaoPedido(oPedido);

        oPedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(oPedido)));
    }


    //Serve para definir de maneira automática a região a ser usada conforme a regra para filiais
    //Existe uma regra na configuração para indicar que em vendas para outros estados verifica a região do Pedido.
    public void DefineRegiaoPedido(Pedido oPedido) {
        // The region is cleared first so that the fallback at the end applies whenever no rule
        // sets one.
        oPedido.setRegiao(null);
        //Baseado no padrão de carregar a região, para vendas interestaduais.
        Regioes oRegioes = new Regioes();


        // In processing mode 'R', a counter region above 0 with the branch flag set wins. The
        // method then returns at once. If that region is not found, the rules below are used.
        if ((oPedido.getConfiguracoes() != null) && (oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R')) {
            int nCodRegiaoBalconistaInter = Configuracoes.ObterConfiguracaoFilialInteger(oPedido.getFilial().getCodigo(), "FIL_NUMREGIAOBALCAOINTER", 0);
            boolean usraregfil = Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "FIL_USAREGIAOFILIALVENDAINTEREST", false);
            if ((nCodRegiaoBalconistaInter > 0) && usraregfil) {
                Regiao oRegiao = oRegioes.CarregarRegiao(nCodRegiaoBalconistaInter);
                if (oRegiao != null) {
                    oPedido.setRegiao(oRegiao);
                    oPedido.setUtilizaRegiaoDefault(true);
                    return;
                }
            }
        }
        //Sem filial NF no pedido e no cliente, e configurado para gravar filial NF nula, usa a região da praça.
        if ((oPedido.getFilialNF() == null)
                && ((oPedido.getCliente().getFilialNF() == null) || ("".equals(oPedido.getCliente().getFilialNF())))
                && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GRAVAR_FILIAL_NF_NULO", false)) {
            oPedido.setRegiao(oPedido.getCliente().getPraca().getRegiao());
        } else {
            // The invoice branch is preferred; without it, the order's branch is used.
            Filial filial = (oPedido.getFilialNF() != null ? oPedido.getFilialNF() : oPedido.getFilial());
            Regiao oRegiao = oRegioes.CarregarRegiaoFilialNF(oPedido.getCliente().getCodigo(), filial.getCodigo());

            if (oRegiao != null) {
                oPedido.setRegiao(oRegiao);
                oPedido.setUtilizaRegiaoDefault(true);
            }
        }
        //Se nenhuma região foi definida, usa a da praça.
        if (oPedido.getRegiao() == null) {
            oPedido.setRegiao(oPedido.getCliente().getPraca().getRegiao());
        }
    }

}
