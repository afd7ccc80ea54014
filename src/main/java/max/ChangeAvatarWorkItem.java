/*
 * Pushes a new avatar into a service indication as a meetings-category work item and reports the
 * outcome. The constructor stores the indication and the change data and fixes the category set.
 * execute copies the avatar onto the indication and hands it, as a one-element list, to the shared
 * ServiceIndicationHandler instance. It then calls the change data's callback with success, or
 * with the exception's message on failure, so the callback must be set before execute runs.
 */
package max;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class ChangeAvatarWorkItem extends WorkItem {
    public final EnumSet<WorkItemCategory> categories;
    public final ServiceIndication serviceIndication;
    public final AvatarChangeData changeAvatarData;

    @Override
    public EnumSet<WorkItemCategory> getCategories() {
        return this.categories;
    }

    @Override
    public long execute() {
        TaskCallback.Listener callbackOrNull = this.changeAvatarData.getCallback();
        // Throws before any work if no callback was set, so an outcome is never applied without
        // someone to hear about it.
        Intrinsics.checkNotNull(callbackOrNull);

        try {
            // Mutates the indication object passed to the constructor, not a copy.
            this.serviceIndication.avatar = this.changeAvatarData.avatar;
            List serviceIndication = new ArrayList();
            serviceIndication.add(this.serviceIndication);
            ServiceIndicationHandler.instance.apply(serviceIndication);

            callbackOrNull.onSuccess();
        } catch (Exception exception) {
            // The message may be null, for exceptions created without one.
            callbackOrNull.onFailure(exception.getMessage());
        }

        return 0;
    }


    public ChangeAvatarWorkItem(WorkItemParameters parameters, ServiceIndication serviceIndication, AvatarChangeData changeAvatarData) {
        super(parameters, "ChangeAvatarWorkItem", 128L, 0L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        Intrinsics.checkNotNullParameter(serviceIndication, "serviceIndication");
        Intrinsics.checkNotNullParameter(changeAvatarData, "changeAvatarData");

        this.serviceIndication = serviceIndication;
        this.changeAvatarData = changeAvatarData;

        Set service = EnumSet.of(WorkItemCategory.MEETINGS);
        Intrinsics.checkNotNullExpressionValue(service, "EnumSet.of(WorkItemCategories.MEETINGS)");
        this.categories = (EnumSet)service;
    }
}
