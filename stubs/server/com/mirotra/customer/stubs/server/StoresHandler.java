// Stand-in for the restaurant server: the "Stores/..." endpoints of the app's StoresApi, computed
// from the stores, tenants, menus, reviews, promos and reservations in stubs/data.
package com.mirotra.customer.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A store as sent carries its tenant, the hours of each service type it offers, its rating (the
 * mean of its reviews' votes, each a fraction of the full scale) and, for a customer, isFavorite.
 * An unknown store or tenant is an error.
 */
public class StoresHandler extends ApiHandler {

    /** Default length of a table reservation, as the app assumes. */
    private static final long RESERVATION_SECONDS = 14400;

    public StoresHandler(Data data) {
        super(data);
        on("Get", this::getStore);
        on("GetFiltered", this::getFiltered);
        on("AddToFavorite", request -> setFavorite(request, true));
        on("RemoveFromFavorite", request -> setFavorite(request, false));
        on("GetReviews", this::getReviews);
        on("Vote", this::vote);
        on("GetMenu2", this::getMenu);
        on("GetMenuUpdated", this::getMenuUpdated);
        on("GetTenantDeliveryZones", this::getTenantDeliveryZones);
        on("GetReservations", this::getReservations);
        on("GetTenant", this::getTenant);
        on("GetGroupedItems", this::getGroupedItems);
    }

    private JsonObject requireStore(String storeId) {
        JsonObject store = data.findStore(storeId);
        if (store == null) {
            throw new ApiError(null, "Store not found: " + storeId);
        }
        return store;
    }

    /** The store as a list shows it. */
    private JsonObject view(JsonObject store, String customer) {
        JsonObject view = store.deepCopy();
        String id = Data.string(store, "id");
        view.add("tenant", data.findTenant(Data.string(store, "tenantId")));
        Data.addServiceHours(view);
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (JsonElement e : data.reviews) {
            JsonObject review = e.getAsJsonObject();
            if (id.equals(Data.string(review, "storeId")) && review.has("vote")) {
                sum = sum.add(review.get("vote").getAsBigDecimal());
                count++;
            }
        }
        if (count > 0) {
            view.addProperty("rating", sum.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP));
        }
        view.addProperty("isFavorite", customer != null && data.favoritesOf(customer).contains(id));
        return view;
    }

    private JsonElement getStore(Request request) {
        JsonObject store = view(requireStore(request.param("storeId")), data.customerOf(request.token));
        JsonArray promos = new JsonArray();
        Date now = new Date();
        for (JsonElement e : data.promos) {
            JsonObject promo = e.getAsJsonObject();
            Date validTo = Data.parseDate(Data.string(promo, "validTo"));
            if (store.get("id").getAsString().equals(Data.string(promo, "storeId")) && (validTo == null || validTo.after(now))) {
                promos.add(promo);
            }
        }
        store.add("promotionalCampaigns", promos);
        if (!store.has("rating")) {
            // A store's details always carry a rating, 0 before its first vote.
            store.addProperty("rating", 0);
        }
        store.addProperty("imageCount", store.has("relatedImages") ? store.getAsJsonArray("relatedImages").size() : 0);
        return store;
    }

    // ---- the store list: conditions, sortings, distance and paging

    /** What a filter compares with: the asking customer and the point distances are measured from. */
    private static class Query {
        final String customer;
        final Double latitude;
        final Double longitude;

        Query(String customer, JsonObject body) {
            this.customer = customer;
            this.latitude = number(body, "latitude");
            this.longitude = number(body, "longitude");
        }

        /** Kilometres from the query's point to the store, null when either is unknown. */
        Double distance(JsonObject store) {
            JsonObject address = store.getAsJsonObject("address");
            Double lat = number(address, "latitude");
            Double lng = number(address, "longitude");
            if (latitude == null || longitude == null || lat == null || lng == null) {
                return null;
            }
            double dLat = Math.toRadians(lat - latitude);
            double dLng = Math.toRadians(lng - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }

    private JsonElement getFiltered(Request request) {
        JsonObject body = request.body;
        Query query = new Query(data.customerOf(request.token), body);
        Double distance = number(body, "distance");
        JsonArray conditions = body.has("conditions") ? body.getAsJsonArray("conditions") : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.stores) {
            JsonObject store = view(e.getAsJsonObject(), query.customer);
            if (distance != null && query.latitude != null) {
                Double km = query.distance(store);
                if (km == null || km > distance) {
                    continue;
                }
            }
            if (meets(store, conditions, query)) {
                found.add(store);
            }
        }
        if (body.has("sortings")) {
            List<JsonElement> sortings = new ArrayList<>();
            body.getAsJsonArray("sortings").forEach(sortings::add);
            Collections.reverse(sortings);
            for (JsonElement sorting : sortings) {
                String selector = Data.string(sorting.getAsJsonObject(), "selector");
                boolean desc = sorting.getAsJsonObject().has("desc") && sorting.getAsJsonObject().get("desc").getAsBoolean();
                found.sort(Comparator.comparing(store -> first(values(store, selector, query)), (a, b) ->
                        a == null ? (b == null ? 0 : 1) : b == null ? -1 : desc ? compare(b, a) : compare(a, b)));
            }
        }
        return page(found, body);
    }

    /** Every AND condition holds, and one of the OR conditions if there are any. */
    private boolean meets(JsonObject store, JsonArray conditions, Query query) {
        boolean anyOr = false;
        boolean orMet = false;
        for (JsonElement e : conditions) {
            JsonObject condition = e.getAsJsonObject();
            boolean met = meets(store, condition, query);
            if ("1".equals(Data.string(condition, "relation"))) {
                anyOr = true;
                orMet |= met;
            } else if (!met) {
                return false;
            }
        }
        return !anyOr || orMet;
    }

    private boolean meets(JsonObject store, JsonObject condition, Query query) {
        String selector = Data.string(condition, "selector");
        String method = Data.string(condition, "method");
        String value = Data.string(condition, "value");
        if ("OpeningDate".equalsIgnoreCase(selector)) {
            return Data.isOpen(store, value != null ? Data.parseDate(value) : new Date(), null);
        }
        List<String> values = values(store, selector, query);
        List<String> operands = new ArrayList<>();
        if (condition.has("multipleValues") && condition.get("multipleValues").isJsonArray()) {
            condition.getAsJsonArray("multipleValues").forEach(v -> operands.add(v.getAsString()));
        } else if (value != null) {
            operands.add(value);
        }
        if ("2".equals(method) || "3".equals(method)) {
            return values.isEmpty() == "3".equals(method);
        }
        boolean negate = "13".equals(method);
        for (String v : values) {
            for (String operand : operands) {
                if (compares(v, negate ? "8" : method, operand)) {
                    return !negate;
                }
            }
        }
        return negate;
    }

    private static boolean compares(String v, String method, String operand) {
        switch (method == null ? "0" : method) {
            case "0":
            case "8":
                return compare(v, operand) == 0;
            case "1":
                return v.toLowerCase().contains(operand.toLowerCase());
            case "4":
                return compare(v, operand) > 0;
            case "5":
                return compare(v, operand) >= 0;
            case "6":
                return compare(v, operand) < 0;
            case "7":
                return compare(v, operand) <= 0;
            case "11":
                return v.toLowerCase().startsWith(operand.toLowerCase());
            case "12":
                return v.toLowerCase().endsWith(operand.toLowerCase());
            default:
                return false;
        }
    }

    /** Numbers by value, other text ignoring case; ISO dates compare as text in time order. */
    private static int compare(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    /** The store's values for a condition's selector (FilterSelector's names); none when unset. */
    private List<String> values(JsonObject store, String selector, Query query) {
        List<String> values = new ArrayList<>();
        JsonObject address = store.getAsJsonObject("address");
        JsonObject tenant = store.getAsJsonObject("tenant");
        switch (selector == null ? "" : selector.toLowerCase()) {
            case "storeid":
                values.add(Data.string(store, "id"));
                break;
            case "businesstype":
                values.add(Data.string(store, "type"));
                break;
            case "servicetype":
                if (store.has("serviceTypes")) {
                    for (JsonElement e : store.getAsJsonArray("serviceTypes")) {
                        if (e.getAsJsonObject().has("isEnabled") && e.getAsJsonObject().get("isEnabled").getAsBoolean()) {
                            values.add(Data.string(e.getAsJsonObject(), "orderType"));
                        }
                    }
                }
                break;
            case "currency":
                values.add(Data.string(tenant, "currency"));
                break;
            case "tenantid":
                values.add(Data.string(store, "tenantId"));
                break;
            case "tenantalias":
                values.add(Data.string(tenant, "alias"));
                break;
            case "country":
            case "city":
            case "street":
                values.add(Data.string(address, selector.toLowerCase()));
                break;
            case "zipcode":
                values.add(Data.string(address, "postalCode"));
                break;
            case "distance":
                Double km = query.distance(store);
                values.add(km == null ? null : km.toString());
                break;
            case "favorite":
                values.add(store.get("isFavorite").getAsBoolean() ? "1" : "0");
                break;
            default:
                // Name, Description, Email, Phone, Rating, TimeZone, Min/MaxAverageReceipt...
                values.add(selector == null ? null : Data.string(store, Character.toLowerCase(selector.charAt(0)) + selector.substring(1)));
        }
        values.removeIf(v -> v == null || v.isEmpty());
        return values;
    }

    private static String first(List<String> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** {"results": [offset, offset + limit), "count": all}; no limit (0 or less) gives all. */
    private static JsonObject page(List<? extends JsonElement> list, JsonObject body) {
        int offset = Math.max(0, body.has("offset") ? body.get("offset").getAsInt() : 0);
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 0;
        int end = limit > 0 ? Math.min(list.size(), offset + limit) : list.size();
        JsonArray results = new JsonArray();
        for (int i = offset; i < end; i++) {
            results.add(list.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        page.addProperty("count", list.size());
        return page;
    }

    private static Double number(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    // ---- favourites and reviews

    /** Adds or removes the store and answers with the customer's favourite stores. */
    private JsonElement setFavorite(Request request, boolean add) {
        String customer = request.customer(data);
        String storeId = Data.string(requireStore(Data.string(request.body, "storeId")), "id");
        Set<String> favorites = data.favoritesOf(customer);
        if (add) {
            favorites.add(storeId);
        } else {
            favorites.remove(storeId);
        }
        List<JsonObject> stores = new ArrayList<>();
        for (String id : favorites) {
            stores.add(view(data.findStore(id), customer));
        }
        return page(stores, new JsonObject());
    }

    /** The store's reviews, newest first, one page of them. */
    private JsonElement getReviews(Request request) {
        String storeId = Data.string(requireStore(request.param("storeId")), "id");
        List<JsonObject> reviews = new ArrayList<>();
        for (JsonElement e : data.reviews) {
            if (storeId.equals(Data.string(e.getAsJsonObject(), "storeId"))) {
                reviews.add(e.getAsJsonObject());
            }
        }
        reviews.sort(Comparator.comparing((JsonObject r) -> Data.parseDate(Data.string(r, "created"))).reversed());
        return page(reviews, request.body);
    }

    /** Keeps the customer's vote as a review of the store and answers with it. */
    private JsonElement vote(Request request) {
        String customer = request.customer(data);
        JsonObject store = requireStore(request.param("storeId"));
        Double vote = number(request.body, "vote");
        if (vote == null || vote < 0 || vote > 1) {
            throw new ApiError(null, "A rating between 0 and 1 is required");
        }
        JsonObject review = new JsonObject();
        review.addProperty("storeId", Data.string(store, "id"));
        review.addProperty("customerId", customer);
        review.addProperty("orderId", Data.string(request.body, "orderId"));
        review.addProperty("vote", vote);
        review.addProperty("title", Data.string(request.body, "title"));
        review.addProperty("message", Data.string(request.body, "message"));
        review.addProperty("created", Data.formatDate(new Date()));
        data.reviews.add(review);
        return review;
    }

    // ---- menus

    /** The store's menu, for targetDateTime when given (a weekday variant if the data has one). */
    private JsonElement getMenu(Request request) {
        JsonObject store = requireStore(request.param("storeId"));
        Date target = Data.parseDate(request.param("targetDateTime"));
        JsonObject source = data.menu(Data.string(store, "id"), target);
        JsonObject menu = new JsonObject();
        menu.addProperty("storeId", Data.string(store, "id"));
        JsonArray categories = source != null ? source.getAsJsonArray("categories").deepCopy() : new JsonArray();
        for (JsonElement category : categories) {
            completeCategory(category.getAsJsonObject());
        }
        menu.add("menuCategoryDtoList", categories);
        if (source != null && source.has("updated")) {
            menu.addProperty("timestamp", Data.parseDate(Data.string(source, "updated")).getTime());
        }
        menu.addProperty("menuDate", Data.formatDate(target));
        return menu;
    }

    /** Items know their category and carry empty lists and flags rather than none, as the app reads them. */
    private static void completeCategory(JsonObject category) {
        for (String key : new String[]{"items", "promoItems", "subcategories"}) {
            if (!category.has(key)) {
                category.add(key, new JsonArray());
            }
        }
        for (JsonElement e : category.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            item.add("categoryId", category.get("id"));
            for (String key : new String[]{"modifierGroups", "relatedModifiers", "images"}) {
                if (!item.has(key)) {
                    item.add(key, new JsonArray());
                }
            }
            if (!item.has("weightable")) {
                item.addProperty("weightable", false);
            }
            completeModifiers(item.getAsJsonArray("relatedModifiers"));
        }
        for (JsonElement sub : category.getAsJsonArray("subcategories")) {
            completeCategory(sub.getAsJsonObject());
        }
    }

    private static void completeModifiers(JsonArray modifiers) {
        for (JsonElement e : modifiers) {
            JsonObject modifier = e.getAsJsonObject();
            if (!modifier.has("children")) {
                modifier.add("children", new JsonArray());
            }
            completeModifiers(modifier.getAsJsonArray("children"));
        }
    }

    private JsonElement getMenuUpdated(Request request) {
        JsonObject menu = data.menu(Data.string(requireStore(request.param("storeId")), "id"), null);
        return menu != null && menu.has("updated") ? menu.get("updated") : null;
    }

    /**
     * The items of the menu at startTime, each named by its category, for an order type the store
     * serves; a category with "hours" only when they meet the span from startTime to closesAt.
     */
    private JsonElement getGroupedItems(Request request) {
        JsonObject store = requireStore(request.param("storeId"));
        Date start = Data.parseDate(request.param("startTime"));
        Date closes = Data.parseDate(request.param("closesAt"));
        String orderType = request.param("orderType");
        JsonArray items = new JsonArray();
        JsonObject menu = data.menu(Data.string(store, "id"), start);
        Query any = new Query(null, new JsonObject());
        if (menu != null && (orderType == null || values(store, "ServiceType", any).contains(orderType))) {
            addGroupedItems(items, menu.getAsJsonArray("categories"), store, start, closes);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    private static void addGroupedItems(JsonArray out, JsonArray categories, JsonObject store, Date start, Date closes) {
        for (JsonElement e : categories) {
            JsonObject category = e.getAsJsonObject();
            if (start != null && category.has("hours") && !meetsHours(Data.string(category, "hours"), store, start, closes)) {
                continue;
            }
            if (category.has("items")) {
                for (JsonElement i : category.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    JsonObject grouped = new JsonObject();
                    grouped.add("groupName", category.get("name"));
                    grouped.add("menuItemId", item.get("menuItemId"));
                    grouped.add("name", item.get("name"));
                    grouped.add("price", item.get("price"));
                    out.add(grouped);
                }
            }
            if (category.has("subcategories")) {
                addGroupedItems(out, category.getAsJsonArray("subcategories"), store, start, closes);
            }
        }
    }

    /** Whether the daily window "HH:mm-HH:mm" meets the span, on the store's clock. */
    private static boolean meetsHours(String hours, JsonObject store, Date start, Date closes) {
        long span = closes == null ? 0 : Math.max(0, (closes.getTime() - start.getTime()) / 60000);
        if (span >= 1440) {
            return true;
        }
        String[] times = hours.split("-");
        int from = minuteOfDay(times[0]);
        int to = minuteOfDay(times[1]);
        int a = Data.localWeekMinute(start, store) % 1440;
        long b = a + span;
        return (a < to && b >= from) || (a < to + 1440 && b >= from + 1440);
    }

    private static int minuteOfDay(String time) {
        String[] hm = time.trim().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    // ---- tenants, zones, reservations

    private JsonObject requireTenant(String tenantId) {
        JsonObject tenant = data.findTenant(tenantId);
        if (tenant == null) {
            throw new ApiError(null, "Tenant not found: " + tenantId);
        }
        return tenant;
    }

    private JsonElement getTenant(Request request) {
        JsonObject tenant = Data.findById(data.tenants, "alias", request.param("alias"));
        if (tenant == null) {
            throw new ApiError(null, "Tenant not found: " + request.param("alias"));
        }
        return tenant;
    }

    /** The delivery zones of every store of the tenant that delivers. */
    private JsonElement getTenantDeliveryZones(Request request) {
        String tenantId = Data.string(requireTenant(Data.string(request.body, "tenantId")), "id");
        JsonArray zones = new JsonArray();
        Query any = new Query(null, new JsonObject());
        for (JsonElement e : data.stores) {
            JsonObject store = e.getAsJsonObject();
            if (tenantId.equals(Data.string(store, "tenantId")) && store.has("deliveryZones")
                    && values(store, "ServiceType", any).contains("2")) {
                zones.addAll(store.getAsJsonArray("deliveryZones"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("results", zones);
        return result;
    }

    /**
     * The tables of the branch (a store of the tenant) that reservations hold between reservedTime
     * and arrivalTime (one time: for the store's reservation interval from it); each reservation
     * lasts that interval.
     */
    private JsonElement getReservations(Request request) {
        JsonObject store = requireStore(Data.string(request.body, "branchId"));
        String tenantId = Data.string(requireTenant(Data.string(request.body, "tenantId")), "id");
        if (!tenantId.equals(Data.string(store, "tenantId"))) {
            throw new ApiError(null, "The store is not a branch of tenant " + tenantId);
        }
        long interval = 1000 * (store.has("reservationIntervalInSeconds") ? store.get("reservationIntervalInSeconds").getAsLong() : RESERVATION_SECONDS);
        Date reserved = Data.parseDate(Data.string(request.body, "reservedTime"));
        Date arrival = Data.parseDate(Data.string(request.body, "arrivalTime"));
        if (reserved == null && arrival == null) {
            throw new ApiError(null, "A time is required");
        }
        long from = Math.min(reserved != null ? reserved.getTime() : Long.MAX_VALUE, arrival != null ? arrival.getTime() : Long.MAX_VALUE);
        long to = reserved != null && arrival != null && !reserved.equals(arrival) ? Math.max(reserved.getTime(), arrival.getTime()) : from + interval;
        Set<String> tables = new LinkedHashSet<>();
        for (JsonElement e : data.reservations) {
            JsonObject reservation = e.getAsJsonObject();
            long time = Data.parseDate(Data.string(reservation, "time")).getTime();
            if (Data.string(store, "id").equals(Data.string(reservation, "storeId")) && time < to && from < time + interval) {
                tables.add(Data.string(reservation, "tableId"));
            }
        }
        JsonArray ids = new JsonArray();
        tables.forEach(id -> ids.add(new JsonPrimitive(id)));
        JsonObject result = new JsonObject();
        result.add("reservedTableIds", ids);
        return result;
    }
}
