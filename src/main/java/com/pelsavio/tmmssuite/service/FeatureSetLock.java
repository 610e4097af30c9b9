/*
 * Execution delegate that makes feature-set jobs run one at a time: beforeExecution takes one
 * static lock shared by every instance, and afterExecution releases it.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.concurrent.locks.ReentrantLock;

public class FeatureSetLock implements NetworkBaseJob.ExecutionDelegate {

	public final static String TAG = ServiceConfig.makeLogTag(FeatureSetLock.class);
	private static ReentrantLock lock = new ReentrantLock();

	@Override
	public void afterExecution() {
		try {
			// Unlocking from a thread that does not hold the lock throws
			// IllegalMonitorStateException; here that is logged and not rethrown.
			lock.unlock();
		} catch (Exception e) {
			Logger.error("TAG", "Exception happens during unlock job lock");
		}
	}

	@Override
	public void beforeExecution() {
		lock.lock();
	}

}
