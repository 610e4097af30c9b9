package com.pelsavio.tmmssuite.core.app;

/** What an application built on {@link BaseApplication} runs: the actions named for each event. */
public interface AppComponent {
	/** The names of the actions to run for an event such as "ACTION_APP_INIT", or null. */
	String[] getActions(String event);
}
