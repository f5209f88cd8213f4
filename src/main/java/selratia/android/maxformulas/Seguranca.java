/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using a key and an IV fixed in the
 * code, and returns the plaintext. Any failure in decoding, setup or decryption is rethrown as the
 * inner SegurancaException with the original message appended.
 */
package selratia.android.maxformulas;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Seguranca {
    public String descriptografar(String textoCifrado) throws SegurancaException {
        String IV = "#m@x!m4515T3m@ss";
        String chave = "10.766.206000261";

        // The key and IV bytes come from getBytes() in the platform default charset. AES accepts
        // only 16-, 24- or 32-byte keys and a 16-byte IV.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());
        SecretKeySpec secretKeySpec = new SecretKeySpec(chave.getBytes(), "AES");

        try {
            // Flag 0 is Base64.DEFAULT.
            byte[] textoCifrado_em_bytes = Base64.decode(textoCifrado, 0);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            // The plaintext bytes become a String in the default charset.
            String textoDescriptografado = new String(cipher.doFinal(textoCifrado_em_bytes));

            return textoDescriptografado;
        } catch (Exception error) {
            throw new SegurancaException("Erro ao descriptografar o texto informado. Detalhes: " + error.getMessage());
        }
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing Seguranca instance,
     * which descriptografar supplies.
     */
    public class SegurancaException extends Exception {
        public SegurancaException(String message) {
            super(message);
        }
    }
}
