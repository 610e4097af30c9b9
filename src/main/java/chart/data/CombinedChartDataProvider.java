/*
 * Joins every chart-type provider contract and adds access to combined chart data.
 */
package chart.data;

import chart.model.CombinedData;

public interface CombinedChartDataProvider extends LineDataProvider, BarDataProvider, BubbleDataProvider, CandleDataProvider, ScatterDataProvider {

    CombinedData getCombinedData();
}
