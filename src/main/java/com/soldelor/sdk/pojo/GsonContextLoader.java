/*
 * Builds one Gson lazily under a double-checked lock and gives the same instance to every caller;
 * a Gson instance is thread-safe, so it can be shared. Apart from the Picture adapter it keeps
 * Gson's defaults, so null fields are left out when writing.
 */
package com.soldelor.sdk.pojo;

import android.graphics.Picture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The one Gson the SDK and the chat screens share for the chat server's JSON. A Picture (the
 * "picture" of Data) is a drawing of the device, not JSON: it is skipped when read and written
 * as null, rather than taken apart field by field.
 */
public class GsonContextLoader {

    /**
     * volatile means a thread that finds gson set also sees a fully built instance.
     */
    private static volatile Gson gson;

    public static Gson getGsonContext() {
        if (gson == null) {
            synchronized (GsonContextLoader.class) {
                if (gson == null) {
                    gson = new GsonBuilder()
                            .registerTypeAdapter(Picture.class, new TypeAdapter<Picture>() {
                                @Override
                                public void write(JsonWriter out, Picture value) throws IOException {
                                    // Writes null in place of the Picture's internals, so no
                                    // drawing data reaches the JSON.
                                    out.nullValue();
                                }

                                @Override
                                public Picture read(JsonReader in) throws IOException {
                                    // skipValue consumes the whole value, objects and arrays
                                    // included, so the reader stays in step with the fields that
                                    // follow; the field ends up null.
                                    in.skipValue();
                                    return null;
                                }
                            })
                            .create();
                }
            }
        }
        return gson;
    }
}
