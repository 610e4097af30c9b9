/*
 * Receives the getAsyncProductStats result on the worker thread that computed it.
 */
package com.pelsavio.vpn.dryamato.helper;

public interface StatAPIHelper$ProductStateCallback {
        public void productResult(StatAPIHelper$ProductStatsResultObject productStats);
    }
