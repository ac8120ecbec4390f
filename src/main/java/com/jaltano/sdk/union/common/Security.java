/*
 * Hashing and encryption helpers. They compute MD5 and SHA-256 digests of a string's UTF-8 bytes,
 * render the MD5 digest as lowercase hex, and RSA-encrypt text with a Base64-encoded X.509 public
 * key, returning the result as Base64 text. When the cryptography calls fail, encryptRSA returns
 * null and the digest methods return an empty array.
 */
package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

@SuppressLint({"NewApi", "TrulyRandom"})
public class Security {

    private static final String TAG = "JUNHAI_SECURITY";

    private static final String ALGORITHM = "RSA";
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String RSA_MODE="RSA/ECB/PKCS1Padding";

    private static final char[] hexArray = "0123456789abcdef".toCharArray();
    
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte into 0..255. For example, (byte)0xAF is -81
            // and becomes 175, which maps to 'a' (175>>>4 = 10) and 'f' (175 & 0x0F = 15). Without
            // the mask, a negative byte would index outside hexArray.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String compressMD5(String source){
        int split = source.length()/8;
        try {
            byte[] bytes = source.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String encryptRSA(String data,String key){
        try{
            PublicKey publicKey = getPublicKeyFromX509(ALGORITHM, key);
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, for example
            // 245 bytes for a 2048-bit key. Longer UTF-8 data makes doFinal throw, and the method
            // returns null.
            Cipher cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encode = cipher.doFinal(data.getBytes("UTF-8"));
            android.util.Log.d(TAG,"encrypt result: " + Arrays.toString(encode));
            // Base64.DEFAULT breaks long output into lines and ends it with a newline, so the
            // returned text contains line breaks.
            return new String(Base64.encode(encode, Base64.DEFAULT));
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] generateMD5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(src.getBytes("UTF-8"));
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty array signals failure; generateMD5String then returns an empty string instead
        // of the usual 32 hex characters.
        return new byte[0];
    }

    public static byte[] generateSHA(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(src.getBytes("UTF-8"));
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static String generateMD5String(String src) {
        return bytesToHex(generateMD5(src));
    }

    private static PublicKey getPublicKeyFromX509(String algorithm, String base64Key) throws NoSuchAlgorithmException, Exception {
        // Expects the Base64 form of DER SubjectPublicKeyInfo bytes. Malformed input throws, which
        // encryptRSA turns into null.
        byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(x509);
    }
}
