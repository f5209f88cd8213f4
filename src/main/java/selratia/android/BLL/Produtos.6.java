package selratia.android.BLL;

import java.util.Arrays;

import selratia.android.App;
import selratia.android.Entity.GenericComissaoProssifional;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.OrigemComissao;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;

public class Produtos {
    public selratia.android.DAL.Produtos oProdutosDAL;

    /**
     * RETORNA O PERCENTUAL DE COMISSAO DE VENDA POR PRODUTO GRID (A LISTA DE
     * PRODUTOS QUE ESTOU VENDENDO)
     */
    public double CalcularPercentualComissaoProduto(Pedido oPedido, Produto oProduto) {
        boolean UtilizarPrecoVendaEmbalagem;
        String OrdemAvaliacaoComissao = null;

        // A missing branch setting counts as false, so the plain product percentage is used.
        UtilizarPrecoVendaEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", Boolean.FALSE);

        //**************************************************
        //PERCENTUAL BATIZADO - CONCEITO
        //É o percentual de comissão escolhido entre os percentuais do produto, conforme o tipo de avaliação
        //de comissão configurado na filial (ordem de avaliação, menor ou maior comissão)
        double percBatizado = 0d;
        Double percComissao = 0D;       //PERCENTUAL DE COMISSÃO ENCONTRADO NA ORDEM DE AVALIAÇÃO

        // Returns before any commission field is written, so the product keeps the values it
        // already carried.
        if (oPedido.getTipoVenda().isBonificacao()) {
            // tipo de venda bonificação não tem comissão
            return 0d;
        }

        // listar dados
        if (UtilizarPrecoVendaEmbalagem) {
            //se estiver configurado pra trabalhar com percentual de comissao por embalagem
            //Obtenho o percentual de comissao por embalagem
            oProduto.getComissoes().setPercComissaoProduto(oProdutosDAL.ObterPercentualComissaoProdutoVendaEmbalagem(oProduto.getCodigo(), oPedido.getRepresentante().getTipoVendedor(), oPedido.getFilial().getCodigo()));

            //**************************************************************************************************
            //caso o percentual de comissao nao exista ou seja igual a zero
            //mesmo que esteja configurado pra trabalhar com percentual de embalagem
            //irá continuar o tratamento padrao de comissao
            if (oProduto.getComissoes().getPercComissaoProduto() == null || oProduto.getComissoes().getPercComissaoProduto() == 0D) {
                oProduto.getComissoes().setPercComissaoProduto(oProdutosDAL.ObterPercentualComissaoProduto(oProduto.getCodigo(), oPedido.getRepresentante().getTipoVendedor(), oPedido.getFilial().getCodigo()));
            }
        } else {
            oProduto.getComissoes().setPercComissaoProduto(oProdutosDAL.ObterPercentualComissaoProduto(oProduto.getCodigo(), oPedido.getRepresentante().getTipoVendedor(), oPedido.getFilial().getCodigo()));
        }

        // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA O CLIENTE
        if (oPedido.getConfiguracoes().isUsarComissaoPorCliente()) {
            // The percentage fields from here on are written only when their setting is on.
            // Otherwise they keep whatever the product already held, and they still enter the
            // evaluation.
            oProduto.getComissoes().setPercComissaoCliente(oPedido.getCliente().getConfiguracoes().getPercComissao());
        }

        // PERCENTUAL DE COMISSÃO PARA O REPRESENTANTE (Baseado no TipoVenda)
        if (oPedido.getConfiguracoes().isUsarComissaoPorRCA()) {
            if (oPedido.getConfiguracoes().isControlarComissaoTipoVenda()) {
                if (!oPedido.getPlanoPagamento().isVendaPrazo()) {
                    //TIPO DE VENDA É VISTA
                    oProduto.getComissoes().setPercComissaoRCA(oPedido.getRepresentante().getPercComissaoVV());
                } else {
                    //TIPO DE VENDA É PRAZO
                    oProduto.getComissoes().setPercComissaoRCA(oPedido.getRepresentante().getPercComissaoVP());
                }
            } else {
                // NÃO CONTROLA O TIPO DE VENDA, ENTÃO UTILIZA O PERCENTUAL DE VENDA A PRAZO
                oProduto.getComissoes().setPercComissaoRCA(oPedido.getRepresentante().getPercComissaoVP());
            }
        }

        // PERCENTUAL DE COMISSÃO PELA LINHA DE PRODUTO
        if (oPedido.getConfiguracoes().isUsarComissaoPorLinhaDeProdutos()) {
            oProduto.getComissoes().setPercComissaoLinhaProduto(oProdutosDAL.ObterPercentualComissaoLinhaDeProduto(oProduto.getCodigo(), oPedido.getPlanoPagamento().getCodigo()));
        }

        // PERCENTUAL DE COMISSAO PARA FAIXA DE MARGEM TABELA OU DESCONTO
        oProduto.getComissoes().setPercComissaoFaixaDescontoLucratividade(oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoLucratividade(
                        oProduto.getCodigo(),
                        oPedido,
                        oProduto.getTipoComissao().equals("L") ? oProduto.getPercLucratividade() : oProduto.getPercDesconto()
        ));

        // PERCENTUAL PARA COMISSAO PARA FAIXA DE DESCONTO DO RCA
        oProduto.getComissoes().setPercComissaoFaixaDescontoRCA(
                oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoRCA(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getPercDesconto()
                )
        );

        // Lista de percentuais de comissão por faixa de desconto do RCA
        oProduto.getComissoes().setFaixaComissaoRCA(
                oProdutosDAL.ObterListaPercentualComissaoFaixaDeDescontoRCA(oPedido, oProduto.getDepartamento().getCodigo(), oProduto.getSecao().getCodigo(), oProduto.getCodigo(), oProduto.getPercDesconto())
        );

        // PERCENTUAL PARA COMISSAO PARA FAIXA DE DESCONTO DA REGIAO
        oProduto.getComissoes().setPercComissaoFaixaDescontoRegiao(
                oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoRegiao(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getPercDesconto()
                )
        );

        oProduto.getComissoes().setFaixacomissoesRegiao(
                oProdutosDAL.ObterListaPercentualComissaoFaixaDeDescontoRegiao(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo()
                )
        );

        // PERCENTUAL PARA COMISSAO PARA FAIXA DE DESCONTO DO PLANO DE PAGAMENTO
        oProduto.getComissoes().setPercComissaoFaixaDescontoPlanoPagamento(
                oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoPlanoPagamento(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getClasse(),
                        oProduto.getPercDesconto()
                )
        );
        oProduto.getComissoes().setFaixaComissoesPlanoPagamento(
                oProdutosDAL.ObterListaPercentualComissaoFaixaDeDescontoPlanoPagamento(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getClasse()
                )
        );

        // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA PRODUTOS SOB AUTORIZAÇÃO
        if (oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) {
            oProduto.getComissoes().setPercComissaoPrecoVendaAutorizacao(oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercComissao());
        }

        // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA POLÍTICA DE DESCONTO COMERCIAL
        // somente usa (comissao) politica DESCONTO COMERCIAL SE: O DESCONTO DO PRODUTO É DENTRO DA FAIXA DA POLÍTICA DE DESCONTO
        DescontoOuAcrescimoComercial politicaTratadaQuestionamento = oProduto.getPoliticasComerciais().getPoliticaDescontoComercial();
        // A questioned discount policy applies purely on the RCA's choice, without checking the
        // discount against the policy range. An unquestioned one needs 0 < discount <= policy
        // discount. For example, a 5% policy accepts 3% but not 0% or 6%.
        if ((politicaTratadaQuestionamento != null)
                && ("S".equalsIgnoreCase(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria()))) {
            //CHECANDO A FIXAÇÃO DA COMISSÃO BASEADA NA ESCOLHA DO RCA DO USO OU NÃO USO DESTE BENEFICIO.
            if (!oProduto.isCancelouQuestionamentoPolitica()) {
                oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualComissao());
            } else {
                oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
            }
        } else if (oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null &&
                    oProduto.getPercDesconto() > 0 &&
                    oProduto.getPercDesconto() <= oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto()) {
            oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualComissao());
            //PERCENTUAL DE COMISSÃO ESPECÍFICO PARA POLÍTICA DE ACRESCIMOS
        } else if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null) {
            oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial().getPercentualComissao());
            // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA POLÍTICA DE DESCONTO POR QTD
        } else if (
                (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null) &&
                        (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualComissao() != null) &&
                        (oProduto.getQuantidade() >= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuantidadeInicial()) &&
                        (oProduto.getQuantidade() <= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuantidadeFinal())
        ) {
            // TRATA A APLICABILIDADE DA COMISSAO QUESTIONADA
            if ("S".equalsIgnoreCase(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuestionaUsoPrioritaria())) {
                // Unlike the questioned discount policy above, acceptance here also requires the
                // discount to lie in (0, policy discount].
                if ((!oProduto.isCancelouQuestionamentoPolitica()) &&
                        (oProduto.getPercDesconto() > 0) &&
                        (oProduto.getPercDesconto() <= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto())
                        ) { // APROVOU COM O DESCONTO INFORMADO
                    oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualComissao());
                } else {
                    // CANCELOU COMISSAO -- A POLITICA NAO SERÁ TRATADA
                    oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
                }

            } else if (  // Desconto informado ou política aplicada automaticamente no preço de tabela
                    ((oProduto.getPercDesconto() > 0)
                            || ((oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela()) &&
                                 (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAplicacaoAutomatica())
                               )
                    ) &&
                    (oProduto.getPercDesconto() <= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto())
                    ) {
                // When the policy is applied automatically to the table price, a 0% typed discount
                // passes as well.
                oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualComissao());
            }
        } else {
            oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
        }

        // A PRIORIDADE DE COMISSÃO É A VENDA AUTORIZADA, SE HOUVER VENDA AUTORIZADA NÃO TEM AVALIAÇÃO DE COMISSÃO
        Double percComissaoPrecoVendaAutorizacao = oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() != null ? oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() : 0D;
        // A non-zero authorised-sale percentage bypasses every evaluation type and the
        // zero-to-null pass. A null or 0 value falls through to evaluation, where slot 9 stays
        // empty anyway.
        if (percComissaoPrecoVendaAutorizacao != 0d) {
            percBatizado = oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao();
        } else {

            //Quando a filial não considera comissão zerada, os percentuais zerados passam a NULL e ficam fora da avaliação
            if (!oPedido.getFilial().isConsiderarComissaoZerada()) {
                // These nulls are written back to the product's commission fields. After this call
                // a zero percentage reads as null to any caller.
                if (oProduto.getComissoes().getPercComissaoCliente() != null) {
                    if (oProduto.getComissoes().getPercComissaoCliente() == 0)
                        oProduto.getComissoes().setPercComissaoCliente(null);
                }

                if (oProduto.getComissoes().getPercComissaoFaixaDescontoLucratividade() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoLucratividade() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoLucratividade(null);
                }
                if (oProduto.getComissoes().getPercComissaoFaixaDescontoPlanoPagamento() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoPlanoPagamento() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoPlanoPagamento(null);
                }
                if (oProduto.getComissoes().getPercComissaoFaixaDescontoRCA() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoRCA() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoRCA(null);
                }
                if (oProduto.getComissoes().getPercComissaoFaixaDescontoRegiao() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoRegiao() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoRegiao(null);
                }
                if (oProduto.getComissoes().getPercComissaoLinhaProduto() != null) {
                    if (oProduto.getComissoes().getPercComissaoLinhaProduto() == 0)
                        oProduto.getComissoes().setPercComissaoLinhaProduto(null);
                }
                if (oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() != null) {
                    if (oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() == 0)
                        oProduto.getComissoes().setPercComissaoPrecoVendaAutorizacao(null);
                }
                if (oProduto.getComissoes().getPercComissaoProduto() != null) {
                    if (oProduto.getComissoes().getPercComissaoProduto() == 0)
                        oProduto.getComissoes().setPercComissaoProduto(null);
                }
                if (oProduto.getComissoes().getPercComissaoRCA() != null) {
                    if (oProduto.getComissoes().getPercComissaoRCA() == 0)
                        oProduto.getComissoes().setPercComissaoRCA(null);
                }
                if (oProduto.getComissoes().getPercComissaoPoliticaComercial() != null) {
                    if (oProduto.getComissoes().getPercComissaoPoliticaComercial() == 0)
                        oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
                }
            }

            // The position in this array is the code used in the evaluation order strings: 1
            // product, 2 client, 3 RCA, 4 product line, 5 margin/discount range, 6 RCA discount
            // range, 7 payment plan range, 8 region range, 9 always empty, 10 commercial policy.
            // Reordering entries changes the meaning of every configured order.
            Double[] arrayComissoes = new Double[]{
                    oProduto.getComissoes().getPercComissaoProduto(),
                    oProduto.getComissoes().getPercComissaoCliente(),
                    oProduto.getComissoes().getPercComissaoRCA(),
                    oProduto.getComissoes().getPercComissaoLinhaProduto(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoLucratividade(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoRCA(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoPlanoPagamento(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoRegiao(),
                    null, // a comissão de venda autorizada não entra na avaliação
                    oProduto.getComissoes().getPercComissaoPoliticaComercial()
            };

            //AVALIAÇÃO DA COMISSÃO COM BASE NA CONFIGURAÇÃO: 1 e 2 - ORDEM DE AVALIAÇÃO, COM ATUALIZAÇÃO DA ORIGEM DA COMISSÃO
            if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 1) || (oPedido.getFilial().getTipoAvalicacaoComissao() == 2)) {

                //Configuração [1] - Ativada
                if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 1) && (oPedido.getConfiguracoes().getOrdemAvaliacaoComissaoRCA() == 1)) {
                    OrdemAvaliacaoComissao = "1,2,3,4,5,6,7,8,9,10";
                }
                //Configuração [1] - Ativada + [2] - Ativada
                else if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 1) && (oPedido.getConfiguracoes().getOrdemAvaliacaoComissaoRCA() == 2)) {
                    OrdemAvaliacaoComissao = "1,4,5,6,7,8,3,2,9,10";
                }
                //Configuração [2] - Ativada
                else {
                    // Only type 2 reads the branch's own order string. A null string there falls
                    // back to the default order.
                    OrdemAvaliacaoComissao = oPedido.getFilial().getTipoAvalicacaoComissao() == 2 ? oPedido.getFilial().getOrdemAvaliacaoComissao() : null;
                }

                //Sendo NULL a configuração será usada a ordem padrão
                String[] itensOrdenados = (OrdemAvaliacaoComissao != null ? OrdemAvaliacaoComissao : "1,2,3,4,5,6,7,8,9,10").split("\\,");

                String TipoComissao = "";
                int CodigoOrigemComissao = 0;
                String TipoPrioridadeComissao = "";
                //Todos os itens são percorridos: o último percentual preenchido na ordem é o escolhido
                for (String SItemProximoAvaliado : itensOrdenados) {
                    // Each entry is a 1-based position in arrayComissoes, so only plain numbers
                    // from 1 to 10 are valid. A space, a letter or an 11 throws. Every match
                    // overwrites percComissao, so a position later in the order outranks an
                    // earlier one.
                    if (arrayComissoes[Integer.valueOf(SItemProximoAvaliado) - 1] != null) {
                        percComissao = arrayComissoes[Integer.valueOf(SItemProximoAvaliado) - 1];

                        switch (SItemProximoAvaliado) {
                            case "4":
                                CodigoOrigemComissao = oProduto.getCodigo();
                                TipoPrioridadeComissao = "P";
                                TipoComissao = "203";
                                break;
                            case "1":
                                CodigoOrigemComissao = oProduto.getCodigo();
                                TipoPrioridadeComissao = "P";
                                TipoComissao = "203";
                                break;
                            case "6":
                                CodigoOrigemComissao = App.getUsuario().getRcaId();
                                TipoComissao = "517";
                                break;
                            case "2":
                                CodigoOrigemComissao = oPedido.getCliente().getCodigo();
                                TipoComissao = "302";
                                break;
                            case "3":
                                CodigoOrigemComissao = App.getUsuario().getRcaId();
                                TipoComissao = "517";
                                break;
                            case "7":
                                CodigoOrigemComissao = oPedido.getPlanoPagamento().getCodigo();
                                TipoComissao = "583";
                                break;
                            case "8":
                                CodigoOrigemComissao = oPedido.getNumRegiao();
                                TipoComissao = "363";
                                break;
                            case "10":
                                TipoComissao = "558";
                                break;
                        }
                    }
                }

                //O PERCENTUAL DE COMISSÃO ENCONTRADO NA ORDEM DE AVALIAÇÃO É O ESCOLHIDO PARA CÁLCULO DA COMISSÃO
                percBatizado = percComissao != null ? percComissao : 0d;

                //ATUALIZA O ORIGEM DA COMISSÃO
                oProduto.setOrigemComissao(new OrigemComissao(oPedido, oProduto, TipoComissao, CodigoOrigemComissao, TipoPrioridadeComissao));

                //Caso a avaliação de comissão seja por 3 - MENOR COMISSÃO ENCONTRADA ou 4 - MAIOR COMISSÃO ENCONTRADA
            } else if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 3) || (oPedido.getFilial().getTipoAvalicacaoComissao() == 4)) {
                //Valor padrão para os percentuais NULOS, que não deve ser escolhido na avaliação
                Double valorPadraoNulo;
                // Double.MIN_VALUE is the smallest positive double, not a negative one. In
                // highest-commission mode any real value at or below zero therefore loses to the
                // placeholder, and the result stays 0.
                if (oPedido.getFilial().getTipoAvalicacaoComissao() == 3) {
                    //Avaliação pela MENOR comissão: o NULO recebe o maior valor possível
                    valorPadraoNulo = Double.MAX_VALUE;
                } else {
                    //Avaliação pela MAIOR comissão: o NULO recebe o menor valor positivo
                    valorPadraoNulo = Double.MIN_VALUE;
                }

                //Percorremos todos os possíveis percentuais de comissão
                //Caso o percentual esteja null, ele receberá o valor padrão definido para o NULO
                for (int i = 0; i < 10; i++) {
                    Double valItem = arrayComissoes[i];
                    if (valItem == null) {
                        valItem = valorPadraoNulo;
                    }
                    // The placeholder is written only into this local array. The product's
                    // commission fields keep their null.
                    arrayComissoes[i] = valItem;
                }

                //ATUALIZA O PERCENTUAL BATIZADO (CONCEITO O ACIMA)
                Double percComissaoFinal;
                if (oPedido.getFilial().getTipoAvalicacaoComissao() == 3) {
                    // No null remains after the loop above, so sorting the Double objects cannot
                    // fail. Slot 9 is always null before that loop, so at least one placeholder is
                    // always present. For example, in lowest mode {3, null->MAX, 2, ...} sorts
                    // with 2 first.
                    Arrays.sort(arrayComissoes); // Ordenamos a lista para que o primeiro item do array seja o menor
                    percComissaoFinal = arrayComissoes[0];
                } else {
                    Arrays.sort(arrayComissoes); // Ordenamos a lista para que o ultimo item do array seja o maior
                    percComissaoFinal = arrayComissoes[9];
                }

                //Verifica se a comissão encontrada é diferente do valor padrão do NULO
                if (!percComissaoFinal.equals(valorPadraoNulo))
                    percBatizado = percComissaoFinal;
            }
        }

        return percBatizado;
    }

    /**
     * RETORNA O PERCENTUAL DE COMISSÃO DE PROFISSIONAL
     */
    public double CalcularComissaoProfissional(String codTipoProfissional, String tipoVenda, Boolean UtilizaVendaEmbalagem, Boolean VBUTILIZARCOMISSAOZERADA, Integer codigoRCA, Integer codigo, Integer codigoPlano) {
        Double percComissao = 0D;
        Double prioridadeTCP = -1D;
        Double percComissaoDoProduto = 0D;
        String TipoComissao = "";

        // Index 0 holds the product's own percentage and index 1 the alternative one. When the
        // array is null, the product percentage stays 0.
        Double[] arrayPercComissao = oProdutosDAL.ObterPercentualProfissional(codigo);

        if (arrayPercComissao != null) {
            percComissaoDoProduto = arrayPercComissao[0];
            Double percComissaoAlternativoDoProduto = arrayPercComissao[1];

            // Both Boolean flags are unboxed on these paths, so a null for either one throws.
            // tipoVenda must be non-null as well.
            if (UtilizaVendaEmbalagem) {
                // Only cash sales (VV) under packaging sale use index 0. Every other path uses
                // index 1 or 0.
                if ((tipoVenda.equals("VV")) && (percComissaoDoProduto != null)) {
                    if (percComissaoDoProduto == 0D && !VBUTILIZARCOMISSAOZERADA) {
                        percComissaoDoProduto = 0d;
                    }
                } else if ((tipoVenda.equals("VP")) && (percComissaoAlternativoDoProduto != null)) {
                    if (percComissaoAlternativoDoProduto != 0D || VBUTILIZARCOMISSAOZERADA) {
                        percComissaoDoProduto = percComissaoAlternativoDoProduto;
                    } else {
                        percComissaoDoProduto = 0d;
                    }
                } else {
                    percComissaoDoProduto = 0d;
                }
            } else {
                // Without packaging sale, index 1 is used whatever tipoVenda is. A null index 1
                // gives 0.
                if (percComissaoAlternativoDoProduto != null) {
                    if (percComissaoAlternativoDoProduto != 0D || VBUTILIZARCOMISSAOZERADA) {
                        percComissaoDoProduto = percComissaoAlternativoDoProduto;
                    } else {
                        percComissaoDoProduto = 0d;
                    }
                } else {
                    percComissaoDoProduto = 0d;
                }
            }
        }

        GenericComissaoProssifional objPE = oProdutosDAL.ObterPercentualProfissional("P", codTipoProfissional, codigoRCA, codigo, codigoPlano);
        // -1 marks a source that was not found, so any found priority above -1 outranks it.
        Double prioridadeP = -1D;
        Double percComissaoP = 0D;
        if (objPE != null) {
            prioridadeP = objPE.getPrioridade();
            percComissaoP = objPE.getPercentual();
            TipoComissao = "P";
        }

        GenericComissaoProssifional objTC = oProdutosDAL.ObterPercentualProfissional("TC", codTipoProfissional, codigoRCA, codigo, codigoPlano);
        Double prioridadeTC = -1D;
        Double percComissaoTC = 0D;
        if (objTC != null) {
            prioridadeTC = objTC.getPrioridade();
            percComissaoTC = objTC.getPercentual();
            // TC replaces P on a higher priority, or on an equal priority with a higher
            // percentage. For example, with both at priority 2, P 3% and TC 4% picks TC.
            if (prioridadeTC > prioridadeP ||
                    (prioridadeTC.equals(prioridadeP) && percComissaoTC > percComissaoP)) {
                TipoComissao = "TC";
            }
        }

        GenericComissaoProssifional objTCP = oProdutosDAL.ObterPercentualProfissional("TCP", codTipoProfissional, codigoRCA, codigo, codigoPlano);
        Double percComissaoTCP = 0D;
        if (objTCP != null) {
            prioridadeTCP = objTCP.getPrioridade();
            percComissaoTCP = objTCP.getPercentual();
            // The TCP record's own type first overrides whatever P/TC chose above. TCP then wins
            // if it beats either P or TC on its own. For example, priorities P 3, TC 1, TCP 2 pick
            // TCP because 2 > 1.
            TipoComissao = objTCP.getTipoMaiorPrioridade();

            if (prioridadeTCP > prioridadeP ||
                    (prioridadeTCP.equals(prioridadeP) && percComissaoTCP > percComissaoP) ||
                    prioridadeTCP > prioridadeTC ||
                    (prioridadeTCP.equals(prioridadeTC) && percComissaoTCP > percComissaoTC)) {
                TipoComissao = "TCP";
            }
        }

        // The type is empty when no record set one. In that case the product percentage from the
        // first block applies.
        if (TipoComissao.equals("")) {
            TipoComissao = "PROF";
        }
        if (TipoComissao.equals("P")) {
            percComissao = percComissaoP;
        } else if (TipoComissao.equals("TC")) {
            percComissao = percComissaoTC;
        } else if (TipoComissao.equals("TCP")) {
            percComissao = percComissaoTCP;
        } else if (TipoComissao.equals("PROF")) {
            percComissao = percComissaoDoProduto;
        }

        // Com as três prioridades iguais, vale o maior percentual entre elas
        if ((prioridadeP != -1D) && (prioridadeP.equals(prioridadeTC)) && (prioridadeP.equals(prioridadeTCP))) {
            if (percComissaoP < percComissaoTC) {
                percComissaoP = percComissaoTC;
            }

            if (!(percComissaoP < percComissaoTCP)) {
                percComissaoTCP = percComissaoP;
            }

            percComissao = percComissaoTCP;
        }

        return percComissao;
    }

}
