/*
 * Concatenates the string forms of its arguments with no separator.
 */
package app.draverio;

public class StringUtils {

    /**
     * Nulls are skipped when there are two or more arguments, so ("a", null, 3) gives "a3". A
     * single argument goes through String.valueOf, so a lone null gives "null".
     */
    public static String joinStrings(Object... objects) {
        int length = objects.length;

        if (length == 0) {
            return "";
        }

        if (length == 1) {
            return String.valueOf(objects[0]);
        }

        final StringBuilder strBuilder = new StringBuilder(length);
        for (Object age : objects) {
            if (age != null) {
                strBuilder.append(age);
            }
        }
        return strBuilder.toString();
    }

    private StringUtils() {
    }
}
