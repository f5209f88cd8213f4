package selratia.android.BLL;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;
import selratia.android.Exceptions.BLLGeneralException;

public class Produtos {
    public selratia.android.DAL.Produtos oProdutosDAL;
    public boolean isFromAbrirProduto;

    /*
     * Define a embalagem em uso do produto e recalcula seus preços e impostos.
     */
    public void defineEmbalagem(Pedido oPedido, Produto ItemProduto, EmbalagemProduto embalagemProduto, Long codigo_barras, boolean isEditLinhaPedido, boolean calcularPromocoes, boolean isEdicao, boolean recalcular) throws BLLGeneralException {
        List<EmbalagemProduto> list;
        EmbalagemProduto EmbalagemPadrao = null;
        boolean isRetornouListaEmbalagem = false;

        // Rounding is applied before the packages copy the product's quantities and prices.
        AplicarArredondamentoProduto(oPedido, ItemProduto);

        // A null result means the branch has no FIL_PRECOPOREMBALAGEM setting. The
        // price-by-package tests below then fall back to the order configuration.
        Boolean fil_precoporembalagem = Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(),
                "FIL_PRECOPOREMBALAGEM", null);

        // Packages are only built when the list is empty. A list already loaded by an earlier call
        // is reused as is.
        if ((ItemProduto.getEmbalagensDisponiveis() == null) || (ItemProduto.getEmbalagensDisponiveis().size() == 0)) {

            ItemProduto.setEmbalagensDisponiveis(new ArrayList<>());

            Double mQtMinimaAtacado = (ItemProduto.getQtMinimaAtacado() != null) ? ItemProduto.getQtMinimaAtacado() : 0;

            // A non-cold product with no package given gets a single package with factor 1, built
            // from the product's barcode, label and table prices.
            if ((embalagemProduto == null) && ((ItemProduto.getTipoEstoque() == null) || (!ItemProduto.getTipoEstoque().equals("FR")))) {
                EmbalagemProduto itemEmbalagem = new EmbalagemProduto();

                itemEmbalagem.setCodBarras(ItemProduto.getCodigoBarras());
                itemEmbalagem.setEmbalagem(ItemProduto.getEmbalagem());
                itemEmbalagem.setFator(1d);
                itemEmbalagem.setQtMinimaAtacado(mQtMinimaAtacado);
                itemEmbalagem.setFatorPreco(1d);
                itemEmbalagem.setQtUnit(ItemProduto.getQtUnit());
                itemEmbalagem.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                itemEmbalagem.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                ItemProduto.getEmbalagensDisponiveis().add(itemEmbalagem);
            } else {
                if ((ItemProduto.getTipoEstoque() != null) && (ItemProduto.getTipoEstoque().equals("FR"))) {
                    if (!oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) {

                        list = oProdutosDAL.CarregarEmbalagensDisponiveis(ItemProduto, oPedido.getFilial().getCodigo(),
                                true, oPedido.getTipoVenda().getCodigo(), false);

                        long codigo_barras_embpadrao;
                        // Without registered packages, the product's own barcode is used and the
                        // product is flagged as its own default package.
                        if (list != null && !list.isEmpty()) {
                            codigo_barras_embpadrao = list.get(0).getCodBarras();
                        } else {
                            codigo_barras_embpadrao = ItemProduto.getCodigoBarras();
                            ItemProduto.setEmbpadrao(true);
                        }

                        EmbalagemPadrao = new EmbalagemProduto();
                        EmbalagemPadrao.setCodBarras(codigo_barras_embpadrao);
                        // Label such as "PC (2.5 KG)" for a 2.5 piece weight in KG.
                        EmbalagemPadrao.setEmbalagem(String.format("%s (%s %s)", "PC",
                                ItemProduto.getPesoPeca(), ItemProduto.getUnidade()));
                        EmbalagemPadrao.setQtUnitEmbalagem(1d);
                        EmbalagemPadrao.setFator(1d);
                        EmbalagemPadrao.setQtMinimaAtacado(mQtMinimaAtacado);
                        EmbalagemPadrao.setFatorPreco(1d);
                        EmbalagemPadrao.setQtUnit(ItemProduto.getPesoPeca());
                        EmbalagemPadrao.setMultiplo(ItemProduto.getPesoPeca());
                        EmbalagemPadrao.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                        EmbalagemPadrao.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                        EmbalagemPadrao.setUnidade("PC");

                        // In only-master mode the PC and UN packages are left out, leaving the
                        // master as the only available package.
                        if (!App.getConfiguracoesPedido().isUsaApenasUnidMasterFrios()) {
                            ItemProduto.getEmbalagensDisponiveis().add(EmbalagemPadrao);
                        }

                        if (oPedido.getConfiguracoes().isUsaEmbalagemUnidadePadrao()) {
                            EmbalagemProduto EmbalagemUnid = new EmbalagemProduto();
                            EmbalagemUnid.setCodBarras(codigo_barras_embpadrao);
                            EmbalagemUnid.setEmbalagem(ItemProduto.getUnidade());
                            EmbalagemUnid.setQtUnitEmbalagem(1d);
                            EmbalagemUnid.setFator(1d);
                            EmbalagemUnid.setQtMinimaAtacado(mQtMinimaAtacado);
                            EmbalagemUnid.setFatorPreco(1d);

                            EmbalagemUnid.setQtUnit(1d);
                            EmbalagemUnid.setMultiplo(ItemProduto.getMultiplo());
                            // A zero multiple falls back to 0.01 for KG and to 1 for any other
                            // unit.
                            if(EmbalagemUnid.getMultiplo() == 0d){
                                if (ItemProduto.getUnidade().equals("KG")) {
                                    EmbalagemUnid.setMultiplo(0.01d);
                                }
                                else {
                                    EmbalagemUnid.setMultiplo(ItemProduto.getMultiplo() == 0.0 ? 1d : ItemProduto.getMultiplo());
                                }
                            }
                            EmbalagemUnid.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                            EmbalagemUnid.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                            EmbalagemUnid.setUnidade("UN");
                            if (ItemProduto.getUnidade().equals("KG") && !"FR".equals(ItemProduto.getTipoEstoque())) {
                                EmbalagemUnid.setUnidade(ItemProduto.getUnidade());
                            }
                            if (!App.getConfiguracoesPedido().isUsaApenasUnidMasterFrios()) {
                                ItemProduto.getEmbalagensDisponiveis().add(EmbalagemUnid);
                            }
                        }

                        EmbalagemProduto EmbalagemMaster = new EmbalagemProduto();
                        EmbalagemMaster.setCodBarras(codigo_barras_embpadrao);
                        EmbalagemMaster.setEmbalagem(String.format("%s (%s %s)",
                                ItemProduto.getUnidadeMaster(), ItemProduto.getPesoBrutoMaster(), ItemProduto.getUnidade()));
                        EmbalagemMaster.setQtUnitEmbalagem(1d);
                        EmbalagemMaster.setFator(1d);
                        EmbalagemMaster.setQtMinimaAtacado(mQtMinimaAtacado);
                        EmbalagemMaster.setFatorPreco(1d);
                        EmbalagemMaster.setQtUnit(ItemProduto.getPesoBrutoMaster());
                        EmbalagemMaster.setMultiplo(ItemProduto.getPesoBrutoMaster());
                        EmbalagemMaster.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                        EmbalagemMaster.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                        EmbalagemMaster.setUnidade(ItemProduto.getUnidadeMaster());

                        ItemProduto.getEmbalagensDisponiveis().add(EmbalagemMaster);
                        // EmbalagemMaster is already in the list, so these changes reach the
                        // listed entry as well. For a KG master, the product's qtUnit and multiple
                        // replace the gross weight.
                        if (ItemProduto.getUnidadeMaster().equals("KG")) {
                            EmbalagemMaster.setQtUnit(ItemProduto.getQtUnit());
                            EmbalagemMaster.setMultiplo(ItemProduto.getMultiplo());
                        }
                    } //Utiliza cadastro de Embalagens
                    else {
                        // Scaling to 6 decimals before the remainder test keeps binary noise in
                        // the stored doubles from counting as a remainder. A zero multiple skips
                        // the block, so remainder and divide are never called with a zero divisor.
                        BigDecimal multiplo = new BigDecimal(ItemProduto.getMultiplo()).setScale(6, RoundingMode.HALF_UP);
                        if (multiplo.compareTo(BigDecimal.ZERO) != 0) {
                            BigDecimal pesoPeca = new BigDecimal(ItemProduto.getPesoPeca()).setScale(6, RoundingMode.HALF_UP);

                            //Recalcula o peso da peça a partir do multiplo
                            if (pesoPeca.remainder(multiplo).compareTo(BigDecimal.ZERO) != 0) {
                                BigDecimal resultDivision = pesoPeca.divide(multiplo, 6, RoundingMode.HALF_UP);
                                ItemProduto.setPesoPeca(multiplo.doubleValue() * (Double.valueOf(resultDivision.doubleValue())));
                            }

                            BigDecimal pesoBruto = new BigDecimal(ItemProduto.getPesoBrutoMaster()).setScale(6, RoundingMode.HALF_UP);

                            //Recalcula o peso bruto a partir do multiplo
                            if (pesoBruto.remainder(multiplo).compareTo(BigDecimal.ZERO) != 0) {
                                BigDecimal resultDivision = pesoBruto.divide(multiplo, 6, RoundingMode.HALF_UP);
                                ItemProduto.setPesoBrutoMaster(multiplo.doubleValue() * (Double.valueOf(resultDivision.doubleValue())));
                            }
                        }

                        ItemProduto.setEmbalagensDisponiveis(oProdutosDAL.CarregarEmbalagensDisponiveis(ItemProduto,
                                oPedido.getFilial().getCodigo(), true, oPedido.getTipoVenda().getCodigo(), false));

                        boolean usaQtUnitEmbFrios = oPedido.getConfiguracoes().isUsaQtUnitEmbFrios();
                        boolean habilitaVlUnitEmbalagemProcFrios = oPedido.getConfiguracoes().isHabilitaVlUnitEmbalagemProcFrios();

                        // In this branch isUsaCadastroEmbalagemEmProdutosFrios is already true, so
                        // only usaQtUnitEmbFrios decides which loop runs.
                        if (oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && !usaQtUnitEmbFrios) {
                            for (EmbalagemProduto itemEmbalagem : ItemProduto.getEmbalagensDisponiveis()) {
                                // qtUnit must be copied into qtUnitEmbalagem before it is
                                // overwritten with 1. For example, qtUnit 12 gives qtUnitEmbalagem
                                // 12, fator 12 (or 1 when the unit-value flag is on), qtUnit 1
                                // and, for "PC", multiplo 12.
                                itemEmbalagem.setQtUnitEmbalagem(itemEmbalagem.getQtUnit());
                                if (habilitaVlUnitEmbalagemProcFrios) {
                                    itemEmbalagem.setFator(1d);
                                } else {
                                    itemEmbalagem.setFator(itemEmbalagem.getQtUnitEmbalagem() * 1d);
                                }
                                itemEmbalagem.setQtUnit(1d);

                                if (itemEmbalagem.getUnidade().equals("PC")) {
                                    itemEmbalagem.setMultiplo(itemEmbalagem.getQtUnitEmbalagem());
                                } else if (itemEmbalagem.getUnidade().equals("UN")) {
                                    itemEmbalagem.setMultiplo(ItemProduto.getMultiplo());
                                } else if (itemEmbalagem.getUnidade().equals(ItemProduto.getUnidadeMaster())) {
                                    itemEmbalagem.setMultiplo(itemEmbalagem.getQtUnitEmbalagem());
                                } else {
                                    itemEmbalagem.setMultiplo(itemEmbalagem.getQtUnitEmbalagem());
                                }
                            }
                        }
                        else {
                            for (EmbalagemProduto itemEmbalagem : ItemProduto.getEmbalagensDisponiveis()) {
                                // qtUnit is copied before the per-unit branches below replace it
                                // with the piece weight, 1 or the gross master weight. Packages
                                // whose unit is not PC, UN or the master unit keep their loaded
                                // qtUnit and multiplo.
                                itemEmbalagem.setQtUnitEmbalagem(itemEmbalagem.getQtUnit());

                                if (habilitaVlUnitEmbalagemProcFrios) {
                                    itemEmbalagem.setFator(1d);
                                } else {
                                    itemEmbalagem.setFator(itemEmbalagem.getQtUnitEmbalagem() * 1d);
                                }

                                if (itemEmbalagem.getUnidade().equals("PC")) {
                                    itemEmbalagem.setQtUnit(ItemProduto.getPesoPeca());
                                    itemEmbalagem.setMultiplo(ItemProduto.getPesoPeca());
                                } else if (itemEmbalagem.getUnidade().equals("UN")) {
                                    itemEmbalagem.setQtUnit(1d);
                                    itemEmbalagem.setMultiplo(ItemProduto.getMultiplo());
                                } else if (itemEmbalagem.getUnidade().equals(ItemProduto.getUnidadeMaster())) {
                                    // When the gross master weight is not used, qtUnit and
                                    // multiplo both keep the package's loaded qtUnit.
                                    itemEmbalagem.setQtUnit(isUtilizaPesoBrunoMaster(usaQtUnitEmbFrios) ? ItemProduto.getPesoBrutoMaster() : itemEmbalagem.getQtUnit());
                                    itemEmbalagem.setMultiplo(isUtilizaPesoBrunoMaster(usaQtUnitEmbFrios) ? ItemProduto.getPesoBrutoMaster() : itemEmbalagem.getQtUnit());
                                }
                            }
                        }
                    }
                } else {
                    ItemProduto.getEmbalagensDisponiveis().add(embalagemProduto);
                }
            }
        }

        //Seleciona a embalagem padrão quando nenhuma embalagem foi informada.
        if ((embalagemProduto == null)) {
            //Garante que a embalagem padrão não esteja vazia para que se possa fazer o SetEmbalagemSelecionada
            if (ItemProduto.getEmbalagensDisponiveis().isEmpty())
                throw new BLLGeneralException("Não foi possivel definir a embalagem em uso para esse produto. Nenhuma embalagem disponível encontrada.");

            if (oPedido.getConfiguracoes().isEmbalagemPadraoCaixa()) {
                for (EmbalagemProduto embalagem : ItemProduto.getEmbalagensDisponiveis()) {
                    // The first listed "CX" package wins. A "UN" package only qualifies when
                    // editing an order line.
                    if ((isEditLinhaPedido && "UN".equals(embalagem.getUnidade())) || ("CX".equals(embalagem.getUnidade()))) {
                        EmbalagemPadrao = embalagem;
                        isRetornouListaEmbalagem = true;
                        break;
                    }
                }
            }
            // EmbalagemPadrao may still hold the "PC" package created for cold products even when
            // that package was never added to the list (only-master mode), so it is cleared here
            // unless the box/unit loop above actually picked an entry from the list.
            if (!isRetornouListaEmbalagem) {
                EmbalagemPadrao = null;
            }
            if (EmbalagemPadrao == null) {
                if ((ItemProduto.getTipoEstoque() != null) && (ItemProduto.getTipoEstoque().equals("FR")) && !oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) {
                    if (oPedido.getFilial().isUtilizaVendaPorEmbalagem()) {
                        try {
                            EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(0);
                        } catch (Exception e) {
                            Log.e("defineEmbalagem", e.getMessage());
                        }
                    } else {
                        try {
                            if (oPedido.getConfiguracoes().isUsarMaiorUnidFrios()) {
                                EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(0);
                            } else {
                                if (ItemProduto.getUnidadePadrao() != null) {
                                    for (EmbalagemProduto embalagem : ItemProduto.getEmbalagensDisponiveis()) {
                                        if (embalagem.getUnidade().equals(ItemProduto.getUnidadePadrao())) {
                                            EmbalagemPadrao = embalagem;
                                            isRetornouListaEmbalagem = true;
                                            break;
                                        }
                                    }
                                    if (!isRetornouListaEmbalagem) {
                                        // Takes the second entry when no package matches the
                                        // default unit. When the list was built above, it holds
                                        // PC, then UN if enabled, then the master. With only one
                                        // entry, the IndexOutOfBoundsException is caught and
                                        // logged, EmbalagemPadrao stays null, and the first entry
                                        // is selected further down.
                                        EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(1);
                                    }
                                } else EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(1);
                            }
                        } catch (Exception e) {
                            Log.e("defineEmbalagem", e.getMessage());
                        }
                    }
                } else {
                    if (codigo_barras != null) {
                        for (EmbalagemProduto iEmbalagemPadrao : ItemProduto.getEmbalagensDisponiveis()) {
                            // When no barcode matches, EmbalagemPadrao stays null and the first
                            // available package is selected.
                            if (iEmbalagemPadrao.getCodBarras() == codigo_barras.longValue()) {
                                EmbalagemPadrao = iEmbalagemPadrao;
                                break;
                            }
                        }
                    } else {
                        for (EmbalagemProduto iEmbalagemPadrao : ItemProduto.getEmbalagensDisponiveis()) {
                            if (iEmbalagemPadrao.getEmbalagem().trim().equals(ItemProduto.getEmbalagem().trim())) {
                                EmbalagemPadrao = iEmbalagemPadrao;
                                break;
                            }
                        }
                    }
                }
            }

            if (EmbalagemPadrao != null) {
                // A missing or zero wholesale minimum is taken from the product, or 0 when the
                // product has none.
                if ((EmbalagemPadrao.getQtMinimaAtacado() == null) || (EmbalagemPadrao.getQtMinimaAtacado() == 0)) {
                    EmbalagemPadrao.setQtMinimaAtacado((ItemProduto.getQtMinimaAtacado() != null) ? ItemProduto.getQtMinimaAtacado() : 0);
                }

                ItemProduto.setEmbalagemSelecionada(EmbalagemPadrao);
            } else {
                if ((ItemProduto.getEmbalagensDisponiveis().get(0).getQtMinimaAtacado() == null) || (ItemProduto.getEmbalagensDisponiveis().get(0).getQtMinimaAtacado() == 0)) {
                    ItemProduto.getEmbalagensDisponiveis().get(0).setQtMinimaAtacado((ItemProduto.getQtMinimaAtacado() != null) ? ItemProduto.getQtMinimaAtacado() : 0);
                }

                ItemProduto.setEmbalagemSelecionada(ItemProduto.getEmbalagensDisponiveis().get(0));
            }
        } else {
            ItemProduto.setEmbalagemSelecionada(embalagemProduto);
        }

        // Discount policies are only reloaded outside line editing.
        if (!isEditLinhaPedido) {
            CarregarPoliticasDeDesconto(oPedido, ItemProduto);
        }

        Double valorPofe = null;

        // The fixed-price policy is looked up by the selected package's barcode, so it must follow
        // package selection. It applies to non-bonus sales, or to bonus sales only when bonus
        // prices are validated.
        if (calcularPromocoes && ((oPedido.getFilial().isUtilizaPrecoPorEmbalagem())
                || ((fil_precoporembalagem == null) && oPedido.getConfiguracoes().isUtilizaPrecoPorEmbalagem()))
                && (!oPedido.getTipoVenda().isBonificacao() || oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao())) {
            PrecoFixo fixo3 = oProdutosDAL.CarregarPoliticaPrecoFixo(ItemProduto.getPoliticasComerciais(), oPedido.getNumRegiao(),
                    oPedido.getPlanoPagamento().getPrazoMedio(), oPedido.getPlanoPagamento().getCodigo(), oPedido.getCliente().getCodigo(),
                    oPedido.getCliente().getCodigoPrincipal(), ItemProduto.getCodigo(), ItemProduto.getCodigoPrincipal(), oPedido.getRepresentante().getCodigo(),
                    oPedido.getCliente().getPraca().getCodigo(), oPedido.getRepresentante().getSupervisor().getCodigo(), oPedido.getOrigemPedido(), oPedido.getCliente().getRamoAtividade().getCodigo(),
                    oPedido.getFilial().getCodigo(), oPedido.getCliente().getCodigoRede(), oPedido.getCliente().getClasseVenda(), ItemProduto.getEmbalagemSelecionada().getCodBarras());

            // Stored even when null, replacing any policy from an earlier call.
            ItemProduto.getPoliticasComerciais().setPoliticaPrecoFixo(fixo3);

            if (fixo3 != null) {
                valorPofe = fixo3.getValor();
            }
        }

        if (calcularPromocoes &&
                ((oPedido.getFilial().isUtilizaPrecoPorEmbalagem())
                        || ((fil_precoporembalagem == null) && oPedido.getConfiguracoes().isUtilizaPrecoPorEmbalagem()) || (valorPofe != null))) {

            EmbalagemProduto embalagemUtilizada = ItemProduto.getEmbalagemSelecionada();

            // On edit or when opened from the product screen, the quantity is divided by the
            // factor. For example, 24 with factor 12 gives 2.
            verificaUsoAtacadoVarejo(oPedido, ItemProduto, (isEdicao || isFromAbrirProduto) ? ItemProduto.getQuantidade() / ItemProduto.getEmbalagemSelecionada().getFator() : ItemProduto.getQuantidade());

            // With no fixed price and no price on the package for the active mode (retail or
            // wholesale), the product prices are restored, but only if package pricing was in use.
            if ((valorPofe == null) && (((!ItemProduto.isUtilizandoPrecoAtacado()) && ((embalagemUtilizada.getPrecoVenda() == null) || (embalagemUtilizada.getPrecoVenda() == 0)))
                    || ((ItemProduto.isUtilizandoPrecoAtacado() && ((embalagemUtilizada.getPrecoVendaAtac() == null) || (embalagemUtilizada.getPrecoVendaAtac() == 0)))))) {
                if (ItemProduto.isUtilizandoPrecoEmbalagem()) {
                    DefinePrecosIniciais(oPedido, ItemProduto, ItemProduto.getQuantidade(), false);
                    ItemProduto.setUtilizandoPrecoEmbalagem(false);

                    DefinePrecoTabelaBase(oPedido, ItemProduto);
                    CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), true, false, isEdicao, false);
                }
            } else {
                if ((valorPofe) == null && (((!ItemProduto.isUtilizandoPrecoAtacado()) && (embalagemUtilizada.getDataOfertaInicio() != null) && (embalagemUtilizada.getDataOfertaFim() != null))
                        || ((ItemProduto.isUtilizandoPrecoAtacado()) && (embalagemUtilizada.getDataOfertaAtacadoInicio() != null) && (embalagemUtilizada.getDataOfertaAtacadoFim() != null)))) {

                    LocalDate d = new LocalDate();
                    LocalDate dtInicio = new LocalDate((!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getDataOfertaInicio() : embalagemUtilizada.getDataOfertaAtacadoInicio());
                    LocalDate dtFim = new LocalDate((!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getDataOfertaFim() : embalagemUtilizada.getDataOfertaAtacadoFim());

                    // Both ends of the offer window are inclusive.
                    if (((d.compareTo(dtInicio) >= 0 && (d.compareTo(dtFim) <= 0)))) {
                        valorPofe = (!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getPrecoOferta() : embalagemUtilizada.getPrecoOfertaAtac();

                        // The offer value also becomes the package's wholesale price, which the
                        // wholesale index below reads.
                        embalagemUtilizada.setPrecoVendaAtac(valorPofe);
                    }
                }

                Double precoVenda = (valorPofe != null) ? valorPofe : (!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getPrecoVenda() : embalagemUtilizada.getPrecoVendaAtac();

                // Converts the package price to a per-unit price. For example, 60.0 with factor 12
                // gives 5.0.
                precoVenda = precoVenda / embalagemUtilizada.getFator();

                ItemProduto.setPrecoTabela(precoVenda);

                // Items already in the order keep their current sale price, and only the table
                // price changes.
                if (!ItemProduto.isPreviamenteInseridoPedido())
                    ItemProduto.setPrecoVenda(precoVenda);

                ItemProduto.setPrecoTabelaIdx(precoVenda);
                // Falls back to the retail package price when no wholesale price exists.
                ItemProduto.setPrecoTabelaAtacadoIdx(((embalagemUtilizada.getPrecoVendaAtac() != null) ? embalagemUtilizada.getPrecoVendaAtac() : embalagemUtilizada.getPrecoVenda()) / embalagemUtilizada.getFator());
                ItemProduto.setUtilizandoPrecoEmbalagem(true);

                DefinePrecoTabelaBase(oPedido, ItemProduto);
                CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), false, false, isEdicao, false);
            }
        } else if (((oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem()) || (oPedido.getFilial().isUtilizaVendaPorEmbalagem())) && (!oPedido.getTipoVenda().isBonificacao() || (oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao()))) {

            // The product's own barcode is used when package selling is off or no package is
            // selected.
            long codigo_barras_pofe_embalagem = ((!oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem()
                    && !oPedido.getFilial().isUtilizaVendaPorEmbalagem()) || (ItemProduto.getEmbalagemSelecionada() == null))
                    ? ItemProduto.getCodigoBarras() : ItemProduto.getEmbalagemSelecionada().getCodBarras();

            PrecoFixo fixo2 = oProdutosDAL.CarregarPoliticaPrecoFixo(ItemProduto.getPoliticasComerciais(), oPedido.getNumRegiao(),
                    oPedido.getPlanoPagamento().getPrazoMedio(), oPedido.getPlanoPagamento().getCodigo(), oPedido.getCliente().getCodigo(),
                    oPedido.getCliente().getCodigoPrincipal(), ItemProduto.getCodigo(), ItemProduto.getCodigoPrincipal(), oPedido.getRepresentante().getCodigo(),
                    oPedido.getCliente().getPraca().getCodigo(), oPedido.getRepresentante().getSupervisor().getCodigo(), oPedido.getOrigemPedido(), oPedido.getCliente().getRamoAtividade().getCodigo(),
                    oPedido.getFilial().getCodigo(), oPedido.getCliente().getCodigoRede(), oPedido.getCliente().getClasseVenda(), codigo_barras_pofe_embalagem);

            ItemProduto.getPoliticasComerciais().setPoliticaPrecoFixo(fixo2);

            DefinePrecosIniciais(oPedido, ItemProduto, ItemProduto.getQuantidade(), false);
            DefinePrecoTabelaBase(oPedido, ItemProduto);

            CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), true, false, isEdicao, recalcular);
        }
        // Runs after every branch so the base table price reflects the prices set above.
        DefinePrecoTabelaBase(oPedido, ItemProduto);

        if (calcularPromocoes) {
            // The package factor is only applied when promotions are calculated.
            AplicarFatorEmbalagem(ItemProduto, ItemProduto.getEmbalagemSelecionada().getFator(), false, true, recalcular);
        }

        CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), true, false, isEdicao, recalcular);

        //Recalcula os impostos ao importar um orçamento ou na edição.
        if (oPedido.isImportandoOrcamento() || isEdicao) {
            CalcularImpostosProduto(oPedido, ItemProduto);
        }
    }

    /**
     * Reads FIL_UTILIZAFRIOSEMBALAGEM for the current order's branch, treating a missing setting
     * as false.
     */
    public final boolean isUtilizaPesoBrunoMaster(boolean usaQtUnitEmbFrios) {
        final boolean FilialUtilizaPesoBrutoMaster = Configuracoes.ObterConfiguracaoFilialBoolean(
                App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAFRIOSEMBALAGEM", false);

        if(!FilialUtilizaPesoBrutoMaster) {
            return false;
        }

        // Past the early return the branch flag is true, so this returns true whenever
        // FIL_UTILIZAFRIOSEMBALAGEM is true, whatever usaQtUnitEmbFrios is.
        return !usaQtUnitEmbFrios || FilialUtilizaPesoBrutoMaster;
    }
}
