/*
 * Shows a user's personal promotions together with gift progress. A single binder inflates
 * promo_li_personal rows and hands each Promo to a view holder, which caches its views in its
 * constructor. Each bind sets the flier, store name, expiry and click handler. It then either
 * fills the gift area and texts from the promo's gift state or, for a null promo, hides the
 * container and every text field. DIFF_CALLBACK matches rows by id and compares contents by
 * reference.
 */
package promo.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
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
import com.mirotra.customer.core.promo.network.model.Promo;
import com.mirotra.customer.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PersonalPromoAdapter extends BaseAdapter<Promo> {
    private static final String TAG = "PersonalPromoAdapter";

    /**
     * Rows match on id, and two null ids also match. Contents match only for the very same
     * instance, so each newly loaded Promo object triggers a rebind of its row even if its fields
     * are unchanged.
     */
    public static final DiffUtil.ItemCallback<Promo> DIFF_CALLBACK = new DiffUtil.ItemCallback<Promo>() {
        @Override
        public boolean areItemsTheSame(@NonNull Promo oldItem, @NonNull Promo newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @SuppressLint("DiffUtilEquals")  // the same objects
        @Override
        public boolean areContentsTheSame(@NonNull Promo oldItem, @NonNull Promo newItem) {
            return oldItem == newItem;
        }
    };

    public PersonalPromoAdapter(PromoClickListener listener) {
        super(DIFF_CALLBACK, listener);
    }
    @Override
    protected List<BaseItemBinder> createDelegates() {
        return Collections.<BaseItemBinder>singletonList(new PersonalPromoItemBinder());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private class PersonalPromoItemBinder extends BaseItemBinder<Promo, PersonalPromoViewHolder> {
        @Override
        public boolean isForViewType(int position, Object item) {
            return item instanceof Promo;
        }

        @Override
        public void bindViewHolder(PersonalPromoViewHolder vh, Promo promo) {
            vh.bind(promo);
        }

        @Override
        public PersonalPromoViewHolder createViewHolder(ViewGroup parent) {
            // The listener is read through the outer adapter instance, so this binder has to stay
            // an inner class.
            return new PersonalPromoViewHolder(inflate(parent), PersonalPromoAdapter.this.listener);
        }

        @Override
        public int getLayoutId() {
            return R.layout.promo_li_personal;
        }

        @Override
        public int getLoadingLayoutId() {
            return R.layout.promo_li_personal;
        }
    }

    private static class PersonalPromoViewHolder extends RecyclerView.ViewHolder {
        private final PromoClickListener listener;
        private final ImageView flierImage;
        private final ImageView giftIconView;
        private final View giftContainer;
        private final TextView giftLabelView;
        private final TextView storeNameView;
        private final TextView titleView;
        private final TextView detailsView;
        private final TextView conditionsView;
        private final TextView validToView;

        public PersonalPromoViewHolder(View v, PromoClickListener listener) {
            super(v);
            this.listener = listener;

            flierImage = v.findViewById(R.id.promo_flier);
            giftIconView = v.findViewById(R.id.promo_gift_icon);
            giftContainer = v.findViewById(R.id.promo_gift_container);
            giftLabelView = v.findViewById(R.id.promo_gift_label);
            storeNameView = v.findViewById(R.id.promo_storeName);
            titleView = v.findViewById(R.id.promo_title);
            detailsView = v.findViewById(R.id.promo_details);
            conditionsView = v.findViewById(R.id.promo_conditions);
            validToView = v.findViewById(R.id.promo_validTo);
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so either one hides the view. The text is
         * set before the visibility, so a hidden view is also left blank rather than holding a
         * previous promo's text.
         */
        private void setTextOrHide(TextView textView, CharSequence text) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        public void bind(Promo promo) {
            // A promo with a URL loads its flier with the placeholder shown during loading and on
            // error. Without a URL the placeholder itself is loaded, so a recycled row never keeps
            // an earlier flier.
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

            // The store name appears only when AuthHelper returns no auth token; it is hidden when
            // there is a token or the promo is null.
            if (promo == null || AuthHelper.getAuthToken() != null) {
                storeNameView.setVisibility(View.GONE);
            } else {
                storeNameView.setText(promo.store.storeName);
                storeNameView.setVisibility(View.VISIBLE);
            }

            if (promo != null && promo.validTo != null) {
                String untilDate = itemView.getContext().getString(R.string.until_date, StoreFormatter.formatDate(promo.validTo, false));
                validToView.setText(untilDate);
                validToView.setVisibility(View.VISIBLE);
            } else {
                validToView.setVisibility(View.GONE);
            }

            // Clearing the handler matters for recycled rows, which would otherwise still fire the
            // listener for the promo bound before.
            if (promo == null || listener == null) {
                itemView.setOnClickListener(null);
            } else {
                // The position is read when the tap happens, not captured at bind time, so later
                // moves are reflected.
                itemView.setOnClickListener(v -> listener.onPromoClick(getAdapterPosition()));
            }


            if (promo != null) {
                giftContainer.setVisibility(View.VISIBLE);
                String giftText;
                String conditions = null;
                // When a gift is available, conditions stays null and its view ends up hidden.
                // Otherwise the label shows progress: for example, boughtCount 2 and requiredCount
                // 5 become the two format arguments of promo_label_boughtFormat.
                if (promo.isGiftAvailable()) {
                    giftText = itemView.getResources().getString(R.string.promo_label_giftAvailable);
                } else {
                    giftText = itemView.getResources().getString(R.string.promo_label_boughtFormat, promo.boughtCount, promo.requiredCount);

                    // Conditions are built only from a non-empty needToBuy list: the
                    // promo_label_needToBuy header, then one entry per line. For example, ["A",
                    // "B"] gives the header, a newline, A, a newline and B.
                    if (promo.needToBuy != null && !promo.needToBuy.isEmpty()) {
                        StringBuilder b = new StringBuilder();
                        b.append(itemView.getResources().getString(R.string.promo_label_needToBuy));
                        b.append("\n");
                        b.append(TextUtils.join("\n", promo.needToBuy));
                        conditions = b.toString();
                    }
                }

                // The icon is enabled only when a gift is available, including when the progress
                // label is shown instead.
                giftIconView.setEnabled(promo.isGiftAvailable());
                setTextOrHide(giftLabelView, giftText);
                setTextOrHide(titleView, promo.title);
                setTextOrHide(detailsView, promo.details);
                setTextOrHide(conditionsView, conditions);
            } else {
                // For a null promo, passing null through setTextOrHide blanks and hides each of
                // the four text views.
                giftContainer.setVisibility(View.GONE);

                setTextOrHide(giftLabelView, null);
                setTextOrHide(titleView, null);
                setTextOrHide(detailsView, null);
                setTextOrHide(conditionsView, null);
            }
        }
    }

}
