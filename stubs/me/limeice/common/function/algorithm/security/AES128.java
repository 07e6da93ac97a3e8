// Stand-in for me.limeice.common.function.algorithm.security.AES128 (EasyCommon), which no Maven
// registry serves: only the AES-128 decryption the no-diamond engine asks for, done with javax.crypto.
package me.limeice.common.function.algorithm.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES128 {
    /** Block mode bits of the constructor's mode. */
    public static final int MODE_ECB = 0x30;
    /** Padding bits of the constructor's mode. */
    public static final int PADDING_PKCS5 = 0x02;

    private final int mode;

    /**
     * @param mode block mode | padding, e.g. 50 = MODE_ECB | PADDING_PKCS5
     */
    public AES128(int mode) {
        this.mode = mode;
    }

    /**
     * Decrypts data with a 16-byte key.
     */
    public byte[] decrypt(byte[] data, byte[] key) throws NoSuchPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(transformation());
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private String transformation() throws NoSuchAlgorithmException, NoSuchPaddingException {
        if ((mode & 0xF0) != MODE_ECB) {
            throw new NoSuchAlgorithmException("AES128 stand-in: block mode 0x" + Integer.toHexString(mode & 0xF0) + " not supported");
        }
        if ((mode & 0x0F) != PADDING_PKCS5) {
            throw new NoSuchPaddingException("AES128 stand-in: padding 0x" + Integer.toHexString(mode & 0x0F) + " not supported");
        }
        return "AES/ECB/PKCS5Padding";
    }
}
