// Static number helpers: random ranges, max/sum of arrays, account-character check.
package unnamed;

import java.util.Random;

public class MathUtil {
    private static Random random = new Random();

    // base + a random 0..n-1
    public static int randomInt(int base, int n) {
        return n <= 0 ? base : base + random.nextInt(n);
    }

    public static int max(int[] values) {
        int max = 0;
        for (int i = 0; i < values.length; i++) {
            if (i == 0 || values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }

    public static int sum(int[] values) {
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }
        return sum;
    }

    // true if the text has a character other than 0-9, a-z, A-Z
    public static boolean containsBadChars(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                return true;
            }
        }
        return false;
    }
}
