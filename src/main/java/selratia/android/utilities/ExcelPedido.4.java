package selratia.android.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WriteException;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;

/**
 * Writes order items into a jxl sheet, one product per call. The write position lives in the
 * public fields aba and LINHA, and every call advances LINHA. Calls for one sheet must therefore
 * run one after another, and in the order the rows should appear.
 */
public class ExcelPedido {
    /**
     * Target sheet. Every cell, merge and image goes here at (column, LINHA).
     */
    public WritableSheet aba;
    /**
     * Always two decimals and no grouping: 1234.5 formats as 1234.50. The decimal separator
     * follows the device's default locale, so the same value can come out as 1234,50. Rounding is
     * half-even, so 0.208333 prints as 0.21.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Formats the unit price and line total columns. It must be set before
     * preencherItensComBonificacao runs, since those two columns always go through it.
     */
    public NumberFormat nf;
    /**
     * Read only as a merge limit for the total cell in some layouts. See the merge placed just
     * before each total.
     */
    public int COLUNA_11;
    /**
     * Row being written. On return it points at the first free row after the product just written.
     */
    public int LINHA;
    /**
     * Selects the two-row layouts with a picture in column 0. When false, data starts at column 0
     * and each product takes a single row.
     */
    public boolean comFoto;

    /**
     * Writes one order item and returns the next item number, item + 1. The layout depends on
     * comFoto and three flags. In this method those flags act on columns, whatever their names
     * say. mostrarCodigoItem adds the discount value and discount percent pair. mostrarEanImagem
     * drops the ST column. mostrarLogotipo adds a packaging column after brand. Item number, code,
     * description, the S/N bonus column, brand, unit, quantity, barcode, unit price and total are
     * written in every layout. mostrarValorUnitario inserts one column right after the bonus
     * column and moves every later column one place right. mostrarDesconto never changes the
     * column count. It only decides whether a sale price above the table price shows as zero
     * discount. Example: with a photo and LINHA 5 on entry, the image covers rows 5 and 6, the
     * data goes on row 6, and LINHA is 7 on return. Without a photo, row 5 is written and LINHA
     * returns as 6.
     */
    public final int preencherItensComBonificacao(boolean mostrarCodigoItem, boolean mostrarEanImagem, boolean mostrarLogotipo, boolean mostrarValorUnitario, boolean HabilitarRegraValorUnitEmb,
                                                  WritableCellFormat format11, WritableCellFormat format, WritableCellFormat format2, int item, Produto produto, boolean mostrarDesconto) throws WriteException {
        ByteArrayOutputStream fotoByteProduto;
        int COLUNA;
        // Used only for its sign, to decide whether the discount pair is shown as zero. The
        // percent cell itself comes from getPercDesconto.
        double percentual;
        if (comFoto) {
            // Foto do produto (ou logotipo padrão) na coluna 0; os dados do item vão para a linha seguinte
            fotoByteProduto = new ByteArrayOutputStream();
            // Only the first available image for the product code is used. With none, the default
            // report logo fills the slot, so every photo layout always places an image.
            if (FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo()).size() > 0) {
                // BitmapFactory.decodeFile returns null for a file it cannot decode. The chained
                // compress then throws NullPointerException before any cell of this product is
                // written. The quality argument is ignored for PNG, which is lossless. jxl's
                // WritableImage takes PNG data, which is why both sources are re-encoded as PNG.
                BitmapFactory.decodeFile(String.valueOf(new File((String) FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo()).get(0)))).compress(Bitmap.CompressFormat.PNG, 0, fotoByteProduto);
            } else {
                // The cast needs default_logotipo_relatorio to be a bitmap resource. Any other
                // drawable type throws ClassCastException here.
                BitmapDrawable drawableLogotipoRelatorio = (BitmapDrawable) App.getAppContext().getResources().getDrawable(R.drawable.default_logotipo_relatorio);
                drawableLogotipoRelatorio.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, fotoByteProduto);
            }

            // Layout with discount pair and ST, no packaging column. Without a unit price column:
            // 1 item, 2 code, 3 description, 4 bonus, 5 ST, 6 brand, 7 unit, 8 quantity, 9 and 10
            // discount, 11 barcode, 12 unit price, 13 total.
            if (mostrarCodigoItem && !mostrarEanImagem && !mostrarLogotipo) {

                {
                    // The image is anchored at column 0 of the entry row and is one column wide
                    // and two rows tall. It therefore sits beside the data row written next.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    // The data goes on the second of the two rows the image covers. The closing
                    // LINHA++ then moves past both rows.
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    // Item number is a numeric cell. The increment only changes the local copy,
                    // which is what the method returns.
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    // Code is stored as text, not as a number cell.
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    // The bonus column is always one cell, S or N. The unit price column is
                    // optional, so COLUNA must be taken from the return values rather than counted
                    // by hand.
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    // ST amount is written as formatted text through decimalFormat, so it follows
                    // the device locale's decimal separator.
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    // Quantity is shown in packages only when selling by package is on, a package
                    // is selected, and VALIDAR_FATOR_EMB_PDF is true (default false). The setting
                    // is read again for every product row. Example: quantity 24 with a package
                    // factor of 12 shows 2.
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                // Both branches write the same two columns, so the layout does not depend on
                // mostrarDesconto. Only the values differ.
                if (mostrarDesconto) {
                    // Example: table 10.00 and sale 8.00 gives 0.2. A sale above table, such as
                    // 12.00, gives -0.2.
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    // A sale price above the table price shows as 0 and 0.00 instead of a negative
                    // discount.
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        // getPercDesconto is treated as a fraction: 0.2 prints as 20.00.
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    // Without mostrarDesconto the difference is not clamped. Table 10.00 and sale
                    // 12.00 writes -2.
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    // Here the row is passed before the column, the reverse of the jxl
                    // constructors used around it. String.valueOf turns a null barcode reference
                    // into the text null.
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    // Unit price after reductions, written as text through nf.
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Total uses the raw quantity even when the quantity column shows packages.
                    // Price 2.50 and quantity 24 gives 60.00 while the quantity cell may read 2.
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    // Leaves LINHA on the row after the image's second row.
                    LINHA++;
                }
            } else if (mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {

                {
                    // Layout with discount pair, no ST, no packaging column. Without a unit price
                    // column: 1 item, 2 code, 3 description, 4 bonus, 5 brand, 6 unit, 7 quantity,
                    // 8 and 9 discount, 10 barcode, 11 unit price, 12 total.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                if (mostrarDesconto) {
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // The total is merged through the column before COLUNA_11 only when COLUNA_11
                    // is below 11. Otherwise it stays a single cell. The merge comes first and the
                    // value is then written into its top-left cell.
                    if (COLUNA_11 < 11) {
                        aba.mergeCells(COLUNA, LINHA, COLUNA_11 - 1, LINHA);
                    }

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && !mostrarEanImagem && !mostrarLogotipo) {

                {
                    // Layout with ST and no discount pair or packaging column. Without a unit
                    // price column: 1 item, 2 code, 3 description, 4 bonus, 5 ST, 6 brand, 7 unit,
                    // 8 quantity, 9 barcode, 10 unit price, 11 total.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // The test is on COLUNA_11, but the merge always runs to column 11.
                    if (COLUNA_11 < 11) {
                        aba.mergeCells(COLUNA, LINHA, 11, LINHA);
                    }

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (mostrarCodigoItem && !mostrarEanImagem && mostrarLogotipo) {

                {
                    // Layout with discount pair, ST and packaging column. Without a unit price
                    // column: 1 item, 2 code, 3 description, 4 bonus, 5 ST, 6 brand, 7 packaging,
                    // 8 unit, 9 quantity, 10 and 11 discount, 12 barcode, 13 unit price, 14 total.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    // The packaging column exists only in layouts where mostrarLogotipo is true.
                    // It sits between brand and unit.
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(obterUnidadeEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                // Same discount rule as in the first layout.
                if (mostrarDesconto) {
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (mostrarCodigoItem && mostrarEanImagem && mostrarLogotipo) {

                {
                    // Layout with discount pair and packaging column, no ST. Without a unit price
                    // column: 1 item, 2 code, 3 description, 4 bonus, 5 brand, 6 packaging, 7
                    // unit, 8 quantity, 9 and 10 discount, 11 barcode, 12 unit price, 13 total.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(obterUnidadeEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                if (mostrarDesconto) {
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && !mostrarEanImagem && mostrarLogotipo) {

                {
                    // Layout with ST and packaging column, no discount pair. Without a unit price
                    // column: 1 item, 2 code, 3 description, 4 bonus, 5 ST, 6 brand, 7 packaging,
                    // 8 unit, 9 quantity, 10 barcode, 11 unit price, 12 total.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(obterUnidadeEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Unconditional merge of the total up to column 11, whatever COLUNA_11 holds.
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && mostrarLogotipo) {

                {
                    // Layout with packaging column, no ST and no discount pair. Without a unit
                    // price column: 1 item, 2 code, 3 description, 4 bonus, 5 brand, 6 packaging,
                    // 7 unit, 8 quantity, 9 barcode, 10 unit price, 11 total.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(obterUnidadeEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Merge up to column 11 regardless of COLUNA_11. Here the total lands at 11
                    // without a unit price column, so it spans just that cell.
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {

                {
                    // Narrowest layout: no ST, no discount pair, no packaging column. Without a
                    // unit price column: 1 item, 2 code, 3 description, 4 bonus, 5 brand, 6 unit,
                    // 7 quantity, 8 barcode, 9 unit price, 10 total.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Total lands at column 10 without a unit price column and is merged across
                    // columns 10 and 11.
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else {
                // Demais combinações: sem imagem, dados a partir da coluna 0
                {
                    COLUNA = 0;

                    jxl.write.Number item01 = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(item01);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(produto.getUnidade()), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    aba.mergeCells(COLUNA, LINHA, COLUNA_11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            }
        } else {
            // Same eight flag combinations as the photo layouts, with every column one place to
            // the left and no image. Each product here uses a single row.
            if (mostrarCodigoItem && !mostrarEanImagem && !mostrarLogotipo) {
                {
                    // Discount pair and ST, no packaging column. Without a unit price column: 0
                    // item, 1 code, 2 description, 3 bonus, 4 ST, 5 brand, 6 unit, 7 quantity, 8
                    // and 9 discount, 10 barcode, 11 unit price, 12 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    // Same package quantity rule as above: quantity 24 with factor 12 shows 2 only
                    // when all three conditions hold.
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                // Same discount rule: a sale above table shows 0 and 0.00 only when
                // mostrarDesconto is true.
                if (mostrarDesconto) {
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Total uses the unconverted quantity, as in the photo layouts.
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    // One row per product in this layout.
                    LINHA++;
                }
            } else if (mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {
                {
                    // Discount pair, no ST, no packaging column. Without a unit price column: 0
                    // item, 1 code, 2 description, 3 bonus, 4 brand, 5 unit, 6 quantity, 7 and 8
                    // discount, 9 barcode, 10 unit price, 11 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                if (mostrarDesconto) {
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // As in the matching photo layout, the merge runs through COLUNA_11 - 1 only
                    // when COLUNA_11 is below 11.
                    if (COLUNA_11 < 11) {
                        aba.mergeCells(COLUNA, LINHA, COLUNA_11 - 1, LINHA);
                    }

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && !mostrarEanImagem && !mostrarLogotipo) {
                {
                    // ST only, no discount pair, no packaging column. Without a unit price column:
                    // 0 item, 1 code, 2 description, 3 bonus, 4 ST, 5 brand, 6 unit, 7 quantity, 8
                    // barcode, 9 unit price, 10 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Without a unit price column the total sits at 10 and, when COLUNA_11 is
                    // below 11, spans columns 10 and 11.
                    if (COLUNA_11 < 11) {
                        aba.mergeCells(COLUNA, LINHA, 11, LINHA);
                    }
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (mostrarCodigoItem && !mostrarEanImagem && mostrarLogotipo) {
                {
                    // Discount pair, ST and packaging column. Without a unit price column: 0 item,
                    // 1 code, 2 description, 3 bonus, 4 ST, 5 brand, 6 packaging, 7 unit, 8
                    // quantity, 9 and 10 discount, 11 barcode, 12 unit price, 13 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(obterUnidadeEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                if (mostrarDesconto) {
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (mostrarCodigoItem && mostrarEanImagem && mostrarLogotipo) {
                {
                    // Discount pair and packaging column, no ST. Without a unit price column: 0
                    // item, 1 code, 2 description, 3 bonus, 4 brand, 5 packaging, 6 unit, 7
                    // quantity, 8 and 9 discount, 10 barcode, 11 unit price, 12 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                if (mostrarDesconto) {
                    percentual = ((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela());
                    if (percentual < 0) {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, 0, format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(0), format11);
                        aba.addCell(produtoPdesconto);
                    } else {
                        jxl.write.Number pdesconto = new jxl.write.Number(COLUNA++, LINHA, produto.getPrecoTabela() - produto.getPrecoVenda(), format11);
                        aba.addCell(pdesconto);
                        Label produtoPdesconto = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                        aba.addCell(produtoPdesconto);
                    }
                } else {
                    double pdesconto = produto.getPrecoTabela() - produto.getPrecoVenda();
                    jxl.write.Number produtoPdesconto = new jxl.write.Number(COLUNA++, LINHA, pdesconto, format11);
                    aba.addCell(produtoPdesconto);
                    Label produtoPdesconto2 = new Label(COLUNA++, LINHA, decimalFormat.format(produto.getPercDesconto() * 100), format11);
                    aba.addCell(produtoPdesconto2);
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && !mostrarEanImagem && mostrarLogotipo) {
                {
                    // ST and packaging column, no discount pair. Without a unit price column: 0
                    // item, 1 code, 2 description, 3 bonus, 4 ST, 5 brand, 6 packaging, 7 unit, 8
                    // quantity, 9 barcode, 10 unit price, 11 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(obterUnidadeEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Total at 11 without a unit price column, so the merge to column 11 covers
                    // only that cell.
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && mostrarLogotipo) {
                {
                    // Packaging column only. Without a unit price column: 0 item, 1 code, 2
                    // description, 3 bonus, 4 brand, 5 packaging, 6 unit, 7 quantity, 8 barcode, 9
                    // unit price, 10 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoEmb = new Label(COLUNA++, LINHA, valueNull(obterEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoEmb);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(obterUnidadeEmbalagemSelecionada(produto)), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Total at 10 without a unit price column, merged across columns 10 and 11
                    // regardless of COLUNA_11.
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {
                {
                    // Narrowest layout. Without a unit price column: 0 item, 1 code, 2
                    // description, 3 bonus, 4 brand, 5 unit, 6 quantity, 7 barcode, 8 unit price,
                    // 9 total.
                    COLUNA = 0;
                }

                {
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Total at 9 without a unit price column, merged across columns 9 to 11.
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else {
                {
                    COLUNA = 0;

                    jxl.write.Number item01 = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(item01);
                    item++;
                }

                {
                    Label produtoCodigo = new Label(COLUNA++, LINHA, String.valueOf(produto.getCodigo()), format11);
                    aba.addCell(produtoCodigo);
                }

                {
                    Label produtoDescricao = new Label(COLUNA++, LINHA, valueNull(produto.getDescricao()), format11);
                    aba.addCell(produtoDescricao);
                }

                {
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(produto.getUnidade()), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    if ((App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null) &&
                            (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false))) {
                        jxl.write.Number produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator(), format11);
                        aba.addCell(produtoQuantidade);
                    } else {
                        jxl.write.Number produtoQuantidade;
                        produtoQuantidade = new jxl.write.Number(COLUNA++, LINHA, produto.getQuantidade(), format11);
                        aba.addCell(produtoQuantidade);
                    }
                }

                {
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    aba.mergeCells(COLUNA, LINHA, COLUNA_11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            }
        }
        // Next item number for the caller's following product. The item argument itself is a copy,
        // so the caller must use this value.
        return item;
    }

    /**
     * Writes the optional unit price column at COLUNA on row LINHA. Returns the next free column,
     * which is unchanged when mostrarValorUnitario is false. The divisor is obterFatorEmbalagem,
     * based on qtUnit, not the package getFator used for the quantity column. The cell is text
     * formatted through decimalFormat.
     */
    public final int adicionarCelulaValorUnitEmb(boolean mostrarValorUnitario, boolean HabilitarRegraValorUnitEmb, WritableCellFormat format, Produto produto, int COLUNA) throws WriteException {
        if (mostrarValorUnitario) {
            Label produtoValorUnit;
            // With the rule on, the whole line value is divided by the factor. Price 2.50,
            // quantity 24 and factor 12 give 60.00 / 12 = 5.00.
            if (HabilitarRegraValorUnitEmb) {
                produtoValorUnit = new Label(COLUNA++, LINHA, valueNull(String.valueOf(
                        decimalFormat.format((produto.getPrecoVendaReducoes() * produto.getQuantidade() / obterFatorEmbalagem(produto))))), format);
            } else {
                // Without the rule, only the unit price is divided. Price 2.50 and factor 12 give
                // 0.2083, printed as 0.21.
                produtoValorUnit = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getPrecoVendaReducoes() / obterFatorEmbalagem(produto)))), format);
            }
            aba.addCell(produtoValorUnit);
        }
        return COLUNA;
    }

    /**
     * Always writes exactly one cell, S for a bonus item and N otherwise, and returns COLUNA + 1.
     */
    public final int adicionarCelulaBonif(WritableCellFormat format, Produto produto, int COLUNA) throws WriteException {
        String sinalNaoBonif = (produto.isItemBonificado()) ? "S" : "N";
        Label produtoBonificado = new Label(COLUNA++, LINHA, valueNull(sinalNaoBonif), format);
        aba.addCell(produtoBonificado);

        return COLUNA;
    }

    /**
     * Divisor for the unit price column. The selected package's qtUnit is used when it is above 0.
     * Otherwise the product's qtUnit is used, with 0 mapped to 1 so it is never a zero divisor.
     * Examples: package qtUnit 12 gives 12. Package qtUnit 0 with product qtUnit 6 gives 6. No
     * package and product qtUnit 0 gives 1.
     */
    public final double obterFatorEmbalagem(Produto produto) {
        return ((produto.getEmbalagemSelecionada() != null) && (produto.getEmbalagemSelecionada().getQtUnit() > 0)) ?
                produto.getEmbalagemSelecionada().getQtUnit() :
                ((produto.getQtUnit() == 0) ? 1 : produto.getQtUnit());
    }
}
