package androidx.appcompat.widget;

/**
 * Holder of the looked-up views of one screen or panel (the shrinker merged the app's view
 * bindings into this one class). Each screen fills the slots it needs and casts them back.
 */
public final class B1_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
}
