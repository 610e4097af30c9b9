/*
 * Data provider contract that also exposes the candle chart's data model.
 */
package chart.data;

import chart.model.CandleData;

public interface CandleDataProvider extends DataProvider {

	CandleData getCandleData();
}
