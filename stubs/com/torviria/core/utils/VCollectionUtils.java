// Stand-in for com.torviria.core.utils.VCollectionUtils of the vendor UI-component library (absent here).
// Only the member the code calls is here.
package com.torviria.core.utils;

public class VCollectionUtils {
    /** The element at index, or defaultValue when the array is null or too short. */
    public static int getItem(int[] array, int index, int defaultValue) {
        if (array == null || index < 0 || index >= array.length) {
            return defaultValue;
        }
        return array[index];
    }
}
