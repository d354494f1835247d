/*
 * A store's menu categories with a creation timestamp and an optional menu date, mapped by Gson.
 * Item lookup searches the categories in order, and isForDate tells whether the menu belongs to a
 * given date.
 */
package app.store.filter2;

import android.text.TextUtils;

import app.core.model.Identifiable;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.MenuItem2;

import java.util.Date;
import java.util.List;

public class StoreMenu implements Identifiable {

    public StoreMenu(String id, List<MenuCategory> menuCategories, Long timestamp) {
        this.storeId = id;
        this.menuCategories = menuCategories;
        this.timestamp = timestamp;
    }

    public StoreMenu(String id, List<MenuCategory> menuCategories, Long timestamp, Date menuDate) {
        this.storeId = id;
        this.menuCategories = menuCategories;
        this.timestamp = timestamp;
        this.menuDate = menuDate;
    }

    @Override
    public String getId() {
        return storeId;
    }

    @SerializedName("storeId")
    public String storeId;

    @SerializedName("menuCategoryDtoList")
    public List<MenuCategory> menuCategories;

    @SerializedName("timestamp")
    public Long timestamp;

    @SerializedName("menuDate")
    public Date menuDate;

    /**
     * Returns the first category's match, or null for an empty id, no categories, or no match.
     */
    public MenuItem2 findMenuItemById(String itemId) {
        if (TextUtils.isEmpty(itemId) || menuCategories == null || menuCategories.isEmpty()) {
            return null;
        }
        for (MenuCategory mc : menuCategories) {
            MenuItem2 item = mc.findMenuItemById(itemId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }


    /**
     * A null menu date matches only a null argument; otherwise Date.equals compares exact
     * milliseconds.
     */
    public boolean isForDate(Date date) {
        return this.menuDate != null ? this.menuDate.equals(date) : date == null;
    }
}
