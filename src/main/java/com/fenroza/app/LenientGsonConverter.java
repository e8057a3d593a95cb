/*
 * Retrofit converter that reads response bodies through a lenient JsonReader, so Gson accepts JSON
 * that a strict reader would reject. It then closes the body stream and returns the parsed object.
 */
package com.fenroza.app;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public final class LenientGsonConverter extends GsonConverter {
    /**
     * Kept so fromBody can parse with the same Gson instance given to the parent.
     */
    private Gson gson;

    public LenientGsonConverter(Gson gson) {
        super(gson);
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        Object object;

        try {
            // No charset is given, so the platform default charset decodes the body.
            InputStreamReader streamReader = new InputStreamReader(body.in());
            JsonReader json = new JsonReader(streamReader);
            json.setLenient(true);
            // Only body.in() declares IOException in this block. Gson's parse failures are
            // unchecked and propagate to the caller.
            object = gson.fromJson(json, type);
        } catch (IOException e) {
            e.printStackTrace();
            // Let default handling run
            return super.fromBody(body, type);
        }

        try {
            // A failure while closing is logged and ignored, and the already parsed object is
            // still returned.
            body.in().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }
}
