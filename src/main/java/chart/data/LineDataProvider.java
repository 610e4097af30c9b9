/*
 * Data provider contract that also exposes the line chart's data model.
 */
package chart.data;

import chart.model.LineData;

public interface LineDataProvider extends DataProvider {

    LineData getLineData();
}
