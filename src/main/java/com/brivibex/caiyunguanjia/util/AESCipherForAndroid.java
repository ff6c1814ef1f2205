package com.brivibex.caiyunguanjia.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES/CBC/PKCS5Padding。
 * <p>
 * 密钥为 key 的 UTF-8 字节，不足 16 字节时末尾补 0，超过 16 字节时截取前 16 字节（AES-128）；
 * IV 与这 16 字节密钥相同。密文用 Base64（NO_WRAP）表示。
 */
public class AESCipherForAndroid {

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 16;

    public static String aesEncryptString(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        byte[] encrypted = doCipher(Cipher.ENCRYPT_MODE, content.getBytes("UTF-8"), key);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String aesDecryptString(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        byte[] decrypted = doCipher(Cipher.DECRYPT_MODE, Base64.decode(content, Base64.NO_WRAP), key);
        return new String(decrypted, "UTF-8");
    }

    private static byte[] doCipher(int mode, byte[] input, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        byte[] keyBytes = new byte[KEY_LENGTH];
        byte[] raw = key.getBytes("UTF-8");
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, KEY_LENGTH));
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, keySpec, new IvParameterSpec(keyBytes));
        return cipher.doFinal(input);
    }
}
