/*
 * Adapter positions are laid out as header at 0, items at 1 to items.size(), and the info row
 * last, so getItemCount, getItemViewType and onBindViewHolder all use that offset of one. update
 * rebuilds items and the header title from the customer's state and refreshes the whole list; the
 * constructor calls it once with an empty state.
 */
package app.shop.mobile.client.core.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.DrawerActivity;
import app.core.model.NavDrawerItem;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.component.config.checkout.CheckoutPresenter;
import com.mirotra.customer.core.store.network.model.Region;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's rows: a header with the current store's name, the NavDrawerItem entries that the
 * customer's state allows, and a last row that opens the info dialog. Tapping an entry opens its
 * screen through DrawerActivity.openScreen.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.RowHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_INFO = 2;

    private final DrawerActivity activity;
    private final boolean openWithDelay;
    private final List<NavDrawerItem> items = new ArrayList<>();
    private String headerTitle;

    /**
     * Filled by DrawerAdapterMembersInjector through the component's inject call in the
     * constructor; this class does not read it itself.
     */
    CheckoutPresenter configStrings;

    /**
     * With openWithDelay, a chosen screen opens only after the drawer has had time to close.
     */
    public DrawerAdapter(DrawerActivity activity, boolean openWithDelay) {
        this.activity = activity;
        this.openWithDelay = openWithDelay;
        // Injection runs before update, which is the first use of the adapter's state.
        Application.getComponent().inject(this);
        // The starting state gives the app name as header and only BROWSE and PROMO as entries.
        update(false, null, false, null);
    }

    /**
     * Store entries (menu, cart, about) need a chosen store; history, profile and messages need a
     * signed-in customer; regions need the customer's maps id and show the customer's region name
     * when there is one.
     */
    public void update(boolean isAuthenticated, StoreDetails store, boolean hasGoogleMapsId, Region customerRegion) {
        headerTitle = store != null ? store.name : activity.getString(R.string.app_name);
        // Written on the shared NavDrawerItem.REGIONS object, so every holder of it sees the
        // region name; null goes back to its normal label.
        NavDrawerItem.REGIONS.overriddenText = customerRegion != null ? customerRegion.name : null;

        // The order of adds is the drawer order; with every condition true it is REGIONS, BROWSE,
        // MENU, CART, HISTORY, PROFILE, PROMO, ABOUT, MESSAGES.
        items.clear();
        if (hasGoogleMapsId) {
            items.add(NavDrawerItem.REGIONS);
        }
        items.add(NavDrawerItem.BROWSE);
        if (store != null) {
            items.add(NavDrawerItem.MENU);
            items.add(NavDrawerItem.CART);
        }
        if (isAuthenticated) {
            items.add(NavDrawerItem.HISTORY);
            items.add(NavDrawerItem.PROFILE);
        }
        items.add(NavDrawerItem.PROMO);
        if (store != null) {
            items.add(NavDrawerItem.ABOUT);
        }
        if (isAuthenticated) {
            items.add(NavDrawerItem.MESSAGES);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the header and the info row.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // E.g. with 3 items, positions 1 to 3 are items and 4 is the info row.
        return position <= items.size() ? TYPE_ITEM : TYPE_INFO;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The info row reuses the item layout.
        int layout = viewType == TYPE_HEADER ? R.layout.drawer_row_header : R.layout.drawer_row_item;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                holder.label.setText(headerTitle);
                // Holders are recycled, so the header clears any listener left by an earlier
                // binding.
                holder.itemView.setOnClickListener(null);
                break;
            case TYPE_ITEM:
                final NavDrawerItem item = items.get(position - 1);
                holder.icon.setImageResource(item.drawableId);
                holder.label.setText(item.getLabelText(activity));
                holder.itemView.setOnClickListener(v -> activity.openScreen(item, openWithDelay));
                break;
            default:
                holder.icon.setImageResource(R.drawable.ic_nav_info);
                holder.label.setText(R.string.navDrawer_info);
                holder.itemView.setOnClickListener(v -> activity.showInfoDialog());
                break;
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.drawer_itemIcon);
            TextView itemLabel = view.findViewById(R.id.drawer_itemLabel);
            // When the layout has no drawer_itemLabel view, its root is used as the label; icon
            // may then be null, and it is set only for item and info rows.
            label = itemLabel != null ? itemLabel : (TextView) view;
        }
    }
}
