package com.pelsavio.tmmssuite.tracker;

import app.sim.SimCheckTask;

/** The six SIM check tasks, each created once by its first use and then reused. */
public final class SimCheckTaskCache {
    public static SimCheckTask first;
    public static SimCheckTask second;
    public static SimCheckTask third;
    public static SimCheckTask fourth;
    public static SimCheckTask fifth;
    public static SimCheckTask sixth;

    private SimCheckTaskCache() {
    }
}
