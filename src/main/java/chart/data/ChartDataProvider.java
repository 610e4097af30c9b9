/*
 * Base contract giving chart data, a maximum visible count and highlight distance.
 */
package chart.data;

import chart.model.ChartDataBase;

public interface ChartDataProvider {

    ChartDataBase getData();

    int getMaxVisibleCount();

    float getMaxHighlightDistance();
}
