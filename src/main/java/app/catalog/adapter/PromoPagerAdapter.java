/*
 * Supplies a ViewPager with promo campaign pages that seem to repeat without end, by reporting a
 * huge count and mapping each position back into the list by remainder. instantiateItem inflates a
 * page, wires its tap to the PromoClickListener, loads the campaign image or a placeholder, and
 * adds the page to the container. destroyItem removes that page again. isViewFromObject can test
 * plain equality because the page view itself is the key.
 */
package app.catalog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.core.util.ImageLoader;
import com.mirotra.customer.core.promo.listeners.PromoClickListener;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.promo.network.model.PromoCampaign;
import com.mirotra.customer.R;

import java.util.List;

public class PromoPagerAdapter extends PagerAdapter {

    /**
     * Stored as given; getCount and instantiateItem read its size on every call.
     */
    private List<PromoCampaign> promos;
    private final PromoClickListener promoClickListener;

    PromoPagerAdapter(List<PromoCampaign> promo, PromoClickListener promoClickListener) {
        this.promos = promo;
        this.promoClickListener = promoClickListener;
    }

    /**
     * A null or empty list reports 0 pages, so instantiateItem is not asked for a page and the
     * remainder below never divides by zero.
     */
    @Override
    public int getCount() {
        // this adapted allows you to simulate infinite cycle loop
        return promos == null || promos.size() == 0 ?
                0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Remainder maps the endless positions onto the list: with 3 promos, position 7 shows
        // index 1.
        PromoCampaign promo = promos.get(position % promos.size());
        View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.store_li_promo, container, false);
        ImageView promoImage = (ImageView) layout.findViewById(R.id.category_Image);
        // The lambda captures this page's campaign, so each page reports its own promo.
        layout.setOnClickListener(v -> promoClickListener.onPromoClicked(promo));

        if (promo.image != null && promo.image.url != null) {
            // Same placeholder drawable while loading and on failure, so a broken URL looks the
            // same as a missing image.
            RequestCreator imageRequest = ImageLoader.loadImage(promo.image.url, 300, true);
            imageRequest.placeholder(R.drawable.promo_placeholder);
            imageRequest.error(R.drawable.promo_placeholder);
            imageRequest.into(promoImage);
        } else {
            // Without an image URL the placeholder is still loaded through Picasso.
            ImageLoader
                    .getPicasso()
                    .load(R.drawable.promo_placeholder)
                    .into(promoImage);
        }
        container.addView(layout);
        // The page view is returned as the key object that isViewFromObject and destroyItem
        // receive.
        return layout;
    }
}
