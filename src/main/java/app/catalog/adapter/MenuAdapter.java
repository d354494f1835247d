/*
 * Shows a store menu in a RecyclerView as one flat list, where String entries become category
 * headers and MenuItem2 entries become item rows. setItems replaces the list, getItemViewType
 * picks a MenuItemType from each entry's class, and onCreateViewHolder inflates that type's layout
 * and builds its holder. Each holder's bind reads the shared list by position. Item rows wrap
 * their entry in a CartItem and hand it to the StoreMenuPresenter when tapped. The public currency
 * field is read at bind time for every price, so it should be set before rows bind.
 */
package app.catalog.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.store.cart.CartItem;
import app.common.util.CollectionUtils;
import app.core.model.Currency2;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;
import app.core.view.BaseViewHolder;
import app.store.menu.controller.StoreMenuPresenter;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.ImageLoadCallback;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private final Context context;
    private StoreMenuPresenter menuActions;
    /**
     * Mixed list of String headers and MenuItem2 rows; any other entry gets the ITEM view type,
     * but its holder binds nothing.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Passed to StoreFormatter for every price text, and read only while binding, so a change
     * shows once rows are bound again.
     */
    public Currency2 currency;

    public MenuAdapter(Context context, StoreMenuPresenter menuActions) {
        this.context = context;
        this.menuActions = menuActions;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.bind(items, position);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // try to find menu item type by id={viewType}
        MenuItemType type = MenuItemType.getById(viewType);
        // The view type is the enum id, so getById maps it back to the layout and the holder
        // factory that getItemViewType chose for this position.
        return type.getViewHolder(LayoutInflater.from(context).inflate(type.layoutRes, parent, false), this);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show here; a null menu just empties the list. notifyDataSetChanged then rebinds every
     * visible row.
     */
    public void setItems(List<Object> menu) {
        items.clear();
        if (menu != null) items.addAll(menu);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Strings are headers; every other entry is treated as an item row.
        if (items.get(position) instanceof String) return MenuItemType.CATEGORY.id;
        else return MenuItemType.ITEM.id;
    }

    /**
     * Pairs each row kind with its layout and holder factory; its id is the view type handed to
     * RecyclerView and read back in onCreateViewHolder.
     */
    enum MenuItemType {
        CATEGORY(R.layout.menu_li_category) {
            @Override
            MenuViewHolder getViewHolder(View view, MenuAdapter adapter) {
                return new CategoryViewHolder(view, adapter);
            }
        },
        ITEM(R.layout.restaurants_li_menu_item) {
            @Override
            MenuItemViewHolder getViewHolder(View view, MenuAdapter adapter) {
                return new MenuItemViewHolder(view, adapter);
            }
        };

        /**
         * Always unique id for a view
         * Should be bigger than {@link RecyclerView#INVALID_TYPE}
         */
        public int id;
        private final int layoutRes;

        /**
         * Get item type for a view type id
         *
         * @param id
         * @return null when no MenuItemType for this id
         */
        public static MenuItemType getById(int id) {
            // Linear scan over the two constants; an id that matches neither gives null.
            for (MenuItemType type : values()) {
                if (id == type.id) return type;
            }
            return null;
        }

        MenuItemType(int layoutRes) {
            this.layoutRes = layoutRes;
            // Constants are built in declaration order and nextId starts at 0, so CATEGORY gets 0
            // and ITEM gets 1, both above RecyclerView.INVALID_TYPE, which is -1.
            this.id = MenuItemType.IdCounter.nextId++; // increase counter
        }

        /**
         * The counter sits in a nested class because an enum constructor may not read its own
         * enum's non-constant static fields; the nested class is initialized on first use from the
         * first constructor call.
         */
        private static class IdCounter {
            public static int nextId;
        }

        abstract MenuViewHolder getViewHolder(View view, MenuAdapter adapter);
    }

    /**
     * Common base for both holders: subclasses look up their widgets in findViews, and bind
     * receives the whole list so a row can look at its neighbours.
     */
    abstract static class MenuViewHolder extends BaseViewHolder {
        protected final MenuAdapter adapter;

        MenuViewHolder(View view, MenuAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        abstract void bind(List<Object> items, int position);
    }

    private static class CategoryViewHolder extends MenuViewHolder {
        TextView name;

        CategoryViewHolder(View view, MenuAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void findViews() {
            name = (TextView) findView(R.id.name);
        }

        @Override
        void bind(List<Object> items, int position) {
            Object item = items.get(position);
            // A non-String entry leaves the header text as it was.
            if (item instanceof String) {
                String itemName = (String) item;
                name.setText(itemName);
            }
        }
    }

    private static class MenuItemViewHolder extends MenuViewHolder {
        AppCompatTextView price;
        TextView priceWithPromo;
        AppCompatTextView label;
        AppCompatTextView description;
        TextView placeholder;
        ImageView image;
        View addToCartButton;
        RelativeLayout selectionView;
        View pointsApplyable;
        View separator;

        /**
         * Cached item for this view holder
         * It should be initialized in {@link #bind(List, int)}
         */
        CartItem item;

        MenuItemViewHolder(View v, MenuAdapter adapter) {
            super(v, adapter);
        }

        @Override
        protected void findViews() {
            label = (AppCompatTextView) findView(R.id.item_label);
            description = (AppCompatTextView) findView(R.id.item_description);
            placeholder = (TextView) findView(R.id.item_placeholder);
            price = (AppCompatTextView) findView(R.id.item_price);
            priceWithPromo = (TextView) findView(R.id.item_priceWithPromo);
            image = (ImageView) findView(R.id.item_image);

            addToCartButton = findView(R.id.item_addToCartButton);
            selectionView = (RelativeLayout) findView(R.id.item_selectionView);
            pointsApplyable = findView(R.id.item_pointsApplyable);
            separator = findView(R.id.separator);

            // These listeners are set once per holder and read the item field only when tapped, so
            // they always act on the entry bound most recently.
            addToCartButton.setOnClickListener(view1 -> adapter.menuActions.onItemSelected(item));
            selectionView.setOnClickListener(view1 -> adapter.menuActions.openMenuItem(new MenuItem2(item)));
        }

        /**
         * Binds the menu entry at the given position
         *
         * @param items    the whole menu
         * @param position current position
         */
        @Override
        void bind(List<Object> items, int position) {
            Object object = items.get(position);
            if (!(object instanceof MenuItem2)) {
                return;
            }

            // The separator is hidden only right above a header. For ["Drinks", tea, coffee,
            // "Food"], tea is followed by coffee and keeps its line, coffee is followed by "Food"
            // and loses it, and the last entry of the list keeps its line.
            int nextElementPosition = position + 1;
            separator.setVisibility(nextElementPosition < items.size() && items.get(nextElementPosition) instanceof String ?
                    View.INVISIBLE : View.VISIBLE);

            // A new CartItem on each bind; the click listeners set in findViews read this field.
            item = new CartItem((MenuItem2) object);
            label.setText(item.getDisplayName(adapter.context));
            description.setText(item.description);
            // First character of the name, or empty text when the name is null or empty.
            String firstLetter = TextUtils.isEmpty(item.name) ? "" : item.name.substring(0, 1);
            placeholder.setText(firstLetter);

            // The add-to-cart button depends on isOrderingAllowed, which is checked again on
            // every bind.
            addToCartButton.setVisibility(adapter.menuActions.isOrderingAllowed() ? View.VISIBLE : View.GONE);
            // A price of zero or below with modifiers is shown as the "from" text filled with
            // getBasePrice; a zero price without modifiers is printed as it is in the else branch.
            if (item.price.compareTo(BigDecimal.ZERO) <= 0 &&
                    !item.relatedModifiers.isEmpty()) {
                String priceStr = adapter.context
                        .getString(R.string.from_price_item,
                        StoreFormatter.formatCurrencyFor(item.getBasePrice(), adapter.currency));
                price.setText(priceStr);
            } else {
                price.setText(StoreFormatter.formatCurrencyFor(item.price, adapter.currency));
            }

            // if points is appliable to this item - then show it
            if (item.pointsQuota != null && item.pointsQuota.compareTo(BigDecimal.ZERO) > 0) {
                pointsApplyable.setVisibility(View.VISIBLE);
            } else {
                pointsApplyable.setVisibility(View.GONE);
            }

            // apply promo, if it has
            if (item.price.compareTo(item.priceWithPromo) != 0) {// with promo
                // narrow the auto size range for the struck-through price
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(price,
                        adapter.context.getResources().getDimensionPixelSize(R.dimen.text_xxxsmall_12),
                        adapter.context.getResources().getDimensionPixelSize(R.dimen.text_xxsmall_14),
                        adapter.context.getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity),
                        TypedValue.COMPLEX_UNIT_PX);
                    // apply strike through flag for a standard price
                price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // compareTo ignores scale, so 5.0 and 5.00 never take this promo branch.
                // Both branches set the autosize range, the strike flag and the promo visibility,
                // because a recycled holder keeps the previous entry's state.
                priceWithPromo.setVisibility(View.VISIBLE);

                // A promo price of zero or below falls back to the "from" text built from
                // getBasePriceWithPromo, matching the base price case above.
                if (item.priceWithPromo.compareTo(BigDecimal.ZERO) > 0) {
                    priceWithPromo.setText(StoreFormatter.formatCurrencyFor(item.priceWithPromo, adapter.currency));
                } else {
                    String priceStrWithPromo = adapter.context.getString(R.string.from_price_item, StoreFormatter.formatCurrencyFor(item.getBasePriceWithPromo(), adapter.currency));
                    priceWithPromo.setText(priceStrWithPromo);
                }

            } else {// withOut promo
                // hide price promo
                priceWithPromo.setVisibility(View.GONE);
                // allow a larger maximum text size
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(price,
                        adapter.context.getResources().getDimensionPixelSize(R.dimen.text_xxxsmall_12),
                        adapter.context.getResources().getDimensionPixelSize(R.dimen.text_medium_20),
                        adapter.context.getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity),
                        TypedValue.COMPLEX_UNIT_PX);
                // remove strike through flag for a standard price
                price.setPaintFlags(price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // A recycled view still showing a bitmap from its last entry gets the letter
            // placeholder shown again before the new load starts.
            if (image.getDrawable() != null && image.getDrawable() instanceof BitmapDrawable) {
                placeholder.setVisibility(View.VISIBLE);
            }

            // Loads through ImageLoader with size argument 120 and transparent placeholder and
            // error drawables; the letter view is handed to ImageLoadCallback.
            if (item.image != null && item.image.url != null) {
                RequestCreator imageRequest = ImageLoader.loadImage(item.image.url, 120, true);
                imageRequest.placeholder(R.color.transparent);
                imageRequest.error(R.color.transparent);
                imageRequest.into(image, new ImageLoadCallback(placeholder));
            } else {
                // Cancels a load still pending for the previous entry and clears the image, so a
                // recycled row does not keep or later get another entry's picture.
                ImageLoader.getPicasso().cancelRequest(image);
                image.setImageDrawable(null);
            }
        }
    }
}
