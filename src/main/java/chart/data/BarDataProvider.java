/*
 * Data provider contract for bar charts, adding bar data and three rendering flags.
 */
package chart.data;

import chart.model.BarData;

public interface BarDataProvider extends DataProvider {

    BarData getBarData();

    boolean isValueAboveBarEnabled();

    boolean isHighlightFullBarEnabled();

    boolean isBarShadowEnabled();
}
