/*
 * Shows filtered promotions in a RecyclerView list. The adapter passes its click listener to its
 * base class and registers a single binder, which inflates promo_li rows and hands each
 * FilteredPromo to a view holder. The holder looks up its views once; every bind then resets the
 * image, store name, title, click handler and expiry, so a recycled row keeps nothing from its
 * previous promo. DIFF_CALLBACK matches rows by id and compares contents by reference.
 */
package promo.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.client.android.features.common.adapter.BaseAdapter;
import app.client.android.features.common.adapter.BaseItemBinder;
import com.mirotra.customer.core.promo.listeners.PromoClickListener;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.promo.network.model.FilteredPromo;
import com.mirotra.customer.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FilteredPromoAdapter extends BaseAdapter<FilteredPromo> {
    private static final String TAG = "FilteredPromoAdapter";

    /**
     * Two items with the same id are the same row, and two null ids also match. Contents compare
     * by reference, so a fresh object with the same id counts as changed and its row is rebound
     * even when every field is equal.
     */
    public static final DiffUtil.ItemCallback<FilteredPromo> DIFF_CALLBACK = new DiffUtil.ItemCallback<FilteredPromo>() {
        @Override
        public boolean areItemsTheSame(@NonNull FilteredPromo oldItem, @NonNull FilteredPromo newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @SuppressLint("DiffUtilEquals")  // the same objects
        @Override
        public boolean areContentsTheSame(@NonNull FilteredPromo oldItem, @NonNull FilteredPromo newItem) {
            return oldItem == newItem;
        }
    };

    public FilteredPromoAdapter(PromoClickListener listener) {
        super(DIFF_CALLBACK, listener);
    }

    @Override
    protected List<BaseItemBinder> createDelegates() {
        // The single binder's isForViewType accepts any FilteredPromo instance.
        return Collections.<BaseItemBinder>singletonList(new FilteredPromoItemBinder());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private class FilteredPromoItemBinder extends BaseItemBinder<FilteredPromo, FilteredPromoViewHolder> {

        @Override
        public boolean isForViewType(int position, Object item) {
            return item instanceof FilteredPromo;
        }

        @Override
        public void bindViewHolder(FilteredPromoViewHolder vh, FilteredPromo promo) {
            vh.bind(promo);
        }

        @Override
        public FilteredPromoViewHolder createViewHolder(ViewGroup parent) {
            // The listener is read from the enclosing adapter instance, which is why this binder
            // is an inner class rather than a static one.
            return new FilteredPromoViewHolder(inflate(parent), FilteredPromoAdapter.this.listener);
        }

        @Override
        public int getLayoutId() {
            return R.layout.promo_li;
        }

        @Override
        public int getLoadingLayoutId() {
            return R.layout.promo_li;
        }
    }

    private static class FilteredPromoViewHolder extends RecyclerView.ViewHolder {
        private final PromoClickListener listener;
        private final ImageView flierImage;
        private final TextView storeNameView;
        private final TextView titleView;
        private final TextView validToView;

        public FilteredPromoViewHolder(View v, PromoClickListener listener) {
            super(v);
            this.listener = listener;

            flierImage = v.findViewById(R.id.promo_flier);
            storeNameView = v.findViewById(R.id.promo_storeName);
            titleView = v.findViewById(R.id.promo_title);
            validToView = v.findViewById(R.id.promo_validTo);
        }

        public void bind(FilteredPromo promo) {
            // With a URL, the flier loads through ImageLoader and shows the placeholder while
            // loading and on failure. Otherwise the placeholder itself is loaded, replacing
            // whatever a recycled row was showing.
            if (promo != null && promo.image != null && promo.image.url != null) {
                RequestCreator request = ImageLoader.loadImage(promo.image.url, 300, true);
                request.placeholder(R.drawable.promo_placeholder);
                request.error(R.drawable.promo_placeholder);
                request.into(flierImage);
            } else {
                ImageLoader.getPicasso()
                    .load(R.drawable.promo_placeholder)
                    .into(flierImage);
            }

            // The store name is shown only when AuthHelper returns no auth token; with a token, or
            // for a null promo, it is hidden.
            if (promo == null || AuthHelper.getAuthToken() != null) {
                storeNameView.setVisibility(View.GONE);
            } else {
                storeNameView.setText(promo.store.storeName);
                storeNameView.setVisibility(View.VISIBLE);
            }

            titleView.setText(promo != null ? promo.title : null);

            // The handler is cleared for a null promo or a missing listener, since a recycled
            // itemView would otherwise keep the handler from its last bind.
            if (promo == null || listener == null) {
                itemView.setOnClickListener(null);
            } else {
                // getAdapterPosition() runs at tap time, so the reported index follows any moves
                // made after this bind.
                itemView.setOnClickListener(v -> listener.onPromoClick(getAdapterPosition()));
            }

            // Without a date the view is hidden but its old text is not cleared.
            if (promo != null && promo.validTo != null) {
                String untilDate = itemView.getContext().getString(R.string.until_date, StoreFormatter.formatDate(promo.validTo, false));
                validToView.setText(untilDate);
                validToView.setVisibility(View.VISIBLE);
            } else {
                validToView.setVisibility(View.GONE);
            }
        }
    }
}
