package app.customer.core.features.catalog.api;

/**
 * The catalog service in the app graph. The menu and cart screens go through the store service and
 * the order model instead, so nothing is asked of it yet.
 */
public class CatalogApi {
}
