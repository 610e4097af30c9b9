package app.report.model;

import app.proto.NumberedEnum;

/**
 * Report message types, each with a fixed number that getNumber returns for the NumberedEnum
 * interface.
 */
public enum ReportMessageType implements NumberedEnum {
    UNKNOWN(0),
    DATA_MESSAGE(1),
    TOPIC(2),
    DISPLAY_NOTIFICATION(3);

    public final int number;

    ReportMessageType(int value) {
        this.number = value;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
