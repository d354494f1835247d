// Stand-in for the restaurant server: the "Promo/..." endpoints of the app's PromoApi, computed from
// the promos in stubs/data/promos.json and the stores the store filter finds.
package com.mirotra.customer.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Promos that are still valid (no validTo, or one still ahead). A promo with "personal": true is a
 * customer's bonus: it is left out of the common list, and each customer sees it with the counts
 * of the relevant items bought ("purchases": {customerId: {itemId: count}}), towards its
 * requiredCount.
 */
public class PromoHandler extends ApiHandler {

    /** Finds the stores that the common list's filter asks for. */
    private final StoresHandler stores;

    public PromoHandler(Data data) {
        super(data);
        stores = new StoresHandler(data);
        on("GetFiltered", this::getFiltered);
        on("GetPersonal", this::getPersonal);
        on("Get", this::getPromo);
    }

    private static boolean isValid(JsonObject promo) {
        Date validTo = Data.parseDate(Data.string(promo, "validTo"));
        return validTo == null || validTo.after(new Date());
    }

    private static boolean isPersonal(JsonObject promo) {
        return promo.has("personal") && promo.get("personal").getAsBoolean();
    }

    /**
     * The common promos of the stores that meet the filter's conditions, in the order of its
     * sortings; one page of them (skip, take), with the count of all when asked.
     */
    private JsonElement getFiltered(Request request) {
        JsonObject body = request.body;
        JsonObject query = new JsonObject();
        query.add("conditions", body.has("filters") && body.get("filters").isJsonArray() ? body.get("filters") : new JsonArray());
        if (body.has("sortFilters") && body.get("sortFilters").isJsonArray()) {
            query.add("sortings", body.get("sortFilters"));
        }
        if (body.has("location") && body.get("location").isJsonObject()) {
            JsonObject location = body.getAsJsonObject("location");
            query.add("latitude", location.get("latitude"));
            query.add("longitude", location.get("longitude"));
            query.add("distance", body.get("distance"));
        }
        JsonArray found = stores.call("GetFiltered", new Request(request.token, query)).getAsJsonObject().getAsJsonArray("results");
        List<JsonObject> promos = new ArrayList<>();
        for (JsonElement s : found) {
            JsonObject store = s.getAsJsonObject();
            for (JsonElement e : data.promos) {
                JsonObject promo = e.getAsJsonObject();
                if (Data.string(store, "id").equals(Data.string(promo, "storeId")) && !isPersonal(promo) && isValid(promo)) {
                    promos.add(view(promo, null));
                }
            }
        }
        int skip = Math.max(0, body.has("skip") && !body.get("skip").isJsonNull() ? body.get("skip").getAsInt() : 0);
        int take = body.has("take") && !body.get("take").isJsonNull() ? body.get("take").getAsInt() : 0;
        int end = take > 0 ? Math.min(promos.size(), skip + take) : promos.size();
        JsonArray results = new JsonArray();
        for (int i = skip; i < end; i++) {
            results.add(promos.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        if (body.has("count") && body.get("count").getAsBoolean()) {
            page.addProperty("count", promos.size());
        }
        return page;
    }

    /** The valid personal promos, with the logged-in customer's progress. */
    private JsonElement getPersonal(Request request) {
        String customer = request.customer(data);
        JsonArray results = new JsonArray();
        for (JsonElement e : data.promos) {
            JsonObject promo = e.getAsJsonObject();
            if (isPersonal(promo) && isValid(promo)) {
                results.add(view(promo, customer));
            }
        }
        JsonObject items = new JsonObject();
        items.add("results", results);
        return items;
    }

    /** One promo by its id; a personal one carries the progress of the customer, if logged in. */
    private JsonElement getPromo(Request request) {
        JsonObject promo = Data.findById(data.promos, "id", request.param("promoId"));
        if (promo == null) {
            throw new ApiError(null, "Promo not found: " + request.param("promoId"));
        }
        return view(promo, isPersonal(promo) ? data.customerOf(request.token) : null);
    }

    /**
     * The promo as the app reads it: with its store's id and name and its tenant (whose currency
     * prices it); for a customer, the relevant items bought, their sum as boughtCount and what is
     * still to be bought.
     */
    private JsonObject view(JsonObject promo, String customer) {
        JsonObject view = promo.deepCopy();
        JsonObject purchases = view.has("purchases") ? view.remove("purchases").getAsJsonObject() : new JsonObject();
        view.remove("personal");
        JsonObject store = data.findStore(Data.string(promo, "storeId"));
        if (store != null) {
            JsonObject promoStore = new JsonObject();
            promoStore.add("id", store.get("id"));
            promoStore.add("name", store.get("name"));
            view.add("store", promoStore);
            view.add("tenant", data.findTenant(Data.string(store, "tenantId")));
        }
        if (customer == null || !view.has("relevantPromoItems")) {
            return view;
        }
        JsonObject bought = purchases.has(customer) ? purchases.getAsJsonObject(customer) : new JsonObject();
        int count = 0;
        List<String> names = new ArrayList<>();
        for (JsonElement e : view.getAsJsonArray("relevantPromoItems")) {
            JsonObject item = e.getAsJsonObject();
            int purchased = bought.has(Data.string(item, "id")) ? bought.get(Data.string(item, "id")).getAsInt() : 0;
            item.addProperty("purchased", purchased);
            count += purchased;
            names.add(Data.string(item, "name"));
        }
        view.addProperty("boughtCount", count);
        int required = view.has("requiredCount") ? view.get("requiredCount").getAsInt() : 0;
        JsonArray needToBuy = new JsonArray();
        if (count < required) {
            needToBuy.add((required - count) + " x " + String.join(" or ", names));
        }
        view.add("needToBuy", needToBuy);
        return view;
    }
}
