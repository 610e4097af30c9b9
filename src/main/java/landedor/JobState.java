package landedor;

import kotlinx.coroutines.Job;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class JobState {
    public Job job;
    public boolean active;
    /**
     * Shared value built on first access.
     */
    public static final Lazy<JobState> lazyHolder = LazyKt.lazy(JobState::new);

}
