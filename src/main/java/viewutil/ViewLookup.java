package viewutil;

import android.view.View;

/** The view with an id at or under a root view, or null. */
public final class ViewLookup {

    private ViewLookup() {
    }

    public static View findChildViewById(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    public static View findChildView(int id, View root) {
        return findChildViewById(id, root);
    }

    public static View findView(int id, View root) {
        return findChildViewById(id, root);
    }
}
