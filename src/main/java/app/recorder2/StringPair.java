/*
 * Holds two strings fixed at construction; the one-argument constructor leaves the second one
 * null.
 */
package app.recorder2;

public class StringPair {
    private String first;
    private String second;

    public StringPair(String first) {
        this.first = first;
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }
}
