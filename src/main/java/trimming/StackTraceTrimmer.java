package trimming;

/** Shortens a stack trace that is too long to be reported whole. */
public interface StackTraceTrimmer {
    StackTraceElement[] trim(StackTraceElement[] trace);
}
