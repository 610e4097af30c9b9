/*
 * Turns a one-entry map of strings into a time value made of a kind, an amount and a unit code,
 * and renders it as localized text. fromTimestampMap reads the entry in one of two ways. In
 * platform mode it holds two plain numbers. Otherwise it holds a kind and an epoch-millisecond
 * timestamp, and the method measures that timestamp against the current clock and keeps the
 * largest whole unit. getDisplayText then picks a singular or plural string resource according to
 * the amount.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;

import app.log.Logger2;
import enums.EnumOrdinals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class ElapsedTime {

    public final int kind;
    public final int amount;
    /**
     * Unit code read by toString: 1 minute, 2 hour, 3 day, 4 month; any other value prints as
     * "null".
     */
    public final int unit;
    /** The counted number (kind) as the summary screens read it. */
    public final int count;

    static {
        Logger2.tag(ElapsedTime.class);
    }

    public ElapsedTime(int kind, int amount, int unit) {
        this.kind = kind;
        this.amount = amount;
        this.unit = unit;
        // count always mirrors kind, not amount.
        this.count = kind;
    }

    @Override
    public final String toString() {
        String unitStr = "null";

        switch (this.unit) {
            case 1:
                unitStr = "MINUTE";
                break;
            case 2:
                unitStr = "HOUR";
                break;
            case 3:
                unitStr = "DAY";
                break;
            case 4:
                unitStr = "MONTH";
                break;
            default:
                break;
        }

        // For example kind 2, amount 5, unit 3 prints "2 in 5 DAY".
        return "" + this.kind + " in " + this.amount + " " + unitStr;
    }

    /**
     * Returns null for a null map, a negative key or value, or text that does not parse as a
     * number. An empty map throws ArrayIndexOutOfBoundsException and a non-String entry throws
     * ClassCastException, because only NumberFormatException is caught.
     */
    public static ElapsedTime fromTimestampMap(HashMap tsMap, boolean bPlatformMode) {

        if (tsMap != null) {

            // Only the first key the HashMap's iteration yields is read, so any further entries
            // are ignored.
            String key = (String) tsMap.keySet().toArray()[0];
            String value = (String) tsMap.get(key);

            try {

                int DURATION_SEC_DAY = 24 * 60 * 60;
                int DURATION_SEC_HOUR = 60 * 60;
                int DURATION_SEC_MINUTE = 60;

                // In platform mode no clock is read: the parsed value goes into kind, the parsed
                // key into amount, and the unit is fixed at 4.
                if (bPlatformMode) {
                    int platform = Integer.parseInt(key);
                    if (platform < 0)
                        return null;
                    int timestampSec = Integer.parseInt(value);
                    if (timestampSec < 0)
                        return null;

                    return new ElapsedTime(timestampSec, platform, 4);

                } else {

                    int kind = Integer.parseInt(key);
                    if (kind < 0)
                        return null;
                    long timestampMillis = Long.parseLong(value);
                    if (timestampMillis < 0)
                        return null;

                    // duration is negative when the timestamp lies in the future; every unit below
                    // then comes out zero or negative, and the chain falls through to amount 1
                    // with unit 1.
                    long now = new Date().getTime();
                    long duration = now - timestampMillis;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String dateStr = sdf.format(timestampMillis);
                    String nowStr = sdf.format(now);

                    // a month is counted as 30 days
                    int months = (int) (duration / (30 * DURATION_SEC_DAY * 1000L));
                    // Each unit is the remainder left after the next larger unit, divided by the
                    // unit's length. The 1000L keeps the math in long, since 30 days in
                    // milliseconds (2,592,000,000) exceeds int range. Example: 3 days 5 hours is
                    // 277,200,000 ms, giving months 0, days 3, hours 5, minutes 0.
                    int days = (int) (duration % (30 * DURATION_SEC_DAY * 1000L) / (DURATION_SEC_DAY * 1000L));
                    int hours = (int) (duration % (DURATION_SEC_DAY * 1000L) / (DURATION_SEC_HOUR * 1000L));
                    int minutes = (int) (duration % (DURATION_SEC_HOUR * 1000L) / (DURATION_SEC_MINUTE * 1000L));

                    // A zero timestamp is reported as 12 with unit 4 instead of the time since the
                    // epoch; otherwise the largest nonzero unit wins, so the 3-day example becomes
                    // amount 3 with unit 3.
                    if (timestampMillis == 0)
                        return new ElapsedTime(kind, 12, 4);
                    else if (months > 0) {
                        return new ElapsedTime(kind, months, 4);
                    } else if (days > 0) {
                        return new ElapsedTime(kind, days, 3);
                    } else if (hours > 0) {
                        return new ElapsedTime(kind, hours, 2);
                    } else if (minutes > 0) {
                        return new ElapsedTime(kind, minutes, 1);
                    } else
                        return new ElapsedTime(kind, 1, 1);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Uses the singular resource only when count is exactly 1; 0, negatives and larger counts all
     * take the plural one. The objects fill the placeholders of whichever string is chosen.
     */
    public static String formatByCount(Context context, int singularTextResourceId, int pluralTextResourceId, int count, Object... objects) {

        if (count == 1) {
            return String.format(context.getResources().getString(singularTextResourceId), objects);
        } else {
            return String.format(context.getResources().getString(pluralTextResourceId), objects);
        }
    }

    public final String getDisplayText(Context context) {
        String displayText = null;
        // The unit passes through EnumOrdinals.ordinal before the switch, so the case labels match
        // that result rather than the raw unit code; any other result leaves the text null. The
        // amount both picks singular or plural and fills the placeholder.
        switch (EnumOrdinals.ordinal(unit)) {
            case 3:
                displayText = formatByCount(context, 2131887415, 2131887414, amount, amount);
                break;
            case 2:
                displayText = formatByCount(context, 2131886762, 2131886759, amount, amount);
                break;
            case 1:
                displayText = formatByCount(context, 2131887155, 2131887153, amount, amount);
                break;
            case 0:
                displayText = formatByCount(context, 2131887400, 2131887398, amount, amount);
                break;
        }
        return displayText;
    }

    /**
     * getTimeText and getTimeFrame both return exactly what getDisplayText returns.
     */
    public final String getTimeText(Context context) {
        return getDisplayText(context);
    }

    public final String getTimeFrame(Context context) {
        return getDisplayText(context);
    }
}
