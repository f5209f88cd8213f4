/*
 * Reads files saved under a fixed folder, either the app's Documents directory or the external
 * storage root depending on App.isApi33(), and turns them back into objects. The typed loaders
 * pass a subfolder and a file name to carregarArquivo, which reads the whole file into memory and
 * hands it to the JSON-and-GZip deserializer. The listing helpers return plain file names from the
 * Pedidos and Orcamentos subfolders, which can be passed back to the loaders.
 */
package selratia.android.DAL;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ExternalStorage;
import norvavan.android.Data.Utilities.JSONSerializationManager;

import selratia.android.App;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Pedido;

public class Importacoes {

    public Critica[] carregarCriticasSD() throws IOException {
        return (Critica[]) carregarArquivo("Criticas/Criticas.dat", Critica[].class);
    }

    public Pedido carregarPedidoSD(String nomeArquivo) throws IOException {
        return (Pedido) carregarArquivo("Pedidos/"  + nomeArquivo, Pedido.class);
    }

    public Pedido carregarOrcamentoSD(String nomeArquivo) throws IOException {
        return (Pedido) carregarArquivo("Orcamentos/"  + nomeArquivo, Pedido.class);
    }

    /**
     * Returns null when the path is missing or is a directory. Otherwise it returns the
     * deserialized object of the requested class, which the typed loaders cast.
     */
    public final Object carregarArquivo(String nomeArquivo, Class tipo) throws IOException {
        File arquivo = new File(getCaminhoBase() + nomeArquivo);
        if (!arquivo.isFile() || !arquivo.exists())
            return null;

        FileInputStream arquivoInput = new FileInputStream(arquivo);
        byte[] conteudo = new byte[(int)arquivo.length()];
        int idx = 0;

        int bytesRead;
        // read may return fewer bytes than asked, so the loop advances idx until the buffer is
        // full. On an early end of stream it stops, and the rest of the buffer stays zero.
        while (idx < conteudo.length)
        {
            bytesRead = arquivoInput.read(conteudo, idx, conteudo.length - idx);
            if (bytesRead < 0)
                break;

            idx += bytesRead;
        }
        arquivoInput.close();

        return JSONSerializationManager.DeserializeAndUnGZipObject(conteudo, tipo);
    }

    public final String getCaminhoBase() {
        //noinspection deprecation
        return (App.isApi33()
                ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                : Environment.getExternalStorageDirectory().getAbsolutePath())
                + "/Maxima Sistemas/PESales/";
    }

    /**
     * Returns names only, not paths, of the regular files directly in the folder, skipping
     * subdirectories. The list is empty when external storage is unavailable or the folder cannot
     * be listed.
     */
    public final List<String> listarArquivos(String caminhoRelativo) {
        List<String> arquivosTransmitidos = new ArrayList<>();

        if (ExternalStorage.isExternalStorageAvailable()) {

            File dir = new File(getCaminhoBase() + caminhoRelativo);
            if (dir.listFiles() != null) {
                for (File newFile : dir.listFiles()) {
                    if (newFile.isFile())
                        arquivosTransmitidos.add(newFile.getName());
                }
            }
        }

        return arquivosTransmitidos;
    }

    public List<String> listarArquivosPedidos() {
        return listarArquivos("Pedidos");
    }

    public List<String> listarArquivosOrcamentos() {
        return listarArquivos("Orcamentos");
    }
}
