/*
 * Immutable carrier for a single boolean flag.
 */
package app.hub2;

public final class FlagHolder {
	public final boolean enabled;

	public FlagHolder(boolean enabled) {
		this.enabled = enabled;
	}
}
