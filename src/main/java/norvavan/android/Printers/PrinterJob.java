/*
 * Carries a print request: document name, number and type, the Android context, and the document
 * object. The document is attached later through setDocumento, because the constructor does not
 * take it.
 */
package norvavan.android.Printers;

import android.content.Context;

public class PrinterJob {
	
	public String nomeDocumento;
	public Long numeroDocumento;
	public TipoDocumento tipoDocumento;
	public Object documento;
	public final Context context;

	
	public PrinterJob(Context context, String nomeDocumento, Long numeroDocumento, TipoDocumento tipoDocumento){
		this.nomeDocumento = nomeDocumento;
		this.numeroDocumento = numeroDocumento;
		this.tipoDocumento = tipoDocumento;
		this.context = context;
	}

	public enum TipoDocumento {
		NOTA_FISCAL, PEDIDO, BOLETO, ORCAMENTO 
	}
	
	public Long getNumeroDocumento() {
		return numeroDocumento;
	}

	public TipoDocumento getTipoDocumento() {
		return tipoDocumento;
	}
	
	public Object getDocumento() {
		return documento;
	}

	public void setDocumento(Object documento) {
		this.documento = documento;
	}

}
