/*
 * Shows the categories of one group in a RecyclerView and keeps a select-all checkbox in line with
 * how many of them are selected. onCreate reads the group id from the intent, loads that group's
 * categories and current selection from TypeIdLists, and wires two click actions and the adapter;
 * refreshCategories reloads the selection later. updateSelectAllState reads categories,
 * selectedCategories and the checkbox, so all three must be set before it runs.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page;

import app.dispatch2.TypeIdLists;

import app.log.Logger2;

import app.resources2.WtpListAdapter;

import category.CategorySelection;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.lock.ui.CategoryClickAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppUtils;

import app.guide.listener.DebouncedClickListener;

public class WebsiteFilterCategoryActivity extends TrackedActivity {
    /**
     * Group id of the first title case; a missing intent extra also yields 0.
     */
    public static final int defaultGroupId;
    public CheckBox selectAllCheckBox;
    public RecyclerView categoryList;
    public WtpListAdapter categoryAdapter;
    public ArrayList selectedCategories;
    public int categoryGroupId = 0;
    public List categories = new ArrayList();
    /**
     * Read in onDestroy to decide whether a toast is shown as the screen closes.
     */
    public boolean hasChanges = false;

    static {
        defaultGroupId = 0;
    }

    /**
     * At filter level 9 the count comes from CategorySelection.countSelected over all categories;
     * otherwise it is the size of selectedCategories. Zero unchecks the box. Any other count
     * checks it, using one drawable when every category is selected and another when only some
     * are. Example: 3 of 5 gives the partial drawable, and 5 of 5 the full one.
     */
    public final void updateSelectAllState() {
        int iG = CategorySelection.getFilterLevel() == 9 ? CategorySelection.countSelected(this.categories) : this.selectedCategories.size();
        if (iG != 0) {
            this.selectAllCheckBox.setChecked(true);
            if (iG == this.categories.size()) {
                this.selectAllCheckBox.setButtonDrawable(2131231122);
                return;
            } else {
                this.selectAllCheckBox.setButtonDrawable(2131231124);
                return;
            }
        }
        this.selectAllCheckBox.setChecked(false);
    }

    /** Re-reads the selected categories of this group after a change, as onCreate does. */
    public final void refreshCategories() {
        this.selectedCategories = TypeIdLists.filterByGroup(CategorySelection.getFilterLevel(), this.categoryGroupId);
        // This must follow the reload, because the select-all state is computed from
        // selectedCategories.
        updateSelectAllState();
        this.categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logTagged("WebsiteFilterCategoryActivity", "onCreate");
        setContentView(2131558776);
        AppUtils.applyWindowStyle(this);
        this.categoryGroupId = getIntent().getIntExtra("CATEGORY_GROUP_ID", 0);
        // Ids 0, 1, 2 and 3 each get their own title, and any other id gets a shared fallback. For
        // example, id 2 fails the first two tests and stops at the third.
        getSupportActionBar().setTitle(this.categoryGroupId != defaultGroupId ? this.categoryGroupId != 1 ? this.categoryGroupId != 2 ? this.categoryGroupId != 3 ? 2131888196 : 2131888331 : 2131886731 : 2131886693 : 2131886246);
        // Arrays.asList returns a fixed-size list backed by the group array, so adding or removing
        // through it throws.
        this.categories = Arrays.asList(TypeIdLists.getGroup(this.categoryGroupId));
        this.selectedCategories = TypeIdLists.filterByGroup(CategorySelection.getFilterLevel(), this.categoryGroupId);
        this.selectAllCheckBox = (CheckBox) findViewById(2131362158);
        // Both click targets share CategoryClickAction and are told apart by its int argument, 0
        // or 1.
        this.selectAllCheckBox.setOnClickListener(new DebouncedClickListener(new CategoryClickAction(this, 0)));
        findViewById(2131363121).setOnClickListener(new DebouncedClickListener(new CategoryClickAction(this, 1)));
        this.categoryAdapter = new WtpListAdapter(this, this, this.categories);
        this.categoryList = (RecyclerView) findViewById(2131363574);
        this.categoryList.setLayoutManager(new LinearLayoutManager(this));
        this.categoryList.setAdapter(this.categoryAdapter);
        updateSelectAllState();
    }

    @Override
    public final void onDestroy() {
        // Any exception from the toast (duration 0 is Toast.LENGTH_SHORT) is printed, so
        // super.onDestroy still runs.
        try {
            if (this.hasChanges) {
                Toast.makeText(getApplicationContext(), 2131888223, 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.logTagged("WebsiteFilterCategoryActivity", "onDestroy");
        super.onDestroy();
    }
}
