/*
 * Parse result: a per-product list, null when the response had no Products key, plus the monthly
 * blocked count.
 */
package com.pelsavio.vpn.dryamato.helper;

import java.util.ArrayList;

public class StatAPIHelper$ProductStatsResultObject {
        public StatAPIHelper$INTERESTED_PRODUCT_TYPE type;
        public ArrayList<StatAPIHelper$ProductStatsResult> productResultList;
        public StatAPIHelper$UsageByDate wtpBlocked;
    }
