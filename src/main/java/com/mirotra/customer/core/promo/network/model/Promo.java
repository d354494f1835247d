/*
 * Gson model of a personal promo. Its type selects a string template for the reward, and its lists
 * name the items and categories the reward concerns. The server's bought and required counts feed
 * updateState, which caches two flags for the getters. Those getters return false until
 * updateState has run and keep their old value once validTo passes, until updateState is called
 * again.
 */
package com.mirotra.customer.core.promo.network.model;

import app.promo.PromoCategory;
import app.promo.PromoItem;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.R;
import com.mirotra.customer.core.store.network.model.ImageInfo;
import com.mirotra.customer.core.store.network.model.Tenant;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A personal promo (bonus): its reward, the conditions it applies on and the customer's progress
 * towards the gift. The availability flags are derived and set by updateState.
 */
public class Promo {

    /**
     * Each JSON type name maps to a constant carrying the string resource used to describe that
     * kind of reward.
     */
    public enum Type {
        @SerializedName("freeItems") FREE_ITEMS(R.string.promo_type_freeItems),
        @SerializedName("freeItemsToChoose") FREE_ITEMS_TO_CHOOSE(R.string.promo_type_freeItemsToChoose),
        @SerializedName("percentReduction") PERCENT_REDUCTION(R.string.promo_type_percentReduction),
        @SerializedName("priceReduction") PRICE_REDUCTION(R.string.promo_type_priceReduction),
        @SerializedName("points") POINTS(R.string.promo_type_points);

        public final int templateRes;

        Type(int templateRes) {
            this.templateRes = templateRes;
        }
    }

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public Type type;

    @SerializedName("title")
    public String title;

    @SerializedName("details")
    public String details;

    @SerializedName("image")
    public ImageInfo image;

    @SerializedName("store")
    public FilteredPromo.PromoStore store;

    @SerializedName("tenant")
    public Tenant tenant;

    @SerializedName("validTo")
    public Date validTo;

    /**
     * Percent for PERCENT_REDUCTION, amount for PRICE_REDUCTION, points per currency unit for
     * POINTS.
     */
    @SerializedName("value")
    public BigDecimal value;

    @SerializedName("minimumSum")
    public BigDecimal minimumSum;

    @SerializedName("freeItems")
    public List<PromoItem> freeItems;

    @SerializedName("relevantPromoItems")
    public List<PromoItem> relevantPromoItems;

    @SerializedName("relevantPromoItemSets")
    public List<PromoItem> relevantPromoItemSets;

    @SerializedName("relevantCategories")
    public List<PromoCategory> relevantCategories;

    @SerializedName("relevantCategoryItems")
    public List<PromoCategory> relevantCategoryItems;

    @SerializedName("excludedCategoryItems")
    public List<PromoCategory> excludedCategoryItems;

    /**
     * Boxed, so a missing count stays null; updateState reads null as 0.
     */
    @SerializedName("boughtCount")
    public Integer boughtCount;

    @SerializedName("requiredCount")
    public Integer requiredCount;

    /**
     * What is still to be bought before the gift is available, one entry per line.
     */
    @SerializedName("needToBuy")
    public List<String> needToBuy;

    /**
     * Marked transient so Gson neither reads nor writes them; both start false.
     */
    private transient boolean giftAvailable;
    private transient boolean available;

    public String getId() {
        return id;
    }

    public List<PromoItem> getFreeItems() {
        return freeItems;
    }

    /**
     * Recomputes the flags: the gift is available once the bought count reaches the required
     * count (no required count means nothing to collect), and the promo is available while that
     * holds and validTo has not passed.
     */
    public void updateState() {
        // Example: bought 3 of a required 5 gives no gift, and bought 5 of 5 gives it. With
        // requiredCount null, required is 0, so any bought count, even a missing one, makes the
        // gift available.
        int bought = boughtCount != null ? boughtCount : 0;
        int required = requiredCount != null ? requiredCount : 0;
        giftAvailable = bought >= required;
        // validTo is compared with the clock at the moment of the call, and a null validTo never
        // expires.
        available = giftAvailable && (validTo == null || validTo.after(new Date()));
    }

    public boolean isGiftAvailable() {
        return giftAvailable;
    }

    public boolean isAvailable() {
        return available;
    }
}
