/*
 * A Throwable whose fillInStackTrace depends on mode. Modes 1 and 2 return the instance itself
 * without calling the superclass, and every other mode uses the standard stack capture.
 */
package app.client;

public final class SwitchableThrowable extends Throwable {
    public final int mode;

    public SwitchableThrowable() {
        super();
        mode = 0;
    }

    public SwitchableThrowable(String message, int mode) {
        super(message);
        this.mode = mode;
    }

    private final synchronized Throwable mode1Self() {
        return this;
    }

    private final synchronized Throwable mode2Self() {
        return this;
    }

    @Override
    public Throwable fillInStackTrace() {
        // mode 0, set by the no-argument constructor, takes the default branch.
        switch (mode) {
            case 1:
                return mode1Self();
            case 2:
                return mode2Self();
            default:
                return super.fillInStackTrace();
        }
    }
}
