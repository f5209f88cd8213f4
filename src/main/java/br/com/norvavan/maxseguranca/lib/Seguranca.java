package br.com.norvavan.maxseguranca.lib;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the portal's login file: AES/CBC/PKCS5Padding in Base64, with the same key and IV as
 * selratia.android.maxformulas.Seguranca, whose descriptografar reads the same form.
 */
public final class Seguranca {

    private static final String IV = "#m@x!m4515T3m@ss";
    private static final String CHAVE = "10.766.206000261";

    private Cipher cifra(int modo) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(modo, new SecretKeySpec(CHAVE.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
        return cipher;
    }

    public String criptografar(String texto) throws Exception {
        return Base64.encodeToString(cifra(Cipher.ENCRYPT_MODE).doFinal(texto.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
    }

    public String descriptografar(String textoCifrado) throws Exception {
        return new String(cifra(Cipher.DECRYPT_MODE).doFinal(Base64.decode(textoCifrado, Base64.DEFAULT)), Charset.forName("UTF-8"));
    }
}
