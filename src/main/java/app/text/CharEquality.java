/*
 * Compares two chars, optionally ignoring case.
 */
package app.text;

public class CharEquality extends CharUtils {
    public CharEquality() {
        super(0);
    }

    public static final boolean equalsChar(char first, char second, boolean ignoreCase) {
        if (first == second) return true;

        if (!ignoreCase) return false;

        char firstUpper = Character.toUpperCase(first);
        char secondUpper = Character.toUpperCase(second);

        if (firstUpper == secondUpper) return true;

        // Catches pairs whose upper-case forms differ but whose lower-case forms of those agree.
        if (Character.toLowerCase(firstUpper) == Character.toLowerCase(secondUpper)) {
            return true;
        }

        return false;
    }
}
