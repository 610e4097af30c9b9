/*
 * Immutable carrier for one int count, read by MainServiceCallback's default branch.
 */
package app.hub2;

public final class CountHolder {
	public final int count;

	public CountHolder(int count) {
		this.count = count;
	}
}
