package com.dornevan.crypt;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes values kept in the preferences (the stored user name) so they are not stored as plain
 * text. AES/CBC/PKCS5Padding with a 256-bit key, the SHA-256 digest of the package name and the
 * device's ANDROID_ID: only this application on this device decodes them. The encoded form is
 * Base64 (no wrap) of a random 16-byte IV followed by the cipher text; the empty text stays empty.
 */
public final class QuatenusCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static final QuatenusCrypt INSTANCE = new QuatenusCrypt();

    private final SecureRandom random = new SecureRandom();

    private QuatenusCrypt() {
    }

    public static QuatenusCrypt getInstance() {
        return INSTANCE;
    }

    public String encode(Context context, String text) {
        if (text.isEmpty()) {
            return "";
        }
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            byte[] encrypted = cipher(context, Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A 256-bit AES key and a fresh IV are accepted on every platform.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IOException when the text is not Base64 or does not decode to UTF-8 (another key)
     * @throws BadPaddingException when the text was encoded with another key (usually)
     */
    public String decode(Context context, String encoded) throws InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
        if (encoded.isEmpty()) {
            return "";
        }
        byte[] data;
        try {
            data = Base64.decode(encoded, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not an encoded value", e);
        }
        if (data.length < IV_LENGTH) {
            throw new IllegalBlockSizeException("Shorter than the IV");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(data, 0, iv, 0, IV_LENGTH);
        byte[] plain = cipher(context, Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
    }

    private static Cipher cipher(Context context, int mode, byte[] iv)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + deviceId).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // SHA-256 and AES/CBC/PKCS5Padding are on every Android and Java platform.
            throw new IllegalStateException(e);
        }
    }
}
