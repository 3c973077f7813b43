package kotlin.z;

/**
 * Kotlin's maxOf for two Comparable values (kotlin.comparisons), in Java.
 */
public class c_2 extends b_2 {
    c_2() {
    }

    /**
     * If the values are equal, returns the first.
     */
    public static <T extends Comparable<? super T>> T maxOf(T a, T b) {
        return a.compareTo(b) >= 0 ? a : b;
    }
}
