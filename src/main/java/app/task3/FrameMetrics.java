package app.task3;

/**
 * Frame counts of one screen trace: all frames, slow ones and frozen ones.
 */
public final class FrameMetrics {
    public final int totalFrames;
    public final int slowFrames;
    public final int frozenFrames;

    public FrameMetrics(int totalFrames, int slowFrames, int frozenFrames) {
        this.totalFrames = totalFrames;
        this.slowFrames = slowFrames;
        this.frozenFrames = frozenFrames;
    }
}
