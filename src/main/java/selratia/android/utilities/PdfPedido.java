/*
 * Builds an A4 PDF of a sales order or quote with iText and writes it to a file named after the
 * order number. The same instance also acts as the page-event helper that stamps the page label.
 * The constructor fixes the output path, optionally sorts the products and deletes any earlier
 * file for that number. gerarPdfPedido then renders the document twice through preencherdocumento;
 * the first pass goes to memory only so that onEndPage knows the page count when stamping every
 * page of the second pass. preencherdocumento stacks the header, customer block, item header row,
 * item rows, totals and remarks, with many columns and lines switched on or off by flags read from
 * Configuracoes. The item-row builder accumulates the IPI, ST and bonus totals in fields that the
 * totals footer reads afterwards, so the sections must be added in that order.
 */
package selratia.android.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;

/**
 * Extends PdfPageEventHelper so one instance can be registered as the page event of both writers
 * in gerarPdfPedido; onEndPage is the only hook overridden here.
 */
public class PdfPedido extends PdfPageEventHelper {

	/**
	 * Sizes in points handed to criarCell, which raises any size below 6 to 6, so FONT6 is also
	 * the smallest size that ends up in the file.
	 */
	public final float FONT6 = 6f;
	public final float FONT8 = 8f;
	public final float FONT12 = 12f;
	public final float FONT14 = 14f;

	/**
	 * On API 33 (as reported by App) the app-specific external Documents directory is used;
	 * otherwise the external storage root is used. Both get the same subfolder appended. The value
	 * is computed per instance, before the constructor body runs.
	 */
	public String PASTA_PDFS = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Acme Software/PDF_Pedidos";
	public static final String diretorioFotoPadrao = App.getAppContext().getFilesDir() + "/Acme Software/FotosProduto/";
	/**
	 * Full path of the output file, filled in by the constructor from PASTA_PDFS and the order
	 * number.
	 */
	public String ARQUIVO_PEDIDO = "";

	public final BaseColor BASE_COLOR_CINZA_CLARO = new BaseColor(242, 242, 242);
	public final BaseColor BASE_COLOR_PRETO = new BaseColor(0, 0, 0);
	/**
	 * Currency format of the default locale. Every caller strips "R$" and "$" from its output, so
	 * only the number with the locale's grouping and decimal marks is printed.
	 */
	public NumberFormat nf = NumberFormat.getCurrencyInstance();
	/**
	 * Two fixed decimals with the default locale's decimal separator; for example, 2.5 prints as
	 * 2.50 or 2,50 depending on the locale.
	 */
	public DecimalFormat decimalFormat = new DecimalFormat("0.00");
	public Pedido pedido;
	public boolean isOrcamento;
	public Context contexto;
	/**
	 * Running totals written by criarTabelaDeItensDoCliente and read later by criarFooterValores.
	 * They are zeroed at the start of each item pass, so the two render passes do not add twice.
	 */
	public double totalValorSt = 0, totalValorIpi = 0, totalValorBonificado = 0;

	/**
	 * When true, every item table gets a leading FOTO column, and each item row starts with a
	 * photo cell scaled to 30x30.
	 */
	public boolean comFoto=false;
	public boolean ordenarProdutosDescricao;

	/**
	 * Reads the sort setting before anything else. This is needed because the sort applies to the
	 * product list of the order passed in, before it is stored.
	 */
	public PdfPedido(Pedido pedido, boolean isOrcmento, Context ctx, boolean comFoto) {
		ordenarProdutosDescricao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ORDENAR_PRODUTOS_DESCRICAO", false);
		if(ordenarProdutosDescricao) {
			// When ORDENAR_PRODUTOS_DESCRICAO is on, the list returned by getProdutos is reordered
			// with GenericComparator on the descricao property, using the first argument as
			// passed.
			GenericComparator<Produto> comparator = new GenericComparator<>(true, "descricao");
			Collections.sort(pedido.getProdutos(), comparator);
		}

		this.pedido = pedido;
		this.contexto = ctx;
		this.isOrcamento = isOrcmento;
		// The file is named from getNumPedido even for a quote, so a quote and its order share one
		// path; for example, order 1234 becomes PASTA_PDFS/1234.pdf.
		this.ARQUIVO_PEDIDO = PASTA_PDFS + "/" + pedido.getNumPedido() + ".pdf";
		this.comFoto=comFoto;

		// Must come after ARQUIVO_PEDIDO is set, because criarPastaPdfPedidos deletes the file at
		// that path.
		criarPastaPdfPedidos();
	}

	/**
	 * Creates the PDF folder with its missing parents. Any earlier PDF for the same order number is
	 * deleted, so each generation starts from a missing file.
	 */
	public final void criarPastaPdfPedidos() {
		// Cria um novo objeto File com o caminho para a subpasta
		File pastaPdfPedido = new File(PASTA_PDFS);
		if (!pastaPdfPedido.exists()) {
			pastaPdfPedido.mkdirs();
		}

		File arquivoPdfPedido = new File(ARQUIVO_PEDIDO);
		if (arquivoPdfPedido.exists()) {
			arquivoPdfPedido.delete();
		}
	}

	/**
	 * Returns true only when the file exists after the second pass. A failure to open the file, or
	 * any exception while rendering, is printed and gives false. The photo column follows the
	 * comFoto field set by the constructor.
	 */
	public boolean gerarPdfPedido(char tipoDocumento, boolean comFoto) {
		FileOutputStream fos = null;
		try {
			// A first pass to a discarded stream counts the pages, so that each page of the file
			// gives the total in its label.
			Document contagem = new Document();
			contagem.setPageSize(PageSize.A4);
			// The writer on a throwaway ByteArrayOutputStream still fires onEndPage, which raises
			// numeroDePaginas to the last page number reached.
			PdfWriter.getInstance(contagem, new ByteArrayOutputStream()).setPageEvent(this);
			contagem.open();
			preencherdocumento(contagem, tipoDocumento);
			contagem.close();

			// The second pass repeats the same content into the real file. Its labels read "Página
			// k de N", with N already known from the first pass.
			Document document = new Document();
			document.setPageSize(PageSize.A4);
			fos = new FileOutputStream(ARQUIVO_PEDIDO);
			PdfWriter writer = PdfWriter.getInstance(document, fos);
			writer.setPageEvent(this);
			document.open();
			preencherdocumento(document, tipoDocumento);
			document.close();

			File file = new File(ARQUIVO_PEDIDO);
			// Success is judged only by the file being present on disk, not by its size or
			// content.
			return file.exists();
		}
		catch(FileNotFoundException fnfe){
			fnfe.printStackTrace();
		}
		catch (DocumentException e) {
			e.printStackTrace();
			return false;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// Runs on every exit path, including exceptions in the middle of rendering, so the
			// file handle opened for the second pass is always released.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public String getEnderecoPdf() {
		return ARQUIVO_PEDIDO;
	}

	/**
	 * Adds the sections top to bottom. criarTabelaDeItensDoCliente must run before
	 * criarFooterValores, because it fills totalValorSt, totalValorIpi and totalValorBonificado
	 * for the footer. Always returns true; errors surface as exceptions instead.
	 */
	public final boolean preencherdocumento(Document document, char tipoDocumento) throws DocumentException {
		setPropriedades(document);

		document.add(criarCabecalho(tipoDocumento));
		document.add(criarDadosDoCliente());
		document.add(criarTitulosDaTabelaDeItensDoCliente());
		document.add(criarTabelaDeItensDoCliente());
		document.add(criarFooterValores());
		document.add(criarFooterObservacao());

		// For quotes with OCULTAR_VALIDADE_PROPOSTA set to "S", the dated validity in the header
		// is replaced by the fixed "prices valid today" box.
		if(this.isOrcamento) {
			String ocultarValidadeProposta = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_VALIDADE_PROPOSTA", "N");
			if(ocultarValidadeProposta.equals("S")) {
				document.add(criarMensagemValidade());
			}
		}

		// The custom footer message is shown only when APRESENTAR_MSG_RODAPE_ORCAMENTO is "S" and
		// OCULTAR_VALIDADE_PROPOSTA is not "S". The custom message and the fixed validity box are
		// therefore never both added.
		if(this.isOrcamento){
			String apresentarMsgRodape = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "APRESENTAR_MSG_RODAPE_ORCAMENTO", "N");
			if(apresentarMsgRodape.equals("S")) {
				String ocultarValidadeProposta = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_VALIDADE_PROPOSTA", "N");
				if(!ocultarValidadeProposta.equals("S")) {
					document.add(criarMensagemFooter());
				}
			}
		}
		return true;
	}

	/**
	 * A boxed two-column row: an empty 20% cell, then a fixed bold centred message in the 80%
	 * cell, on the light-grey background with a black border.
	 */
	public final PdfPTable criarMensagemValidade() throws DocumentException {
		PdfPTable tabelaPrincipal = criarNovaTabela(2);
		tabelaPrincipal.setWidths(new float[] { 0.2f, 0.8f });

		PdfPCell cell = criarCell("", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		tabelaPrincipal.addCell(cell);

		cell = criarCell("Preços válidos para o dia atual", null, FONT8, Font.BOLD, true, Element.ALIGN_CENTER);cell.setVerticalAlignment(Element.ALIGN_TOP);
		tabelaPrincipal.addCell(cell);

		return criarBordaExterna(tabelaPrincipal, null, BASE_COLOR_CINZA_CLARO, BASE_COLOR_PRETO);
	}

	/**
	 * Same box layout as criarMensagemValidade. The text comes from MENSAGEM_RODAPE_ORCAMENTO,
	 * which defaults to empty, giving an empty box if the setting is missing.
	 */
	public final PdfPTable criarMensagemFooter() throws DocumentException {
		PdfPTable tabelaPrincipal = criarNovaTabela(2);
		tabelaPrincipal.setWidths(new float[] { 0.2f, 0.8f });

		PdfPCell cell = criarCell("", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		tabelaPrincipal.addCell(cell);

		String mensagem = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MENSAGEM_RODAPE_ORCAMENTO", "");
		cell = criarCell(mensagem, null, FONT8, Font.BOLD, true, Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		tabelaPrincipal.addCell(cell);

		return criarBordaExterna(tabelaPrincipal, null, BASE_COLOR_CINZA_CLARO, BASE_COLOR_PRETO);
	}


	public final void setPropriedades(Document document) {
		document.addTitle("Relatório PDF de Pedido de Venda");
		// Groups digits with the default locale separator, then turns any comma into a dot. For
		// example, 1234567 formats as "1,234,567" and becomes "1.234.567". Quotes use the quote
		// number; orders use the order number.
		String assunto = "Pedido de Venda nº " + String.format("%,d", (isOrcamento ? pedido.getOrcamento().getNumOrcamento().longValue() : pedido.getNumPedido()));
		assunto = assunto.replace(',', '.');
		document.addSubject(assunto);
		document.addKeywords("PDF");
		document.addAuthor("Acme Software");
		document.addCreator("Pedido de Vendas Mob");
	}

	/**
	 * Two columns, 15% and 85%: a logo on the left and the nested branch/order table from
	 * criarCabecalhoB on the right. Exceptions while building the right-hand cell are printed and
	 * not rethrown.
	 */
	public final PdfPTable criarCabecalho(char tipoDocumento) throws DocumentException {
		PdfPTable tabelaCabecalho;
		PdfPCell cell;

		tabelaCabecalho = criarNovaTabela(2);
		tabelaCabecalho.setWidths(new float[] { 0.15f, 0.85f });

		// Passing no image with comFoto false makes criarCellImagem load the saved logo or the
		// default one, scaled to 80x80.
		cell = criarCellImagem("", null, null, FONT8, Font.BOLD, true, Element.ALIGN_CENTER, false, null);
		tabelaCabecalho.addCell(cell);

		try {
			cell = criarCellVazia(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The nested table goes inside the cell as an element, so its three columns are laid
			// out within the 85% column.
			cell.addElement(criarCabecalhoB(tipoDocumento));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tabelaCabecalho.addCell(cell);

		return tabelaCabecalho;
	}

	/**
	 * Three columns filled in row order, each group of three calls making one row. The rows are:
	 * branch and number label; CNPJ and number; address and client-order line; city and date; fax,
	 * "Representante:" and print time; phone, representative and status. An optional shared-layout
	 * row follows, then a spacer. Each row must add exactly three cells, counting colspans, or
	 * later cells shift into the wrong place.
	 */
	public final PdfPTable criarCabecalhoB(char tipoDocumento) {
		PdfPCell cell;
		PdfPTable tabelaCabecalhoB = criarNovaTabela(3);

		String filialInfo = "COD. " + valueNull(pedido.getFilial().getCodigo()) + " - " + valueNull(pedido.getFilial().getNome());
		cell = criarCell(filialInfo, null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT);
		// The colspan of 2 plus the label cell completes the first row.
		cell.setColspan(2); tabelaCabecalhoB.addCell(cell);

		cell = criarCell((isOrcamento ? "Orçamento" : "Pedido") + " no. ", null, FONT8, null, true, Element.ALIGN_RIGHT);tabelaCabecalhoB.addCell(cell);
		cell = criarCell("CNPJ: " + valueNull(pedido.getFilial().getCgc()), null, FONT8, null, true, Element.ALIGN_LEFT);tabelaCabecalhoB.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT);
		tabelaCabecalhoB.addCell(cell);

		// The order number is grouped and its commas turned into dots, as in setPropriedades; for
		// example, 98765 prints as 98.765. It is printed at 10 points, larger than the rest of the
		// header.
		cell = criarCell("" + String.format("%,d", pedido.getNumPedido()).replace(',', '.'), null, 10f, Font.BOLD, true, Element.ALIGN_RIGHT);
		tabelaCabecalhoB.addCell(cell);


		// The complement is preferred whenever it is non-null, even if empty; only a null
		// complement falls back to the street.
		cell = criarCell(valueNull(pedido.getFilial().getEndereco().getComplemento() != null ? pedido.getFilial().getEndereco().getComplemento() : pedido.getFilial().getEndereco().getLogradouro()), null, FONT8, null, true, Element.ALIGN_LEFT);
		tabelaCabecalhoB.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaCabecalhoB.addCell(cell);
		// For document type 'P' the right column shows the client order number, built from the
		// same getNumPedido value. For any other type it repeats the address text of the left
		// cell.
		cell = criarCell(tipoDocumento == 'P' ? "No. Ped. Cliente: " + valueNull(String.format("%,d", pedido.getNumPedido())).replace(',', '.') : valueNull(pedido.getFilial().getEndereco().getComplemento() != null ? pedido.getFilial().getEndereco().getComplemento() : pedido.getFilial().getEndereco().getLogradouro()), null, FONT8, null, true, Element.ALIGN_RIGHT);
		tabelaCabecalhoB.addCell(cell);

		cell = criarCell(valueNull(pedido.getFilial().getEndereco().getCidade()) + " - " + valueNull(pedido.getFilial().getEndereco().getUf()), null, FONT8, null, true, Element.ALIGN_LEFT);tabelaCabecalhoB.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaCabecalhoB.addCell(cell);
		cell = criarCell("Data: " + valueNull(new SimpleDateFormat("dd/MM/yyyy").format(pedido.getData())), null, FONT8, null, true, Element.ALIGN_RIGHT);tabelaCabecalhoB.addCell(cell);

		boolean ocultarFaxPedidoEmail = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FAX_PEDIDO_EMAIL", false);
		cell = criarCell(!ocultarFaxPedidoEmail ? "FAX: " + valueNull(pedido.getFilial().getFax()) : "", null, FONT8, null, true, Element.ALIGN_LEFT); tabelaCabecalhoB.addCell(cell);

		cell = criarCell("Representante:", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT); tabelaCabecalhoB.addCell(cell);

		String ocultarValidadeProposta = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_VALIDADE_PROPOSTA", "N");
		// Print time comes from the device clock. For quotes it adds a second line with the
		// quote's validity, unless OCULTAR_VALIDADE_PROPOSTA is "S".
		cell = criarCell("Impresso em " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().getTime())
				+ (isOrcamento && !ocultarValidadeProposta.equals("S") ? " \nVálido até: " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(pedido.getOrcamento().getValidade()) : ""), null, FONT8, null, true, Element.ALIGN_RIGHT);
		tabelaCabecalhoB.addCell(cell);

		boolean ocultarFonePedidoEmail = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FONE_PEDIDO_EMAIL", false);
		cell = criarCell(!ocultarFonePedidoEmail ? "FONE: " + valueNull(pedido.getFilial().getTelefone()) : "", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT);
		tabelaCabecalhoB.addCell(cell);

		boolean ocultarFoneVendedor = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FONE_VENDEDOR", false);
		// With OCULTAR_FONE_VENDEDOR off, the name is followed by a phone line. A null or empty
		// phone prints as "----".
		cell = criarCell("COD. " + pedido.getRepresentante().getCodigo() + " - " + valueNull(!ocultarFoneVendedor ? pedido.getRepresentante().getNome() + "\nFONE:" + valueNull(pedido.getRepresentante().getTelefone(), "----") : pedido.getRepresentante().getNome()), null, FONT8, null, true, Element.ALIGN_LEFT);
		tabelaCabecalhoB.addCell(cell);

		// The status line uses getStatusOrPosicao as a format with one %s, filled by
		// getValorStatusOrPosicao.
		if (tipoDocumento == 'P') {
			cell = criarCell(String.format(getStatusOrPosicao(), getValorStatusOrPosicao()), null, FONT8, null, true, Element.ALIGN_RIGHT);
			tabelaCabecalhoB.addCell(cell);
		} else {
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_CENTER); tabelaCabecalhoB.addCell(cell);
		}

		boolean layoutCompartilhado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_CONTATO_REPRESENTANTE_LAYOUT_COMPARTILHADO", false);
		// The shared-layout row is one blank cell plus a two-column cell showing the
		// representative's phone at 12 points bold.
		if (layoutCompartilhado) {
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_CENTER); tabelaCabecalhoB.addCell(cell);
			cell = criarCell(String.format("Fone Representante: %s", valueNull(pedido.getRepresentante().getTelefone(), "----")), null, FONT12, Font.BOLD, true, Element.ALIGN_LEFT);
			cell.setColspan(2);
			tabelaCabecalhoB.addCell(cell);
		}

		// A blank cell spanning all three columns adds a spacing row below the header block.
		tabelaCabecalhoB.addCell(criarCellVazia(tabelaCabecalhoB.getNumberOfColumns()));

		return tabelaCabecalhoB;
	}

	public final Object getValorStatusOrPosicao() {
		// A Faturado position gives the word "Faturado"; otherwise it gives the enum name of the
		// send status. The choice matches the label from getStatusOrPosicao.
		return this.pedido.getPosicao().getValor() == (PosicaoPedidoEnum.Faturado) ? "Faturado" : this.pedido.getStatus().getValor().name();
	}

	public final String getStatusOrPosicao() {
		// Same test as getValorStatusOrPosicao. For example, a Faturado order reads "Posição do
		// Pedido: Faturado", and any other order reads "Status do Pedido:" followed by its status
		// name.
		return this.pedido.getPosicao().getValor() == (PosicaoPedidoEnum.Faturado) ? "Posição do Pedido: %s" : "Status do Pedido: %s";
	}

	/**
	 * Four columns at 35/30/15/20%, in two rows: identity (name, CNPJ, blank, phone) and
	 * commercial address. Address parts that are null or empty print as "N/E", because the
	 * two-argument valueNull is used.
	 */
	public final PdfPTable criarDadosDoCliente() throws DocumentException {
		PdfPTable tabelaDadosCliente = criarNovaTabela(4);
		tabelaDadosCliente.setWidths(new float[] { 0.35f, 0.3f, 0.15f, 0.2f });

		PdfPCell cell = criarCell("CLIENTE: " + pedido.getCliente().getCodigo() + " - " + valueNull(pedido.getCliente().getNome()), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);

		cell = criarCell("CPF/CNPJ: " + valueNull(pedido.getCliente().getCnpj()), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);
		cell = criarCell("FONE: " + valueNull(pedido.getCliente().getTelefoneComercial()), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);

		cell = criarCell("END. COM: " + valueNull(pedido.getCliente().getEnderecoComercial().getLogradouro(), "N/E"), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);
		cell = criarCell("BAIRRO: " + valueNull(pedido.getCliente().getEnderecoComercial().getBairro(), "N/E"), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);
		cell = criarCell(valueNull(pedido.getCliente().getEnderecoComercial().getCidade(), "N/E"), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);
		cell = criarCell("UF: " + valueNull(pedido.getCliente().getEnderecoComercial().getUf(), "N/E") + " \t\t CEP: " + valueNull(pedido.getCliente().getEnderecoComercial().getCep(), "N/E"), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaDadosCliente.addCell(cell);

		// The grid is wrapped in a one-cell table with a 0.7 border and a grey background. The
		// spacer row is then added to that wrapper, whose single column makes the spacer span the
		// full width.
		tabelaDadosCliente = criarBordaExterna(tabelaDadosCliente, 0.7f, BASE_COLOR_CINZA_CLARO, BASE_COLOR_PRETO);
		tabelaDadosCliente.addCell(criarCellVazia(tabelaDadosCliente.getNumberOfColumns()));

		return tabelaDadosCliente;
	}

	/**
	 * Builds the column-title row. The titles must be added in the same order and under the same
	 * flags as the cells of criarTabelaDeItensDoCliente. Both methods size their table through the
	 * same configurar* call, so the title count matches the row count.
	 */
	public final PdfPTable criarTitulosDaTabelaDeItensDoCliente() throws DocumentException {

		PdfPTable tabelaTitulosItens = criarNovaTabela(10);
		PdfPCell cellTitulo;

		boolean apresentarDescontos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APRESENTAR_DESCONTOS_PEDIDO_EMAIL", false);
		boolean ocultarImpostos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false);
		boolean exibirEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_EMBALAGEM_PEDIDO", false);
		boolean exibirPrecoUnitEmb = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNIT_EMB", false);

		// With EXIBIR_PRECO_UNIT_EMB on, the layout always comes from
		// configurarTabelasComVlrUnitario, which checks for bonus items itself. Otherwise the
		// bonus or plain layout is picked here.
		if (isItemBonificado()) {
			tabelaTitulosItens = exibirPrecoUnitEmb ? configurarTabelasComVlrUnitario(tabelaTitulosItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem, exibirPrecoUnitEmb) : configurarTabelasComItensBonificados(tabelaTitulosItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem);
		} else {
			tabelaTitulosItens = exibirPrecoUnitEmb ? configurarTabelasComVlrUnitario(tabelaTitulosItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem, exibirPrecoUnitEmb) : configurarTabelas(tabelaTitulosItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem);
		}

		// FOTO comes first so the photo cell opens each item row in the same position.
		if (comFoto){
			cellTitulo = criarCell("FOTO", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);
		}

		cellTitulo = criarCell("ITEM", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);
		cellTitulo = criarCell("COD", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);
		cellTitulo = criarCell("DESCRIÇÃO", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);

		// The BONIF column appears for the whole table as soon as any product is bonified, not
		// only on bonified rows.
		if (isItemBonificado()) { cellTitulo = criarCell("BONIF", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo); }

		if (exibirPrecoUnitEmb) { cellTitulo = criarCell("VL. UNIT EMB.", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo); }

		if (!ocultarImpostos) { cellTitulo = criarCell("VL UNIT ST", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo); }

		cellTitulo = criarCell("MARCA", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);

		if (exibirEmbalagem) { cellTitulo = criarCell("EMB", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo); }

		cellTitulo = criarCell("UN", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);

		cellTitulo = criarCell("QTDE", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);

		if (apresentarDescontos) {
			cellTitulo = criarCell("VLR. DESC", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);
			cellTitulo = criarCell("%DESC", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);
		}

		cellTitulo = criarCell("VLR.UNIT.", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);

		cellTitulo = criarCell("TOTAL", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);

		cellTitulo = criarCell("COD. BARRAS", null, FONT6, Font.BOLD, false, Element.ALIGN_CENTER); tabelaTitulosItens.addCell(cellTitulo);

		return tabelaTitulosItens;
	}

	/**
	 * Emits one row per product in getProdutosDupli, adding the cells in the order of the titles
	 * from criarTitulosDaTabelaDeItensDoCliente. Along the way it accumulates the tax and bonus
	 * totals used by the footer.
	 */
	public final PdfPTable criarTabelaDeItensDoCliente() throws DocumentException {
		PdfPTable tabelaItens = criarNovaTabela(10);
		String textoCelula;

		boolean ocultarValorAcrescimoPedidoCompartilhado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_VALOR_ACRESCIMO_PEDIDO_COMPARTILHADO", false);
		boolean apresentarDescontos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APRESENTAR_DESCONTOS_PEDIDO_EMAIL", false);
		boolean ocultarImpostos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false);
		boolean exibirEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_EMBALAGEM_PEDIDO", false);
		boolean exibirPrecoUnitEmb = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNIT_EMB", false);
		// Unlike the other flags, MULT_PRECO_UNIT_EMAIL defaults to true.
		boolean multPrecoUnitEmail = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MULT_PRECO_UNIT_EMAIL", true);
		boolean exibirUnidadePorEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_UNIDADE_POR_EMBALAGEM_EMAIL", false);
		boolean bValidarFatorEmb = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FATOR_EMB_PDF", false);

		if (isItemBonificado()) {
			tabelaItens = exibirPrecoUnitEmb ? configurarTabelasComVlrUnitario(tabelaItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem, exibirPrecoUnitEmb) : configurarTabelasComItensBonificados(tabelaItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem);
		} else {
			tabelaItens = exibirPrecoUnitEmb ? configurarTabelasComVlrUnitario(tabelaItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem, exibirPrecoUnitEmb) : configurarTabelas(tabelaItens, apresentarDescontos, ocultarImpostos, exibirEmbalagem);
		}

		// Reset here because the method runs once per render pass; without it the second pass
		// would double every footer total.
		totalValorSt = 0;
		totalValorIpi = 0;
		totalValorBonificado = 0;

		// Inserir dados dos itens do pedido
		Image img;
		int ite = 1;

		for (Produto produto : pedido.getProdutosDupli()) {
			// Bonified items add only to the bonus total, while paid items add their ST and IPI.
			// For example, ST 1.50 on quantity 4 gives 6.00, and a bonified item of quantity 3 at
			// 2.00 adds 6.00 to the bonus total.
			if (!produto.isItemBonificado()) {
				totalValorSt += produto.getImpostos().getValorST() * produto.getQuantidade();
				totalValorIpi += produto.getImpostos().getValorIPI() * produto.getQuantidade();
			} else {
				totalValorBonificado += (produto.getQuantidade() * produto.getPrecoBonificado());
			}

			if (comFoto){
				// The first path returned by FotosProdutoManager is used; the list is fetched a
				// second time to read that entry.
				if(FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo()).size() > 0) {
					try {
						img = Image.getInstance((String) FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo()).get(0));
					} catch (IOException e) {
						img = null;
						e.printStackTrace();
					}

					// An image that failed to load, or has no URL, gets an empty text cell
					// instead, so the row still has its FOTO cell.
					if (img != null && img.getUrl() != null){
						tabelaItens.addCell(criarCellImagem("", img, null, FONT12, Font.BOLD, false, Element.ALIGN_CENTER, comFoto, produto.getCodigo()));
					} else {
						tabelaItens.addCell(criarCellProduto(""));
					}
				} else {
					// With no photo on file, the default logo drawable is compressed to JPEG at
					// quality 100 and used instead. Each failure is logged and leaves img null,
					// and the cell is still added.
					img = null;
					Drawable drawable = contexto.getResources().getDrawable(R.drawable.default_logotipo_relatorio);
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						if (success) {
							try {
								byte[] imageInBytes = stream.toByteArray();
								if (imageInBytes.length > 0) {
									img = Image.getInstance(imageInBytes);
								} else {
									Log.e("Error", "Imagem gerada com 0 bytes.");
								}
							} catch (BadElementException e) {
								Log.e("BadElementException", "Linha 882", e);
							} catch (IOException e) {
								Log.e("IOException", "Linha 884", e);
							}
						} else {
							Log.e("Compressão Falhou", "Não foi possível comprimir o bitmap.");
						}
					} else {
						Log.e("Erro Bitmap", "Bitmap é nulo ou já foi reciclado.");
					}
					tabelaItens.addCell(criarCellImagem("", img, null, FONT12, Font.BOLD, false, Element.ALIGN_CENTER, comFoto, produto.getCodigo()));
				}

			}

			// Item numbers count from 1 in list order, so they follow the description sort when
			// ORDENAR_PRODUTOS_DESCRICAO is on.
			tabelaItens.addCell(criarCellProduto(String.valueOf(ite++)));

			tabelaItens.addCell(criarCellProduto(String.valueOf(produto.getCodigo())));

			textoCelula = valueNull(produto.getDescricao());
			tabelaItens.addCell(criarCellProduto(textoCelula));

			if (isItemBonificado()) {
				// Shows S or N per row, but only when the table has the BONIF column at all.
				textoCelula = valueNull(String.valueOf(produto.isItemBonificado() ? 'S' : 'N'));
				tabelaItens.addCell(criarCellProduto(textoCelula));
			}

			if (exibirPrecoUnitEmb){
				// With MULT_PRECO_UNIT_EMAIL on, the value is price times quantity divided by the
				// packaging factor. For example, 2.50 × 24 / 12 = 5.00. With it off, the plain
				// reduced price is shown.
				double valor = multPrecoUnitEmail ? (produto.getPrecoVendaReducoes() * produto.getQuantidade()) / obterFatorEmbalagem(produto) : produto.getPrecoVendaReducoes();
				textoCelula = valueNull(String.valueOf(decimalFormat.format(valor)));
				tabelaItens.addCell(criarCellProduto(textoCelula));
			}

			if (!ocultarImpostos) {
				// ST is per unit here; the footer total multiplies it by quantity.
				textoCelula = valueNull(String.valueOf(decimalFormat.format(produto.getImpostos().getValorST())));
				tabelaItens.addCell(criarCellProduto(textoCelula));
			}

			textoCelula = valueNull(produto.getMarca());
			tabelaItens.addCell(criarCellProduto(textoCelula));

			if (exibirEmbalagem) {
				// The selected packaging takes priority over the product's own packaging text.
				textoCelula = produto.getEmbalagemSelecionada() != null ? valueNull(produto.getEmbalagemSelecionada().getEmbalagem()) : valueNull(produto.getEmbalagem());
				tabelaItens.addCell(criarCellProduto(textoCelula));
			}

			String unidade = produto.getUnidade();

			if(exibirUnidadePorEmbalagem){
				// With EXIBIR_UNIDADE_POR_EMBALAGEM_EMAIL on, the unit comes from the selected
				// packaging. A null result falls back to the product unit below.
				unidade = obterUnidadeEmbalagemSelecionada(produto);
			}

			textoCelula = valueNull(unidade != null ? unidade : produto.getUnidade());
			tabelaItens.addCell(criarCellProduto(textoCelula));

			// Quantity is shown in packages only when the app sells by packaging, a packaging is
			// selected and VALIDAR_FATOR_EMB_PDF is on. For example, 24 units with factor 12 print
			// as 2.00.
			if (App.getConfiguracoesPedido().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null && bValidarFatorEmb){
				tabelaItens.addCell(criarCellProduto(decimalFormat.format(produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator())));
			} else {
				tabelaItens.addCell(criarCellProduto(decimalFormat.format(produto.getQuantidade())));
			}


			if (apresentarDescontos) {
				if (ocultarValorAcrescimoPedidoCompartilhado) {
					boolean exibirCampos = true;
					// A negative ratio means the sale price is above the table price. For example,
					// table 10 and sale 12 give -0.2. In that case
					// OCULTAR_VALOR_ACRESCIMO_PEDIDO_COMPARTILHADO prints zeros for both discount
					// cells.
					if (((produto.getPrecoTabela() - produto.getPrecoVenda()) / produto.getPrecoTabela()) < 0d) {
						exibirCampos = false;
					}

					if (exibirCampos) {
						tabelaItens.addCell(criarCellProduto(String.valueOf(decimalFormat.format(produto.getPrecoTabela() - produto.getPrecoVenda()))));
						// The percentage is a fraction scaled by 100; for example, 0.05 prints as
						// 5.00.
						tabelaItens.addCell(criarCellProduto(String.valueOf(decimalFormat.format(produto.getPercDesconto() * 100))));
					} else {
						tabelaItens.addCell(criarCellProduto(String.valueOf(decimalFormat.format(0.0))));
						tabelaItens.addCell(criarCellProduto(String.valueOf(decimalFormat.format(0.0))));
					}

				} else {
					tabelaItens.addCell(criarCellProduto(String.valueOf(decimalFormat.format(produto.getPrecoTabela() - produto.getPrecoVenda()))));
					tabelaItens.addCell(criarCellProduto(String.valueOf(decimalFormat.format(produto.getPercDesconto() * 100))));
				}
			}

			if (exibirPrecoUnitEmb){
				// The price per package is the reduced unit price times the factor, rounded by the
				// imported Math.round to two places with AWAY_FROM_ZERO. For example, 2.50 × 12 =
				// 30.00.
				double valorUnitEmb = Math.round((produto.getPrecoVendaReducoes() * obterFatorEmbalagem(produto)),2, Math.MidpointRounding.AWAY_FROM_ZERO);
				tabelaItens.addCell(criarCellProduto(decimalFormat.format(valorUnitEmb)));
			} else if (bValidarFatorEmb) {
				// Without EXIBIR_PRECO_UNIT_EMB, VALIDAR_FATOR_EMB_PDF still shows the price per
				// package, unrounded before formatting.
				tabelaItens.addCell(criarCellProduto(decimalFormat.format(produto.getPrecoVendaReducoes() * obterFatorEmbalagem(produto))));
			} else {
				tabelaItens.addCell(criarCellProduto(decimalFormat.format(produto.getPrecoVendaReducoes())));
			}

			// The line total is always the reduced unit price times the raw quantity, whatever
			// unit the quantity and price cells above were shown in. For example, 2.50 × 24 =
			// 60.00.
			tabelaItens.addCell(criarCellProduto(decimalFormat.format(produto.getPrecoVendaReducoes() * produto.getQuantidade())));
			tabelaItens.addCell(criarCellProduto(String.valueOf(produto.getCodigoBarras())));
		}

		// A blank spacer row spanning every column closes the item table.
		tabelaItens.addCell(criarCellVazia(tabelaItens.getNumberOfColumns()));
		return tabelaItens;
	}

	/**
	 * Uses the selected packaging's factor when it is positive. Otherwise it uses the product's
	 * own factor, where 0 becomes 1 so the division in the price cell never divides by zero.
	 */
	public final double obterFatorEmbalagem(Produto produto){
		double fator;
		if(produto.getEmbalagemSelecionada() != null && produto.getEmbalagemSelecionada().getFator() > 0){
			fator = produto.getEmbalagemSelecionada().getFator();
		} else {
			fator = produto.getFatorEmabalagem() == 0.0 ? 1 : produto.getFatorEmabalagem();
		}
		return fator;
	}

	/**
	 * Picks the column count and widths for the plain layout (no bonus, no package price) from the
	 * three display flags. The comFoto branches add one leading 0.10 column for FOTO. Each count
	 * equals the number of title cells those flags produce.
	 */
	public final PdfPTable configurarTabelas(PdfPTable tabela, boolean apresentarDescontos, boolean ocultarImpostos, boolean exibirEmbalagem) throws DocumentException {
		if(comFoto){
			if (apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.06f, 0.05f, 0.09f, 0.10f});
			}
			else if (apresentarDescontos && ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.31f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f,  0.10f, 0.10f, 0.10f});
			}
			else  if (ocultarImpostos && apresentarDescontos && exibirEmbalagem) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f, 0.15f});
			}
			else  if (!apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.30f, 0.07f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.10f});
			}
			else  if (!ocultarImpostos && exibirEmbalagem && apresentarDescontos) {
				tabela = criarNovaTabela(14);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.20f, 0.07f, 0.07f, 0.05f, 0.08f, 0.05f, 0.10f, 0.08f, 0.08f, 0.05f, 0.10f});
			}
			else  if  (!ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.20f, 0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f, 0.10f});
			}
			else  if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.30f, 0.07f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.10f});
			} else{
				// In this branch no new table is built: the 10-column table passed in is kept,
				// which matches FOTO plus the nine remaining titles.
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.32f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.15f});
			}
		} else {
			if (apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.06f, 0.05f, 0.09f, 0.10f});
			}
			else if (apresentarDescontos && ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.31f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f,  0.10f, 0.10f, 0.10f});
			}
			else  if (ocultarImpostos && apresentarDescontos && exibirEmbalagem) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f, 0.15f});
			}
			else  if (!apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(10);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.30f, 0.07f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.10f});
			}
			else  if (!ocultarImpostos && exibirEmbalagem && apresentarDescontos) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.20f, 0.07f, 0.07f, 0.05f, 0.08f, 0.05f, 0.10f, 0.08f, 0.08f, 0.05f, 0.10f});
			}
			else  if  (!ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f, 0.10f});
			}
			else  if (ocultarImpostos && exibirEmbalagem && !apresentarDescontos) {
				tabela = criarNovaTabela(10);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.30f, 0.07f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.10f});
			} else{
				// Nine columns: item, code, description, brand, unit, quantity, unit price, total
				// and barcode.
				tabela = criarNovaTabela(9);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.32f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.15f});
			}
		}
		return tabela;
	}

	/**
	 * Routes to the bonus or plain variant of the package-price layouts, based on whether any
	 * product in the order is bonified.
	 */
	public final PdfPTable configurarTabelasComVlrUnitario(PdfPTable tabela,
													  boolean apresentarDescontos,
													  boolean ocultarImpostos,
													  boolean exibirEmbalagem,
													  boolean exibirPrecoUnitEmb) throws DocumentException {
		return isItemBonificado() ? obterTabelaVlrUnitarioBnf(tabela, apresentarDescontos, ocultarImpostos, exibirEmbalagem, exibirPrecoUnitEmb) :
				obterTabelaVlrUnitario(tabela, apresentarDescontos, ocultarImpostos, exibirEmbalagem, exibirPrecoUnitEmb);
	}

	/**
	 * One branch per combination of the flags. For the callers shown, exibirPrecoUnitEmb is true,
	 * and all eight combinations of the other three flags have a branch. A table is returned
	 * unchanged only when no branch matches.
	 */
	public final PdfPTable obterTabelaVlrUnitario(PdfPTable tabela, boolean apresentarDescontos, boolean ocultarImpostos, boolean exibirEmbalagem, boolean exibirPrecoUnitEmb)
			throws DocumentException {
		if(comFoto){
			if (apresentarDescontos && !ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(15);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.05f, 0.18f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f});
			} else if (apresentarDescontos && ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(14);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.18f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f,  0.10f, 0.10f, 0.10f});
			} else if (apresentarDescontos && ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.23f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f,  0.10f, 0.10f, 0.10f});
			} else if (apresentarDescontos && !ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(14);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.05f, 0.23f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f,  0.05f, 0.05f, 0.05f, 0.05f, 0.10f});
			} else if (!apresentarDescontos && !ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.10f, 0.10f, 0.05f, 0.05f, 0.05f,  0.05f, 0.05f, 0.05f, 0.10f, 0.10f});
			} else if (!apresentarDescontos && !ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.30f, 0.10f, 0.10f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f});
			} else if (!apresentarDescontos && ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.07f, 0.05f, 0.05f, 0.25f,  0.10f, 0.08f, 0.05f, 0.05f, 0.07f, 0.08f, 0.08f, 0.10f});
			} else if (!apresentarDescontos && ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.10f, 0.10f, 0.10f, 0.15f, 0.15f, 0.09f, 0.05f, 0.05f, 0.10f, 0.10f, 0.11f});
			} else if (!apresentarDescontos && ocultarImpostos && !exibirEmbalagem && !exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(9);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.15f, 0.05f, 0.20f, 0.10f, 0.10f, 0.10f});
			}
		} else {
			if (apresentarDescontos && !ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(14);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.18f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f});
			} else if (apresentarDescontos && ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.18f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f,  0.10f, 0.10f});
			} else if (apresentarDescontos && ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.23f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f,  0.10f, 0.10f});
			} else if (apresentarDescontos && !ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.23f, 0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f});
			} else if (!apresentarDescontos && !ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.10f, 0.10f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f});
			} else if (!apresentarDescontos && !ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.30f, 0.10f, 0.10f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f});
			} else if (!apresentarDescontos && ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.25f,  0.10f, 0.10f, 0.05f, 0.05f, 0.05f, 0.07f, 0.08f, 0.08f});
			} else if (!apresentarDescontos && ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(10);
				tabela.setWidths( new float[]{0.10f, 0.10f, 0.15f, 0.15f, 0.09f, 0.05f, 0.05f, 0.10f, 0.10f, 0.11f});
			} else if (!apresentarDescontos && ocultarImpostos && !exibirEmbalagem && !exibirPrecoUnitEmb) {
				tabela = criarNovaTabela(8);
				tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.15f, 0.05f, 0.20f, 0.10f, 0.10f});
			}
		}
		return tabela;
	}

	/**
	 * The same flag combinations as obterTabelaVlrUnitario, each one column wider for BONIF. The
	 * widths here do not depend on comFoto.
	 */
	public final PdfPTable obterTabelaVlrUnitarioBnf(PdfPTable tabela, boolean apresentarDescontos, boolean ocultarImpostos, boolean exibirEmbalagem, boolean exibirPrecoUnitEmb)
			throws DocumentException {
		if (apresentarDescontos && !ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(15);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.18f, 0.05f,
					0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f,
					0.05f, 0.05f, 0.05f, 0.05f, 0.10f});
		}
		else if (apresentarDescontos && ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(14);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.23f, 0.05f,
					0.08f, 0.09f, 0.05f, 0.05f, 0.05f, 0.05f,
					0.05f, 0.05f, 0.05f, 0.10f});
		}
		else if (apresentarDescontos && ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(13);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.05f,
					0.10f, 0.10f, 0.05f, 0.05f, 0.05f, 0.05f,
					0.05f, 0.05f, 0.10f});
		}
		else if (apresentarDescontos && !ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(14);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.05f,
					0.10f, 0.10f, 0.07f, 0.05f, 0.05f, 0.05f,
					0.05f, 0.05f, 0.05f, 0.08f});
		}
		else if (!apresentarDescontos && !ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(13);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.05f,
					0.10f, 0.10f, 0.05f, 0.05f, 0.05f, 0.05f,
					0.05f, 0.05f, 0.10f});
		}
		else if (!apresentarDescontos && !ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(12);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.25f, 0.05f,
					0.10f, 0.10f, 0.05f, 0.05f,0.05f, 0.05f,
					0.10f, 0.10f });
		}
		else if (!apresentarDescontos && ocultarImpostos && exibirEmbalagem && exibirPrecoUnitEmb ) {
			tabela = criarNovaTabela(12);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.05f,
					0.10f, 0.10f, 0.05f, 0.05f, 0.05f, 0.07f,  0.08f, 0.10f });
		}
		else if (!apresentarDescontos && ocultarImpostos && !exibirEmbalagem && exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(11);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.05f,
					0.10f, 0.05f, 0.10f, 0.10f, 0.10f, 0.10f, 0.10f});
		}
		else if (!apresentarDescontos && ocultarImpostos && !exibirEmbalagem && !exibirPrecoUnitEmb) {
			tabela = criarNovaTabela(10);
			tabela.setWidths(new float[]{0.05f, 0.05f, 0.20f, 0.05f, 0.10f,
					0.05f, 0.20f, 0.10f, 0.10f, 0.10f});
		}
		return tabela;
	}

	/**
	 * The bonus counterpart of configurarTabelas. Each count is one higher than the plain layout
	 * for the same flags, because of the BONIF column, and the comFoto branches again add a
	 * leading 0.10 column.
	 */
	public final PdfPTable configurarTabelasComItensBonificados(PdfPTable tabela,
														   boolean apresentarDescontos,
														   boolean ocultarImpostos,
														   boolean exibirEmbalagem) throws DocumentException {
		if(comFoto){
			if (apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(14);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.27f, 0.05f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f, 0.15f});
			}
			else if (apresentarDescontos && ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f,  0.10f, 0.15f});
			}
			else  if (ocultarImpostos && apresentarDescontos && exibirEmbalagem) {
				tabela = criarNovaTabela(14);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.27f, 0.05f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f, 0.15f});
			}
			else  if (!apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f, 0.10f});
			}
			else  if (exibirEmbalagem && !ocultarImpostos && apresentarDescontos) {
				tabela = criarNovaTabela(15);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.20f, 0.05f, 0.07f, 0.07f, 0.05f, 0.08f, 0.05f, 0.10f, 0.08f, 0.08f, 0.05f, 0.05f});
			}
			else  if  (exibirEmbalagem && !ocultarImpostos && !apresentarDescontos) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.27f, 0.05f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f, 0.10f});
			}
			else  if (exibirEmbalagem && ocultarImpostos && !apresentarDescontos) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.25f, 0.05f, 0.07f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.10f});
			} else{
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.10f, 0.05f,0.05f, 0.27f, 0.05f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.15f});
			}
		} else {
			if (apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.27f, 0.05f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.05f,  0.05f, 0.10f, 0.15f});
			}
			else if (apresentarDescontos && ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f,  0.05f,  0.05f, 0.10f, 0.15f});
			}
			else  if (ocultarImpostos && apresentarDescontos && exibirEmbalagem) {
				tabela = criarNovaTabela(13);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.27f, 0.05f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.05f,  0.05f, 0.10f, 0.15f});
			}
			else  if (!apresentarDescontos && !ocultarImpostos && !exibirEmbalagem) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.32f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f, 0.10f});
			}
			else  if (exibirEmbalagem && !ocultarImpostos && apresentarDescontos) {
				tabela = criarNovaTabela(14);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.20f, 0.05f, 0.07f, 0.07f, 0.05f, 0.08f, 0.05f, 0.10f, 0.08f, 0.08f, 0.05f, 0.05f});
			}
			else  if  (exibirEmbalagem && !ocultarImpostos && !apresentarDescontos) {
				tabela = criarNovaTabela(12);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.27f, 0.05f, 0.05f, 0.08f, 0.05f, 0.05f, 0.05f, 0.10f, 0.10f, 0.10f});
			}
			else  if (exibirEmbalagem && ocultarImpostos && !apresentarDescontos) {
				tabela = criarNovaTabela(11);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.25f, 0.05f, 0.07f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.10f});
			} else{
				tabela = criarNovaTabela(10);
				tabela.setWidths(new float[]{0.05f,0.05f, 0.27f, 0.05f, 0.08f, 0.05f, 0.10f, 0.10f, 0.10f, 0.15f});
			}
		}
		return tabela;
	}

	/**
	 * True as soon as any product in getProdutos is bonified, and false for an empty list. The
	 * list is rescanned on every call, and the title, item and footer builders each call it.
	 */
	public boolean isItemBonificado() {
		boolean lItemBonific = false;
		for (Produto produto : pedido.getProdutos()) {
			if (produto.isItemBonificado()) {
				lItemBonific = true;
				break;
			}
		}
		return lItemBonific;
	}

	/**
	 * Four columns at 20/50/20/10%: labels and text on the left, totals and amounts on the right.
	 * Each row must add four cells; blank cells fill the sides that a row does not use.
	 */
	public final PdfPTable criarFooterValores() throws DocumentException {
		PdfPTable tabelaFooterValores = criarNovaTabela(4);
		tabelaFooterValores.setWidths(new float[] { 0.2f, 0.5f, 0.2f, 0.1f });

		PdfPCell cell = criarCell("FORM. PAGTO.", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);

		cell = criarCell(valueNull(pedido.getCobranca().getCodigo()) + " - " + valueNull(pedido.getCobranca().getDescricao()), null, FONT8, null, true, Element.ALIGN_LEFT);
		tabelaFooterValores.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);

		cell = criarCell("COND. PAGTO:", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell(pedido.getPlanoPagamento().getCodigo() + " - " + valueNull(pedido.getPlanoPagamento().getDescricao()), null, FONT8, null, true, Element.ALIGN_LEFT);
		tabelaFooterValores.addCell(cell);

		boolean ocultarImpostoPedidoEmail = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_IMPOSTOS_PEDIDO_EMAIL", false);
		// With OCULTAR_IMPOSTOS_PEDIDO_EMAIL on, the IPI and ST pairs become blank cells so the
		// four-column rows stay aligned.
		if (!ocultarImpostoPedidoEmail) {
			cell = criarCell("VALOR TOTAL IPI:", null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
			cell = criarCell(nf.format(totalValorIpi).replace("R$", "").replace("$", ""), null, FONT8, null, true, Element.ALIGN_RIGHT); tabelaFooterValores.addCell(cell);
		} else {
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_RIGHT); tabelaFooterValores.addCell(cell);
		}

		cell = criarCell("FRETE:", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT);
		tabelaFooterValores.addCell(cell);
		cell = criarCell(valueNull(pedido.getFilial().getTipoFreteAuto()), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores .addCell(cell);

		if (!ocultarImpostoPedidoEmail) {
			cell = criarCell("VALOR TOTAL ST:", null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
			cell = criarCell(nf.format(totalValorSt).replace("R$", "").replace("$", ""), null,FONT8, null, true, Element.ALIGN_RIGHT); tabelaFooterValores.addCell(cell);
		} else {
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT);
			tabelaFooterValores.addCell(cell);
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_RIGHT); tabelaFooterValores.addCell(cell);
		}

		cell = criarCell("TRANSPORTADORA:", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell(valueNull(pedido.getTransportadoraDespacho().getNome()), null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell("TOTAL PRODUTOS: ", null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		// A historic value greater than 0 wins when the status is not Pendente or the position is
		// not Pendente. Failing that, the reduced total is used if it is greater than 0 and the
		// status is not Enviado. Otherwise the plain total is used.
		double vlrTotalItens = pedido.getValorAtendidoHistorico() > 0
				&& (!StatusEnvioEnum.Pendente.equals(pedido.getStatus().getValor()) || !pedido.getPosicao().getValor().name().equals("Pendente")) ? pedido.getValorAtendidoHistorico()
				: pedido.getValorTotalReducoes() > 0d && !pedido.getStatus().getValor().name().equals("Enviado")
				? pedido.getValorTotalReducoes() : pedido.getValorTotal();
		// Products are shown without freight. For example, an items value of 550 with freight 50
		// prints 500.
		cell = criarCell((nf.format(vlrTotalItens - pedido.getValorFrete()).replace("R$", "").replace("$", "")), null, FONT8, null, true, Element.ALIGN_RIGHT);
		tabelaFooterValores.addCell(cell);

		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell("TOTAL FRETE: ", null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell((nf.format(pedido.getValorFrete()).replace("R$", "").replace("$", "")), null, FONT8, null, true, Element.ALIGN_RIGHT); tabelaFooterValores.addCell(cell);

		// The bonus total row is present only when some item is bonified; totalValorBonificado was
		// filled during the item pass.
		if (isItemBonificado()) {
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT);
			tabelaFooterValores.addCell(cell);
			cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT);
			tabelaFooterValores.addCell(cell);
			cell = criarCell("TOTAL BONIF: ", null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
			cell = criarCell((nf.format(totalValorBonificado).replace("R$", "").replace("$", "")), null, FONT8, null, true, Element.ALIGN_RIGHT); tabelaFooterValores.addCell(cell);
		}

		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell(null, null, FONT8, null, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		cell = criarCell("TOTAL GERAL: ", null, FONT12, Font.BOLD, true, Element.ALIGN_LEFT); tabelaFooterValores.addCell(cell);
		// The grand total comes from getValortotal, so it includes freight. With bonified items it
		// is based on getValorTotal rather than the value chosen above.
		cell = criarCell((nf.format(getValortotal(vlrTotalItens, totalValorBonificado, pedido.getValorTotal())).replace("R$", "").replace("$", "")),
				null, FONT12, null, true, Element.ALIGN_RIGHT); tabelaFooterValores.addCell(cell);

		return criarBordaExterna(tabelaFooterValores, null, BASE_COLOR_CINZA_CLARO, BASE_COLOR_PRETO);
	}

	/**
	 * A two-column box at 20/80% with the label on the left. Both cells are top-aligned so
	 * multi-line remarks start level with the label.
	 */
	public final PdfPTable criarFooterObservacao() throws DocumentException {
		PdfPTable tabelaFooterObservacao = criarNovaTabela(2);
		tabelaFooterObservacao.setWidths(new float[] { 0.2f, 0.8f });

		PdfPCell cell = criarCell("OBSERVAÇÃO:", null, FONT8, Font.BOLD, true, Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_TOP); tabelaFooterObservacao.addCell(cell);

		// A null remark prints as empty, and each occurrence of one specific character in the text
		// is replaced by a space.
		cell = criarCell(pedido.getObservacao() == null ? "" : pedido.getObservacao().replace(Character.toString((char) 222), " "), null,
				FONT8, null, true, Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		tabelaFooterObservacao.addCell(cell);

		return criarBordaExterna(tabelaFooterObservacao, null, BASE_COLOR_CINZA_CLARO, BASE_COLOR_PRETO);
	}

	/**
	 * Defaults: Times Roman when no family is given, normal style when no style is given, and size
	 * 6 for anything below 6, including 0. A null content becomes an empty phrase. Cells are
	 * vertically centred and borderless only when asked.
	 */
	public final PdfPCell criarCell(String conteudo, Font.FontFamily fonteFamilia, float fonteTamanho, Integer fonteEstilo, boolean semBordas,
							   int posicaoHorizontal) {
		Phrase phrase = new Phrase(valueNull(conteudo), new Font(fonteFamilia == null ? Font.FontFamily.TIMES_ROMAN : fonteFamilia,
				fonteTamanho < 6 ? 6 : fonteTamanho, fonteEstilo == null ? Font.NORMAL : fonteEstilo));

		PdfPCell cell = new PdfPCell(phrase);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(posicaoHorizontal);
		if (semBordas) {
			cell.setBorder(Rectangle.NO_BORDER);
		}

		return cell;
	}

	/**
	 * Only fonteFamilia among the text settings is touched. The method returns null if even the
	 * default logo cannot be built or the cell itself fails.
	 */
	public final PdfPCell criarCellImagem(String conteudo, Image img, Font.FontFamily fonteFamilia, float fonteTamanho, Integer fonteEstilo, boolean semBordas,
									 int posicaoHorizontal, boolean comFoto, Integer codprod) {

		if(fonteFamilia == null) {
			fonteFamilia = Font.FontFamily.COURIER;
		}

		PdfPCell cell;
		if(!comFoto) { // Logotipo salvo em saved_images ou, na falta dele, o logotipo padrão
			try {
				String sPath = Environment.getExternalStorageDirectory().toString();
				File f;
				// The saved_images folder is created on demand, so a missing logo file simply
				// falls to the default drawable.
				f = new File(this.PASTA_PDFS+"/saved_images");
				f.mkdirs();
				f = new File (f, "logo.jpg");
				if (BitmapFactory.decodeFile(f.getAbsolutePath())!=null) {
					Bitmap resizedbitmap1 = BitmapFactory.decodeFile(f.getAbsolutePath());
					// The saved logo is fitted inside 400x400, keeping its proportions, and
					// re-encoded as PNG before it becomes an iText image.
					Bitmap bitmapResized = resize(resizedbitmap1, 400, 400);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] bitmapData = stream.toByteArray();

					img = Image.getInstance(bitmapData);
				} else
				{
					Drawable drawable = contexto.getResources().getDrawable(R.drawable.default_logotipo_relatorio);
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] bitmapData = stream.toByteArray();
					img = Image.getInstance(bitmapData);
				}
			} catch (Exception im) {
				try {
					Drawable draw = contexto.getResources().getDrawable(R.drawable.default_logotipo_relatorio);
					Bitmap bitmap = ((BitmapDrawable)draw).getBitmap();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] bitmapData;
					try {
						bitmapData = stream.toByteArray();
						img = Image.getInstance(bitmapData);
					} catch (BadElementException e) {
						Log.e("BadElementException", "Linha 882", e);
					} catch (IOException e) {
						Log.e("IOException", "Linha 884", e);
					}
					Log.e("Exception", "Linha 886", im);
				} catch(Exception ce) {
					ce.printStackTrace();
					return null;
				}
			}
		}
		try {
			if (img != null) {
				// The two sizes are fixed: 30x30 for product photos and 80x80 for the header logo,
				// whatever the source proportions.
				if(comFoto) {
					img.scaleAbsolute(30,30);
				} else {
					img.scaleAbsolute(80, 80);
				}
			}
			cell = new PdfPCell(img);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setHorizontalAlignment(posicaoHorizontal);
			cell.setPadding(1f);
			if (semBordas) {
				cell.setBorder(Rectangle.NO_BORDER);
			}
		} catch(Exception ce) {
			ce.printStackTrace();
			return null;
		}
		return cell;
	}

	/**
	 * Uses the selected packaging's unit. When that unit is null it is looked up through Pedidos
	 * by the packaging barcode and product code. Without a packaging, it returns the product unit,
	 * or "-" if that is null.
	 */
	public final String obterUnidadeEmbalagemSelecionada(Produto produto){
		String unidade;
		if(produto.getEmbalagemSelecionada() != null){
			unidade = produto.getEmbalagemSelecionada().getUnidade() == null ? new Pedidos().obterUnidadeEmbalagem(produto.getEmbalagemSelecionada().getCodBarras(), produto.getCodigo()) : produto.getEmbalagemSelecionada().getUnidade();
		} else {
			unidade = produto.getUnidade() != null ? produto.getUnidade() : "-";
		}

		return unidade;
	}

	/**
	 * Keeps the aspect ratio and fills one side to its limit, scaling up or down. For example,
	 * 800x400 into 400x400 gives 400x200, and 300x600 gives 200x400. A limit of zero or less
	 * returns the bitmap untouched.
	 */
	public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
		if (maxHeight > 0 && maxWidth > 0) {
			int width = image.getWidth();
			int height = image.getHeight();
			float ratioBitmap = (float) width / (float) height;
			float ratioMax = (float) maxWidth / (float) maxHeight;

			int finalWidth = maxWidth;
			int finalHeight = maxHeight;
			if (ratioMax > ratioBitmap) {
				finalWidth = (int) ((float)maxHeight * ratioBitmap);
			} else {
				finalHeight = (int) ((float)maxWidth / ratioBitmap);
			}
			image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
			return image;
		} else {
			return image;
		}
	}

	/**
	 * Item cells are 6-point and centred, with only a 0.5 bottom border, so rows are separated by
	 * single lines.
	 */
	public final PdfPCell criarCellProduto(String conteudo) {
		PdfPCell cell = criarCell(conteudo, null, FONT6, null, false, Element.ALIGN_CENTER);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthRight(0);

		return cell;
	}

	/**
	 * Every table spans 100% of the page width between the margins.
	 */
	public final PdfPTable criarNovaTabela(int colunas) {
		PdfPTable table = new PdfPTable(colunas);
		table.setWidthPercentage(100);
		return table;
	}

	/**
	 * Wraps a table in a one-cell, one-column table to draw a single outer border and background
	 * around it. A null width keeps the default border width, and null colours keep the defaults.
	 */
	public final PdfPTable criarBordaExterna(PdfPTable table, Float width, BaseColor bckColor, BaseColor brdColor) {
		PdfPTable tabelaDadosPrincipal = criarNovaTabela(1);
		PdfPCell cell = criarCell(null, null, 0, null, false, Element.ALIGN_CENTER);
		cell.addElement(table);
		if (width != null) {
			cell.setBorderWidth(width);
		}
		if (bckColor != null) {
			cell.setBackgroundColor(bckColor);
		}
		if (brdColor != null) {
			cell.setBorderColor(brdColor);
		}
		tabelaDadosPrincipal.addCell(cell);

		return tabelaDadosPrincipal;
	}

	/**
	 * Treats both null and empty as missing. For example, valueNull("", "N/E") gives "N/E".
	 */
	public final String valueNull(String value, String replaceValue) {
		return (value == null || value.isEmpty() ? replaceValue : value);
	}

	/**
	 * Replaces only null; an empty string is returned as is.
	 */
	public final String valueNull(String value) {
		return (value == null ? "" : value);
	}

	/**
	 * A single space keeps the cell from collapsing, so it gives the row a minimum height at 6
	 * points.
	 */
	public final PdfPCell criarCellVazia(int colspan) {
		PdfPCell cell = criarCell(" ", null, 0, null, true, Element.ALIGN_CENTER);
		cell.setColspan(colspan);
		return cell;
	}

	/**
	 * Raised to the current page number at the end of each page, so after gerarPdfPedido's first
	 * pass it holds the page count.
	 */
	public int numeroDePaginas = 0;

	/**
	 * Runs at the end of every page in both passes and draws the label directly on the page
	 * content.
	 */
	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		PdfPTable pdfPTable = new PdfPTable(1);
		pdfPTable.setWidthPercentage(100);
		pdfPTable.setTotalWidth(100);
		// Only ever increases, so within a pass the count is the highest page reached. After the
		// first pass it already equals the final page count when the second pass starts.
		numeroDePaginas = writer.getPageNumber() > numeroDePaginas ? writer.getPageNumber() : numeroDePaginas;

		PdfPCell cell = criarCell(String.format("Página %d de %d", writer.getPageNumber(), numeroDePaginas), null, 0, null, true, Element.ALIGN_CENTER);

		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		pdfPTable.addCell(cell);

		PdfContentByte cb = writer.getDirectContent();
		// The label is marked as an artifact, so it is flagged as page decoration rather than
		// document content.
		cb.beginMarkedContentSequence(PdfName.ARTIFACT);
		// A 100-point-wide, right-aligned table written at x = -30, y = 30, measured from the
		// page's lower-left corner.
		pdfPTable.writeSelectedRows(0, -1, -30, 30, cb);
		cb.endMarkedContentSequence();
	}

	/**
	 * With bonified items, the result is valorTotal minus the bonus; for example, 500 − 50 = 450.
	 * Otherwise the bonus is 0 or less, and the result is vlrTotalItens minus that bonus, which is
	 * vlrTotalItens itself when the bonus is 0.
	 */
	public final double getValortotal(double vlrTotalItens,double totalValorBonificado, double valorTotal) {
		if (totalValorBonificado > 0){
			valorTotal = valorTotal - totalValorBonificado;
		} else {
			valorTotal = vlrTotalItens - totalValorBonificado;
		}
		return valorTotal;
	}


}
