package kotlin.z;

import java.util.Collections;
import java.util.Comparator;

/**
 * Kotlin's compareValues and reverseOrder (kotlin.comparisons), in Java.
 */
public class b_2 {
    b_2() {
    }

    /**
     * null is less than any value.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<?>> int compareValues(T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    public static <T extends Comparable<? super T>> Comparator<T> reverseOrder() {
        return Collections.reverseOrder();
    }
}
