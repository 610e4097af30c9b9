package com.google.gson.internal;

import com.google.gson.JsonIOException;

/**
 * A single text, a. Dispatcher.createConstructor returns it as the constructor of a type whose
 * no-args constructor cannot be made accessible: construct() fails with the text. The
 * notification center uses it as a month header row, whose text the list shows.
 */
public final class e_2 implements ObjectConstructor<Object> {
    public final String a;

    public e_2(String a) {
        this.a = a;
    }

    @Override
    public Object construct() {
        throw new JsonIOException(a);
    }
}
