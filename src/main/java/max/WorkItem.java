package max;

import android.content.Context;

import java.util.EnumSet;

/** A unit of background work. execute returns 0 when done, else the ms to wait before retrying. */
public abstract class WorkItem {
    public final WorkServices services;
    public final Context context;
    public final String name;
    public final long typeBit;

    public WorkItem(WorkItemParameters parameters, String name, long typeBit, long blockedBy) {
        this.services = parameters.services;
        this.context = parameters.context;
        this.name = name;
        this.typeBit = typeBit;
    }

    public abstract EnumSet<WorkItemCategory> getCategories();

    /**
     * Runs on WorkScheduler's single thread; for once-only items, a value above 0 schedules
     * another run.
     */
    public abstract long execute();

    /**
     * By default an item runs once; override this and return a WorkSchedule.Timed to repeat it.
     */
    public WorkSchedule getSchedule() {
        return WorkSchedule.ONCE;
    }
}
