/*
 * Data provider contract that also exposes the scatter chart's data model.
 */
package chart.data;

import chart.model.ScatterData;

public interface ScatterDataProvider extends DataProvider {

    ScatterData getScatterData();
}
