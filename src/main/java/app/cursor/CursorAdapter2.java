/*
 * Base adapter that shows the rows of a Cursor in list and drop-down views. changeCursor is the
 * one place the cursor is swapped: it moves the content and data-set observers from the old cursor
 * to the new one, caches the "_id" column index, sets dataValid and notifies listeners, then
 * closes the old cursor. The count, item and view methods read dataValid and the shared cursor,
 * returning 0 or null when no data is valid, or throwing in getView. Subclasses create and fill
 * row views through newView and bindView, and getFilter lazily builds a CursorFilter that feeds
 * query results back through changeCursor.
 */
package app.cursor;

import android.database.DataSetObserver;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.SuggestionsAdapter;

public abstract class CursorAdapter2 extends BaseAdapter implements Filterable {

    /**
     * Created on the first getFilter call and reused afterwards.
     */
    public CursorFilter filter;

    /**
     * Registered on whichever cursor is current, so it always follows the cursor that changeCursor
     * installs.
     */
    public CursorChangeObserver changeObserver;
    public DataSetObserver dataSetObserver;
    public Cursor cursor;
    public boolean autoRequery;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is no cursor.
     */
    public int rowIdColumn;
    /**
     * False when there is no cursor or a requery failed, which makes getCount, getItem and
     * getItemId return empty values.
     */
    public boolean dataValid;

    public abstract View newView(ViewGroup parent);

    public abstract void bindView(View view, Cursor cursor);

    public abstract String convertToString(Cursor cursor);

    public void changeCursor(Cursor newCursor) {
        Cursor oldCursor;
        // Passing the current cursor again changes nothing: no observers move and nothing is
        // closed.
        if (newCursor == this.cursor) {
            oldCursor = null;
        } else {
            oldCursor = this.cursor;
            // The observers are detached before the swap so that changes in the old cursor no
            // longer reach this adapter.
            if (oldCursor != null) {
                CursorChangeObserver observer = this.changeObserver;
                if (observer != null) {
                    oldCursor.unregisterContentObserver(observer);
                }

                DataSetObserver dataObserver = this.dataSetObserver;
                if (dataObserver != null) {
                    oldCursor.unregisterDataSetObserver(dataObserver);
                }
            }

            this.cursor = newCursor;
            if (newCursor != null) {
                CursorChangeObserver observer = this.changeObserver;
                if (observer != null) {
                    newCursor.registerContentObserver(observer);
                }

                DataSetObserver dataObserver = this.dataSetObserver;
                if (dataObserver != null) {
                    newCursor.registerDataSetObserver(dataObserver);
                }

                // The new cursor must have an "_id" column; by this point it is already stored and
                // observed.
                this.rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                this.notifyDataSetChanged();
            } else {
                this.rowIdColumn = -1;
                this.dataValid = false;
                this.notifyDataSetInvalidated();
            }
        }

        // The replaced cursor is closed after the swap, so a caller must not keep using a cursor
        // it passed in earlier.
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public final int getCount() {
        if (this.dataValid) {
            Cursor current = this.cursor;
            if (current != null) {
                return current.getCount();
            }
        }

        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view2;
        if (this.dataValid) {
            // The row view is inflated through the fields of SuggestionsAdapter, so this path
            // expects the instance to be that subclass.
            this.cursor.moveToPosition(position);
            if (convertView == null) {
                SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) this;
                view2 = suggestionsAdapter.n.inflate(suggestionsAdapter.m, parent, false);
            } else {
                view2 = convertView;
            }

            this.bindView(view2, this.cursor);
            return view2;
        } else {
            view2 = null;
        }

        return view2;
    }

    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            CursorFilter cursorFilter = new CursorFilter();
            cursorFilter.adapter = this;
            this.filter = cursorFilter;
        }
        return this.filter;
    }

    @Override
    public final Object getItem(int position) {
        if (this.dataValid) {
            Cursor current = this.cursor;
            if (current != null) {
                current.moveToPosition(position);
                // Returns the shared cursor positioned at the row, so a later move of the cursor
                // changes what the caller sees.
                return this.cursor;
            }
        }

        return null;
    }

    @Override
    public final long getItemId(int position) {
        if (this.dataValid) {
            Cursor current = this.cursor;
            // A position the cursor cannot reach gives 0 rather than an exception.
            if (current != null && current.moveToPosition(position)) {
                return this.cursor.getLong(this.rowIdColumn);
            }
        }

        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (!this.dataValid) {
            // Unlike getCount, this throws instead of returning an empty value, so callers must
            // only request positions while the data is valid.
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        } else {
            if (convertView == null) {
                view = this.newView(parent);
            } else {
                view = convertView;
            }

            this.bindView(view, this.cursor);
            return view;
        }
    }
}
