package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BaseDeTeste;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Transportadora;
import selratia.android.enums.TipoPesquisaPedidoEnum;

/**
 * An order of the list is shared as a PDF or an Excel sheet through the apps that take a
 * file.
 */
@RunWith(RobolectricTestRunner.class)
public class CompartilharPedidoTest {

    /** Shares order 4001 in the format of that index and gives the file that the share offers. */
    static Intent compartilhar(int formato) throws Exception {
        return compartilhar(formato, pedido -> { });
    }

    /** The same, with the order completed by dados before it is saved. */
    static Intent compartilhar(int formato, Consumer<Pedido> dados) throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        // On a device the app's external files lie in the external storage, which the FileProvider
        // shares; Robolectric keeps them apart, and FileProvider keeps the roots of the first test.
        Path arquivosExternos = RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath();
        while (!arquivosExternos.getFileName().toString().equals("Android"))
            arquivosExternos = arquivosExternos.getParent();
        ShadowEnvironment.setExternalStorageDirectory(arquivosExternos.getParent());
        Field raizes = FileProvider.class.getDeclaredField("sCache");
        raizes.setAccessible(true);
        ((Map<?, ?>) raizes.get(null)).clear();
        Pedido pedido = ActConsultaPedidoListagemTest.pedido(4001);
        // Order entry always gives the order a carrier: the first available, or the client's.
        Transportadora transportadora = new Transportadora();
        transportadora.setNome("TRANSPORTES TESTE");
        pedido.setTransportadoraDespacho(transportadora);
        dados.accept(pedido);
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido);
        ActConsultaPedidoListagem lista = ActConsultaPedidoListagemTest.listar(TipoPesquisaPedidoEnum.Pedidos);
        ActConsultaPedidoListagemTest.agir(lista, "Compartilhar");
        AlertDialog formatos = (AlertDialog) ShadowDialog.getLatestDialog();
        if (formatos.getListView() == null) { // product photos left by an earlier test: share without them
            formatos.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            formatos = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        formatos.getListView().performItemClick(null, formato, formato);
        formatos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] escolha = new Intent[1];
        for (int i = 0; i < 3 && escolha[0] == null; i++)
            ActConsultaPedidoListagemTest.esperar(() -> (escolha[0] = shadowOf(lista).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, escolha[0].getAction());
        return escolha[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The file that the app wrote under its documents for that share. */
    static File documento(String arquivo) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), arquivo);
    }

    /** The first bytes of that file. */
    static String inicio(String arquivo, int tamanho) throws Exception {
        try (InputStream entrada = new FileInputStream(documento(arquivo))) {
            byte[] bytes = new byte[tamanho];
            assertEquals(tamanho, entrada.read(bytes));
            return new String(bytes, "ISO-8859-1");
        }
    }

    @Test
    public void pedidoEmPdf() throws Exception {
        Intent envio = compartilhar(0);
        assertEquals("application/pdf", envio.getType());
        Uri arquivo = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(arquivo.toString(), arquivo.toString().endsWith("/Acme%20Software/PDF_Pedidos/4001.pdf"));
        assertEquals("%PDF", inicio("Acme Software/PDF_Pedidos/4001.pdf", 4));
        // Its subject names the order once, and its one page is page 1 of 1.
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(documento("Acme Software/PDF_Pedidos/4001.pdf").getPath());
        assertEquals("Pedido de Venda nº 4.001", pdf.getInfo().get("Subject"));
        assertTrue(new String(pdf.getPageContent(1), "ISO-8859-1").contains("(P\u00E1gina 1 de 1)"));
    }

    @Test
    public void pedidoEmExcel() throws Exception {
        Intent envio = compartilhar(1);
        assertEquals("application/vnd.ms-excel", envio.getType());
        Uri arquivo = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(arquivo.toString(), arquivo.toString().endsWith("/Excel_Pedidos/4001.xls"));
        // An Excel 97 workbook is an OLE2 compound file.
        assertEquals("\u00D0\u00CF\u0011\u00E0", inicio("Fornecedor Exemplo/Excel_Pedidos/4001.xls", 4));
        assertNotNull(jxl.Workbook.getWorkbook(documento("Fornecedor Exemplo/Excel_Pedidos/4001.xls")).getSheet(0).findLabelCell("Status do Pedido: "));
    }

    /** A pending order whose ERP history is pending too totals its own value, not the history's served value. */
    @Test
    public void pedidoPendenteEmPdfTotalizaOProprioValor() throws Exception {
        Intent envio = compartilhar(0, pedido -> BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, NUMPEDRCA, CODCLI, CODFILIAL,"
                + " CONDVENDA, POSICAO, VLTOTAL, VLATEND, DATA) VALUES (4001, 4001, 10, ?, 1, 'P', 123.45, 100, date('now'))", BaseDeTeste.FILIAL));
        assertEquals("application/pdf", envio.getType());
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(documento("Acme Software/PDF_Pedidos/4001.pdf").getPath());
        String pagina = new String(pdf.getPageContent(1), "ISO-8859-1");
        assertTrue(pagina.contains("(123.45)"));
    }

    /** With the packaging column, the sheet's unit price is the item's price, as in the other layouts: 24 units at 2.50 in boxes of 12. */
    @Test
    public void precoUnitarioDoExcelComEmbalagem() throws Exception {
        compartilhar(1, pedido -> {
            BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('EXIBIR_EMBALAGEM_PEDIDO', 'S')");
            pedido.getProdutos().add(produto());
        });
        jxl.Sheet aba = jxl.Workbook.getWorkbook(documento("Fornecedor Exemplo/Excel_Pedidos/4001.xls")).getSheet(0);
        java.text.NumberFormat real = java.text.NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        assertNotNull(aba.findCell(real.format(60)));
        assertNotNull(aba.findCell(real.format(2.5)));
    }

    /** The package unit price with discounts and packaging, taxes hidden: the items' table has a column for each title, the bar code's last. */
    @Test
    public void pdfComPrecoUnitarioDaEmbalagemAlinhaAsColunas() throws Exception {
        compartilhar(0, pedido -> {
            for (String chave : new String[] {"EXIBIR_PRECO_UNIT_EMB", "APRESENTAR_DESCONTOS_PEDIDO_EMAIL", "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", "EXIBIR_EMBALAGEM_PEDIDO"})
                BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES (?, 'S')", chave);
            pedido.getProdutos().add(produto());
        });
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(documento("Acme Software/PDF_Pedidos/4001.pdf").getPath());
        String pagina = new String(pdf.getPageContent(1), "ISO-8859-1");
        assertTrue(pagina.contains("(COD. BARRAS)"));
    }

    /** An order of eighty items takes more than one page: each page's label gives the whole count. */
    @Test
    public void pdfDeVariasPaginasContaTodasNoRodape() throws Exception {
        compartilhar(0, pedido -> {
            for (int i = 0; i < 80; i++) {
                Produto produto = produto();
                produto.setCodigo(2001 + i);
                pedido.getProdutos().add(produto);
            }
        });
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(documento("Acme Software/PDF_Pedidos/4001.pdf").getPath());
        assertTrue(pdf.getNumberOfPages() > 1);
        String pagina = new String(pdf.getPageContent(1), "ISO-8859-1");
        assertTrue(pagina.contains("(P\u00E1gina 1 de " + pdf.getNumberOfPages() + ")"));
    }

    /** Product 1001 as order entry leaves it in the order: 24 units at 2.50, 12 a box. */
    static Produto produto() {
        Produto produto = new Produto();
        produto.setCodigo(1001);
        produto.setDescricao("PRODUTO TESTE");
        produto.setUnidade("UN");
        produto.setQtUnit(12);
        produto.setPrecoVenda(2.5);
        produto.setQuantidade(24);
        return produto;
    }
}
