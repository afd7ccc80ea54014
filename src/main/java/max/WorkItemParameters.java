package max;

import android.content.Context;

/** What each work item is made with. */
public class WorkItemParameters {
    public final Context context;
    public final WorkServices services;

    /**
     * Each WorkItem copies both fields into its own fields in its constructor.
     */
    public WorkItemParameters(Context context, WorkServices services) {
        this.context = context;
        this.services = services;
    }
}
