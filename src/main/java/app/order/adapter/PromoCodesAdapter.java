/*
 * Lists promo code strings and reports a tapped row's position to FragmentCallbacks.onItemRemove,
 * leaving the removal to the caller. updateItems replaces the whole list and redraws it, and
 * getItem lets the caller look up the code at the reported position.
 */
package app.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.callbacks.FragmentCallbacks;

import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The promo codes of an order; tapping one asks the screen to remove it.
 */
public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.CodeHolder> {

    private final FragmentCallbacks callbacks;
    /**
     * The adapter keeps its own copy of the codes, so later changes to the caller's list do not
     * show until updateItems runs again.
     */
    private final List<String> items = new ArrayList<>();

    public PromoCodesAdapter(FragmentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void updateItems(List<String> promoCodes) {
        items.clear();
        if (promoCodes != null) {
            items.addAll(promoCodes);
        }
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_li_promo_code, parent, false));
    }

    @Override
    public void onBindViewHolder(CodeHolder holder, int position) {
        holder.code.setText(items.get(position));
        // The position is read when the row is tapped, not when it is bound, so it stays right
        // after rows move; getItem turns a -1 position into null.
        holder.itemView.setOnClickListener(v -> callbacks.onItemRemove(holder.getAdapterPosition()));
    }

    static class CodeHolder extends RecyclerView.ViewHolder {
        final TextView code;

        CodeHolder(View view) {
            super(view);
            code = view.findViewById(R.id.promo_code_text);
        }
    }
}
