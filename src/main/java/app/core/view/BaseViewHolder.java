/*
 * Base for RecyclerView holders whose views are bound once per holder. findView casts each lookup
 * to whatever view type the caller assigns it to.
 */
package app.core.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that looks up its views once, in findViews, while it is constructed; subclass
 * fields set there must not have initializers.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        // findViews runs inside the base constructor, before subclass field initializers, so an
        // initializer would overwrite what it set.
        findViews();
    }

    protected abstract void findViews();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // This is an unchecked cast, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (T) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
