package app.callblock.event;

/**
 * Asks the call blocker to download the yellow book. Requests that wait for a token are queued in
 * the order they were made.
 */
public class GetYellowBookInfoEvent implements Comparable<GetYellowBookInfoEvent> {
	public final long time = System.nanoTime();

	@Override
	public int compareTo(GetYellowBookInfoEvent other) {
		return Long.compare(time, other.time);
	}

	@Override
	public String toString() {
		return "GetYellowBookInfoEvent{time=" + time + "}";
	}
}
