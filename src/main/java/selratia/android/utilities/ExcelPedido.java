/*
 * Writes one order or budget to an .xls file with the jxl library. The constructor reads settings,
 * may sort the products, builds the file path and clears any older file with that name. gerarExcel
 * then creates the workbook with one sheet named PEDIDO and hands off to preencherPlanilha, which
 * runs a fixed sequence (header, client block, item titles, item rows, footer totals, observation
 * and signature, frame lines), then writes and closes the workbook, returning false on any
 * exception. The steps share mutable fields instead of passing values: LINHA is the row cursor
 * every step reads and advances, and COLUNA_11 is set by the chosen title layout and then read by
 * the item merges, footer merges and frame lines. totalST, totalIpi and totalBonificacao are
 * filled while rows are written and read by the footer, and linhaInicioFooter is recorded by the
 * footer for inserirBordas, which is why the call order in preencherPlanilha must be kept.
 */
package selratia.android.utilities;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.WritableCellFormat;
import selratia.android.Entity.Produto;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import java.io.ByteArrayOutputStream;
import jxl.write.Label;
import jxl.write.WritableImage;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;
import jxl.CellType;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCell;
import jxl.write.biff.CellValue;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.pedido.StatusEnvioEnum;

/**
 * Classe responsável por gerar um relatório de pedido em Excel, utilizando a biblioteca JExcelApi.
 *
 * Builds the item table of an order sheet: header titles, one row per product, and the ST, IPI and
 * bonificado totals.
 *
 * Writes order items into a jxl sheet, one product per call. The write position lives in the
 * public fields aba and LINHA, and every call advances LINHA. Calls for one sheet must therefore
 * run one after another, and in the order the rows should appear.
 *
 * This class writes the footer rows and frame borders of an order or budget sheet. LINHA is the
 * shared row cursor: each footer method advances it, so criarFooterValores must run before
 * criarFooterObservacao and before inserirBordas.
 */
public class ExcelPedido
{
    /**
     * Sheet that receives every header cell; it must be set before either method is called.
     *
     * Target sheet. Every cell, merge and image goes here at (column, LINHA).
     *
     * Target sheet. It must be assigned before preencherItens is
     * called.
     */
    public WritableSheet aba;
    /**
     * Workbook opened by gerarExcel on ARQUIVO_PEDIDO. preencherPlanilha writes and closes it when
     * every section succeeds; fecharPlanilhaAposErro closes it without writing when a section
     * throws, so each completed call of gerarExcel leaves it closed.
     */
    public WritableWorkbook planilha;
    /**
     * Folder for the generated files, fixed when the object is created. When App.isApi33() is true
     * the base is the app's own Documents directory from getExternalFilesDir, turned into its path
     * by the string concatenation; otherwise it is the root of external storage. Both get the same
     * two sub-folders appended with no trailing slash, so ARQUIVO_PEDIDO adds its own separator.
     * Field initializers run before the constructor body, so this value is ready when the
     * constructor builds the file name.
     */
    public String PASTA_EXCEL = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/"+"Fornecedor Exemplo" + "/"+ "Excel_Pedidos";
    /**
     * Always two decimals and no grouping: 1234.5 formats as 1234.50. The decimal separator
     * follows the device's default locale, so the same value can come out as 1234,50. Rounding is
     * half-even, so 0.208333 prints as 0.21.
     *
     * Two fixed decimals, used for the IPI, ST, difference and discount cells, e.g. 0.2 * 100
     * becomes "20.00".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Full path of the .xls file. It stays empty until the constructor sets it to PASTA_EXCEL +
     * "/" + order number + ".xls", e.g. order 1234 gives .../Excel_Pedidos/1234.xls. The number
     * comes from getNumPedido even when isOrcmento is true; only the header switches to the budget
     * number.
     */
    public String ARQUIVO_PEDIDO = "";
    /**
     * Bold 10-point Arial shared by the header and client labels, the item titles, the footer
     * labels, TOTAL GERAL and the column-0 frame formats in inserirBordas.
     */
    public WritableFont FONTE_NEGRITO_10 = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
    /**
     * Bold 14-point Arial, used for one cell: the order or budget number at the top right of the
     * header.
     */
    public WritableFont FONTE_NEGRITO_14 = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
    public DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Formats the unit price and line total columns.
     */
    public NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
    public final int COLUNA_0 = 0;
    public final int COLUNA_1 = 1;
    public final int COLUNA_2 = 2;
    public final int COLUNA_3 = 3;
    public final int COLUNA_4 = 4;
    public final int COLUNA_5 = 5;
    public final int COLUNA_6 = 6;
    public final int COLUNA_7 = 7;
    public final int COLUNA_8 = 8;
    public final int COLUNA_9 = 9;
    public final int COLUNA_10 = 10;
    /**
     * Last column of the header merge. Title layouts that do not assign it keep whatever value it
     * already holds.
     *
     * Read only as a merge limit for the total cell in some layouts. See the merge placed just
     * before each total.
     */
    public int COLUNA_11 = 11;
    /**
     * Row the header is written on. These methods never advance it, so the caller moves to the
     * next row.
     *
     * Row being written. On return it points at the first free row after the product just written.
     *
     * Row where the next item is written. preencherItens advances it by one row per item, or two
     * when comFoto is set, so the caller can read it afterwards for the next free row.
     */
    public int LINHA = 1;
    /**
     * First row of the footer block, recorded by criarFooterValores before it writes anything.
     * inserirBordas reads it to place the footer frame: a top line on this row, side lines on the
     * next four rows and a bottom line five rows down. It then adds 5 and later 7 to this field in
     * place, so after inserirBordas the field no longer holds the footer start.
     */
    public int linhaInicioFooter = 0;
    /**
     * Sum of per-unit ST times quantity over the products that are not bonificado. It is reset to
     * zero at the start of criarTabelaDeItensDoCliente and grows through totalizar as each row is
     * written, so criarFooterValores must run after the item table to print the full figure.
     */
    public double totalST = 0.0;
    /**
     * Same rule for IPI. Example: two products with IPI 0.50 × 10 and 1.20 × 5 add 5.00 and 6.00,
     * so TOTAL IPI shows 11.00.
     */
    public double totalIpi = 0.0;
    /**
     * Sum of quantity times bonus price over the bonificado products only. It is printed as TOTAL
     * BONIF, and when it is above zero getValortotal subtracts it from the order total to get
     * TOTAL GERAL.
     */
    public double totalBonificacao = 0.0;
    /**
     * Adds a leading FOTO column, which shifts every other header one column to the right.
     * COLUNA_11 is usually one higher than in the matching layout without it.
     *
     * Selects the two-row layouts with a picture in column 0. When false, data starts at column 0
     * and each product takes a single row.
     *
     * When true, each item takes two rows with the product image in column 0, and every data
     * column moves one place to the right.
     */
    public boolean comFoto = false;
    /**
     * Read once in the constructor; when true the product list is sorted before any other part of
     * the object is set up.
     */
    public boolean ordenarProdutosDescricao;
    /**
     * True only when the ERP setting is exactly "S"; any other text, including the default "N",
     * gives false.
     */
    public boolean isUtilizaVendaEmbalagem;
    /**
     * Order whose data fills every part of the sheet. It is set in the constructor, and no method
     * in this class assigns it again.
     */
    public Pedido pedido;
    /**
     * When true the header shows the budget number with the label Orçamento and may add the
     * validity date, and criarFooterObservacao may add one closing line; when false the order
     * number and the label Pedido are used.
     */
    public boolean isOrcmento;

    /**
     * Reads the two settings, sorts the products when asked, stores the arguments and derives
     * ARQUIVO_PEDIDO, then prepares the folder. The sort works on the argument before it is stored
     * in the field, and both refer to the same Pedido object. The folder step must come last
     * because it deletes the file at ARQUIVO_PEDIDO.
     */
    public ExcelPedido(Pedido pedido, boolean isOrcamento, boolean fotos) {
        // Defaults to false when the setting is absent, so products keep their current order
        // unless the option is turned on.
        this.ordenarProdutosDescricao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ORDENAR_PRODUTOS_DESCRICAO", false);
        this.isUtilizaVendaEmbalagem = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_UTILIZAVENDAPOREMBALAGEM", "N").equals("S");
        if (this.ordenarProdutosDescricao) {
            // Sorts the list returned by getProdutos in place, comparing the descricao property
            // through GenericComparator.
            Collections.sort(pedido.getProdutos(), new GenericComparator(true, "descricao"));
        }
        this.pedido = pedido;
        this.isOrcmento = isOrcamento;
        // comFoto is fixed here, before any layout is chosen. The title writers and both row
        // writers read this field to decide on the picture column and the two-row block.
        this.comFoto = fotos;
        ARQUIVO_PEDIDO = PASTA_EXCEL + "/" + this.pedido.getNumPedido() + ".xls";

        // Must follow the ARQUIVO_PEDIDO assignment, since it checks and deletes the file at that
        // path.
        criarPastaPdfPedidos();
    }

    /**
     * Makes sure the output folder exists and removes an earlier file with the same name, so the
     * workbook goes into a fresh file.
     */
    public final void criarPastaPdfPedidos()
    {
        // mkdirs also creates any missing parent folders, such as the one named after the
        // supplier, in one call.
        File pastaPedidos = new File(PASTA_EXCEL);
        if(!pastaPedidos.exists())
            pastaPedidos.mkdirs(); //Cria a pasta dos arquivos de Excel caso ainda nao exista.

        // Deleting here means a file left by an earlier run for the same order number is replaced,
        // not reused.
        File arquivoPedido = new File(ARQUIVO_PEDIDO);
        if(arquivoPedido.exists())
            arquivoPedido.delete();
    }

    /**
     * Returns the path built in the constructor. The file only holds a finished spreadsheet after
     * gerarExcel has returned true.
     */
    public String getEnderecoExcel()
    {
        return ARQUIVO_PEDIDO;
    }

    /**
     * Creates the workbook and its single sheet, then fills and saves them through
     * preencherPlanilha. tipo is passed down unchanged, and only 'P' has an effect: it adds the
     * status or position line to the header. An IOException while creating the workbook is printed
     * and gives false; otherwise the result of preencherPlanilha is returned.
     */
    public boolean gerarExcel(char tipo) {
        try {
            // Targets ARQUIVO_PEDIDO; the cell data reaches the file only when preencherPlanilha
            // calls planilha.write().
            planilha = Workbook.createWorkbook(new File(ARQUIVO_PEDIDO)); //Cria o workbook do arquivo de Excel.
            //Cria a primeira aba com o nome "PEDIDO" e a configura
            aba = planilha.createSheet("PEDIDO", 0);

            // aba must exist before this call, because every writer in the class puts its cells on
            // that sheet.
            return (preencherPlanilha(tipo));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the sections in their fixed order. Each one leaves LINHA on the row the next expects,
     * and inserirBordas frames the header and client blocks at fixed rows (0 to 10) that match the
     * current spacing. Adding or removing a step here therefore moves every later section away
     * from those fixed rows. Any exception from a section stops the run, prints the stack trace,
     * closes the workbook without writing it and returns false.
     */
    public final boolean preencherPlanilha(char tipo) {
        try {
            // Writes rows 1 to 5 and leaves LINHA at 6.
            criarCabecalho(tipo);
            // Rows 6 and 7 stay empty. inserirBordas draws a bottom line on both, and the client
            // block starts on row 8.
            LINHA++; LINHA++; //Pula duas linhas.
            // Writes rows 8 and 9 and leaves LINHA at 10.
            criarDadosDoCliente();
            // Row 10 stays empty and gets the line that closes the client block, so the item
            // titles land on row 11 and the first item on row 12.
            LINHA++;
            // Also sets COLUNA_11 in most layouts, and the item rows, footer and frame lines read
            // that field afterwards, so this call must come before them.
            criarTitulosDaTabelaDeItensDoCliente();
            // Resets and fills the ST, IPI and bonus totals while the rows are written;
            // criarFooterValores reads them next.
            criarTabelaDeItensDoCliente();
            // Leaves one empty row between the last item and the footer block.
            LINHA++;
            // Records linhaInicioFooter and leaves LINHA one row below TOTAL GERAL.
            criarFooterValores();
            // Continues from the LINHA left by criarFooterValores, so it must follow it.
            criarFooterObservacao();
            // Runs last because it needs every other cell in place and linhaInicioFooter set, and
            // it changes linhaInicioFooter.
            inserirBordas();

            // write() puts every sheet into the file and must come before close().
            planilha.write();
            planilha.close();
            return true;
        } catch (jxl.write.WriteException e) {
            e.printStackTrace();
            fecharPlanilhaAposErro();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            fecharPlanilhaAposErro();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            fecharPlanilhaAposErro();
            return false;
        }
    }

    /**
     * Closes the workbook after a failed fill without writing the sheet first. Any exception from
     * close, including a NullPointerException when planilha was never created, is caught and
     * printed here, so the caller still returns false.
     */
    private void fecharPlanilhaAposErro() {
        try {
            planilha.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the five header rows 1 to 5 at the fixed columns 0, 3, 9 and 11, whatever COLUNA_11
     * holds, and leaves LINHA at 6. Row 0 stays empty for the top line drawn by inserirBordas. The
     * left side holds the branch code and name, CNPJ, address, city and phone. The middle holds
     * the representative and the representative's phone. The right side holds the document number,
     * order date, print time, and, when they apply, the validity date and the status or position.
     */
    public final void criarCabecalho(char tipo) throws RowsExceededException, WriteException {
        String tipoDocumento, numPedido = null;
        Long num = null;
        // A budget takes its number from getOrcamento(), so that object must be present whenever
        // isOrcmento is true.
        if (isOrcmento) {
            num = pedido.getOrcamento().getNumOrcamento();
            tipoDocumento = "Orçamento";
        } else {
            num = pedido.getNumPedido();
            tipoDocumento = "Pedido";
        }

        // Resetting LINHA makes the header start on row 1 whatever the cursor held before.
        LINHA = 1;
        // Branch code and name joined as "COD. code - name". A null part becomes empty text, so a
        // branch with neither gives "COD.  - ".
        String codEdNomeFil = "COD. " + valueNull(pedido.getFilial().getCodigo()) + " - " + valueNull(pedido.getFilial().getNome());
        aba.addCell(criarCell(codEdNomeFil, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.mergeCells(0, LINHA, 2, LINHA); //Ao usar o mergeCells, você deve colocar a linha exata, nao soma-la com +1, entao use a variavel.
        aba.addCell(criarCell("Nº " + tipoDocumento + ":", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        // %,d inserts the default locale's grouping separator, and the replace turns commas into
        // dots. For example, 1234567 becomes 1,234,567 and then 1.234.567; where the locale
        // already groups with dots, the replace changes nothing.
        numPedido = "" + String.format("%,d", num).replace(',', '.');
        // The value goes in column 11, right-aligned, and its label in column 9; every label and
        // value on the right side of the header pairs up this way.
        aba.addCell(criarCell(numPedido, LINHA, 11, FONTE_NEGRITO_14, Alignment.RIGHT, false));

        LINHA++;
        // The branch CNPJ comes from getCgc and is prefixed with "CNPJ: ".
        String cnpj = "CNPJ: " + valueNull(pedido.getFilial().getCgc());
        aba.addCell(criarCell(cnpj, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell("Data:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        SimpleDateFormat dataFormatada = new SimpleDateFormat("dd/MM/yyyy");
        // Order date in day/month/year form with a four-digit year.
        String data = valueNull(dataFormatada.format(pedido.getData()));
        // A null font makes criarCell fall back to plain Arial, so the values on the right are not
        // bold while their labels are.
        aba.addCell(criarCell(data, LINHA, 11, null, Alignment.RIGHT, false));

        LINHA++;

        // The complemento wins whenever it is not null, even when it is empty text; only a null
        // complemento falls back to the logradouro.
        String endereco = valueNull((pedido.getFilial().getEndereco().getComplemento() != null ? pedido.getFilial().getEndereco().getComplemento() : pedido.getFilial().getEndereco().getLogradouro()));
        aba.addCell(criarCell(endereco, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.mergeCells(0, LINHA, 1, LINHA);
        // Only the label goes on this row; the representative's code and name go under it on the
        // next row.
        aba.addCell(criarCell("Representante:", LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell("Impresso em:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        dataFormatada = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The print time is the device clock at generation time, not a field of the order.
        data = dataFormatada.format(new Date());
        aba.addCell(criarCell(data, LINHA, 11, null, Alignment.RIGHT, false));

        LINHA++;

        // City and state joined as "city - UF"; missing parts become empty text, which leaves e.g.
        // " - SP".
        String cidade = valueNull(pedido.getFilial().getEndereco().getCidade()) + " - " + valueNull(pedido.getFilial().getEndereco().getUf());
        aba.addCell(criarCell(cidade, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.mergeCells(0, LINHA, 1, LINHA);
        String representante = pedido.getRepresentante().getCodigo() + " - " + valueNull(pedido.getRepresentante().getNome());
        // Budgets get Válido até on row 4 unless OCULTAR_VALIDADE_PROPOSTA is "S". In that case
        // criarFooterObservacao prints a same-day validity sentence instead.
        if(isOrcmento) {
            if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_VALIDADE_PROPOSTA", "N").equals("S")) {
                aba.addCell(criarCell("Válido até: ", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
                dataFormatada = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                // The validity is printed with date and time (HH:mm), unlike the order date.
                data = dataFormatada.format(pedido.getOrcamento().getValidade());
                aba.addCell(criarCell(data, LINHA, 11, null, Alignment.RIGHT, false));
            }
        }
        // Written after the validity cells on the same row; columns 3 and 4 are merged for it.
        aba.addCell(criarCell(representante, LINHA, 3, null, Alignment.LEFT, false));
        aba.mergeCells(3, LINHA, 4, LINHA);

        // Only tipo 'P' adds the status or position line, in columns 9 and 11 of row 4.
        if (tipo == 'P') {
            // The %s in the format is filled with empty text, so the label ends in ": " with
            // nothing after it; the value goes in column 11 by itself.
            aba.addCell(criarCell(String.format(getStatusOrPosicao(), ""), LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
            aba.addCell(criarCell(getValorStatusOrPosicao(), LINHA, 11, null, Alignment.RIGHT, false));
        }

        LINHA++;

        // When the phone is hidden, empty text is still written, so column 0 of row 5 holds a
        // label either way.
        String foneFilial = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FONE_PEDIDO_EMAIL", false) ? "" : "FONE: " + valueNull(pedido.getFilial().getTelefone());

        aba.addCell(criarCell(foneFilial, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));

        // The representative's phone is left out only when
        // EXIBIR_CONTATO_REPRESENTANTE_LAYOUT_COMPARTILHADO is false and OCULTAR_FONE_VENDEDOR is
        // true. Every other combination shows it, merged over columns 3 to 6.
        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_CONTATO_REPRESENTANTE_LAYOUT_COMPARTILHADO", false) || !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FONE_VENDEDOR", false)) {
            String foneRepresentante = "FONE REPRESENTANTE: " + valueNull(pedido.getRepresentante().getTelefone());
            aba.addCell(criarCell(foneRepresentante, LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
            aba.mergeCells(3, LINHA, 6, LINHA);
        }

        // Leaves LINHA at 6, the first of the two rows preencherPlanilha skips.
        LINHA++;
    }

    /**
     * A Faturado position wins over the send status: an invoiced order shows "Faturado", and any
     * other shows the name of its status enum constant. getStatusOrPosicao makes the same test, so
     * the label and value agree.
     */
    public final String getValorStatusOrPosicao(){
        if(pedido.getPosicao().getValor() == PosicaoPedidoEnum.Faturado)
            return "Faturado";

        return  pedido.getStatus().getValor().name();
    }

    /**
     * Returns a format with one %s. The Faturado test matches getValorStatusOrPosicao, so an
     * invoiced order is labelled as a position and any other as a status.
     */
    public final String getStatusOrPosicao(){
        if(pedido.getPosicao().getValor() == PosicaoPedidoEnum.Faturado)
            return "Posição do Pedido: %s";

        return  "Status do Pedido: %s";
    }

    /**
     * Writes two client rows starting at the current LINHA (row 8 when called from
     * preencherPlanilha) and leaves LINHA one row past the second. The first row holds name,
     * CPF/CNPJ and phone; the second holds the commercial address, where each empty or missing
     * part becomes N/E.
     */
    public final void criarDadosDoCliente() throws RowsExceededException, WriteException {
        aba.addCell(criarCell("CLIENTE:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        // Code and name are merged across columns 1 and 2; a null name leaves just "code - ".
        aba.addCell(criarCell(pedido.getCliente().getCodigo() + " - " + valueNull(pedido.getCliente().getNome()), LINHA, 1, null, Alignment.LEFT, false));
        aba.mergeCells(1, LINHA, 2, LINHA); //Mescla as colunas 1 e 2
        aba.addCell(criarCell("CPF/CNPJ:", LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getCnpj()), LINHA, 4, null, Alignment.LEFT, false));
        // TELEFONE: is right-aligned in column 7 so it sits against its value in column 8.
        // MUNICÍPIO: and UF: on the next row are aligned the same way.
        aba.addCell(criarCell("TELEFONE:", LINHA, 7, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getTelefoneComercial()), LINHA, 8, null, Alignment.LEFT, false));

        //Pula a linha pois agora vira a parte do Endereço COM. da linha
        LINHA++;

        aba.addCell(criarCell("END. COM.:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        // The two-argument valueNull replaces both null and empty text with "N/E". The
        // one-argument form used on the first row only turns null into empty text.
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getLogradouro(), "N/E"), LINHA, 1, null, Alignment.LEFT, false));
        aba.mergeCells(1, LINHA, 2, LINHA);
        aba.addCell(criarCell("BAIRRO:", LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getBairro(), "N/E"), LINHA, 4, null, Alignment.LEFT, false));
        aba.addCell(criarCell("MUNICÍPIO:", LINHA, 5, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getCidade(), "N/E"), LINHA, 6, null, Alignment.LEFT, false));
        aba.addCell(criarCell("UF:", LINHA, 7, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getUf(), "N/E"), LINHA, 8, null, Alignment.LEFT, false));
        // Label and value share one cell at column 10, with no space between them, e.g. "CEP:"
        // followed by the code, or "CEP:N/E".
        aba.addCell(criarCell("CEP:" + valueNull(pedido.getCliente().getEnderecoComercial().getCep(), "N/E"), LINHA, 10, null, Alignment.LEFT, false));

        LINHA++;
    }

    /**
     * Chooses and writes the item title row on LINHA, then moves LINHA to the first item row. The
     * layout depends on whether any product is bonificado, which adds a BONIF title, and on
     * EXIBIR_PRECO_UNIT_EMB, which adds the unit package value title; the discount, tax and
     * package settings are passed on by position. Every path passes 0 as the start column and
     * false as the last flag, and most layouts assign COLUNA_11.
     */
    public final void criarTitulosDaTabelaDeItensDoCliente() throws WriteException {
        boolean aDescontos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APRESENTAR_DESCONTOS_PEDIDO_EMAIL", false);
        boolean bImpostos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false);
        boolean cExibirEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_EMBALAGEM_PEDIDO", false);
        boolean dExibirVlrUnit = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNIT_EMB", false);

        // isItemBonificado scans the products each time it is called. The same test is repeated in
        // configurarTabelasComVlrUnitario, criarTabelaDeItensDoCliente and criarFooterValores, and
        // all calls give the same answer while the product list is unchanged.
        if(isItemBonificado()){
            if (dExibirVlrUnit) {
                // Both bonificado outcomes reach the same method with the same arguments when the
                // unit package value is shown, because configurarTabelasComVlrUnitario repeats the
                // bonificado choice itself.
                configurarTabelasComVlrUnitario(0, aDescontos, bImpostos, cExibirEmbalagem, false, dExibirVlrUnit);
            } else {
                configuraTitulosComItensBonificados(0, aDescontos, bImpostos, cExibirEmbalagem, false);
            }
        } else {
            if (dExibirVlrUnit) {
                configurarTabelasComVlrUnitario(0, aDescontos, bImpostos, cExibirEmbalagem, false, dExibirVlrUnit);
            } else {
                configuraTitulos(0, aDescontos, bImpostos, cExibirEmbalagem, false);
            }
        }
        // The title block is a single row, so one step reaches the first item row.
        LINHA++; //avança para a linha dos itens
    }

    /**
     * Routes to the bonificado or the plain unit-value layout. Its comFoto parameter hides the
     * field of the same name and is passed into the callee's bonificacao position, while the
     * callee still reads the comFoto field to decide on the picture column. dExibirVlrUnit becomes
     * vlrUnitEmb, and criarTitulosDaTabelaDeItensDoCliente calls this method only when that
     * setting is true.
     */
    public final void configurarTabelasComVlrUnitario(int CELL_0, boolean aDescontos, boolean bImpostos, boolean cExibirEmbalagem, boolean comFoto, boolean dExibirVlrUnit) throws WriteException {
        if(isItemBonificado())
            obterTabelaVlrUnitarioBnf(CELL_0, aDescontos, bImpostos, comFoto, cExibirEmbalagem, dExibirVlrUnit);
        else
            obterTabelaVlrUnitario(CELL_0, aDescontos, bImpostos, comFoto, cExibirEmbalagem, dExibirVlrUnit);
    }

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

        // Starts as an empty array. When none of the conditions below matches, no title is written
        // and COLUNA_11 keeps its value.
        String[] nomeColunas = {};

        if (comFoto) {
            if (desconto && !st && vlrEMB && vlrUnitEmb) {
                // Widest plain layout: 15 titles in columns 0 to 14 and COLUNA_11 = 14, the TOTAL
                // column itself. A merge, made only when bonificacao arrives true, would cover
                // just that cell.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL UNIT ST", "MARCA",
                        "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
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
                // This case forces the merge: 12 titles put TOTAL in column 11, and with COLUNA_11
                // = 13, TOTAL spans columns 11 to 13.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
                bonificacao = true;
            } else if (!desconto && st && vlrEMB && vlrUnitEmb) {
                // No forced merge: TOTAL lands in column 11 while COLUNA_11 = 12, and
                // inserirBordas draws the right frame line on column 12.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "EMB", "UN",
                        "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
            } else if (desconto && st && !vlrEMB && vlrUnitEmb) {
                // Forced merge: 13 titles, TOTAL in column 12, merged through column 13.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && vlrUnitEmb) {
                // Forced merge: 11 titles, TOTAL in column 10, merged through column 12.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                // Photo layout without the unit package title: 10 titles, TOTAL in column 9,
                // merged through column 12.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS",
                        "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            }
        } else {
            // The same nine flag combinations without the picture column. Each title sits one
            // column to the left, and each COLUNA_11 assigned here is exactly one less than in the
            // matching photo case.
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
                // Forced merge: 11 titles, TOTAL in column 10, spanning to column 12.
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA", "UN",
                        "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && vlrEMB && vlrUnitEmb) {
                // TOTAL in column 10 and COLUNA_11 = 11, with no merge.
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "EMB", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 11;
            } else if (desconto && st && !vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE", "VLR. DESC",
                        "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && vlrUnitEmb) {
                // Forced merge: 10 titles, TOTAL in column 9, spanning to column 11.
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 11;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                // Nine titles, so this list takes the first loop below; TOTAL in column 8 spans to
                // column 11.
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT",
                        "TOTAL"};
                this.COLUNA_11 = 11;
                bonificacao = true;
            }
        }
        // Both loops do the same work. i is advanced after each title, so when it equals the title
        // count minus one, the title just written was the second to last. The merge then starts at
        // the column the last title is about to take and runs to COLUNA_11. The test compares
        // against the count, not the start column, so it reaches TOTAL because the caller starts
        // at 0.
        if (nomeColunas.length < 10) {
            for (String nomeColuna : nomeColunas) {
                // Each title is bold 10-point, centred, with a thin line on all sides, one column
                // to the right of the previous one.
                this.aba.addCell(criarCell(nomeColuna, this.LINHA, i++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
                if (i == nomeColunas.length - 1) {
                    if (bonificacao) {
                        // Worked example without photos, with 11 titles and COLUNA_11 = 12: after
                        // VLR. UNIT at column 9, i becomes 10 = 11 - 1, columns 10 to 12 are
                        // merged, and TOTAL is then written at column 10, the top-left cell of
                        // that range.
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

        // Same scheme as obterTabelaVlrUnitario with a BONIF title right after DESCRIÇÃO, which
        // moves every later title one column to the right. When no condition matches, no title is
        // written and COLUNA_11 is left alone.
        String[] nomeColunas = {};

        if (comFoto) {
            // 16 titles, the widest title row in the class: TOTAL in column 15 and COLUNA_11 = 15.
            if (desconto && !st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL UNIT ST", "MARCA",
                        "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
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
                // 13 titles put TOTAL in column 12 while COLUNA_11 = 13; no merge is forced here.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "VL. UNIT ST", "MARCA",
                        "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (!desconto && st && vlrEMB && vlrUnitEmb) {
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "EMB", "UN",
                        "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
            } else if (!desconto && st && !vlrEMB && vlrUnitEmb) {
                // Forced merge: 12 titles, TOTAL in column 11, merged through column 13.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 13;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                // Forced merge: 11 titles, TOTAL in column 10, merged through column 12.
                nomeColunas = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS",
                        "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            }
        } else {
            // Without photos. The discount, tax and no-package case is tested before the discount,
            // no-tax and no-package case here, the reverse of obterTabelaVlrUnitario. The
            // conditions do not overlap, so the order does not change which list is picked.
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
                // Forced merge: 11 titles, TOTAL in column 10, spanning to column 12.
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL. UNIT. EMB", "MARCA", "UN", "QTDE",
                        "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                this.COLUNA_11 = 12;
                bonificacao = true;
            } else if (!desconto && st && !vlrEMB && !vlrUnitEmb) {
                // Ten titles, so the second loop runs (the size test is strictly below 10); TOTAL
                // in column 9 spans to column 11.
                nomeColunas = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT",
                        "TOTAL"};
                this.COLUNA_11 = 11;
                bonificacao = true;
            }
        }
        // Same loop and merge rule as in obterTabelaVlrUnitario: the merge fires right after the
        // second-to-last title. For example, 11 titles and COLUNA_11 = 12 merge columns 10 to 12
        // and put TOTAL there.
        if (nomeColunas.length < 10) {
            for (String nomeColuna : nomeColunas) {
                this.aba.addCell(criarCell(nomeColuna, this.LINHA, i++, FONTE_NEGRITO_10, Alignment.CENTRE, true));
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

    /**
     * Title row when no product is bonificado and the unit package value is not shown. The three
     * flags select one of eight lists, one per combination; the final else is reached only when
     * apresentarDescontos is false, exibirEmbalagem true and ocultarImpostos false. Cases that set
     * mesclar make TOTAL span to COLUNA_11. Cases that leave COLUNA_11 alone keep its current
     * value, 11 on a fresh instance, and the caller passes false for mesclar.
     */
    public final void configuraTitulos(int cel, boolean apresentarDescontos, boolean exibirEmbalagem, boolean ocultarImpostos, boolean mesclar) throws WriteException {
        String[] titulos;

        if (comFoto) {
            // apresentarDescontos alone adds VL UNIT ST and the two discount titles: 13 titles,
            // with TOTAL in column 12 = COLUNA_11.
            if (apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (apresentarDescontos && exibirEmbalagem && !ocultarImpostos) {
                // 12 titles, TOTAL in column 11, merged to column 12.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
                mesclar = true;
            } else if (exibirEmbalagem && apresentarDescontos && ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (!apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                // 11 titles. COLUNA_11 is not assigned, so TOTAL in column 10 merges to whatever
                // it holds: columns 10 to 11 with the starting value.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            } else if (ocultarImpostos && !exibirEmbalagem && apresentarDescontos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 13;
            } else if (ocultarImpostos && !exibirEmbalagem && !apresentarDescontos) {
                // 12 titles with COLUNA_11 = 11. TOTAL is already in column 11, so the forced
                // merge covers that cell alone.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 11;
                mesclar = true;
            } else if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
                // 11 titles, TOTAL in column 10, merged to column 11.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 11;
                mesclar = true;
            } else {
                // Reached only with exibirEmbalagem set and the other two flags clear: ten titles,
                // no merge, and COLUNA_11 left as it was.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
            }
        } else {
            // Without photos every list drops FOTO and shifts one column left. The assigned
            // COLUNA_11 values are one lower than with photos, except in the two cases with
            // ocultarImpostos set and apresentarDescontos clear, which use 11 both ways.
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
                // Ten titles with COLUNA_11 unassigned: TOTAL at column 9 merges to the current
                // COLUNA_11, columns 9 to 11 on a fresh instance.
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
                // Ten titles, TOTAL in column 9, merged to column 11.
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 11;
                mesclar = true;
            } else {
                // Nine titles, TOTAL in column 8, no merge.
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
            }
        }

        // As in the other title writers, the merge is made once cel reaches the title count minus
        // one, just before the last title, and it starts at that title's column. Both loops are
        // identical.
        if (titulos.length < 10) {
            for (String text : titulos) {
                aba.addCell(criarCell(text, LINHA, cel++, FONTE_NEGRITO_10, Alignment.CENTRE, true));

                // Mescla as colunas seguintes ate COLUNA_11 quando solicitado
                if (cel == (titulos.length - 1)) {
                    if (mesclar) {
                        // Example with photos and no flag set: 11 titles; after VLR. UNIT, cel is
                        // 10, columns 10 to COLUNA_11 are merged, and TOTAL is written into column
                        // 10.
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
     * Bonificado counterpart of configuraTitulos, with the same three flags and BONIF after
     * DESCRIÇÃO, so each list is one title longer. The tests come in a different order, but the
     * eight combinations still map one to one. Here the final else, reached only for
     * exibirEmbalagem alone, also forces mesclar, and it and the all-false case leave COLUNA_11
     * unassigned.
     */
    public final void configuraTitulosComItensBonificados(int cel, boolean apresentarDescontos, boolean exibirEmbalagem, boolean ocultarImpostos, boolean mesclar) throws WriteException {
        String[] titulos;

        if (comFoto) {
            if (apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                // 14 titles, TOTAL in column 13 = COLUNA_11, no merge.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 13;
            } else if (exibirEmbalagem && apresentarDescontos && ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 13;
            } else if (exibirEmbalagem && apresentarDescontos && !ocultarImpostos) {
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                COLUNA_11 = 12;
            } else if (!apresentarDescontos && !exibirEmbalagem && !ocultarImpostos) {
                // 12 titles with COLUNA_11 unassigned: TOTAL at column 11 merges to the current
                // COLUNA_11, a single cell while it still holds 11.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            } else if (ocultarImpostos && !exibirEmbalagem && apresentarDescontos) {
                // Widest bonificado photo list here: 15 titles, TOTAL in column 14 = COLUNA_11.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 14;
            } else if (ocultarImpostos && !exibirEmbalagem && !apresentarDescontos) {
                // 13 titles with COLUNA_11 = 12, so the forced merge covers only TOTAL's own cell
                // at column 12.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
                // 12 titles, TOTAL at column 11, merged through column 12.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else {
                // 11 titles, TOTAL at column 10, merged to the current COLUNA_11.
                titulos = new String[]{"FOTO", "ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            }
        } else {
            // Without photos: the same order of tests, with every title one column to the left.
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
                // 11 titles, TOTAL at column 10, merged to the current COLUNA_11 (11 when nothing
                // assigned it before).
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            } else if (ocultarImpostos && !exibirEmbalagem && apresentarDescontos) {
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "VLR. DESC", "%DESC", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 13;
            } else if (ocultarImpostos && !exibirEmbalagem && !apresentarDescontos) {
                // 12 titles, TOTAL at column 11, merged to column 12.
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "VL UNIT ST", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
                // 11 titles, TOTAL at column 10, merged to column 12.
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "EMB", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL", };
                COLUNA_11 = 12;
                mesclar = true;
            } else {
                // Ten titles, TOTAL at column 9, merged to the current COLUNA_11.
                titulos = new String[]{"ITEM", "COD", "DESCRIÇÃO", "BONIF", "MARCA", "UN", "QTDE", "COD. BARRAS", "VLR. UNIT", "TOTAL"};
                mesclar = true;
            }
        }

        // Same merge rule as configuraTitulos: it fires just before the last title and starts at
        // that title's column.
        if (titulos.length < 10) {
            for (String text : titulos) {
                aba.addCell(criarCell(text, LINHA, cel++, FONTE_NEGRITO_10, Alignment.CENTRE, true));

                // Mescla as colunas seguintes ate COLUNA_11 quando solicitado
                if (cel == (titulos.length - 1)) {
                    if (mesclar) {
                        // For example, with 10 titles and no photos: after VLR. UNIT at column 8,
                        // cel is 9, columns 9 to COLUNA_11 are merged, and TOTAL goes into column
                        // 9.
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
     * Returns true as soon as one product from getProdutosDupli is bonificado, and false for an
     * empty list or when none is. The list is read again on every call. The answer decides the
     * title layout, the row writer and whether TOTAL BONIF is printed.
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

    /**
     * Writes one row per product, or two with photos, from getProdutosDupli in list order,
     * starting at the current LINHA. It reads six settings up front, builds three cell formats
     * shared by every row, and resets the three totals. Then, for each product, it adds the
     * product's taxes or bonus value and calls the bonificado or the plain row writer. All rows
     * use the same writer, chosen by whether any product is bonificado.
     */
    public final void criarTabelaDeItensDoCliente() throws WriteException {
        boolean ocultarAcrescimoPedidoCompartilhado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_VALOR_ACRESCIMO_PEDIDO_COMPARTILHADO", false);
        boolean apresentarDescontos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APRESENTAR_DESCONTOS_PEDIDO_EMAIL", false);
        boolean ocultarImpostos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false);
        boolean exibirEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_EMBALAGEM_PEDIDO", false);
        boolean exibirPrecoUnitEmb = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNIT_EMB", false);
        // Unlike the other settings this one defaults to true, so without configuration the unit
        // package value is the line value (price × quantity) divided by the package factor rather
        // than the unit price divided by it.
        boolean exibirMultPrecoUnit = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MULT_PRECO_UNIT_EMAIL", true);

        // Formatacao do conteudo do relatorio
        WritableCellFormat centralizar = new WritableCellFormat();
        // Body cell format: plain Arial, centred, thin bottom line. Passed to the writers as their
        // main format and used for most cells of a row.
        centralizar.setFont(new WritableFont(WritableFont.ARIAL));
        centralizar.setAlignment(Alignment.CENTRE);
        centralizar.setBorder(Border.BOTTOM, BorderLineStyle.THIN);

        // Also centred; it adds a left line to the bottom line. The writers receive it second and
        // use it for the item number, the left edge of the row.
        WritableCellFormat esquerda = new WritableCellFormat();
        esquerda.setFont(new WritableFont(WritableFont.ARIAL));
        esquerda.setAlignment(Alignment.CENTRE);
        esquerda.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
        esquerda.setBorder(Border.LEFT, BorderLineStyle.THIN);

        // Centred with bottom and right lines. The writers receive it third and use it for the
        // TOTAL cell, the right edge of the row.
        WritableCellFormat direita = new WritableCellFormat();
        direita.setFont(new WritableFont(WritableFont.ARIAL));
        direita.setAlignment(Alignment.CENTRE);
        direita.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
        direita.setBorder(Border.RIGHT, BorderLineStyle.THIN);

        // Item numbers start at 1, and each writer returns the next number, so the numbering stays
        // consecutive.
        int cont = 1;

        // Computed once, so when any product is bonificado every product goes through the
        // bonificado writer, the others with BONIF "N". The title row, chosen by the same test,
        // also has the BONIF column.
        boolean hasItemBonificado = isItemBonificado();
        // Resetting here keeps a second call of this method from adding the same products twice.
        totalST = 0;
        totalIpi = 0;
        totalBonificacao = 0;

        for (Produto produto : pedido.getProdutosDupli()) {

            // Totals are updated before the row is written, whichever layout the row takes.
            totalizar(produto);

            if (hasItemBonificado) {
                // Arguments are matched by position. The first three flags receive the discount,
                // tax and package settings in that order, then come the unit package and multiply
                // settings. centralizar, esquerda and direita become format11, format and format2,
                // and the last flag receives OCULTAR_VALOR_ACRESCIMO_PEDIDO_COMPARTILHADO.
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
                // Same positional mapping for the plain writer: preencherColunaA, B and C get the
                // discount, tax and package settings; preencherValorIPI and quantidadeZerada get
                // the unit package and multiply settings; exibeDifEDesc gets the last setting.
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
     * Adds one product's share to the running totals. A bonificado product adds only quantity ×
     * bonus price to totalBonificacao. Any other product adds ST × quantity to totalST and IPI ×
     * quantity to totalIpi; e.g. ST 1.50 and IPI 0.80 with quantity 4 add 6.00 and 3.20.
     */
    public final void totalizar(Produto produto) {
        if (!produto.isItemBonificado()) {
            this.totalST += (produto.getImpostos().getValorST() * produto.getQuantidade());
            this.totalIpi += (produto.getImpostos().getValorIPI() * produto.getQuantidade());
        } else {
            this.totalBonificacao += (produto.getQuantidade() * produto.getPrecoBonificado());
        }
    }

    /**
     * Writes one product in the bonificado layout at LINHA and returns item + 1; every case writes
     * the item number once and increments it. The first three flags pick the optional columns, and
     * the photo setting chooses between a two-row block with data from column 1 and a one-row line
     * from column 0. Each case ends with LINHA past the rows it used. After DESCRIÇÃO come BONIF
     * and then the optional unit package value, so all later positions shift with that setting.
     */
    public final int preencherItensComBonificacao(boolean mostrarCodigoItem, boolean mostrarEanImagem, boolean mostrarLogotipo, boolean mostrarValorUnitario, boolean HabilitarRegraValorUnitEmb,
                                                  WritableCellFormat format11, WritableCellFormat format, WritableCellFormat format2, int item, Produto produto, boolean mostrarDesconto) throws WriteException {
        ByteArrayOutputStream fotoByteProduto;
        // Column cursor for the row. Each case sets it before the first cell, and each cell uses
        // COLUNA++, so the next cell sits one column to the right.
        int COLUNA;
        // Used only to decide whether the two discount cells are clamped to zero.
        double percentual;
        if (comFoto) {
            // Foto do produto (ou logotipo padrão) na coluna 0; os dados do item vão para a linha seguinte
            fotoByteProduto = new ByteArrayOutputStream();
            Bitmap bitmapProduto = null;
            // The photo list is fetched twice, once to test its size and once to take its first
            // entry, which is cast to String and used as a file path.
            if (FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo()).size() > 0) {
                // BitmapFactory.decodeFile returns null for a file it cannot decode; the default
                // report logo then takes its place.
                bitmapProduto = BitmapFactory.decodeFile(String.valueOf(new File((String) FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo()).get(0))));
            }
            if (bitmapProduto == null) {
                // The default logo must be a BitmapDrawable resource; the cast fails for any other
                // drawable type.
                BitmapDrawable drawableLogotipoRelatorio = (BitmapDrawable) App.getAppContext().getResources().getDrawable(R.drawable.default_logotipo_relatorio);
                bitmapProduto = drawableLogotipoRelatorio.getBitmap();
            }
            // The quality argument is ignored for PNG, which is lossless. jxl's WritableImage takes
            // PNG data, which is why both sources are re-encoded as PNG.
            bitmapProduto.compress(Bitmap.CompressFormat.PNG, 0, fotoByteProduto);

            // With the caller's mapping: discount cells on, ST kept, no EMB column. Without the
            // unit package value the columns are item 1, code 2, description 3, BONIF 4, ST 5,
            // MARCA 6, UN 7, QTDE 8, VLR DESC 9, %DESC 10, barcode 11, VLR UNIT 12 and TOTAL 13,
            // with no merge.
            if (mostrarCodigoItem && !mostrarEanImagem && !mostrarLogotipo) {

                {
                    // The image is anchored at column 0 of the current row, one column wide and
                    // two rows tall, so it covers this row and the data row below.
                    WritableImage imagemProduto = new WritableImage(0, LINHA, 1, 2, fotoByteProduto.toByteArray());
                    aba.addImage(imagemProduto);
                }

                {
                    // The data goes on the second of the two rows, next to the lower half of the
                    // image.
                    LINHA++;
                    aba.mergeCells(0, LINHA, 0, LINHA);
                }

                {
                    COLUNA = 1;

                    // The item number uses the left-bordered format, forming the left edge of the
                    // row.
                    jxl.write.Number numberItem = new jxl.write.Number(COLUNA++, LINHA, item, format);
                    aba.addCell(numberItem);
                    // The local counter is incremented here and returned at the end as the next
                    // item number.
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
                    // BONIF is always written; the unit package value only when
                    // mostrarValorUnitario is set. Both helpers return the next free column, which
                    // then carries on to ST.
                    COLUNA = adicionarCelulaBonif(format11, produto, COLUNA);
                    COLUNA = adicionarCelulaValorUnitEmb(mostrarValorUnitario, HabilitarRegraValorUnitEmb, format11, produto, COLUNA);
                }

                {
                    // Per-unit ST as two-decimal text through decimalFormat, not as a number cell.
                    Label produtoValorST = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST()))), format11);
                    aba.addCell(produtoValorST);
                }

                {
                    Label produtoMarca = new Label(COLUNA++, LINHA, valueNull(produto.getMarca()), format11);
                    aba.addCell(produtoMarca);
                }

                {
                    String unidadeEmb;

                    // The unit depends on EXIBIR_PRECO_UNIT_EMB: the selected package's unit when
                    // that setting is on, otherwise the product's own unit.
                    unidadeEmb = obterUnidadeEmbalagemSelecionada(produto);

                    Label produtoUnidade = new Label(COLUNA++, LINHA, valueNull(unidadeEmb), format11);
                    aba.addCell(produtoUnidade);
                }

                {
                    // The quantity is shown in packages only when the app sells by package, the
                    // product has a selected package and VALIDAR_FATOR_EMB_PDF is set; e.g. 24
                    // units with factor 12 show 2. Otherwise the raw quantity is written. The
                    // setting is read again for every product.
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

                // Both paths write two cells, the money difference and the percentage, so the
                // barcode column is the same either way. With mostrarDesconto, the ratio only
                // decides whether to clamp: table 50.00 and sale 40.00 give 0.2 and write 10.00
                // and the getPercDesconto percentage, while a sale of 55.00 gives -0.1 and writes
                // 0 and "0.00". Without it the raw difference, here -5.00, is written.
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
                        // The percentage text is getPercDesconto × 100, e.g. 0.125 gives 12.50;
                        // the ratio above is not used for it.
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
                    // The barcode uses criarCell with plain Arial and thin lines on all sides, in
                    // a cell format created just for this cell.
                    aba.addCell(criarCell(String.valueOf(produto.getCodigoBarras()), LINHA, COLUNA++, null, Alignment.CENTRE, true));
                }

                {
                    // VLR. UNIT is the price after reductions, written as pt-BR currency text such
                    // as R$ 1.234,50 rather than as a number.
                    Label produtoPrecoVenda = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes()), format11);
                    aba.addCell(produtoPrecoVenda);
                }

                {
                    // Line total = reduced unit price × quantity, e.g. 12.50 × 4 gives R$ 50,00,
                    // again as text. The right-bordered format closes the row on the right.
                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    // Second advance: with photos each product takes two rows, so the next product
                    // starts below this image.
                    LINHA++;
                }
            } else if (mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {

                {
                    // Discounts on, taxes hidden: the block above without the ST column. Without
                    // the unit package value: BONIF 4, MARCA 5, UN 6, QTDE 7, discount cells 8 and
                    // 9, barcode 10, VLR UNIT 11, TOTAL 12.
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
                    // No flag set: ST kept, and no EMB or discount cells, so the row is two cells
                    // shorter. Without the unit package value: ST 5, MARCA 6, UN 7, QTDE 8,
                    // barcode 9, VLR UNIT 10, TOTAL 11.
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
                    if (COLUNA_11 < 11) {
                        // The merge end here is the fixed column 11, not COLUNA_11; with TOTAL at
                        // column 11 the range is that single cell.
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
                    // Discounts on, ST kept and EMB shown: the EMB cell after MARCA comes from
                    // obterEmbalagemSelecionada. This is the widest bonificado row: without the
                    // unit package value TOTAL falls in column 14, with no merge.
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
                    // EMB text of the selected package, or "-" when none is selected.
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
                    // All three flags: discount cells and EMB, no ST. Without the unit package
                    // value: MARCA 5, EMB 6, UN 7, QTDE 8, discount cells 9 and 10, barcode 11,
                    // VLR UNIT 12, TOTAL 13, with no merge.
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
                    // Only the package flag: ST and EMB shown, no discount cells. Without the unit
                    // package value: ST 5, MARCA 6, EMB 7, UN 8, QTDE 9, barcode 10, VLR UNIT 11,
                    // TOTAL 12.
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
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && mostrarLogotipo) {

                {
                    // Taxes hidden and EMB shown, no discount cells: MARCA 5, EMB 6, UN 7, QTDE 8,
                    // barcode 9, VLR UNIT 10, TOTAL 11 without the unit package value. The merge
                    // to column 11 then covers TOTAL's own cell.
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
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {

                {
                    // Only taxes hidden: no ST, no EMB and no discount cells, the shortest photo
                    // row in this writer.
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
                    // Example without the unit package value: item 1, code 2, description 3, BONIF
                    // 4, MARCA 5, UN 6, QTDE 7, barcode 8 and VLR UNIT 9, so TOTAL is written at
                    // column 10 and merged through column 11.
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
            // Without photos each product takes one row from column 0, and the eight flag
            // combinations repeat the photo layouts one column to the left. This case has discount
            // cells, ST and no EMB; without the unit package value: item 0, code 1, description 2,
            // BONIF 3, ST 4, MARCA 5, UN 6, QTDE 7, discount cells 8 and 9, barcode 10, VLR UNIT
            // 11, TOTAL 12, with no merge.
            if (mostrarCodigoItem && !mostrarEanImagem && !mostrarLogotipo) {
                {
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
                    // Single advance: one row per product without photos.
                    LINHA++;
                }
            } else if (mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {
                {
                    // Discounts on, taxes hidden: no ST. Without the unit package value: BONIF 3,
                    // MARCA 4, UN 5, QTDE 6, discount cells 7 and 8, barcode 9, VLR UNIT 10, TOTAL
                    // 11.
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
                    // No flag set: ST kept, no EMB and no discount cells. Without the unit package
                    // value: ST 4, MARCA 5, UN 6, QTDE 7, barcode 8, VLR UNIT 9, TOTAL 10.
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
                    if (COLUNA_11 < 11) {
                        // When COLUNA_11 is below 11, TOTAL at column 10 (without the unit package
                        // value) is merged through the fixed column 11.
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
                    // Discounts on, ST kept, EMB shown: ST 4, MARCA 5, EMB 6, UN 7, QTDE 8,
                    // discount cells 9 and 10, barcode 11, VLR UNIT 12, TOTAL 13 without the unit
                    // package value, with no merge.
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
                    // All three flags: MARCA 4, EMB 5, UN 6, QTDE 7, discount cells 8 and 9,
                    // barcode 10, VLR UNIT 11, TOTAL 12 without the unit package value, with no
                    // merge.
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
                    // Only the package flag: ST 4, MARCA 5, EMB 6, UN 7, QTDE 8, barcode 9, VLR
                    // UNIT 10, TOTAL 11 without the unit package value, where the merge to column
                    // 11 is a single cell.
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
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && mostrarLogotipo) {
                {
                    // Taxes hidden and EMB shown: MARCA 4, EMB 5, UN 6, QTDE 7, barcode 8, VLR
                    // UNIT 9, and TOTAL at 10, merged through column 11.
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
                    aba.mergeCells(COLUNA, LINHA, 11, LINHA);

                    Label produtoPrecoTotal = new Label(COLUNA++, LINHA, nf.format(produto.getPrecoVendaReducoes() * produto.getQuantidade()), format2);
                    aba.addCell(produtoPrecoTotal);
                }

                {
                    LINHA++;
                }
            } else if (!mostrarCodigoItem && mostrarEanImagem && !mostrarLogotipo) {
                {
                    // Only taxes hidden: MARCA 4, UN 5, QTDE 6, barcode 7, VLR UNIT 8, and TOTAL
                    // at 9, merged through column 11; the shortest bonificado row.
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
                    // The merge is unconditional here, from TOTAL's column to the fixed column 11,
                    // e.g. columns 9 to 11 without the unit package value.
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
        return item;
    }

    /**
     * Writes the unit package value at COLUNA when mostrarValorUnitario is set and returns the
     * next column; otherwise it writes nothing and returns COLUNA unchanged. With
     * HabilitarRegraValorUnitEmb the line value is divided by the package factor, otherwise the
     * unit price is. For example, price 12.00, quantity 3 and factor 6 give 6.00 or 2.00. The
     * divisor comes from obterFatorEmbalagem, which never returns zero.
     */
    public final int adicionarCelulaValorUnitEmb(boolean mostrarValorUnitario, boolean HabilitarRegraValorUnitEmb, WritableCellFormat format, Produto produto, int COLUNA) throws WriteException {
        if (mostrarValorUnitario) {
            Label produtoValorUnit;
            if (HabilitarRegraValorUnitEmb) {
                produtoValorUnit = new Label(COLUNA++, LINHA, valueNull(String.valueOf(
                        decimalFormat.format((produto.getPrecoVendaReducoes() * produto.getQuantidade() / obterFatorEmbalagem(produto))))), format);
            } else {
                produtoValorUnit = new Label(COLUNA++, LINHA, valueNull(String.valueOf(decimalFormat.format(produto.getPrecoVendaReducoes() / obterFatorEmbalagem(produto)))), format);
            }
            aba.addCell(produtoValorUnit);
        }
        return COLUNA;
    }

    /**
     * Writes "S" for a bonificado product and "N" otherwise at COLUNA and returns COLUNA + 1. It
     * always takes a column, so every row from the bonificado writer has the BONIF cell.
     */
    public final int adicionarCelulaBonif(WritableCellFormat format, Produto produto, int COLUNA) throws WriteException {
        String sinalNaoBonif = (produto.isItemBonificado()) ? "S" : "N";
        Label produtoBonificado = new Label(COLUNA++, LINHA, valueNull(sinalNaoBonif), format);
        aba.addCell(produtoBonificado);

        return COLUNA;
    }

    /**
     * Package factor used as a divisor: the selected package's QtUnit when it is above zero, else
     * the product's QtUnit with zero replaced by 1. It therefore never returns 0: package 0 and
     * product 0 give 1, package 0 and product 12 give 12, and a negative product QtUnit is
     * returned as it is.
     */
    public final double obterFatorEmbalagem(Produto produto) {
        return ((produto.getEmbalagemSelecionada() != null) && (produto.getEmbalagemSelecionada().getQtUnit() > 0)) ?
                produto.getEmbalagemSelecionada().getQtUnit() :
                ((produto.getQtUnit() == 0) ? 1 : produto.getQtUnit());
    }

    /**
     * Plain-layout row writer, used when no product is bonificado; it writes one product and
     * returns contadorItem + 1. Columns are addressed through the index indice: each cell either
     * advances it after writing or advances it inside the next constructor call (indice += 1 as
     * the column argument), and the position of every following cell depends on that pattern. With
     * photos the block is two rows with data from column 1; without, one row from column 0.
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
            // A new PNG buffer for this product's picture.
            ByteArrayOutputStream foto = new ByteArrayOutputStream();
            Bitmap bitmap = null;

            // The first available product photo is used. With no photo, or one that can't be
            // decoded, the report's default logo bitmap is embedded instead, so every photo row
            // gets an image.
            if (FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(itemPedido.getCodigo()).size() > 0) {
                bitmap = BitmapFactory.decodeFile(String.valueOf(new File((String) (FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(itemPedido.getCodigo())).get(0))));
            }
            if (bitmap == null) {
                BitmapDrawable drawableBmp =
                        (BitmapDrawable) App.getAppContext().getResources()
                                .getDrawable(R.drawable.default_logotipo_relatorio);
                bitmap = drawableBmp.getBitmap();
           }

            bitmap.compress(Bitmap.CompressFormat.PNG, 0, foto);

            // Discounts on, ST kept, no EMB (caller's mapping). Without the unit package value:
            // item 1, code 2, description 3, ST 4, MARCA 5, UN 6, QTDE 7, VLR DESC 8, %DESC 9,
            // barcode 10, VLR UNIT 11, TOTAL 12, with no merge.
            if ((preencherColunaA) && (!preencherColunaB) && (!preencherColunaC)) {

                // The image covers column 0 on this row and the next; the data goes on the next
                // one.
                aba.addImage(new WritableImage(0, LINHA, 1, 2, foto.toByteArray()));
                LINHA += 1;

                aba.mergeCells(0, LINHA, 0, LINHA);

                // The item number uses the left-bordered format passed in as
                // padraoItensPedidoNegrito.
                jxl.write.Number num = new jxl.write.Number(1, LINHA, contadorItem, padraoItensPedidoNegrito);
                aba.addCell(num);

                Label lbl = new Label(2, LINHA,
                        String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
                aba.addCell(lbl);

                lbl = new Label(3, LINHA, valueNull(itemPedido.getDescricao()),
                        padraoItensPedido);
                aba.addCell(lbl);

                int indice = 4;
                // Inline form of adicionarCelulaValorUnitEmb with the same two formulas. For
                // example, price 9.00, quantity 4 and factor 3 give 12.00 with quantidadeZerada
                // and 3.00 without it. indice only advances when the cell is written.
                if (preencherValorIPI) {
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

                lbl = new Label(indice, LINHA,
                        valueNull(String.valueOf(decimalFormat.format(itemPedido.getImpostos().getValorST()))),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                lbl = new Label(indice, LINHA,
                        valueNull(itemPedido.getMarca()), padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                // The unit comes from obterUnidadeEmbalagemSelecionada, which depends on
                // EXIBIR_PRECO_UNIT_EMB.
                String unidadeEmbalagem = obterUnidadeEmbalagemSelecionada(itemPedido);
                lbl = new Label(indice, LINHA, valueNull(unidadeEmbalagem),
                        padraoItensPedido);
                indice += 1;
                aba.addCell(lbl);

                jxl.write.Number qtd = null;
                // Package quantity under the same three conditions as in the bonificado writer;
                // the setting is looked up again for every product.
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

                // exibeDifEDesc receives OCULTAR_VALOR_ACRESCIMO_PEDIDO_COMPARTILHADO. It only
                // decides whether a sale above the table price is clamped to zero, since both
                // paths write the difference and the percentage cells.
                if (exibeDifEDesc) {
                // Only the sign of razaoDesconto is used. The discount percentage comes from
                // getPercDesconto, not from this ratio. Example: table 10.00 and sale 8.00 give
                // 0.2, which takes the normal path. A sale of 12.00 gives -0.2, which writes 0 and
                // "0.00".
                double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (razaoDesconto < 0) {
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

                    // Without the flag the difference is written raw, so a sale above the table
                    // price shows a negative value.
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
                // The barcode goes at indice without advancing it. The next two cells advance
                // inside their constructors, so VLR UNIT lands at indice + 1 and TOTAL at indice +
                // 2.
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

                // Second advance, so the next product starts below this image.
                LINHA += 1;
            } else if ((preencherColunaB) && (preencherColunaA)
                    && (!preencherColunaC)) {

                // Discounts on, taxes hidden: no ST. MARCA is written at indice without advancing
                // and UN goes to indice + 1, then indice moves past UN. Without the unit package
                // value: MARCA 4, UN 5, QTDE 6, discount cells 7 and 8, barcode 9, VLR UNIT 10,
                // TOTAL 11.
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
                // The helper returns 4 when the unit package value is hidden and 5 when it wrote
                // that value at column 4.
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
                if (exibeDifEDesc) {
                double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (razaoDesconto < 0) {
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

                // indice is advanced inside the merge call, so the merge and the TOTAL label both
                // use the new column; here TOTAL's range runs to column 11.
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
                // No flag set: ST kept, no EMB and no discount cells. Without the unit package
                // value: ST 4, MARCA 5, UN 6, QTDE 7, barcode 8, VLR UNIT 9, and TOTAL 10 merged
                // through column 12.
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

                // The merge end here is column 12; the other merging photo layouts in this writer
                // stop at column 11.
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

                // Discounts on, ST kept, EMB shown: ST 4, MARCA 5, EMB 6, UN 7, QTDE 8, discount
                // cells 9 and 10, barcode 11, VLR UNIT 12, TOTAL 13 without the unit package
                // value, with no merge.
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

                // EMB falls back to the product's own package text when no package is selected;
                // obterEmbalagemSelecionada gives "-" in that case instead.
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
                double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (razaoDesconto < 0) {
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

                // All three flags: discount cells and EMB, no ST. Without the unit package value:
                // MARCA 4, EMB 5, UN 6, QTDE 7, discount cells 8 and 9, barcode 10, VLR UNIT 11,
                // TOTAL 12, with no merge.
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
                if (exibeDifEDesc) {
                    double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
                if (razaoDesconto < 0) {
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

                // Taxes hidden and EMB shown, no discount cells: MARCA 4, EMB 5, UN 6, QTDE 7,
                // barcode 8, VLR UNIT 9, and TOTAL 10 merged to column 11, without the unit
                // package value.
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

                // Only taxes hidden: MARCA 4, UN 5, QTDE 6, barcode 7, VLR UNIT 8, and TOTAL 9
                // merged to column 11.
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

                // Only the package flag: ST 4, MARCA 5, EMB 6, UN 7, QTDE 8, barcode 9, VLR UNIT
                // 10, and TOTAL 11, whose merge to column 11 covers its own cell.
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
            // Without photos: one row, with the item number at column 0 and indice starting at 3.
            // Discounts on, ST kept: ST 3, MARCA 4, UN 5, QTDE 6, discount cells 7 and 8, barcode
            // 9, VLR UNIT 10, TOTAL 11 without the unit package value, with no merge.
            jxl.write.Number num = new jxl.write.Number(0, LINHA, contadorItem, padraoItensPedidoNegrito);
            aba.addCell(num);

            Label lbl = new Label(1, LINHA,
                    String.valueOf(itemPedido.getCodigo()), padraoItensPedido);
            aba.addCell(lbl);

            lbl = new Label(2, LINHA, valueNull(itemPedido.getDescricao()),
                    padraoItensPedido);
            aba.addCell(lbl);

            int indice = 3;
            if (preencherValorIPI) {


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
            double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (razaoDesconto < 0) {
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
                            * itemPedido.getQuantidade()), padraoItensPedidoTotal);
            aba.addCell(lbl);

            // Single advance: one row per product without photos.
            LINHA += 1;
        }
        else if ((preencherColunaB) && (preencherColunaA)
                && (!preencherColunaC)) {
            // Discounts on, taxes hidden: MARCA 3, UN 4, QTDE 5, discount cells 6 and 7, barcode
            // 8, VLR UNIT 9, and TOTAL 10 merged to column 11.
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

            if (exibeDifEDesc) {
            double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (razaoDesconto < 0) {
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
            // No flag set: ST 3, MARCA 4, UN 5, QTDE 6, barcode 7, VLR UNIT 8, and TOTAL 9 merged
            // through column 12.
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

            // As in the photo layout for the same flags, this merge ends at column 12.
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
            // Discounts on, EMB shown, ST kept: ST 3, MARCA 4, EMB 5, UN 6, QTDE 7, discount cells
            // 8 and 9, barcode 10, VLR UNIT 11, TOTAL 12, with no merge.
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
            double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (razaoDesconto < 0) {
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
                            * itemPedido.getQuantidade()), padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((preencherColunaC) && (preencherColunaB)
                && (preencherColunaA)) {
            // All three flags: MARCA 3, EMB 4, UN 5, QTDE 6, discount cells 7 and 8, barcode 9,
            // VLR UNIT 10, TOTAL 11, with no merge.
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
            double razaoDesconto = (itemPedido.getPrecoTabela() - itemPedido.getPrecoVenda()) / itemPedido.getPrecoTabela();
            if (razaoDesconto < 0) {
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
                            * itemPedido.getQuantidade()), padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }
        else if ((preencherColunaC) && (!preencherColunaB)
                && (!preencherColunaA)) {
            // Only the package flag: ST 3, MARCA 4, EMB 5, UN 6, QTDE 7, barcode 8, VLR UNIT 9,
            // and TOTAL 10 merged to column 11.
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

            // The unit price cell holds the reduced sale price, as in the other layouts.
            lbl = new Label(indice += 1,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()),
                    padraoItensPedido);
            aba.addCell(lbl);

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
            // Taxes hidden and EMB shown: MARCA 3, EMB 4, UN 5, QTDE 6, barcode 7, VLR UNIT 8, and
            // TOTAL 9 merged to column 11.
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
            // Only taxes hidden: MARCA 3, UN 4, QTDE 5, barcode 6, VLR UNIT 7, and TOTAL 8 merged
            // to column 11; the shortest plain row.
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

            aba.mergeCells(indice += 1, LINHA, 10, LINHA);
            lbl = new Label(indice,
                    LINHA,
                    nf.format(itemPedido.getPrecoVendaReducoes()
                            * itemPedido.getQuantidade()),
                    padraoItensPedidoTotal);
            aba.addCell(lbl);

            LINHA += 1;
        }

        // The counter comes back incremented whichever case ran, so the item numbers stay
        // consecutive.
        return contadorItem + 1;
    }

    public final void criarFooterValores() throws WriteException {
        linhaInicioFooter = LINHA;
        aba.addCell(criarCell("", LINHA++, 0, null, Alignment.LEFT, false));

        aba.addCell(criarCell("FORMA PAG:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        String formaPag = valueNull(pedido.getCobranca().getCodigo()) + " - " + valueNull(pedido.getCobranca().getDescricao());
        aba.addCell(criarCell(formaPag, LINHA, 1, null, Alignment.LEFT, false));

        aba.addCell(criarCell("TOTAL PRODUTOS:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        double valorTotalProduto;

        valorTotalProduto = (pedido.getValorAtendidoHistorico() > 0 && !StatusEnvioEnum.Pendente.equals(pedido.getStatus().getValor())) ?
                pedido.getValorAtendidoHistorico() :
                (pedido.getValorTotalReducoes() > 0 && !pedido.getStatus().getValor().name().equals("Enviado")) ?
                        pedido.getValorTotalReducoes() : pedido.getValorTotal();

        aba.addCell(criarNum(Double.parseDouble(Double.toString(valorTotalProduto - pedido.getValorFrete()).replace(",", ".")), LINHA, 10, null, Alignment.RIGHT, false));

        aba.addCell(criarCell("COD. PAG:", ++LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        String codPag = pedido.getPlanoPagamento().getCodigo() + " - " + valueNull(pedido.getPlanoPagamento().getDescricao());
        aba.addCell(criarCell(codPag, LINHA, 1, null, Alignment.LEFT, false));

        if (isItemBonificado()) {
            aba.addCell(criarCell("TOTAL BONIF:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
            aba.addCell(criarCell(nf.format(totalBonificacao).replace("R$", "").replace("$", ""), LINHA, 10, null, Alignment.RIGHT, false));
        }

        aba.addCell(criarCell("FRETE:", ++LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        String frete = valueNull(pedido.getFilial().getTipoFreteAuto());
        aba.addCell(criarCell(frete, LINHA, 1, null, Alignment.LEFT, false));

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
        aba.addCell(criarNum(Double.parseDouble(Double.toString(getValortotal(valorTotalProduto, totalBonificacao, pedido.getValorTotal())).replace(",", ".")), LINHA, 10, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        LINHA++;
    }

    public final void criarFooterObservacao() throws RowsExceededException, WriteException {
        LINHA += 2;
        aba.addCell(criarCell("OBSERVAÇÃO:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell(pedido.getObservacao() == null ? "" : pedido.getObservacao().replace(Character.toString((char) 222), " "), LINHA, 1, null, Alignment.LEFT, false));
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
        if (isOrcmento && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "OCULTAR_VALIDADE_PROPOSTA", "N").equals("S")) {
            aba.addCell(criarCell("Preços válidos para o dia atual.", ++LINHA, 0, null, Alignment.CENTRE, false));
            aba.mergeCells(0, LINHA, COLUNA_11, LINHA);
        }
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
            if (cell.getType() == CellType.EMPTY) {
                cv = criarCell("", 0, i, null, null, false);
                cv.setCellFormat(cf);
                aba.addCell(cv);
            }
        }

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
        for (int i = linhaInicioFooter + 1; i < linhaInicioFooter + 5; i++) {
            cf = new WritableCellFormat();
            cf.setBorder(Border.LEFT, BorderLineStyle.THIN);
            cf.setFont(FONTE_NEGRITO_10);
            aba.getWritableCell(0, i).setCellFormat(cf);

        }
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
        linhaInicioFooter += 5;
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

    public final String valueNull(String value, String val) {
        return value == null || value.isEmpty() ? val : value;
    }

    // With a bonus, the grand total is the order total minus the bonus value.
    public final double getValortotal(double valorTotalProduto, double valorBonificado, double valorTotal) {
        if (valorBonificado > 0) {
            return valorTotal - valorBonificado;
        }
        return valorTotalProduto - valorBonificado;
    }

}
