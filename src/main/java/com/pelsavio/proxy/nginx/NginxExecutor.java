package com.pelsavio.proxy.nginx;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Runs the blocking nginx main loop on one thread at a time. It counts as terminated while no loop
 * runs; awaiting termination stops nginx first and then waits for the loop to return.
 */
final class NginxExecutor extends AbstractExecutorService {
    private final Nginx nginx;
    private Thread worker;

    NginxExecutor(Nginx nginx) {
        this.nginx = nginx;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        if (!isTerminated()) {
            throw new RejectedExecutionException("nginx is already running");
        }
        worker = new Thread(command, "nginx");
        worker.start();
    }

    @Override
    public synchronized boolean isShutdown() {
        return isTerminated();
    }

    @Override
    public synchronized boolean isTerminated() {
        return worker == null || !worker.isAlive();
    }

    @Override
    public void shutdown() {
        if (!isTerminated()) {
            nginx.stopNative();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        shutdown();
        return Collections.emptyList();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        Thread running;
        synchronized (this) {
            running = worker;
        }
        if (running == null) {
            return true;
        }
        shutdown();
        running.join(unit.toMillis(timeout));
        return !running.isAlive();
    }
}
