package selratia.android.utilities;
import java.text.NumberFormat;

import jxl.CellType;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.CellValue;
import jxl.write.biff.RowsExceededException;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.StatusEnvioEnum;

/**
 * This class writes the footer rows and frame borders of an order or budget sheet. LINHA is the
 * shared row cursor: each footer method advances it, so criarFooterValores must run before
 * criarFooterObservacao and before inserirBordas.
 */
public class ExcelPedido {
    public int COLUNA_11;
    public int LINHA;
    public int linhaInicioFooter;
    public WritableSheet aba;
    public Pedido pedido;
    public WritableFont FONTE_NEGRITO_10;
    public NumberFormat nf;
    public boolean isOrcmento;

    public double totalBonificacao;
    public double totalIpi;
    public double totalST;

    public final void criarFooterValores() throws WriteException {
        // The footer's first row is kept here because inserirBordas frames the footer from it. It
        // draws a top border on this row and side borders on the next four rows. The footer's
        // bottom border goes at this row + 12. Example: starting at row 30, the values run to row
        // 36, OBSERVAÇÃO sits at 39, and the ASSINATURA row is 42, which gets that bottom border.
        linhaInicioFooter = LINHA;
        aba.addCell(criarCell("", LINHA++, 0, null, Alignment.LEFT, false));

        aba.addCell(criarCell("FORMA PAG:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        String formaPag = valueNull(pedido.getCobranca().getCodigo()) + " - " + valueNull(pedido.getCobranca().getDescricao());
        aba.addCell(criarCell(formaPag, LINHA, 1, null, Alignment.LEFT, false));

        aba.addCell(criarCell("TOTAL PRODUTOS:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        double valorTotalProduto;

        // The products total prefers the historical served value when it is positive and the
        // status is not Pendente. Next comes the reductions total, when it is positive and the
        // status name is not "Enviado". Otherwise the plain order total is used.
        valorTotalProduto = (pedido.getValorAtendidoHistorico() > 0 && !StatusEnvioEnum.Pendente.equals(pedido.getStatus().getValor())) ?
                pedido.getValorAtendidoHistorico() :
                (pedido.getValorTotalReducoes() > 0 && !pedido.getStatus().getValor().name().equals("Enviado")) ?
                        pedido.getValorTotalReducoes() : pedido.getValorTotal();

        // Freight is taken out here and shown on its own row. Example: a total of 1000 with 50
        // freight shows 950.
        aba.addCell(criarNum(Double.parseDouble(Double.toString(valorTotalProduto - pedido.getValorFrete()).replace(",", ".")), LINHA, 10, null, Alignment.RIGHT, false));

        aba.addCell(criarCell("COD. PAG:", ++LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        String codPag = pedido.getPlanoPagamento().getCodigo() + " - " + valueNull(pedido.getPlanoPagamento().getDescricao());
        aba.addCell(criarCell(codPag, LINHA, 1, null, Alignment.LEFT, false));

        if (isItemBonificado()) {
            aba.addCell(criarCell("TOTAL BONIF:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
            // "R$" is removed before "$"; the reverse order would leave a stray "R". The bonus
            // goes in as text, while the products, freight and grand totals are number cells.
            aba.addCell(criarCell(nf.format(totalBonificacao).replace("R$", "").replace("$", ""), LINHA, 10, null, Alignment.RIGHT, false));
        }

        aba.addCell(criarCell("FRETE:", ++LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        String frete = valueNull(pedido.getFilial().getTipoFreteAuto());
        aba.addCell(criarCell(frete, LINHA, 1, null, Alignment.LEFT, false));

        // IPI and ST rows are left out when OCULTAR_IMPOSTOS_PEDIDO_EMAIL is on (default off). The
        // FRETE and TRANSPORTADORA rows still advance LINHA either way.
        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false)) {
            aba.addCell(criarCell("TOTAL IPI:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
            aba.addCell(criarCell(nf.format(totalIpi).replace("R$", "").replace("$", ""), LINHA, 10, null, Alignment.RIGHT, false));
        }

        aba.addCell(criarCell("TRANSPORTADORA:", ++LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        String transp = valueNull(pedido.getTransportadoraDespacho().getNome());
        aba.addCell(criarCell(transp, LINHA, 1, null, Alignment.LEFT, false));

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false)) {
            aba.addCell(criarCell("TOTAL ST:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
            aba.addCell(criarCell(nf.format(totalST).replace("R$", "").replace("$", ""), LINHA, 10, null, Alignment.RIGHT, false));
        }

        aba.addCell(criarCell("TOTAL FRETE:", ++LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarNum(Double.parseDouble(Double.toString(pedido.getValorFrete()).replace(",", ".")), LINHA, 10, null, Alignment.RIGHT, false));

        aba.addCell(criarCell("TOTAL GERAL:", ++LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        // The grand total uses the order total when there is a bonus. Example: 500 total with 40
        // bonus gives 460. Without a bonus it is the products value chosen above, freight
        // included.
        aba.addCell(criarNum(Double.parseDouble(Double.toString(getValortotal(valorTotalProduto, totalBonificacao, pedido.getValorTotal())).replace(",", ".")), LINHA, 10, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        // This leaves LINHA on the row after TOTAL GERAL, which criarFooterObservacao starts from.
        LINHA++;
    }

    public final void criarFooterObservacao() throws RowsExceededException, WriteException {
        LINHA += 2;
        aba.addCell(criarCell("OBSERVAÇÃO:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        // A null observation is written as an empty cell.
        aba.addCell(criarCell(pedido.getObservacao() == null ? "" : pedido.getObservacao().replace(Character.toString((char) 222), " "), LINHA, 1, null, Alignment.LEFT, false));
        // The observation spans columns 1–4 over four rows. The Responsável and ASSINATURA cells
        // below must stay in columns 6–8 to avoid overlapping this merge.
        aba.mergeCells(1, LINHA, 4, LINHA + 3);


        aba.addCell(criarCell("Responsável:", ++LINHA, 6, null, Alignment.LEFT, false));
        aba.mergeCells(6, LINHA, 8, LINHA);

        ++LINHA;
        ++LINHA;
        WritableCellFormat cf = new WritableCellFormat();
        cf.setFont(new WritableFont(WritableFont.ARIAL));
        cf.setAlignment(Alignment.CENTRE);
        cf.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
        aba.addCell(new Label(6, LINHA, "", cf));
        aba.mergeCells(6, LINHA, 8, LINHA);
        aba.addCell(criarCell("ASSINATURA", LINHA, 6, null, Alignment.CENTRE, false));
        aba.mergeCells(6, LINHA, 8, LINHA);

        ++LINHA;
        // The "valid for today" line appears only on a budget with OCULTAR_VALIDADE_PROPOSTA =
        // "S".
        if (isOrcmento && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "OCULTAR_VALIDADE_PROPOSTA", "N").equals("S")) {
            aba.addCell(criarCell("Preços válidos para o dia atual.", ++LINHA, 0, null, Alignment.CENTRE, false));
            // The merge runs from column 0 to COLUNA_11, so the text is centred across the full
            // sheet width.
            aba.mergeCells(0, LINHA, COLUNA_11, LINHA);
        }
        // The footer message needs APRESENTAR_MSG_RODAPE_ORCAMENTO = "S" and
        // OCULTAR_VALIDADE_PROPOSTA not "S". It can never appear together with the validity line.
        if (isOrcmento && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "APRESENTAR_MSG_RODAPE_ORCAMENTO", "N").equals("S") && !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "OCULTAR_VALIDADE_PROPOSTA", "N").equals("S")) {
            ++LINHA;
            String      mensagemRodape = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "MENSAGEM_RODAPE_ORCAMENTO", "N");
            Label msgRodape = criarCell(mensagemRodape, LINHA, 0, null, Alignment.CENTRE, false);
            aba.addCell(msgRodape);
            aba.mergeCells(0, LINHA, COLUNA_11, LINHA);
        }
    }

    /**
     * A null font falls back to plain Arial, and each call builds its own format, so cells never
     * share one.
     */
    public final Label criarCell(String text, int row, int col, WritableFont font, Alignment horizontalAlingment, boolean comBorda) throws WriteException {
        if (font == null) {
            font = new WritableFont(WritableFont.ARIAL);
        }
        WritableCellFormat cf = new WritableCellFormat();
        cf.setFont(font);
        cf.setAlignment(horizontalAlingment);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        if (comBorda)
            cf.setBorder(Border.ALL, BorderLineStyle.THIN);

        return new Label(col, row, text, cf);
    }

    public final jxl.write.Number criarNum(double valor, int row, int col, WritableFont font, Alignment horizontalAlingment, boolean comBorda) throws WriteException {
        if (font == null) {
            font = new WritableFont(WritableFont.ARIAL);
        }
        WritableCellFormat cf = new WritableCellFormat();
        cf.setFont(font);
        cf.setAlignment(horizontalAlingment);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);

        if (comBorda)
            cf.setBorder(Border.ALL, BorderLineStyle.THIN);

        return new jxl.write.Number(col, row, valor, cf);
    }

    // Draws the frame lines around the header block and the footer block of the sheet.
    public final void inserirBordas() throws WriteException {
        WritableCellFormat cf;
        CellValue cv;
        WritableCell cell;

        WritableCellFormat cellFormat1 = new WritableCellFormat();
        cellFormat1.setBorder(Border.TOP, BorderLineStyle.THIN);

        WritableCellFormat cellFormat2 = new WritableCellFormat();
        cellFormat2.setBorder(Border.RIGHT, BorderLineStyle.THIN);

        WritableCellFormat cellFormat3 = new WritableCellFormat();
        cellFormat3.setBorder(Border.LEFT, BorderLineStyle.THIN);

        WritableCellFormat cellFormat4 = new WritableCellFormat();
        cellFormat4.setBorder(Border.BOTTOM, BorderLineStyle.THIN);

        WritableCellFormat cellFormat5 = new WritableCellFormat();
        cellFormat5.setBorder(Border.TOP, BorderLineStyle.THIN);
        cellFormat5.setBorder(Border.RIGHT, BorderLineStyle.THIN);

        WritableCellFormat cellFormat6 = new WritableCellFormat();
        cellFormat6.setBorder(Border.TOP, BorderLineStyle.THIN);
        cellFormat6.setBorder(Border.LEFT, BorderLineStyle.THIN);

        WritableCellFormat cellFormat7 = new WritableCellFormat();
        cellFormat7.setBorder(Border.LEFT, BorderLineStyle.THIN);
        cellFormat7.setBorder(Border.BOTTOM, BorderLineStyle.THIN);

        WritableCellFormat cellFormat8 = new WritableCellFormat();
        cellFormat8.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
        cellFormat8.setBorder(Border.RIGHT, BorderLineStyle.THIN);

        for (int i = 0; i < aba.getColumns(); i++) {
            cf = cellFormat1;
            cell = aba.getWritableCell(i, 0);
            cell.setCellFormat(cf);
            // An empty placeholder is added so the border is stored even where no value was
            // written.
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", 0, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }

        // Rows 0–5 form the header's left and right sides; only row 0 also gets the top corner.
        for (int i = 0; i < 6; i++) {
            cf = i == 0 ? cellFormat5 : cellFormat2;
            cell = aba.getWritableCell(COLUNA_11, i);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", i, COLUNA_11, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
            cf = i == 0 ? cellFormat6 : cellFormat3;
            cell = aba.getWritableCell(0, i);
            // This sets the bold font on the shared cellFormat6 and cellFormat3 objects. Every
            // later cell using cellFormat6, such as row 10 and the footer's first cell, gets bold
            // text as well.
            cf.setFont(FONTE_NEGRITO_10);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", i, 0, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }

        for (int i = 0; i < aba.getColumns(); i++) {
            if (i == 0) {
                cf = cellFormat7;
            } else if (i == aba.getColumns() - 1) {
                // The last column is found from aba.getColumns() here, but the side borders use
                // COLUNA_11. The frame only closes when COLUNA_11 is the sheet's last column
                // index.
                cf = cellFormat8;
            } else {
                cf = cellFormat4;
            }
            cell = aba.getWritableCell(i, 6);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", 6, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }

        for (int i = 0; i < aba.getColumns(); i++) {
            if (i == 0) {
                cf = cellFormat7;
            } else if (i == aba.getColumns() - 1) {
                cf = cellFormat8;
            } else {
                cf = cellFormat4;
            }
            cell = aba.getWritableCell(i, 7);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", 7, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }

        for (int i = 0; i < aba.getColumns(); i++) {
            if (i == 0) {
                cf = cellFormat6;
            } else if (i == aba.getColumns() - 1) {
                cf = cellFormat5;
            } else {
                cf = cellFormat1;
            }
            cell = aba.getWritableCell(i, 10);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", 10, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }
        cf = new WritableCellFormat();
        cf.setBorder(Border.LEFT, BorderLineStyle.THIN);
        cf.setFont(FONTE_NEGRITO_10);
        aba.getWritableCell(0, 8).setCellFormat(cf);
        aba.getWritableCell(0, 9).setCellFormat(cf);

        cf = new WritableCellFormat();
        cf.setBorder(Border.RIGHT, BorderLineStyle.THIN);
        aba.getWritableCell(COLUNA_11, 9).setCellFormat(cf);
        // Whatever was in column COLUNA_11 of row 8 is replaced by an empty label carrying the
        // right border.
        cv = criarCell("", 8, COLUNA_11, null, null, false);
        cv.setCellFormat(cf);
        aba.addCell(cv);

        for (int i = 0; i < aba.getColumns(); i++) {
            if (i == 0) {
                cf = cellFormat6;
            } else if (i == aba.getColumns() - 1) {
                cf = cellFormat5;
            } else {
                cf = cellFormat1;
            }
            cell = aba.getWritableCell(i, linhaInicioFooter);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", linhaInicioFooter, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }

        }
        // These are the FORMA PAG through TRANSPORTADORA rows. Replacing their format also makes
        // the labels in column 0 bold.
        for (int i = linhaInicioFooter + 1; i < linhaInicioFooter + 5; i++) {
            cf = new WritableCellFormat();
            cf.setBorder(Border.LEFT, BorderLineStyle.THIN);
            cf.setFont(FONTE_NEGRITO_10);
            aba.getWritableCell(0, i).setCellFormat(cf);

        }
        // Right alignment is kept here because the footer's right-hand values sit in this column's
        // neighbourhood and the border format replaces theirs.
        for (int i = linhaInicioFooter + 1; i < linhaInicioFooter + 5; i++) {
            cf = new WritableCellFormat();
            cf.setBorder(Border.RIGHT, BorderLineStyle.THIN);
            cf.setFont(FONTE_NEGRITO_10);
            cf.setAlignment(Alignment.RIGHT);

            cell = aba.getWritableCell(COLUNA_11, i);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", i, COLUNA_11, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }

        }
        // From here on, linhaInicioFooter is moved off the footer start. The field is changed in
        // place, so a second call would draw the frame at other rows.
        linhaInicioFooter += 5;
        for (int i = 0; i < aba.getColumns(); i++) {
            if (i == 0) {
                cf = cellFormat7;
            } else if (i == aba.getColumns() - 1) {
                cf = cellFormat8;
            } else {
                cf = cellFormat4;
            }
            cell = aba.getWritableCell(i, 22);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", 22, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }
        linhaInicioFooter += 7;
        for (int i = 0; i < aba.getColumns(); i++) {
            if (i == 0) {
                cf = cellFormat7;
            } else if (i == aba.getColumns() - 1) {
                cf = cellFormat8;
            } else {
                cf = cellFormat4;
            }
            cell = aba.getWritableCell(i, linhaInicioFooter);
            cell.setCellFormat(cf);
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", linhaInicioFooter, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }
    }

    public final String obterEmbalagemSelecionada(Produto produto) {
        return produto.getEmbalagemSelecionada() != null ? produto.getEmbalagemSelecionada().getEmbalagem() : "-";
    }

    /**
     * With EXIBIR_PRECO_UNIT_EMB on, the unit comes from the selected packaging. If that unit is
     * null, it is looked up by barcode and product code. Without a packaging the result is "-".
     * With the setting off, the product's own unit is used.
     */
    public final String obterUnidadeEmbalagemSelecionada(Produto produto) {
        boolean booleanValue = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNIT_EMB", false);
        String unidade = produto.getUnidade();
        if (booleanValue) {
            unidade = produto.getEmbalagemSelecionada() != null ? produto.getEmbalagemSelecionada().getUnidade() == null ? new Pedidos().obterUnidadeEmbalagem(produto.getEmbalagemSelecionada().getCodBarras(), produto.getCodigo()) : produto.getEmbalagemSelecionada().getUnidade() : "-";
        }
        return unidade;
    }

    public final String valueNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Unlike the one-argument form, an empty string also falls back to val.
     */
    public final String valueNull(String value, String val) {
        return value == null || value.isEmpty() ? val : value;
    }

    // With a bonus, the grand total is the order total minus the bonus value.
    public final double getValortotal(double valorTotalProduto, double valorBonificado, double valorTotal) {
        // Here the bonus is zero or less, so a zero bonus returns the products value unchanged.
        if (valorBonificado > 0) {
            return valorTotal - valorBonificado;
        }
        return valorTotalProduto - valorBonificado;
    }

}
