/*
 * Answers every proxied call with null; a proxied method with a primitive return type therefore
 * throws NullPointerException.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class NullInvocationHandler implements InvocationHandler {
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        return null;
    }
}
