/*
 * Holds one list row and finds its child views by id lazily. getView checks the SparseArray cache
 * first and calls findViewById only on a miss. Every setter goes through getView, so a view that
 * was found is reused on later calls.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder for BaseRecyclerAdapter: finds each child view once, caches it by id, and sets
 * its text, image, visibility, enabled state and click listener.
 */
public class AdapterViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;

    public View rootView;
    public SparseArray views;

    public AdapterViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.views = new SparseArray();
    }

    public final View getView(int id) {
        View view = (View) this.views.get(id);
        // A null from findViewById is cached too, but get then returns null again, so the lookup
        // repeats on each call.
        if (view == null) {
            view = this.rootView.findViewById(id);
            this.views.put(id, view);
        }
        return view;
    }

    /**
     * Each typed setter casts the found view, so the id must name a TextView here (an ImageView
     * for the image setters); a wrong type throws ClassCastException, and an id missing from the
     * row throws NullPointerException.
     */
    public final void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public final void setTextRes(int id, int resId) {
        ((TextView) getView(id)).setText(resId);
    }

    public final void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public final void setEnabled(int id, boolean enabled) {
        getView(id).setEnabled(enabled);
    }

    public final void setIconRes(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    /**
     * setIconRes and this overload do the same thing, and the Drawable overload matches
     * setImageDrawable.
     */
    public final void setImageRes(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    public final void setImageRes(int id, Drawable drawable) {
        ((ImageView) getView(id)).setImageDrawable(drawable);
    }

    public final void setImageDrawable(int id, Drawable drawable) {
        ((ImageView) getView(id)).setImageDrawable(drawable);
    }

    public final void setOnClick(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
