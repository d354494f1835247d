// Stand-in for the restaurant server: the "Accounts/..." endpoints of the app's AccountsApi. It
// registers customers into the customers of stubs/data, signs them in, resets passwords with a
// code it "sends" by printing it, and issues the session tokens the other families honour.
package com.mirotra.customer.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Register signs a known customer in when the password is theirs, and else adds a new customer
 * with a fresh token. ResetPassword sets the new password when the code last sent to the phone
 * is given; any other code is refused, and a new code is sent (printed) to the phone.
 */
public class AccountsHandler extends ApiHandler {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private final SecureRandom random = new SecureRandom();
    /** The code last sent to each phone for a password reset. */
    private final Map<String, String> resetCodes = new HashMap<>();

    public AccountsHandler(Data data) {
        super(data);
        on("Register", this::register);
        on("ResetPassword", this::resetPassword);
        on("GetLoyaltyBalance", this::getLoyaltyBalance);
    }

    @Override
    protected void reset() {
        resetCodes.clear();
    }

    /** The customer with this phone or e-mail among their contacts; null for none. */
    private JsonObject findByContact(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : data.customers) {
            JsonObject customer = e.getAsJsonObject();
            if (customer.has("contacts")) {
                for (JsonElement c : customer.getAsJsonArray("contacts")) {
                    if (value.equalsIgnoreCase(Data.string(c.getAsJsonObject(), "value"))) {
                        return customer;
                    }
                }
            }
        }
        return null;
    }

    /** The customer's session token, issued on first need. */
    private JsonPrimitive token(JsonObject customer) {
        if (Data.string(customer, "token") == null) {
            customer.addProperty("token", "token-" + UUID.randomUUID());
        }
        return customer.getAsJsonPrimitive("token");
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw new ApiError(null, "The password must have at least " + MIN_PASSWORD_LENGTH + " characters");
        }
    }

    private JsonElement register(Request request) {
        String email = Data.string(request.body, "email");
        String phone = Data.string(request.body, "phone");
        String password = Data.string(request.body, "password");
        if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) {
            throw new ApiError(null, "A phone or an e-mail is needed");
        }
        JsonObject known = findByContact(phone);
        if (known == null) {
            known = findByContact(email);
        }
        if (known != null) {
            if (password == null || !password.equals(Data.string(known, "password"))) {
                throw new ApiError(null, "This customer is already registered, with another password");
            }
            return token(known);
        }
        checkPassword(password);
        JsonObject customer = new JsonObject();
        customer.addProperty("id", "cust-" + (data.customers.size() + 1));
        customer.addProperty("password", password);
        customer.addProperty("firstName", Data.string(request.body, "firstName"));
        customer.addProperty("lastName", Data.string(request.body, "lastName"));
        customer.addProperty("birthday", Data.string(request.body, "birthday"));
        customer.addProperty("cardNumber", String.valueOf(1000000000L + data.customers.size() + 1));
        customer.addProperty("points", 0);
        JsonArray contacts = new JsonArray();
        if (phone != null && !phone.isEmpty()) {
            contacts.add(contact("phone", phone, true));
        }
        if (email != null && !email.isEmpty()) {
            contacts.add(contact("email", email, contacts.size() == 0));
        }
        customer.add("contacts", contacts);
        data.customers.add(customer);
        return token(customer);
    }

    private static JsonObject contact(String type, String value, boolean isLogin) {
        JsonObject contact = new JsonObject();
        contact.addProperty("type", type);
        contact.addProperty("value", value);
        contact.addProperty("verified", false);
        contact.addProperty("isLogin", isLogin);
        return contact;
    }

    private JsonElement resetPassword(Request request) {
        String phone = Data.string(request.body, "phone");
        String code = Data.string(request.body, "code");
        String password = Data.string(request.body, "password");
        JsonObject customer = findByContact(phone);
        if (customer == null) {
            throw new ApiError(null, "No customer has the phone " + phone);
        }
        String sent = resetCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            String fresh = String.format("%04d", random.nextInt(10000));
            resetCodes.put(phone, fresh);
            System.out.println("[stub server] password reset code for " + phone + ": " + fresh);
            throw new ApiError(null, "The code is not right. A new code was sent to " + phone);
        }
        checkPassword(password);
        resetCodes.remove(phone);
        customer.addProperty("password", password);
        return token(customer);
    }

    private JsonElement getLoyaltyBalance(Request request) {
        JsonObject customer = data.findCustomer(request.customer(data));
        String card = request.param("cardNumber");
        if (card == null || !card.equals(Data.string(customer, "cardNumber"))) {
            throw new ApiError(null, "Unknown card: " + card);
        }
        JsonObject balance = new JsonObject();
        balance.addProperty("points", customer.has("points") ? customer.get("points").getAsInt() : 0);
        return balance;
    }
}
