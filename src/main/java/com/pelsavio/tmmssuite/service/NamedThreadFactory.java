/*
 * Creates threads whose names carry a running number taken from one counter per factory, so names
 * are unique within a factory. The kind given at construction picks both the name pattern and the
 * number where counting starts.
 */
package com.pelsavio.tmmssuite.service;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    // 0: network service workers, otherwise disk I/O threads
    public final int kind;
    public final AtomicInteger _counter;

    /**
     * Kind 1 starts at 0, so its first thread is arch_disk_io_0. Kind 0 starts at 1, giving
     * Network Service Worker Thread #1. Any other kind gives arch_disk_io_1 first.
     */
    public NamedThreadFactory(int i) {
        this.kind = i;
        switch (i) {
            case 1:
                this._counter = new AtomicInteger(0);
                return;
            default:
                this._counter = new AtomicInteger(1);
                return;
        }
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        AtomicInteger atomicInteger = this._counter;
        switch (this.kind) {
            case 0:
                return new Thread(runnable, "Network Service Worker Thread #" + atomicInteger.getAndIncrement());
            default:
                Thread thread = new Thread(runnable);
                thread.setName(String.format("arch_disk_io_%d", Integer.valueOf(atomicInteger.getAndIncrement())));
                return thread;
        }
    }
}
