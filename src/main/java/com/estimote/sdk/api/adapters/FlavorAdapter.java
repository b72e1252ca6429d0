/*
 * Translates BeaconColor constants to and from short lowercase flavour names for Gson, using
 * forward and reverse tables built once at class load. Reading is forgiving, lowercasing the input
 * first and falling back to UNKNOWN, while writing emits the short name from the table.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.BeaconColor;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FlavorAdapter implements JsonSerializer<BeaconColor>, JsonDeserializer<BeaconColor> {
    static final Map<String, BeaconColor> flavorByName;
    static final Map<BeaconColor, String> nameByFlavor;
    static {
        Map<String, BeaconColor> m = new HashMap<>();
        m.put("mint", BeaconColor.MINT_COCKTAIL);
        m.put("blueberry", BeaconColor.BLUEBERRY_PIE);
        m.put("ice", BeaconColor.ICY_MARSHMALLOW);
        m.put("beetroot", BeaconColor.SWEET_BEETROOT);
        m.put("lemon", BeaconColor.LEMON_TART);
        m.put("candy", BeaconColor.CANDY_FLOSS);
        m.put("vanilla", BeaconColor.VANILLA_JELLO);
        m.put("liquorice", BeaconColor.LIQUORICE_SWIRL);
        m.put("white", BeaconColor.WHITE);
        m.put("transparent", BeaconColor.TRANSPARENT);
        m.put("unknown", BeaconColor.UNKNOWN);

        Map<BeaconColor, String> n = new HashMap<>();
        // The eleven names map to distinct constants, so the reverse table is a full inverse of
        // the forward one.
        for (String key : m.keySet()) {
            n.put(m.get(key), key);
        }
        flavorByName = Collections.unmodifiableMap(m);
        nameByFlavor = Collections.unmodifiableMap(n);
    }

    @Override
    public BeaconColor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Input is lowercased with the default locale before lookup, so "Mint" and "MINT" both
        // yield MINT_COCKTAIL; an unlisted name such as "red" yields UNKNOWN.
        if (flavorByName.containsKey(json.getAsString().toLowerCase()))
            return flavorByName.get(json.getAsString().toLowerCase());
        else
            return BeaconColor.UNKNOWN;
    }

    @Override
    public JsonElement serialize(BeaconColor src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the short key, not the constant name: LEMON_TART becomes "lemon".
        return new JsonPrimitive(nameByFlavor.get(src));
    }
}
