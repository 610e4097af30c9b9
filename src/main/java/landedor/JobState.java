package landedor;

import kotlinx.coroutines.Job;
import lazy.LazyKt;
import lazy.LazyValue;

public final class JobState {
    public Job job;
    public boolean active;
    /**
     * Shared value built on first access by JobStateInitializer.INSTANCE.
     */
    public static final LazyValue lazyHolder = LazyKt.lazy(JobStateInitializer.INSTANCE);

}
