package com.bumptech.glide.manager;

/**
 * A screen's registration of one broadcast receiver: a tells whether it is registered, b holds
 * the context it was registered with, c the receiver.
 */
public final class s_2 {
    public boolean a;
    public Object b;
    public Object c;
}
