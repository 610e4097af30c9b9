/*
 * One count as its raw string; null when the key was absent.
 */
package com.pelsavio.vpn.dryamato.helper;

public class StatAPIHelper$UsageByDate {
        public StatAPIHelper$DataUsageType dateType;
        public String count;
    }
