package app.scandata;

/**
 * A row of mars_sdk_task_key: the scan engine's task key of one package or file, with the
 * version, size and modification time it was made for.
 */
public final class TaskKeyRecord {
    public final int versionCode;
    public final long fileSize;
    public final long lastModified;
    public final String name;
    public final String taskKey;

    public TaskKeyRecord(int versionCode, long fileSize, long lastModified, String name, String taskKey) {
        this.versionCode = versionCode;
        this.fileSize = fileSize;
        this.lastModified = lastModified;
        this.name = name;
        this.taskKey = taskKey;
    }
}
