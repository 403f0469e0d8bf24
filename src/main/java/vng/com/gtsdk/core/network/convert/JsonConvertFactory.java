package vng.com.gtsdk.core.network.convert;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body as a JSONObject, or for type Object as a JSONArray when the text starts
 * with '[' and a JSONObject otherwise. Retrofit itself handles Void. A body that is not JSON fails
 * the call.
 */
public class JsonConvertFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit ask the next converter factory for any other type.
        if (type != JSONObject.class && type != Object.class) {
            return null;
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // Trimmed so whitespace before '[' still selects JSONArray. string() reads the
                // whole body, and it can be read only once.
                String text = body.string().trim();
                try {
                    // For a JSONObject return type an array body fails. Only Object may receive an
                    // array.
                    if (type == Object.class && text.startsWith("[")) {
                        return new JSONArray(text);
                    }
                    return new JSONObject(text);
                } catch (JSONException e) {
                    // Rethrown as IOException so Retrofit reports the call through onFailure.
                    throw new IOException(e);
                }
            }
        };
    }
}
