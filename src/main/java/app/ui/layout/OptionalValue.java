/*
 * Holds one value that may be absent: the empty constructor stores null, the other constructor
 * rejects null with NullPointerException, and get throws NoSuchElementException when nothing is
 * held, so check isPresent first.
 */
package app.ui.layout;

import java.util.NoSuchElementException;

public final class OptionalValue {
    public final Object value;

    public OptionalValue() {
        this.value = null;
    }

    public OptionalValue(Object value) {
        if (value == null) {
            throw new NullPointerException("value for optional is empty.");
        }
        this.value = value;
    }

    public Object get() {
        Object obj = this.value;
        if (obj == null) {
            throw new NoSuchElementException("No value present");
        }
        return obj;
    }

    public boolean isPresent() {
        return this.value != null;
    }
}
