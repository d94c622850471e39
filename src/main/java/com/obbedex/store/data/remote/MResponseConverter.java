/*
 * Retrofit body converter that parses every response through MResponseMapper. On a success code it
 * returns either the envelope itself or just its data, depending on the declared type; on any
 * other code it throws ApiError.
 */
package com.obbedex.store.data.remote;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class MResponseConverter implements Converter {
    /**
     * The declared response type of the API method. It decides both how data is parsed and whether
     * the envelope or only its data is returned.
     */
    private Type type;

    public MResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public Object convert(Object value) throws IOException {
        return readBody((ResponseBody) value);
    }

    public MResponse parseResponse(ResponseBody body, Type type) throws IOException {
        InputStream bodyStream = null;
        try {
            bodyStream = body.byteStream();

            // For a declared MResponse<X>, wrapperType keeps MResponse<X> and type becomes X. For
            // raw MResponse the data type is null, so data is skipped. For any other declared
            // type, data is parsed directly as that type.
            Type wrapperType = null;
            boolean isWrapped = MResponseTypes.isMResponseType(type);
            if (isWrapped) {
                wrapperType = type;
                if (type instanceof ParameterizedType) {
                    ParameterizedType pType = (ParameterizedType) type;
                    type = pType.getActualTypeArguments()[0];
                } else {
                    // It's the MResponse without {M}.
                    type = null;
                }
            }
            JsonMapper jsonMapper = new MResponseMapper(wrapperType, type);
            MResponse jsonResponseObject = (MResponse) jsonMapper.parse(bodyStream);
            return jsonResponseObject;
        } finally {
            // The stream and the body are both closed, even when parsing throws.
            if (bodyStream != null) {
                bodyStream.close();
            }
            body.close();
        }
    }

    public Object readBody(ResponseBody body) throws IOException {
        boolean isWrapped = MResponseTypes.isMResponseType(type);
        MResponse wholeResponse = parseResponse(body, type);
        if (!wholeResponse.isSuccess()) {
            throw new ApiError(wholeResponse.getCode(), wholeResponse.getMsg());
        } else if (isWrapped) {
            return wholeResponse;
        } else {
            Object returnData = wholeResponse.getData();
            // A successful call declared as Object with no data gets a placeholder object, since
            // an RxJava 2 Observable cannot emit null.
            if ((returnData == null) && (this.type == Object.class)) {
                returnData = new Object();
            }
            return returnData;
        }
    }
}
