package selratia.android.asynctask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.io.File;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.utilities.PdfPedido;

/**
 * Loads the whole order ('P') or quotation (any other tipoPesquisa) of the list row, writes it
 * as a PDF and offers it to the apps that can receive the file. With
 * setLocalizarDoHistoricoDePedidos(true) the order is read from the order history instead.
 */
public class AsyncCompartilharPdfPedido extends AsyncTask<Pedido, Void, Void> {

    public final Activity activity;
    public final char tipoPesquisa;
    public final boolean comFoto;
    public boolean localizarDoHistoricoDePedidos = false;
    public String arquivo;
    public String erro;

    public AsyncCompartilharPdfPedido(Activity activity, char tipoPesquisa, boolean comFoto) {
        this.activity = activity;
        this.tipoPesquisa = tipoPesquisa;
        this.comFoto = comFoto;
    }

    public void setLocalizarDoHistoricoDePedidos(boolean localizarDoHistoricoDePedidos) {
        this.localizarDoHistoricoDePedidos = localizarDoHistoricoDePedidos;
    }

    @Override
    protected void onPreExecute() {
        App.ProgressDialogShow(activity, "Gerando arquivo. Aguarde...");
    }

    @Override
    protected Void doInBackground(Pedido... pedidos) {
        Pedidos oPedidosBLL = new Pedidos();
        try {
            long numero = pedidos[0].getNumPedido();
            Pedido pedido;
            if (localizarDoHistoricoDePedidos)
                pedido = oPedidosBLL.carregarPedidoDoHistorico(numero, null);
            else if (tipoPesquisa == 'P')
                pedido = oPedidosBLL.carregarPedido(numero, false, numero);
            else
                pedido = oPedidosBLL.carregarOrcamento(numero, false);

            arquivo = gerarArquivo(pedido);
            if (arquivo == null)
                erro = "Não foi possível gerar o arquivo.";
        } catch (Exception e) {
            erro = e.getMessage() != null ? e.getMessage() : "Não foi possível gerar o arquivo.";
        } finally {
            oPedidosBLL.Dispose();
        }
        return null;
    }

    /**
     * Returns the path of the written file, or null when it could not be written.
     */
    public String gerarArquivo(Pedido pedido) {
        PdfPedido pdf = new PdfPedido(pedido, tipoPesquisa != 'P', activity, comFoto);
        return pdf.gerarPdfPedido(tipoPesquisa, comFoto) ? pdf.getEnderecoPdf() : null;
    }

    public String getTipoArquivo() {
        return "application/pdf";
    }

    @Override
    protected void onPostExecute(Void result) {
        App.ProgressDialogDismiss(activity);
        if (arquivo == null) {
            App.showSimpleAlert(activity, "Erro", erro);
            return;
        }
        File file = new File(arquivo);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getTipoArquivo());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
