/*
 * Gson deserializer that unwraps a response envelope into HttpResult. It reads status_code and
 * message, and only for status 200 deserializes data into the target type's first generic
 * argument. Non-object JSON yields an empty HttpResult.
 */
package com.evmeto.previewimage.module_image_preview.network.deser;

import com.evmeto.previewimage.module_image_preview.network.retrofit.HttpResult;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ResultJsonDeser implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseResult(json, typeOfT, context);
    }

    public HttpResult<?> parseResult(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        HttpResult result = new HttpResult();
        if(json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement statusCodeJe = jsonObject.get("status_code");
            //   code
            int statusCode = statusCodeJe.getAsInt();
            result.statusCode = statusCode;
            //  message
            JsonElement resultMessageJe = jsonObject.get("message");
            result.message = resultMessageJe.getAsString();
            //  data
            JsonElement dataJe = jsonObject.get("data");
            if (statusCode == 200) {
                // The registered type must be parameterized; for example, HttpResult<User> gives
                // User. For any status other than 200, data stays unset.
                Type actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments()[0];
                result.data = context.deserialize(dataJe, actualTypeArguments);
            }
        }
        return result;

    }



}
