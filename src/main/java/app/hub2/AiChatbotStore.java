/*
 * Opens one process-wide MMKV key-value store under a fixed ID when the class loads.
 */
package app.hub2;

import com.tencent.mmkv.MMKV;

public final class AiChatbotStore {
	public static final MMKV chatbotStore = MMKV.mmkvWithID("AiChatbotUtil");
}
