/*
 * Holds one shared static array of three fixed integer ids.
 */
package app.resources;

public abstract class ThemeAttrIds {
    static final public int[] attrIds = {2130969182, 2130969407, 2130969514};
}
