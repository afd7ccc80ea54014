package max;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EventPayload extends MessageTemplateItem {
    @Nullable
    static public EventPayload parse(@Nullable JsonObject payloadJson) {
        // A null result means the JSON could not be parsed, and then no fields are read.
        EventPayload payload = parseFromJson(payloadJson, new EventPayload());
        if (payload == null) {
            return null;
        }

        // The values are read but not kept.
        if (payloadJson.has("event_id")) {
            // Only primitive values are read; an object or array under these keys is ignored.
            JsonElement element = payloadJson.get("event_id");
            if (element.isJsonPrimitive()) {
                element.getAsString();
            }
        }

        if (payloadJson.has("url")) {
            JsonElement element = payloadJson.get("url");
            if (element.isJsonPrimitive()) {
                element.getAsString();
            }
        }

        return payload;
    }
}
