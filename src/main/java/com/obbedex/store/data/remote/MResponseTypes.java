/*
 * Static helpers that tell whether a reflected type is MResponse, raw or generic, and pick the
 * LoganSquare mapper for a data type.
 */
package com.obbedex.store.data.remote;

import com.bluelinelabs.logansquare.ConverterUtils;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MResponseTypes {
    /**
     * Only the exact MResponse class matches; a subclass gives false.
     */
    public static boolean isMResponseType(Type type) {
        if (type instanceof Class) {
            Class c = (Class) type;
            return c.equals(MResponse.class);
        } else if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            return pt.getRawType() == MResponse.class;
        }
        return false;
    }

    /**
     * For Map<K,V> this returns V's mapper and for List<X> X's mapper, so callers iterate the
     * container themselves. Other generic types get LoganSquare's parameterized mapper, and a type
     * that is neither a Class nor a ParameterizedType, such as a wildcard, gives null.
     */
    public static JsonMapper mapperFor(final Type type) {
        JsonMapper jsonMapper;
        if (type instanceof Class) {
            jsonMapper = LoganSquare.mapperFor((Class)type);
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType)type;
            Type[] paramTypes = parameterizedType.getActualTypeArguments();
            Type paramType = paramTypes[0];
            Type rawType = parameterizedType.getRawType();
            if (rawType == Map.class || rawType == HashMap.class) {
                jsonMapper = LoganSquare.mapperFor((Class)paramTypes[1]);
            } else if (rawType == List.class || rawType == ArrayList.class){
                jsonMapper = LoganSquare.mapperFor((Class)paramType);
            } else {
                jsonMapper = LoganSquare.mapperFor(ConverterUtils.parameterizedTypeOf(type));
            }
        } else {
            jsonMapper = null;
        }
        return jsonMapper;
    }
}
