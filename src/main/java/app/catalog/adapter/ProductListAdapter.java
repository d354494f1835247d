/*
 * Shows store menu items as a RecyclerView list of product cards. setProducts wraps each incoming
 * MenuItem2 in a CartItem and redraws the whole list. Each ProductViewHolder then fills in the
 * name, initial, price, promo price, points badge and image from its CartItem. Clicks go back to
 * the StoreMenuPresenter given at construction, either to add the item to the cart or to open it.
 * The public currency field is read on every bind, so it should be set before items are shown.
 */
package app.catalog.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.Currency2;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;
import app.store.menu.controller.StoreMenuPresenter;

import app.core.view.BaseViewHolder;
import app.store.cart.CartItem;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.ImageLoadCallback;
import com.mirotra.customer.core.store.network.model.ImageInfo;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {
    /**
     * Holds CartItem wrappers in the adapter's own list, so later changes to the list passed to
     * setProducts do not reach the adapter.
     */
    private List<CartItem> items = new ArrayList<>();
    Activity activity;
    /**
     * Passed to StoreFormatter for every price text on each bind, so a change takes effect only
     * when rows are bound again.
     */
    public Currency2 currency;
    private StoreMenuPresenter listener;

    public ProductListAdapter(Activity activity, StoreMenuPresenter listener) {
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout comes from the application's layout set rather than a fixed resource. The
        // holder gets this adapter so it can reach the activity, the currency and the presenter.
        return new ProductViewHolder(LayoutInflater.from(activity).inflate(Application.getInstance().getLayouts().getProductLayout(), parent, false), this);
    }

    /**
     * A null list leaves the adapter empty. Every call replaces all rows and notifies a full data
     * change.
     */
    public void setProducts(List<MenuItem2> items) {
        this.items.clear();
        if (items != null) {
            for (MenuItem2 item : items) {
                this.items.add(new CartItem(item));
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ProductViewHolder extends BaseViewHolder {

        AppCompatTextView label;
        TextView placeholder;
        AppCompatTextView price;
        TextView priceWithPromo;
        ImageView image;
        View addToCartButton;
        View selectionView;
        View pointsApplyable;
        /**
         * Holds the item last bound. The click listeners read it at click time, so after recycling
         * they act on the row now shown.
         */
        CartItem product;


        private final ProductListAdapter adapter;

        public ProductViewHolder(View itemView, ProductListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void findViews() {
            label = (AppCompatTextView) findView(R.id.item_label);
            placeholder = (TextView) findView(R.id.item_placeholder);
            price = (AppCompatTextView) findView(R.id.item_price);
            priceWithPromo = (TextView) findView(R.id.item_priceWithPromo);
            image = (ImageView) findView(R.id.item_image);
            addToCartButton = findView(R.id.item_addToCartButton);
            this.selectionView = findView(R.id.item_selectionView);
            this.pointsApplyable = findView(R.id.item_pointsApplyable);

            // The listeners are set once when the views are found, not on each bind, and they need
            // bind to have set product before any click.
            this.addToCartButton.setOnClickListener(view -> {
                adapter.listener.onItemSelected(product);
            });
            this.selectionView.setOnClickListener(view -> {
                // The presenter gets a fresh MenuItem2 built from the CartItem, not the object the
                // list was built from.
                adapter.listener.openMenuItem(new MenuItem2(product));
            });
        }

        public void bind(CartItem item) {
            this.product = item;

            label.setText(item.getDisplayName(adapter.activity));
            // Takes the first character of the name as placeholder text; a null or empty name
            // gives an empty string instead of reaching substring.
            String name = !TextUtils.isEmpty(item.name) ? item.name.substring(0, 1) : "";
            placeholder.setText(name);

            // Checked again on each bind, so the button follows the presenter's current ordering
            // rule as rows come into view.
            addToCartButton.setVisibility(adapter.listener.isOrderingAllowed() ? View.VISIBLE : View.GONE);

            String formatted;
            // A zero or negative price with modifiers shows a from-price built from getBasePrice.
            if (item.price.compareTo(BigDecimal.ZERO) <= 0 && !item.relatedModifiers.isEmpty()) {
                formatted = adapter.activity.getString(R.string.from_price_item, StoreFormatter.formatCurrencyFor(item.getBasePrice(), adapter.currency));
            } else {
                formatted = StoreFormatter.formatCurrencyFor(item.price, adapter.currency);
            }

            this.price.setText(formatted);

            // A null or non-positive points quota hides the badge. Both branches set visibility
            // because the view may be recycled.
            if (item.pointsQuota != null && item.pointsQuota.compareTo(BigDecimal.ZERO) > 0) {
                this.pointsApplyable.setVisibility(View.VISIBLE);
            } else {
                this.pointsApplyable.setVisibility(View.GONE);
            }

            // compareTo ignores scale, so 5.0 and 5.00 count as equal here.
            if (item.price.compareTo(item.priceWithPromo) != 0) {
                // With a differing promo price, the old price is struck through and may auto-size
                // only between the 12 and 14 dimensions. Without one, the upper bound is the 20
                // dimension. For example, price 10 and promo 8 shows 10 struck and 8 as the promo
                // text.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(price, adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_xxxsmall_12),
                        adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_xxsmall_14),
                        adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity), TypedValue.COMPLEX_UNIT_PX);
                price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceWithPromo.setVisibility(View.VISIBLE);
                // A promo price of zero or less falls back to the from-price text built from
                // getBasePrice, as the main price does.
                if (item.priceWithPromo.compareTo(BigDecimal.ZERO) > 0) {
                    priceWithPromo.setText(StoreFormatter.formatCurrencyFor(item.priceWithPromo, adapter.currency));
                } else {
                    priceWithPromo.setText(adapter.activity.getString(R.string.from_price_item, StoreFormatter.formatCurrencyFor(item.getBasePrice(), adapter.currency)));
                }
            } else {
                priceWithPromo.setVisibility(View.GONE);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(price, adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_xxxsmall_12),
                        adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_medium_20),
                        adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity), TypedValue.COMPLEX_UNIT_PX);
                // Clears only the strike flag, which undoes a strike left on this recycled view by
                // an earlier item.
                price.setPaintFlags(price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            // A bitmap left from an earlier bind brings the placeholder back before the new load
            // starts. The same placeholder is handed to the ImageLoadCallback.
            if (image.getDrawable() != null && image.getDrawable() instanceof BitmapDrawable) {
                placeholder.setVisibility(View.VISIBLE);
            }

            ImageInfo productImage = item.image;
            if (productImage != null && productImage.url != null) {
                RequestCreator rc = ImageLoader.loadImage(productImage.url, 120, true);
                rc.placeholder(R.color.transparent)
                        .error(R.color.transparent).into(image, new ImageLoadCallback(placeholder));
            } else {
                // Cancels a load still pending for the previous product and clears the image, so a
                // recycled view does not show another product's picture.
                ImageLoader.getPicasso().cancelRequest(image);
                image.setImageDrawable(null);
            }
        }
    }
}
