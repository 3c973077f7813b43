/*
 * Static helpers for lists and arrays that tolerate null input: iterate, filter, search, map,
 * join, reverse and sort, all by index loops over List.get. Selection goes through Predicate,
 * whose two-argument test is what every predicate-taking helper calls, and transformation goes
 * through Processor. filter, map and from build new lists. keep, remove, reverse and sort change
 * the list they are given, and those that return give back that same list.
 */
package lib.open.qiushibaike.com;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CollectionUtils {
    /**
     * Maps one element to a result; map collects the returned values, while each calls it only for
     * its side effects and drops them.
     */
    public interface Processor<T, E> {
        E process(T t);
    }

    /**
     * Helpers call the two-argument test with the element and its original index, which by default
     * forwards to the one-argument test that returns false; a subclass overriding neither matches
     * nothing, so filter yields an empty list, keep empties the list and remove removes nothing.
     */
    public static abstract class Predicate<T> {
        public boolean test(T object, int i) {
            return test(object);
        }

        public boolean test(T object) {
            return false;
        }
    }

    /**
     * Does nothing when the list is null or empty or the processor is null.
     */
    public static <T, E> void each(List<T> list, Processor<T, E> processor) {
        if (!isEmpty(list) && processor != null) {
            for (int i = 0; i < list.size(); i++) {
                processor.process(list.get(i));
            }
        }
    }

    public static <T> List<T> filter(List<T> originalList, Predicate<T> predicate) {
        // Null or empty input is returned as the same reference, not a copy; otherwise matches go
        // into a new ArrayList in their original order and the input is left unchanged.
        if (originalList == null || originalList.size() == 0) {
            return originalList;
        }
        List<T> retList = new ArrayList<T>();
        for (int i = 0; i < originalList.size(); i++) {
            if (predicate.test(originalList.get(i), i)) {
                retList.add(originalList.get(i));
            }
        }
        return retList;
    }

    /**
     * Returns the index of the first element equal to object by that element's equals, or -1; a
     * null target yields -1 without searching.
     */
    public static <T> int find(T[] originalList, T object) {
        if (object == null) {
            return -1;
        }
        for (int i = 0; i < originalList.length; i++) {
            if (originalList[i].equals(object)) {
                return i;
            }
        }
        return -1;
    }

    public static <T> T findFirst(List<T> originalList, Predicate<T> predicate) {
        // A null predicate yields null, the same result as no match or a matching null element, so
        // a null return does not tell these apart.
        if (predicate == null) {
            return null;
        }
        for (int i = 0; i < originalList.size(); i++) {
            if (predicate.test(originalList.get(i), i)) {
                return originalList.get(i);
            }
        }
        return null;
    }

    public static <T> T findLast(List<T> originalList, Predicate<T> predicate) {
        if (predicate == null) {
            return null;
        }
        // Scans from the end, so the last match wins; the predicate still receives each element's
        // real index.
        for (int i = originalList.size() - 1; i >= 0; i--) {
            if (predicate.test(originalList.get(i), i)) {
                return originalList.get(i);
            }
        }
        return null;
    }

    /**
     * Copies the array into a new, growable ArrayList in the same order; the result supports add
     * and remove, which keep and remove rely on.
     */
    public static <T> ArrayList<T> from(T[] objs) {
        ArrayList<T> retList = new ArrayList<T>();
        for (int i = 0; i < objs.length; i++) {
            retList.add(objs[i]);
        }
        return retList;
    }

    public static <T> boolean isEmpty(List<T> list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The separator goes only between elements, so [a, b, c] with "|" gives "a|b|c", and a null or
     * empty list gives an empty string.
     */
    public static <T> String join(List<T> list, String separator) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int size = list.size();
        int last = size - 1;
        for (int i = 0; i < size; i++) {
            result.append(list.get(i).toString());
            if (i != last) {
                result.append(separator);
            }
        }
        return result.toString();
    }

    /**
     * Changes the given list in place, dropping every element the predicate rejects; the list must
     * support remove(int).
     */
    public static <T> List<T> keep(List<T> originalList, Predicate<T> predicate) {
        if (!(originalList == null || originalList.size() == 0)) {
            // Walks backward so that removing index i never shifts the indices still to be
            // visited, and the predicate sees each element's original position.
            for (int i = originalList.size() - 1; i >= 0; i--) {
                if (!predicate.test(originalList.get(i), i)) {
                    originalList.remove(i);
                }
            }
        }
        return originalList;
    }

    public static void main(String[] args) {
        // Prints d|c|b|a: from copies the array, reverse swaps in place and join puts the
        // separator between elements.
        ArrayList<String> list = from(new String[]{"a", "b", "c", "d"});
        reverse(list);
        System.out.println(join(list, "|"));
    }

    /**
     * A null list gives null, but an empty list gives a new empty list; each element's result is
     * added in order, null results included.
     */
    public static <T, E> List<E> map(List<T> originalList, Processor<T, E> processor) {
        if (originalList == null) {
            return null;
        }
        List<E> retList = new ArrayList<E>();
        for (int i = 0; i < originalList.size(); i++) {
            retList.add(processor.process(originalList.get(i)));
        }
        return retList;
    }

    /**
     * Mirror of keep: removes, in place and back to front, every element the predicate accepts.
     */
    public static <T> List<T> remove(List<T> originalList, Predicate<T> predicate) {
        if (!(originalList == null || originalList.size() == 0)) {
            for (int i = originalList.size() - 1; i >= 0; i--) {
                if (predicate.test(originalList.get(i), i)) {
                    originalList.remove(i);
                }
            }
        }
        return originalList;
    }

    public static <T> List<T> reverse(List<T> originalList) {
        if (!(originalList == null || originalList.size() == 0)) {
            int last = originalList.size() - 1;
            int i = 0;
            // Swaps positions i and last - i over the first half only; with size 5 it swaps 0 with
            // 4 and 1 with 3 and leaves index 2, and going past the middle would swap pairs back.
            while (i < originalList.size() / 2) {
                T object = originalList.get(i);
                originalList.set(i, originalList.get(last - i));
                originalList.set(last - i, object);
                i++;
            }
        }
        return originalList;
    }

    public static int size(List list) {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public static <T> void sort(List<T> originalList, Comparator<T> comparator) {
        if (!(originalList == null || originalList.size() == 0)) {
            // Sorting a copied array and writing it back with set keeps the same list object, so
            // the list must support set(int, E).
            Object[] array = originalList.toArray();
            // The cast of Object[] to T[] is unchecked but holds because T erases to Object here;
            // Arrays.sort with a comparator is stable, and a null comparator sorts by natural
            // ordering.
            Arrays.sort((T[]) array, comparator);
            for (int i = 0; i < originalList.size(); i++) {
                originalList.set(i, (T) array[i]);
            }
        }
    }

    public static <T> int find(List<T> originalList, T object) {
        if (object == null) {
            return -1;
        }
        for (int i = 0; i < originalList.size(); i++) {
            if (originalList.get(i).equals(object)) {
                return i;
            }
        }
        return -1;
    }

    public static int find(int[] originalList, int object) {
        for (int i = 0; i < originalList.length; i++) {
            if (originalList[i] == object) {
                return i;
            }
        }
        return -1;
    }

    public static int find(int[] originalList, long itemId) {
        for (int i = 0; i < originalList.length; i++) {
            // Each int is widened to long before comparing, so an itemId outside the int range
            // never matches and gives -1.
            if (((long) originalList[i]) == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Like join, but when forkName names a public field of an element's class (getField also finds
     * inherited public fields), that field's value is written instead of toString.
     */
    public static <T> String join(List<T> list, String separator, String forkName) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int size = list.size();
        int last = size - 1;
        for (int i = 0; i < size; i++) {
            T item = list.get(i);
            Field field = null;
            if (forkName != null) {
                try {
                    field = item.getClass().getField(forkName);
                } catch (Exception e) {
                    // A missing field only prints a stack trace; the element then falls back to
                    // toString.
                    e.printStackTrace();
                }
            }
            if (field != null) {
                try {
                    field.setAccessible(true);
                    // append(Object) writes a null field value as "null"; if get throws, nothing
                    // is written for this element but the separator still follows.
                    result.append(field.get(item));
                    field.setAccessible(false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                result.append(item.toString());
            }
            if (i != last) {
                result.append(separator);
            }
        }
        return result.toString();
    }
}
