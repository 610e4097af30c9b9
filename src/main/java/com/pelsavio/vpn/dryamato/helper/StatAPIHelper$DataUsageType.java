/*
 * Time windows a usage count covers: month, day, hour or week.
 */
package com.pelsavio.vpn.dryamato.helper;

public enum StatAPIHelper$DataUsageType {
        THIS_MONTH, THIS_DAY, THIS_HOUR, THIS_WEEK;
    }
