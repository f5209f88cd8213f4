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

public class ExcelPedido {

    /**
     * When true, each item takes two rows with the product image in column 0, and every data
     * column moves one place to the right.
     */
    public boolean comFoto;

    /**
     * Target sheet. It has no initializer here, so it must be assigned before preencherItens is
     * called.
     */
    public WritableSheet aba;
    /**
     * Row where the next item is written. preencherItens advances it by one row per item, or two
     * when comFoto is set, so the caller can read it afterwards for the next free row.
     */
    public int LINHA ;

    /**
     * Formats the unit price and line total. It has no initializer here, so it must be assigned
     * before preencherItens is called.
     */
    public NumberFormat nf;
    /**
     * Two fixed decimals, used for the IPI, ST, difference and discount cells, e.g. 0.2 * 100
     * becomes "20.00".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Writes one order item as a single sheet row at LINHA, or two rows when comFoto is set, and
     * returns contadorItem + 1 so the caller can pass it back for the next item. The three flags
     * switch columns on and off. A adds the price-difference and discount columns. B drops the ST
     * tax column. C adds the packaging column after the brand. Each of the eight flag combinations
     * has its own branch, so a column change has to be repeated in every branch that shows that
     * column, in both the photo and the no-photo halves.
     */
    public final int preencherItens(boolean preencherColunaA,
                                boolean preencherColunaB, boolean preencherColunaC,
                                boolean preencherValorIPI, boolean quantidadeZerada,
                                WritableCellFormat padraoItensPedido,
                                WritableCellFormat padraoItensPedidoNegrito,
                                WritableCellFormat padraoItensPedidoTotal, int contadorItem,
                                Produto itemPedido, boolean exibeDifEDesc)
            throws WriteException {
        // With photos the image takes column 0 over two rows and the item goes on the second row,
        // so every other column moves one to the right
        if (comFoto) {
            ByteArrayOutputStream foto = new ByteArrayOutputStream();
            Bitmap bitmap;

            // The first available product photo is used. With no photo the report's default logo
            // bitmap is embedded instead, so every photo row gets an image.
            if (FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(itemPedido.getCodigo()).size() > 0) {
                bitmap = BitmapFactory.decodeFile(String.valueOf(new File((String) (FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(itemPedido.getCodigo())).get(0))));
            } else {
                BitmapDrawable drawableBmp =
                        (BitmapDrawable) App.getAppContext().getResources()
                                .getDrawable(R.drawable.default_logotipo_relatorio);
                bitmap = drawableBmp.getBitmap();
           }

            // PNG is lossless, so the quality argument 0 has no effect. The same bytes are reused
            // for the image anchor in whichever branch runs below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, foto);

            if ((preencherColunaA) && (!preencherColunaB) && (!preencherColunaC)) {

                // The image is anchored at column 0 of the current row, one column wide and two
                // rows tall. LINHA then moves to the second of those rows, and all item cells go
                // there, starting at column 1.
                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                // After this increment the item is written on the lower of the two image rows. The
                // final LINHA += 1 then leaves the next item starting below the image.
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // A-only photo layout: the unit value with IPI is built inline here rather than
                // through adicionarCelulaValorUnitEmb. The column is written only when
                // preencherValorIPI is set, so every later column moves left by one without it.
                int indice = 4;
                if (preencherValorIPI) {
                    // With quantidadeZerada the cell holds price times quantity divided by the
                    // packaging factor. Otherwise it holds price divided by the factor. Example:
                    // price 5.00, quantity 4 and factor 10 give "2.00" and "0.50" respectively.
                    if (quantidadeZerada) {
                        lbl = new Label(indice, LINHA,
                                valueNull(String.valueOf(decimalFormat.format(itemPedido
                                        .getPrecoVendaReducoes()
                                        * itemPedido.getQuantidade()
                                        / obterFatorEmbalagem(itemPedido)))),
                                padraoItensPedido);
                    } else {
                        lbl = new Label(indice, LINHA,
                                valueNull(String.valueOf(decimalFormat.format(itemPedido
                                        .getPrecoVendaReducoes() / obterFatorEmbalagem(itemPedido)))),
                                padraoItensPedido);
                    }
                    indice += 1;
                    aba.addCell(lbl);
                }

                // The ST value column appears in every layout where B is off.
                lbl = new Label(indice, LINHA,
                        valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                lbl = new Label(indice, LINHA,
                        valueNull(itemPedido.getMarca()), padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                // The unit of the selected packaging goes in the column after the brand.
                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice, LINHA, valueNull(unidadeEmbalagem),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                jxl.write.Number qtd = null;
                // The quantity is shown in packages only when selling by packaging is on, a
                // packaging is selected and the VALIDAR_FATOR_EMB_PDF setting is true. Example: 24
                // units with factor 12 show 2. In every other case the raw quantity is written.
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);

                // exibeDifEDesc only changes how a negative difference is shown. The difference
                // and discount cells are written either way. When it is set and the sale price is
                // above the table price, both cells show zero. Otherwise the raw difference is
                // written, and it can be negative.
                if (exibeDifEDesc) {
                // Only the sign of teste is used. The discount percentage comes from
                // getPercDesconto, not from this ratio. Example: table 10.00 and sale 8.00 give
                // 0.2, which takes the normal path. A sale of 12.00 gives -0.2, which writes 0 and
                // "0.00".
                double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (teste < 0) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            0, padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA, decimalFormat.format(0),
                            padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);
                } else {

                    qtd = new jxl.write.Number(indice, LINHA,
                            (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    // The discount fraction is shown as a percentage, e.g. 0.15 becomes "15.00".
                    lbl = new Label(indice, LINHA,
                            decimalFormat.format(itemPedido.getPercDesconto()
                                    * 100), padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);
                }

            } else {

                    qtd = new jxl.write.Number(indice, LINHA,
                            (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA,
                            decimalFormat.format(itemPedido.getPercDesconto()
                                    * 100), padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);

                }
                // The barcode cell is built through criarCell with centred alignment instead of
                // the padraoItensPedido format used elsewhere.
                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

                // The assignment inside the argument moves indice before the cell is built. The
                // barcode sits at indice, the unit price at indice + 1 and the total at indice +
                // 2. Moving the increment out of the argument would shift these columns.
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // The line total is reduced sale price times quantity. It uses the quantity before
                // any packaging division, e.g. 2.50 * 24 = 60.00 even when the quantity cell shows
                // 2.
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                // Moves past the item row so the next item's image starts on a fresh row.
                LINHA += 1;
            } else if ((preencherColunaB) && (preencherColunaA)
                    && (!preencherColunaC)) {

                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                // The helper writes the optional unit value cell and returns the next free column.
                // Later cells depend on that returned index, not on a fixed 4.
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                // Brand is written at indice without an increment. The next cell's indice += 1
                // moves past it.
                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);

                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                // Leaves indice on the quantity column after the unit label placed by the
                // pre-increment above.
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);
                if (exibeDifEDesc) {
                double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (teste < 0) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            0, padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA, decimalFormat.format(0),
                            padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);
                } else {

                    qtd = new jxl.write.Number(indice, LINHA,
                            (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA,
                            decimalFormat.format(itemPedido.getPercDesconto()
                                    * 100), padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);
                }

                } else {

                    qtd = new jxl.write.Number(indice, LINHA,
                            (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA,
                            decimalFormat.format(itemPedido.getPercDesconto()
                                    * 100), padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);

}
                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // This layout has no ST column, so the total cell is merged from its column
                // through column 11 to fill the rest of the row.
                aba.mergeCells(indice += 1, LINHA, 11, LINHA);
                lbl = new Label(indice,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            }
            else if ((!preencherColunaA) && (!preencherColunaB)
                    && (!preencherColunaC)) {
                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                // This layout has neither A nor C columns, so ST is the only extra column before
                // the brand.
                lbl = new Label(indice, LINHA, valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);

                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);

                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // With fewer columns than the other photo layouts, the total is merged out to
                // column 12.
                aba.mergeCells(indice += 1, LINHA, 12, LINHA);
                lbl = new Label(indice,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            } else if ((preencherColunaC) && (!preencherColunaB)
                    && (preencherColunaA)) {

                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                lbl = new Label(indice, LINHA, valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // The C flag adds this packaging column. It uses the selected packaging's name
                // when one is chosen, otherwise the product's own packaging.
                lbl = new Label(indice += 1, LINHA,
                        valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                                itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                        padraoItensPedido);
                aba.addCell(lbl);

                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);
                if (exibeDifEDesc) {
                double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (teste < 0) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            0, padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA, decimalFormat.format(0),
                            padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);
                } else {

                    qtd = new jxl.write.Number(indice, LINHA,
                            (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA,
                            decimalFormat.format(itemPedido.getPercDesconto()
                                    * 100), padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);
                }

                } else {

                    qtd = new jxl.write.Number(indice, LINHA,
                            (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA,
                            decimalFormat.format(itemPedido.getPercDesconto()
                                    * 100), padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);

}
                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            } else if ((preencherColunaC) && (preencherColunaB)
                    && (preencherColunaA)) {

                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // With A, B and C all on, there is no ST column, but both the packaging and the
                // difference/discount columns are present, so no merge is needed for the total.
                lbl = new Label(indice += 1, LINHA,
                        valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                                itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                        padraoItensPedido);
                aba.addCell(lbl);

                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);
                if (exibeDifEDesc) {
                    double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (teste < 0) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            0, padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA, decimalFormat.format(0),
                            padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);
                } else {

                qtd = new jxl.write.Number(indice, LINHA,
                        (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA,
                        decimalFormat.format(itemPedido.getPercDesconto()
                                * 100), padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);
                }

                } else {

                    qtd = new jxl.write.Number(indice, LINHA,
                            (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                    indice += 1;
                    aba.addCell(qtd);

                    lbl = new Label(indice, LINHA,
                            decimalFormat.format(itemPedido.getPercDesconto()
                                    * 100), padraoItensPedido);
                    indice += 1;
                    aba.addCell(lbl);

                }
                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            } else if ((preencherColunaC) && (preencherColunaB)
                    && (!preencherColunaA)) {

                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(indice += 1, LINHA,
                        valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                                itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                        padraoItensPedido);
                aba.addCell(lbl);

                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);

                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // The C and B layout without A has no difference columns, so the total is merged
                // through column 11.
                aba.mergeCells(indice += 1, LINHA, 11, LINHA);
                lbl = new Label(indice,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            } else if ((!preencherColunaC) && (preencherColunaB)
                    && (!preencherColunaA)) {

                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);

                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);
                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // The B-only layout has the fewest extra columns among the photo branches, and its
                // total is merged through column 11.
                aba.mergeCells(indice += 1, LINHA, 11, LINHA);
                lbl = new Label(indice,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            } else if ((preencherColunaC) && (!preencherColunaB)
                    && (!preencherColunaA)) {

                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                lbl = new Label(indice, LINHA, valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);
                // The C flag adds the packaging column right after the brand. The pre-increment
                // places it one column past the brand.
                lbl = new Label(indice += 1, LINHA,
                        valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                                itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                        padraoItensPedido);

                aba.addCell(lbl);
                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);

                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // The C-only photo layout merges the total through column 11.
                aba.mergeCells(indice += 1, LINHA, 11, LINHA);
                lbl = new Label(indice,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            } else {
                // This photo branch writes no image and starts at column 0 like the layouts
                // without photos, so the item takes a single row.
                jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(1, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 3;
                indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                        quantidadeZerada, padraoItensPedido, itemPedido, indice);

                lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                        padraoItensPedido);
                aba.addCell(lbl);

                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice += 1, LINHA,
                        valueNull(unidadeEmbalagem), padraoItensPedido);
                aba.addCell(lbl);
                indice += 1;

                jxl.write.Number qtd = null;
                if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                            padraoItensPedido);
                } else {
                    qtd = new jxl.write.Number(indice, LINHA,
                            itemPedido.getQuantidade(), padraoItensPedido);
                }
                indice += 1;
                aba.addCell(qtd);

                aba.addCell(criarCell(
                        String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
                lbl = new Label(indice += 1,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()),
                        padraoItensPedido);
                aba.addCell(lbl);

                // The total is merged out to column 10 in this fallback layout.
                aba.mergeCells(indice += 1, LINHA, 10, LINHA);
                lbl = new Label(indice,
                        LINHA,
                        nf.format(itemPedido.getPrecoVendaReducoes()
                                * itemPedido.getQuantidade()),
                        padraoItensPedidoTotal);
                aba.addCell(lbl);

                LINHA += 1;
            }
        } else
        if ((preencherColunaA) && (!preencherColunaB)
                && (!preencherColunaC)) {
            // Without photos, each item takes one row and starts at column 0, one column left of
            // the photo layouts.
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // A-only layout without photos: the optional unit value with IPI is built inline, as
            // in the matching photo branch.
            int indice = 3;
            if (preencherValorIPI) {


                // Same arithmetic as the photo branch: price times quantity divided by the
                // packaging factor when quantidadeZerada is set, otherwise price divided by the
                // factor.
                if (quantidadeZerada) {
                    lbl = new Label(indice, LINHA,
                            valueNull(String.valueOf(decimalFormat.format(itemPedido
                                    .getPrecoVendaReducoes()
                                    * itemPedido.getQuantidade()
                                        / obterFatorEmbalagem(itemPedido)))),
                            padraoItensPedido);
                } else {
                    lbl = new Label(indice, LINHA,
                            valueNull(String.valueOf(decimalFormat.format(itemPedido
                                    .getPrecoVendaReducoes() / obterFatorEmbalagem(itemPedido)))),
                            padraoItensPedido);
                }
                indice += 1;
                aba.addCell(lbl);
            }

            // ST column, present because B is off.
            lbl = new Label(indice, LINHA,
                    valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                    padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice, LINHA, valueNull(unidadeEmbalagem),
                    padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);

            jxl.write.Number qtd = null;
            // Quantity is shown in packages only under the same three conditions as the other
            // branches. Otherwise the raw quantity is written.
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            // Difference and discount columns are present because A is on. exibeDifEDesc only
            // decides whether a negative difference is shown as zero.
            if (exibeDifEDesc) {
            double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (teste < 0) {
                qtd = new jxl.write.Number(indice, LINHA,
                        0, padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA, decimalFormat.format(0),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);
            } else {

            qtd = new jxl.write.Number(indice, LINHA,
                    (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
            indice += 1;
            aba.addCell(qtd);

            lbl = new Label(indice, LINHA,
                    decimalFormat.format(itemPedido.getPercDesconto()
                            * 100), padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);
            }

            } else {

                qtd = new jxl.write.Number(indice, LINHA,
                        (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA,
                        decimalFormat.format(itemPedido.getPercDesconto()
                                * 100), padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

}
            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // No merge here. In this layout the total sits in the single column after the unit
            // price.
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()), padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((preencherColunaB) && (preencherColunaA)
                && (!preencherColunaC)) {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            // The helper returns the column after the optional unit value cell.
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            // The A flag adds the difference and discount columns here as well. A sale price above
            // the table price is shown as zero only when exibeDifEDesc is set.
            if (exibeDifEDesc) {
            double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (teste < 0) {
                qtd = new jxl.write.Number(indice, LINHA,
                        0, padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA, decimalFormat.format(0),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);
            } else {

            qtd = new jxl.write.Number(indice, LINHA,
                    (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
            indice += 1;
            aba.addCell(qtd);

            lbl = new Label(indice, LINHA,
                    decimalFormat.format(itemPedido.getPercDesconto()
                            * 100), padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);
            }

            } else {

                qtd = new jxl.write.Number(indice, LINHA,
                        (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA,
                        decimalFormat.format(itemPedido.getPercDesconto()
                                * 100), padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

            }
            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The B flag removes the ST column, so the total is merged through column 11.
            aba.mergeCells(indice += 1, LINHA, 11, LINHA);
            lbl = new Label(indice,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()),
                    padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((!preencherColunaA) && (!preencherColunaB)
                && (!preencherColunaC)) {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            // With no flags set, ST is the only optional column before the brand.
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                    padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The total is merged out to column 12, the widest merge, because this layout writes
            // the fewest columns.
            aba.mergeCells(indice += 1, LINHA, 12, LINHA);
            lbl = new Label(indice,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()),
                    padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((preencherColunaC) && (!preencherColunaB)
                && (preencherColunaA)) {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                    padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);
            // The C flag adds the packaging column. It uses the selected packaging's name when
            // present, otherwise the product's.
            lbl = new Label(indice += 1, LINHA,
                    valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                            itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                    padraoItensPedido);
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            // The A flag adds the difference and discount columns after the quantity.
            if (exibeDifEDesc) {
            double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (teste < 0) {
                qtd = new jxl.write.Number(indice, LINHA,
                        0, padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA, decimalFormat.format(0),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);
            } else {

            qtd = new jxl.write.Number(indice, LINHA,
                    (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
            indice += 1;
            aba.addCell(qtd);

            lbl = new Label(indice, LINHA,
                    decimalFormat.format(itemPedido.getPercDesconto()
                            * 100), padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);
            }

            } else {

                qtd = new jxl.write.Number(indice, LINHA,
                        (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA,
                        decimalFormat.format(itemPedido.getPercDesconto()
                                * 100), padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

            }
            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // No merge. The total takes a single column because this layout already fills the
            // extra columns.
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()), padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((preencherColunaC) && (preencherColunaB)
                && (preencherColunaA)) {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // All three flags on: packaging column present, no ST column.
            lbl = new Label(indice += 1, LINHA,
                    valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                            itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                    padraoItensPedido);
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);
            // Difference and discount columns, present because A is on.
            if (exibeDifEDesc) {
            double teste = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (teste < 0) {
                qtd = new jxl.write.Number(indice, LINHA,
                        0, padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA, decimalFormat.format(0),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);
            } else {

            qtd = new jxl.write.Number(indice, LINHA,
                    (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
            indice += 1;
            aba.addCell(qtd);

            lbl = new Label(indice, LINHA,
                    decimalFormat.format(itemPedido.getPercDesconto()
                            * 100), padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);
            }

            } else {

                qtd = new jxl.write.Number(indice, LINHA,
                        (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()), padraoItensPedido);
                indice += 1;
                aba.addCell(qtd);

                lbl = new Label(indice, LINHA,
                        decimalFormat.format(itemPedido.getPercDesconto()
                                * 100), padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

            }

            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The total takes a single column in this layout.
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()), padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((preencherColunaC) && (!preencherColunaB)
                && (!preencherColunaA)) {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            // C-only layout without photos: ST column present, packaging column added, no
            // difference columns.
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                    padraoItensPedido);
            indice += 1;
            aba.addCell(lbl);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                            itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                    padraoItensPedido);

            aba.addCell(lbl);
            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

            // In this layout the unit price cell holds the reduced sale price multiplied by the
            // packaging factor, while the total next to it is still price times quantity. Example:
            // price 2.50 with factor 12 shows 30.00 here.
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes() * obterFatorEmbalagem(itemPedido)),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The total is merged through column 11.
            aba.mergeCells(indice += 1, LINHA, 11, LINHA);
            lbl = new Label(indice,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()),
                    padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((preencherColunaC) && (preencherColunaB)
                && (!preencherColunaA)) {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The C flag adds the packaging column. B on means there is no ST column.
            lbl = new Label(indice += 1, LINHA,
                    valueNull(itemPedido.getEmbalagemSelecionada() != null ?
                            itemPedido.getEmbalagemSelecionada().getEmbalagem() : itemPedido.getEmbalagem()),
                    padraoItensPedido);
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The total is merged through column 11.
            aba.mergeCells(indice += 1, LINHA, 11, LINHA);
            lbl = new Label(indice,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()),
                    padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }else if ((!preencherColunaC) && (preencherColunaB)
                && (!preencherColunaA)) {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            // B-only layout: no ST, packaging or difference columns, so only the brand, unit and
            // quantity follow the optional unit value.
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The total is merged through column 11.
            aba.mergeCells(indice += 1, LINHA, 11, LINHA);
            lbl = new Label(indice,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()),
                    padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        } else {
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            indice = adicionarCelulaValorUnitEmb(preencherValorIPI,
                    quantidadeZerada, padraoItensPedido, itemPedido, indice);

            lbl = new Label(indice, LINHA, valueNull(itemPedido.getMarca()),
                    padraoItensPedido);
            aba.addCell(lbl);

            String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
            lbl = new Label(indice += 1, LINHA,
                    valueNull(unidadeEmbalagem), padraoItensPedido);
            aba.addCell(lbl);
            indice += 1;

            jxl.write.Number qtd = null;
            if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && itemPedido.getEmbalagemSelecionada() != null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false)) {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade() / itemPedido.getEmbalagemSelecionada().getFator(),
                        padraoItensPedido);
            } else {
                qtd = new jxl.write.Number(indice, LINHA,
                        itemPedido.getQuantidade(), padraoItensPedido);
            }
            indice += 1;
            aba.addCell(qtd);

            aba.addCell(criarCell(
                    String.valueOf(itemPedido.getCodigoBarras()), LINHA, indice, null, Alignment.CENTRE, true));

            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

            // The fallback layout without photos merges the total through column 10.
            aba.mergeCells(indice += 1, LINHA, 10, LINHA);
            lbl = new Label(indice,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()),
                    padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }

        // The counter only moves by one per call, whatever the layout or row count. Row movement
        // is tracked separately in LINHA.
        return contadorItem + 1;
    }
}
