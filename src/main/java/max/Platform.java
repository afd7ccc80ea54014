package max;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/** The coroutine job of one activity; made fresh for each activity that asks. */
public class Platform {
    /**
     * A root job with no parent, so cancelling it touches no other activity's job.
     */
    public final Job job = JobKt.Job(null);
}
