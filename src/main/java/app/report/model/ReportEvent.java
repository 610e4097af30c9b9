/*
 * Report event kinds, each with a fixed number that getNumber returns for the NumberedEnum
 * interface.
 */
package app.report.model;

import app.proto.NumberedEnum;

public enum ReportEvent implements NumberedEnum {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2);

    public final int number;

    ReportEvent(int value) {
        this.number = value;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
