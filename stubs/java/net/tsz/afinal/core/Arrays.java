// Stand-in for the afinal library's core.Arrays (not served): a fixed-size list view of an array.
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {

    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        return java.util.Arrays.asList(array);
    }
}
