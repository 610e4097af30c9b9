/*
 * Data provider contract that also exposes the bubble chart's data model.
 */
package chart.data;

import chart.model.BubbleData;

public interface BubbleDataProvider extends DataProvider {

	BubbleData getBubbleData();
}
