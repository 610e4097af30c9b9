/*
 * Holds a fixed x, y point plus a mutable count and index, both starting at zero.
 */
package app.util;

public final class Coordinate {
    public int count = 0;
    public int index = 0;
    public final float x;
    public final float y;

    public Coordinate(float f, float f2) {
        this.x = f;
        this.y = f2;
    }
}
