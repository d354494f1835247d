/*
 * Adapts the caller's promo list, held by reference, to rows inflated from store_li_promo_row.
 * Each holder looks up its image and title once, and every bind fills them and sets a fresh click
 * listener. Changes to the list show only after the caller notifies the adapter.
 */
package app.customer.android.main.store.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.ImageLoader;

import com.mirotra.customer.R;
import com.mirotra.customer.core.promo.listeners.PromoClickListener;
import com.mirotra.customer.core.promo.network.model.PromoCampaign;

import java.util.List;

/**
 * The promos of a store as rows of picture and title; a tap reports the promo.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {

    private final List<PromoCampaign> promos;
    private final PromoClickListener listener;

    public PromoAdapter(List<PromoCampaign> promos, PromoClickListener listener) {
        this.promos = promos;
        this.listener = listener;
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_li_promo_row, parent, false);
        return new PromoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        PromoCampaign promo = promos.get(position);
        holder.title.setText(promo.title);
        // Without an image url the placeholder is set directly, which also clears a picture left
        // over on a recycled holder.
        if (promo.image != null && promo.image.url != null) {
            // 300 and true go to ImageLoader.loadImage as given. The placeholder shows while the
            // image loads and again if loading fails.
            ImageLoader.loadImage(promo.image.url, 300, true)
                    .placeholder(R.drawable.promo_placeholder)
                    .error(R.drawable.promo_placeholder)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.promo_placeholder);
        }
        // The listener is replaced on each bind, so a recycled row reports the promo now bound to
        // it rather than an earlier one.
        holder.itemView.setOnClickListener(v -> listener.onPromoClicked(promo));
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    static class PromoViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        PromoViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.promo_image);
            title = view.findViewById(R.id.promo_title);
        }
    }
}
