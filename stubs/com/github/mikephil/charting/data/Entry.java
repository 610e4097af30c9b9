// Stand-in for MPAndroidChart's Entry (JitPack only, not served here): one value (y) at a position
// (x). The (value, xIndex) constructor of the older API puts the value at x = xIndex.
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;
    private Object data;

    public Entry() {
    }

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float value, int xIndex) {
        this.x = xIndex;
        this.y = value;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getVal() {
        return y;
    }

    public int getXIndex() {
        return (int) x;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
