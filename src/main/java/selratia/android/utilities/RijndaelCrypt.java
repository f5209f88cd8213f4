/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode with PKCS7 padding. The constructor
 * hashes the given key string with MD5 into an AES key and prepares the cipher and a fixed IV,
 * which decrypt reuses on every call. The cipher, IV and derived key are static fields, so
 * building a second instance replaces the cipher and IV seen by every instance. Each instance
 * keeps its own _key.
 */
package selratia.android.utilities;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RijndaelCrypt {
    public static String ALGORITHM = "AES";
    public static String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    public static String DIGEST = "MD5";
    public static Cipher _cipher;
    public static IvParameterSpec _IVParamSpec;
    public static byte[] IV = "MaximaPVServidor".getBytes();
    public static SecretKey _password;
    private SecretKey _key;

    public RijndaelCrypt(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance(DIGEST);
            // An MD5 digest is 16 bytes, so the key is always AES-128. getBytes uses the platform
            // default charset, which must match the encrypting side.
            _password = new SecretKeySpec(digest.digest(key.getBytes()), ALGORITHM);
            _key = _password;
            _cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV array must be exactly 16 bytes, the AES block size, or init in decrypt
            // throws.
            _IVParamSpec = new IvParameterSpec(IV);
        } catch (NoSuchAlgorithmException e) {
            Log.e("YourAppName", "No such algorithm " + ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Log.e("YourAppName", "No such padding PKCS7", e);
        }
    }

    public String decrypt(String code) {
        try {
            // Each call re-initialises the shared cipher with this instance's key. Any caught
            // crypto error makes the result null, and the plaintext bytes become a String in the
            // default charset.
            _cipher.init(Cipher.DECRYPT_MODE, _key, _IVParamSpec);
            byte[] decodedValue = Base64.decode(code.getBytes(), Base64.DEFAULT);
            byte[] decryptedVal = _cipher.doFinal(decodedValue);
            return new String(decryptedVal);
        } catch (InvalidKeyException e) {
            Log.e("YourAppName", "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("YourAppName", "Invalid or inappropriate algorithm parameters for "
                    + ALGORITHM, e);
        } catch (IllegalBlockSizeException e) {
            Log.e("YourAppName", "The length of data provided to a block cipher is incorrect", e);
        } catch (BadPaddingException e) {
            Log.e("YourAppName", "The input data but the data is not padded properly.", e);
        }
        return null;
    }
}
