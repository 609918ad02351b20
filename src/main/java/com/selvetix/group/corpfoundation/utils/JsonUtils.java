package com.selvetix.group.corpfoundation.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Plain Gson: a field of type Object gets a String, a Double, a Boolean or a map, as the
 * handlers cast it.
 */
public class JsonUtils {

    /**
     * One shared Gson for every call; Gson may be used from several threads at once.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        // The TypeToken keeps generic types such as a list of beans, which a Class cannot express.
        return gson.fromJson(json, typeToken.getType());
    }
}
