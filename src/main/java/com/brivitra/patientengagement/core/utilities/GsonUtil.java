/*
 * Keeps one shared Gson instance and a type adapter that converts a string map to and from a JSON
 * array of Key/Value objects.
 */
package com.brivitra.patientengagement.core.utilities;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class GsonUtil {
    /**
     * Created once with default settings and handed to every caller of getGson.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * A map of strings as the server lists it: [{"Key": k, "Value": v}, …], read back into a map in
     * the list's order.
     */
    public static class ListToMapAdapter extends TypeAdapter<Map<String, String>> {
        @Override
        public void write(JsonWriter out, Map<String, String> map) throws IOException {
            out.beginArray();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                out.beginObject().name("Key").value(entry.getKey()).name("Value").value(entry.getValue()).endObject();
            }
            out.endArray();
        }

        @Override
        public Map<String, String> read(JsonReader in) throws IOException {
            // LinkedHashMap keeps keys in the array's order. A repeated Key overwrites the earlier
            // value but keeps its first position.
            Map<String, String> map = new LinkedHashMap<>();
            in.beginArray();
            while (in.hasNext()) {
                String key = null;
                String value = null;
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    // Unknown names are skipped so extra fields don't stop parsing. A missing Key
                    // or Value stays null, so [{"Value":"x"}] yields the entry null→x.
                    if (name.equals("Key")) key = in.nextString();
                    else if (name.equals("Value")) value = in.nextString();
                    else in.skipValue();
                }
                in.endObject();
                map.put(key, value);
            }
            in.endArray();
            return map;
        }
    }
}
