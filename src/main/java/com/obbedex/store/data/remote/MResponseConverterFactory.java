/*
 * Retrofit converter factory that delegates request bodies to JsonConverterFactory and sends
 * response bodies to MResponseConverter. A response is left to later factories when the method
 * carries @RawResponse or the response type's class carries @RawType.
 */
package com.obbedex.store.data.remote;

import annotation.RawResponse;
import annotation.RawType;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.AppData$$JsonObjectMapper;
import com.obbedex.store.data.search.SearchMixData$$JsonObjectMapper;

import converter.JsonConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.obbedex.store.data.search.SearchMixData;

public class MResponseConverterFactory extends Converter.Factory {
    /**
     * Request-body serialization is fully delegated to this factory.
     */
    JsonConverterFactory delegate = JsonConverterFactory.create();
    /**
     * These registrations are global to LoganSquare, not limited to this factory. SearchMixData is
     * read with its own mapper.
     */
    public MResponseConverterFactory(){
        LoganSquare.registerTypeConverter(AppData.class, new AppData$$JsonObjectMapper());
        LoganSquare.registerTypeConverter(SearchMixData.class, new SearchMixData$$JsonObjectMapper());
    }
    public static MResponseConverterFactory create() {
        return new MResponseConverterFactory();
    }

    @Override
    public Converter requestBodyConverter(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit to try the next registered converter factory, so raw calls
        // bypass envelope handling.
        Annotation[] methodAnnotations = annotations;
        for (Annotation a : methodAnnotations) {
            if (a.annotationType().equals(RawResponse.class)) {
                return null;
            }
        }
        // For a generic type only the raw class is checked: List<AppData> looks at List, not at
        // AppData.
        if (type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            if (rawType instanceof Class && ((Class) rawType).isAnnotationPresent(RawType.class)) {
                return null;
            }
        } else if (type instanceof Class) {
            if (((Class) type).isAnnotationPresent(RawType.class))
                return null;
        }
        // A new converter is created for each lookup and holds the declared type.
        return new MResponseConverter(type);
    }
}
