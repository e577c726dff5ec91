/*
 * Encrypts and decrypts byte arrays with a key built from AppSettings.signNonce, and produces
 * random strings from a freshly generated secret key. The transformation name, the key-factory
 * algorithm, the key length and the IV length all come from JniUtils calls at run time. cipher
 * rebuilds the key on every call: the nonce bytes are zero-padded to the required length and
 * passed to a DESedeKeySpec, and the first bytes of the unpadded nonce also form the IV.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.jni.JniUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    /**
     * A character table indexed by 4-bit values from 0 to 15 in generateRandomHex, decoded once
     * from the bytes that JniUtils.e() returns.
     */
    private static char[] HEX_DIGITS = decodeUtf8Chars(JniUtils.e());

    public static byte[] encrypt(byte[] clearTextBytes) throws NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {
        return cipher(Cipher.ENCRYPT_MODE, clearTextBytes);
    }

    public static byte[] decrypt(byte[] cipherBytes) throws NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {
        return cipher(Cipher.DECRYPT_MODE, cipherBytes);
    }

    private static byte[] cipher(int mode, byte[] clearTextBytes) throws NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {
        // signNonce is read on every call, so a changed nonce takes effect on the next encrypt or
        // decrypt. getBytes uses the platform default charset.
        byte[] keyBytes = AppSettings.getInstance().signNonce.getBytes();

        Cipher cipher = Cipher.getInstance(new String(JniUtils.g()));
        SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(JniUtils.f()));
        SecretKey key = factory.generateSecret(new DESedeKeySpec(padKey(keyBytes)));
        // The IV is cut from the unpadded nonce bytes, so the nonce must be at least as long as
        // the IV length.
        IvParameterSpec ivSpec = createIv(keyBytes);
        cipher.init(mode, key, ivSpec);
        return cipher.doFinal(clearTextBytes);
    }

    /**
     * A key shorter than the length from JniUtils.h() is copied into a new array of that length
     * with zero bytes after it: a k-byte key with required length n gets zeros at positions k to
     * n−1. A key that is long enough is returned as the same array.
     */
    private static byte[] padKey(byte[] key) {
        byte[] rValue = null;
        int orginalLen = key.length;
        int keyConstraintByteSize = JniUtils.h();
        if (key.length < keyConstraintByteSize) {
            rValue = new byte[keyConstraintByteSize];
            byte[] filter = new byte[keyConstraintByteSize - orginalLen];
            for (int i = 0; i < keyConstraintByteSize - orginalLen; i++) {
                filter[i] = 0x00;
            }
            System.arraycopy(key, 0, rValue, 0, orginalLen);
            System.arraycopy(filter, 0, rValue, orginalLen, keyConstraintByteSize - orginalLen);
        } else {
            rValue = key;
        }
        return rValue;
    }

    private static IvParameterSpec createIv(byte[] key) {
        int ivLength = JniUtils.i();
        byte[] iv = new byte[ivLength];
        // Copies the first ivLength bytes of the key; arraycopy throws if the key is shorter than
        // that.
        System.arraycopy(key, 0, iv, 0, ivLength);
        return new IvParameterSpec(iv);
    }

    /**
     * Generates a new key and writes its first h()/2 bytes as two table characters each, high
     * nibble first. For example, byte 0x3C gives the characters at indices 3 and 12. Returns null
     * if the key algorithm is unavailable.
     */
    public static String generateRandomHex() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(new String(JniUtils.f()));
            SecretKey key = keyGen.generateKey();
            byte[] byte1 = key.getEncoded();
            int length = JniUtils.h();
            StringBuilder sb = new StringBuilder(length);
            for (int j = 0; j < length / 2; j++) {
                sb.append(HEX_DIGITS[(byte1[j] & 0xf0) >>> 4]);
                sb.append(HEX_DIGITS[(byte1[j] & 0x0f)]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * flip sets the limit to the bytes just written and the position back to 0, so decode reads
     * every byte from the start.
     */
    private static char[] decodeUtf8Chars(byte[] utf8Str) {
        Charset charset = Charset.forName("UTF-8");
        ByteBuffer bbuf = ByteBuffer.allocate(utf8Str.length);
        bbuf.put(utf8Str);
        ((Buffer) bbuf).flip();
        return charset.decode(bbuf).array();
    }
}
