package com.pelsavio.tmmssuite.consumer.main.ui;

/**
 * One page of the premium-features pager: its icon, title and summary, built by
 * PremiumFeaturesPagerAdapter from the page's feature title.
 */
public final class PremiumFeatureItem {
    public int iconResId;
    public String title;
    public String summary;
}
