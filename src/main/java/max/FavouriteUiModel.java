/*
 * Immutable display model for one favourite contact or group: id, name, presence text and level,
 * lookup URI, group flag and jid. Initials are derived from the name at construction. equals,
 * hashCode and toString cover the seven constructor fields and leave the derived initials out.
 */
package max;

import android.net.Uri;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class FavouriteUiModel {
    public final long contactId;
    /**
     * Derived from the name rather than passed in, so it is left out of equals and hashCode; two
     * models with equal names get the same initials.
     */
    public final String initials;
    public final boolean isGroup;
    public final String jid;
    public final Uri lookupUri;
    public final String name;
    public final String presence;
    /**
     * Nullable; equals and hashCode both handle null through areEqual and Objects.hashCode.
     */
    public final Integer presenceLevel;

    public FavouriteUiModel(long contactId, String name, String presence, Uri lookupUri, boolean isGroup, Integer presenceLevel, String jid) {
        this.contactId = contactId;
        this.name = name;
        this.presence = presence;
        this.lookupUri = lookupUri;
        this.isGroup = isGroup;
        this.presenceLevel = presenceLevel;
        this.jid = jid;
        String it = ContactDisplayUtils.initialsOrHash(name);
        // The check throws NullPointerException if initialsOrHash returns null, so initials is
        // never null once construction finishes.
        Intrinsics.checkNotNullExpressionValue(it, "ContactDisplayUtils.initialsOrHash(name)");
        this.initials = it;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FavouriteUiModel) {
                FavouriteUiModel favouriteUiModel = (FavouriteUiModel) obj;
                // Field-by-field comparison; areEqual treats two nulls as equal, so models that
                // both lack a lookup URI or jid can still be equal.
                if (!(this.contactId == favouriteUiModel.contactId) || !Intrinsics.areEqual(this.name, favouriteUiModel.name) || !Intrinsics.areEqual(this.presence, favouriteUiModel.presence) || !Intrinsics.areEqual(this.lookupUri, favouriteUiModel.lookupUri) || this.isGroup != favouriteUiModel.isGroup || !Intrinsics.areEqual(this.presenceLevel, favouriteUiModel.presenceLevel) || !Intrinsics.areEqual(this.jid, favouriteUiModel.jid)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits of the id together; each later field is
        // added and the sum multiplied by 31.
        int hashCode = Long.hashCode(this.contactId) * 31;
        int hashCode2 = (hashCode + Objects.hashCode(this.name)) * 31;
        int hashCode3 = (hashCode2 + Objects.hashCode(this.presence)) * 31;
        int hashCode4 = (hashCode3 + Objects.hashCode(this.lookupUri)) * 31;
        int hashCode5 = (hashCode4 + (this.isGroup ? 1 : 0)) * 31;
        int hashCode6 = (hashCode5 + Objects.hashCode(this.presenceLevel)) * 31;
        return hashCode6 + Objects.hashCode(this.jid);
    }

    @Override
    public String toString() {
        // Produces text such as "FavouriteUIModel(contactId=5, name=Ann, presence=null,
        // lookupUri=null, isGroup=false, presenceLevel=null, jid=x)", with finish adding the jid
        // and the closing parenthesis.
        StringBuilder builder = JsonBuilders.newBuilder("FavouriteUIModel(contactId=");
        builder.append(this.contactId);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", presence=");
        builder.append(this.presence);
        builder.append(", lookupUri=");
        builder.append(this.lookupUri);
        builder.append(", isGroup=");
        builder.append(this.isGroup);
        builder.append(", presenceLevel=");
        builder.append(this.presenceLevel);
        builder.append(", jid=");
        return JsonBuilders.finish(builder, this.jid, ")");
    }
}
