package databinding;

import android.view.View;

import com.pelsavio.tmmspersonal.R;

/**
 * The views of the status header bar: a badge (a), lock icon (b), detail text (c), icon (d),
 * connected row (e), close button (f) and title text (g). Callers cast each to the type they use.
 */
public final class StatusHeaderBinding {
    public final View root;
    public final View a;
    public final View b;
    public final View c;
    public final View d;
    public final View e;
    public final View f;
    public final View g;

    private StatusHeaderBinding(View root) {
        this.root = root;
        this.a = root.findViewById(R.id.status_header_badge);
        this.b = root.findViewById(R.id.status_header_lock);
        this.c = root.findViewById(R.id.status_header_detail);
        this.d = root.findViewById(R.id.status_header_icon);
        this.e = root.findViewById(R.id.status_header_connected);
        this.f = root.findViewById(R.id.status_header_close);
        this.g = root.findViewById(R.id.status_header_title);
    }

    public static StatusHeaderBinding bind(View root) {
        return new StatusHeaderBinding(root);
    }
}
