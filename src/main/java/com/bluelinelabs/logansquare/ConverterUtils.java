package com.bluelinelabs.logansquare;

import java.lang.reflect.Type;

/**
 * Turns a reflected generic type into LoganSquare's ParameterizedType, so that
 * LoganSquare.mapperFor can find the mapper of a generic response type at runtime. It sits in
 * LoganSquare's package because ConcreteParameterizedType is package-private.
 */
public final class ConverterUtils {
    private ConverterUtils() {
    }

    public static <T> ParameterizedType<T> parameterizedTypeOf(Type type) {
        return new ParameterizedType.ConcreteParameterizedType<>(type);
    }
}
