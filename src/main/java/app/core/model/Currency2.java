/*
 * A fixed set of seven currencies; name() gives the code string, so USD gives "USD".
 */
package app.core.model;

/**
 * The currencies the app prices in; each name is its ISO 4217 code, which StoreFormatter hands to
 * java.util.Currency.
 */
public enum Currency2 {
    AUD,
    EUR,
    GBP,
    INR,
    RUB,
    USD,
    UZS
}
