// Stand-in for the restaurant server: the "Customers/..." endpoints of the app's CustomersApi. It
// works on the signed-in customer's record in the customers of stubs/data: the profile, its
// contacts (the login one is "isLogin"), its saved addresses, and verification codes it "sends" to
// a contact by printing them.
package com.mirotra.customer.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * A contact is named by its type and value. The login contact can't be removed; only a verified
 * contact can become the login. A code is checked against the one last sent to that contact, and
 * stays pending (as the contact's "sentCode") until it is given right. New addresses get the
 * server's own id.
 */
public class CustomersHandler extends ApiHandler {

    private static final String[] PROFILE_FIELDS = {"firstName", "lastName", "cardNumber", "birthday", "avatar"};
    private static final String[] ADDRESS_FIELDS = {"fullAddress", "countryName", "adminArea", "city", "postalCode", "region",
            "district", "comment", "unit", "instructions", "latitude", "longitude", "primary"};

    private final SecureRandom random = new SecureRandom();
    /** Its history gives the customer's last delivery mode at a store. */
    private final ApiHandler orders;
    private int lastAddressId;

    public CustomersHandler(Data data, ApiHandler orders) {
        super(data);
        this.orders = orders;
        on("GetProfile", this::getProfile);
        on("UpdateProfile", this::updateProfile);
        on("RemoveContact", this::removeContact);
        on("SetDefaultContact", this::setDefaultContact);
        on("RequestVerificationCode", this::requestVerificationCode);
        on("VerifyContact", this::verifyContact);
        on("AddAddress", this::addAddress);
        on("EditAddress", this::editAddress);
        on("RemoveAddress", this::removeAddress);
        on("GetSettings", this::getSettings);
    }

    @Override
    protected void reset() {
        lastAddressId = 0;
    }

    private JsonObject customer(Request request) {
        return data.findCustomer(request.customer(data));
    }

    private static JsonArray list(JsonObject customer, String key) {
        if (!customer.has(key) || !customer.get(key).isJsonArray()) {
            customer.add(key, new JsonArray());
        }
        return customer.getAsJsonArray(key);
    }

    private JsonElement getProfile(Request request) {
        JsonObject customer = customer(request);
        JsonObject profile = new JsonObject();
        for (String field : PROFILE_FIELDS) {
            if (customer.has(field)) {
                profile.add(field, customer.get(field));
            }
        }
        JsonArray contacts = new JsonArray();
        for (JsonElement e : list(customer, "contacts")) {
            JsonObject contact = e.getAsJsonObject();
            JsonObject view = new JsonObject();
            view.addProperty("type", Data.string(contact, "type"));
            view.addProperty("value", Data.string(contact, "value"));
            view.addProperty("verified", flag(contact, "verified"));
            view.addProperty("isDefault", flag(contact, "isLogin"));
            contacts.add(view);
        }
        profile.add("contacts", contacts);
        profile.add("addresses", list(customer, "addresses").deepCopy());
        return profile;
    }

    private JsonElement updateProfile(Request request) {
        JsonObject customer = customer(request);
        String firstName = Data.string(request.body, "firstName");
        if (firstName == null || firstName.trim().isEmpty()) {
            throw new ApiError(null, "A first name is needed");
        }
        customer.addProperty("firstName", firstName.trim());
        customer.addProperty("lastName", trimmed(Data.string(request.body, "lastName")));
        String birthday = Data.string(request.body, "birthday");
        Data.parseDate(birthday);
        customer.addProperty("birthday", birthday);
        return null;
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsBoolean();
    }

    private static String trimmed(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    /** The customer's contact named by the body's type and value; an ApiError when there is none. */
    private static JsonObject requireContact(JsonObject customer, JsonObject body) {
        String type = Data.string(body, "type");
        String value = Data.string(body, "value");
        for (JsonElement e : list(customer, "contacts")) {
            JsonObject contact = e.getAsJsonObject();
            if (value != null && value.equalsIgnoreCase(Data.string(contact, "value"))
                    && (type == null || type.equals(Data.string(contact, "type")))) {
                return contact;
            }
        }
        throw new ApiError(null, "No such contact: " + value);
    }

    private JsonElement removeContact(Request request) {
        JsonObject customer = customer(request);
        JsonObject contact = requireContact(customer, request.body);
        if (flag(contact, "isLogin")) {
            throw new ApiError(null, "The contact used for login can't be removed");
        }
        list(customer, "contacts").remove(contact);
        return null;
    }

    private JsonElement setDefaultContact(Request request) {
        JsonObject customer = customer(request);
        JsonObject contact = requireContact(customer, request.body);
        if (!flag(contact, "verified")) {
            throw new ApiError(null, "Only a verified contact can be used for login");
        }
        for (JsonElement e : list(customer, "contacts")) {
            e.getAsJsonObject().addProperty("isLogin", e == contact);
        }
        return null;
    }

    private JsonElement requestVerificationCode(Request request) {
        JsonObject contact = requireContact(customer(request), request.body);
        String code = String.format("%04d", random.nextInt(10000));
        contact.addProperty("sentCode", code);
        System.out.println("[stub server] verification code for " + Data.string(contact, "value") + ": " + code);
        return null;
    }

    private JsonElement verifyContact(Request request) {
        JsonObject contact = requireContact(customer(request), request.body);
        String sent = Data.string(contact, "sentCode");
        if (sent == null || !sent.equals(request.param("code"))) {
            throw new ApiError(null, "The code is not right");
        }
        contact.remove("sentCode");
        contact.addProperty("verified", true);
        return null;
    }

    /** The body's address fields, checked: an address needs its text or its position. */
    private static JsonObject address(JsonObject body, String id) {
        JsonObject address = new JsonObject();
        address.addProperty("id", id);
        for (String field : ADDRESS_FIELDS) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                address.add(field, body.get(field));
            }
        }
        if (trimmed(Data.string(address, "fullAddress")) == null && !(address.has("latitude") && address.has("longitude"))) {
            throw new ApiError(null, "An address is needed");
        }
        return address;
    }

    /** A primary address makes the customer's others not primary. */
    private static void store(JsonArray addresses, JsonObject address, int index) {
        if (flag(address, "primary")) {
            for (JsonElement e : addresses) {
                e.getAsJsonObject().addProperty("primary", false);
            }
        }
        if (index < 0) {
            addresses.add(address);
        } else {
            addresses.set(index, address);
        }
    }

    private static int indexOf(JsonArray addresses, String id) {
        for (int i = 0; i < addresses.size(); i++) {
            if (id != null && id.equals(Data.string(addresses.get(i).getAsJsonObject(), "id"))) {
                return i;
            }
        }
        throw new ApiError(null, "No such address: " + id);
    }

    private JsonElement addAddress(Request request) {
        JsonArray addresses = list(customer(request), "addresses");
        JsonObject address = address(request.body, "addr-" + (++lastAddressId));
        store(addresses, address, -1);
        return address;
    }

    private JsonElement editAddress(Request request) {
        JsonArray addresses = list(customer(request), "addresses");
        String id = Data.string(request.body, "id");
        int index = indexOf(addresses, id);
        store(addresses, address(request.body, id), index);
        return null;
    }

    private JsonElement removeAddress(Request request) {
        JsonArray addresses = list(customer(request), "addresses");
        addresses.remove(indexOf(addresses, request.param("addressId")));
        return null;
    }

    /** The mode of the customer's newest placed order at the store; null when there is none. */
    private JsonElement getSettings(Request request) {
        String storeId = request.param("storeId");
        JsonObject settings = new JsonObject();
        JsonElement history = orders.call("GetHistory", new Request(request.token, new JsonObject()));
        for (JsonElement e : history.getAsJsonObject().getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (storeId != null && storeId.equals(Data.string(order, "storeId"))) {
                settings.addProperty("deliveryMode", Data.string(order, "deliveryMode"));
                break;
            }
        }
        return settings;
    }
}
