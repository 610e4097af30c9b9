/*
 * ordinals is a two-element int array, filled once when the class loads, whose index 0 holds 1 and
 * index 1 holds 0.
 */
package app.scan.ui;

public abstract class ScanTypeMap {
    public static final int[] ordinals;

    static {
        int[] iArr = new int[3];
        try {
            iArr[2] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[0] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        int[] iArr2 = new int[2];
        try {
            iArr2[0] = 1;
        } catch (NoSuchFieldError unused4) {
        }
        ordinals = iArr2;
    }
}
