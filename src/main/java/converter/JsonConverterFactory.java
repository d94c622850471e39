/*
 * A Retrofit converter factory that turns every request body into UTF-8 JSON with LoganSquare. It
 * offers no response-body converter.
 */
package converter;

import com.bluelinelabs.logansquare.LoganSquare;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Writes request bodies as JSON through LoganSquare (the model's $$JsonObjectMapper).
 */
public final class JsonConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Claims every parameter type, because it never returns null. Any factory meant for
        // particular body types must therefore be registered before this one.
        return value -> RequestBody.create(LoganSquare.serialize(value), MEDIA_TYPE);
    }
}
