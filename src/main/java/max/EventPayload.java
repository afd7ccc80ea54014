/*
 * Parses an event message-template payload from JSON, filling shared fields through parseFromJson
 * and then the optional event_id and url strings.
 */
package max;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EventPayload extends MessageTemplateItem {
    @Nullable
    public String event_id;
    @Nullable
    public String url;

    @Nullable
    static public EventPayload parse(@Nullable JsonObject payloadJson) {
        EventPayload payload = parseFromJson(payloadJson, new EventPayload());
        // Null from the base parser is passed on, so callers get null rather than a partly filled
        // payload.
        if (payload == null) {
            return null;
        }

        if (payloadJson.has("event_id")) {
            JsonElement element = payloadJson.get("event_id");
            // Only primitives are read: "event_id": 42 becomes "42", while an object, array or
            // JSON null leaves the field null.
            if (element.isJsonPrimitive()) {
                payload.event_id = element.getAsString();
            }
        }

        if (payloadJson.has("url")) {
            JsonElement element = payloadJson.get("url");
            if (element.isJsonPrimitive()) {
                payload.url = element.getAsString();
            }
        }

        return payload;
    }
}
