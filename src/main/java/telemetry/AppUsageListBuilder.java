/*
 * Builds an AppUsageList one AppUsageStats entry at a time, handing each append to AppUsageList's
 * static helper.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class AppUsageListBuilder extends
        GeneratedMessageLite.Builder implements
        MessageLiteOrBuilder {
    public AppUsageListBuilder(GeneratedMessageLite GeneratedMessage) {
        super(GeneratedMessage);
    }

    public final void addAppinfos(AppUsageStats value) {
        // Must run before the append so the edit lands on the builder's own writable message.
        copyOnWrite();
        AppUsageList.addAppinfos((AppUsageList) instance, value);
    }

}
