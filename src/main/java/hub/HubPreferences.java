package hub;

import com.tencent.mmkv.MMKV;

/** The hub's stored state, such as the dark web monitor's email and phone monitoring status. */
public final class HubPreferences {
	public static final MMKV store = MMKV.mmkvWithID("hub_preferences");

	private HubPreferences() {
	}
}
