/*
 * Narrows the base provider so getData returns ChartData instead of ChartDataBase.
 */
package chart.data;

import chart.model.ChartData;

public interface DataProvider extends ChartDataProvider {

    ChartData getData();
}
