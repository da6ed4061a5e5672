package pelbevel.network;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Lecture des reponses JSON de l'API FDJ. Gson fait l'analyse : les objets deviennent des Map,
 * les tableaux des List et les nombres des Number.
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String json) {
        return GSON.fromJson(json, Map.class);
    }

    /**
     * An absent key, or a value that is not a list, gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> getList(Map<String, Object> map, String key) {
        Object val = map.get(key);
        return val instanceof List ? (List<Object>) val : Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getObject(Map<String, Object> map, String key) {
        Object val = map.get(key);
        return val instanceof Map ? (Map<String, Object>) val : null;
    }

    public static String getString(Map<String, Object> map, String key) {
        Object val = map.get(key);
        return val != null ? val.toString() : null;
    }

    public static int getInt(Map<String, Object> map, String key, int def) {
        Object val = map.get(key);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    public static double getDouble(Map<String, Object> map, String key, double def) {
        Object val = map.get(key);
        return val instanceof Number ? ((Number) val).doubleValue() : def;
    }
}
