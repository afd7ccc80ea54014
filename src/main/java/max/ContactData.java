/*
 * Holds one data row of a contact: MIME type, id, primary flag, type code, optional label, a flag
 * and an array of string values, with value equality and a log-friendly toString. Slot 0 of the
 * values array is the main value and slot 1 the secondary one. The single-value constructor builds
 * a five-slot array with only slot 0 filled. getDisplayLabel picks the phone type label for
 * Android phone rows and the generic type label for everything else.
 */
package max;

import java.util.Arrays;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class ContactData {

    public String mimetype;

    public final Long id;
    public boolean isPrimary;
    public int dataType;
    public final String label;
    public final boolean flag;

    /**
     * The array is stored as passed, not copied, so setValue writes into the caller's array and
     * changes made by the caller show up here.
     */
    public final String[] values;

    /**
     * Delegates with a null label.
     */
    public ContactData(String mimetype, Long id, boolean isPrimary, int dataType, boolean flag, String[] values) {
        this(mimetype, id, isPrimary, dataType, null, flag, values);
    }

    public ContactData(String mimetype, Long id, boolean isPrimary, int dataType, String label, boolean flag, String[] values) {
        Intrinsics.checkNotNullParameter(values, "values");
        this.mimetype = mimetype;
        this.id = id;
        this.isPrimary = isPrimary;
        this.dataType = dataType;
        this.label = label;
        this.flag = flag;
        this.values = values;
    }

    public final String getSecondaryValue() {
        // Throws ArrayIndexOutOfBoundsException when the array has fewer than two slots.
        return this.values[1];
    }

    public final String getValue() {
        return this.values[0];
    }

    public final String getDisplayLabel(ContactUtils contactUtils) {
        Intrinsics.checkNotNullParameter(contactUtils, "contactUtils");
        // "vnd.android.cursor.item/phone_v2" is the Android contacts phone item type; rows of any
        // other MIME type, or with a null MIME type, use the generic label lookup.
        return Intrinsics.areEqual("vnd.android.cursor.item/phone_v2", this.mimetype) ? contactUtils.getPhoneTypeLabel(this.dataType, this.label) : contactUtils.getTypeLabel(this.dataType, this.label);
    }

    public final String getDisplayValue() {
        return this.values[0];
    }

    /**
     * Changes values[0] in place, and with it hashCode, so an instance should not be changed while
     * it sits in a hash-based collection.
     */
    public final void setValue(String value) {
        this.values[0] = value;
    }

    @Override
    public String toString() {
        StringBuilder builder = JsonBuilders.newBuilder("ContactData(");
        builder.append(this.mimetype);
        builder.append(',');
        builder.append(this.dataType);
        builder.append(',');
        // Only the first value is printed, and it is passed through LogSanitizer; id, label and
        // flag are left out, giving for example "ContactData(mime,2,<sanitized>,true)".
        builder.append(LogSanitizer.sanitize(this.values[0]));
        builder.append(',');
        builder.append(this.isPrimary);
        builder.append(')');
        return builder.toString();
    }

    public ContactData(String mimetype, Long id, boolean isPrimary, int dataType, boolean flag, String value) {
        // Builds a five-slot array with only slot 0 set, so getSecondaryValue returns null for
        // these rows.
        this(mimetype, id, isPrimary, dataType, flag, new String[]{value, null, null, null, null});
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ContactData) {
                ContactData contactData = (ContactData) obj;
                // The values array is compared through Intrinsics.areEqual rather than element by
                // element, which stays consistent with hashCode only as far as that call goes.
                if (!Intrinsics.areEqual(this.mimetype, contactData.mimetype) || !Intrinsics.areEqual(this.id, contactData.id) || this.isPrimary != contactData.isPrimary || this.dataType != contactData.dataType || !Intrinsics.areEqual(this.label, contactData.label) || this.flag != contactData.flag || !Intrinsics.areEqual(this.values, contactData.values)) {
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
        // Folds the fields in the same order equals compares them, multiplying by 31 at each step;
        // Arrays.hashCode hashes the values by content.
        int hashCode = Objects.hashCode(this.mimetype) * 31;
        int hashCode2 = (hashCode + Objects.hashCode(this.id)) * 31;
        int hashCode3 = (((hashCode2 + (this.isPrimary ? 1 : 0)) * 31) + this.dataType) * 31;
        int hashCode4 = (hashCode3 + Objects.hashCode(this.label)) * 31;
        int hashCode5 = (hashCode4 + (this.flag ? 1 : 0)) * 31;
        return hashCode5 + Arrays.hashCode(this.values);
    }
}
