// Stand-in for the restaurant server: its data, read from the JSON files in stubs/data, and the
// state that requests change (favourites, reviews, reservations). All handlers share one instance.
package com.mirotra.customer.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Files: tenants.json, stores.json, menus.json, reviews.json, promos.json, reservations.json,
 * customers.json, places.json, messages.json.
 * Image infos given as a bare file name ({"url": "x.png"}) are served from this server's images.
 * A store's "hours" ({"Mon-Fri": "08:00-22:00", ...}) and "hoursByServiceType" ({"2": {...}})
 * become the app's openHours: dates in one fixed week whose UTC weekday and time are the store's
 * wall clock.
 */
public class Data {

    public static final Gson GSON = new GsonBuilder().create();
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final int WEEK_MINUTES = 7 * 1440;
    /**
     * Sunday 1970-01-04 00:00 UTC: the week that opening hours are written in; the app cuts slots
     * at midnight into days of January 1970, so its weekdays must be those of this week.
     */
    private static final long HOURS_WEEK = 259200000L;

    private final Path dir;
    private final String imageBase;

    public JsonArray tenants;
    public JsonArray stores;
    public JsonObject menus;
    public JsonArray reviews;
    public JsonArray promos;
    public JsonArray reservations;
    /** Customers with their session "token", contacts and details. */
    public JsonArray customers;
    /** Messages sent to customers, each with its "customerId". */
    public JsonArray messages;
    /** Addresses with their position, for reverse geocoding. */
    public JsonArray places;
    /** Favourite store ids per customer. */
    public final Map<String, Set<String>> favorites = new HashMap<>();

    Data(Path dir, String imageBase) {
        this.dir = dir;
        this.imageBase = imageBase;
        load();
    }

    public synchronized void load() {
        tenants = read("tenants.json").getAsJsonArray();
        stores = read("stores.json").getAsJsonArray();
        menus = read("menus.json").getAsJsonObject();
        reviews = read("reviews.json").getAsJsonArray();
        promos = read("promos.json").getAsJsonArray();
        reservations = read("reservations.json").getAsJsonArray();
        customers = read("customers.json").getAsJsonArray();
        messages = read("messages.json").getAsJsonArray();
        places = read("places.json").getAsJsonArray();
        favorites.clear();
        for (JsonElement store : stores) {
            expandHours(store.getAsJsonObject());
        }
    }

    private JsonElement read(String file) {
        try {
            JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8));
            linkImages(json);
            return json;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dir.resolve(file), e);
        }
    }

    private void linkImages(JsonElement json) {
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                linkImages(e);
            }
        } else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.size() == 1 && object.has("url") && !object.get("url").getAsString().contains("://")) {
                object.addProperty("url", imageBase + object.get("url").getAsString());
                return;
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                linkImages(entry.getValue());
            }
        }
    }

    /** The id of the customer whose session token this is; null for no token or an unknown one. */
    public String customerOf(String token) {
        JsonObject customer = token == null ? null : findById(customers, "token", token);
        return customer == null ? null : customer.get("id").getAsString();
    }

    public JsonObject findCustomer(String customerId) {
        return findById(customers, "id", customerId);
    }

    public JsonObject findStore(String storeId) {
        return findById(stores, "id", storeId);
    }

    public JsonObject findTenant(String tenantId) {
        return findById(tenants, "id", tenantId);
    }

    public static JsonObject findById(JsonArray list, String key, String id) {
        if (id != null) {
            for (JsonElement e : list) {
                if (id.equalsIgnoreCase(string(e.getAsJsonObject(), key))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public Set<String> favoritesOf(String customer) {
        return favorites.computeIfAbsent(customer, c -> new LinkedHashSet<>());
    }

    /** The menu for a store at a date: a variant whose weekdays hold the date, else the regular one. */
    public JsonObject menu(String storeId, Date date) {
        JsonObject menu = menus.has(storeId) ? menus.getAsJsonObject(storeId) : null;
        if (menu == null || date == null || !menu.has("variants")) {
            return menu;
        }
        JsonObject store = findStore(storeId);
        int day = localWeekMinute(date, store) / 1440;
        for (JsonElement variant : menu.getAsJsonArray("variants")) {
            for (JsonElement d : variant.getAsJsonObject().getAsJsonArray("weekdays")) {
                if (DAYS[day].equals(d.getAsString())) {
                    JsonObject result = menu.deepCopy();
                    result.add("categories", variant.getAsJsonObject().get("categories"));
                    return result;
                }
            }
        }
        return menu;
    }

    /** Minute of the week (0 = Sunday 00:00) on the store's wall clock. */
    public static int localWeekMinute(Date date, JsonObject store) {
        long offset = store != null && store.has("timeZone") ? store.get("timeZone").getAsLong() : 0;
        return weekMinute(new Date(date.getTime() + offset * 60000));
    }

    private static int weekMinute(Date utc) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(utc);
        return (c.get(Calendar.DAY_OF_WEEK) - 1) * 1440 + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * The store's slots as week-minute pairs [start, end); with a service type, its own hours
     * when it has any, else the regular ones.
     */
    public static List<int[]> slots(JsonObject store, String serviceType) {
        List<int[]> slots = new ArrayList<>();
        if (serviceType != null && store.has("openHoursByServiceType")) {
            addSlots(slots, store.getAsJsonArray("openHoursByServiceType"), serviceType);
        }
        if (slots.isEmpty() && store.has("openHours")) {
            addSlots(slots, store.getAsJsonArray("openHours"), null);
        }
        return slots;
    }

    private static void addSlots(List<int[]> slots, JsonArray hours, String serviceType) {
        for (JsonElement e : hours) {
            JsonObject slot = e.getAsJsonObject();
            if (serviceType == null || serviceType.equals(string(slot, "serviceType"))) {
                int start = weekMinute(parseDate(string(slot, "start")));
                int end = weekMinute(parseDate(string(slot, "end")));
                slots.add(new int[]{start, end <= start ? end + WEEK_MINUTES : end});
            }
        }
    }

    public static boolean isOpen(JsonObject store, Date date, String serviceType) {
        int minute = localWeekMinute(date, store);
        for (int[] slot : slots(store, serviceType)) {
            if (minute >= slot[0] && minute < slot[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives each service type that the store offers its entries in openHoursByServiceType, as the
     * app counts hours for one mode only there: its own hours, else the regular ones (as slots()).
     */
    public static void addServiceHours(JsonObject view) {
        JsonArray all = new JsonArray();
        for (JsonElement e : view.getAsJsonArray("serviceTypes")) {
            String mode = string(e.getAsJsonObject(), "orderType");
            if (!e.getAsJsonObject().get("isEnabled").getAsBoolean()) {
                continue;
            }
            JsonArray hours = new JsonArray();
            if (view.has("openHoursByServiceType")) {
                for (JsonElement slot : view.getAsJsonArray("openHoursByServiceType")) {
                    if (mode.equals(string(slot.getAsJsonObject(), "serviceType"))) {
                        hours.add(slot);
                    }
                }
            }
            if (hours.size() == 0) {
                for (JsonElement slot : view.getAsJsonArray("openHours")) {
                    JsonObject copy = slot.getAsJsonObject().deepCopy();
                    copy.addProperty("serviceType", mode);
                    hours.add(copy);
                }
            }
            all.addAll(hours);
        }
        view.add("openHoursByServiceType", all);
    }

    private static void expandHours(JsonObject store) {
        if (store.has("hours")) {
            store.add("openHours", toOpenHours(store.remove("hours").getAsJsonObject(), null));
        }
        if (store.has("hoursByServiceType")) {
            JsonArray all = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.remove("hoursByServiceType").getAsJsonObject().entrySet()) {
                all.addAll(toOpenHours(e.getValue().getAsJsonObject(), e.getKey()));
            }
            store.add("openHoursByServiceType", all);
        }
    }

    /** "Mon-Fri": "08:00-22:00" gives one slot a day; a slot past Saturday midnight is cut in two. */
    private static JsonArray toOpenHours(JsonObject hours, String serviceType) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : hours.entrySet()) {
            String[] times = entry.getValue().getAsString().split("-");
            int from = minutes(times[0]);
            int to = minutes(times[1]);
            for (String part : entry.getKey().split(",")) {
                String[] range = part.trim().split("-");
                int first = day(range[0]);
                int last = day(range[range.length - 1]);
                for (int d = first; d <= last; d++) {
                    int start = d * 1440 + from;
                    int end = d * 1440 + to + (to <= from ? 1440 : 0);
                    if (end > WEEK_MINUTES) {
                        result.add(slot(start, WEEK_MINUTES - 1, serviceType));
                        result.add(slot(0, end - WEEK_MINUTES, serviceType));
                    } else {
                        result.add(slot(start, end, serviceType));
                    }
                }
            }
        }
        return result;
    }

    private static JsonObject slot(int start, int end, String serviceType) {
        JsonObject slot = new JsonObject();
        slot.addProperty("start", formatDate(new Date(HOURS_WEEK + start * 60000L)));
        slot.addProperty("end", formatDate(new Date(HOURS_WEEK + end * 60000L)));
        if (serviceType != null) {
            slot.addProperty("serviceType", serviceType);
        }
        return slot;
    }

    private static int day(String name) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        throw new IllegalArgumentException("not a weekday: " + name);
    }

    private static int minutes(String time) {
        String[] hm = time.trim().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    public static String string(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Parses the server's date format; null for null, an ApiError for anything else. */
    public static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return format().parse(text);
        } catch (ParseException e) {
            throw new ApiHandler.ApiError(null, "Not a date: " + text);
        }
    }

    public static String formatDate(Date date) {
        return date == null ? null : format().format(date);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
