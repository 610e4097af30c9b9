package zip;

/**
 * A small value holder that several helpers share: the remote config fetch settings (kind 1, the
 * minimum fetch interval), a storage total and free size (kind 3: first, second) and a zip central
 * directory's size and offset (kind 4). The copy constructor freezes a builder into settings.
 */
public class FetchSettingsBuilder {
	public final int kind;
	public long minimumFetchIntervalInSeconds;
	public long first;
	public long second;
	public long size;
	public long offset;

	public FetchSettingsBuilder(int kind) {
		this.kind = kind;
	}

	public FetchSettingsBuilder(int kind, boolean flag) {
		this(kind);
	}

	public FetchSettingsBuilder(FetchSettingsBuilder other) {
		this.kind = other.kind;
		this.minimumFetchIntervalInSeconds = other.minimumFetchIntervalInSeconds;
		this.first = other.first;
		this.second = other.second;
		this.size = other.size;
		this.offset = other.offset;
	}

	public FetchSettingsBuilder setMinimumFetchIntervalInSeconds(long seconds) {
		this.minimumFetchIntervalInSeconds = seconds;
		return this;
	}

	public FetchSettingsBuilder setFetchIntervalSeconds(long seconds) {
		return setMinimumFetchIntervalInSeconds(seconds);
	}
}
