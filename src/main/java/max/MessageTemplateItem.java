/*
 * Base for message template items read from JSON. parseFromJson copies type, fall_back and version
 * from a Gson object into a given instance and returns that same instance. isSupported asks the
 * template object from PTApp.getInstance() whether this type and version are supported.
 */
package max;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zipow.videobox.ptapp.PTApp;
import com.zipow.videobox.ptapp.mm.ZoomMessageTemplate;

public class MessageTemplateItem {
    @Nullable
    public String fall_back = null;
    public String type;
    public int version;

    @Nullable
    public static <T extends MessageTemplateItem> T parseFromJson(@Nullable JsonObject jsonObject, @Nullable T t) {
        JsonElement jsonElement;
        // A missing object or target gives null rather than an empty item.
        if (jsonObject == null || t == null) {
            return null;
        }
        // Only primitive values are read, so an array or object under "type" leaves the field as
        // it was.
        if (jsonObject.has("type") && (jsonElement = jsonObject.get("type")) != null && jsonElement.isJsonPrimitive()) {
            ((MessageTemplateItem) t).type = jsonElement.getAsString();
        }
        if (jsonObject.has("fall_back")) {
            JsonElement jsonElement2 = jsonObject.get("fall_back");
            if (jsonElement2 != null && jsonElement2.isJsonPrimitive()) {
                ((MessageTemplateItem) t).fall_back = jsonElement2.getAsString();
            }
        }
        // Unlike the two string fields, version is read without a primitive check, so a
        // non-numeric or JSON null value makes getAsInt throw out of parseFromJson.
        if (jsonObject.has("version")) {
            JsonElement jsonElement3 = jsonObject.get("version");
            if (jsonElement3 != null) {
                ((MessageTemplateItem) t).version = jsonElement3.getAsInt();
            }
        }
        return t;
    }

    public boolean isSupported() {
        ZoomMessageTemplate zoomMessageTemplate = PTApp.getInstance().getZoomMessageTemplate();
        if (zoomMessageTemplate == null) {
            // With no template object available, every item counts as unsupported.
            return false;
        }
        return zoomMessageTemplate.isSupportItem(this.type, this.version);
    }
}
