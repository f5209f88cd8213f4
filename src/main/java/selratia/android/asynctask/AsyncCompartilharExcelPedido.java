package selratia.android.asynctask;

import android.app.Activity;

import selratia.android.Entity.Pedido;
import selratia.android.utilities.ExcelPedido;

/**
 * The same share as AsyncCompartilharPdfPedido, with the order written as an Excel sheet.
 */
public class AsyncCompartilharExcelPedido extends AsyncCompartilharPdfPedido {

    public AsyncCompartilharExcelPedido(Activity activity, char tipoPesquisa, boolean comFoto) {
        super(activity, tipoPesquisa, comFoto);
    }

    @Override
    public String gerarArquivo(Pedido pedido) {
        ExcelPedido excel = new ExcelPedido(pedido, tipoPesquisa != 'P', comFoto);
        return excel.gerarExcel(tipoPesquisa) ? excel.getEnderecoExcel() : null;
    }

    @Override
    public String getTipoArquivo() {
        return "application/vnd.ms-excel";
    }
}
