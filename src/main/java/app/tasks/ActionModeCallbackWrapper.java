/*
 * Reuses one class with four untyped fields for several roles, and the constructor or factory that
 * fills them picks the role. The roles are an adapter that forwards support-library action-mode
 * callbacks to a framework ActionMode.Callback, a recursive snapshot of a Throwable and its
 * causes, a holder of scan-database statements, and a view binding. Every method casts the fields
 * to the types its role needs, so it works only on an instance built for that role; for example,
 * insertEntry on an adapter instance throws ClassCastException. In the adapter role, the wrapper
 * list and the menu map keep the same wrapper objects across create, prepare, click and destroy
 * for one mode.
 */
package app.tasks;

import app.actionmode.ActionModeWrapper;
import app.login.MultiPurposeHandler;
import app.scan.apps.CleanupQuery;
import app.tutorial.ViewFinder;
import app.usage.db.DataFetcher;
import scanentry.ScanHistoryItem;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;

import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import java.util.ArrayList;

public final class ActionModeCallbackWrapper implements androidx.appcompat.view.ActionMode.Callback {
    /**
     * Meaning by role: the adapter holds the framework callback, a Context, a wrapper list and a
     * menu map. The Throwable form holds the message, class name, trimmed trace and cause
     * snapshot. The database form holds the database, an insert helper and two purge statements.
     * The bind form holds a text view, an image view, an extra view and the root layout.
     */
    public Object callback;
    public Object context;
    public Object wrappers;
    public Object menuMap;

    public ActionModeCallbackWrapper() {
    }

    public ActionModeCallbackWrapper(Context context, ActionMode.Callback wrappedCallback) {
        this.context = context;
        this.callback = wrappedCallback;
        this.wrappers = new ArrayList();
        this.menuMap = new SimpleArrayMap();
    }

    /**
     * Recurses once per link in the cause chain, so the innermost snapshot has a null menuMap; a
     * chain of three throwables yields three nested objects.
     */
    public ActionModeCallbackWrapper(Throwable throwable, MultiPurposeHandler platform) {
        this.callback = throwable.getLocalizedMessage();
        this.context = throwable.getClass().getName();
        this.wrappers = platform.trim(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        this.menuMap = cause != null ? new ActionModeCallbackWrapper(cause, platform) : null;
    }

    /**
     * context feeds insertEntry, wrappers feeds purgeAll and menuMap feeds purgeEntry.
     */
    public ActionModeCallbackWrapper(ScanDataBase_Impl db) {
        callback = db;
        context = new DataFetcher(db, 14);
        new CleanupQuery(db, 6);
        new CleanupQuery(db, 7);
        new CleanupQuery(db, 8);
        wrappers = new CleanupQuery(db, 9);
        menuMap = new CleanupQuery(db, 10);
    }

    // Binds a layout rooted at a RelativeLayout, storing its views in the generic fields.
    public static ActionModeCallbackWrapper bind(View rootView) {
        // viewId always names the lookup in progress, so the exception reports the first missing
        // view. If the text view is found but the image view is not, the message uses 2131361892.
        int viewId = 2131361891;
        TextView textView = (TextView) ViewFinder.findChildView(2131361891, rootView);
        if (textView != null) {
            viewId = 2131361892;
            ImageView imageView = (ImageView) ViewFinder.findChildView(2131361892, rootView);
            if (imageView != null) {
                viewId = 2131363111;
                View extraView = ViewFinder.findChildView(2131363111, rootView);
                if (extraView != null) {
                    // The root must itself be a RelativeLayout; otherwise this cast throws
                    // ClassCastException even though all three children were found.
                    RelativeLayout layout = (RelativeLayout) rootView;
                    ActionModeCallbackWrapper binding = new ActionModeCallbackWrapper();
                    binding.callback = textView;
                    binding.context = imageView;
                    binding.wrappers = extraView;
                    binding.menuMap = layout;
                    return binding;
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        ActionModeWrapper modeWrapper = findOrCreateWrapper(mode);
        ((ActionMode.Callback) callback).onDestroyActionMode(modeWrapper);
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        ActionModeWrapper modeWrapper = findOrCreateWrapper(mode);
        // Menu items get a fresh wrapper on every click, while menus are cached. The item must be
        // a SupportMenuItem or the cast fails.
        MenuItem menuWrapper = new MenuItemWrapperICS((Context) context, (SupportMenuItem) item);
        return ((ActionMode.Callback) callback).onActionItemClicked(modeWrapper, menuWrapper);
    }

    /**
     * Matches by reference, not equals, so each support ActionMode maps to one wrapper and the
     * framework callback sees the same object from create to destroy. The list is only ever
     * appended to, and the scan is linear in its size.
     */
    public ActionModeWrapper findOrCreateWrapper(androidx.appcompat.view.ActionMode mode) {
        ArrayList wrapperList = (ArrayList) wrappers;
        int size = wrapperList.size();
        for (int i = 0; i < size; i++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrapperList.get(i);
            if (wrapper != null && wrapper.wrappedMode == mode) {
                return wrapper;
            }
        }
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) context, mode);
        wrapperList.add(wrapper);
        return wrapper;
    }

    public void insertEntry(ScanHistoryItem entry) {
        ScanDataBase_Impl db = (ScanDataBase_Impl) callback;
        // The assertion runs before the transaction opens. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((DataFetcher) context).insert(entry);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Rows are only marked Purged (statement 9 for all rows, 10 for one _id), not removed.
    public void purgeEntry(String id) {
        purge((CleanupQuery) menuMap, id);
    }

    public void purgeAll() {
        purge((CleanupQuery) wrappers, null);
    }

    /**
     * Serves both purge methods. The statement is acquired before the transaction opens and is
     * released in the finally block after the transaction ends, even when the update throws.
     */
    private void purge(CleanupQuery query, String id) {
        ScanDataBase_Impl db = (ScanDataBase_Impl) callback;
        db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement statement = query.acquire();
        // The reference comparison picks out the single-row statement, the only one given a
        // parameter; a null id binds SQL NULL to parameter 1.
        if (query == menuMap) {
            if (id == null) statement.bindNull(1); else statement.bindString(1, id);
        }
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            query.release(statement);
        }
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        ActionModeWrapper modeWrapper = findOrCreateWrapper(mode);
        // Caching per Menu means that create and a later prepare for the same menu hand the
        // callback the same MenuWrapperICS object.
        SimpleArrayMap menuMap = (SimpleArrayMap) this.menuMap;
        Menu menuWrapper = (Menu) menuMap.getOrDefault(menu, null);
        if (menuWrapper == null) {
            menuWrapper = new MenuWrapperICS((Context) context, (SupportMenu) menu);
            menuMap.put(menu, menuWrapper);
        }
        return ((ActionMode.Callback) callback).onCreateActionMode(modeWrapper, menuWrapper);
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        ActionModeWrapper modeWrapper = findOrCreateWrapper(mode);
        SimpleArrayMap menuMap = (SimpleArrayMap) this.menuMap;
        Menu menuWrapper = (Menu) menuMap.getOrDefault(menu, null);
        if (menuWrapper == null) {
            // The cast to SupportMenu happens only when no wrapper is cached yet for this menu.
            menuWrapper = new MenuWrapperICS((Context) context, (SupportMenu) menu);
            menuMap.put(menu, menuWrapper);
        }
        return ((ActionMode.Callback) callback).onPrepareActionMode(modeWrapper, menuWrapper);
    }
}
