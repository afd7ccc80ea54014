package max;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs work items on their schedule, again after the delay one asks for when it fails. */
public class WorkScheduler {
    /**
     * With a single thread, two items never run at the same time.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /** The timed items' schedules by name: one each, a new one replacing the old. */
    public final Map<String, ScheduledFuture<?>> scheduled = new HashMap<>();

    public void submit(WorkItem item) {
        WorkSchedule schedule = item.getSchedule();
        if (schedule instanceof WorkSchedule.Timed) {
            WorkSchedule.Timed timed = (WorkSchedule.Timed) schedule;
            // put returns the future already stored under this name, so two schedules never share
            // one entry.
            ScheduledFuture<?> previous = scheduled.put(item.name,
                    executor.scheduleWithFixedDelay(() -> item.execute(), timed.minDelay, timed.maxDelay, TimeUnit.MILLISECONDS));
            if (previous != null) {
                // false lets a run already in progress finish.
                previous.cancel(false);
            }
        } else {
            run(item);
        }
    }

    public void run(WorkItem item) {
        executor.execute(() -> {
            long retry = item.execute();
            if (retry > 0) {
                // The retry goes back through run, so it can ask for another retry; a result of 0
                // or less ends the chain.
                executor.schedule(() -> run(item), retry, TimeUnit.MILLISECONDS);
            }
        });
    }
}
