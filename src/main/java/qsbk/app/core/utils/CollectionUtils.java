/*
 * Null-tolerant list helpers that return neutral results (false, null or -1) instead of throwing
 * when the list is null or empty, the object is null, or the index is out of range.
 */
package qsbk.app.core.utils;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
    public static <E> boolean contains(List<E> list, E object) {
        return isNotNullAndEmpty(list) && object != null && list.contains(object);
    }

    public static <E> E get(List<E> list, int position) {
        // A null result means either the index is out of range or the list stores null at that
        // position.
        return isInRange(list, position) ? list.get(position) : null;
    }

    public static <E> int indexOf(List<E> list, E object) {
        // A null object gives -1 even if the list contains null.
        return isNotNullAndEmpty(list) && object != null ? list.indexOf(object) : -1;
    }

    public static <E> boolean isInRange(List<E> list, int position) {
        // Example: for a list of size 3, positions 0 to 2 pass and position 3 fails.
        return isNotNullAndEmpty(list) && position >= 0 && position < list.size();
    }

    public static <E> boolean isNotNullAndEmpty(Collection<E> list) {
        return !isNullOrEmpty(list);
    }

    public static <E> boolean isNullOrEmpty(Collection<E> list) {
        return list == null || list.isEmpty();
    }
}
