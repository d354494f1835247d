/*
 * A process-wide singleton that caches one StoreMenu per store and keeps a chosen order date per
 * store. getMenu reads the store's date and serves the cached menu when isForDate accepts that
 * date. Otherwise it fetches through the store API, stamps the result with the date and replaces
 * the cache entry. findMenuItem only consults this cache. setOrderDate leaves the cached menu in
 * place, and the next getMenu decides by comparing dates.
 */
package app.menu.api;

import app.store.filter2.StoreMenu;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.MenuItem2;

import rx.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Menus of the stores and the date each store's menu is ordered for. A store's menu is loaded
 * from the server for its order date and kept until another date is asked for. A null date
 * means the current menu.
 */
public class MenuApi {
    private static MenuApi instance;

    /**
     * One entry per store, so a menu fetched for a new date replaces the old one.
     */
    private final Map<String, StoreMenu> menus = new ConcurrentHashMap<>();
    private final Map<String, Date> orderDates = new HashMap<>();

    /**
     * Synchronized, lazily created single instance shared by all callers.
     */
    public static synchronized MenuApi getInstance() {
        if (instance == null) {
            instance = new MenuApi();
        }
        return instance;
    }

    /**
     * The categories of the store's menu for its order date.
     */
    public Single<List<MenuCategory>> getMenu(String storeId) {
        Date date = getOrderDate(storeId);
        StoreMenu cached = menus.get(storeId);
        if (cached != null && cached.isForDate(date)) {
            return Single.just(cached.menuCategories);
        }
        return Application.getComponent().getStoreApi().getMenu(storeId, date)
                .map(response -> {
                    StoreMenu menu = response.data;
                    if (menu == null) {
                        // An empty answer still becomes a StoreMenu with no content, stamped with
                        // the date and cached like any other menu.
                        menu = new StoreMenu(storeId, null, null, date);
                    }
                    // The requested date is written over whatever the server sent, so the cached
                    // menu always carries the date it was asked for.
                    menu.menuDate = date;
                    menus.put(storeId, menu);
                    return menu.menuCategories;
                });
    }

    /**
     * Looks the item up in the store's loaded menu; null when the menu is not loaded or lacks it.
     */
    public MenuItem2 findMenuItem(String storeId, String menuItemId) {
        StoreMenu menu = menus.get(storeId);
        return menu != null ? menu.findMenuItemById(menuItemId) : null;
    }

    public Date getOrderDate(String storeId) {
        return orderDates.get(storeId);
    }

    public void setOrderDate(String storeId, Date date) {
        orderDates.put(storeId, date);
    }
}
