/*
 * Filter that runs suggestion queries for the adapter set by getFilter. performFiltering runs on
 * the Filter's worker thread: it queries only while view o is visible (0 is View.VISIBLE) both on
 * its own and in its window. It logs and discards any RuntimeException from the query and returns
 * the cursor with its count. publishResults runs on the UI thread and hands a new cursor to
 * changeCursor, which closes the previous one.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;

public final class CursorFilter extends Filter {
    public CursorAdapter2 adapter;

    @Override
    public final CharSequence convertResultToString(Object obj) {
        Cursor resultCursor = (Cursor) obj;
        return ((SuggestionsAdapter) this.adapter).convertToString(resultCursor);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        SuggestionsAdapter adapter = (SuggestionsAdapter) this.adapter;
        String query;
        if (constraint == null) {
            // A null constraint is queried as an empty string rather than skipped.
            query = "";
        } else {
            query = constraint.toString();
        }

        Cursor resultCursor;
        {
            Cursor cursor = null;
            if (adapter.o.getVisibility() == 0 && adapter.o.getWindowVisibility() == 0) {
                try {
                    cursor = adapter.g(adapter.p, query);
                    if (cursor != null) {
                        // The count is computed here, on the filtering thread, rather than later
                        // when the UI first asks for it.
                        cursor.getCount();
                    } else {
                        cursor = null;
                    }
                } catch (RuntimeException e) {
                    Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                    // A failed query is reported as no result, which leaves the current cursor on
                    // screen.
                    cursor = null;
                }
            }
            resultCursor = cursor;
        }
        FilterResults filterResults = new FilterResults();


        if (resultCursor != null) {
            filterResults.count = resultCursor.getCount();
            filterResults.values = resultCursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }

        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        CursorAdapter2 owner = this.adapter;
        Cursor currentCursor = owner.cursor;
        Object values = results.values;
        // Null results and the cursor already shown are ignored, so an empty or repeated result
        // never clears or closes the visible cursor.
        if (values != null && values != currentCursor) {
            Cursor newCursor = (Cursor) values;
            ((SuggestionsAdapter) owner).changeCursor(newCursor);
        }

    }
}
