/*
 * Builds the JSON body of a delete action, with one object holding each deleted contact's UID.
 * Example: UIDs u1 and u2 give {"_Action":"delete","Contact":[{"UID":"u1"},{"UID":"u2"}]}; an
 * empty list gives an empty Contact array.
 */
package max;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class DeleteContactsRequest extends SyncRequest {
    public static final Logger LOG = new Logger(DeleteContactsRequest.class);
    public final ArrayList<DeletedContact> deletedContacts;

    public DeleteContactsRequest(ArrayList<DeletedContact> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "deletedContacts");
        // The given list is kept by reference, so later changes to it show up in toJson.
        this.deletedContacts = arrayList;
    }

    @Override // max.SyncRequest
    public ArrayList<DeletedContact> getDeletedContacts() {
        return this.deletedContacts;
    }

    @Override // max.SyncRequest
    public String toJson() {
        StringBuilder builder = JsonBuilders.newBuilder("{\"_Action\":\"delete\",\"Contact\":[");
        for (DeletedContact deletedContact : getDeletedContacts()) {
            // Objects are separated by commas, with none after the last.
            if (builder.charAt(builder.length() - 1) == '}') {
                builder.append(',');
            }
            builder.append("{\"UID\":\"");
            builder.append(deletedContact.uid);
            builder.append("\"}");
        }
        String sb = builder.append("]}").toString();
        Intrinsics.checkNotNullExpressionValue(sb, "builder.toString()");
        LOG.debug("delete data: " + sb);
        return sb;
    }
}
