/*
 * Holds one mutable on/off flag, false until set.
 */
package app.settings2;

public final class ToggleState {
	
	public boolean enabled;
}
