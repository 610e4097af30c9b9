/*
 * Holds one card view of a FeatureCardContainer with its position and a selection flag; the index
 * argument is accepted but not kept.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

public final class FeatureCardItem {

    public final FeatureCardContainer owner;
    public final View view;
    public boolean selected;
    public final int position;

    public FeatureCardItem(FeatureCardContainer owner, View view, int index, int position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }
}
