package telemetry;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Job 40 (telemetry): the plug events of the device snapshot go out in protobuf wire form. */
public class PlugEventTest {

    @Test
    public void plugEventEncodesAndParsesBackOnTheWire() throws Exception {
        SensorStatsBuilder builder = PlugEvent.newBuilder();
        builder.addSensorStats(PlugState.UNPLUGGED);
        builder.setSensorTime(1000L);
        byte[] wire = ((PlugEvent) builder.build()).toByteArray();
        // field 1 (enum) = 1, field 2 (int64) = 1000
        assertArrayEquals(new byte[] {0x08, 0x01, 0x10, (byte) 0xe8, 0x07}, wire);

        PlugEvent parsed = (PlugEvent) PlugEvent.getDefaultInstance().getParserForType().parseFrom(wire);
        assertArrayEquals(wire, parsed.toByteArray());

        // A plug type the verifier does not know is kept as an unknown field, not as the type.
        byte[] unknownType = {0x08, 0x05, 0x10, 0x01};
        PlugEvent odd = (PlugEvent) PlugEvent.getDefaultInstance().getParserForType().parseFrom(unknownType);
        assertArrayEquals(new byte[] {0x10, 0x01, 0x08, 0x05}, odd.toByteArray());
    }
}
