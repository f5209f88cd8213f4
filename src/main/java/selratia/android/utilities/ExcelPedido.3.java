package selratia.android.utilities;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

/**
 * Builds the item table of an order sheet: header titles, one row per product, and the ST, IPI and
 * bonificado totals. pedido, aba and FONTE_NEGRITO_10 are read here but never created, so they
 * must be set before any method runs.
 */
public class ExcelPedido {

    public Pedido pedido;
    public WritableSheet aba;

    public int LINHA;
    /**
     * Last column of the header merge. Title layouts that do not assign it keep whatever value it
     * already holds.
     */
    public int COLUNA_11;

    public WritableFont FONTE_NEGRITO_10;

    public boolean comFoto;

    public double totalST;
    public double totalIpi;
    public double totalBonificacao;

    /**
     * Writes the header titles on row LINHA, starting at column cel. The titles depend on comFoto
     * and the three flags, and some layouts force mesclar to true whatever the caller passed.
     */
    public final void configuraTitulos(int cel, boolean apresentarDescontos, boolean exibirEmbalagem, boolean ocultarImpostos, boolean mesclar) throws WriteException {
        String[] titulos;

        // Under comFoto and under its negation, the eight branches cover each combination of the
        // three flags exactly once, so their order does not matter. "VL UNIT ST" appears only when
        // exibirEmbalagem is false, "EMB" only when ocultarImpostos is true, and the discount
        // columns only when apresentarDescontos is true.
        if (comFoto) {
            if (apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (apresentarDescontos && exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
                mesclar = true;
            } else if (exibirEmbalagem && apresentarDescontos && ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (!apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            } else if (ocultarImpostos && !exibirEmbalagem && apresentarDescontos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 13;
            } else if (ocultarImpostos && !exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 11;
                mesclar = true;
            } else if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 11;
                mesclar = true;
            } else {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
            }
        } else {
            if (apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 11;
            } else if (apresentarDescontos && exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 11;
                mesclar = true;
            } else if (exibirEmbalagem && apresentarDescontos && ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 11;
            } else if (!apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            } else if (ocultarImpostos && !exibirEmbalagem && apresentarDescontos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
            } else if (ocultarImpostos && !exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 11;
                mesclar = true;
            } else if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 11;
                mesclar = true;
            } else {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
            }
        }

        // Both loops write the titles the same way. The merge check compares the absolute column
        // with titulos.length - 1, so it falls on the last title only when cel starts at 0.
        if (titulos.length < 10) {
            for (String text : titulos) {
                aba.addCell(criarCell(text, LINHA, cel++, FONTE_NEGRITO_10, Alignment.CENTRE, true));

                // Mescla as colunas seguintes ate COLUNA_11 quando solicitado
                if (cel == (titulos.length - 1)) {
                    if (mesclar) {
                        // Example without photo and with only ocultarImpostos set: 11 titles and
                        // COLUNA_11 = 11. After "VLR. UNIT" goes to column 9, cel is 10, so
                        // columns 10 to 11 are merged. "TOTAL" is then written at column 10, the
                        // top-left cell of the merge, and spans both columns.
                        aba.mergeCells(cel, LINHA, COLUNA_11, LINHA);
                    }
                }
            }
        } else {
            for (String text : titulos) {
                aba.addCell(criarCell(text, LINHA, cel++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
                if (cel == (titulos.length - 1)) {
                    if (mesclar) {
                        aba.mergeCells(cel, LINHA, COLUNA_11, LINHA);
                    }
                }
            }
        }
    }

    /**
     * Same rules as configuraTitulos, with a "BONIF" column after "DESCRIÇÃO". Unlike there, the
     * layout with only exibirEmbalagem set also forces mesclar to true.
     */
    public final void configuraTitulosComItensBonificados(int cel, boolean apresentarDescontos, boolean exibirEmbalagem, boolean ocultarImpostos, boolean mesclar) throws WriteException {
        String[] titulos;

        // The branch order differs from configuraTitulos, but each of the eight flag combinations
        // is still covered once.
        if (comFoto) {
            if (apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 13;
            } else if (exibirEmbalagem && apresentarDescontos && ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 13;
            } else if (exibirEmbalagem && apresentarDescontos && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (!apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            } else if (ocultarImpostos && !exibirEmbalagem && apresentarDescontos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 14;
            } else if (ocultarImpostos && !exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            }
        } else {
            if (apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (exibirEmbalagem && apresentarDescontos && ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (exibirEmbalagem && apresentarDescontos && !ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 11;
            } else if (!apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            } else if (ocultarImpostos && !exibirEmbalagem && apresentarDescontos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 13;
            } else if (ocultarImpostos && !exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            }
        }

        if (titulos.length < 10) {
            for (String text : titulos) {
                aba.addCell(criarCell(text, LINHA, cel++, FONTE_NEGRITO_10, Alignment.CENTRE, true));

                // Mescla as colunas seguintes ate COLUNA_11 quando solicitado
                if (cel == (titulos.length - 1)) {
                    if (mesclar) {
                        aba.mergeCells(cel, LINHA, COLUNA_11, LINHA);
                    }
                }
            }
        } else {
            for (String text : titulos) {
                aba.addCell(criarCell(text, LINHA, cel++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
                if (cel == (titulos.length - 1)) {
                    if (mesclar) {
                        aba.mergeCells(cel, LINHA, COLUNA_11, LINHA);
                    }
                }
            }
        }
    }

    /**
     * True as soon as one product of the order is bonificado. An empty product list gives false.
     */
    public boolean isItemBonificado() {
        boolean itemBonificado = false;
        for (Produto produto : pedido.getProdutosDupli()) {
            if (produto.isItemBonificado()) {
                itemBonificado = true;
                break;
            }
        }
        return itemBonificado;
    }

    public final void criarTabelaDeItensDoCliente() throws WriteException {
        // Only MULT_PRECO_UNIT_EMAIL is read with true as the default argument. Every other
        // setting is read with false.
        boolean ocultarAcrescimoPedidoCompartilhado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_VALOR_ACRESCIMO_PEDIDO_COMPARTILHADO", false);
        boolean apresentarDescontos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APRESENTAR_DESCONTOS_PEDIDO_EMAIL", false);
        boolean ocultarImpostos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false);
        boolean exibirEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_EMBALAGEM_PEDIDO", false);
        boolean exibirPrecoUnitEmb = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNIT_EMB", false);
        boolean exibirMultPrecoUnit = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MULT_PRECO_UNIT_EMAIL", true);

        // Formatacao do conteudo do relatorio
        WritableCellFormat centralizar = new WritableCellFormat();
        centralizar.setFont(new WritableFont(WritableFont.ARIAL));
        centralizar.setAlignment(Alignment.CENTRE);
        centralizar.setBorder(Border.BOTTOM, BorderLineStyle.THIN);

        // All three formats centre the text despite their names. esquerda and direita differ from
        // centralizar only by an extra thin left or right border.
        WritableCellFormat esquerda = new WritableCellFormat();
        esquerda.setFont(new WritableFont(WritableFont.ARIAL));
        esquerda.setAlignment(Alignment.CENTRE);
        esquerda.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
        esquerda.setBorder(Border.LEFT, BorderLineStyle.THIN);

        WritableCellFormat direita = new WritableCellFormat();
        direita.setFont(new WritableFont(WritableFont.ARIAL));
        direita.setAlignment(Alignment.CENTRE);
        direita.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
        direita.setBorder(Border.RIGHT, BorderLineStyle.THIN);

        // Carried through every fill call. Each call returns the value to use for the next
        // product.
        int cont = 1;

        // One bonificado product switches every row to the layout with the BONIF column, so all
        // rows in the table share one column set.
        boolean hasItemBonificado = isItemBonificado();
        // Reset before the loop so that a second call does not add to the totals of the first.
        totalST = 0;
        totalIpi = 0;
        totalBonificacao = 0;

        for (Produto produto : pedido.getProdutosDupli()) {

            // Totals are updated before the row for the same product is written.
            totalizar(produto);

            if (hasItemBonificado) {
                cont = preencherItensComBonificacao(
                        apresentarDescontos,
                        ocultarImpostos,
                        exibirEmbalagem,
                        exibirPrecoUnitEmb,
                        exibirMultPrecoUnit,
                        centralizar,
                        esquerda,
                        direita,
                        cont,
                        produto,
                        ocultarAcrescimoPedidoCompartilhado);
            } else {
                cont = preencherItens(
                        apresentarDescontos,
                        ocultarImpostos,
                        exibirEmbalagem,
                        exibirPrecoUnitEmb,
                        exibirMultPrecoUnit,
                        centralizar,
                        esquerda,
                        direita,
                        cont,
                        produto,
                        ocultarAcrescimoPedidoCompartilhado);
            }
        }
    }

    /**
     * Adds one product to the running totals. A bonificado item counts only toward
     * totalBonificacao and contributes no ST or IPI. ST and IPI are treated as per-unit values and
     * multiplied by quantity. For example, ValorST 1.50 with quantidade 4 adds 6.00 to totalST. No
     * rounding is applied to the doubles.
     */
    public final void totalizar(Produto produto) {
        if (!produto.isItemBonificado()) {
            this.totalST += (produto.getImpostos().getValorST() * produto.getQuantidade());
            this.totalIpi += (produto.getImpostos().getValorIPI() * produto.getQuantidade());
        } else {
            // For example, 3 units at preço bonificado 2.00 add 6.00.
            this.totalBonificacao += (produto.getQuantidade() * produto.getPrecoBonificado());
        }
    }
}
