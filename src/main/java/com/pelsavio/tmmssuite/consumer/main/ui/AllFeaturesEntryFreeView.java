/*
 * A ConstraintLayout that carries one FeatureContent reference, read and written through a plain
 * getter and setter with no further logic.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class AllFeaturesEntryFreeView extends ConstraintLayout {
    public FeatureContent feature;

    protected AllFeaturesEntryFreeView() {
        super(null, null);
    }

    public final FeatureContent getFeature() {
        return this.feature;
    }

    public final void setFeature(FeatureContent featureContent) {
        this.feature = featureContent;
    }
}
