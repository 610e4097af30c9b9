// Stand-in for MPAndroidChart's Legend (JitPack only, not served here): a colour key with each data
// set's label, drawn under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private float formSize = 8f;

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        formSize = size;
    }
}
