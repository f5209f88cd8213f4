/*
 * Lists a customer's product photos in an S3 bucket and downloads each one to a local folder,
 * shrinking large images after the download. obtenhaFotosExistentesAmazon pages through the keys
 * under "<serialCliente>/FotosProduto/" and returns their summaries. realizeDownloadFoto takes one
 * summary, builds a public HTTPS URL for it with obtenhaLinkPorObjetoS3 and streams it into path
 * plus the key's last segment plus ".jpg". It re-encodes the file when the decoded pixels exceed 1
 * MB, and calls repeatDownloadFoto when the file ends up empty. The customer serial and Android
 * context are fixed at construction and shared by all calls.
 */
package selratia.android.Services.Managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Util.Log;

import util.UtilAmazon;

public class AmazonFotosProdutoManager {

    /**
     * Prefix root in the bucket: only objects under "<serialCliente>/FotosProduto/" are listed.
     */
    public String serialCliente;
    public Context context;

    public AmazonFotosProdutoManager(String _serialCliente, Context _context) {
        serialCliente = _serialCliente;
        context = _context;
    }

    /**
     * Follows S3 pagination: the first listObjects call returns one page, and while isTruncated is
     * true, listNextBatchOfObjects fetches the next one. The result holds summaries from every
     * page in listing order. Any failure of either call is rethrown as a plain Exception, which
     * atualizeImagensProduto treats as an unreachable server.
     */
    public List<S3ObjectSummary> obtenhaFotosExistentesAmazon() throws Exception {
        boolean keepGoing = false;
        List<S3ObjectSummary> totalDeArquivos = new ArrayList<>();

        AmazonS3Client s3 = UtilAmazon.getS3Client(context);
        ListObjectsRequest listObjectRequestBuilder = new ListObjectsRequest()
                .withBucketName("mxmapedidodevenda")
                .withPrefix(this.serialCliente + "/FotosProduto/")
                .withMaxKeys(Integer.MAX_VALUE);

        try {
            ObjectListing objectListing = s3.listObjects(listObjectRequestBuilder);

            do {
                totalDeArquivos.addAll(objectListing.getObjectSummaries());

                keepGoing = objectListing.isTruncated();

                if (keepGoing) {
                    objectListing = s3.listNextBatchOfObjects(objectListing);
                }
            } while (keepGoing);
        } catch (Exception ex) {
            throw new Exception("Erro aqui");
        }

        return totalDeArquivos;
    }

    /**
     * Downloads one object with a plain HTTP GET rather than through the S3 client, so it only
     * works when the object can be read at its public URL. The produto argument is not read here.
     * An existing file with the same name is deleted first, so each call starts from an empty
     * file.
     */
    public void realizeDownloadFoto(final S3ObjectSummary imagem, final String path,
                                    final long produto) throws IOException {

        URL url = new URL(obtenhaLinkPorObjetoS3(imagem));
        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

        // Example: path ".../FotosProduto/456/" and key "123/FotosProduto/456/FotoProduto_1" give
        // ".../FotosProduto/456/FotoProduto_1.jpg". The ".jpg" suffix is added whatever the
        // object's real format is.
        String diretorioParaSalvarArquivo = path + obtenhaNomeArquivoPorObjS3(imagem) + ".jpg";

        File arquivo = new File(diretorioParaSalvarArquivo);
        if (arquivo.exists())
            arquivo.delete();
        arquivo.createNewFile();

        FileOutputStream os = new FileOutputStream(arquivo, true);
        try {
            if (arquivo.length() > 0) {
                httpCon.disconnect();
                httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestProperty("Range", "bytes=" + arquivo.length() + "-");
            }

            // 1000 * 75 = 75 000 ms, so a stalled read throws SocketTimeoutException after 75
            // seconds instead of blocking the job.
            httpCon.setReadTimeout(1000 * 75);

            httpCon.connect();
            InputStream is = new BufferedInputStream(httpCon.getInputStream());
            byte[] buffer = new byte[1024];
            long n;

            // Copies in 1 KB chunks until end of stream. n is never larger than the 1024-byte
            // buffer, so the int cast cannot overflow.
            while (-1 != (n = is.read(buffer))) {
                os.write(buffer, 0, (int) n);
            }
            is.close();
        } finally {
            os.close();
        }
        httpCon.disconnect();

        // The size check reads the file just downloaded.
        Bitmap imagemBitmap = BitmapFactory.decodeFile(diretorioParaSalvarArquivo);
        // getByteCount measures decoded pixels, not file size. With the default ARGB_8888 config,
        // a 1000 x 1000 photo uses 4 000 000 bytes, well over the 1 048 576 limit, so it is
        // re-encoded. A null bitmap, meaning the file could not be decoded, skips the resize.
        if (imagemBitmap != null && imagemBitmap.getByteCount() > 1024 * 1024) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(diretorioParaSalvarArquivo, options);
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            final int MIN_TARGET_DIM = 500;
            // The sample factor is how many times 500 px fits into the smaller side ratio. For
            // example, 2000 x 1500 gives min(4, 3) = 3, so the second decode is requested
            // downsampled by that factor.
            int scale = Math.min(originalWidth / MIN_TARGET_DIM,
                    originalHeight / MIN_TARGET_DIM);
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            Bitmap imgBitMapFinal = BitmapFactory.decodeFile(diretorioParaSalvarArquivo, options);

            boolean erro = false;
            try {
                // Overwrites the downloaded file with a lossless PNG encoding, using a non-append
                // stream, even though the name ends in .jpg.
                final FileOutputStream outPng = new FileOutputStream(arquivo);
                imgBitMapFinal.compress(Bitmap.CompressFormat.PNG, 100, outPng);
                outPng.flush();
                outPng.close();
                imagemBitmap.recycle();
                imgBitMapFinal.recycle();
            } catch (Exception e) {
                erro = true;
                Log.e("ERROFOTORESIZE PNG: ", e.getMessage());
            }
            // Only when the PNG write threw is the same file rewritten as JPEG at quality 100.
            if (erro) {
                try {
                    final FileOutputStream outJpg = new FileOutputStream(arquivo);
                    imgBitMapFinal.compress(Bitmap.CompressFormat.JPEG, 100, outJpg);
                    outJpg.flush();
                    outJpg.close();
                    imagemBitmap.recycle();
                    imgBitMapFinal.recycle();
                } catch (Exception e) {
                    Log.e("ERROFOTORESIZE JPEG: ", e.getMessage());
                }
            }
        }

        // An empty file means nothing usable arrived, so it is removed and repeatDownloadFoto is
        // called with attempts 0, 1 and 2. Attempt 2 returns at once, so up to two more full
        // downloads run, each starting from a deleted file. Their results are not checked here.
        if (arquivo.length() <= 0) {
            arquivo.delete();
            for (int i = 0; i <= 2; i++) {
                repeatDownloadFoto(imagem, path, i);
            }
        }
    }

    /**
     * Performs the same download as realizeDownloadFoto but without the resize or the empty-file
     * check. The attempt number only serves as a stop value: the method returns immediately when
     * it equals 2.
     */
    public void repeatDownloadFoto(final S3ObjectSummary imagem, final String path,
                                   final int tentativa) throws IOException {

        if (tentativa == 2)
            return;

        URL url = new URL(obtenhaLinkPorObjetoS3(imagem));
        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

        String diretorioParaSalvarArquivo = path + obtenhaNomeArquivoPorObjS3(imagem) + ".jpg";

        File arquivo = new File(diretorioParaSalvarArquivo);
        if (arquivo.exists())
            arquivo.delete();
        arquivo.createNewFile();

        FileOutputStream os = new FileOutputStream(arquivo, true);
        try {
            if (arquivo.length() > 0) {
                httpCon.disconnect();
                httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestProperty("Range", "bytes=" + arquivo.length() + "-");
            }

            httpCon.setReadTimeout(1000 * 75);

            httpCon.connect();
            InputStream is = new BufferedInputStream(httpCon.getInputStream());
            byte[] buffer = new byte[1024];
            long n;

            while (-1 != (n = is.read(buffer))) {
                os.write(buffer, 0, (int) n);
            }
            is.close();
        } finally {
            os.close();
        }
        httpCon.disconnect();
    }

    /**
     * Returns the text after the last '/', or the whole key when it has none, because lastIndexOf
     * gives -1 and substring then starts at 0.
     */
    public final String obtenhaNomeArquivoPorObjS3(final S3ObjectSummary objetoS3) {
        int indiceUltimaBarra = objetoS3.getKey().lastIndexOf("/");
        return objetoS3.getKey().substring(indiceUltimaBarra + 1);
    }

    /**
     * Builds a virtual-hosted-style URL with the bucket name as the host prefix and the raw key as
     * the path. The key is inserted as is, without URL encoding.
     */
    public final String obtenhaLinkPorObjetoS3(final S3ObjectSummary objetoS3) {
        final String linkAmazon = "https://%s.s3.amazonaws.com/%s";
        return String.format(linkAmazon, "mxmapedidodevenda", objetoS3.getKey());
    }

}
