/*
 * Static helpers that turn address, order, promo, payment-card, price and time data into display
 * strings, and that do week-minute arithmetic over opening-hours slots. For weekday grouping,
 * opening hours go through mergeIntervals, then splitIntervalsByDay, then are grouped by GMT day
 * of week and rendered by formatDayHours. findNearestSlot and isNowWithinSlots instead reduce the
 * current time and each slot bound (read in UTC) to minutes of the week through toWeekMinutes.
 * Prices go through formatPrice, which keeps one NumberFormat per currency name, plus one
 * currency-less instance, in a static cache shared by every caller; ISO timestamps are written and
 * read by one static UTC formatter. Many methods read the device locale, the 24-hour setting or
 * the country config through Application.
 */
package app.core.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import app.core.model.AddressModel;
import app.core.model.SlotBoundary;
import app.core.model.Currency2;
import app.core.units.MeasureUnit;
import app.promo.PromoCategory;
import app.promo.PromoItem;

import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.maps.android.PolyUtil;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.model.OrderExtra;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.profile.network.model.ProfileAddress;
import com.mirotra.customer.core.promo.network.model.Promo;
import com.mirotra.customer.core.store.network.model.StoreAddress;
import com.mirotra.customer.core.store.network.model.OpenHours;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.R;

import androidx.collection.SparseArrayCompat;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StoreFormatter {

    /**
     * percentOf divides by this to turn a percent such as 15 into the fraction 0.15.
     */
    public static final BigDecimal hundred = BigDecimal.valueOf(100);
    /**
     * The 'Z' is a quoted literal, not an offset field, so the formatter built from this pattern
     * has to run in UTC for the suffix to be true.
     */
    public static final String isoPattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Used by formatDateRange; its locale is fixed when the class loads, so later locale changes
     * on the device are not picked up.
     */
    private static final DateFormat longDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Shared by formatMediumDate; like the other static formats, it takes the locale in effect at
     * class load.
     */
    private static final DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * Cache key for the symbol-less formatter in formatPrice; it is kept apart from the currency
     * names used as the other keys.
     */
    private static final String noCurrencyKey = "noCurrencyFormatName";
    /**
     * Short device-locale time format, shared by formatLocalTime and, through it, formatTimeRange.
     */
    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    /**
     * Filled lazily by formatPrice and only ever added to in this class, so each key's
     * NumberFormat keeps the locale that was current when it was first built.
     */
    private static Map<String, NumberFormat> formatCache = new HashMap<>();

    /**
     * Shared by formatIsoDate and parseIsoDate; Locale.US keeps the digits ASCII whatever the
     * device language is.
     */
    private static DateFormat isoFormat = new SimpleDateFormat(isoPattern, Locale.US);

    static {
        // Without this the formatter would print device-local time followed by the literal Z, and
        // parseIsoDate would read UTC strings as local time.
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * @return дата и время в формате с нулем "2015-12-17T18:55:00Z"
     * или null, если входная дата null
     */
    public static String formatIsoDate(final Date date) {
        if (date != null) {
            return isoFormat.format(date);
        } else {
            return null;
        }
    }

    /**
     * Maps the leading digits of a card number to a brand logo, falling back to the generic card
     * icon. Traces: "4111" gives Visa, "5212" gives Mastercard, "6011" falls through every
     * two-digit branch (60) and gives Discover, "3" and "ab12" give the generic icon.
     */
    public static int cardBrandIcon(String brandCode) {

        if (TextUtils.isEmpty(brandCode)) {
            return R.drawable.ic_payment_card;
        } else if (brandCode.length() >= 2) {

            // Only the first two characters are tested as digits, which is enough for
            // Integer.valueOf below never to throw on them.
            String firstTwoDigits = brandCode.substring(0, 2);

            if (firstTwoDigits.matches("\\d+")) {

                // Visa is checked before the length test, so the two-character input "41" still
                // gives Visa while "51" gives the generic icon.
                if (brandCode.startsWith("4")) {
                    return R.drawable.logo_card_visa;
                } else if (brandCode.length() <= 2) {
                    return R.drawable.ic_payment_card;
                } else {
                    Integer firstTwoDigitsInt = Integer.valueOf(firstTwoDigits);

                    if (firstTwoDigitsInt >= 51 && firstTwoDigitsInt <= 55) {
                        return R.drawable.logo_card_master;
                    } else if (firstTwoDigitsInt == 36 || firstTwoDigitsInt == 38) {
                        return R.drawable.ic_card_dinners_club;
                    } else if (firstTwoDigitsInt == 65) {
                        return R.drawable.logo_card_discover;
                    } else if (firstTwoDigitsInt == 35) {
                        return R.drawable.logo_card_jcb;
                    } else if (firstTwoDigitsInt == 34 || firstTwoDigitsInt == 37) {
                        return R.drawable.logo_card_amex;
                    } else {
                        // The four-digit Discover prefix is reached only when the first two digits
                        // match no other branch, as with 60.
                        if (brandCode.startsWith("6011")) {
                            return R.drawable.logo_card_discover;
                        } else {
                            return R.drawable.ic_payment_card;
                        }
                    }
                }
            } else {
                return R.drawable.ic_payment_card;
            }

        } else {
            return R.drawable.ic_payment_card;
        }
    }

    /**
     * Builds a new formatter on each call from the device's 12/24-hour setting; "H" and "h" are
     * not zero-padded, so nine past five in the morning prints as 5:09 or 5:09 AM.
     */
    public static String formatClock(final Date date) {
        return new SimpleDateFormat((android.text.format.DateFormat.is24HourFormat(Application.getContext()) ? "H:mm" : "h:mm a"), Locale.getDefault()).format(date);
    }

    /**
     * Returns the slot bound, opening (flag false) or closing (flag true), that comes soonest
     * after now, measured in minutes of the week; null when slots is null or every bound is at or
     * before now. Now is read in the store zone built from utcOffset minutes, and slot bounds in
     * UTC. Trace: now Tuesday 10:00 is 3×1440+600 = 4920; for a slot Tuesday 09:00–18:00 the start
     * gives 4860−4920 = −60 and is skipped, the stop gives 5400−4920 = 480, so the closing bound
     * 480 minutes away is returned.
     */
    public static SlotBoundary findNearestSlot(Calendar now, int utcOffset, List<OpenHours> slots) {
        // This changes the zone of the caller's Calendar, so the caller's object keeps the store
        // zone after the call.
        now.setTimeZone(TimeZone.getTimeZone(formatUtcOffset(utcOffset)));
        long nowWeekMinutes = toWeekMinutes(now);

        Calendar start = Calendar.getInstance();
        start.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar stop = Calendar.getInstance();
        stop.setTimeZone(TimeZone.getTimeZone("UTC"));

        SlotBoundary nearest = null;
        long startStamp;
        long stopStamp;
        if (slots != null) {
            for (OpenHours slot : slots) {
                start.setTime(slot.start);
                stop.setTime(slot.end);
                startStamp = toWeekMinutes(start);
                stopStamp = toWeekMinutes(stop);

                long diff;
                diff = startStamp - nowWeekMinutes;
                // Only strictly later bounds count, and the strict less-than keeps the first bound
                // found when two are equally far.
                if (diff > 0 && (nearest == null || diff < nearest.getMinutesUntil())) {
                    // Calendar.getTime returns a new Date, so the stored bound stays put when
                    // start is reused on the next pass.
                    nearest = new SlotBoundary(false, diff, start.getTime());
                }

                diff = stopStamp - nowWeekMinutes;
                if (diff > 0 && (nearest == null || diff < nearest.getMinutesUntil())) {
                    nearest = new SlotBoundary(true, diff, stop.getTime());
                }
            }
        }
        return nearest;
    }

    /**
     * Falls back through full address, then country name, then coordinates, then the
     * unknown-address text. Coordinates 55.7558, 37.6173 print as 55°45'21"N 37°37'2"E.
     */
    public static String formatAddress(final AddressModel addr) {
        if (addr == null) {
            return Application.getContext().getString(R.string.address_title_unknownAddress);
        } else if (!TextUtils.isEmpty(addr.fullAddress)) {
            return addr.fullAddress;
        } else if (!TextUtils.isEmpty(addr.countryName)) {
            return addr.countryName;
        } else if (addr.hasCoordinates()) {
            return formatLatLng(addr.latitude, addr.longitude);
        } else {
            return Application.getContext().getString(R.string.address_title_unknownAddress);
        }
    }

    /**
     * The comment field is placed into the apartment template and the instructions are added
     * unchanged, joined with ", ". Returns null, not an empty string, when neither is set or addr
     * is null.
     */
    public static String formatAddressExtras(final AddressModel addr) {
        if (addr == null) {
            return null;
        }
        final List<String> outputList = new ArrayList<>();
        if (!TextUtils.isEmpty(addr.comment)) {
            outputList.add(String.format(Application.getContext().getString(R.string.address_template_apt), addr.comment));
        }
        if (!TextUtils.isEmpty(addr.instructions)) {
            outputList.add(addr.instructions);
        }
        if (outputList.size() > 0) {
            return TextUtils.join(", ", outputList);
        }
        return null;
    }

    /**
     * Wraps the profile address in an AddressModel so the same fallback chain as
     * formatAddress(AddressModel) applies.
     */
    public static String formatAddress(final ProfileAddress profileAddress) {
        if (profileAddress == null) {
            return Application.getContext().getString(R.string.address_title_unknownAddress);
        } else {
            return formatAddress(new AddressModel(profileAddress));
        }
    }

    /**
     * Writes one line per item, then one per extra, as name followed by "(quantity x price)", with
     * the quantity shown only above 1 and the price formatted without a currency symbol. In an
     * en-US locale an item "Tea" with quantity 2 and price 1.5 gives "Tea (2 x 1.50)". order.items
     * and order.extras are iterated directly, so both must be non-null.
     */
    public static String describeOrderItems(final Order2 order, final Context context) {
        final StringBuilder sb = new StringBuilder();
        final String newLine = "\n";
        // The separator starts empty so the first line has no leading newline; every later line is
        // preceded by one.
        String separator = "";
        for (OrderItem item : order.items) {
            sb.append(separator);
            separator = newLine;
            sb.append(item.name);
            sb.append(" (");
            if (item.quantity > 1) {
                sb.append(String.valueOf(item.quantity));
                sb.append(" x ");
            }
            sb.append(formatCurrency(item.price));
            sb.append(")");
        }

        for (OrderExtra extra : order.extras) {
            sb.append(separator);
            separator = newLine;
            sb.append(extra.name);
            sb.append(" (");
            if (extra.quantity > 1) {
                sb.append(String.valueOf(extra.quantity));
                sb.append(" x ");
            }
            sb.append(formatCurrency(extra.price));
            sb.append(")");
        }

        String out = sb.toString();

        // The base-price line goes first, and only when at least one item or extra line was
        // written; with none the empty string is returned.
        if (!TextUtils.isEmpty(out)) {
            return context.getString(R.string.base_price, formatCurrency(order.basePrice)) + newLine + out;
        } else {
            return out;
        }
    }

    /**
     * Encodes the route with the Google encoded-polyline algorithm from the Maps utility library.
     */
    public static String encodePath(List<LatLng> trackingRoute) {
        return PolyUtil.encode(trackingRoute);
    }

    /**
     * Gives degrees, minutes and seconds of the absolute value rounded to the second; the caller
     * adds the hemisphere letter. 55.7558 is 200720.88 seconds, which rounds to 200721: 55°45'21".
     */
    private static String formatCoordinate(final Double coordinate) {
        final long seconds = Math.round(Math.abs(coordinate) * 3600);
        String out = seconds / 3600 + "\u00B0";
        out += seconds / 60 % 60 + "'";
        out += seconds % 60 + "\"";
        return out;
    }

    /**
     * A null coordinate gives an empty part, so a null latitude leaves a leading space before the
     * longitude.
     */
    public static String formatLatLng(final Double lat, final Double lng) {
        return formatLatitude(lat) + " " + formatLongitude(lng);
    }

    public static String formatLatitude(final Double lat) {
        String out = "";
        if (lat != null) {
            // Zero counts as north here, and as east in formatLongitude.
            final String hemi = lat < 0 ? "S" : "N";
            out = formatCoordinate(lat) + hemi;
        }
        return out;
    }

    public static String formatLongitude(final Double lng) {
        String out = "";
        if (lng != null) {
            final String hemi = lng < 0 ? "W" : "E";
            out = formatCoordinate(lng) + hemi;
        }
        return out;
    }

    /**
     * Division by 100 always terminates, so this exact divide cannot throw; value 200 with percent
     * 15 gives 200 × 0.15 = 30.00.
     */
    public static BigDecimal percentOf(final BigDecimal value, final BigDecimal percent) {
        return value.multiply(percent.divide(hundred));
    }

    /**
     * True when the moment falls strictly inside at least one slot whose service type matches, or
     * inside any slot when ignoreMode is set. A null date means now and a null zone means UTC;
     * null or empty slots give false. Trace: Monday 12:00 is 2×1440+720 = 3600, and a Monday
     * 09:00–17:00 slot spans 3420 to 3900, so it matches; at exactly 09:00 the strict comparison
     * gives false.
     */
    public static boolean isNowWithinSlots(final Date date, final TimeZone timeZone, final List<OpenHours> slots,
                                           final boolean ignoreMode, final Order2.DeliveryMode selectedDeliveryMode) {

        if (slots != null && !slots.isEmpty()) {
            Date now = date == null ? new Date() : date;
            TimeZone tz = timeZone == null ? TimeZone.getTimeZone("UTC") : timeZone;
            Calendar nowDate = Calendar.getInstance();
            nowDate.setTimeZone(tz);
            nowDate.setTime(now);
            long nowWeekMinutes = toWeekMinutes(nowDate);

            Calendar start = Calendar.getInstance();
            start.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar stop = Calendar.getInstance();
            stop.setTimeZone(TimeZone.getTimeZone("UTC"));

            long startStamp;
            long stopStamp;

            for (OpenHours slot : slots) {
                // Enum identity comparison, so a null selectedDeliveryMode matches only slots
                // whose serviceType is also null.
                if (ignoreMode || (selectedDeliveryMode == slot.serviceType)) {

                    start.setTime(slot.start);
                    stop.setTime(slot.end);
                    startStamp = toWeekMinutes(start);
                    stopStamp = toWeekMinutes(stop);
                    if (nowWeekMinutes > startStamp && nowWeekMinutes < stopStamp) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param plain     - if true, only names will be added
     */
    public static List<String> describePromoItems(final Context context, final List<PromoItem> promoItems, boolean plain) {
        if (promoItems != null && !promoItems.isEmpty()) {
            final List<String> outputList = new ArrayList<>();
            for (PromoItem promoItem : promoItems) {
                if (!TextUtils.isEmpty(promoItem.name)) {
                    String finalString;

                    if (plain) {
                        finalString = promoItem.name;
                    } else {
                        if (promoItem.quantity == null) {
                            // This writes into the caller's PromoItem, so the default of 1 stays
                            // on the object after the call; "Latte" with no quantity gives "Latte
                            // x1".
                            promoItem.quantity = 1;
                        }
                        finalString = String.format(Locale.getDefault(), "%s x%d", promoItem.name, promoItem.quantity);
                    }

                    if (!plain) {
                        if (promoItem.purchased != null) {
                            finalString += context.getString(R.string.promo_alreadyPurchased, promoItem.purchased);
                        }
                    }
                    outputList.add(finalString);
                }
            }
            return outputList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Compares two dates not taking time into account.
     *
     * @param cal1 the first date, not altered, not null
     * @param cal2 the second date, not altered, not null
     * @return true if the days are equal; false otherwise
     * @throws IllegalArgumentException if either date is <code>null</code>
     */
    public static boolean isSameDay(final Calendar cal1, final Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Each calendar's fields are read in its own zone, so two calendars in different zones
        // compare their local days; ERA keeps the same year number in different eras from
        // matching.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so results run from 1440 for
     * Sunday 00:00 to 7×1440+1439 = 11519 for Saturday 23:59. Seconds are dropped, and the fields
     * are read in the calendar's own zone.
     */
    public static long toWeekMinutes(final Calendar calendar) {
        return TimeUnit.DAYS.toMinutes(calendar.get(Calendar.DAY_OF_WEEK)) +
                TimeUnit.HOURS.toMinutes(calendar.get(Calendar.HOUR_OF_DAY)) +
                calendar.get(Calendar.MINUTE);
    }

    /**
     * Joins slots that overlap or lie within two seconds of each other. It works on a copy of the
     * list but changes the start and end of the OpenHours objects themselves, so the caller's
     * slots are altered. For each current slot it scans every slot in src, stretches current to
     * cover any that overlap or adjoin it, and removes those from src. Trace: 09:00–12:00 and
     * 11:00–14:00 become one 09:00–14:00 slot; 09:00–12:00 and 12:00:01–15:00 join, but a start of
     * 12:00:02 does not, because the strict before test fails at exactly 12:00:00.
     */
    public static List<OpenHours> mergeIntervals(List<OpenHours> intervals) {
        if (intervals == null) {
            return null;
        }
        List<OpenHours> out = new ArrayList<>();
        List<OpenHours> src = new ArrayList<>(intervals);
        // Used only to shift times by two seconds, so its zone does not affect the result.
        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < src.size(); i++) {
            final OpenHours current = src.get(i);
            final Iterator<OpenHours> iterator = src.iterator();

            while (iterator.hasNext()) {
                final OpenHours check = iterator.next();
                // A slot that starts strictly inside current extends its end and is absorbed.
                if (check.start.after(current.start) && check.start.before(current.end)) {
                    if (check.end.after(current.end)) {
                        current.end = check.end;
                    }
                    iterator.remove();
                } else if (check.end.after(current.start) && check.end.before(current.end)) {
                    if (check.start.before(current.start)) {
                        current.start = check.start;
                    }
                    iterator.remove();
                } else {

                    //checking for adjacency
                    calendar.setTime(check.start);
                    // Moving the check's start back two seconds turns "starts one second after
                    // current ends" into an overlap test.
                    calendar.add(Calendar.SECOND, -2);
                    Date previousEnd = calendar.getTime();

                    if (previousEnd.after(current.start) && previousEnd.before(current.end)) {
                        if (check.end.after(current.end)) {
                            current.end = check.end;
                        }
                        iterator.remove();
                    } else {
                        calendar.setTime(check.end);
                        // The same adjacency test on the other side: the check ends within two
                        // seconds before current starts.
                        calendar.add(Calendar.SECOND, 2);
                        Date nextStart = calendar.getTime();

                        if (nextStart.after(current.start) && nextStart.before(current.end)) {
                            if (check.start.before(current.start)) {
                                current.start = check.start;
                            }
                            iterator.remove();
                        }
                    }
                }
            }
            // A slot before current that current absorbed leaves the output, and the index
            // follows current, so no later slot is skipped.
            out.retainAll(src);
            i = src.indexOf(current);
            // Output follows the order of the input; nothing here sorts slots by time.
            out.add(current);
        }
        return out;
    }

    /**
     * Cuts slots that cross midnight (GMT) into per-day pieces. Each piece ends at 23:59 of its
     * day, and the next starts at 00:00. A null src gives null. Generated bounds, other than the
     * first start and the last end, are built from 1 January 1970 GMT with only DAY_OF_YEAR set,
     * so they carry the year 1970.
     */
    public static List<OpenHours> splitIntervalsByDay(List<OpenHours> src) {
        if (src == null) {
            return null;
        }
        Calendar start = Calendar.getInstance();
        start.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar stop = Calendar.getInstance();
        stop.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar util = Calendar.getInstance();
        util.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<OpenHours> out = new ArrayList<>();

        for (OpenHours sourceSlot : src) {
            start.setTime(sourceSlot.start);
            stop.setTime(sourceSlot.end);

            // A slot that starts and ends on the same GMT day, with start before stop, is passed
            // through as the same object.
            if (start.get(Calendar.DAY_OF_YEAR) == stop.get(Calendar.DAY_OF_YEAR) && start.before(stop)) {
                out.add(sourceSlot);
            } else {
                //break into two
                OpenHours daySlot = new OpenHours();
                OpenHours lastDaySlot;
                daySlot.start = start.getTime();
                util.setTime(new Date(0));
                // Setting the next day and stepping back one minute gives 23:59 of the start day;
                // a slot from day 45 20:00 to day 46 02:00 gives a first piece ending at day 45
                // 23:59.
                util.set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR) + 1);
                util.add(Calendar.MINUTE, -1);
                daySlot.end = util.getTime();
                lastDaySlot = new OpenHours();
                util.setTime(new Date(0));
                util.set(Calendar.DAY_OF_YEAR, stop.get(Calendar.DAY_OF_YEAR));
                lastDaySlot.start = util.getTime();
                lastDaySlot.end = stop.getTime();
                out.add(daySlot);
                // A slot ending exactly at 00:00 would give an empty last piece, so that piece is
                // dropped.
                if (!lastDaySlot.start.equals(lastDaySlot.end)) {
                    out.add(lastDaySlot);
                }
                // With a start on day 10 and a stop on day 13, whole-day pieces are added for days
                // 11 and 12, after the first and last pieces.
                for (int i = start.get(Calendar.DAY_OF_YEAR) + 1; i < stop.get(Calendar.DAY_OF_YEAR); i++) { //if there are days between - add them as whole days
                    daySlot = new OpenHours();
                    util.setTime(new Date(0));
                    util.set(Calendar.DAY_OF_YEAR, i);
                    daySlot.start = util.getTime();
                    util.setTime(new Date(0));
                    util.set(Calendar.DAY_OF_YEAR, i + 1);
                    util.add(Calendar.MINUTE, -1);
                    daySlot.end = util.getTime();
                    out.add(daySlot);
                }
            }
        }

        return out;
    }

    /**
     * Parses a short date in the device locale, in UTC when isUtc and otherwise in the device
     * zone. Empty input or text whose start cannot be parsed gives null instead of an exception.
     */
    public static Date parseDate(final String date, final boolean isUtc) {
        if (TextUtils.isEmpty(date)) {
            return null;
        } else {
            try {
                DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                if (isUtc) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return format.parse(date);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * Reads the same UTC pattern that formatIsoDate writes; parse errors are passed to the caller.
     */
    public static Date parseIsoDate(final String s) throws ParseException {
        return isoFormat.parse(s);
    }

    /**
     * Builds newline-joined lines: a fixed "applies on" header, then lines for relevant items and
     * sets, categories and category items, an all-items line only when all four of those lists are
     * empty, then excluded items and a minimum sum. Null context, promo or type gives null. A
     * non-zero minimum sum needs promo.tenant to be non-null.
     */
    public static String describePromoConditions(final Promo promo, final Context context) {

        if (context == null || promo == null || promo.type == null) {
            return null;
        }

        final List<String> texts = new ArrayList<>();


        texts.add(context.getString(R.string.promo_applies_on));
        //conditions
        final List<PromoItem> relevantPromoItems = promo.relevantPromoItems;
        final List<PromoItem> relevantPromoItemSets = promo.relevantPromoItemSets;
        if ((relevantPromoItems != null && !relevantPromoItems.isEmpty()) ||
                (relevantPromoItemSets != null && !relevantPromoItemSets.isEmpty())) {

            List<String> outputList = new ArrayList<>();
            // Items and item sets share one comma-separated line, each shown with its quantity
            // because plain is false.
            outputList.addAll(describePromoItems(context, promo.relevantPromoItems, false));
            outputList.addAll(describePromoItems(context, promo.relevantPromoItemSets, false));

            texts.add(context.getString(R.string.promo_relevant_set, TextUtils.join(", ", outputList)));
        }
        if (promo.relevantCategories != null && !promo.relevantCategories.isEmpty()) {
            List<String> outputList = new ArrayList<>();
            for (PromoCategory category : promo.relevantCategories) {
                outputList.add(category.name);
            }
            texts.add(context.getString(R.string.promo_relevant_categories, TextUtils.join(", ", outputList)));
        }
        if (promo.relevantCategoryItems != null && !promo.relevantCategoryItems.isEmpty()) {
            List<String> outputList = new ArrayList<>();
            for (PromoCategory category : promo.relevantCategoryItems) {
                outputList.add(category.name);
            }
            texts.add(context.getString(R.string.promo_relevant_items, TextUtils.join(", ", outputList)));
        }

        if ((promo.relevantCategories == null || promo.relevantCategories.isEmpty()) && (promo.relevantCategoryItems == null || promo.relevantCategoryItems.isEmpty())
                && (promo.relevantPromoItems == null || promo.relevantPromoItems.isEmpty())
                && (promo.relevantPromoItemSets == null || promo.relevantPromoItemSets.isEmpty())) {
            texts.add(context.getString(R.string.promo_relevant_all_items));
        }

        if (promo.excludedCategoryItems != null && !promo.excludedCategoryItems.isEmpty()) {
            List<String> outputList = new ArrayList<>();
            for (PromoCategory category : promo.excludedCategoryItems) {
                outputList.add(category.name);
            }
            texts.add(context.getString(R.string.promo_relevant_excluded_items, TextUtils.join(", ", outputList)));
        }
        // compareTo is used because BigDecimal.equals also compares scale, so 0.00 would not equal
        // ZERO.
        if (promo.minimumSum != null && promo.minimumSum.compareTo(BigDecimal.ZERO) != 0) {
            texts.add(context.getString(R.string.promo_from_sum, formatCurrencyFor(promo.minimumSum, promo.tenant.currency)));
        }

        return TextUtils.join("\n", texts);
    }

    /**
     * @param percent - 35.25
     * @return String - “35%”.
     */
    public static String formatPercentFloat(Float percent) {
        // %.0f rounds half up, so 35.25 gives "35%" and 35.5 gives "36%"; a null argument prints
        // as "null%".
        return String.format(Locale.US, "%.0f%%", percent);
    }

    public static String formatPercentInt(Integer percent) {
        return String.format(Locale.US, "%d%%", percent);
    }

    /**
     * @param percent - 35.25
     * @return String - “35%”.
     */
    public static String formatPercentDecimal(BigDecimal percent) {
        // %f takes the BigDecimal directly, so no double conversion happens before the half-up
        // rounding.
        return String.format(Locale.US, "%.0f%%", percent);
    }

    /**
     * Parses the number with the configured country as default region, so a number without a plus
     * sign is read as national. On a parse failure the error is logged and the input is returned
     * unchanged.
     */
    public static String formatPhoneInternational(final String phone) {
        String out = phone;
        String countryCode = Application.getComponent().getCountryConfig().getCountryCode();
        try {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            out = phoneUtil.format(phoneUtil.parse(phone, countryCode), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            AppLog.logException(e);
        }
        return out;
    }

    /**
     * Only positive values get an explicit plus sign: 5 gives "+5", 0 gives "0", −3 gives "-3",
     * and null gives "".
     */
    public static String formatSignedInt(Integer num) {
        if (num == null) {
            return "";
        } else {
            if (num > 0) {
                return String.format(Locale.US, "+%d", num);
            } else {
                return num.toString();
            }
        }
    }

    public static String formatCurrencyFor(BigDecimal price, Currency2 currency) {
        return formatPrice(price, currency, null);
    }

    public static String formatCurrency(final BigDecimal price) {
        return formatPrice(price, null, null);
    }

    /**
     * A null price formats as zero. Without a currency, the device's currency format is used with
     * the symbol blanked and exactly two decimals. With a currency, the ISO code taken from
     * currency.name() supplies the symbol and that currency's usual number of decimals. A
     * non-empty unit is added after a slash. Each format is built once per cache key and reused.
     */
    public static String formatPrice(BigDecimal price, Currency2 currency, String unit) {
        if (price == null) {
            price = BigDecimal.ZERO;
        }
        NumberFormat format;
        if (currency == null) {
            format = formatCache.get(noCurrencyKey);
            if (format == null) {
                format = NumberFormat.getCurrencyInstance(); //takes locale from device
                DecimalFormat decimalFormat = (DecimalFormat) format;
                DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
                // getDecimalFormatSymbols hands back a copy, so the changed symbols only take
                // effect once they are set back on the format below.
                symbols.setCurrencySymbol("");
                format.setMaximumFractionDigits(2);
                format.setMinimumFractionDigits(2);
                decimalFormat.setDecimalFormatSymbols(symbols);
                formatCache.put(noCurrencyKey, format);
            }
        } else {
            format = formatCache.get(currency.name());
            if (format == null) {
                format = NumberFormat.getCurrencyInstance(); //takes locale from device
                // currency.name() must be an ISO 4217 code, or Currency.getInstance throws
                // IllegalArgumentException.
                Currency currencyFormatter = Currency.getInstance(currency.name());
                format.setCurrency(currencyFormatter);
                format.setMaximumFractionDigits(currencyFormatter.getDefaultFractionDigits());
                format.setMinimumFractionDigits(currencyFormatter.getDefaultFractionDigits());
                formatCache.put(currency.name(), format);
            }
        }

        String resp = format.format(price);

        if (!TextUtils.isEmpty(unit)) {
            resp = resp + "/" + unit;
        }

        return resp;
    }

    /**
     * Uses store currency to format single price
     */
    public static String formatStoreAmount(BigDecimal price, final Store store) {
        if (store == null) {
            return formatPrice(price, null, null);
        } else {
            return formatPrice(price, store.tenant.currency, null);
        }
    }

    /**
     * Fills the type's template with a reward string through String.format. Free items are listed
     * with quantities. Items to choose give a "choose up to" text with plain names, or an empty
     * reward when there are none. Percent and price reductions give a rounded percent or an amount
     * in the tenant currency. When no reward is set, as for points without a value, the template
     * is returned unformatted.
     */
    public static String describePromoReward(final Promo promo, final Context context) {

        if (context == null || promo == null || promo.type == null) {
            return null;
        }

        final String template = context.getString(promo.type.templateRes);
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        String reward = null;
        switch (promo.type) {
            case FREE_ITEMS:
                reward = TextUtils.join(", ", describePromoItems(context, promo.getFreeItems(), false));
                break;
            case FREE_ITEMS_TO_CHOOSE:
                final List<PromoItem> freeItems = promo.getFreeItems();
                if (freeItems != null && freeItems.size() > 0) {
                    final List<String> outputList = describePromoItems(context, freeItems, true);
                    // The first item's quantity alone is passed as the limit; plain mode does not
                    // default it, so it can be null here.
                    reward = context.getString(R.string.promo_chooseUpTo, freeItems.get(0).quantity, TextUtils.join(", ", outputList));
                }
                if (reward == null) {
                    reward = "";
                }
                break;
            case PERCENT_REDUCTION:
                reward = formatPercentDecimal(promo.value);
                break;
            case PRICE_REDUCTION:
                reward = formatCurrencyFor(promo.value, promo.tenant.currency);
                break;
            case POINTS:
                if (promo.value != null) {
                    // DecimalFormat in the default locale groups digits and keeps up to three
                    // decimals; with minimum fraction 0, a value of 10 prints "10".
                    final DecimalFormat decimalFormat = new DecimalFormat();
                    decimalFormat.setMinimumFractionDigits(0);
                    final String formatCurrency = formatCurrencyFor(BigDecimal.ONE, promo.tenant.currency);
                    final String formatPoints = decimalFormat.format(promo.value);

                    // Points return early with the rate appended after the template, such as one
                    // currency unit equals 10 points, instead of being formatted into it.
                    return template + String.format(": %s = %s", formatCurrency, formatPoints);
                }
                break;
            default:
                break;
        }

        if (reward == null) {
            return template;
        } else {
            return String.format(template, reward);
        }
    }

    /**
     * Gives "x3" for 3; a null quantity prints as "xnull".
     */
    public static String formatQuantity(final Integer quantity) {
        return String.format(Locale.US, "x%d", quantity);
    }

    /**
     * Null gives null unless zeroIfNull is set. The device-locale number format groups digits and
     * keeps up to three decimals, so 1234.5678 with prefix "~" gives "~1,234.568" in en-US.
     */
    public static String formatNumber(BigDecimal quantity, String prefix, final boolean zeroIfNull) {
        if (quantity == null && zeroIfNull) {
            quantity = BigDecimal.ZERO;
        }
        if (quantity == null) {
            return null;
        }
        if (prefix == null) {
            prefix = "";
        }

        NumberFormat format = NumberFormat.getNumberInstance(); //takes locale from device
        String resp = format.format(quantity);

        return prefix.concat(resp);
    }

    public static String formatTimeOnly(Date date) {
        return formatClock(date);
    }

    /**
     * dd.MM.yyyy followed by the time in the device's 12/24-hour format
     *
     * @return date and time presented in local time format
     */
    public static String formatDateTimeLocal(final Date dateTime) {
        // A new formatter is built on each call, so changes to the 24-hour setting are picked up;
        // output is in the device zone.
        final StringBuilder format = new StringBuilder();
        format.append("dd.MM.yyyy ");
        format.append((android.text.format.DateFormat.is24HourFormat(Application.getContext()) ? "H:mm" : "h:mm a"));
        final SimpleDateFormat formatter = new SimpleDateFormat(format.toString(), Locale.getDefault());

        return formatter.format(dateTime);
    }


    /**
     * d.M.yyyy followed by the time in the device's 12/24-hour format, or "" for null
     */
    public static String formatDateCompact(Date date) {
        if (date == null) {
            return "";
        }
        final StringBuilder format = new StringBuilder();
        // Day and month are not padded, so day 5 of month 3 prints as "5.3." followed by the year.
        format.append("d.M.yyyy");
        format.append(" ");
        format.append((android.text.format.DateFormat.is24HourFormat(Application.getContext()) ? "H:mm" : "h:mm a"));
        final SimpleDateFormat formatter = new SimpleDateFormat(format.toString(), Locale.getDefault());

        return formatter.format(date);
    }

    /**
     * dd.MM.yyyy
     */
    public static String formatDateForDisplay(final Date date) {
        return formatDayMonthYear(date);
    }

    public static String formatDayMonthYear(Date date) {
        final StringBuilder format = new StringBuilder();
        format.append("dd.MM.yyyy");

        final SimpleDateFormat formatter = new SimpleDateFormat(format.toString(), Locale.getDefault());

        return formatter.format(date);
    }

    /**
     * dd.MM.yyyy followed by the time in the device's 12/24-hour format
     *
     * @return date and time presented in local time format
     */
    public static String formatDateTimeLocalized(final Date utcDate) {
        return formatDateTimeLocal(utcDate);
    }

    /**
     * Short date and time in the device locale, in UTC when utc is set and otherwise in the device
     * zone; null gives null.
     */
    public static String formatDateTime(final Date date, boolean utc) {
        if (date == null) {
            return null;
        }
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(date);
    }

    public static String formatDate(final Date date, boolean utc) {
        if (date == null) {
            return null;
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return format.format(date);
    }

    public static String formatMediumDate(final Date date) {
        return mediumDateFormat.format(date);
    }

    public static String formatQuantityWithUnit(Context context, final BigDecimal quantity, MeasureUnit measureUnit) {
        // Null counts as zero. Minimum fraction 0 drops trailing zeros, so 2.50 prints "2.5",
        // followed by the unit's abbreviation when a unit is given.
        BigDecimal toFormat = quantity == null ? BigDecimal.ZERO : quantity;

        final DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(0);
        final String quantityString = decimalFormat.format(toFormat);


        if (measureUnit != null) {
            return String.format(Locale.US, "%s %s", quantityString, context.getString(measureUnit.abbreviationRes));
        } else {
            return quantityString;
        }
    }

    /**
     * Each side goes through its own resource template. A start alone leaves a trailing space;
     * both null give "".
     */
    public static String formatDateRange(final Date startDate, final Date endDate, final Context context) {
        String result = "";
        if (startDate != null) {
            final String startDateString = context.getString(R.string.from_date_range, longDateFormat.format(startDate));
            result += startDateString;
            result += " ";
        }
        if (endDate != null) {
            final String endDateString = context.getString(R.string.to_date_range, longDateFormat.format(endDate));
            result += endDateString;
        }
        return result;
    }

    public static String formatLocalTime(Date date) {
        return timeFormat.format(date);
    }

    /**
     * The end is the start plus duration minutes; 18:30 with 90 gives "18:30-20:00" in a 24-hour
     * locale. duration is unboxed, so it must be non-null.
     */
    public static String formatTimeRange(Date startTime, Integer duration) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.add(Calendar.MINUTE, duration);
        final Date endTime = calendar.getTime();
        return formatLocalTime(startTime) + "-" + formatLocalTime(endTime);
    }

    /**
     * Null or empty slots give the day-off text; otherwise each slot goes on its own line.
     */
    public static String formatOpeningHours(final List<OpenHours> slots) {
        if (slots == null || slots.isEmpty()) {
            return Application.getContext().getString(R.string.day_off);
        } else {
            List<String> strings = new ArrayList<>();
            boolean is24Hour = android.text.format.DateFormat.is24HourFormat(Application.getContext());
            for (OpenHours slot : slots) {
                strings.add(formatDayHours(slot, is24Hour));
            }
            return TextUtils.join("\n", strings);
        }
    }

    /**
     * Only the formatter's GMT zone decides the printed fields, matching how the weekday grouping
     * reads slots. Locale.US keeps AM/PM in English, and "hh" pads the hour, so nine o'clock shows
     * as 09:00 AM.
     */
    private static String formatDayHours(final OpenHours day, final boolean is24Hour) {
        if (day == null) {
            return null;
        }
        final Calendar start = Calendar.getInstance();
        start.setTimeZone(TimeZone.getTimeZone("GMT"));
        start.setTime(day.start);
        final Calendar end = Calendar.getInstance();
        end.setTimeZone(TimeZone.getTimeZone("GMT"));
        end.setTime(day.end);


        final String timeformat = is24Hour ? "HH:mm" : "hh:mm a";

        SimpleDateFormat format = new SimpleDateFormat(timeformat, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(start.getTime()) + " - " + format.format(end.getTime());
    }

    /**
     * Groups opening hours by day, using the device's 24-hour setting
     *
     * @return - map where key is Calendar.DAY_OF_WEEK, value is list of string with formatted slots
     */
    public static SparseArrayCompat<List<String>> groupHoursByDay(final List<OpenHours> slots) {
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(Application.getContext());
        return groupHoursByWeekday(slots, is24Hour);
    }

    /**
     * Merges and splits the slots, then groups the rendered ranges under their GMT DAY_OF_WEEK (1
     * Sunday to 7 Saturday), in the order the split produced them. Null slots give an empty array.
     * The merge step changes the caller's OpenHours objects.
     */
    public static SparseArrayCompat<List<String>> groupHoursByWeekday(List<OpenHours> slots, final boolean is24Hour) {
        final List<OpenHours> granulated = splitIntervalsByDay(mergeIntervals(slots));
        final SparseArrayCompat<List<String>> grouped = new SparseArrayCompat<>();
        if (granulated != null) {
            Calendar cal;
            for (OpenHours slot : granulated) {
                cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal.setTime(slot.start);
                if (grouped.get(cal.get(Calendar.DAY_OF_WEEK)) == null) {
                    grouped.put(cal.get(Calendar.DAY_OF_WEEK), new ArrayList<String>());
                }
                grouped.get(cal.get(Calendar.DAY_OF_WEEK)).add(formatDayHours(slot, is24Hour));
            }
        }
        return grouped;
    }

    /**
     * Groups opening hours by day of week
     *
     * @param slots - opening hours to group
     */
    public static SparseArrayCompat<List<OpenHours>> groupByDay(final List<OpenHours> slots) {
        // Unlike groupHoursByWeekday, this neither merges nor splits, so a slot crossing midnight
        // is listed only under the day it starts.
        final SparseArrayCompat<List<OpenHours>> grouped = new SparseArrayCompat<>();
        if (slots != null) {
            Calendar cal;
            int dayKey;
            List<OpenHours> slotsForDay;
            for (OpenHours slot : slots) {
                cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal.setTime(slot.start);

                dayKey = cal.get(Calendar.DAY_OF_WEEK);
                slotsForDay = grouped.get(dayKey);
                if (slotsForDay == null) {
                    slotsForDay = new ArrayList<>();
                    grouped.put(dayKey, slotsForDay);
                }
                slotsForDay.add(slot);
            }
        }
        return grouped;
    }

    private static String formatRange(final BigDecimal min, final BigDecimal max) {
        // Half-up rounding with no decimals: 10.4 and 20.5 give "10-21".
        return String.format(Locale.US, "%.0f-%.0f", min, max);
    }

    private static String formatRangeWithCurrency(final BigDecimal min, final BigDecimal max, final Currency2 currency) {
        if (currency == null) {
            return formatRange(min, max);
        }
        final Currency currencyInstance = Currency.getInstance(currency.name());
        // The symbol comes from the default locale, so one currency can show different symbols on
        // devices with different languages.
        return String.format(Locale.US, "%.0f-%.0f %s", min, max, currencyInstance.getSymbol());
    }

    /**
     * Builds the plural "you have points" sentence, then finds the plural points fragment inside
     * it, and makes that fragment bold with a translucent accent background. The fragment must
     * start after index 0: if it is missing, or begins the sentence, the text comes back unstyled
     * and a warning is logged. pointsAmount is unboxed, so it must be non-null.
     */
    public static Spannable spanPointsText(Integer pointsAmount, final Context context) {
        final String pointsString = context.getResources().getQuantityString(R.plurals.you_have_points, pointsAmount, pointsAmount);
        final SpannableString spannableString = new SpannableString(pointsString);
        final String sourceString = context.getResources().getQuantityString(R.plurals.point_with_digit, pointsAmount, pointsAmount);
        int sourceStringStartIndex = pointsString.indexOf(sourceString);

        if (sourceStringStartIndex > 0) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), sourceStringStartIndex, sourceStringStartIndex + sourceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.accent_disabled_translucent)), sourceStringStartIndex, sourceStringStartIndex + sourceString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            AppLog.logWarning("spanning points failed");
        }

        return spannableString;
    }

    /**
     * Parses "MM/YY" to the first day of that month. Time of day carries over from the epoch as seen
     * in the device zone. Calendar is lenient, so month 13 rolls into the next year. A non-numeric
     * part throws NumberFormatException.
     */
    public static Date parseExpiry(String expiryDate) {
        if (!TextUtils.isEmpty(expiryDate)) {

            String[] splitResult = expiryDate.split("/");

            if (splitResult.length == 2) {
                String mon = splitResult[0];
                String year = splitResult[1];

                Calendar c = Calendar.getInstance();
                // Starting from the epoch keeps the hour and minute fixed, and year 2000 plus the
                // two-digit part gives the full year: "08/27" gives the first of August 2027.
                c.setTime(new Date(0));
                c.set(Calendar.YEAR, 2000);
                c.set(Calendar.DAY_OF_MONTH, 1);
                // The text month runs from 1 and Calendar months from 0.
                c.set(Calendar.MONTH, Integer.valueOf(mon) - 1);
                c.add(Calendar.YEAR, Integer.valueOf(year));

                return c.getTime();
            }
        }

        return null;
    }

    /**
     * Builds a zone ID that TimeZone.getTimeZone accepts, as findNearestSlot uses it; null gives
     * plain "GMT".
     */
    public static String formatUtcOffset(Integer utcOffsetInMinutes) {
        String utcString;

        if (utcOffsetInMinutes != null) {
            // Truncates the size to a multiple of 15, so :30 and :45 zones keep their minutes. 335
            // becomes 330, giving "GMT+05:30"; 345 gives "GMT+05:45"; -125 gives "GMT-02:00".
            int intOffsetRounded = Math.abs(utcOffsetInMinutes) / 15 * 15; //removing 1-14 minutes
            long hours = TimeUnit.MINUTES.toHours(intOffsetRounded);
            long minutes = intOffsetRounded - TimeUnit.HOURS.toMinutes(hours);

            // The sign comes from the original value and the digits from the truncated size, so 0
            // gives "GMT+00:00".
            utcString = String.format(Locale.US, "GMT%s%02d:%02d", (utcOffsetInMinutes < 0 ? "-" : "+"), hours, minutes);
        } else {
            utcString = "GMT";
        }
        return utcString;
    }

    /**
     * Street gets a trailing comma and city a comma and space, then the three parts are joined
     * with spaces and trimmed. Street "Main St 1", city "Riverside" and postal code "12345" give
     * "Main St 1, Riverside,  12345".
     */
    public static String formatStoreAddress(final StoreAddress storeAddress) {
        if (storeAddress == null) {
            return Application.getContext().getString(R.string.address_title_unknownAddress);
        }
        String street = storeAddress.street == null ? "" : (storeAddress.street + ",");
        String city = storeAddress.city == null ? "" : (storeAddress.city + ", ");
        String postalCode = storeAddress.postalCode == null || storeAddress.postalCode.isEmpty() ? "" : storeAddress.postalCode;
        return String.format("%s %s %s", street, city, postalCode).trim();
    }

    public static String formatShortDate(final Date date) {
        // Month/day/two-digit year in the device's default locale and zone.
        DateFormat formatter = new SimpleDateFormat("MM/dd/yy");
        return formatter.format(date);
    }

    public static String formatPaymentStatus(final boolean paymentStatus, final String currencyCode, Context context) {
        // Picks the success or failure payment text from the flag alone.
        return paymentStatus ? context.getString(R.string.status_success_payment) : context.getString(R.string.status_failed_payment);
    }

    public static String formatDateTimeSlot(final Date time, final Integer interval) {
        // The short device-locale date, then the time range from formatTimeRange, so interval is
        // in minutes and must be non-null.
        return String.format("%s %s", formatDate(time, false), formatTimeRange(time, interval));
    }

    public static String firstEight(String str) {
        // str must be non-null and hold at least eight characters, or substring throws.
        return str.substring(0, 8);
    }

}
