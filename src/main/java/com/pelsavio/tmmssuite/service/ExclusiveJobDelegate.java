/*
 * Serializes every job that uses this delegate with one static ReentrantLock shared by all
 * instances. beforeExecution blocks until the lock is free, and afterExecution releases it, so the
 * two must pair on the same thread. An unlock that fails is only logged.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.util.concurrent.locks.ReentrantLock;

public class ExclusiveJobDelegate implements NetworkBaseJob.ExecutionDelegate {
	public static final String TAG = ServiceConfig.makeLogTag(ExclusiveJobDelegate.class);
	private static ReentrantLock lock = new ReentrantLock();
	
	@Override
	public void afterExecution() {
		try {
			lock.unlock();
		}catch(Exception e) {
			Logger2.warning(TAG, "Exception happens during unlock job lock");
		}
		
	}

	@Override
	public void beforeExecution() {
		lock.lock();		
	}

}
