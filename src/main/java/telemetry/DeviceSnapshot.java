/*
 * Protobuf-lite message that holds scalar counters, two strings, two repeated long lists and three
 * repeated sub-message lists. Its static mutators write straight into a given instance and set a
 * presence bit in bitField0_ for each scalar and string field; the builder calls them on its
 * working copy. The protobuf runtime calls dynamicMethod to create instances, builders and parsers
 * and to read the field layout. A static block registers the shared default instance so the
 * runtime can find it by class.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Device-wide counters of one collection run (times, traffic, storage, power), sent as the
 * deviceInfo of a SystemSnapshot. Built through DeviceMetricsBuilder.
 */
public final class DeviceSnapshot extends GeneratedMessageLite implements MessageLiteOrBuilder {
    /**
     * Shared empty message: it is the prototype for builders and the parser, and
     * getDefaultInstance returns it. Passing it to the static setters would change the value that
     * every caller sees as the default.
     */
    private static final DeviceSnapshot DEFAULT_INSTANCE = new DeviceSnapshot();
    /**
     * Created lazily in GET_PARSER; volatile so that the double-checked locking there publishes a
     * fully built parser to other threads.
     */
    private static volatile Parser<DeviceSnapshot> PARSER;
    /**
     * One presence bit per scalar or string field, from 1 for timeSinceBoot_ to 536870912 (bit 29)
     * for macOrgUniqId_. Repeated fields take no bit.
     */
    private int bitField0_;
    /**
     * Any value other than 0 or 1 makes the runtime compute initialization afresh;
     * SET_MEMOIZED_IS_INITIALIZED later stores 0 or 1.
     */
    private byte memoizedIsInitialized = 2;
    private long timeSinceBoot_;
    private long screenOnTime_;
    private long phoneOnTime_;
    private long wifiOnTime_;
    private long wifiRunningTime_;
    private long bluetoothOnTime_;
    private long bluetoothPingCount_;
    private long phoneSignalScanningTime_;
    private long radioDataUptime_;
    private long totalPhoneDataConnectionTime_;
    private long availableMemory_;
    private boolean lowMemory_;
    private long totalSpaceInternal_;
    private long availableSpaceInternal_;
    private long totalSpaceExternal_;
    private long availableSpaceExternal_;
    private long totalRxBytes_;
    private long totalTxBytes_;
    private long mobileRxBytes_;
    private long mobileTxBytes_;
    private long totalTcpBytesReceived_;
    private long totalTcpBytesSent_;
    private long mobileTcpBytesReceived_;
    private long mobileTcpBytesSent_;
    private double consumedTotalPower_;
    private double consumedScreenPower_;
    private double consumedWifiPower_;
    private double consumedBluetoothPower_;
    /**
     * String fields start empty rather than null, and their setters throw on null, so these fields
     * never hold null.
     */
    private String macAddress_ = "";
    private String macOrgUniqId_ = "";
    /**
     * Repeated lists start as the shared immutable empty list; the add methods swap in a mutable
     * copy before their first write.
     */
    private Internal.LongList phoneSignalStrengthTimes_ = GeneratedMessageLite.emptyLongList();
    private Internal.LongList screenBrightnessTimes_ = GeneratedMessageLite.emptyLongList();
    private Internal.ProtobufList<BootTime> bootTimestamp_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<PlugEvent> chargingTime_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<ConnectionInfo> wifiMacAddress_ = GeneratedMessageLite.emptyProtobufList();

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new DeviceSnapshot();
            case NEW_BUILDER:
                // Every new builder starts from the empty default message.
                return new DeviceMetricsBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                // Field names in declaration order, each repeated message list followed by its
                // element class. The runtime pairs this array with the layout string on the next
                // line, so adding or moving a field means changing both together.
                Object[] objects = {"bitField0_", "timeSinceBoot_", "screenOnTime_", "phoneOnTime_", "wifiOnTime_", "wifiRunningTime_", "bluetoothOnTime_", "bluetoothPingCount_", "phoneSignalScanningTime_", "radioDataUptime_", "totalPhoneDataConnectionTime_", "availableMemory_", "lowMemory_", "totalSpaceInternal_", "availableSpaceInternal_", "totalSpaceExternal_", "availableSpaceExternal_", "totalRxBytes_", "totalTxBytes_", "mobileRxBytes_", "mobileTxBytes_", "totalTcpBytesReceived_", "totalTcpBytesSent_", "mobileTcpBytesReceived_", "mobileTcpBytesSent_", "consumedTotalPower_", "consumedScreenPower_", "consumedWifiPower_", "consumedBluetoothPower_", "macAddress_", "macOrgUniqId_", "phoneSignalStrengthTimes_", "screenBrightnessTimes_", "bootTimestamp_", BootTime.class, "chargingTime_", PlugEvent.class, "wifiMacAddress_", ConnectionInfo.class};
                // The runtime reads this layout together with the names above; it is passed on
                // exactly as written.
                return newMessageInfo(DEFAULT_INSTANCE, "\001\043\0\001\001\043\043\0\005\001\001\u1002\0\002\u1002\001\003\u1002\002\004\u1002\003\005\u1002\004\006\u1002\005\007\u1002\006\010\u1002\007\011\u1002\010\012\u1002\011\013\u1002\012\014\u1007\013\015\u1002\014\016\u1002\015\017\u1002\016\020\u1002\017\021\u1002\020\022\u1002\021\023\u1002\022\024\u1002\023\025\u1002\024\026\u1002\025\027\u1002\026\030\u1002\027\031\u1000\030\032\u1000\031\033\u1000\032\034\u1000\033\035\u1008\034\036\u1008\035\037\024\040\024\041\033\042\033\043\u041b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The volatile field is read once into a local, so the common path after creation
                // costs a single volatile read.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceSnapshot.class) {
                        // Second check under the lock: two threads may both see null, but only the
                        // first to enter creates the parser, and the other reuses it.
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf(this.memoizedIsInitialized);
            case SET_MEMOIZED_IS_INITIALIZED:
                // The runtime passes a non-null argument to mean initialized and null to mean not,
                // so only the nullness of obj matters, not its value.
                this.memoizedIsInitialized = (byte) (obj == null ? 0 : 1);
                return null;
            default:
                // Any other MethodToInvoke has no handler in this class and throws.
                throw new UnsupportedOperationException();
        }
    }

    public static void setTimeSinceBoot(DeviceSnapshot snapshot, long value) {
        // Example: after setTimeSinceBoot and setPhoneOnTime, bitField0_ is 1 | 4 = 5. That marks
        // exactly those two fields as present, even when a value written is 0.
        snapshot.bitField0_ |= 1;
        snapshot.timeSinceBoot_ = value;
    }

    public static void setScreenOnTime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 2;
        snapshot.screenOnTime_ = value;
    }

    public static void setPhoneOnTime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 4;
        snapshot.phoneOnTime_ = value;
    }

    public static void setWifiOnTime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 8;
        snapshot.wifiOnTime_ = value;
    }

    public static void setWifiRunningTime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 16;
        snapshot.wifiRunningTime_ = value;
    }

    public static void setBluetoothOnTime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 32;
        snapshot.bluetoothOnTime_ = value;
    }

    public static void setBluetoothPingCount(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 64;
        snapshot.bluetoothPingCount_ = value;
    }

    public static void setPhoneSignalScanningTime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 128;
        snapshot.phoneSignalScanningTime_ = value;
    }

    public static void setRadioDataUptime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 256;
        snapshot.radioDataUptime_ = value;
    }

    public static void setTotalPhoneDataConnectionTime(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 512;
        snapshot.totalPhoneDataConnectionTime_ = value;
    }

    public static void setAvailableMemory(DeviceSnapshot snapshot, long value) {
        // Bit 1024 is bit 10; each setter owns one distinct power of two, so the setters never
        // clear one another's bits.
        snapshot.bitField0_ |= 1024;
        snapshot.availableMemory_ = value;
    }

    public static void setLowMemory(DeviceSnapshot snapshot, boolean value) {
        // Writing false still sets bit 2048, so an explicit false is told apart from a field that
        // was never set.
        snapshot.bitField0_ |= 2048;
        snapshot.lowMemory_ = value;
    }

    public static void setTotalSpaceInternal(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 4096;
        snapshot.totalSpaceInternal_ = value;
    }

    public static void setAvailableSpaceInternal(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 8192;
        snapshot.availableSpaceInternal_ = value;
    }

    public static void setTotalSpaceExternal(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 16384;
        snapshot.totalSpaceExternal_ = value;
    }

    public static void setAvailableSpaceExternal(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 32768;
        snapshot.availableSpaceExternal_ = value;
    }

    public static void setTotalRxBytes(DeviceSnapshot snapshot, long value) {
        // The traffic counters take bits 16 through 23 (65536 up to 8388608), one per counter.
        snapshot.bitField0_ |= 65536;
        snapshot.totalRxBytes_ = value;
    }

    public static void setTotalTxBytes(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 131072;
        snapshot.totalTxBytes_ = value;
    }

    public static void setMobileRxBytes(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 262144;
        snapshot.mobileRxBytes_ = value;
    }

    public static void setMobileTxBytes(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 524288;
        snapshot.mobileTxBytes_ = value;
    }

    public static void setTotalTcpBytesReceived(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 1048576;
        snapshot.totalTcpBytesReceived_ = value;
    }

    public static void setTotalTcpBytesSent(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 2097152;
        snapshot.totalTcpBytesSent_ = value;
    }

    public static void setMobileTcpBytesReceived(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 4194304;
        snapshot.mobileTcpBytesReceived_ = value;
    }

    public static void setMobileTcpBytesSent(DeviceSnapshot snapshot, long value) {
        snapshot.bitField0_ |= 8388608;
        snapshot.mobileTcpBytesSent_ = value;
    }

    public static void setConsumedTotalPower(DeviceSnapshot snapshot, double value) {
        // The power totals are doubles and take bits 24 through 27.
        snapshot.bitField0_ |= 16777216;
        snapshot.consumedTotalPower_ = value;
    }

    public static void setConsumedScreenPower(DeviceSnapshot snapshot, double value) {
        snapshot.bitField0_ |= 33554432;
        snapshot.consumedScreenPower_ = value;
    }

    public static void setConsumedWifiPower(DeviceSnapshot snapshot, double value) {
        snapshot.bitField0_ |= 67108864;
        snapshot.consumedWifiPower_ = value;
    }

    public static void setConsumedBluetoothPower(DeviceSnapshot snapshot, double value) {
        snapshot.bitField0_ |= 134217728;
        snapshot.consumedBluetoothPower_ = value;
    }

    public static void setMacAddress(DeviceSnapshot snapshot, String value) {
        // Both getClass calls throw NullPointerException on null before any write, so a failed
        // call leaves the presence bit and the field unchanged.
        snapshot.getClass();
        value.getClass();
        snapshot.bitField0_ |= 268435456;
        snapshot.macAddress_ = value;
    }

    public static void setMacOrgUniqId(DeviceSnapshot snapshot, String value) {
        snapshot.getClass();
        value.getClass();
        snapshot.bitField0_ |= 536870912;
        snapshot.macOrgUniqId_ = value;
    }

    public static void addPhoneSignalStrengthTimes(DeviceSnapshot snapshot, long value) {
        Internal.LongList list = snapshot.phoneSignalStrengthTimes_;
        // Copy on first write: the starting list is shared and unmodifiable, so it is replaced by
        // a mutable copy before addLong, and later calls append to that copy.
        if (!list.isModifiable()) {
            snapshot.phoneSignalStrengthTimes_ = GeneratedMessageLite.mutableCopy(list);
        }
        // Repeated values keep call order and may repeat; nothing here deduplicates them.
        snapshot.phoneSignalStrengthTimes_.addLong(value);
    }

    public static void addScreenBrightnessTimes(DeviceSnapshot snapshot, long value) {
        Internal.LongList list = snapshot.screenBrightnessTimes_;
        // Same copy-before-append step as for phoneSignalStrengthTimes_, on its own list.
        if (!list.isModifiable()) {
            snapshot.screenBrightnessTimes_ = GeneratedMessageLite.mutableCopy(list);
        }
        snapshot.screenBrightnessTimes_.addLong(value);
    }

    public static void addBootTimestamp(DeviceSnapshot snapshot, BootTime value) {
        snapshot.getClass();
        value.getClass();
        // The null checks above run before the list is touched, so a null element is never added
        // and no copy is made for it.
        Internal.ProtobufList<BootTime> list = snapshot.bootTimestamp_;
        if (!list.isModifiable()) {
            snapshot.bootTimestamp_ = GeneratedMessageLite.mutableCopy(list);
        }
        snapshot.bootTimestamp_.add(value);
    }

    public static void addChargingTime(DeviceSnapshot snapshot, PlugEvent value) {
        snapshot.getClass();
        value.getClass();
        Internal.ProtobufList<PlugEvent> list = snapshot.chargingTime_;
        // The charging list gets its own copy, separate from the boot-time and Wi-Fi lists.
        if (!list.isModifiable()) {
            snapshot.chargingTime_ = GeneratedMessageLite.mutableCopy(list);
        }
        snapshot.chargingTime_.add(value);
    }

    public static void addWifiMacAddress(DeviceSnapshot snapshot, ConnectionInfo value) {
        snapshot.getClass();
        value.getClass();
        Internal.ProtobufList<ConnectionInfo> list = snapshot.wifiMacAddress_;
        // The same copy-before-add rule as the other lists.
        if (!list.isModifiable()) {
            snapshot.wifiMacAddress_ = GeneratedMessageLite.mutableCopy(list);
        }
        snapshot.wifiMacAddress_.add(value);
    }

    public static DeviceMetricsBuilder newBuilder() {
        // createBuilder reaches dynamicMethod with NEW_BUILDER, which is why the cast to
        // DeviceMetricsBuilder holds.
        return (DeviceMetricsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DeviceSnapshot getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Runs once when the class loads, so the runtime can find the default instance by class,
        // for example when parsing a nested DeviceSnapshot.
        GeneratedMessageLite.registerDefaultInstance(DeviceSnapshot.class, DEFAULT_INSTANCE);
    }
}
