package app.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pieces of the playlist request format: a random salt, the two-digit indices that say where the
 * salt sits and how long it is, the hashes that go with a request, and its JSON wrapper.
 */
public final class StringCodec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length random letters and digits. */
    public static String salt(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        return sb.toString();
    }

    /** An index from 0 to 99 as two digits. */
    public static String encodeIndex(int index) {
        if (index < 0 || index > 99) throw new IllegalArgumentException("index " + index);
        return String.format(Locale.US, "%02d", index);
    }

    /** SHA-256 of the text, in lower-case hex. */
    public static String hashText(String text) {
        return hex("SHA-256", text);
    }

    /** SHA-1 of the text's bytes, in lower-case hex. */
    public static String hashBytes(String text) {
        return hex("SHA-1", text);
    }

    /** The text itself when it is a JSON object, else an object that carries it as "data". */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException notJson) {
            try {
                return new JSONObject().put("data", text);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
