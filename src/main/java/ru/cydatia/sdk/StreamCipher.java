package ru.cydatia.sdk;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode: a 32-byte key, and the 12-byte nonce with a 4-byte big-endian block counter
 * as the IV. Decrypting is the same operation.
 */
final class StreamCipher {
    private final Cipher cipher;

    public StreamCipher(byte[] key, byte[] nonce, int counter) throws GeneralSecurityException {
        // The nonce must hold at least 12 bytes; only the first 12 are used.
        byte[] iv = ByteBuffer.allocate(16).put(nonce, 0, 12).putInt(counter).array();
        cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    }

    public void encrypt(byte[] out, byte[] in, int length) throws GeneralSecurityException {
        // out needs room for length bytes. The cipher keeps its state, so each call continues the
        // keystream.
        cipher.update(in, 0, length, out, 0);
    }
}
