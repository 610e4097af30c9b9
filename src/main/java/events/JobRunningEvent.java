package events;

/** A network job has started running. */
public class JobRunningEvent {
}
