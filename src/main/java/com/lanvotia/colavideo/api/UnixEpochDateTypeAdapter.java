/*
 * A Gson adapter that writes a Date as a JSON number of epoch milliseconds and reads it back,
 * shared through one wrapped instance.
 */
package com.lanvotia.colavideo.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Reads and writes dates as epoch milliseconds; null stays null.
 */
public final class UnixEpochDateTypeAdapter extends TypeAdapter<Date> {
    /**
     * nullSafe handles JSON null on both read and write, so read and write below never see null.
     */
    private static final TypeAdapter<Date> INSTANCE = new UnixEpochDateTypeAdapter().nullSafe();

    private UnixEpochDateTypeAdapter() {
    }

    public static TypeAdapter<Date> getUnixEpochDateTypeAdapter() {
        return INSTANCE;
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // Expects a JSON number; e.g. 1000 reads as one second after the epoch.
        return new Date(in.nextLong());
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        out.value(value.getTime());
    }
}
