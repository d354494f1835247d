/*
 * Checks how StoreDetails picks its payment processor from paymentProcessorType, and when that
 * processor finds service info and takes a charge. store() parses a store from JSON with the app's
 * Gson, varying the type and whether channel "1" is enabled. pay() charges a fixed 12.50 order and
 * blocks for the answer. The gateway's shared flag is on during each test and off afterwards, so
 * every refusal comes from the processor or the store.
 */
package app.payment.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.model.PaymentProcessorType;
import app.payment.gateway.PaymentGateway;
import app.payment.model.PaymentMethod;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.ServiceInfo;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class BasePaymentProcessorTest {

    @Before
    public void acceptPayments() {
        // The gateway would take every charge: only the processor's rules can refuse one.
        PaymentGateway.getInstance().setPaymentsAccepted(true);
    }

    @After
    public void refusePayments() {
        PaymentGateway.getInstance().setPaymentsAccepted(false);
    }

    /**
     * Every store has hash "hash-1", service type "1" enabled, and channels "1" and "3";
     * mobileEnabled sets only channel "1".
     */
    private static StoreDetails store(String type, boolean mobileEnabled) {
        return JsonUtils.getGson().fromJson("{\"id\": \"s1\", \"paymentProcessorType\": \"" + type + "\", \"paymentProcessorHash\": \"hash-1\","
                + " \"prohibitOrderCreation\": false, \"serviceTypes\": [{\"orderType\": \"1\", \"isEnabled\": true}],"
                + " \"supportedPaymentTypes\": [{\"channel\": \"1\", \"isEnabled\": " + mobileEnabled + "}, {\"channel\": \"3\", \"isEnabled\": true}]}",
                StoreDetails.class);
    }

    private static boolean pay(StoreDetails store) {
        Order2 order = new Order2("order-1");
        order.store = store;
        order.status = Order2.OrderStatus.NEW;
        order.totalAmount = new BigDecimal("12.50");
        // toBlocking().value() waits for the Single and returns its boolean, throwing if it fails.
        return store.getPaymentProcessor2().pay(order).toBlocking().value();
    }

    @Test
    public void anUnknownOrMissingTypeGetsTheDisabledProcessor() {
        // Raw value 12 maps to the disabled processor and 21 to its own type.
        assertEquals(PaymentProcessorType.DISABLED_PROCESSOR, PaymentProcessorType.fromRawValue(12));
        assertEquals(PaymentProcessorType.DEEP_STACK_V2, PaymentProcessorType.fromRawValue(21));

        StoreDetails unknown = store("12", true);
        assertTrue(unknown.getPaymentProcessor2() instanceof DisabledPaymentProcessor);
        // The disabled processor finds no service info, offers no online method and refuses the
        // charge.
        assertNull(unknown.getPaymentProcessor2().findServiceInfo("hash-1"));
        assertFalse(PaymentMethod.availableFor(unknown).contains(PaymentMethod.ONLINE));
        assertFalse(pay(unknown));

        StoreDetails none = store("-2", true);
        // A type that is null after parsing also gets the disabled processor.
        none.paymentProcessorType = null;
        assertTrue(none.getPaymentProcessor2() instanceof DisabledPaymentProcessor);
    }

    @Test
    public void onlinePaymentOnlyWhereTheStoreTakesItOnTheMobileChannel() {
        StoreDetails online = store("-1", true);
        assertTrue(online.getPaymentProcessor2() instanceof TestPaymentProcessor);
        // With channel "1" enabled, the store's own hash finds info on the mobile channel.
        ServiceInfo info = online.getPaymentProcessor2().findServiceInfo(online.paymentProcessorHash);
        assertEquals(Order2.OrderChannel.MOBILE, info.channel);
        assertEquals("hash-1", info.hash);
        assertEquals(3, PaymentMethod.availableFor(online).size());
        assertTrue(pay(online));

        StoreDetails mobileOff = store("-1", false);
        assertFalse(PaymentMethod.availableFor(mobileOff).contains(PaymentMethod.ONLINE));
        assertTrue(PaymentMethod.availableFor(mobileOff).contains(PaymentMethod.CARD));
        // With channel "1" off, the charge is refused although the gateway would accept it, and
        // card stays available.
        assertFalse(pay(mobileOff));

        StoreDetails noHash = store("20", true);
        noHash.paymentProcessorHash = null;
        assertTrue(noHash.getPaymentProcessor2() instanceof CardstreamPaymentProcessor);
        assertNull(noHash.getPaymentProcessor2().findServiceInfo(null));
        // Without a hash, nothing is found and the charge is refused.
        assertFalse(pay(noHash));
    }
}
