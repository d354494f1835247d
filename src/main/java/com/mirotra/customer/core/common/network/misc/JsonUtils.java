/*
 * Builds one shared Gson with a date adapter and a polymorphic ErrorInfo reader. It is created on
 * the first getGson call and reused after that. Date fields go through IsoDateAdapter, which
 * formats and parses with a single SimpleDateFormat fixed to UTC. Each ErrorInfo entry is checked
 * for its id fields and decoded as the matching stock-error class.
 */
package com.mirotra.customer.core.common.network.misc;

import app.core.util.StoreFormatter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.mirotra.customer.core.common.network.errors.ErrorInfo;
import com.mirotra.customer.core.order.network.model.ItemStockError;
import com.mirotra.customer.core.order.network.model.ModifierStockError;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one Gson of the app, for the server's JSON and for the JSON kept in bundles. Dates are
 * written and read in the server's format, StoreFormatter.isoPattern in UTC. An error detail is
 * read as a modifier's or an item's stock error when it names one.
 */
public class JsonUtils {

    private static Gson gson;

    /**
     * Synchronized so that two threads asking at the same time on first use build only one
     * instance.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new IsoDateAdapter().nullSafe())
                    .registerTypeAdapter(ErrorInfo.class, (JsonDeserializer<ErrorInfo>) (json, type, context) -> {
                        JsonObject object = json.getAsJsonObject();
                        // modifierId is checked first, so an entry with both ids becomes a
                        // ModifierStockError. An entry with neither id becomes a bare ErrorInfo,
                        // and its fields are dropped.
                        if (object.has("modifierId")) {
                            return context.deserialize(json, ModifierStockError.class);
                        } else if (object.has("itemId")) {
                            return context.deserialize(json, ItemStockError.class);
                        }
                        return new ErrorInfo();
                    })
                    .create();
        }
        return gson;
    }

    private static class IsoDateAdapter extends TypeAdapter<Date> {

        private final DateFormat format;

        IsoDateAdapter() {
            format = new SimpleDateFormat(StoreFormatter.isoPattern, Locale.US);
            // Fixing the zone to UTC makes the same Date give the same text whatever the device's
            // time zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized void write(JsonWriter out, Date value) throws IOException {
            out.value(format.format(value));
        }

        @Override
        public synchronized Date read(JsonReader in) throws IOException {
            String text = in.nextString();
            try {
                return format.parse(text);
            } catch (ParseException e) {
                throw new JsonParseException("Not a date: " + text, e);
            }
        }
    }
}
