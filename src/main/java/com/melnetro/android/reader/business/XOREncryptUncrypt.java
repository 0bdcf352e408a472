/*
 * XORs each byte in place with the key's low eight bits and returns the same array; repeating the
 * call restores it.
 */
package com.melnetro.android.reader.business;

public class XOREncryptUncrypt {

    /**
     * XOR加解密处理.
     * encrypt and decrypt data
     **/
    public static byte[] encryptAndUncrypt(byte[] sourcedata, char key) {
        int size = sourcedata.length;
        int keyData = (int) key;
        for (int i = 0; i < size; i++) {
            sourcedata[i] ^= keyData;
        }
        return sourcedata;
    }
}
