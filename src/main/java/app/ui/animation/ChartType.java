/*
 * Five chart kinds whose ordinal() values follow this declaration order.
 */
package app.ui.animation;

public enum ChartType {
    BAR, BUBBLE, LINE, CANDLE, SCATTER;
}
