package app.scan5;

/**
 * Plain holder pairing a tag name with its integer version.
 */
public final class VersionedTag {
    public String tagName;
    public int tagVersion;
}
