/*
 * Gson model of a delivery zone's prices and polygons, with helpers for drawing zones on a map.
 * fromPrices builds a zone from prices alone and leaves polygons null. getPolygons turns the
 * stored GeoPoints into LatLng lists, and getZoneColor gives each zone index a stroke and fill
 * colour from a fixed palette.
 */
package com.mirotra.customer.core.store.network.model;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of an area a store delivers to, with its prices. A zone without polygons stands for
 * the store's whole delivery area.
 */
public class DeliveryZone {

    private static final int[] ZONE_COLORS = {
            Color.rgb(0x2E, 0x7D, 0x32),
            Color.rgb(0x15, 0x65, 0xC0),
            Color.rgb(0xEF, 0x6C, 0x00),
            Color.rgb(0x6A, 0x1B, 0x9A),
            Color.rgb(0xC6, 0x28, 0x28)
    };

    /**
     * Alpha 0x40 out of 0xFF, about a quarter opaque, used for the fill.
     */
    private static final int FILL_ALPHA = 0x40;

    @SerializedName("name")
    public String name;

    @SerializedName("deliveryPrice")
    public BigDecimal deliveryPrice;

    @SerializedName("minimumSumForDelivery")
    public BigDecimal minimumSumForDelivery;

    @SerializedName("minimumSumForFreeDelivery")
    public BigDecimal minimumSumForFreeDelivery;

    @SerializedName("polygons")
    public List<Polygon> polygons;

    public static DeliveryZone fromPrices(BigDecimal deliveryPrice, BigDecimal minimumSumForDelivery, BigDecimal minimumSumForFreeDelivery) {
        DeliveryZone zone = new DeliveryZone();
        zone.deliveryPrice = deliveryPrice;
        zone.minimumSumForDelivery = minimumSumForDelivery;
        zone.minimumSumForFreeDelivery = minimumSumForFreeDelivery;
        return zone;
    }

    /**
     * Colours repeat after five zones; the fill is a translucent form of the stroke.
     */
    public static int getZoneColor(int index, boolean fill) {
        // Example: index 7 gives 7 % 5 = 2, the third colour. index must be zero or more, since a
        // negative one gives a negative remainder.
        int color = ZONE_COLORS[index % ZONE_COLORS.length];
        // The fill keeps the stroke's RGB and takes FILL_ALPHA; the stroke comes back fully
        // opaque, as Color.rgb made it.
        return fill ? Color.argb(FILL_ALPHA, Color.red(color), Color.green(color), Color.blue(color)) : color;
    }

    /**
     * Each polygon as its vertices; points with a missing coordinate are left out.
     */
    public List<List<LatLng>> getPolygons() {
        // A zone built by fromPrices, or sent without polygons, gives null rather than an empty
        // list.
        if (polygons == null) {
            return null;
        }
        List<List<LatLng>> result = new ArrayList<>();
        for (Polygon polygon : polygons) {
            List<LatLng> points = new ArrayList<>();
            if (polygon.coordinates != null) {
                for (GeoPoint point : polygon.coordinates) {
                    LatLng latLng = point.toLatLng();
                    if (latLng != null) {
                        points.add(latLng);
                    }
                }
            }
            // A polygon with no coordinates, or whose points all drop out, is skipped, so the
            // result can be shorter than polygons and its indexes need not line up with them.
            if (!points.isEmpty()) {
                result.add(points);
            }
        }
        return result;
    }
}
