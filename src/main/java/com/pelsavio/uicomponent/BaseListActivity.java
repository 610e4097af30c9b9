package com.pelsavio.uicomponent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.BaseAppCompatActivity;

import java.util.HashSet;

import app.callbacks2.CallbackDispatcher;
import app.compat2.AppCallbackAdapter;
import app.dialog2.AdapterViewHolder;
import app.dialog2.BaseRecyclerAdapter;
import app.receiver.DialogClickHandler;

/**
 * A screen listing the items of one LiveData: tapping an item views it, a long press starts
 * multi-select (its action mode deletes the selection), and the options menu adds an item or
 * deletes all. Subclasses set the adapter and the source in onCreate and fill in the hooks they
 * need; the others do nothing.
 */
public abstract class BaseListActivity<T> extends BaseAppCompatActivity {
    private static final int MENU_ADD = 1;
    private static final int MENU_DELETE_ALL = 2;

    /** The status of the last delete task. */
    public static int status;

    /** The layout set before onCreate; it holds the list, its empty view and the spinner. */
    public int layoutResId = R.layout.base_list_activity;
    public int emptyMessageResId;
    /** With autoLoad, the spinner shows from setting the source until its first list. */
    public boolean autoLoad = true;
    public boolean addEnabled;
    public boolean editable = true;
    public boolean deleteAllEnabled = true;
    public boolean selectionEnabled = true;
    public boolean selectionMode;
    public boolean actionModeActive;

    public BaseRecyclerAdapter adapter;
    public RecyclerView listView;
    public View emptyView;
    public View loadingView;
    public MenuItem menuItem;
    public ActionMode actionMode;
    public final HashSet selectedItems = new HashSet();
    public LiveData liveData;
    /** Posted to when the list should be loaded again. */
    public final MutableLiveData refreshEvent = new MutableLiveData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        listView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.list_empty);
        loadingView = findViewById(R.id.list_loading);
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(this));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initToolbar();
        initActionBar();
        initTitle();
        setupTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPageView();
    }

    public void setListAdapter(BaseRecyclerAdapter listAdapter) {
        adapter = listAdapter;
        adapter.listener = new AppCallbackAdapter((Object) this, 0);
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    public void setAdapter(BaseRecyclerAdapter listAdapter) {
        setListAdapter(listAdapter);
    }

    public void bindAdapter(BaseRecyclerAdapter listAdapter) {
        setListAdapter(listAdapter);
    }

    /** Shows the items of source from now on: the list, the empty view and the delete-all item follow it. */
    public void setListSource(LiveData source) {
        liveData = source;
        source.observe(this, new CallbackDispatcher(this, 6));
        setLoading(autoLoad);
        source.observe(this, items -> {
            setLoading(false);
            if (emptyMessageResId != 0 && emptyView instanceof TextView) {
                ((TextView) emptyView).setText(emptyMessageResId);
            }
            onListLoaded();
        });
    }

    public void setDataSource(LiveData source) {
        setListSource(source);
    }

    public void observeItems(LiveData source) {
        setListSource(source);
    }

    public void bindData(LiveData source) {
        setListSource(source);
    }

    public void setAddEnabled(boolean enabled) {
        addEnabled = enabled;
        invalidateOptionsMenu();
    }

    /** A list that is not editable offers neither multi-select nor delete all. */
    public void setEditable(boolean enabled) {
        editable = enabled;
        selectionEnabled = enabled;
        invalidateOptionsMenu();
    }

    public void setEditMode(boolean enabled) {
        setEditable(enabled);
    }

    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (addEnabled) {
            menu.add(0, MENU_ADD, 0, R.string.add).setIcon(R.drawable.btn_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (deleteAllEnabled) {
            menuItem = menu.add(0, MENU_DELETE_ALL, 0, R.string.delete_all);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItem.setVisible(adapter != null && adapter.getItemCount() > 0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackClicked();
                return true;
            case MENU_ADD:
                onAddItem();
                return true;
            case MENU_DELETE_ALL:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.delete_all)
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 1))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackClicked() {
        onBackPressed();
    }

    /** An item tapped outside multi-select. */
    public void onItemClicked(Object item) {
        startViewItem(item);
        onItemClick(item);
    }

    /** Deletes every item; runs off the main thread. */
    public void processAllItems() {
        deleteAllItems();
        onDeleteAll();
        loadData();
    }

    /** Deletes one selected item; runs off the main thread. */
    public void processItem(Object item) {
        deleteItem(item);
        onDeleteItem(item);
    }

    /** Ends multi-select after the selection has been handled. */
    public void refreshList() {
        cancelSelection();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        onListChanged();
    }

    /** Shows whether the row's item is in the multi-select selection. */
    public void bindRow(AdapterViewHolder holder, Object item) {
        holder.rootView.setActivated(selectedItems.contains(item));
    }

    public void cancelSelection() {
        selectedItems.clear();
        selectionMode = false;
        exitActionMode();
    }

    public void exitActionMode() {
        actionModeActive = false;
        if (actionMode != null) {
            ActionMode mode = actionMode;
            actionMode = null;
            mode.finish();
        }
    }

    public void onListLoaded() {
    }

    /** The delete-all hook of the trusted Wi-Fi list. */
    public void loadData() {
    }

    public void onListChanged() {
    }

    public void onAddItem() {
    }

    public void deleteAllItems() {
    }

    public void deleteItem(Object item) {
    }

    public void startViewItem(Object item) {
    }

    public void onDeleteAll() {
    }

    public void onDeleteItem(Object item) {
    }

    public void onItemClick(Object item) {
    }

    public void initActionBar() {
    }

    public void initTitle() {
    }

    public void initToolbar() {
    }

    public void setupTitle() {
    }

    public void trackPageView() {
    }
}
