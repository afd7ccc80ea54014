/*
 * Work item in the SETTINGS category that applies the pending outgoing caller id to the profile
 * data, saves the profile to "data.js" through storage, and reports the outcome to the listener
 * kept in the caller-id settings. The whole run holds the lock on that settings object.
 */
package max;

import com.cysadex.cp.Columbus.R;

import java.io.IOException;
import java.util.EnumSet;
import kotlin.jvm.internal.Intrinsics;

public final class ChangeOutgoingCallerIdWorkItem extends WorkItem {
    public final EnumSet<WorkItemCategory> categories;
    /**
     * Evaluated after the superclass constructor returns, so services must already be set by then.
     */
    public final ChangeOutgoingCallerIdData settings = services.settingsData.outgoingCallerId;

    public ChangeOutgoingCallerIdWorkItem(WorkItemParameters workItemParameters) {
        super(workItemParameters, "ChangeOutgoingCallerIdWorkItem", 137438953472L, 0L);
        Intrinsics.checkNotNullParameter(workItemParameters, "parameters");
        EnumSet<WorkItemCategory> of = EnumSet.of(WorkItemCategory.SETTINGS);
        Intrinsics.checkNotNullExpressionValue(of, "EnumSet.of(WorkItemCategories.SETTINGS)");
        this.categories = of;
    }

    @Override
    public EnumSet<WorkItemCategory> getCategories() {
        return this.categories;
    }

    @Override
    public long execute() {
        Logger logger = this.services.log;
        JsonBuilders.appendAndLog(new StringBuilder(), this.name, " running", logger);
        // Holding this lock for the whole run keeps the listener, the state read and the callback
        // from interleaving with other code synchronized on the same settings object.
        synchronized (this.settings) {
            TaskCallback.Listener callback = this.settings.getListener();
            // A missing listener throws here, before the profile is changed or saved.
            Intrinsics.checkNotNull(callback);
            ProfileData profileData = this.services.profile.data;
            CallerId callerId = this.settings.state;
            // Checked before the assignment below, so a missing profile leaves the data unchanged.
            if (profileData == null) {
                throw new NullPointerException();
            }
            Intrinsics.checkNotNullParameter(callerId, "<set-?>");
            profileData.callerId = callerId;
            try {
                // Lets the IOException handler below compile.
                if (false) {
                    throw (IOException) null;
                }
                this.services.storage.save(this.services.profile.data, "data.js");
                callback.onSuccess();
            } catch (IOException e) {
                this.services.log.error("IOException", e);
                callback.onFailure(this.context.getString(R.string.ERROR_NETWORK_ERROR));
            } catch (Exception e2) {
                this.services.log.error("Unexpected exception", e2);
                callback.onFailure(this.context.getString(R.string.ERROR_CHANGE_SETTING_UNEXPECTED));
            } finally {
                this.services.log.info(this.name + " completed");
            }
        }
        // Returns 0 whenever the try block has run, whether it ended in success or failure.
        return 0L;
    }
}
