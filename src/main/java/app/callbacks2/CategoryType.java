/*
 * Kinds of category stored as values in CategoryMap.
 */
package app.callbacks2;

public enum CategoryType {
    NORMAL,
    BROWSER, RECOMMENDED, SHARE
}
