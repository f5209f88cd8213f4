package selratia.android.utilities;
import jxl.format.Alignment;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;

/**
 * Classe responsável por gerar um relatório de pedido em Excel, utilizando a biblioteca JExcelApi.
 */
public class ExcelPedido {

    /**
     * Sheet that receives every header cell; it must be set before either method is called.
     */
    public WritableSheet aba;

    /**
     * Bold font applied to every header cell.
     */
    public WritableFont FONTE_NEGRITO_10;

    public int COLUNA_11;

    /**
     * Row the header is written on. These methods never advance it, so the caller moves to the
     * next row.
     */
    public int LINHA;

    /**
     * Adds a leading FOTO column, which shifts every other header one column to the right.
     * COLUNA_11 is usually one higher than in the matching layout without it.
     */
    public boolean comFoto;

    /**
     * Escreve na linha atual o cabeçalho da tabela de itens, escolhendo as colunas conforme as opções informadas.
     *
     * @param i           coluna inicial
     * @param desconto    mostrar colunas de desconto
     * @param st          oculta a coluna de valor unitário com ST
     * @param bonificacao mesclar a penúltima coluna até COLUNA_11
     * @param vlrEMB      mostrar coluna de embalagem
     * @param vlrUnitEmb  mostrar coluna de valor unitário da embalagem
     * @throws WriteException
     */
    public final void obterTabelaVlrUnitario(int i, boolean desconto, boolean st, boolean bonificacao, boolean vlrEMB,
                                             boolean vlrUnitEmb) throws WriteException {

        // If no layout matches the flags, this stays empty. Nothing is written and COLUNA_11 keeps
        // its earlier value. This happens with desconto true, st false, vlrEMB true and vlrUnitEmb
        // false, or with any case where vlrUnitEmb is false other than the last one listed.
        String[] nomeColunas = {};

        // Each branch pairs a header list with the column where the merge ends. COLUNA_11 is
        // written into the field, so it stays set after the method returns.
        if (comFoto) {
            if (desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL UNIT ST", "MARCA",
                        "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                // Here COLUNA_11 equals the last index of the 15 headers, 0 to 14.
                this.COLUNA_11 = 14;
            } else if (desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "EMB", "UN",
                        "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (!desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (!desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
                // This layout always merges, whatever the caller passed. With 12 headers starting
                // at column 0, the merge spans columns 11 to 13.
                bonificacao = true;
            } else if (!desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "EMB", "UN",
                        "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS",
                        "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            }
        } else {
            if (desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL UNIT ST", "MARCA", "EMB", "UN",
                        "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "EMB", "UN", "QTDE",
                        "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA", "UN",
                        "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (!desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA", "EMB",
                        "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 11;
            } else if (!desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA", "UN",
                        "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "EMB", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 11;
            } else if (desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE", "VLR. DESC",
                        "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 11;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT",
                        "TOTAL"};
                this.COLUNA_11 = 11;
                bonificacao = true;
            }
        }
        // Both branches write the headers left to right from column i, one cell per name.
        if (nomeColunas.length < 10) {
            for (String nomeColuna : nomeColunas) {
                this.aba.addCell(criarCell(nomeColuna, this.LINHA, i++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
                // i has already been incremented, so this fires right after the second-to-last
                // header is written. At that point i is the column still to receive TOTAL. The
                // test compares an absolute column with the array length, so it only lines up with
                // TOTAL when i starts at 0. If i starts at length - 1 or higher, it never fires.
                // Example: 10 headers from column 0 means VLR. UNIT goes to column 8, then columns
                // 9 to 12 are merged, then TOTAL goes into column 9.
                if (i == nomeColunas.length - 1) {
                    if (bonificacao) {
                        // In JExcelApi the arguments are first column, first row, last column,
                        // last row, so this merge stays within LINHA.
                        this.aba.mergeCells(i, this.LINHA, this.COLUNA_11, this.LINHA);

                    }
                }
            }

        } else {
            for (String nomeColuna : nomeColunas) {
                this.aba.addCell(criarCell(nomeColuna, this.LINHA, i++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
                if (i == nomeColunas.length - 1) {
                    if (bonificacao) {
                        this.aba.mergeCells(i, this.LINHA, this.COLUNA_11, this.LINHA);

                    }
                }
            }

        }

    }

    /**
     * Escreve na linha atual o cabeçalho da tabela de itens com a coluna de bonificação.
     *
     * @param i           coluna inicial
     * @param desconto    mostrar colunas de desconto
     * @param st          oculta a coluna de valor unitário com ST
     * @param bonificacao mesclar a penúltima coluna até COLUNA_11
     * @param vlrEMB      mostrar coluna de embalagem
     * @param vlrUnitEmb  mostrar coluna de valor unitário da embalagem
     * @throws WriteException
     */
    public final void obterTabelaVlrUnitarioBnf(int i, boolean desconto, boolean st, boolean bonificacao, boolean vlrEMB,
                                                boolean vlrUnitEmb) throws WriteException {

        // This behaves like obterTabelaVlrUnitario, with BONIF added after DESCRIÇÃO. Every layout
        // is one column wider and COLUNA_11 is one higher than its counterpart there. If no layout
        // matches, nothing is written.
        String[] nomeColunas = {};

        // Only the last two layouts in each branch force the merge here. obterTabelaVlrUnitario
        // forces it in four.
        if (comFoto) {
            if (desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL UNIT ST", "MARCA",
                        "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                // Here COLUNA_11 equals the last index of the 16 headers, 0 to 15.
                this.COLUNA_11 = 15;
            } else if (desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "EMB", "UN",
                        "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 14;
            } else if (desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 14;
            } else if (!desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (!desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (!desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "EMB", "UN",
                        "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (!desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
                // This layout always merges. With 12 headers starting at column 0, the merge spans
                // columns 11 to 13.
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS",
                        "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            }
        } else {
            if (desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL UNIT ST", "MARCA", "EMB",
                        "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 14;
            } else if (desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "EMB", "UN", "QTDE",
                        "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "UN", "QTDE", "VLR. DESC",
                        "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA", "UN",
                        "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (!desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA", "EMB",
                        "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (!desconto && !st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA", "UN",
                        "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (!desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "EMB", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (!desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT",
                        "TOTAL"};
                this.COLUNA_11 = 11;
                bonificacao = true;
            }
        }
        if (nomeColunas.length < 10) {
            for (String nomeColuna : nomeColunas) {
                this.aba.addCell(criarCell(nomeColuna, this.LINHA, i++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
                // This is the same rule as in obterTabelaVlrUnitario: the check runs after i++, so
                // the merge begins at the column TOTAL is written into next. For example, 10
                // headers without a photo from column 0 merge columns 9 to 11, and TOTAL goes into
                // column 9.
                if (i == nomeColunas.length - 1) {
                    if (bonificacao) {
                        this.aba.mergeCells(i, this.LINHA, this.COLUNA_11, this.LINHA);

                    }
                }
            }

        } else {
            for (String nomeColuna : nomeColunas) {
                this.aba.addCell(criarCell(nomeColuna, this.LINHA, i++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
                if (i == nomeColunas.length - 1) {
                    if (bonificacao) {
                        this.aba.mergeCells(i, this.LINHA, this.COLUNA_11, this.LINHA);

                    }
                }
            }

        }

    }
}
