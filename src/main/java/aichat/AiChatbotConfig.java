package aichat;

import app.background.RemoteConfigDefaults;
import app.debugtools.RemoteConfigInfo;

/** Whether the AI chatbot entry is shown: remote config "ai_chatbot_enable" (off unless set to true). */
public final class AiChatbotConfig {

    public static final String KEY = "ai_chatbot_enable";

    private AiChatbotConfig() {
    }

    public static boolean isAiChatbotEnabled() {
        for (RemoteConfigInfo info : RemoteConfigDefaults.defaults) {
            if (KEY.equals(info.getConfigKey())) {
                return "true".equalsIgnoreCase(info.getValue());
            }
        }
        return false;
    }
}
