/*
 * Two-value state that marks whether something is running or not.
 */
package app.state;

public enum RunState {
    RUNNING, NONE
}
