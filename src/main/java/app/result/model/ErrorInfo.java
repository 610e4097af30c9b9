/*
 * Holds an error message; toString prefixes it with "errorMsg:".
 */
package app.result.model;

public final class ErrorInfo {
    public String message;

    @Override
    public final String toString() {
        return "errorMsg:" + this.message;
    }
}
