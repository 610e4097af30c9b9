package feature;

/**
 * The values of one caller-pattern download, held untyped: the GetPhonePatternInfoRequest that
 * asked for it, the pattern version (the unzip salt), the file's checksum and its update time.
 * RemoteFileTask reads them back when the download ends. Readers cast each field.
 */
public final class ConnectionFeature {
    public Object request;
    public Object version;
    public Object checksum;
    public Object updateTime;
}
