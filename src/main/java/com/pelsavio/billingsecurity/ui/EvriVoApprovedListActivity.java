/*
 * Fills a RecyclerView from EvriVoDataLayer, with a select-all checkbox and a submit button whose
 * handlers receive this activity. Each onResume sets this activity as the data layer's
 * approvedAppObserver and submits a PreloadTask. Results come through onLoaded, the
 * PreloadCallback method, which empties approvedList and selectedMap and posts an
 * ApprovedListRunnable to the handler. onCreate creates or empties the collections, and onDestroy
 * empties them and drops queued posts.
 */
package com.pelsavio.billingsecurity.ui;

import app.guide.listener.DebouncedClickListener;

import app.billing2.PreloadCallback;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmssuite.tracker.BaseAppCompatActivity;

import app.evrivo.ui.ApprovedListSubmitListener;
import app.evrivo.ui.ApprovedListRunnable;
import app.evrivo.ui.SelectAllClickListener;

import app.report.list.ReportListAdapter;

import app.billing2.EvriVoDataLayer;
import app.billing2.PreloadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class EvriVoApprovedListActivity extends BaseAppCompatActivity implements PreloadCallback {
    public ArrayList approvedList;
    public ReportListAdapter adapter;
    public CheckBox checkBox;
    public RelativeLayout emptyView;
    public HashMap itemMap;
    public LinearLayoutManager layoutManager;
    public PackageManager packageManager;
    public RecyclerView recyclerView;
    public TextView summary;
    public ArrayList selectedList;

    @Override
    public final void onLoaded(ArrayList list) {
        // selectedMap is created in onCreate, so onLoaded depends on onCreate having run first.
        this.approvedList.clear();
        this.selectedMap.clear();
        Handler handler = this.handler;
        // A null or empty result still posts a runnable, with mode 0 and the list exactly as
        // received, which may be null.
        if (list == null || list.isEmpty()) {
            handler.post(new ApprovedListRunnable(this, list, 0));
            return;
        }
        // The posted runnable gets its own copy, so later changes the caller makes to list don't
        // reach it.
        ArrayList arrayList = new ArrayList(list);
        handler.post(new ApprovedListRunnable(this, arrayList, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558468);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().v();
        getSupportActionBar().setTitle(2131887704);
        this.emptyView = (RelativeLayout) findViewById(2131363473);
        this.recyclerView = (RecyclerView) findViewById(2131361939);
        this.summary = (TextView) findViewById(2131362297);
        ((Button) findViewById(2131362027)).setOnClickListener(new DebouncedClickListener(new ApprovedListSubmitListener(this)));
        CheckBox checkBox2 = (CheckBox) findViewById(2131362161);
        this.checkBox = checkBox2;
        SelectAllClickListener selectAllListener = new SelectAllClickListener(this);
        checkBox2.setOnClickListener(new DebouncedClickListener(selectAllListener));
        // Each collection is created only when missing and then cleared, so running onCreate again
        // on the same instance starts from empty collections.
        if (this.approvedList == null) {
            this.approvedList = new ArrayList();
        }
        this.approvedList.clear();
        if (this.itemMap == null) {
            this.itemMap = new HashMap();
        }
        this.itemMap.clear();
        if (this.selectedMap == null) {
            this.selectedMap = new HashMap();
        }
        this.selectedMap.clear();
        if (this.selectedList == null) {
            this.selectedList = new ArrayList();
        }
        this.selectedList.clear();
        this.packageManager = getPackageManager();
        this.adapter = new ReportListAdapter(this, this);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ArrayList arrayList = this.approvedList;
        if (arrayList != null) {
            arrayList.clear();
        }
        HashMap hashMap = this.itemMap;
        if (hashMap != null) {
            hashMap.clear();
        }
        HashMap map = this.selectedMap;
        if (map != null) {
            map.clear();
        }
        ArrayList arrayList2 = this.selectedList;
        if (arrayList2 != null) {
            arrayList2.clear();
        }
        // A null token removes every queued callback and message, so an ApprovedListRunnable still
        // waiting does not run after destruction.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        EvriVoDataLayer instance = EvriVoDataLayer.getInstance();
        instance.approvedAppObserver = this;
        // Runs on every resume, so the list reloads each time the screen comes back, and this
        // activity stays registered as approvedAppObserver.
        instance.submit(new PreloadTask(instance, 4));
    }
    /**
     * Created when the activity object is constructed, so posts run on the looper of the thread
     * that built it.
     */
    public final Handler handler = new Handler();
    public HashMap selectedMap;
}
