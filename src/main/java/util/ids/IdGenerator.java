package util.ids;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds ids from the current time in base 64; ids created within the same
 * millisecond get a counter suffix.
 */
public final class IdGenerator {

    private static char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
    private static int base = alphabet.length;
    private static int counter = 0;
    private static String lastStamp;
    private static Map<Character, Integer> digitValues = new HashMap<>(base);

    static {

        for (int i = 0; i < base; i++) {
            digitValues.put(alphabet[i], i);
        }
    }

    /**
     * Most significant digit first; zero still yields "0". Example: 65 = 1*64 + 1 gives "11".
     */
    public static String encode(long num) {

        StringBuilder sb = new StringBuilder();
        do {
            sb.insert(0, alphabet[(int) (num % base)]);
            num /= base;
        } while (num > 0);

        return sb.toString();
    }


    /**
     * The first id in a millisecond is the bare stamp; later ones in that same millisecond get
     * ".0", ".1" and so on. Synchronized, so threads calling it in the same millisecond share the
     * stamp and the counter and still get distinct ids.
     */
    public static synchronized String nextId() {

        final String stamp = encode(new Date().getTime());
        if (!stamp.equals(lastStamp)) {
            counter = 0;
            lastStamp = stamp;
            return stamp;
        } else {
            return stamp + "." + encode(counter++);
        }
    }

}
