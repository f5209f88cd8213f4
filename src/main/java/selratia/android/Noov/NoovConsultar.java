/*
 * Wraps calls to the enrichment service: it signs a login with HMAC-SHA256, caches the access
 * token in static fields for 20 minutes, and queries data for the distributor CNPJ, passing the
 * result to the caller's Callback. consultar either logs in first and chains getData from the
 * login callback, or reuses the cached token directly. Both paths end in the caller's callback. A
 * failed login reaches the caller as onFailure with a null call and throwable. Progress and errors
 * are posted as one notification that is replaced each time, on a low-importance channel. The
 * distributor CNPJ is read from configuration once and cached statically.
 */
package selratia.android.Noov;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import norvavan.android.Util.Log;

import okhttp3.OkHttpClient;

import org.apache.commons.codec.binary.Hex;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoovConsultar
{
    public static String cnpjdist;

    public NotificationCompat.Builder mBuilder;
    public NotificationManager mNotificationManager;
    /**
     * A fixed id makes each notify replace the previous message instead of stacking a new one.
     */
    public int notificationId = 9999889;
    public boolean enabledNotification = true;
    public String apiKey;
    public String appName;
    public String email;
    public String apiSecret;
    /**
     * Time the cached token was obtained; both this and token are static, so every instance shares
     * the same token and its age.
     */
    public static Calendar timestampToken;
    public static Token token;
    public Long timestamp;
    public NoovAndroidInterface service;

    public NoovConsultar(String apiKey, String apiSecret, String appName, String email)
    {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.appName = appName;
        this.email = email;
        service = NoovAndroidInterface.retrofit.create(NoovAndroidInterface.class);

        // Without an app context the manager stays null; sendNotification returns early in that
        // case before using it.
        if(App.getAppContext()!=null)
            mNotificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static String getcnpjDist()
    {
        try
        {
            // Read only once per process; an empty value is cached too and kept for later calls.
            if (cnpjdist == null)
            {
                cnpjdist = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CNPJ_DISTRIBUIDOR", "");
            }
        }
        catch (Exception ignore)
        {
            // A configuration error is cached as an empty string, which carregaMetasRaioX treats
            // as no distributor and does nothing.
            cnpjdist = "";
        }
        return cnpjdist;
    }

    public void enabledNotification(boolean bol)
    {
        this.enabledNotification = bol;
    }

    public void sendNotification(String msg, boolean erro)
    {
        if(!enabledNotification || App.getAppContext()==null) {
            return;
        }

        // The channel and builder are created once per instance, on its first message.
        if(mBuilder == null)
        {
            // Android 8+ shows only a notification posted on a channel.
            String canal = App.getAppContext().getPackageName() + "_escolhacerta";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel(canal, "Escolha certa", NotificationManager.IMPORTANCE_LOW));
            mBuilder = new NotificationCompat.Builder(App.getAppContext(), canal)
                    .setSmallIcon(R.drawable.ic_stat_maxima);
        }

        mBuilder.setSmallIcon(R.drawable.ic_stat_maxima).setContentTitle("Escolha certa").setContentText(msg);
        mBuilder.setAutoCancel(true);

        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public static OkHttpClient getRequestHeader(int timeoutRead, int timeout)
    {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(timeoutRead, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .build();
        return client;
    }

    public void consultar(final String query, final Callback<Dados> callBack)
    {
        timestamp = Calendar.getInstance().getTimeInMillis();
        String secret = encodeToken(appName + email + timestamp, apiSecret);
        Map<String, String> map = new HashMap<>();
        map.put("apiKey", apiKey);
        map.put("timestamp", String.valueOf(timestamp));
        map.put("secret", secret);
        // o token de acesso e reaproveitado por ate 20 minutos
        if(timestampToken == null || Calendar.getInstance().getTimeInMillis() - timestampToken.getTimeInMillis() > 20*60*1000)
        {
            service.auth(map).enqueue(new Callback<Token>()
            {
                @Override
                public void onResponse(Call<Token> call, Response<Token> response)
                {
                    if (response.isSuccessful())
                    {
                        // The static token and its time are set together, so the else branch below
                        // only runs after a successful login.
                        NoovConsultar.token = response.body();
                        NoovConsultar.timestampToken =  Calendar.getInstance();
                        // The distributor CNPJ is the document key and lastCreated is true; the
                        // response goes straight to the caller's callback.
                        service.getData("Bearer " + token.token, getcnpjDist(), true, query).enqueue(callBack);
                    }
                    else
                    {
                        sendNotification("Erro - codigo: " + response.code(), true);
                        // The caller gets null for both arguments, so its onFailure must not rely
                        // on them.
                        callBack.onFailure(null, null);
                    }
                }
                @Override
                public void onFailure(Call<Token> call, Throwable t)
                {
                    sendNotification("Erro - codigo: " + t.getMessage(), true);
                    callBack.onFailure(null, null);
                }
            });

        }
        else
        {
            service.getData("Bearer " + token.token, getcnpjDist(), true, query).enqueue(callBack);
        }
    }

    public static String encodeToken(String data, String key)
    {
        try
        {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            // Hex.encodeHex gives lowercase hex, so the 32-byte HMAC becomes a 64-character
            // string.
            return String.valueOf(Hex.encodeHex(sha256_HMAC.doFinal(data.getBytes("UTF8"))));
        }
        catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException e)
        {
            Log.e("NoovConsultar", e.getMessage() != null ? e.getMessage() : "encodeToken");
            // On failure an empty secret is returned and the login request is still sent with it.
            return "";
        }
    }
}
