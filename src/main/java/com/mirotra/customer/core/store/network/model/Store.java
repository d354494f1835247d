/*
 * Gson model of a store with its contact data, settings, open hours, service types and payment
 * types. Opening checks join openHours and openHoursByServiceType and pass them to StoreFormatter,
 * together with a time zone built from the integer offset. Ordering needs the prohibit flag off
 * and an enabled service type, and getDefaultOrderType picks the first enabled type that is open
 * at the given date. equals and hashCode use storeId only.
 */
package com.mirotra.customer.core.store.network.model;

import android.location.Location;

import app.buildconfig.BuildConfig;
import app.core.util.StoreFormatter;
import app.core.model.PaymentProcessorType;
import app.payment.processors.BasePaymentProcessor;
import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.Order2.DeliveryMode;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class Store {

    /**
     * A unique identifier of the Store
     */
    @SerializedName("id")
    public String storeId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("phone")
    public String phone;

    @SerializedName("url")
    public String url;

    @SerializedName("email")
    public String email;

    @SerializedName("image")
    public ImageInfo image;

    @SerializedName("rating")
    public Float rating;

    @SerializedName("timeZone")
    public Integer timeZone;

    @SerializedName("address")
    public StoreAddress address;

    @SerializedName("minAverageReceipt")
    public BigDecimal minAverageReceipt;

    @SerializedName("maxAverageReceipt")
    public BigDecimal maxAverageReceipt;

    @SerializedName("paymentProcessorType")
    public PaymentProcessorType paymentProcessorType;

    @SerializedName("showPromoCampaigns")
    public Boolean showPromoCampaigns;

    @SerializedName("showFutureMenu")
    public Boolean showFutureMenu;

    @SerializedName("onlyAsapOrderTime")
    public Boolean onlyAsapOrderTime;

    @SerializedName("orderNotesDisabled")
    public Boolean orderNotesDisabled;

    @SerializedName("partySizeEnabled")
    public Boolean partySizeEnabled;

    @SerializedName("deliveryMoneyChangeEnabled")
    public Boolean deliveryMoneyChangeEnabled;

    @SerializedName("subCategoriesEnabled")
    public Boolean subCategoriesEnabled;

    @SerializedName("skipCategories")
    public Boolean skipCategories;

    @SerializedName("tenant")
    public Tenant tenant;

    @SerializedName("prohibitOrderCreation")
    public Boolean prohibitOrderCreation;

    @SerializedName("openHours")
    public List<OpenHours> openHours;

    @SerializedName("type")
    public StoreType type;

    @SerializedName("openHoursByServiceType")
    public List<OpenHours> openHoursByServiceType;

    @SerializedName("serviceTypes")
    public List<ServiceType> serviceTypes;

    @SerializedName("supportedPaymentTypes")
    public List<SupportedPaymentType> supportedPaymentTypes;

    @SerializedName("isFavorite")
    public Boolean isFavorite;


    public boolean isOrderingAllowed() {
        // When the server omits prohibitOrderCreation, BuildConfig.ENABLE_TEST_MODE decides
        // instead, so with test mode on and no flag, ordering is blocked. In every case an enabled
        // service type with a non-null order type is also required.
        return !(prohibitOrderCreation != null ? prohibitOrderCreation : BuildConfig.ENABLE_TEST_MODE)
                && hasOrderingServiceType();
    }

    /**
     * @return 'openHours' and 'openHoursByServiceType' joined, or null if both are empty
     */
    public List<OpenHours> getAllOpenHours() {
        // Regular hours come first, then per-service-type hours, and duplicates are not removed.
        // For a store with no hours, isOpenNow and isOpenFor pass the null result straight to
        // StoreFormatter.
        List<OpenHours> res = new ArrayList<>();

        if (openHours != null && !openHours.isEmpty()) {
            res.addAll(openHours);
        }

        if (openHoursByServiceType != null && !openHoursByServiceType.isEmpty()) {
            res.addAll(openHoursByServiceType);
        }

        return res.size() <= 0 ? null : res;
    }

    /**
     * Returns the first enabled order type that is open at the given date, TAKE_OUT otherwise
     */
    public DeliveryMode getDefaultOrderType(Date relativeWeekDate) {
        DeliveryMode result = DeliveryMode.TAKE_OUT;

        // Types are tried in serviceTypes order and the first enabled one with an order type wins.
        // If none is open at the date, or serviceTypes is null, the result is TAKE_OUT. isEnabled
        // is unboxed, so it must be non-null for every open type.
        List<ServiceType> serviceTypes = getServiceTypesForDate(relativeWeekDate);
        if (serviceTypes != null) {
            for (ServiceType entity : serviceTypes) {
                if (entity.isEnabled && entity.orderType != null) {
                    return entity.orderType;
                }
            }
        }

        return result;
    }

    private List<ServiceType> getServiceTypesForDate(Date date) {
        List<ServiceType> result = new ArrayList<>();
        // Returns null rather than an empty list when serviceTypes is absent; getDefaultOrderType
        // handles both cases.
        if (serviceTypes == null) {
            return null;
        }
        // Each type is checked against the joined open hours for its own order type.
        for (ServiceType entity : serviceTypes) {
            if (isOpenFor(date, entity.orderType)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * convenient method to access to stores address
     *
     * @return null if location is null or the address has no coordinates
     */
    public Float getDistanceFrom(GeoLocation location) {
        // Requires address to be non-null. The result is Location.distanceTo, in meters, between
        // the given point and the store address.
        if (location == null || !address.hasCoordinates()) {
            return null;
        }

        Location loc1 = new Location("");
        loc1.setLatitude(location.getLatitude());
        loc1.setLongitude(location.getLongitude());

        Location loc2 = new Location("");
        loc2.setLatitude(address.latitude);
        loc2.setLongitude(address.longitude);

        return loc1.distanceTo(loc2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a Store and a StoreDetails with the same storeId are not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        Store that = (Store) o;
        return Objects.equals(storeId, that.storeId);
    }

    /**
     * helper that searches for service type
     *
     * @return returns desired service type or null if not found
     */
    public ServiceType findServiceType(DeliveryMode orderType) {
        // Needs serviceTypes and each orderType to be non-null. Returns the first entry in list
        // order for the mode, whether or not that entry is enabled.
        for (int i = 0; i < serviceTypes.size(); i++) {
            ServiceType serviceType = serviceTypes.get(i);
            if (serviceType.orderType.equals(orderType)) {
                return serviceType;
            }
        }
        return null;
    }

    public BasePaymentProcessor getPaymentProcessor2() {
        // A missing processor type falls back to DISABLED_PROCESSOR before its processor is
        // requested, so a null paymentProcessorType is never dereferenced.
        return (paymentProcessorType == null ? PaymentProcessorType.DISABLED_PROCESSOR : paymentProcessorType)
                .getPaymentProcessor();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(StoreFormatter.formatUtcOffset(timeZone));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal storeIds give equal hashes, and a null id gives 0.
        return storeId != null ? storeId.hashCode() : 0;
    }

    public String getEncodedStoreId() {
        return StoreFormatter.firstEight(storeId);
    }

    public boolean hasOnlinePaymentType() {
        if (supportedPaymentTypes != null) {
            for (SupportedPaymentType paymentType : supportedPaymentTypes) {
                // Any enabled payment type with a non-null channel counts, whichever channel it
                // is; isEnabled must be non-null.
                if (paymentType.isEnabled && (paymentType.channel != null)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasOrderingServiceType() {
        if (serviceTypes != null) {
            for (ServiceType type : serviceTypes) {
                // The same test as in getDefaultOrderType, but without checking open hours, so a
                // store that is closed at the moment can still allow ordering.
                if (type.isEnabled && type.orderType != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * helper used as onlyAsapOrderTime field
     */
    public boolean isOnlyAsapOrderTime() {
        // A missing flag reads as false; isOrderNotesDisabled and areSubCategoriesSkipped follow
        // the same rule.
        return onlyAsapOrderTime != null ? onlyAsapOrderTime : false;
    }

    public boolean isOpenNow(Date relativeWeekDate) {
        // isOpenNow and isOpenFor share the joined hours and the time zone. They differ only in
        // the boolean passed (true here, false there) and in the order type, which is null here.
        return StoreFormatter.isNowWithinSlots(relativeWeekDate, getTimeZone(), getAllOpenHours(), true, null);
    }

    public boolean isOpenFor(Date relativeWeekDate, DeliveryMode orderType) {
        return StoreFormatter.isNowWithinSlots(relativeWeekDate, getTimeZone(), getAllOpenHours(), false, orderType);
    }

    public boolean isOrderNotesDisabled() {
        return orderNotesDisabled != null ? orderNotesDisabled : false;
    }

    public boolean supportsChannel(Order2.OrderChannel channel) {
        if (supportedPaymentTypes != null) {
            for (SupportedPaymentType st : supportedPaymentTypes) {
                // Enum constants are compared by identity, so a payment type matches only when it
                // is enabled and on exactly this channel.
                if (st.isEnabled && st.channel == channel) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean supportsServiceType(DeliveryMode orderType) {
        if (serviceTypes != null) {
            for (ServiceType st : serviceTypes) {
                // Unlike findServiceType, only enabled entries count.
                if (st.isEnabled && st.orderType == orderType) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean areSubCategoriesSkipped() {
        // Reads skipCategories, not subCategoriesEnabled.
        return skipCategories != null ? skipCategories : false;
    }

}
