package max;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs work items on their schedule, again after the delay one asks for when it fails. */
public class WorkScheduler {
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public void submit(WorkItem item) {
        WorkSchedule schedule = item.getSchedule();
        if (schedule instanceof WorkSchedule.Timed) {
            WorkSchedule.Timed timed = (WorkSchedule.Timed) schedule;
            executor.scheduleWithFixedDelay(() -> item.execute(), timed.minDelay, timed.maxDelay, TimeUnit.MILLISECONDS);
        } else {
            run(item);
        }
    }

    public void run(WorkItem item) {
        executor.execute(() -> {
            long retry = item.execute();
            if (retry > 0) {
                executor.schedule(() -> run(item), retry, TimeUnit.MILLISECONDS);
            }
        });
    }
}
