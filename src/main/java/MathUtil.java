/**
 * Fixed-point arithmetic with 8 fraction bits, so 256 stands for 1.0.
 */
public final class MathUtil {
    /** Whole number to fixed point. */
    public static int toFixed(int n) {
        return n << 8;
    }

    /** Fixed point from a whole part and hundredths, e.g. fixed(7, 30) is 7.30. */
    public static int fixed(int whole, int hundredths) {
        // e.g. fixed(7, 30) = 1792 + 7680 / 100 = 1792 + 76 = 1868, about 7.297. The hundredths
        // are truncated to whole 256ths.
        return (whole << 8) + (hundredths << 8) / 100;
    }

    /** Fixed point to whole number, rounding down. */
    public static int toInt(int v) {
        // The arithmetic shift rounds toward minus infinity, so toInt(-1) is -1.
        return v >> 8;
    }

    public static int mul(int a, int b) {
        // The long product keeps a * b from overflowing before the shift.
        return (int) (((long) a * b) >> 8);
    }

    public static int div(int a, int b) {
        // The shift is done in long so that any int a fits. A b of 0 throws ArithmeticException.
        return (int) (((long) a << 8) / b);
    }

    public static int square(int a) {
        return mul(a, a);
    }

    /** Fixed-point square root; 0 when v is not positive. */
    public static int sqrt(int v) {
        if (v <= 0) {
            return 0;
        }
        // sqrt(v / 256) * 256 = sqrt(v * 256), found bit by bit on the long value.
        long n = (long) v << 8;
        long root = 0;
        // Highest power of four tried. v << 8 stays below 2^39, so starting at 2^40 covers every
        // v.
        long bit = 1L << 40;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        // e.g. sqrt(1024), which is 4.0: n = 262144, and the root is 512, which is 2.0.
        return (int) root;
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int larger(int a, int b) {
        return a > b ? a : b;
    }
}
