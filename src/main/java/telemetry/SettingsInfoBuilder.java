/*
 * Builds SettingsInfo messages: each setter calls copyOnWrite so a built instance is not altered,
 * then SettingsInfo's static setter ORs a presence bit into bitField0_, from 1 through 16 in
 * declaration order, and stores the value.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SettingsInfoBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public SettingsInfoBuilder(GeneratedMessageLite settingsInfo) {
        super(settingsInfo);
    }

    public final void setAutoRotateScreen(boolean value) {
        copyOnWrite();
        SettingsInfo.setAutoRotateScreen((SettingsInfo) this.instance, value);
    }

    public final void setScreenAnimation(float value) {
        copyOnWrite();
        SettingsInfo.setScreenAnimation((SettingsInfo) this.instance, value);
    }

    /**
     * Neither this setter nor setScreenTimeout checks ranges, so any int, negative included, is
     * stored as given.
     */
    public final void setScreenBrightness(int value) {
        copyOnWrite();
        SettingsInfo.setScreenBrightness((SettingsInfo) this.instance, value);
    }

    public final void setAutomaticBrightness(boolean value) {
        copyOnWrite();
        SettingsInfo.setAutomaticBrightness((SettingsInfo) this.instance, value);
    }

    public final void setScreenTimeout(int value) {
        copyOnWrite();
        SettingsInfo.setScreenTimeout((SettingsInfo) this.instance, value);
    }
}
