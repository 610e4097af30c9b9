/*
 * Parsed traffic figures for one product: a used count and a saved count for each of month, week,
 * day and hour, each tagged with its window.
 */
package com.pelsavio.vpn.dryamato.helper;

public class StatAPIHelper$ProductStatsResult {
        /**
         * Value of the item's ProductType key.
         */
        public String productType;

        /***
         * bytes_used
         */
        public StatAPIHelper$UsageByDate bytesUsagedThisMonth;
        public StatAPIHelper$UsageByDate bytesUsagedThisDay;
        public StatAPIHelper$UsageByDate bytesUsagedThisHour;
        public StatAPIHelper$UsageByDate bytesUsagedThisWeek;

        /***
         * bytes_saved
         */
        public StatAPIHelper$UsageByDate bytesSavedThisMonth;
        public StatAPIHelper$UsageByDate bytesSavedThisDay;
        public StatAPIHelper$UsageByDate bytesSavedThisHour;
        public StatAPIHelper$UsageByDate bytesSavedThisWeek;
    }
