/*
 * Lists the trusted Wi-Fi networks through BaseListActivity. onCreate creates a PathUtils, uses
 * its trustedWifiList as the data source with a WtpListAdapter, and sets the empty-list message.
 * loadData queues a repository task on a background executor. Deleting an item removes the trusted
 * entry by its BSSID, and list changes and item clicks do nothing.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import app.log.Logger2;

import app.resources2.WtpListAdapter;

import trustedwifi.PathUtils;

import android.os.Bundle;

import com.pelsavio.uicomponent.BaseListActivity;

import wtpentity.CacheEntry;

import app.wifi.db.TrackerRepository;

import app.task4.TaskExecutors;

import com.pelsavio.trendvpn.core.SwitchRunnable;

import app.wifi2.WifiRepositoryHolder;

import wifi.network.WifiNetworkUtils;

public class WtpTrustedWifiActivity extends BaseListActivity<CacheEntry> {
    public static final int DEFAULT_MODE = 0;

    public PathUtils pathUtils;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.info("WtpTrustedWifiActivity", "onCreate()");
        super.onCreate(savedInstanceState);

        pathUtils = new PathUtils();
        WtpListAdapter mAdapter = new WtpListAdapter(this, this, 4);
        setAdapter(mAdapter);
        setDataSource(pathUtils.trustedWifiList);
        emptyMessageResId = 2131888817;
    }

    @Override
    public final void loadData() {
        // The repository is looked up on every call, and the task runs on its background executor,
        // so loadData returns without waiting for it.
        TrackerRepository repository = ((WifiRepositoryHolder) WifiNetworkUtils.repositoryHolder.getValue()).getWifiRepository();
        TaskExecutors executors = repository.executors;
        SwitchRunnable task = new SwitchRunnable(repository, 13);
        executors.backgroundExecutor.execute(task);
    }

    @Override
    public final void onDeleteItem(Object obj) {
        // The cast assumes the list holds only CacheEntry items; removal uses the BSSID alone.
        CacheEntry wifi = (CacheEntry) obj;
        PathUtils.removeTrustedWifi(wifi.bssid);
    }

    @Override
	public final void initActionBar() {
		Logger2.info("WtpTrustedWifiActivity", "initActionBar()");
		getSupportActionBar().setTitle(2131888752);
	}

    @Override
    public final void onListChanged() {

    }

    @Override
    public final void onItemClick(Object obj) {

    }
}
