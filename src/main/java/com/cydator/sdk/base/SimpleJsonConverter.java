package com.cydator.sdk.base;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Maps JSON objects to and from plain classes by their instance fields (strings, numbers,
 * booleans and nested plain classes).
 */
public class SimpleJsonConverter {

    /** null when the text is not a JSON object of that shape */
    public static <T> T fromJson(Class<T> type, String json) {
        try {
            return fromJson(type, new JSONObject(json));
        } catch (Exception e) {
            GameSpeederInnerLog.w("fromJson failed: " + e);
            return null;
        }
    }

    private static <T> T fromJson(Class<T> type, JSONObject json) throws Exception {
        // The type, and every nested type, needs a no-argument constructor.
        T result = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getDeclaredFields()) {
            // Static fields and missing or null keys are skipped, so those fields keep their
            // constructor defaults.
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            Class<?> ft = field.getType();
            String name = field.getName();
            if (ft == String.class) field.set(result, json.getString(name));
            else if (ft == int.class || ft == Integer.class) field.set(result, json.getInt(name));
            else if (ft == long.class || ft == Long.class) field.set(result, json.getLong(name));
            else if (ft == boolean.class || ft == Boolean.class) field.set(result, json.getBoolean(name));
            else if (ft == double.class || ft == Double.class) field.set(result, json.getDouble(name));
            else if (ft == float.class || ft == Float.class) field.set(result, (float) json.getDouble(name));
            else field.set(result, fromJson(ft, json.getJSONObject(name)));
        }
        return result;
    }

    public static String toJson(Object input) {
        try {
            return toJsonObject(input).toString();
        } catch (Exception e) {
            GameSpeederInnerLog.e(e);
            // Falls back to an empty object, so a post still sends valid JSON.
            return "{}";
        }
    }

    private static Object toJsonObject(Object input) throws Exception {
        if (input == null || input instanceof String || input instanceof Number || input instanceof Boolean) {
            // null becomes JSONObject.NULL, so the key is still written.
            return input == null ? JSONObject.NULL : input;
        }
        JSONObject json = new JSONObject();
        for (Field field : input.getClass().getDeclaredFields()) {
            // Synthetic fields, such as an inner class's outer reference, are left out.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            field.setAccessible(true);
            json.put(field.getName(), toJsonObject(field.get(input)));
        }
        return json;
    }
}
