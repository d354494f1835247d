/*
 * Names the payment processors the app can use and ties each to a numeric code. Gson maps the code
 * from JSON through the SerializedName strings, while fromRawValue does the same mapping for plain
 * ints and falls back to the disabled processor. Each constant holds a factory, and
 * getPaymentProcessor builds one processor on first use and caches it.
 */
package app.core.model;

import app.payment.processors.AlphaBankPaymentProcessor;
import app.payment.processors.BasePaymentProcessor;
import app.payment.processors.BluePayPaymentProcessor;
import app.payment.processors.CardstreamPaymentProcessor;
import app.payment.processors.DeepStackPaymentProcessor;
import app.payment.processors.DeepStackV2PaymentProcessor;
import app.payment.processors.DisabledPaymentProcessor;
import app.payment.processors.EWayPaymentProcessor;
import app.payment.processors.OpenBankPaymentProcessor;
import app.payment.processors.OptomanyPaymentProcessor;
import app.payment.processors.PayOnlinePaymentProcessor;
import app.payment.processors.TestPaymentProcessor;
import app.payment.processors.TraknPayPaymentProcessor;
import app.payment.processors.WorldNetPaymentProcessor;

import com.google.gson.annotations.SerializedName;

import rx.functions.Func0;

public enum PaymentProcessorType {

	/**
	 * Each SerializedName string must equal the constant's rawValue and its case in fromRawValue,
	 * or JSON and int lookups would give different constants.
	 */
	@SerializedName("-1")
	TEST_PROCESSOR(-1, TestPaymentProcessor::new),
	@SerializedName("6")
	OPEN_BANK(6, OpenBankPaymentProcessor::new),
	@SerializedName("7")
	TRAKN_PAY(7, TraknPayPaymentProcessor::new),
	@SerializedName("8")
	WORLD_NET(8, WorldNetPaymentProcessor::new),
	@SerializedName("9")
	BLUE_PAY(9, BluePayPaymentProcessor::new),
	@SerializedName("10")
	E_WAY(10, EWayPaymentProcessor::new),
	@SerializedName("11")
	PAY_ONLINE(11, PayOnlinePaymentProcessor::new),
	@SerializedName("13")
	ALPHA_BANK(13, AlphaBankPaymentProcessor::new),
	@SerializedName("17")
	OPTOMANY(17, OptomanyPaymentProcessor::new),
	@SerializedName("19")
	DEEP_STACK(19, DeepStackPaymentProcessor::new),
	@SerializedName("20")
	CARDSTREAM(20, CardstreamPaymentProcessor::new),
	@SerializedName("21")
	DEEP_STACK_V2(21, DeepStackV2PaymentProcessor::new),
	@SerializedName("-2")
	DISABLED_PROCESSOR(-2, DisabledPaymentProcessor::new);


	public final int rawValue;
	/**
	 * Cached per constant; since enum constants are single instances, every caller of
	 * getPaymentProcessor shares the same processor object.
	 */
	private BasePaymentProcessor basePaymentProcessor;

	private final Func0<BasePaymentProcessor> getPaymentProcessorFunc;


	PaymentProcessorType(int rawValue, Func0<BasePaymentProcessor> getPaymentProcessor) {
		this.rawValue = rawValue;
		this.getPaymentProcessorFunc = getPaymentProcessor;
	}

	/**
	 * Any code not listed, e.g. 5 or 12, gives DISABLED_PROCESSOR, the same as -2.
	 */
	public static PaymentProcessorType fromRawValue(int value) {
		switch (value) {
			case -1:
				return TEST_PROCESSOR;
			case 6:
				return OPEN_BANK;
			case 13:
				return ALPHA_BANK;
			case 9:
				return BLUE_PAY;
			case 10:
				return E_WAY;
			case 17:
				return OPTOMANY;
			case 7:
				return TRAKN_PAY;
			case 11:
				return PAY_ONLINE;
			case 8:
				return WORLD_NET;
			case 20:
				return CARDSTREAM;
			case 19:
				return DEEP_STACK;
			case 21:
				return DEEP_STACK_V2;
			case -2:
			default:
				return DISABLED_PROCESSOR;
		}
	}


	/**
	 * The factory runs only while the cache is null, so after the first call it is not used again.
	 */
	public BasePaymentProcessor getPaymentProcessor() {
		if (basePaymentProcessor == null) {
			basePaymentProcessor = getPaymentProcessorFunc.call();
		}
		return basePaymentProcessor;
	}
}
