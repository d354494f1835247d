// Stand-in for the restaurant server: the "Orders/..." endpoints of the app's OrdersApi. Drafts are
// kept per customer under the id the device gave them and priced from the store's menu; checkout
// checks them against the store and numbers them. Data: stubs/data/orders.json, menus and promos.
package com.mirotra.customer.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Statuses and modes are the app's wire values: status 0 draft, 1 new, 2 accepted, 3 ready,
 * 4 closed, 5 cancelled; payment status 0 unpaid, 1 paid; delivery mode 1 take out, 2 delivery,
 * 3 dine in. A line's price is its menu price (times its weight when weighed) plus its modifiers and
 * options; the total adds the extras (delivery) and the tip and takes off the promo codes' discount.
 * Stock runs down when an order is placed and comes back when it is cancelled.
 */
public class OrdersHandler extends ApiHandler {

    static final String DRAFT = "0";
    static final String NEW = "1";
    static final String CANCELLED = "5";
    static final String DELIVERY = "2";
    /** Code the app reads as INVENTORY_ITEM_ENDED. */
    static final String INVENTORY_ITEM_ENDED = "2";
    /** How far in the past a pickup time may lie, for the clocks of device and server. */
    private static final long CLOCK_SLACK_MILLIS = 5 * 60000L;

    private final Path file;
    private JsonObject rules;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Integer> stock = new HashMap<>();
    /** Review answers per order: question id to rating, plus the whole review. */
    private final Map<String, JsonObject> reviews = new HashMap<>();
    private long lastNumber;

    public OrdersHandler(Data data, Path dir) {
        super(data);
        this.file = dir.resolve("orders.json");
        load();
        on("Sync", this::sync);
        on("GetSync", request -> view(requireOrder(request)));
        on("Get", request -> view(requireOrder(request)));
        on("GetDetails", request -> view(requireOrder(request)));
        on("UpdatePaymentProperties", this::updatePaymentProperties);
        on("Checkout", this::checkout);
        on("AssignTable", this::assignTable);
        on("Delete", this::delete);
        on("GetAvailableFreeItems", this::getAvailableFreeItems);
        on("GetReviewQuestions", this::getReviewQuestions);
        on("SendReview", this::sendReview);
        on("GetHistory", this::getHistory);
    }

    @Override
    protected void reset() {
        load();
    }

    private void load() {
        try {
            rules = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        orders.clear();
        reviews.clear();
        stock.clear();
        lastNumber = 1000;
        for (Map.Entry<String, JsonElement> e : rules.getAsJsonObject("stock").entrySet()) {
            stock.put(e.getKey(), e.getValue().getAsInt());
        }
        for (JsonElement e : rules.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            price(order, requireStore(Data.string(order, "storeId")));
            orders.put(Data.string(order, "id"), order);
            lastNumber = Math.max(lastNumber, order.get("number").getAsLong());
        }
    }

    // ---- lookups

    private JsonObject requireStore(String storeId) {
        JsonObject store = data.findStore(storeId);
        if (store == null) {
            throw new ApiError(null, "Store not found: " + storeId);
        }
        return store;
    }

    /** The customer's order named by the orderId parameter. */
    private JsonObject requireOrder(Request request) {
        return requireOrder(request.param("orderId"), request.customer(data));
    }

    private JsonObject requireOrder(String orderId, String customer) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || !customer.equals(Data.string(order, "customerId"))) {
            throw new ApiError(null, "Order not found: " + orderId);
        }
        return order;
    }

    /** The menu item of the store's menu or one of its variants, null when there is none. */
    private JsonObject findMenuItem(String storeId, String menuItemId) {
        JsonObject menu = data.menus.has(storeId) ? data.menus.getAsJsonObject(storeId) : null;
        if (menu == null || menuItemId == null) {
            return null;
        }
        JsonObject item = findInCategories(menu.getAsJsonArray("categories"), menuItemId);
        if (item == null && menu.has("variants")) {
            for (JsonElement variant : menu.getAsJsonArray("variants")) {
                item = item != null ? item : findInCategories(variant.getAsJsonObject().getAsJsonArray("categories"), menuItemId);
            }
        }
        return item;
    }

    private static JsonObject findInCategories(JsonArray categories, String menuItemId) {
        if (categories == null) {
            return null;
        }
        for (JsonElement c : categories) {
            JsonObject category = c.getAsJsonObject();
            if (category.has("items")) {
                for (JsonElement i : category.getAsJsonArray("items")) {
                    if (menuItemId.equals(Data.string(i.getAsJsonObject(), "menuItemId"))) {
                        return i.getAsJsonObject();
                    }
                }
            }
            JsonObject found = findInCategories(category.getAsJsonArray("subcategories"), menuItemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A related modifier (at any depth) or a group option of the menu item. */
    private static JsonObject findModifier(JsonObject menuItem, String id) {
        JsonObject found = findRelated(menuItem.getAsJsonArray("relatedModifiers"), id);
        if (found == null && menuItem.has("modifierGroups")) {
            for (JsonElement g : menuItem.getAsJsonArray("modifierGroups")) {
                JsonObject option = Data.findById(g.getAsJsonObject().getAsJsonArray("options"), "id", id);
                found = found != null ? found : option;
            }
        }
        return found;
    }

    private static JsonObject findRelated(JsonArray modifiers, String id) {
        if (modifiers == null) {
            return null;
        }
        for (JsonElement m : modifiers) {
            JsonObject modifier = m.getAsJsonObject();
            JsonObject found = id.equals(Data.string(modifier, "relatedModifierId")) ? modifier : findRelated(modifier.getAsJsonArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static BigDecimal decimal(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBigDecimal();
    }

    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---- pricing

    /** Prices each line from the menu and sums the order; an item or choice not on the menu is an error. */
    private void price(JsonObject order, JsonObject store) {
        String storeId = Data.string(store, "id");
        BigDecimal subtotal = BigDecimal.ZERO;
        JsonArray lines = new JsonArray();
        for (JsonElement e : array(order, "items")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject menuItem = findMenuItem(storeId, Data.string(line, "menuItemId"));
            if (menuItem == null) {
                throw new ApiError(null, "Not on the menu of " + Data.string(store, "name") + ": " + Data.string(line, "name"));
            }
            int quantity = Math.max(1, integer(line, "quantity", 1));
            BigDecimal weight = decimal(line, "weight");
            BigDecimal base = menuItem.get("price").getAsBigDecimal();
            if (weight != null && weight.signum() > 0) {
                base = base.multiply(weight);
            }
            BigDecimal unit = base;
            for (String key : new String[]{"modifiers", "options"}) {
                for (JsonElement s : array(line, key)) {
                    JsonObject selection = s.getAsJsonObject();
                    JsonObject modifier = findModifier(menuItem, Data.string(selection, "id"));
                    if (modifier == null) {
                        throw new ApiError(null, "Not a choice of " + Data.string(menuItem, "name") + ": " + Data.string(selection, "id"));
                    }
                    unit = unit.add(modifier.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(integer(selection, "quantity", 1))));
                }
            }
            JsonObject priced = line.deepCopy();
            if (!priced.has("id")) {
                priced.addProperty("id", java.util.UUID.randomUUID().toString());
            }
            if (!priced.has("name")) {
                priced.addProperty("name", Data.string(menuItem, "name"));
            }
            if (!priced.has("image") && menuItem.has("image")) {
                priced.add("image", menuItem.get("image"));
            }
            priced.addProperty("quantity", quantity);
            priced.addProperty("basePrice", base);
            priced.addProperty("amount", base);
            priced.addProperty("price", unit);
            priced.addProperty("finalPrice", unit);
            priced.addProperty("totalPrice", unit.multiply(BigDecimal.valueOf(quantity)));
            lines.add(priced);
            subtotal = subtotal.add(unit.multiply(BigDecimal.valueOf(quantity)));
        }
        order.add("items", lines);
        order.addProperty("basePrice", subtotal);

        JsonArray extras = new JsonArray();
        BigDecimal freeFrom = decimal(store, "minimumSumForFreeDelivery");
        BigDecimal deliveryPrice = decimal(store, "deliveryPrice");
        if (DELIVERY.equals(Data.string(order, "deliveryMode")) && deliveryPrice != null && deliveryPrice.signum() > 0
                && (freeFrom == null || subtotal.compareTo(freeFrom) < 0)) {
            JsonObject extra = new JsonObject();
            extra.addProperty("name", "Delivery");
            extra.addProperty("quantity", 1);
            extra.addProperty("price", deliveryPrice);
            extras.add(extra);
        }
        order.add("extras", extras);

        BigDecimal discount = BigDecimal.ZERO;
        JsonArray codes = new JsonArray();
        for (JsonElement c : array(order, "promoCodes")) {
            JsonObject promo = promoOfCode(c.getAsString(), storeId);
            codes.add(c.getAsString().toUpperCase());
            BigDecimal minimum = decimal(promo, "minimumSum");
            BigDecimal value = decimal(promo, "value");
            if (value == null || (minimum != null && subtotal.compareTo(minimum) < 0)) {
                continue;
            }
            if ("percentReduction".equals(Data.string(promo, "type"))) {
                discount = discount.add(subtotal.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
            } else if ("priceReduction".equals(Data.string(promo, "type"))) {
                discount = discount.add(value);
            }
        }
        discount = discount.min(subtotal);
        order.add("promoCodes", codes);
        order.addProperty("discountAmount", discount);

        BigDecimal total = subtotal.subtract(discount);
        for (JsonElement e : extras) {
            total = total.add(e.getAsJsonObject().get("price").getAsBigDecimal());
        }
        BigDecimal tip = decimal(order, "tipAmount");
        if (tip != null) {
            if (tip.signum() < 0) {
                throw new ApiError(null, "A tip cannot be negative");
            }
            total = total.add(tip);
        }
        order.addProperty("totalAmount", total.setScale(2, RoundingMode.HALF_UP));
    }

    /** The valid promo of the store that the code names; an error for any other code. */
    private JsonObject promoOfCode(String code, String storeId) {
        for (JsonElement e : rules.getAsJsonArray("promoCodes")) {
            if (code.equalsIgnoreCase(Data.string(e.getAsJsonObject(), "code"))) {
                JsonObject promo = Data.findById(data.promos, "id", Data.string(e.getAsJsonObject(), "promoId"));
                Date validTo = promo == null ? null : Data.parseDate(Data.string(promo, "validTo"));
                if (promo != null && storeId.equals(Data.string(promo, "storeId")) && (validTo == null || validTo.after(new Date()))) {
                    return promo;
                }
            }
        }
        throw new ApiError(null, "The promo code " + code + " is not valid here");
    }

    // ---- stock

    /** Stock left of each limited item and modifier, less what the order asks for; errors for what runs short. */
    private void checkStock(JsonObject order) {
        Map<String, Integer> wanted = new LinkedHashMap<>();
        Map<String, JsonObject> askedBy = new HashMap<>();
        for (JsonElement e : array(order, "items")) {
            JsonObject line = e.getAsJsonObject();
            int quantity = integer(line, "quantity", 1);
            String itemId = Data.string(line, "menuItemId");
            wanted.merge(itemId, quantity, Integer::sum);
            askedBy.putIfAbsent(itemId, line);
            for (String key : new String[]{"modifiers", "options"}) {
                for (JsonElement s : array(line, key)) {
                    String modifierId = Data.string(s.getAsJsonObject(), "id");
                    wanted.merge(modifierId, integer(s.getAsJsonObject(), "quantity", 1) * quantity, Integer::sum);
                    askedBy.putIfAbsent(modifierId, line);
                }
            }
        }
        JsonArray infos = new JsonArray();
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            Integer left = stock.get(e.getKey());
            if (left != null && e.getValue() > left) {
                JsonObject line = askedBy.get(e.getKey());
                JsonObject info = new JsonObject();
                info.addProperty("itemId", Data.string(line, "id"));
                if (!e.getKey().equals(Data.string(line, "menuItemId"))) {
                    info.addProperty("modifierId", e.getKey());
                }
                info.addProperty("availableQuantity", left);
                infos.add(info);
            }
        }
        if (infos.size() > 0) {
            JsonObject error = new JsonObject();
            error.addProperty("code", INVENTORY_ITEM_ENDED);
            error.addProperty("message", "Not enough in stock.");
            error.add("infos", infos);
            JsonArray errors = new JsonArray();
            errors.add(error);
            throw new StockError(errors);
        }
    }

    /** INVENTORY_ITEM_ENDED with the lines that run short. */
    private static class StockError extends ApiError {
        private final JsonArray errors;

        StockError(JsonArray errors) {
            super(INVENTORY_ITEM_ENDED, "Not enough in stock.");
            this.errors = errors;
        }

        @Override
        JsonArray toJson() {
            return errors;
        }
    }

    private void takeStock(JsonObject order, int sign) {
        for (JsonElement e : array(order, "items")) {
            JsonObject line = e.getAsJsonObject();
            int quantity = integer(line, "quantity", 1);
            stock.computeIfPresent(Data.string(line, "menuItemId"), (id, left) -> left - sign * quantity);
            for (String key : new String[]{"modifiers", "options"}) {
                for (JsonElement s : array(line, key)) {
                    int count = integer(s.getAsJsonObject(), "quantity", 1) * quantity;
                    stock.computeIfPresent(Data.string(s.getAsJsonObject(), "id"), (id, left) -> left - sign * count);
                }
            }
        }
    }

    // ---- store rules: modes, times, tables

    private static boolean modeEnabled(JsonObject store, String mode) {
        for (JsonElement e : array(store, "serviceTypes")) {
            JsonObject type = e.getAsJsonObject();
            if (mode.equals(Data.string(type, "orderType")) && type.get("isEnabled").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static boolean tableExists(JsonObject store, int number) {
        for (JsonElement plan : array(store, "floorPlans")) {
            for (JsonElement table : array(plan.getAsJsonObject(), "tables")) {
                if (integer(table.getAsJsonObject(), "number", -1) == number) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pickup time and table the draft chose must suit the store. */
    private void checkChoices(JsonObject order, JsonObject store) {
        String mode = Data.string(order, "deliveryMode");
        Date pickup = Data.parseDate(Data.string(order, "pickupTime"));
        if (pickup != null) {
            if (pickup.getTime() < System.currentTimeMillis() - CLOCK_SLACK_MILLIS) {
                throw new ApiError(null, "The pickup time has passed");
            }
            if (!Data.isOpen(store, pickup, mode)) {
                throw new ApiError(null, Data.string(store, "name") + " is closed at the chosen time");
            }
        }
        Integer table = order.has("tableId") && !order.get("tableId").isJsonNull() ? order.get("tableId").getAsInt() : null;
        if (table != null && array(store, "floorPlans").size() > 0 && !tableExists(store, table)) {
            throw new ApiError(null, "No table " + table + " at " + Data.string(store, "name"));
        }
    }

    // ---- endpoints

    /** The order as the app reads it (OrderDto, OrderResponse, Order2): with its store's name and payment details. */
    private JsonObject view(JsonObject order) {
        JsonObject view = order.deepCopy();
        view.remove("customerId");
        JsonObject store = data.findStore(Data.string(order, "storeId"));
        if (store != null) {
            JsonObject withTenant = store.deepCopy();
            withTenant.add("tenant", data.findTenant(Data.string(store, "tenantId")));
            Data.addServiceHours(withTenant);
            view.add("store", withTenant);
            view.addProperty("storeName", Data.string(store, "name"));
            JsonObject payment = new JsonObject();
            payment.addProperty("enabled", Data.string(store, "paymentProcessorHash") != null
                    && !"1".equals(Data.string(order, "paymentStatus")) && !CANCELLED.equals(Data.string(order, "status")));
            view.add("paymentDetails", payment);
        }
        return view;
    }

    private JsonElement sync(Request request) {
        String customer = request.customer(data);
        JsonObject body = request.body;
        String id = Data.string(body, "id");
        if (id == null) {
            throw new ApiError(null, "An order needs an id");
        }
        JsonObject existing = orders.get(id);
        if (existing != null && (!customer.equals(Data.string(existing, "customerId")) || !DRAFT.equals(Data.string(existing, "status")))) {
            throw new ApiError(null, "The order can no longer be changed");
        }
        String storeId = Data.string(body, "storeId");
        if (storeId == null && body.has("store") && body.get("store").isJsonObject()) {
            storeId = Data.string(body.getAsJsonObject("store"), "id");
        }
        JsonObject store = requireStore(storeId);
        JsonObject order = new JsonObject();
        for (String key : new String[]{"channel", "paymentChannel", "paymentProperties", "serviceInfo", "deliveryMode", "orderDate",
                "pickupTime", "partySize", "tableId", "title", "info", "address", "promoCodes", "items", "selectedFreeItems", "tipAmount"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                order.add(key, body.get(key).deepCopy());
            }
        }
        order.addProperty("id", id);
        order.addProperty("customerId", customer);
        order.addProperty("storeId", Data.string(store, "id"));
        order.addProperty("status", DRAFT);
        order.addProperty("paymentStatus", "0");
        checkChoices(order, store);
        price(order, store);
        checkFreeItems(order, store);
        checkStock(order);
        order.addProperty("updatedAt", Data.formatDate(new Date()));
        orders.put(id, order);
        return view(order);
    }

    private JsonElement checkout(Request request) {
        JsonObject order = requireOrder(request);
        if (!DRAFT.equals(Data.string(order, "status"))) {
            throw new ApiError(null, "The order has been placed already");
        }
        if (array(order, "items").size() == 0) {
            throw new ApiError(null, "The order is empty");
        }
        JsonObject store = requireStore(Data.string(order, "storeId"));
        if (store.has("prohibitOrderCreation") && store.get("prohibitOrderCreation").getAsBoolean()) {
            throw new ApiError(null, Data.string(store, "name") + " takes no orders through the app");
        }
        String mode = Data.string(order, "deliveryMode");
        if (mode == null || !modeEnabled(store, mode)) {
            throw new ApiError(null, Data.string(store, "name") + " does not take orders of this kind");
        }
        checkChoices(order, store);
        price(order, store);
        Date pickup = Data.parseDate(Data.string(order, "pickupTime"));
        if (pickup == null && !Data.isOpen(store, new Date(), mode)) {
            throw new ApiError(null, Data.string(store, "name") + " is closed now; choose a time");
        }
        if (DELIVERY.equals(mode)) {
            BigDecimal minimum = decimal(store, "minimumSumForDelivery");
            if (Data.string(order, "address") == null) {
                throw new ApiError(null, "Choose the delivery address");
            }
            if (minimum != null && order.get("basePrice").getAsBigDecimal().compareTo(minimum) < 0) {
                throw new ApiError(null, "Delivery starts from " + minimum.toPlainString());
            }
        }
        checkFreeItems(order, store);
        checkStock(order);
        takeStock(order, 1);
        order.addProperty("number", ++lastNumber);
        order.addProperty("status", NEW);
        Date now = new Date();
        order.addProperty("createdAt", Data.formatDate(now));
        order.addProperty("updatedAt", Data.formatDate(now));
        return view(order);
    }

    private JsonElement assignTable(Request request) {
        JsonObject order = requireOrder(request);
        String table = request.param("tableId");
        if (table == null) {
            throw new ApiError(null, "Choose a table");
        }
        int number = Integer.parseInt(table);
        JsonObject store = requireStore(Data.string(order, "storeId"));
        if (!tableExists(store, number)) {
            throw new ApiError(null, "No table " + number + " at " + Data.string(store, "name"));
        }
        for (JsonObject other : orders.values()) {
            String status = Data.string(other, "status");
            if (other != order && Data.string(store, "id").equals(Data.string(other, "storeId")) && other.has("tableId")
                    && other.get("tableId").getAsInt() == number && (NEW.equals(status) || "2".equals(status) || "3".equals(status))) {
                throw new ApiError(null, "Table " + number + " is taken");
            }
        }
        order.addProperty("tableId", number);
        order.addProperty("updatedAt", Data.formatDate(new Date()));
        JsonObject result = new JsonObject();
        result.addProperty("orderId", Data.string(order, "id"));
        result.addProperty("tableId", number);
        return result;
    }

    /** A draft is dropped; a new order is cancelled and its stock comes back; later ones stay. */
    private JsonElement delete(Request request) {
        JsonObject order = requireOrder(request);
        String status = Data.string(order, "status");
        if (DRAFT.equals(status)) {
            orders.remove(Data.string(order, "id"));
        } else if (NEW.equals(status)) {
            order.addProperty("status", CANCELLED);
            order.addProperty("updatedAt", Data.formatDate(new Date()));
            takeStock(order, -1);
        } else {
            throw new ApiError(null, "The order can no longer be cancelled");
        }
        return null;
    }

    private JsonElement updatePaymentProperties(Request request) {
        JsonObject order = requireOrder(Data.string(request.body, "orderId"), request.customer(data));
        String channel = Data.string(request.body, "channel");
        if (channel != null) {
            order.addProperty("paymentChannel", channel);
            JsonObject properties = new JsonObject();
            properties.addProperty("channel", channel);
            order.add("paymentProperties", properties);
        }
        BigDecimal paid = decimal(request.body, "paidAmount");
        if (!DRAFT.equals(Data.string(order, "status")) && paid != null && paid.signum() > 0
                && paid.compareTo(order.get("totalAmount").getAsBigDecimal()) >= 0) {
            order.addProperty("paymentStatus", "1");
        }
        order.addProperty("updatedAt", Data.formatDate(new Date()));
        return view(order);
    }

    /**
     * The free-item rules: those of orders.json, and each common promo that lists its "freeItems",
     * one of which comes with any item of its "relevantCategories".
     */
    private List<JsonObject> freeItemRules(String storeId) {
        List<JsonObject> rules = new ArrayList<>();
        this.rules.getAsJsonArray("freeItems").forEach(e -> rules.add(e.getAsJsonObject()));
        for (JsonElement e : data.promos) {
            JsonObject promo = e.getAsJsonObject();
            if (!storeId.equals(Data.string(promo, "storeId")) || !promo.has("freeItems") || !promo.has("relevantCategories")
                    || (promo.has("personal") && promo.get("personal").getAsBoolean())) {
                continue;
            }
            JsonObject rule = new JsonObject();
            rule.addProperty("promoId", Data.string(promo, "id"));
            rule.addProperty("groupId", Data.string(promo, "id"));
            rule.addProperty("groupName", Data.string(promo, "title"));
            rule.addProperty("maxCount", 1);
            rule.addProperty("minimumCount", 1);
            JsonArray items = new JsonArray();
            array(promo, "freeItems").forEach(f -> items.add(f.getAsJsonObject().get("id")));
            rule.add("items", items);
            JsonArray qualifying = new JsonArray();
            JsonObject menu = data.menus.has(storeId) ? data.menus.getAsJsonObject(storeId) : new JsonObject();
            for (JsonElement c : array(promo, "relevantCategories")) {
                addItemsOf(findCategory(array(menu, "categories"), Data.string(c.getAsJsonObject(), "id")), qualifying);
            }
            rule.add("qualifying", qualifying);
            rules.add(rule);
        }
        return rules;
    }

    private static JsonObject findCategory(JsonArray categories, String id) {
        for (JsonElement c : categories) {
            JsonObject category = c.getAsJsonObject();
            JsonObject found = id.equals(Data.string(category, "id")) ? category : findCategory(array(category, "subcategories"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void addItemsOf(JsonObject category, JsonArray ids) {
        if (category != null) {
            array(category, "items").forEach(i -> ids.add(i.getAsJsonObject().get("menuItemId")));
            array(category, "subcategories").forEach(sub -> addItemsOf(sub.getAsJsonObject(), ids));
        }
    }

    /** The gifts of the store's valid free-item promos whose qualifying items the order holds enough of. */
    private List<JsonObject> availableFreeItems(JsonObject order, String storeId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject rule : freeItemRules(storeId)) {
            JsonObject promo = Data.findById(data.promos, "id", Data.string(rule, "promoId"));
            Date validTo = promo == null ? null : Data.parseDate(Data.string(promo, "validTo"));
            if (promo == null || !storeId.equals(Data.string(promo, "storeId")) || (validTo != null && validTo.before(new Date()))) {
                continue;
            }
            int count = 0;
            for (JsonElement l : array(order, "items")) {
                for (JsonElement q : array(rule, "qualifying")) {
                    if (q.getAsString().equals(Data.string(l.getAsJsonObject(), "menuItemId"))) {
                        count += integer(l.getAsJsonObject(), "quantity", 1);
                    }
                }
            }
            if (count < rule.get("minimumCount").getAsInt()) {
                continue;
            }
            for (JsonElement i : array(rule, "items")) {
                JsonObject menuItem = findMenuItem(storeId, i.getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("groupId", Data.string(rule, "groupId"));
                item.addProperty("groupName", Data.string(rule, "groupName"));
                item.addProperty("maxCount", rule.get("maxCount").getAsInt());
                item.addProperty("menuItemId", i.getAsString());
                item.addProperty("name", Data.string(menuItem, "name"));
                if (menuItem != null && menuItem.has("image")) {
                    item.addProperty("imageUrl", Data.string(menuItem.getAsJsonObject("image"), "url"));
                }
                result.add(item);
            }
        }
        return result;
    }

    /** Each chosen gift must be offered, and no group may give more than its maximum. */
    private void checkFreeItems(JsonObject order, JsonObject store) {
        List<JsonObject> offered = availableFreeItems(order, Data.string(store, "id"));
        Map<String, Integer> perGroup = new HashMap<>();
        for (JsonElement e : array(order, "selectedFreeItems")) {
            JsonObject chosen = e.getAsJsonObject();
            JsonObject offer = null;
            for (JsonObject item : offered) {
                if (Data.string(item, "menuItemId").equals(Data.string(chosen, "menuItemId"))
                        && Data.string(item, "groupId").equals(Data.string(chosen, "groupId"))) {
                    offer = item;
                }
            }
            if (offer == null) {
                throw new ApiError(null, "The order does not qualify for the free " + Data.string(chosen, "name"));
            }
            int count = perGroup.merge(Data.string(offer, "groupId"), integer(chosen, "quantity", 1), Integer::sum);
            if (count > offer.get("maxCount").getAsInt()) {
                throw new ApiError(null, "At most " + offer.get("maxCount").getAsInt() + " of " + Data.string(offer, "groupName"));
            }
        }
    }

    private JsonElement getAvailableFreeItems(Request request) {
        JsonObject order = requireOrder(request);
        String storeId = request.param("storeId") != null ? request.param("storeId") : Data.string(order, "storeId");
        JsonArray items = new JsonArray();
        availableFreeItems(order, storeId).forEach(items::add);
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    private JsonObject requirePlaced(Request request, String orderId) {
        JsonObject order = requireOrder(orderId, request.customer(data));
        if (DRAFT.equals(Data.string(order, "status")) || CANCELLED.equals(Data.string(order, "status"))) {
            throw new ApiError(null, "Only a placed order can be reviewed");
        }
        return order;
    }

    private JsonElement getReviewQuestions(Request request) {
        JsonObject order = requirePlaced(request, request.param("orderId"));
        JsonObject review = reviews.get(Data.string(order, "id"));
        JsonArray questions = new JsonArray();
        for (JsonElement e : rules.getAsJsonArray("reviewQuestions")) {
            JsonObject question = e.getAsJsonObject().deepCopy();
            for (JsonElement a : review == null ? new JsonArray() : array(review, "answers")) {
                if (Data.string(question, "id").equals(Data.string(a.getAsJsonObject(), "questionId"))) {
                    question.add("rating", a.getAsJsonObject().get("rating"));
                }
            }
            questions.add(question);
        }
        return questions;
    }

    private JsonElement sendReview(Request request) {
        JsonObject order = requirePlaced(request, Data.string(request.body, "orderId"));
        for (JsonElement a : array(request.body, "answers")) {
            String questionId = Data.string(a.getAsJsonObject(), "questionId");
            int rating = integer(a.getAsJsonObject(), "rating", 0);
            if (Data.findById(rules.getAsJsonArray("reviewQuestions"), "id", questionId) == null || rating < 1 || rating > 5) {
                throw new ApiError(null, "Not an answer: " + questionId + " " + rating);
            }
        }
        reviews.put(Data.string(order, "id"), request.body.deepCopy());
        return null;
    }

    /** The customer's placed orders, newest first; pageNumber counts from 1. */
    private JsonElement getHistory(Request request) {
        String customer = request.customer(data);
        List<JsonObject> placed = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (customer.equals(Data.string(order, "customerId")) && !DRAFT.equals(Data.string(order, "status"))) {
                placed.add(order);
            }
        }
        placed.sort((a, b) -> Data.string(b, "createdAt").compareTo(Data.string(a, "createdAt")));
        int size = request.param("pageSize") != null ? Integer.parseInt(request.param("pageSize")) : 20;
        int page = request.param("pageNumber") != null ? Integer.parseInt(request.param("pageNumber")) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < placed.size() && i < page * size; i++) {
            list.add(view(placed.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("orders", list);
        return result;
    }
}
