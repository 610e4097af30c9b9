/*
 * Base for queued dialogs. compareTo orders by ascending priority, so a PriorityQueue yields the
 * smallest priority number first.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;

public abstract class PrioritizedDialog implements Comparable {
    public final int priority;

    public PrioritizedDialog(int priority) {
        this.priority = priority;
    }

    public abstract void show(Activity host);

    public final int compareTo(Object other) {
        return Integer.compare(priority, ((PrioritizedDialog) other).priority);
    }
}
