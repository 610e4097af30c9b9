package app.report.model;

import app.proto.NumberedEnum;

/**
 * Report OS types, each with a fixed number that getNumber returns for the NumberedEnum interface.
 */
public enum ReportOsType implements NumberedEnum {
    UNKNOWN_OS(0),
    ANDROID(1),
    IOS(2),
    WEB(3);

    public final int number;

    ReportOsType(int value) {
        this.number = value;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
