package com.ralrivik.dal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * The body of a QOSD Firebase message (the "body" data key), a JSON object:
 * {"Command":"NewMessage","SentDateEpoch":1718000000,"Data":{...}}. Data holds the command's
 * values; for NewMessage the message's fields as GetMessages gives them (MessageId, SenderName,
 * Subject, Body, Priority, SentDateEpoch), where only MessageId is required.
 */
public class QuatenusMessageBody {

    private final String command;
    private final long sentDateEpoch;
    private final JsonObject data;

    public QuatenusMessageBody(String command, long sentDateEpoch, JsonObject data) {
        this.command = command;
        this.sentDateEpoch = sentDateEpoch;
        this.data = data != null ? data : new JsonObject();
    }

    /**
     * Reads a body; null when the text is not such a JSON object or has no Command.
     */
    public static QuatenusMessageBody fromJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            String command = getString(object, "Command");
            if (command == null || command.isEmpty()) {
                return null;
            }
            long sent = getLong(object, "SentDateEpoch", -1L);
            JsonElement data = object.get("Data");
            return new QuatenusMessageBody(command, sent,
                    data != null && data.isJsonObject() ? data.getAsJsonObject() : null);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }

    /** The member as text; null when missing or null. */
    public static String getString(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    /** The member as a number; fallback when missing, null or not a number. */
    public static long getLong(JsonObject object, String name, long fallback) {
        String value = getString(object, name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getCommand() {
        return command;
    }

    /** When the server sent it (epoch seconds), -1 when not given. */
    public long getSentDateEpoch() {
        return sentDateEpoch;
    }

    /** The command's values; empty when none were given. */
    public JsonObject getData() {
        return data;
    }
}
