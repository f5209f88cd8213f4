/*
 * Runs the product-photo refresh: it compares the customer's S3 listing with photos kept under an
 * app-private folder and with last-modified dates held by Produtos. It downloads what is new or
 * changed, then deletes empty files and files no longer in S3, reporting each stage through one
 * shared notification. atualizeImagensProduto drives the sequence, delegating listing and
 * downloads to an AmazonFotosProdutoManager built from the configured customer code. Static
 * helpers expose the folder layout (one numeric subfolder per product), a reference date in shared
 * preferences and an index.json export. stopRunningInstance cancels the most recently constructed
 * instance.
 */
package selratia.android.Services.Managers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.ExportacaoDataAtualizacaoFotos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.dto.FotoProdutoDTO;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.interfaces.getDataFirebase;
import selratia.android.jobs.FotosProdutoJob;

public class FotosProdutoManager {

    /**
     * Root for all downloaded photos, resolved once when the class loads, inside the app's
     * internal files directory. Product folders and index.json sit directly under it.
     */
    public final static String diretorioFotoPadrao = App.getAppContext().getFilesDir() + "/Maxima Sistemas/FotosProduto/";
    /**
     * Shared pattern for the reference date stored in preferences.
     * obtenhaDataReferenciaAtualizacao parses the same pattern back.
     */
    public static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static boolean pausado = false;
    /**
     * Set by every constructor call, so stopRunningInstance reaches only the most recently created
     * manager.
     */
    public static FotosProdutoManager staticInstance = null;

    /**
     * Empty string when the CODIGOCLIENTE setting is missing, which makes atualizeImagensProduto
     * return without doing anything.
     */
    public final String serialCliente = Configuracoes.ObterConfiguracaoString(
            OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "");

    /**
     * Polled before each download in atualizeImagensProduto. The listing and cleanup stages do not
     * check it.
     */
    public boolean shouldStop = false;
    public final AmazonFotosProdutoManager amazonManager;
    public final NotificationManager mNotificationManager;
    public final NotificationCompat.Builder mBuilder;

    public FotosProdutoManager(final Context contexto, NotificationManager mNotificationManager, NotificationCompat.Builder builder) throws ParseException {

        this.amazonManager = new AmazonFotosProdutoManager(this.serialCliente, contexto);

        this.mNotificationManager = mNotificationManager;
        this.mBuilder = builder;

        staticInstance = this;
        try {
            // A .nomedia file keeps Android's media scanner from indexing these photos. Failures,
            // such as the folder not existing yet, are ignored.
            File file = new File(diretorioFotoPadrao + ".nomedia");
            if (!file.exists()) file.createNewFile();
        } catch (Exception ignored) {
        }
    }

    public FotosProdutoManager(final Context contexto) throws ParseException {
        this(contexto, null, null);
    }

    public static void stopRunningInstance() {
        if (staticInstance != null) staticInstance.shouldStop = true;
    }

    public static String obterNomeArquivoExportacao() {
        return diretorioFotoPadrao + "index.json";
    }

    /**
     * Serializes the dates exported by Produtos to index.json with Gson, replacing any earlier
     * file; write errors are dropped. The file lies in the root rather than in a product folder,
     * so the per-folder scans never treat it as a photo.
     */
    public static void exportarDatasDeAtualizacaoFotos() {
        String nomeArquivo = FotosProdutoManager.obterNomeArquivoExportacao();
        ExportacaoDataAtualizacaoFotos dados = new Produtos().exportarDatasDeAtualizacaoFotos();
        Gson g = new Gson();
        String json = g.toJson(dados);
        try {
            PrintWriter saida = new PrintWriter(nomeArquivo);
            saida.write(json);
            saida.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Stores the instant as text in the dd/MM/yyyy HH:mm:ss pattern, so seconds are kept and
     * milliseconds are dropped.
     */
    public static void atualizarDataReferenciaAtualizacao(DateTime data) {
        SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("DATA_REFERENCIA_ATUALIZACAO_FOTOPRODUTO", FotosProdutoManager.df.format(new Date(data.getMillis())));
            editor.apply();
        }
    }

    /**
     * Order matters. The listing must succeed before anything is compared, and downloads run
     * before cleanup so that freshly fetched files are counted. The job-running flag set here is
     * cleared on each exit: listing error, cancellation, or concluirAtualizacaoFotos from the
     * network-time callback. The notification builder and manager must be non-null, because every
     * stage updates the notification.
     */
    public void atualizeImagensProduto() {

        if (this.serialCliente.isEmpty()) return;
        {
            this.shouldStop = false;
            App.setJobPhotoRunning(true);
            atualizeTextoNotificacao("Obtendo dados sobre as imagens do ERP...");
            ApagaPastaAntiga();
            List<S3ObjectSummary> resultadoAmazon;
            try {
                // Any listing failure ends the run with the error notification. Apart from the
                // old-folder removal above, nothing on disk has been touched at that point.
                resultadoAmazon = this.amazonManager.obtenhaFotosExistentesAmazon();
            } catch (Exception e) {
                this.ErroNotificacao();
                App.setJobPhotoRunning(false);
                return;
            }

            atualizeTextoNotificacao("Analisando imagens do ERP...");

            //CRIAR LISTA COM CODIGOS DE PRODUTOS QUE POSSUEM FOTOS
            List<Long> codigosProdutos = obterQuantidadeFotosProdutos();

            //Obter a data de referência de atualização das fotos.
            HashMap<Long, Date> datasReferenciaAtualizacao = new Produtos().getLastModified();

            HashMap<String, S3ObjectSummary> aDownloadar = new HashMap<>();

            //existe novas fotos/fotos atualizadas?
            try {
                for (S3ObjectSummary objetoAmazon : resultadoAmazon) {
                    if (objetoAmazon.getKey().split("/").length > 2) {

                        long codProduto = Long.parseLong(objetoAmazon.getKey().split("/")[2]);
                        Date dataReferencia = datasReferenciaAtualizacao.get(codProduto);

                        boolean naoExisteNoDisco = !codigosProdutos.contains(codProduto);
                        // An object is queued when its product has no recorded date, when S3
                        // reports a newer modification than the recorded one, or when the
                        // product's folder is missing or empty.
                        if ((dataReferencia == null || objetoAmazon.getLastModified().after(dataReferencia)
                                || naoExisteNoDisco) && objetoAmazon.getKey().split("/").length > 2) {
                            // The map is keyed by product code, so a later object for the same
                            // product replaces the earlier one, and only one object per product is
                            // downloaded in a run.
                            aDownloadar.put(objetoAmazon.getKey().split("/")[2], objetoAmazon);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Starts at 1 so the progress text reads "1 de N" for the first download.
            int i = 1;

            for (Map.Entry<String, S3ObjectSummary> item : aDownloadar.entrySet()) {
                // Cancellation takes effect only between downloads, and it skips the cleanup steps
                // and the reference-date update.
                if (this.shouldStop) {
                    this.concluaNotificacao();
                    App.setJobPhotoRunning(false);
                    return;
                }

                this.informeAtualizacaoFotosAmazon(aDownloadar.size(), i++);
                this.armazeneFotoAmazonEmDisco(item.getKey(), item.getValue());
            }

            List<String> objetosS3 = new ArrayList<>();
            for (S3ObjectSummary item : resultadoAmazon) {
                // Each key is cut at the index returned by
                // FotoProdutoDTO.obtenhaIndiceSegundaBarraArquivo.
                // removaImagensQueNaoExistemNaAmazon compares these strings with
                // getPathProdutoNomeArquivo of each photo on disk.
                objetosS3.add(item.getKey().substring(FotoProdutoDTO.obtenhaIndiceSegundaBarraArquivo(item.getKey())));
            }

            removerFotosCorrompidas();
            removaImagensQueNaoExistemNaAmazon(objetosS3, this.obtenhaFotosEmDisco());
            // Finalization happens inside this callback rather than directly after the call.
            Util.obterDataRede(null, new getDataFirebase() {
                @Override
                public void dataFirebase(DateTime dataFirebase) {
                    concluirAtualizacaoFotos(dataFirebase);
                }
            });
        }
    }

    /**
     * A null time skips the preference update but still closes the notification and clears the job
     * flag.
     */
    public final void concluirAtualizacaoFotos(DateTime dataFirebase) {
        if (dataFirebase != null) {
            FotosProdutoManager.atualizarDataReferenciaAtualizacao(dataFirebase);
        }

        this.atualizeTextoNotificacao("Atualização de fotos de produtos concluída!");
        this.concluaNotificacao();
        App.setJobPhotoRunning(false);
    }

    /**
     * Deletes zero-length files inside each product folder. Files directly in the root, such as
     * index.json, are not examined.
     */
    public final void removerFotosCorrompidas() {
        this.atualizeTextoNotificacao("Removendo fotos corrompidas...");
        File[] diretorios = new File(diretorioFotoPadrao).listFiles();
        if (diretorios != null) {
            for (File subdiretorio : diretorios) {
                if (subdiretorio.isDirectory()) {
                    File[] fotos = subdiretorio.listFiles();
                    for (File foto : fotos) {
                        if (foto.length() <= 0) {
                            foto.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the action buttons and turns off ongoing so the final notification can be dismissed.
     * On API 26 and above it also deletes the "<package>_fotos" channel, only logging any failure.
     */
    public final void concluaNotificacao() {
        mBuilder.mActions.clear();

        mBuilder.setSmallIcon(R.drawable.icone)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setContentTitle("Atualização de fotos dos produtos")
                .setContentText("O processo de atualização de fotos foi concluído!");

        mNotificationManager.notify(FotosProdutoJob.NOTIFY_ID, mBuilder.build());

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.deleteNotificationChannel(App.getAppContext().getPackageName() + "_fotos");
            }
        } catch (Exception e) {
            Log.i("FotosProdutoManager", "" + e.toString());
        }
    }

    /**
     * Reaches the same final state as concluaNotificacao but with a connection-error message, and
     * without deleting the channel.
     */
    public final void ErroNotificacao() {
        mBuilder.mActions.clear();

        mBuilder.setSmallIcon(R.drawable.icone)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setContentTitle("Atualização de fotos dos produtos")
                .setContentText("Conexão com o servidor indisponível no momento, tente novamente mais tarde!");

        mNotificationManager.notify(FotosProdutoJob.NOTIFY_ID, mBuilder.build());
    }

    public final void notifique() {
        mNotificationManager.notify(FotosProdutoJob.NOTIFY_ID, mBuilder.build());
    }

    /**
     * Shows an indeterminate progress bar, for stages whose length is unknown.
     */
    public final void atualizeTextoNotificacao(String texto) {
        mBuilder.setContentText(texto);
        mBuilder.setProgress(0, 0, true);
        notifique();
    }

    /**
     * Shows determinate progress. For example, indiceAtual 3 and quantidadeAmazon 10 show the bar
     * at 3/10 with "3 de 10", or "Baixando imagem 3 de 10" below API 24.
     */
    public final void informeAtualizacaoFotosAmazon(final int quantidadeAmazon, final int indiceAtual) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setContentText(String.format("%s de %s", indiceAtual, quantidadeAmazon));
        } else {
            mBuilder.setContentText(String.format("Baixando imagem %s de %s", indiceAtual, quantidadeAmazon));
        }
        mBuilder.setProgress(quantidadeAmazon, indiceAtual, false);
        notifique();
    }

    public final void armazeneFotoAmazonEmDisco(final String key, final S3ObjectSummary foto) {

        // Skips objects without the FotoProduto_ marker, which obtenhaCodigoProdutoPorObjetoS3
        // relies on to locate the product folder.
        if (!foto.getKey().contains("FotoProduto_")) return;

        String path = this.obtenhaDiretorioDeImagensProduto(foto);

        try {
            // The reference date is recorded only after the download returns without throwing. On
            // failure it stays as before, and only the notification text changes.
            this.amazonManager.realizeDownloadFoto(foto, path, Long.parseLong(key));
            this.atualizeDataReferenciaAtualizacao(key, foto);


        } catch (Exception e) {
            this.atualizeTextoNotificacao("Falha na conexão.");
            String strErro = "Falha no download da foto de produto na Amazon: " + e.getMessage();
        }
    }

    /**
     * Deletes every photo on disk whose getPathProdutoNomeArquivo value is not in the trimmed S3
     * key list. List.contains makes this a linear search per photo.
     */
    public final void removaImagensQueNaoExistemNaAmazon(final List<String> objetosAmazon,
                                                    final List<FotoProdutoDTO > fotosEmMemoria) {

        this.atualizeTextoNotificacao("Removendo imagens desnecessárias...");

        for (FotoProdutoDTO item : fotosEmMemoria) {
            if (!objetosAmazon.contains(item.getPathProdutoNomeArquivo())) {
                item.excluirArquivo();
            }
        }
    }

    /**
     * Walks one level of product folders and wraps each file's absolute path in a FotoProdutoDTO.
     * Files in the root are skipped, and a missing root yields an empty list.
     */
    public final List<FotoProdutoDTO> obtenhaFotosEmDisco() {
        this.atualizeTextoNotificacao("Obtendo dados sobre as imagens em memória...");
        List<FotoProdutoDTO> fotosEmMemoria = new ArrayList<>();

        //le cada diretorio de produto
        File[] diretorios = new File(diretorioFotoPadrao).listFiles();
        if (diretorios != null) {
            for (File subdiretorio : diretorios) {
                if (subdiretorio.isDirectory()) {
                    //le cada foto do diretorio de produto
                    File[] fotos = subdiretorio.listFiles();
                    for (File foto : fotos) {
                        FotoProdutoDTO dto = new FotoProdutoDTO();
                        dto.setPathCompletoFoto(foto.getAbsolutePath());

                        fotosEmMemoria.add(dto);
                    }
                }
            }
        }

        return fotosEmMemoria;
    }

    /**
     * Defaults to true when CARREGAR_FOTOS_PRODUTO is not configured.
     */
    public static boolean devoIniciarJob() {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "CARREGAR_FOTOS_PRODUTO", true);
    }

    /**
     * The code is parsed from text, so a non-numeric value throws NumberFormatException, which
     * armazeneFotoAmazonEmDisco catches.
     */
    public final void atualizeDataReferenciaAtualizacao(String codigoProduto, S3ObjectSummary foto) {
        new Produtos().insertLastModified(Long.parseLong(codigoProduto), foto.getLastModified());
    }

    /**
     * Returns null when preferences are unavailable, no date has been stored, or the stored text
     * fails to parse.
     */
    public static DateTime obtenhaDataReferenciaAtualizacao() {
        DateTime dataReferencia = null;

        try {
            SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
            if (settings != null) {
                String sDataReferencia = settings.getString("DATA_REFERENCIA_ATUALIZACAO_FOTOPRODUTO", "");
                if (sDataReferencia.isEmpty())
                    return null;

                dataReferencia = DateTime.parse(
                        sDataReferencia,
                        DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss")
                );
            }
        } catch (Exception ignored) {
        }

        return dataReferencia;
    }

    /**
     * Removes the whole root, including index.json and .nomedia, along with the stored dates, so
     * the next refresh treats every product as new. Returns true whatever the deletion result.
     */
    public boolean limparDadosFotos() {
        deleteRecursive(new File(diretorioFotoPadrao));
        new Produtos().cleanLastModified();

        return true;
    }

    /**
     * The folder name comes from the key segment just before the FotoProduto_ file name, with
     * non-digits removed.
     */
    public final String obtenhaDiretorioDeImagensProduto(final S3ObjectSummary objetoS3) {
        return obtenhaDiretorioDeImagensProduto(
                Long.parseLong(obtenhaCodigoProdutoPorObjetoS3(objetoS3)));
    }

    /**
     * Creates the folder on demand so callers can write into it directly. For example, code 456
     * gives root + "456/", whose trailing slash allows file names to be appended.
     */
    public static String obtenhaDiretorioDeImagensProduto(long codigoProduto) {
        String path = diretorioFotoPadrao + codigoProduto + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Collects the codes of numeric subfolders that contain at least one entry. Folders with
     * non-numeric names throw on parsing, and are logged and skipped.
     */
    public static List<Long> obterQuantidadeFotosProdutos() {
        ArrayList<Long> codigosProdutos = new ArrayList<>();
        File diretorioRaiz = new File(diretorioFotoPadrao);
        if (diretorioRaiz.exists() && diretorioRaiz.isDirectory()) {
            File[] diretorios = diretorioRaiz.listFiles();
            if (diretorios != null) {
                for (File subdiretorio : diretorios) {
                    try {
                        if (subdiretorio.isDirectory()) {
                            long codProduto = Long.parseLong(subdiretorio.getName());
                            if (subdiretorio.list() != null && subdiretorio.list().length > 0 &&
                                    !codigosProdutos.contains(codProduto)) {
                                codigosProdutos.add(codProduto);
                            }
                        }
                    } catch (Exception exception) {
                        Log.e("FotosProdutoManager", "Erro processando subpasta de fotos produto");
                        exception.printStackTrace();
                    }
                }
            }
        }
        return codigosProdutos;
    }

    /**
     * Verifica se algum arquivo de imagem de produto está presente no device
     */
    public static List<Long> verificarSeExisteFotosProduto() {
        // Runs the same scan as obterQuantidadeFotosProdutos but stops at the first non-empty
        // product folder. The list therefore holds at most one code, and is empty when no photo
        // exists.
        ArrayList<Long> codigosProdutos = new ArrayList<>();
        File diretorioRaiz = new File(diretorioFotoPadrao);
        if (diretorioRaiz.exists() && diretorioRaiz.isDirectory()) {
            File[] diretorios = diretorioRaiz.listFiles();
            if (diretorios != null) {
                for (File subdiretorio : diretorios) {
                    try {
                        if (subdiretorio.isDirectory()) {
                            long codProduto = Long.parseLong(subdiretorio.getName());
                            if (subdiretorio.list() != null && subdiretorio.list().length > 0 &&
                                    !codigosProdutos.contains(codProduto)) {
                                codigosProdutos.add(codProduto);
                                break;
                            }
                        }
                    } catch (Exception exception) {
                        Log.e("FotosProdutoManager", "Erro processando subpasta de fotos produto");
                        exception.printStackTrace();
                    }
                }
            }
        }
        return codigosProdutos;
    }


    /**
     * Deletes children first, because File.delete fails on a non-empty directory.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public static List<String> obtenhaImagensDisponiveisParaProduto(long codProduto) {

        // Creates the product folder if it is absent, so a product without photos yields an empty
        // list.
        String diretorioProduto = obtenhaDiretorioDeImagensProduto(codProduto);
        File listaArquivosProduto = new File(diretorioProduto);
        File[] produtos = listaArquivosProduto.listFiles();
        List<String> arrayListImgImagens = new ArrayList<>();

        for (int i = 0; i < produtos.length; i++) {
            arrayListImgImagens.add(produtos[i].getPath());
        }

        return arrayListImgImagens;
    }

    /**
     * Copies the file in 1 KB chunks, with try-with-resources closing both streams. Returns false
     * and logs on any error.
     */
    public static boolean copiarImagem(File arquivoFinal, String antigo) {
        try {
            File arquivoAntigo = new File(antigo);
            try (InputStream in = new FileInputStream(arquivoAntigo);
                 OutputStream out = new FileOutputStream(arquivoFinal)) {

                byte[] bMensagem = new byte[1024];
                int bTamanhMensagem = 0;
                while ((bTamanhMensagem = in.read(bMensagem)) > 0) {
                    out.write(bMensagem, 0, bTamanhMensagem);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("FotosProdutoManager", e.getMessage() == null ? "ApagaPastaAntiga" : e.getMessage());
            return false;
        }
    }

    public final String obtenhaCodigoProdutoPorObjetoS3(final S3ObjectSummary objetoS3) {
        String referencia = objetoS3.getKey();

        // Example: in "123/FotosProduto/456/FotoProduto_1" the marker is at index 21, so
        // indiceFinal 20 cuts the key to "123/FotosProduto/456". The text after its last '/' is
        // "456", and stripping non-digits keeps "456". Callers must make sure the marker is
        // present.
        int indiceFinal = referencia.indexOf("FotoProduto_") - 1;
        String sParcial = referencia.substring(0, indiceFinal);

        int indiceComeco = sParcial.lastIndexOf('/') + 1;
        sParcial = sParcial.substring(indiceComeco);
        sParcial = sParcial.replaceAll("\\D+", "");

        return sParcial;
    }

    /**
     * Removes a FotosProduto folder in external storage: the app's external Documents directory
     * when App.isApi33(), otherwise the shared storage root. This folder is separate from
     * diretorioFotoPadrao. Errors are only logged, so the refresh continues.
     */
    public final void ApagaPastaAntiga() {
        try {
            String diretorio = App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/FotosProduto/"
                    : Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/FotosProduto/";
            File file = new File(diretorio);
            if (file.exists()) {
                deleteRecursive(file);
            }
        } catch (Exception e) {
            Log.e("FotosProdutoManager", e.getMessage() == null ? "ApagaPastaAntiga" : e.getMessage());
        }
    }
}
