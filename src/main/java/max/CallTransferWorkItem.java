/*
 * Background work item named CallTransferWorkItem whose timed schedule is built from the shared
 * WorkConfig.callTransfer delay settings each time getSchedule is called.
 */
package max;

public final class CallTransferWorkItem extends BaseWorkItem {
    public CallTransferWorkItem(WorkItemParameters workItemParameters) {
        super(workItemParameters, "CallTransferWorkItem", 17179869184L);
    }

    @Override
    public WorkSchedule getSchedule() {
        TimingSettings settings = WorkConfig.callTransfer;
        return new WorkSchedule.Timed(settings.maxDelay, settings.minDelay);
    }
}
