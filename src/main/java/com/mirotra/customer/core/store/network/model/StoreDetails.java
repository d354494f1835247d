/*
 * Extends Store with the detailed fields of one store: delivery pricing and zones, tips,
 * promotions, images, floor plans and the reservation interval. Its helpers derive values from
 * these fields. Delivery zones fall back to a single zone built from the flat prices, tips gain a
 * leading zero amount, and online payment is allowed only when the inherited ordering, channel and
 * processor checks all pass.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import app.client.shared.core.common.model.floor.FloorPlan;
import app.client.shared.core.common.model.floor.FloorTable;
import app.core.model.PaymentProcessorType;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.payment.network.model.TipSetting;
import com.mirotra.customer.core.order.network.model.TipAmount;
import com.mirotra.customer.core.promo.network.model.PromoCampaign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StoreDetails extends Store {

    @SerializedName("paymentProcessorHash")
    public String paymentProcessorHash;

    @SerializedName("deliveryZones")
    public List<DeliveryZone> deliveryZones;

    @SerializedName("minimumSumForDelivery")
    public BigDecimal minimumSumForDelivery;

    @SerializedName("minimumSumForFreeDelivery")
    public BigDecimal minimumSumForFreeDelivery;

    @SerializedName("deliveryPrice")
    public BigDecimal deliveryPrice;

    @SerializedName("tenantPoints")
    public Integer tenantPoints;

    @SerializedName("tipSetting")
    public TipSetting tipSetting;

    @SerializedName("promotionalCampaigns")
    public List<PromoCampaign> promotionalCampaigns;

    @SerializedName("imageCount")
    public Integer imageCount;

    @SerializedName("relatedImages")
    public List<ImageInfo> relatedImages;

    @SerializedName("floorPlans")
    public List<FloorPlan> floorPlans;

    @SerializedName("reservationIntervalInSeconds")
    public Integer reservationIntervalInSeconds;

    @SerializedName("itemsAndCategoriesLayout")
    public Boolean itemsAndCategoriesLayout;

    /**
     * True when the store's menu is shown as one list of items under category chips rather than
     * as a grid of categories.
     */
    public boolean isItemsAndCategoriesLayout() {
        return itemsAndCategoriesLayout != null && itemsAndCategoriesLayout;
    }

    public boolean isOnlinePaymentEnabled() {
        return isOnlinePaymentEnabledFor(paymentProcessorType);
    }

    public boolean isOnlinePaymentEnabledFor(PaymentProcessorType type) {
        if (type == null) {
            return false;
        }

        // All five must hold: ordering is allowed, the processor hash is non-empty, an enabled
        // MOBILE payment channel exists, the requested type equals the store's own
        // paymentProcessorType, and that type is not DISABLED_PROCESSOR. Passing any type other
        // than the store's own therefore returns false.
        return isOrderingAllowed()
                && !TextUtils.isEmpty(paymentProcessorHash)
                && supportsChannel(Order2.OrderChannel.MOBILE)
                && paymentProcessorType == type
                && type != PaymentProcessorType.DISABLED_PROCESSOR;
    }

    /**
     * @return the delivery zones if any, a single zone built from the delivery prices if delivery
     * is supported, null otherwise
     */
    public List<DeliveryZone> getDeliveryZones() {
        // The configured list is returned as the same object, so changes to it change the store.
        // The fallback list is built anew on each call.
        if (deliveryZones != null && !deliveryZones.isEmpty()) {
            return deliveryZones;
        }
        if (supportsServiceType(Order2.DeliveryMode.DELIVERY)) {
            List<DeliveryZone> zones = new ArrayList<>(1);
            zones.add(DeliveryZone.fromPrices(this.deliveryPrice, this.minimumSumForDelivery, this.minimumSumForFreeDelivery));
            return zones;
        }
        return null;
    }

    public long getReservationIntervalMillis() {
        // A missing value defaults to 14,400,000 ms, which is four hours. Otherwise the seconds
        // are multiplied as an int and then widened to long, so 900 s gives 900,000 ms, and the
        // product is exact up to 2,147,483 seconds.
        return reservationIntervalInSeconds == null ? 14400000L : reservationIntervalInSeconds * 1000;
    }


    /**
     * searches for corresponding  table
     *
     * @param id is table Id
     * @return non-null if corresponding table has been found, null otherwise
     */
    public FloorTable findTableById(String id) {
        if (floorPlans != null && !floorPlans.isEmpty() && !TextUtils.isEmpty(id)) {
            for (FloorPlan floorPlan : floorPlans) {
                if (floorPlan.tables != null && !floorPlan.tables.isEmpty()) {
                    for (FloorTable table : floorPlan.tables) {
                        // Tables are searched plan by plan in list order, and the first match
                        // wins. Each table's id must be non-null.
                        if (table.id.equals(id)) {
                            return table;
                        }
                    }
                }
            }
        }

        return null;
    }

    public TipSetting getTipSettingWithNoTip() {
        if ((tipSetting == null) || (tipSetting.tips == null) || tipSetting.tips.isEmpty()) {
            return null;
        }

        // The new TipSetting gets a tips list holding a TipAmount built from 0, followed by the
        // store's tips in order, so two configured tips yield three entries. The store's own
        // tipSetting.tips list is not modified.
        TipSetting tipSettingWithNoTip = new TipSetting();
        tipSettingWithNoTip.tips = new ArrayList<>();
        tipSettingWithNoTip.tips.add(new TipAmount(0));
        tipSettingWithNoTip.tips.addAll(tipSetting.tips);

        return tipSettingWithNoTip;
    }

    public boolean hasFloorPlanTables() {
        if (floorPlans != null && !floorPlans.isEmpty()) {
            for (FloorPlan floorPlan : floorPlans) {
                // Returns true as soon as one plan has a non-empty table list; plans with null
                // tables are skipped.
                if (floorPlan.tables != null && !floorPlan.tables.isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }
}
