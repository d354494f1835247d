/*
 * Checks how StoreFormatter turns a Promo into the text lines shown for its conditions and its
 * reward. The promos are built from small JSON strings read with the app's own Gson.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.promo.network.model.Promo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a promo's conditions and reward are put in words. */
@RunWith(RobolectricTestRunner.class)
public class StoreFormatterPromoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The JSON is written with single quotes, which this reading accepts.
     */
    private static Promo promo(String json) {
        return JsonUtils.getGson().fromJson(json, Promo.class);
    }

    @Test
    public void conditionsNameWhatThePromoAppliesTo() {
        // nothing named: all items, then the exclusions and the minimum sum
        String all = StoreFormatter.describePromoConditions(promo("{'type': 'percentReduction', 'minimumSum': 20,"
                + " 'tenant': {'currency': 'GBP'}, 'excludedCategoryItems': [{'name': 'Drinks'}]}"), context);
        // The runs of non-digits around the amount let the currency sign stand before or after it,
        // so the check holds whatever symbol the locale gives GBP.
        assertTrue(all, all.matches("Applies to:\nAll items\nExcept: Drinks\nFor orders from \\D*20\\.00\\D*"));

        // named items count one unless told, with what was bought; a zero minimum sum says nothing
        String named = StoreFormatter.describePromoConditions(promo("{'type': 'freeItems', 'minimumSum': 0.00,"
                + " 'relevantPromoItems': [{'name': 'Flat white', 'purchased': 2}, {'name': 'Espresso', 'quantity': 2}],"
                + " 'relevantCategories': [{'name': 'Coffee'}, {'name': 'Tea'}]}"), context);
        // No Except line and no sum line appear, because nothing is excluded and the minimum sum
        // is zero.
        assertEquals("Applies to:\nItems: Flat white x1 (already bought: 2), Espresso x2\nCategories: Coffee, Tea", named);

        // A promo without a type has no conditions text at all.
        assertNull(StoreFormatter.describePromoConditions(promo("{'title': 'no type'}"), context));
    }

    @Test
    public void rewardFillsTheTemplateOfItsType() {
        assertEquals("10% off", StoreFormatter.describePromoReward(promo("{'type': 'percentReduction', 'value': 10}"), context));
        assertEquals("Free: Tiramisu x1", StoreFormatter.describePromoReward(promo("{'type': 'freeItems', 'freeItems': [{'name': 'Tiramisu'}]}"), context));
        // up to the first item's quantity, names only
        assertEquals("Free items: Choose up to 2 of: Croissant, Cinnamon bun", StoreFormatter.describePromoReward(promo("{'type': 'freeItemsToChoose',"
                + " 'freeItems': [{'name': 'Croissant', 'quantity': 2}, {'name': 'Cinnamon bun', 'quantity': 1}]}"), context));
        // With no free items the label stays, followed by an empty list.
        assertEquals("Free items: ", StoreFormatter.describePromoReward(promo("{'type': 'freeItemsToChoose'}"), context));

        String points = StoreFormatter.describePromoReward(promo("{'type': 'points', 'value': 10, 'tenant': {'currency': 'GBP'}}"), context);
        // A value of 10 reads as 10 points for each 1.00 of the tenant's currency.
        assertTrue(points, points.matches("Points for purchases: \\D*1\\.00\\D* = 10"));
        // Without a value or a currency, only the label is left.
        assertEquals("Points for purchases", StoreFormatter.describePromoReward(promo("{'type': 'points'}"), context));
    }
}
