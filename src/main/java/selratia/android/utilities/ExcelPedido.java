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

public class ExcelPedido
{
    public WritableSheet aba;
    public WritableWorkbook planilha;
    /**
     * On API 33 and above the folder sits under the app's own Documents directory; below that it
     * sits under the external storage root.
     */
    public String PASTA_EXCEL = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/"+"Fornecedor Exemplo" + "/"+ "Excel_Pedidos";
    public DecimalFormat decimalFormat = new DecimalFormat("0.00");
    public String ARQUIVO_PEDIDO = "";
    public WritableFont FONTE_NEGRITO_10 = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
    public WritableFont FONTE_NEGRITO_14 = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
    public DecimalFormat df = new DecimalFormat("0.00");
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
    public int COLUNA_11 = 11;
    public int LINHA = 1;
    public int linhaInicioFooter = 0;
    public double totalST = 0.0;
    public double totalIpi = 0.0;
    public double totalBonificacao = 0.0;
    public boolean comFoto = false;
    public boolean ordenarProdutosDescricao;
    public boolean isUtilizaVendaEmbalagem;
    public Pedido pedido;
    public boolean isOrcmento;

    /**
     * Reads the sort and packaging settings, sorts the items if configured, fixes the output path
     * and prepares the folder. Building an instance deletes any earlier spreadsheet for the same
     * order number.
     */
    public ExcelPedido(Pedido pedido, boolean isOrcamento, boolean fotos) {
        this.ordenarProdutosDescricao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ORDENAR_PRODUTOS_DESCRICAO", false);
        this.isUtilizaVendaEmbalagem = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_UTILIZAVENDAPOREMBALAGEM", "N").equals("S");
        if (this.ordenarProdutosDescricao) {
            // Sorts the order's own product list in place before it is stored, so the caller sees
            // the new order too.
            Collections.sort(pedido.getProdutos(), new GenericComparator(true, "descricao"));
        }
        this.pedido = pedido;
        this.isOrcmento = isOrcamento;
        this.comFoto = fotos;
        // The file is always named by the order number, even when the sheet is built for a quote.
        ARQUIVO_PEDIDO = PASTA_EXCEL + "/" + this.pedido.getNumPedido() + ".xls";

        criarPastaPdfPedidos();
    }

    public final void criarPastaPdfPedidos()
    {
        File pastaPedidos = new File(PASTA_EXCEL);
        // mkdir creates only the last folder of the path, so the parent folder must already exist
        // for this to succeed.
        if(!pastaPedidos.exists())
            pastaPedidos.mkdir(); //Cria a pasta dos arquivos de Excel caso ainda nao exista.

        File arquivoPedido = new File(ARQUIVO_PEDIDO);
        // The old file is removed so the new workbook is built from an empty file.
        if(arquivoPedido.exists())
            arquivoPedido.delete();
    }

    public String getEnderecoExcel()
    {
        return ARQUIVO_PEDIDO;
    }

    /**
     * Returns false if the workbook cannot be created; otherwise returns the result of filling and
     * writing it. tipo is passed on to the header.
     */
    public boolean gerarExcel(char tipo) {
        try {
            planilha = Workbook.createWorkbook(new File(ARQUIVO_PEDIDO)); //Cria o workbook do arquivo de Excel.
            //Cria a primeira aba com o nome "PEDIDO" e a configura
            aba = planilha.createSheet("PEDIDO", 0);

            return (preencherPlanilha(tipo));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every section writes from the shared LINHA cursor and leaves it on the row after its last
     * cell, so the call order here is the row order on the sheet.
     */
    public final boolean preencherPlanilha(char tipo) {
        try {
            criarCabecalho(tipo);
            LINHA++; LINHA++; //Pula duas linhas.
            criarDadosDoCliente();
            LINHA++;
            criarTitulosDaTabelaDeItensDoCliente();
            criarTabelaDeItensDoCliente();
            LINHA++;
            criarFooterValores();
            criarFooterObservacao();
            inserirBordas();

            // jxl puts the cells into the file only on write(); close() then releases it. Any
            // failure before this returns false and may leave a partly built file.
            planilha.write();
            planilha.close();
            return true;
        } catch (jxl.write.WriteException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void criarCabecalho(char tipo) throws RowsExceededException, WriteException {
        String obj, numPedido = null;
        Long num = null;
        if (isOrcmento) {
            num = pedido.getOrcamento().getNumOrcamento();
            obj = "Orçamento";
        } else {
            num = pedido.getNumPedido();
            obj = "Pedido";
        }

        // The header always starts on row 1, whatever LINHA held before; row 0 stays empty.
        LINHA = 1;
        String codEdNomeFil = "COD. " + valueNull(pedido.getFilial().getCodigo()) + " - " + valueNull(pedido.getFilial().getNome());
        aba.addCell(criarCell(codEdNomeFil, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.mergeCells(0, LINHA, 2, LINHA); //Ao usar o mergeCells, você deve colocar a linha exata, nao soma-la com +1, entao use a variavel.
        aba.addCell(criarCell("Nº " + obj + ":", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        // Groups thousands and swaps commas for dots, e.g. 1234567 becomes "1,234,567" and then
        // "1.234.567". The swap only has an effect when the default locale groups with commas.
        numPedido = "" + String.format("%,d", num).replace(',', '.');
        aba.addCell(criarCell(numPedido, LINHA, 11, FONTE_NEGRITO_14, Alignment.RIGHT, false));

        LINHA++;
        String cnpj = "CNPJ: " + valueNull(pedido.getFilial().getCgc());
        aba.addCell(criarCell(cnpj, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell("Data:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        SimpleDateFormat dataFormatada = new SimpleDateFormat("dd/MM/yyyy");
        String data = valueNull(dataFormatada.format(pedido.getData()));
        aba.addCell(criarCell(data, LINHA, 11, null, Alignment.RIGHT, false));

        LINHA++;

        // The complement is shown when present; otherwise the street is shown.
        String endereco = valueNull((pedido.getFilial().getEndereco().getComplemento() != null ? pedido.getFilial().getEndereco().getComplemento() : pedido.getFilial().getEndereco().getLogradouro()));
        aba.addCell(criarCell(endereco, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.mergeCells(0, LINHA, 1, LINHA);
        aba.addCell(criarCell("Representante:", LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell("Impresso em:", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
        dataFormatada = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        data = dataFormatada.format(new Date());
        aba.addCell(criarCell(data, LINHA, 11, null, Alignment.RIGHT, false));

        LINHA++;

        String cidade = valueNull(pedido.getFilial().getEndereco().getCidade()) + " - " + valueNull(pedido.getFilial().getEndereco().getUf());
        aba.addCell(criarCell(cidade, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.mergeCells(0, LINHA, 1, LINHA);
        String representante = pedido.getRepresentante().getCodigo() + " - " + valueNull(pedido.getRepresentante().getNome());
        if(isOrcmento) {
            // The validity date appears only for quotes, and only when OCULTAR_VALIDADE_PROPOSTA
            // is not "S".
            if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_VALIDADE_PROPOSTA", "N").equals("S")) {
                aba.addCell(criarCell("Válido até: ", LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
                dataFormatada = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                data = dataFormatada.format(pedido.getOrcamento().getValidade());
                aba.addCell(criarCell(data, LINHA, 11, null, Alignment.RIGHT, false));
            }
        }
        aba.addCell(criarCell(representante, LINHA, 3, null, Alignment.LEFT, false));
        aba.mergeCells(3, LINHA, 4, LINHA);

        // The status label and value are written only for tipo 'P', in columns 9 and 11 of the
        // representative row.
        if (tipo == 'P') {
            aba.addCell(criarCell(getStatusOrPosicao(), LINHA, 9, FONTE_NEGRITO_10, Alignment.LEFT, false));
            aba.addCell(criarCell(getValorStatusOrPosicao(), LINHA, 11, null, Alignment.RIGHT, false));
        }

        LINHA++;

        // When the phone is hidden an empty cell is still written, so the layout stays the same.
        String foneFilial = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FONE_PEDIDO_EMAIL", false) ? "" : "FONE: " + valueNull(pedido.getFilial().getTelefone());

        aba.addCell(criarCell(foneFilial, LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));

        // The representative's phone shows when the shared-layout flag asks for it, or when the
        // seller phone is not hidden.
        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_CONTATO_REPRESENTANTE_LAYOUT_COMPARTILHADO", false) || !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FONE_VENDEDOR", false)) {
            String foneRepresentante = "FONE REPRESENTANTE: " + valueNull(pedido.getRepresentante().getTelefone());
            aba.addCell(criarCell(foneRepresentante, LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
            aba.mergeCells(3, LINHA, 6, LINHA);
        }

        LINHA++;
    }

    /**
     * A billed position takes priority over the status name.
     */
    public final String getValorStatusOrPosicao(){
        if(pedido.getPosicao().getValor() == PosicaoPedidoEnum.Faturado)
            return "Faturado";

        return  pedido.getStatus().getValor().name();
    }

    public final String getStatusOrPosicao(){
        if(pedido.getPosicao().getValor() == PosicaoPedidoEnum.Faturado)
            return "Posição do Pedido: %s";

        return  "Status do Pedido: %s";
    }

    public final void criarDadosDoCliente() throws RowsExceededException, WriteException {
        aba.addCell(criarCell("CLIENTE:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell(pedido.getCliente().getCodigo() + " - " + valueNull(pedido.getCliente().getNome()), LINHA, 1, null, Alignment.LEFT, false));
        aba.mergeCells(1, LINHA, 2, LINHA); //Mescla as colunas 1 e 2
        aba.addCell(criarCell("CPF/CNPJ:", LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getCnpj()), LINHA, 4, null, Alignment.LEFT, false));
        aba.addCell(criarCell("TELEFONE:", LINHA, 7, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getTelefoneComercial()), LINHA, 8, null, Alignment.LEFT, false));

        //Pula a linha pois agora vira a parte do Endereço COM. da linha
        LINHA++;

        aba.addCell(criarCell("END. COM.:", LINHA, 0, FONTE_NEGRITO_10, Alignment.LEFT, false));
        // Missing commercial address parts print as "N/E".
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getLogradouro(), "N/E"), LINHA, 1, null, Alignment.LEFT, false));
        aba.mergeCells(1, LINHA, 2, LINHA);
        aba.addCell(criarCell("BAIRRO:", LINHA, 3, FONTE_NEGRITO_10, Alignment.LEFT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getBairro(), "N/E"), LINHA, 4, null, Alignment.LEFT, false));
        aba.addCell(criarCell("MUNICÍPIO:", LINHA, 5, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getCidade(), "N/E"), LINHA, 6, null, Alignment.LEFT, false));
        aba.addCell(criarCell("UF:", LINHA, 7, FONTE_NEGRITO_10, Alignment.RIGHT, false));
        aba.addCell(criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getUf(), "N/E"), LINHA, 8, null, Alignment.LEFT, false));
        // Label and CEP share a single cell in column 10.
        aba.addCell(criarCell("CEP:" + valueNull(pedido.getCliente().getEnderecoComercial().getCep(), "N/E"), LINHA, 10, null, Alignment.LEFT, false));

        LINHA++;
    }

    public final void criarTitulosDaTabelaDeItensDoCliente() throws WriteException {
        boolean aDescontos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APRESENTAR_DESCONTOS_PEDIDO_EMAIL", false);
        boolean bImpostos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false);
        boolean cExibirEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_EMBALAGEM_PEDIDO", false);
        boolean dExibirVlrUnit = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNIT_EMB", false);

        // With EXIBIR_PRECO_UNIT_EMB both branches call the same method, which itself checks for
        // bonus items; without it, the bonus-item layout is chosen here.
        if(isItemBonificado()){
            if (dExibirVlrUnit) {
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
        // The item rows start directly below the title row.
        LINHA++; //avança para a linha dos itens
    }

    /**
     * Picks the unit-price table layout, with bonus columns when the order has bonus items.
     */
    public final void configurarTabelasComVlrUnitario(int CELL_0, boolean aDescontos, boolean bImpostos, boolean cExibirEmbalagem, boolean comFoto, boolean dExibirVlrUnit) throws WriteException {
        if(isItemBonificado())
            obterTabelaVlrUnitarioBnf(CELL_0, aDescontos, bImpostos, comFoto, cExibirEmbalagem, dExibirVlrUnit);
        else
            obterTabelaVlrUnitario(CELL_0, aDescontos, bImpostos, comFoto, cExibirEmbalagem, dExibirVlrUnit);
    }

}
