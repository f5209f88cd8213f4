/*
 * Holds process-wide Amazon S3 helpers and builds the object keys for client photos. The
 * credentials provider, S3 client and TransferUtility are created lazily on first request, each
 * from the one before, and reused afterwards. Uploads go through getTransferUtility, while removal
 * is handed to AsyncRemoverFotosDadosClienteS3 when Connectivity reports a connection.
 */
package util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;

import selratia.android.App;
import selratia.android.BLL.BLLEmpresa;
import selratia.android.asynctask.AsyncRemoverFotosDadosClienteS3;

public class UtilAmazon {


    /**
     * Static caches, null until their getter first runs; once set they are never replaced.
     */
    public static CognitoCachingCredentialsProvider sCredProvider;
    public static TransferUtility sTransferUtility;
    public static AmazonS3Client sS3Client;



    public static CognitoCachingCredentialsProvider getCredProvider(Context context){

        if(sCredProvider == null){
            // The application context is used so the cached provider does not hold the caller's
            // context.
            sCredProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(), "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1);
        }

        return sCredProvider;
    }

    public static AmazonS3Client getS3Client(Context context){

        if(sS3Client == null){
            sS3Client = new AmazonS3Client(getCredProvider(context));
        }

        return sS3Client;
    }

    /**
     * Example: client code 42, installation key "abc" and urlCNPJ "123" give
     * "clientes/codigo_42/abc/cnpj_123/" where File.separator is "/". Returns null when the
     * company's client code is 0, so callers must handle a missing prefix.
     */
    public static String createUrlAmazonFotoCliente(String urlCNPJ){

        BLLEmpresa bllEmpresa = new BLLEmpresa();

        if(bllEmpresa.getCodigoCliente() == 0)
            return null;

        StringBuilder iconsResource = new StringBuilder();
        iconsResource.append("clientes");
        iconsResource.append(File.separator);
        iconsResource.append("codigo");
        iconsResource.append("_");
        iconsResource.append(bllEmpresa.getCodigoCliente());
        iconsResource.append(File.separator);

        // The installation key segment is left out when the key is null or empty, giving
        // "clientes/codigo_42/cnpj_123/" for the same example.
        if(App.getChaveInstalacaoServer() != null && !App.getChaveInstalacaoServer().equals("")) {
            iconsResource.append(App.getChaveInstalacaoServer());
            iconsResource.append(File.separator);
        }

        iconsResource.append("cnpj");
        iconsResource.append("_");
        iconsResource.append(urlCNPJ);
        iconsResource.append(File.separator);

        return iconsResource.toString();
    }

    public static TransferUtility getTransferUtility(Context context){

        if(sTransferUtility == null){
            sTransferUtility = new TransferUtility(getS3Client(context.getApplicationContext()), context.getApplicationContext());
        }

        return sTransferUtility;
    }

    public static TransferObserver enviarFotoS3TransferObserver(Context context, String pathFotoFachada, String urlAmazon) {

        // A null or empty path returns null without creating any S3 helper.
        if(TextUtils.isEmpty(pathFotoFachada)) {

            return null;

        }

        File fileFoto = new File(pathFotoFachada);

        // urlAmazon is used as the full object key and the file is uploaded readable by anyone;
        // the returned observer tracks the transfer.
        TransferObserver transferObserver =   getTransferUtility(context).upload("your-s3-bucket-name", urlAmazon, fileFoto, CannedAccessControlList.PublicRead);

        return transferObserver;

    }

    public static void RemoverFotoFachadaS3Amazon(Context context, String imagemNome){

        if(Connectivity.isConnected(context))
        {
            try {
                new AsyncRemoverFotosDadosClienteS3(context, imagemNome).execute();
            }catch (Exception ex){
                // Only exceptions thrown while creating or starting the task reach this catch, and
                // they show the same message as having no connection.
                Toast.makeText(context,"Não é possível excluir foto, verifique sua conexão",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(context,"Não é possível excluir foto, verifique sua conexão",Toast.LENGTH_SHORT).show();
        }
    }
}
