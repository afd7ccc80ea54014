package max;

import kotlinx.coroutines.Job;

/**
 * Job built on a parent job whose handleChildFailure returns false for every throwable it
 * receives.
 */
public final class ExceptionFilterPolicy extends BaseJob {
    public ExceptionFilterPolicy(Job parent) {
        super(parent);
    }

    @Override
    public boolean handleChildFailure(Throwable th) {
        return false;
    }
}
