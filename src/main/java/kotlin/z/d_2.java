package kotlin.z;

/**
 * Last link of the chain a_2 extends: b_2 (compareValues, reverseOrder) and c_2 (maxOf).
 */
public class d_2 extends c_2 {
    d_2() {
    }
}
