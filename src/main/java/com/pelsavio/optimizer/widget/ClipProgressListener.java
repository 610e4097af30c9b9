package com.pelsavio.optimizer.widget;

/** Listener a CircleClipProgress holds for the screen that shows it. */
public interface ClipProgressListener {
}
