package com.pelsavio.optimizer.widget;

/** Told when a Switcher is flipped by the user. */
public interface SwitchListener {
	void onSwitchChanged(Switcher switcher, boolean enabled);
}
