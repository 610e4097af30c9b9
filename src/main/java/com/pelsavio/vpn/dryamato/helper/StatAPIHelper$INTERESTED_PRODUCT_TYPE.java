/*
 * Scope of a stats request; getProductStats allows SINGLE_PRODUCT one entry at most.
 */
package com.pelsavio.vpn.dryamato.helper;

public enum StatAPIHelper$INTERESTED_PRODUCT_TYPE {
        ALL, ALL_ENABLED, SINGLE_PRODUCT;
    }
