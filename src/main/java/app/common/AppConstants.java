/*
 * Defines the app's shared constants in one class: string constants, integer codes, time spans and
 * unit conversion factors. None of them carry behaviour, and nothing here reads them. Most values
 * are literals. The ids in the 2000 and 3000 ranges are instead taken from private counters while
 * the class initializes, so their numbers depend on the order the fields appear in. PLACEHOLDER is
 * the one public field that can be reassigned after loading.
 */
package app.common;

import java.util.concurrent.TimeUnit;

public class AppConstants {

    /**
     * NONE through FOUR are plain small numbers; ONE and ONE_ALT both hold 1, so a comparison
     * against either value also matches the other.
     */
    public static final int NONE = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int FOUR = 4;
    public static final int ONE_ALT = 1;

    public static final String IS_OPTIONAL = "is_optional";

    public static final String ORDER_ID = "order_id";
    public static final String ORDER_NUMBER = "order_number";
    public static final String ORDER_DATE = "order_date";
    public static final String ORDER_TYPE = "order_type";
    public static final String TABLE_ID = "table_id";
    public static final String PARTY_SIZE = "party_size";
    public static final String PROMO_ID = "promo_id";
    public static final String CATEGORY = "category";

    public static final String ADDRESS = "address";

    public static final String EXTRA_SEARCH_FILTER = "extra_search_filter";
    public static final String EXTRA_CUSTOMER_FULL_NAME = "ex_customer_full_name";
    public static final String EXTRA_CUSTOMER_INFO = "ex_customer_info";
    public static final String EXTRA_CUSTOMER_AVATAR_ID = "ex_customer_avatar_id";
    public static final String EXTRA_TIPS_AMOUNT = "ex_tips_amount";
    /**
     * Written as "final static" rather than "static final"; the modifier order makes no difference
     * in Java.
     */
    public final static String EXTRA_AUTH_WEB_VIEW_PARAMS = "extra_auth_web_view_params";
    public final static String EXTRA_WEB_PAYMENT_IN_PROGRESS = "ex_web_payment_in_progress";
    public static final String ORDER_VIEW_TYPE = "orderViewType";

    public static final String ADDRESS_REQUIRED = "address_required";
    public static final String NAME_DIVIDED = "name_divided";
    public static final String NOTES = "notes";
    public static final String TITLE = "title";
    public static final String STORE = "store";
    public static final String STORE_ID = "store_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_PARENT_ID = "category_parent_id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String CURRENCY = "currency";
    public static final String DATE = "date";


    public static final String PROFILE = "profile";
    public static final String ORDERS = "orders";
    public static final String ORDER = "order";

    public static final String IS_EDITABLE = "is_editable";
    public static final String EXTRA_PROMO_ID = "ex_promo_id";
    public static final String PROMO_CODES = "promo_codes";

    public static final String TITLE_REQUIRED = "title_required";
    public static final String CARD_NAME_REQUIRED = "card_name_required";
    public static final String CVV_REQUIRED = "cvv_required";

    public static final String POSTAL_REQUIRED = "postal_required";
    public static final String MAX_POINTS_USE = "max_points_use";
    public static final String IS_PRE_PAYMENT = "is_pre_payment";

    public static final String ERROR_CLASS_SIMPLE_NAME = "error_class_simple_name";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_TEXT = "error_text";
    public static final String ERROR_MESSAGE = "error_message";

    public static final String PENDING_PHOTO_PATH = "pending_photo_path";

    public static final String ORDER_ITEM = "order_item";
    public static final String ORDER_CANCELED = "order_canceled";
    public static final String CHANGE_FROM = "change_from";
    public static final String MENU_ITEM = "menuItem";
    public static final String MEASURE_AMOUNT = "measure_amount";
    public static final String EXTRA_WEIGHT = "extra_weight";

    public static final String IS_ORDER_HAS_DATE = "is_order_has_date";
    public static final String PREVENT_ASAP = "prevent_asap";
    public static final String TENANT_ID = "tenant_id";

    public static final String MENU_STATE = "menu_state";

    public static final String CARD_INFO = "card_info";

    public static final String STORES_MENU = "stores_menu";

    public static final String ASSOCIATED_ID = "associated_id";
    public static final String STORE_DTO = "store_dto";
    public static final String TENANT_DTOS = "tenant_dtos";
    public static final String START_SEARCH = "start_search";
    public static final String PAYMENT_ACTIVITY_RESULT = "payment_activty_result";
    public static final String PASSCODE_OPEN = "passcode_open";

    public static final String EXTRA_STORE_ID = "extra_store_id";
    public static final String EXTRA_STORE_NAME = "extra_store_name";
    /**
     * EXTRA_STORE holds the same string as STORE, so anything keyed by both sees a single key, and
     * the last value written under it wins.
     */
    public static final String EXTRA_STORE = "store";
    public static final String MENU_DATE = "menu_date";

    public static final String PAYMENT_EMAIL = "payment_email";

    public static final String DEEP_LINK_C_PREFIX = "shopapp://c/";
    public static final String DEEP_LINK_T_PREFIX = "shopapp://t/";

    public static final String PAYMENT_COMPLETE_URL = "https://www.shopapp.example/paymentComplete/";
    public static final String PAYMENT_SUCCESS = "payment_success";

    /**
     * 15 minutes converted to milliseconds: 15 × 60 × 1000 = 900000.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);
    /**
     * 1 minute = 60000 milliseconds.
     */
    public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);


    // Ids handed out in sequence from a running counter, starting at 2000
    private static int ID_COUNTER = 2000;
    /**
     * Static initializers run top to bottom, so REQUEST_PAYMENT gets 2000, REQUEST_CHOOSE_ADDRESS
     * 2002 and ID_2014 2014, leaving the counter at 2015. Inserting a field above any of them
     * shifts every later value by one. Because each value comes from a non-constant expression,
     * these fields are not compile-time constants and cannot be used as switch case labels.
     */
    public static final int REQUEST_PAYMENT = ID_COUNTER++;
    public static final int ID_2001 = ID_COUNTER++;
    public static final int REQUEST_CHOOSE_ADDRESS = ID_COUNTER++;
    public static final int ID_2003 = ID_COUNTER++;
    public static final int ID_2004 = ID_COUNTER++;
    public static final int ID_2005 = ID_COUNTER++;
    public static final int ID_2006 = ID_COUNTER++;
    public static final int ID_2007 = ID_COUNTER++;
    public static final int ID_2008 = ID_COUNTER++;
    public static final int ID_2009 = ID_COUNTER++;
    public static final int ID_2010 = ID_COUNTER++;
    public static final int ID_2011 = ID_COUNTER++;
    public static final int ID_2012 = ID_COUNTER++;
    public static final int ID_2013 = ID_COUNTER++;
    public static final int ID_2014 = ID_COUNTER++;

    public static final String ACTION_ON_CREATE = "action_on_create";

    /**
     * Plain literals, unlike the counter-assigned ids, so they are compile-time constants; 1400 to
     * 1402 sit below the 2000 range.
     */
    public static final int REQUEST_ADD_REVIEW = 1400;
    public static final int CODE_1401 = 1401;
    public static final int CODE_1402 = 1402;

    public static final String PROMO_LIST_FILTER = "promo_list_filter";
    public static final String STORE_LIST_FILTER = "store_list_filter";

    public static final String PREFERENCES = "preferences";

    public static final String LOGOUT = "logout";

    public static final String DEVICE_ID = "device_id";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String SAVED_PHONE = "saved_phone";
    public static final String EXTERNAL_TOKEN = "external_token";

    public static final String IS_LOGGED_IN = "is_logged_in";

    public static final String EXTRA_PROFILE_INFO = "extra_profile_info";
    public static final String EXTRA_PROFILE_ADDRESS ="extra_profile_address" ;

    public static final String SELECT_PERSONAL = "select_personal";

    public static final String EXTRA_PROMO_NAME = "ex_promo_name";

    public static final String KEY_START_APPLICATION = "key start application";

    /**
     * 3 days × 24 hours × 3600 seconds = 259200 seconds.
     */
    public static final long THREE_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(3);



    /**
     * A float factor: 2 miles × 1609.344 ≈ 3218.69 meters at float precision. FEET_PER_MILE below
     * is a double, so arithmetic mixing the two widens the float to double.
     */
    public static final float METERS_PER_MILE = 1609.344f;

    public static final double FEET_PER_MILE = 5280.0;

    public static final String REQUEST_CODE = "requestCode";
    public static final String SAVED_STATE_ADDRESS = "SAVED_STATE_ADDRESS";
    public static final String ARG_ADD_NEW_ADDRESS_PARAMS = "ARG_ADD_NEW_ADDRESS_PARAMS";
    /**
     * A second counter, separate from ID_COUNTER: ID_3000 gets 3000, and the counter then stands
     * at 3001.
     */
    private static int LEGACY_ID_COUNTER = 3000;
    public static final int ID_3000 = LEGACY_ID_COUNTER++;
    public static final String EXTRA_DEFAULT_LOCATION = "extra_default_location";
    public static final String EXTRA_CHOSEN_LOCATION = "extra_chosen_location";
    public static final String EXTRA_SHOW_PROFILE = "extra_show_profile";
    public static final String EXTRA_PAYMENT_INSTRUMENT = "extra_payment_instrument";
    public static final String MODERN_PAYMENT_INSTRUMENTS = "modern_payment_instruments";
    public static final String PARCEL_PAYMENT_INSTRUMENT = "parcel_payment_instrument";
    /**
     * Unlike the public fields around it, PLACEHOLDER is not final, so any code can reassign it
     * and every later reader sees the new string.
     */
    public static String PLACEHOLDER = "placeholder";
    public static final String USER_CONFIG = "user_config";

    // Request codes kept apart from the 1400, 2000 and 3000 ranges above.
    public static final int REQUEST_ADD_ADDRESS = 4001;
    /**
     * Consecutive literals 4001 to 4008, clear of the counter-assigned codes, which end at 2014
     * and at 3000.
     */
    public static final int REQUEST_EDIT_ADDRESS = 4002;
    public static final int REQUEST_EDIT_PROFILE = 4003;
    public static final int REQUEST_VERIFY_CONTACT = 4004;
    public static final int REQUEST_ADD_CONTACT = 4005;
    public static final int ACTIVITY_REQUEST_STORE_PICK = 4006;
    public static final int REQUEST_CODE_SEARCH_FILTER = 4007;
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 4008;

    /**
     * How long a button stays disabled after a tap.
     */
    public static final long BUTTON_LOCK_MILLIS = 1000;
}
