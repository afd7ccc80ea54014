package max;

import kotlinx.coroutines.Job;

/**
 * Stand-in for a kotlinx-coroutines internal: a completable job that asks handleChildFailure
 * whether a child's failure cancels it.
 */
public class BaseJob extends kotlinx.coroutines.JobImpl {
    public BaseJob(Job parent) {
        super(parent);
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        return handleChildFailure(cause);
    }

    public boolean handleChildFailure(Throwable cause) {
        return super.childCancelled(cause);
    }
}
