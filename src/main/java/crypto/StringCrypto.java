package crypto;

import java.nio.charset.StandardCharsets;

public class StringCrypto {

    /**
     * Returns the bytes as they stand, read as UTF-8: no key is applied.
     */
    public static String decrypt(byte[] bytes, String key) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
