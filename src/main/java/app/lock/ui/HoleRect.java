/*
 * Rectangle in pixels with left, top, width and height fields. It is Serializable so it can be
 * carried through a Bundle to another activity.
 */
package app.lock.ui;

import java.io.Serializable;

public final class HoleRect implements Serializable {
    public int width;
    public int top;
    public int height;
    public int left;

    public HoleRect() {
    }

    @Override
    public final String toString() {
        // Produces text such as "Left: 10, Top: 20, Width: 300, Height: 150" for log lines.
        StringBuilder sb = new StringBuilder();
        sb.append("Left: ");
        sb.append(this.left);
        sb.append(", ");
        sb.append("Top: ");
        sb.append(this.top);
        sb.append(", ");
        sb.append("Width: ");
        sb.append(this.width);
        sb.append(", ");
        sb.append("Height: ");
        sb.append(this.height);
        return sb.toString();
    }
}
