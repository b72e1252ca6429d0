/*
 * Converts BeaconType constants to and from their JSON string form for Gson, using two lookup maps
 * built once at class load from each constant's text field. Reading maps a string to its constant
 * and rejects anything not in the table; writing does the reverse lookup.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.connection.internal.properties.BeaconType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BroadcastingSchemeAdapter implements JsonSerializer<BeaconType>, JsonDeserializer<BeaconType> {
    static final Map<String, BeaconType> schemeByName;
    static final Map<BeaconType, String> nameByScheme;
    static {
        Map<String, BeaconType> m = new HashMap<>();
        m.put(BeaconType.NEARABLE.text, BeaconType.NEARABLE);
        m.put(BeaconType.IBEACON.text, BeaconType.IBEACON);
        m.put(BeaconType.EDDYSTONE_URL.text, BeaconType.EDDYSTONE_URL);

        Map<BeaconType, String> n = new HashMap<>();
        // Inverts the name table so both directions come from one source; the three constants are
        // distinct, so no entry is overwritten.
        for (String key : m.keySet()) {
            n.put(m.get(key), key);
        }
        schemeByName = Collections.unmodifiableMap(m);
        nameByScheme = Collections.unmodifiableMap(n);
    }
    @Override
    public BeaconType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // The match is exact and case-sensitive; any other string throws JsonParseException out of
        // the deserializer.
        if (schemeByName.containsKey(json.getAsString()))
            return schemeByName.get(json.getAsString());
        else
            throw new JsonParseException("Unknown broadcasting scheme.");
    }

    @Override
    public JsonElement serialize(BeaconType src, Type typeOfSrc, JsonSerializationContext context) {
        // Only the three constants registered above have a name in this table.
        return new JsonPrimitive(nameByScheme.get(src));
    }
}
