package com.pelsavio.optimizer.util;

/** A memory size split into a display number and its unit, e.g. "1.5" and "GB". */
public final class MemoryDisplayInfo {
    public final String value;
    public final String unit;

    public MemoryDisplayInfo(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
