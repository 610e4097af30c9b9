/*
 * Exposes a shared instance and a shared DefaultEncoder as static fields.
 */
package encoders.defaults;

public final class Encoders implements EncoderSetup {
    public static final Encoders INSTANCE = new Encoders();
    public static final DefaultEncoder encoder = new DefaultEncoder();
}
