package net.alletec;

import app.report.listener.ActivityMessageHandler;

import android.os.HandlerThread;

/**
 * Keeps the worker thread, its handler and the activity listener together as one group.
 */
public final class ArpDetectState {
    public HandlerThread thread;
    public ArpDetectHandler handler;
    public ActivityMessageHandler detector;
}
