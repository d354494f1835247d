/*
 * Checks the StoreFormatter and Store helpers behind opening hours, time zones and card expiry.
 * The tests cover merging slots, grouping them by weekday, the default order type, expiry parsing
 * in a zone west of UTC and the text of UTC offsets.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.store.network.model.OpenHours;
import com.mirotra.customer.core.store.network.model.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The opening-hours rules the store's hours tab rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFormatterTest {

    /** Sunday 1970-01-04 00:00 UTC, the week opening hours are given in. */
    private static final long WEEK = 259200000L;

    /**
     * Builds a slot on a day counted from Sunday as 0, in whole hours. slot(1, 10, 12) starts 24 +
     * 10 = 34 hours after WEEK and ends 36 hours after it.
     */
    private static OpenHours slot(int day, int fromHour, int toHour) {
        OpenHours slot = new OpenHours();
        slot.start = new Date(WEEK + ((day * 24L + fromHour) * 60) * 60000);
        slot.end = new Date(WEEK + ((day * 24L + toHour) * 60) * 60000);
        return slot;
    }

    private static List<String> describe(List<OpenHours> slots) {
        List<String> out = new ArrayList<>();
        for (OpenHours slot : slots) {
            // Writes each slot as hours since WEEK, the same numbers slot was built from, so
            // expectations read like "34-46".
            out.add((slot.start.getTime() - WEEK) / 3600000 + "-" + (slot.end.getTime() - WEEK) / 3600000);
        }
        return out;
    }

    @Test
    public void mergingKeepsEverySlotWhenALaterOneJoinsEarlierOnes() {
        // Monday 10-12 and 20-22 joined by 11-21, then Tuesday 10-12 (hours from Sunday 00:00).
        List<OpenHours> slots = List.of(slot(1, 10, 12), slot(1, 20, 22), slot(1, 11, 21), slot(2, 10, 12));

        // On Monday, 10-12, 20-22 and 11-21 all chain into one span from 24 + 10 = 34 to 24 + 22 =
        // 46. Tuesday's 10-12 becomes 48 + 10 = 58 to 60 and stays apart.
        assertEquals(List.of("34-46", "58-60"), describe(StoreFormatter.mergeIntervals(slots)));
    }

    @Test
    public void storeWithoutHoursOrServiceTypesFallsBackToTakeOut() {
        assertEquals(0, StoreFormatter.groupHoursByWeekday(null, true).size());
        // The date is Sunday midnight; with nothing set on the Store, the answer is take-out.
        assertEquals(Order2.DeliveryMode.TAKE_OUT, new Store().getDefaultOrderType(new Date(WEEK)));
    }

    @Test
    public void expiryKeepsItsMonthWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // This changes the default zone for the whole JVM, so the finally block restores it for
        // the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar expiry = Calendar.getInstance();
            expiry.setTime(StoreFormatter.parseExpiry("02/25"));
            assertEquals(Calendar.FEBRUARY, expiry.get(Calendar.MONTH));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void offsetsKeepTheirQuarterHours() {
        // Offsets are in minutes. 345 (5 h 45) shows as is, 335 (5 h 35) comes out at 05:30, and
        // -125 (2 h 5 west) comes out at -02:00, so odd minutes land on a quarter hour.
        assertEquals("GMT+05:45", StoreFormatter.formatUtcOffset(345));
        assertEquals("GMT+05:30", StoreFormatter.formatUtcOffset(335));
        assertEquals("GMT-02:00", StoreFormatter.formatUtcOffset(-125));
        // A null offset prints as plain GMT.
        assertEquals("GMT", StoreFormatter.formatUtcOffset(null));

        Store store = new Store();
        store.timeZone = 345;
        // Store.timeZone is also in minutes, so 345 becomes a raw offset of 20,700,000 ms.
        assertEquals(345 * 60000, store.getTimeZone().getRawOffset());
    }
}
