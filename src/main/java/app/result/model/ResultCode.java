/*
 * Immutable holder for a single int code set at construction.
 */
package app.result.model;

public final class ResultCode {
    public final int code;

    public ResultCode(int code) {
        this.code = code;
    }
}
