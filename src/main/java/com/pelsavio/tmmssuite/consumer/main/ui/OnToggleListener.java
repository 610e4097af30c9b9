/*
 * Single-method callback that receives one boolean when something is toggled.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

public interface OnToggleListener {
    void onToggle(boolean z);
}
