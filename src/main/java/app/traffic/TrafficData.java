/*
 * Immutable value holding transmitted and received traffic in megabytes plus a record duration;
 * equality, hashing and the text form are built from all three fields.
 */
package app.traffic;

import strings.StringUtils2;

public final class TrafficData {
    public final long recordDuration;
    public final float rxMegabytes;
    public final float txMegabytes;

    /**
     * The argument order is transmit first, then receive, then duration.
     */
    public TrafficData(float txMB, float rxMB, long recordDuration) {
        this.txMegabytes = txMB;
        this.rxMegabytes = rxMB;
        this.recordDuration = recordDuration;
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the ==
     * operator.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof TrafficData)) {
                return false;
            }
            TrafficData trafficData = (TrafficData) obj;
            if (Float.compare(this.txMegabytes, trafficData.txMegabytes) != 0 || Float.compare(this.rxMegabytes, trafficData.rxMegabytes) != 0 || this.recordDuration != trafficData.recordDuration) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Combines (tx bits * 31 + rx bits) * 31 plus the duration folded to 32 bits; this matches
        // equals, since both work from the float bit patterns.
        int txHash = Float.floatToIntBits(this.txMegabytes) * 31;
        int combined = (Float.floatToIntBits(this.rxMegabytes) + txHash) * 31;
        long duration = this.recordDuration;
        return ((int) (duration ^ (duration >>> 32))) + combined;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("TrafficData(txMB=");
        builder.append(this.txMegabytes);
        builder.append(", rxMB=");
        builder.append(this.rxMegabytes);
        builder.append(", recordDuration=");
        return StringUtils2.buildString(builder, ")", this.recordDuration);
    }
}
