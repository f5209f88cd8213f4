package norvavan.android.Data.Utilities;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The stored form of a user's password (mxsusuarios.SENHA): the MD5 digest of its UTF-8 bytes in
 * Base64. Base64.DEFAULT ends the text with a line break, which callers trim.
 */
public class Cryptography {

    public String Encrypt(String text)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(hash, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
