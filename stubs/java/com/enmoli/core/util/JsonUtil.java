// Stand-in for com.enmoli.core.util.JsonUtil, which no registry serves. It hands on to Gson.
package com.enmoli.core.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonUtil {

    /**
     * Reads json as rawType with the given type arguments, e.g.
     * fromJson(json, LinkedHashMap.class, String.class, NewsHandleInfo.class).
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<?> rawType, Type... typeArguments) {
        Type type = typeArguments.length == 0 ? rawType
                : TypeToken.getParameterized(rawType, typeArguments).getType();
        return (T) new Gson().fromJson(json, type);
    }
}
