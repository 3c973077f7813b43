package kotlin.z;

import java.util.Comparator;

/**
 * Static entry points that only forward to b_2 and c_2, keeping the same generic bounds.
 */
public final class a_2 extends d_2 {
    private a_2() {
    }

    public static <T extends Comparable<?>> int compareValues(T a, T b) {
        return b_2.compareValues(a, b);
    }

    public static <T extends Comparable<? super T>> T maxOf(T a, T b) {
        return c_2.maxOf(a, b);
    }

    public static <T extends Comparable<? super T>> Comparator<T> reverseOrder() {
        return b_2.reverseOrder();
    }
}
