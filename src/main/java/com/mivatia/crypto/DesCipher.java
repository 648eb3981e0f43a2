/*
 * Decrypts Triple DES ciphertext given as hex, using a key made from a string's UTF-8 bytes, and
 * returns the plaintext or null on any failure.
 */
package com.mivatia.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesCipher {
    public static String decrypt(String data, String stringKey) {
        String result = null;

        try {
            byte[] arrayBytes = stringKey.getBytes("UTF8");
            // DESedeKeySpec uses the first 24 key bytes; a shorter key throws InvalidKeyException,
            // which ends in null.
            DESedeKeySpec keySpec = new DESedeKeySpec(arrayBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec));
            byte[] plainTextBytes = cipher.doFinal(hexToBytes(data));
            result = new String(plainTextBytes);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    public static byte[] hexToBytes(String data) {
        // Two hex digits per byte: "ff" gives 255, stored as -1; an odd last digit is dropped.
        int count = data.length() / 2;
        byte[] results = new byte[count];
        for (int i = 0; i < count; i++) {
            int start = i * 2;
            results[i] = Integer.valueOf(data.substring(start, start + 2), 16).byteValue();
        }

        return results;
    }
}
