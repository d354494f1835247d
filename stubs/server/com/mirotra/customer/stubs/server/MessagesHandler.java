// Stand-in for the restaurant server: the "Messages/..." endpoint of the app's MessagesApi, computed
// from the messages in stubs/data/messages.json.
package com.mirotra.customer.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The logged-in customer's messages, sorted by the request's sortFilters (dates compare as text in
 * time order; a message without the field comes last), one page of them (skip, take), with the
 * count of all when asked.
 */
public class MessagesHandler extends ApiHandler {

    public MessagesHandler(Data data) {
        super(data);
        on("Get", this::getMessages);
    }

    private JsonElement getMessages(Request request) {
        String customer = request.customer(data);
        JsonObject body = request.body;
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement e : data.messages) {
            if (customer.equals(Data.string(e.getAsJsonObject(), "customerId"))) {
                messages.add(e.getAsJsonObject());
            }
        }
        if (body.has("sortFilters") && body.get("sortFilters").isJsonArray()) {
            List<JsonElement> sortings = new ArrayList<>();
            body.getAsJsonArray("sortFilters").forEach(sortings::add);
            Collections.reverse(sortings);
            for (JsonElement sorting : sortings) {
                String selector = Data.string(sorting.getAsJsonObject(), "selector");
                boolean desc = sorting.getAsJsonObject().has("desc") && sorting.getAsJsonObject().get("desc").getAsBoolean();
                messages.sort(Comparator.comparing(m -> Data.string(m, selector), (a, b) ->
                        a == null ? (b == null ? 0 : 1) : b == null ? -1 : desc ? b.compareTo(a) : a.compareTo(b)));
            }
        }
        int skip = Math.max(0, body.has("skip") && !body.get("skip").isJsonNull() ? body.get("skip").getAsInt() : 0);
        int take = body.has("take") && !body.get("take").isJsonNull() ? body.get("take").getAsInt() : 0;
        int end = take > 0 ? Math.min(messages.size(), skip + take) : messages.size();
        JsonArray results = new JsonArray();
        for (int i = skip; i < end; i++) {
            JsonObject message = messages.get(i).deepCopy();
            message.remove("customerId");
            results.add(message);
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        if (body.has("count") && body.get("count").getAsBoolean()) {
            page.addProperty("count", messages.size());
        }
        return page;
    }
}
