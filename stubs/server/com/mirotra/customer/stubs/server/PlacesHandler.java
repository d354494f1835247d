// Stand-in for the restaurant server: the "Places/..." reverse geocoding of the app's PlacesApi,
// answered from the addresses in stubs/data/places.json.
package com.mirotra.customer.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Answers as the geocoder it stands in front of does, {"status": ..., "results": [...]} without
 * the server's envelope: the known places within NEAR_KM of the point, nearest first, each with
 * its formatted address, typed address components and position. No place near is ZERO_RESULTS, a
 * missing or unreadable point INVALID_REQUEST.
 */
public class PlacesHandler extends ApiHandler {

    /** How far from the point a place still counts as its address. */
    static final double NEAR_KM = 2.0;

    public PlacesHandler(Data data) {
        super(data);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(exchange.getHttpContext().getPath().length());
        if (!"ReverseGeocode".equalsIgnoreCase(method)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject answer;
        Request request = new Request(exchange);
        synchronized (data) {
            answer = reverseGeocode(request);
        }
        byte[] body = Data.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject reverseGeocode(Request request) {
        JsonObject answer = new JsonObject();
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(request.param("lat"));
            lng = Double.parseDouble(request.param("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.add("results", new JsonArray());
            return answer;
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : data.places) {
            JsonObject place = e.getAsJsonObject();
            if (km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble()) <= NEAR_KM) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(place -> km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble())));
        JsonArray results = new JsonArray();
        near.forEach(place -> results.add(result(place)));
        answer.addProperty("status", near.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return answer;
    }

    /** A place as the geocoder sends it. */
    private static JsonObject result(JsonObject place) {
        JsonArray components = new JsonArray();
        components.add(component(place, "number", "number", "street_number"));
        components.add(component(place, "street", "street", "route"));
        components.add(component(place, "city", "city", "locality"));
        components.add(component(place, "region", "region", "administrative_area_level_1"));
        components.add(component(place, "country", "countryCode", "country"));
        components.add(component(place, "postalCode", "postalCode", "postal_code"));
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", Data.string(place, "number") + " " + Data.string(place, "street") + ", "
                + Data.string(place, "city") + " " + Data.string(place, "postalCode") + ", " + Data.string(place, "country"));
        result.add("address_components", components);
        result.add("geometry", geometry);
        return result;
    }

    private static JsonObject component(JsonObject place, String longKey, String shortKey, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", Data.string(place, longKey));
        component.addProperty("short_name", Data.string(place, shortKey));
        JsonArray types = new JsonArray();
        types.add(new JsonPrimitive(type));
        component.add("types", types);
        return component;
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
