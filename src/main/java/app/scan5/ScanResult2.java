/*
 * Counters and metadata for one scan run.
 */
package app.scan5;

public final class ScanResult2 {
    public String title;
    public String filePath;

    public int threatCount;
    public int safeCount;
    public int skippedCount;
    public int errorCount;
    public long scanTimeMillis;
    /**
     * Leaves every field at its default, so scanTimeMillis is 0.
     */
    public ScanResult2(){}

    /**
     * Starts all counts at zero and stamps the current wall-clock time in milliseconds.
     */
    public ScanResult2(String title, String filePath) {
        this.title = title;
        this.filePath = filePath;
        this.threatCount = 0;
        this.safeCount = 0;
        this.skippedCount = 0;
        this.errorCount = 0;
        this.scanTimeMillis = System.currentTimeMillis();
    }
}
