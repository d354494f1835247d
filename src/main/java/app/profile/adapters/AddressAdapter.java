/*
 * RecyclerView adapter over the list of AddressModel handed to its constructor, with rows drawn
 * through StoreFormatter. The list is kept by reference, so a caller that changes it must also
 * call the adapter's notify methods. Both listeners are set after construction and may stay null,
 * in which case taps do nothing.
 */
package app.profile.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.model.AddressModel;
import app.core.util.StoreFormatter;

import com.mirotra.customer.R;

import rx.functions.Action1;

import java.util.List;

/**
 * Rows of the profile's addresses: the address, its extras and a menu button. A tap on the row
 * opens the address, the button opens its menu.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private final LayoutInflater inflater;
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private final List<AddressModel> addresses;
    private Action1<AddressModel> onMenuListener;
    private Action1<AddressModel> onItemClickListener;

    public AddressAdapter(Context context, List<AddressModel> addresses) {
        this.inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    public void setOnMenuListener(Action1<AddressModel> onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    public void setOnItemClickListener(Action1<AddressModel> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(inflater.inflate(R.layout.profile_li_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // Click listeners are replaced on every bind and capture this row's address, so a recycled
        // holder reports its new item.
        final AddressModel address = addresses.get(position);
        holder.titleView.setText(StoreFormatter.formatAddress(address));
        String extras = StoreFormatter.formatAddressExtras(address);
        holder.subtitleView.setText(extras);
        // Rows with no extras hide the subtitle entirely instead of leaving a blank line.
        holder.subtitleView.setVisibility(TextUtils.isEmpty(extras) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The listener field is read at click time, so a listener set after binding still
            // takes effect.
            if (onItemClickListener != null) {
                onItemClickListener.call(address);
            }
        });
        holder.menuButton.setOnClickListener(v -> {
            if (onMenuListener != null) {
                onMenuListener.call(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return addresses == null ? 0 : addresses.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets their content.
     */
    static class AddressViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final View menuButton;

        AddressViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.address_title);
            subtitleView = itemView.findViewById(R.id.address_subtitle);
            menuButton = itemView.findViewById(R.id.address_menu);
        }
    }
}
